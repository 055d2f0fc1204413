package com.pelvovik.devices;

public class ExtendedName {
	/**
	 * Copied into MyDevices.version and appended after the last "$" of the device info string.
	 */
	public static String version = "QLQQB;5.2.0.9";
}
