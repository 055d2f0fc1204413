package com.brisavex.views;

public class EntrustPoupWindow {

	/**
	 * Callers get only an int position and must look up the entry themselves.
	 */
	public interface OnEntrustListener {
		void onEntrust(int position);
	}
}
