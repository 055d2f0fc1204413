package com.pelvovik.devices;

/**
 * Phone models whose SIM fields MyDevices reads again on every build of the device info.
 */
public enum PhoneModel {
	MI, Redmi
}
