/*
 * Titleless dialog in a custom style that shows the constructor's message in a scrollable TextView
 * once onCreate inflates its layout.
 */
package com.sellalia.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Window;
import android.widget.TextView;

import com.sellalia.R;

public class ProgressDialogUtils extends Dialog {
	
	private String msg;
	private TextView TvMsg;
	
	public ProgressDialogUtils(Context context, String msg) {
		super( context, R.style.MyDialogStyle );
		// Window features must be requested before onCreate sets the content view.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		this.msg = msg;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ql_progressdialog);
		TvMsg = (TextView) findViewById(R.id.tv_progress_message);
		TvMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
		TvMsg.setText(msg);
	}
	
	@Override
	protected void onStop() {
	}

}
