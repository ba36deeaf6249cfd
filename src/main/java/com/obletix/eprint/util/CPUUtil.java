/*
 * Reports whether either ABI string the device declares contains "ARMEABI", ignoring case.
 */
package com.obletix.eprint.util;

import android.text.TextUtils;

public class CPUUtil {
    private static final String ARMEABI = "ARMEABI";

    public static boolean isARM() {
        String cpuAbi = android.os.Build.CPU_ABI;
        String cpuAbi2 = android.os.Build.CPU_ABI2;

        // A null or empty ABI counts as not ARM; "arm64-v8a" also fails this test, since it lacks
        // "ARMEABI".
        boolean isCpuAbi = (TextUtils.isEmpty(cpuAbi) ? false : cpuAbi
                .toUpperCase().contains(ARMEABI));
        boolean isCpuAbi2 = (TextUtils.isEmpty(cpuAbi2) ? false : cpuAbi2
                .toUpperCase().contains(ARMEABI));
        if (isCpuAbi || isCpuAbi2) {
            return true;
        } else {
            return false;
        }
    }
}
