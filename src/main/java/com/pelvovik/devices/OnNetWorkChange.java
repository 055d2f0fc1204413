package com.pelvovik.devices;

public interface OnNetWorkChange {
	
	/**
	 * oldType and curType are 0 for no network, 1 for mobile and 2 for Wi-Fi; wifi, mobile and noNet
	 * hand over those three codes.
	 */
	public void onNetWorkChanged(int wifi, int mobile, int noNet, int oldType, int curType);

}
