package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;

/**
 * Chooses one of three order-button styles, stored as 0, 1 or 2 under "entrust_btn_style_seting";
 * 1 is the default.
 */
public class EntrustBtnStyleActivity extends BaseActivity {
	private TextView tv_title;
	private ImageView iv_selectSytle1;
	private ImageView iv_selectSytle2;
	private ImageView iv_selectSytle3;

	@Override
	protected void setContentLayout(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_entrustbtn_style);
	}

	@Override
	protected void initParams() {

	}

	@Override
	protected void initData() {
		tv_title.setText("委托风格");
	}

	@Override
	protected void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_selectSytle1 = (ImageView) findViewById(R.id.iv_selected);
		iv_selectSytle2 = (ImageView) findViewById(R.id.iv_selected2);
		iv_selectSytle3 = (ImageView) findViewById(R.id.iv_selected3);
		int selStyle = app.spUtils.getInt(
				"entrust_btn_style_seting", 1);
		// A stored value outside 0 to 2 leaves all three marks at their layout visibility.
		if (selStyle == 0) {
			iv_selectSytle1.setVisibility(View.VISIBLE);
			iv_selectSytle2.setVisibility(View.INVISIBLE);
			iv_selectSytle3.setVisibility(View.INVISIBLE);
		} else if (selStyle == 1) {
			iv_selectSytle1.setVisibility(View.INVISIBLE);
			iv_selectSytle2.setVisibility(View.VISIBLE);
			iv_selectSytle3.setVisibility(View.INVISIBLE);
		} else if (selStyle == 2) {
			iv_selectSytle1.setVisibility(View.INVISIBLE);
			iv_selectSytle2.setVisibility(View.INVISIBLE);
			iv_selectSytle3.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initListener() {
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(222);
				finish();
			}
		});
	}

	@Override
	public void onReceiveMessage(Message msg) {

	}

	/**
	 * The back key, the back button and every selection all return 222, so the caller has to read
	 * the stored style to learn what was chosen.
	 */
	@Override
	public void onBackPressed() {
    setResult(222);
    finish();
	}

	/**
	 * The public (View) signatures of SelectStyle, SelectStyle2 and SelectStyle3 match what an
	 * android:onClick layout attribute needs, so renaming them breaks that binding.
	 */
	public void SelectStyle(View v) {
		iv_selectSytle1.setVisibility(View.VISIBLE);
		iv_selectSytle2.setVisibility(View.INVISIBLE);
		iv_selectSytle3.setVisibility(View.INVISIBLE);
		app.spUtils.putInt("entrust_btn_style_seting", 0);
		setResult(222);
		finish();
	}

	public void SelectStyle2(View v) {
		iv_selectSytle1.setVisibility(View.INVISIBLE);
		iv_selectSytle2.setVisibility(View.VISIBLE);
		iv_selectSytle3.setVisibility(View.INVISIBLE);
		app.spUtils.putInt("entrust_btn_style_seting", 1);
		setResult(222);
		finish();
	}

	public void SelectStyle3(View v) {
		iv_selectSytle1.setVisibility(View.INVISIBLE);
		iv_selectSytle2.setVisibility(View.INVISIBLE);
		iv_selectSytle3.setVisibility(View.VISIBLE);
		app.spUtils.putInt("entrust_btn_style_seting", 2);
		setResult(222);
		finish();
	}
}
