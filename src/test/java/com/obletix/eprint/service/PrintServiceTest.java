package com.obletix.eprint.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.obletix.eprint.entity.aidl.PrintFile;
import com.obletix.eprint.entity.aidl.PrintParam;
import com.obletix.eprint.entity.enums.PrintFileTypeEnum;
import com.obletix.eprint.service.aidl.PrintServiceAidl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.lanreren.pdfdroid.codec.PdfCodecTest;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void boundServiceTurnsBothPagesIntoStrips() throws Exception {
		File pdf = PdfCodecTest.twoPagePdf(tmp.newFile("two.pdf"));
		String out = tmp.newFolder("out").getPath() + "/";
		List<PrintParam> params = new ArrayList<PrintParam>();
		for (int page = 0; page < 2; page++) {
			PrintParam param = new PrintParam();
			param.setPageNo(page);
			param.setUriPath(out);
			param.setFileName("p" + page + "_");
			param.setSuffix("jpeg");
			param.setDivideNum(2);
			param.setDpiScan(0.1f);
			params.add(param);
		}
		PrintFile file = new PrintFile();
		file.setFileType(PrintFileTypeEnum.PDF.getNo());
		file.setFilePath(pdf.getPath());
		file.setParamList(params);

		PrintServiceAidl service = PrintServiceAidl.Stub.asInterface(
				Robolectric.buildService(PrintService.class).create().get().onBind(new Intent()));
		service.startTrans(Collections.singletonList(file));
		for (int i = 0; i < 300 && service.printDetail().getTransCount() < 2; i++) {
			Thread.sleep(50);
		}

		assertEquals("ok", service.printDetail().getErrorMsg());
		assertEquals(2, service.printDetail().getTransCount());
		for (String strip : new String[] { "p0_0_.jpeg", "p0_1_.jpeg", "p1_0_.jpeg", "p1_1_.jpeg" }) {
			assertTrue(strip, new File(out, strip).length() > 0);
		}
	}
}
