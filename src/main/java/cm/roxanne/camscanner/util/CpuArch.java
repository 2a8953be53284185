package cm.roxanne.camscanner.util;

/**
 * Defines several CPU architectures
 */
public enum CpuArch {
    /**
     * Values mirror the architectures listed here.
     */
    ARMv7,
    x86,
    NONE
}
