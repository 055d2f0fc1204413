package com.brisavex.views;

/**
 * Callers get only an int position and must look up the entry themselves.
 */
public interface EntrustPoupWindow$OnEntrustListener {
		void onEntrust(int position);
	}
