package cm.roxanne.camscanner.util;

import android.os.Build;

/**
 * Tells which build of the native library fits this device: the first ABI the device lists, or the
 * JVM's os.arch when it lists none.
 */
public class CpuArchHelper {

    public static CpuArch getCpuArch() {
        String arch = System.getProperty("os.arch", "");
        if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 && Build.SUPPORTED_ABIS[0] != null) {
            arch = Build.SUPPORTED_ABIS[0];
        }
        arch = arch.toLowerCase();
        if (arch.startsWith("arm") || arch.startsWith("aarch64")) {
            return CpuArch.ARMv7;
        } else if (arch.startsWith("x86") || arch.startsWith("amd64")) {
            return CpuArch.x86;
        }
        return CpuArch.NONE;
    }
}
