package com.pelvovik.devices;

public interface OnNetWorkChange {
	
	/**
	 * oldType and curType are 0 for no network, 1 for mobile and 2 for Wi-Fi.
	 */
	public void onNetWorkChanged(int applicationId, int type, int onclickPosition, int oldType, int curType);

}
