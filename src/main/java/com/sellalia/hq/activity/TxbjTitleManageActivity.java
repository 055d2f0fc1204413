/*
 * Lists the names in app.mTMenu.menuList. Tapping one stores its code under "TXbj_title_zqdm",
 * returns the same code with result code 103, and closes the screen.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.hq.R;

public class TxbjTitleManageActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;
	private TextView backView;
	private ListView listView;

	@Override
	protected void setContentLayout(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_txbj_title_manage);
	}

	@Override
	protected void initParams() {

	}

	@Override
	protected void initData() {
		titleView.setText("T型报价默认标的");
		// Each row shows only the item name. The adapter reads from app.mTMenu.menuList directly.
		QuickAdapter<TypeTmenu> adapter = new QuickAdapter<TypeTmenu>(this, R.layout.ql_item_listview_txbj_titlemanage, app.mTMenu.menuList) {
			@Override
			protected void convert(BaseAdapterHelper helper, TypeTmenu item) {
				helper.setText(R.id.tv_name, item.name);
			}
		};
		listView.setAdapter(adapter);
	}

	@Override
	protected void initView() {
		titleView = (TextView) findViewById(R.id.tv_title);
		backView = (TextView) findViewById(R.id.tv_back);
		listView = (ListView) findViewById(R.id.lv_titleManage);
	}

	@Override
	protected void initListener() {
		backView.setOnClickListener(this);
		listView.setOnItemClickListener(itemClickListener);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes the same menuList the adapter shows, so that list must not
			// change while this screen is open.
			String code = app.mTMenu.menuList.get(position).code;
			app.spUtils.putString("TXbj_title_zqdm", code);
			Intent intent = new Intent();
			intent.putExtra("TXbj_title_zqdm", code);
			setResult(103, intent);
			finish();
		}
	};

	@Override
	public void onClick(View v) {
		// Only the back view uses this listener, so any click here closes the screen.
		finish();
	}

	@Override
	public void onReceiveMessage(Message msg) {

	}
}
