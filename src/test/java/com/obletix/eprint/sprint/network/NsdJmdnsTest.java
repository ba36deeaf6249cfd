/*
 * Checks that NsdJmdns's mDNS listener passes a resolved printer to the callback only once the
 * service's TXT record carries its address. The test feeds the listener hand-built resolve events,
 * one before the TXT record is filled and one after, and expects exactly one callback.
 */
package com.obletix.eprint.sprint.network;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NsdJmdnsTest {

	/** A printer found by mDNS is reported with the address its TXT gives; a service resolved before its TXT came is not. */
	@Test
	public void resolvedPrinterIsReportedOnlyWithItsAddress() {
		NsdJmdns nsd = new NsdJmdns(RuntimeEnvironment.getApplication());
		List<String> found = new ArrayList<String>();
		// Each callback becomes one "ip name model" string, so the list shows both how many
		// reports arrived and what they held.
		nsd.setCallback((ip, name, model) -> found.add(ip + " " + name + " " + model));
		Map<String, String> txt = new LinkedHashMap<String, String>();
		// The map is still empty here, so this first event carries no address and must add nothing
		// to the list.
		nsd.listener.serviceResolved(resolved(ServiceInfo.create("_host-config._udp.local.", "Printer 21", 9100, 0, 0, txt)));
		txt.put("IPADDRESS", "10.0.0.21");
		txt.put("MDNSNAME", "Printer");
		nsd.listener.serviceResolved(resolved(ServiceInfo.create("_host-config._udp.local.", "Printer 21", 9100, 0, 0, txt)));
		// The name comes from the service name "Printer 21", while the model comes from the
		// MDNSNAME entry "Printer".
		assertEquals(Collections.singletonList("10.0.0.21 Printer 21 Printer"), found);
	}

	/**
	 * Wraps a ServiceInfo in an anonymous ServiceEvent whose type, name and info all come from
	 * that ServiceInfo, with no JmDNS instance behind it.
	 */
	static ServiceEvent resolved(ServiceInfo info) {
		return new ServiceEvent(info) {
			@Override
			public JmDNS getDNS() {
				return null;
			}

			@Override
			public String getType() {
				return info.getType();
			}

			@Override
			public String getName() {
				return info.getName();
			}

			@Override
			public ServiceInfo getInfo() {
				return info;
			}
		};
	}
}
