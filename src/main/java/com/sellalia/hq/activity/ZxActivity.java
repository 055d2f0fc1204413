/*
 * Hosts the watchlist fragment in fl_content. A boolean intent extra that marks entry from a trade
 * page is passed to the fragment and to the back-key check. The title bar opens ManageZxActivity
 * from the right text and SearchActivity from the search icon.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.hq.R;
import com.sellalia.hq.fragment.ZxFragment;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;

public class ZxActivity extends BaseActivity implements View.OnClickListener {

	private TextView backView;
	private TextView rightView;
	private ImageView searchView;

	boolean fromTradePage = false;

	@Override
	protected void setContentLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_zx);
	}

	@Override
	protected void initParams() {
		// If reading the extra fails, the error is logged and fromTradePage stays false.
		try {
			Intent intent = getIntent();
			if (intent != null) {
				fromTradePage = intent.getBooleanExtra("isFromHuaRongTradePage", false);
			}
		} catch (Exception e) {
			L.e(e.getMessage());
		}

	}


	@Override
	protected void initData() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// newInstance is called on a new ZxFragment. It receives false for its first two arguments
		// and the trade-page flag for the third.
		Fragment fragment = new ZxFragment().newInstance(false, false, fromTradePage);
		ft.replace(R.id.fl_content, fragment);
		ft.commit();
	}

	@Override
	protected void initView() {
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.ql_title_zx);
		searchView = (ImageView) findViewById(R.id.iv_search);
		backView = (TextView) findViewById(R.id.tv_back);
		rightView = (TextView) findViewById(R.id.tv_right);

		// The right-hand title text is made visible here so it can open the manage screen.
		rightView.setVisibility(View.VISIBLE);

		rightView.setOnClickListener(this);
		backView.setOnClickListener(this);
		searchView.setOnClickListener(this);

	}

	@Override
	protected void initListener() {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_back) {
			finish();
		} else if (v.getId() == R.id.tv_right) { // 跳转至管理自选股界面
			Intent intent = new Intent(this, ManageZxActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.iv_search) {// 搜索
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key triggers the close check with the trade-page flag. The super call
		// still runs, so the default back handling is kept.
		if (keyCode == KeyEvent.KEYCODE_BACK) {//返回的时候
			HqUtil.judgeIsNeedCloseHq_HuaRong(fromTradePage);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onReceiveMessage(Message msg) {

	}

}
