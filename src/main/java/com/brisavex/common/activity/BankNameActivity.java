package com.brisavex.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.options.R;
import com.sellalia.utils.L;

import java.util.ArrayList;

/**
 * Lists the bank names from the "Bank_Lst" extra and returns the picked name as the "Bank_Name"
 * extra.
 */
public class BankNameActivity extends BaseActivity implements View.OnClickListener {
	

	ArrayAdapter<String> adapter;

	private TextView tv_title;
	private ListView listView;
	
	Intent result;


	@Override
	protected void setContentLayout(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_beak_name);
	}

	@Override
	protected void initData() {
		tv_title.setText("选择银行");

		// Missing extras or a missing list throws inside this block; the exception is only logged
		// and the list stays empty.
		try{

			new Bundle();
			@SuppressWarnings("unchecked")
			ArrayList<BankDataInfo> Bank_Lst=(ArrayList<BankDataInfo>) getIntent().getExtras().getSerializable("Bank_Lst");
			ArrayList<String> bankname=new ArrayList<String>();
			for (BankDataInfo bankDataInfo : Bank_Lst) {
				bankname.add(bankDataInfo.yhname);

			}
			adapter = new ArrayAdapter<>(this, R.layout.ql_adapter_beak_name,
					bankname);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					result = new Intent();
					
					result.putExtra("Bank_Name", Bank_Lst.get(arg2).yhname);
					// Result code 0 equals RESULT_CANCELED, so callers have to check the
					// "Bank_Name" extra instead of testing for RESULT_OK.
					BankNameActivity.this.setResult(0, result);
					BankNameActivity.this.finish();		
					
				}
			});


		}catch(Exception ex)
		{
				L.e(ex.getMessage());
			}
	}

	@Override
	protected void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.lst_bank_yh);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.tv_back).setOnClickListener(this);
	}

	@Override
	protected void initParams() {

	}

	@Override
	public void onReceiveMessage(Message msg) {

	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_back) {
			finish();
		}
	}

	

}
