/*
 * Runs a risk-assessment questionnaire against the trading backend and submits the user's answers.
 * initView reads the "from_where" extra and starts a request chain. Each reply is handled in
 * onReceiveMessage and issues the next request: reply 36 builds the question list, reply 37
 * attaches option texts, and reply 39 sets the title and creates the adapter. The submit row
 * builds an answer string and sends it, and reply 34 shows the result in a dialog. The questions
 * list is shared with the adapter, and fromWhere picks which account and network object every
 * request uses.
 */
package com.brisavex.ui.zhongyuang.sdx;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.RiskTestDialog;
import com.sellalia.login.RiskCheckData;
import com.sellalia.options.R;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

public class ZhongYuanRiskCheckActivity extends BaseActivity {

	private static final String TAG = ZhongYuanRiskCheckActivity.class.getSimpleName();

	/**
	 * Sent as ProtocalIndex in every request, both through the field itself and as the argument
	 * the query methods receive.
	 */
	private String protocolIndex = "1";

	private TextView titleView;
	/**
	 * Read from the "from_where" extra. A value of 1 selects qqAccountInfo and mTradeqqNet, and
	 * any other value selects the gp pair, including the 0 that Bundle.getInt returns when the key
	 * is absent.
	 */
	private int fromWhere;

	/**
	 * Filled by reply 36 and enriched by reply 37. MyAdapter wraps this same list and appends its
	 * sentinel row to it, so once the adapter exists the list holds one extra item.
	 */
	private List<RiskCheckData> questions = new ArrayList<>();
	RecyclerView recyclerView;
	private MyAdapter adapter;

	/**
	 * Empties the answer of each item and, for multi-choice items (questType 1), the checked tags
	 * too, while the option texts in chooseItem are kept. The adapter is null until reply 39
	 * arrives with at least one question, so calling this earlier throws, and the catch then
	 * closes the screen.
	 */
	private void clearAnswers() {
		try {
			for (RiskCheckData item : adapter.items) {
				item.answer = "";
				if (item.questType == 1) {
					item.chooses.clear();
				}
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			finish();
		}
	}

	/**
	 * Result code 101 marks leaving without a completed test: back press, the title-bar back
	 * button and an error message (what 102).
	 */
	private void exitWithResult() {
		setResult(101);
		finish();
	}

	/**
	 * Shows the result text from reply 34. Choosing OK wipes the answers so the test can be taken
	 * again on the same list. Choosing cancel closes with RESULT_OK.
	 */
	private void showRiskDialog(String msg) {
		final RiskTestDialog dialog = RiskTestDialog.newInstance(msg);
		dialog.setCallback(new RiskTestDialog.ButtonClickCallback() {
			@Override
			public void onOk() {
				clearAnswers();
				dialog.dismiss();
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
				setResult(RESULT_OK);
				finish();
			}
		});
		dialog.show(getFragmentManager(), "");
	}

	/**
	 * The answer string travels in accRiskLevel together with the selected account's number and
	 * trade password. mainHandler is set on the network object first so that the reply reaches
	 * onReceiveMessage.
	 */
	private void submitAnswers(String ztws) {
		QlMobileApp app = QlMobileApp.getInstance();
		SdxInfo sdxInfo = new SdxInfo();
		sdxInfo.ProtocalIndex = protocolIndex;
		sdxInfo.accRiskLevel = ztws;
		if (fromWhere == 1) {
			sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
			sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
			if (app != null && app.mTradeqqNet != null) {
				app.mTradeqqNet.setHandler(mainHandler);
				app.mTradeqqNet.sendSdxQueryAlt34(sdxInfo);
			}
		} else {
			sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
			sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
			if (app != null && app.mTradegpNet != null) {
				app.mTradegpNet.setHandler(mainHandler);
				app.mTradegpNet.querySdxSummary(sdxInfo);
			}
		}
	}

	/**
	 * First request of the load chain, issued from initView. Its reply is expected as arg1 36.
	 */
	private void queryRiskStatus(String protocolIndex) {
		QlMobileApp app = QlMobileApp.getInstance();
		SdxInfo sdxInfo = new SdxInfo();
		sdxInfo.ProtocalIndex = protocolIndex;
		if (fromWhere == 1) {
			sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
			sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
			if (app != null && app.mTradeqqNet != null) {
				app.mTradeqqNet.setHandler(mainHandler);
				app.mTradeqqNet.sendSdxQuery36(sdxInfo);
			}
		} else {
			sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
			sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
			if (app != null && app.mTradegpNet != null) {
				app.mTradegpNet.setHandler(mainHandler);
				app.mTradegpNet.querySdxFlow(sdxInfo);
			}
		}
	}

	/**
	 * Second request, issued once the question records from reply 36 are stored.
	 */
	private void queryQuestions(String protocolIndex) {
		QlMobileApp app = QlMobileApp.getInstance();
		SdxInfo sdxInfo = new SdxInfo();
		sdxInfo.ProtocalIndex = protocolIndex;
		if (fromWhere == 1) {
			sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
			sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
			if (app != null && app.mTradeqqNet != null) {
				app.mTradeqqNet.setHandler(mainHandler);
				app.mTradeqqNet.sendSdxQuery37(sdxInfo);
			}
		} else {
			sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
			sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
			if (app != null && app.mTradegpNet != null) {
				app.mTradegpNet.setHandler(mainHandler);
				app.mTradegpNet.querySdxOther(sdxInfo);
			}
		}
	}

	/**
	 * Third request, issued after reply 37 has attached the options. Its reply (39) triggers the
	 * adapter creation.
	 */
	private void queryAnswers(String protocolIndex) {
		QlMobileApp app = QlMobileApp.getInstance();
		SdxInfo sdxInfo = new SdxInfo();
		sdxInfo.ProtocalIndex = protocolIndex;
		if (fromWhere == 1) {
			sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
			sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
			if (app != null && app.mTradeqqNet != null) {
				app.mTradeqqNet.setHandler(mainHandler);
				app.mTradeqqNet.sendSdxQuery39(sdxInfo);
			}
		} else {
			sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
			sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
			if (app != null && app.mTradegpNet != null) {
				app.mTradegpNet.setHandler(mainHandler);
				app.mTradegpNet.querySdxDetail(sdxInfo);
			}
		}
	}

	@Override
	protected void setContentLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_rise_check);
	}

	@Override
	public void onBackPressed() {
		exitWithResult();
	}

	@Override
	protected void initParams() {

	}

	@Override
	protected void initView() {
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitWithResult();
			}
		});
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// Keeps no question-row (view type 0) holders in the shared pool, so those holders are not
		// handed back from the pool to be bound to another question. bind fills option views
		// assuming a fresh holder.
		recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
		titleView = (TextView) findViewById(R.id.tv_title);

		// Without extras no request is sent, so the screen stays empty apart from its layout.
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			try {
				fromWhere = extras.getInt("from_where");
				queryRiskStatus(protocolIndex);
			} catch (Exception e) {
				L.e(e.getMessage());
			}
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListener() {

	}

	@Override
	public void onReceiveMessage(Message msg) {
		// what 100 carries the reply kind in arg1, and what 102 carries an error text in obj.
		switch (msg.what) {
			case 100:
				int extraInt = msg.arg1;
				if (extraInt == 34) {//风险测试结果
					MDBFNew mdbfNew = (MDBFNew) msg.obj;
					String resultDesc = mdbfNew.getString(0x22f);
					showRiskDialog(resultDesc);
				} else if (extraInt == 36) {//查询添加的问题信息
					L.e(TAG, "handlerRecvMsg: 取试题信息成功");
					MDBFNew mdbf = (MDBFNew) msg.obj;

					// Cleared first so that a repeated reply does not duplicate questions.
					questions.clear();
					// 数据记录数
					int count = mdbf.getRecordCount();
					for (int i = 0; i < count; i++) {
						mdbf.seek(i);

						int questNum = mdbf.getInt(0x2aa);
						String content = mdbf.getString(0x2ad);
						int type = mdbf.getInt(0x2ab);

						RiskCheckData data = new RiskCheckData();
						data.questNo = questNum;
						// orderNum is the 1-based display position, used for the title prefix, the
						// incomplete-answer warning and the submitted string. questNo is the
						// backend number, used to match options in reply 37.
						data.orderNum = 1 + i;
						data.questType = type;
						data.title = data.orderNum + "、" + content;
						questions.add(data);
					}
					queryQuestions(protocolIndex);
				} else if (extraInt == 37) {//查询已提供答案
					L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
					MDBFNew mdbf = (MDBFNew) msg.obj;

					// 数据记录数
					int count = mdbf.getRecordCount();
					for (int i = 0; i < count; i++) {
						mdbf.seek(i);

						String chooseContent = mdbf.getString(0x2af);

						int questNum = mdbf.getInt(0x2aa);
						// Each record adds one option text to the question with the same number,
						// in record order, so the option at index i later gets tag i+1. Records
						// whose number matches no question are dropped.
						RiskCheckData data = RiskCheckData.getDataFromQuestNo(questNum, questions);
						if (data != null) {
							data.chooseItem.add(chooseContent);
						}
					}

					queryAnswers(protocolIndex);
				} else if (extraInt == 39) {//查询试卷信息
					L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
					MDBFNew mdbf = (MDBFNew) msg.obj;
					String title = mdbf.getString(0x2b5);
					titleView.setText(title);
					// The adapter is only created when there is at least one question. Otherwise
					// only the title is shown and no submit row exists.
					if (questions != null && questions.size() > 0) {
						adapter = new MyAdapter(this, questions);
						recyclerView.setAdapter(adapter);
					}
				}
				break;
			case 102:
				Object obj1 = msg.obj;
				if (obj1 instanceof String) {
					Toast.makeText(ZhongYuanRiskCheckActivity.this, obj1.toString(), Toast.LENGTH_SHORT).show();
					// After the error text is shown, the screen closes with result 101.
					exitWithResult();
				}
				break;
		}
	}

	private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

		private List<RiskCheckData> items;

		/**
		 * Adds a sentinel item titled "last_item" to the passed list itself. That sentinel renders
		 * the submit row, and every loop over the items skips it by title.
		 */
		public MyAdapter(ZhongYuanRiskCheckActivity riskCheckActivity, List<RiskCheckData> items) {
			this.items = items;
			RiskCheckData data = new RiskCheckData();
			data.title = "last_item";
			this.items.add(data);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			RiskCheckData data = items.get(position);
			holder.bind(data);
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == 0) {
				return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false), viewType);
			} else {
				return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false), viewType);
			}
		}

		@Override
		public int getItemViewType(int position) {
			// Only the last position, the sentinel, gets view type 1 (the submit button). For
			// example, with 3 questions the size is 4, so position 3 is the button and positions
			// 0–2 are questions.
			return position == items.size() - 1 ? 1 : 0;
		}

		class MyViewHolder extends RecyclerView.ViewHolder {

			private TextView titleView;
			private TextView dividerView;
			private RadioGroup choiceGroup;
			private LinearLayout multiChooseLayout;
			private RiskCheckData currentItem;
			private LayoutInflater inflater = getLayoutInflater();

			MyViewHolder(View itemView, int itemType) {
				super(itemView);
				// Looked up in both layouts. Only rows for real questions make it visible.
				dividerView = itemView.findViewById(R.id.tv_last_divide);
				if (itemType == 0) {
					titleView = itemView.findViewById(R.id.txt_risk_check_item_title);
					choiceGroup = itemView.findViewById(R.id.rg_check_datas);
					multiChooseLayout = itemView.findViewById(R.id.line_multiple_choose);
					choiceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							// currentItem is null until the first bind, and the listener also
							// fires when bind checks buttons programmatically.
							if (currentItem == null) {
								return;
							}
							RadioButton button = group.findViewById(checkedId);
							// Tags are set in bind as i+1, so the stored answer is the 1-based
							// option number as text, for example "2".
							currentItem.answer = String.valueOf(button.getTag());
							L.d(TAG, "onCheckedChanged: answer = " + currentItem.answer);
						}
					});
				} else {
					View submitBtn = itemView.findViewById(R.id.button_submit);
					submitBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Collects the orderNum of every unanswered question. If questions 2
							// and 5 are open, the text becomes "您还有第2,5," and then loses its
							// trailing comma before "题没有做完." is appended.
							StringBuilder sb = new StringBuilder();
							sb.append("您还有第");
							boolean allOk = true;
							for (RiskCheckData item : items) {
								if (item.questType == 0) {
									if (TextUtils.isEmpty(item.answer) && !"last_item".equals(item.title)) {
										sb.append(item.orderNum).append(",");
										allOk = false;
									}
								} else if (item.questType == 1) {
									if (!"last_item".equals(item.title) && item.chooses.size() <= 0) {
										sb.append(item.orderNum).append(",");
										allOk = false;
									}
								}
							}
							if (!allOk) {
								sb.deleteCharAt(sb.length() - 1);
								Toast.makeText(ZhongYuanRiskCheckActivity.this, sb.append("题没有做完.").toString(), Toast.LENGTH_SHORT).show();
								return;
							}

							try {
								DialogUtils dialogUtils = new DialogUtils(ZhongYuanRiskCheckActivity.this, "提示",
										"您确认提交委托？", null, false);
								dialogUtils.setonClick(new IClickCallBack() {
									@Override
									public void onClickOk() {
										// The same builder is reused after confirmation and is
										// emptied before the answer string is built. The format is
										// "orderNum:answer;", with multi-choice tags joined by
										// commas in click order, for example "1:2;2:1,3;".
										sb.replace(0, sb.length(), "");
										for (RiskCheckData item : items) {
											if (!"last_item".equals(item.title)) {
												sb.append(item.orderNum).append(":");
												if (item.questType == 0) {
													sb.append(item.answer);
												} else if (item.questType == 1) {
													for (int i = 0; i < item.chooses.size(); i++) {
														int i1 = item.chooses.get(i);
														if (i == item.chooses.size() - 1) {
															sb.append(i1);
														} else {
															sb.append(i1).append(",");
														}
													}
												}
												sb.append(";");
											}
										}
										L.d(TAG, "onClick: " + sb.toString());
										submitAnswers(sb.toString());
									}

									@Override
									public void onClickCancel() {

									}
								});
								dialogUtils.show();
							} catch (Exception e) {
								L.e(e.getMessage());
							}

						}
					});
				}
			}

			/**
			 * For the sentinel row nothing is bound beyond remembering it as currentItem.
			 */
			public void bind(final RiskCheckData data) {
				currentItem = data;
				if (!"last_item".equals(currentItem.title)) {
					dividerView.setVisibility(View.VISIBLE);
					final List<String> chooseItem = data.chooseItem;
					titleView.setText(data.title);
					if (data.questType == 0) {
						// Radio buttons are created only while the group is empty, so a holder
						// bound again keeps its buttons and only their checked state is updated
						// below.
						if (choiceGroup.getChildCount() <= 0) {
							for (int i = 0; i < chooseItem.size(); i++) {
								RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, choiceGroup, false);
								radioButton.setTag(i + 1);
								choiceGroup.addView(radioButton);
								radioButton.setText(chooseItem.get(i));
							}
						}
					} else if (data.questType == 1) {
						for (int i = 0; i < chooseItem.size(); i++) {
							final CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.activity_risk_check_checkbox, choiceGroup, false);
							checkBox.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The tag is set right after the listener is attached, so a
									// click always finds it. The null check guards the general
									// case.
									if (checkBox.getTag() == null) {
										return;
									}
									int tag = Integer.valueOf(checkBox.getTag().toString());
									if (checkBox.isChecked()) {
										data.chooses.add(tag);
									} else {
										try {
											// Passing an Integer object makes List.remove delete
											// the matching tag value rather than the element at
											// that position.
											data.chooses.remove(Integer.valueOf(tag));
										} catch (Exception e) {
											L.e(e.getMessage());
										}
									}
								}
							});
							checkBox.setTag(i + 1);
							multiChooseLayout.addView(checkBox);
							checkBox.setText(chooseItem.get(i));
						}
					}
					if (data.questType == 0) {
						for (int i = 0; i < chooseItem.size(); i++) {
							RadioButton childAt = (RadioButton) choiceGroup.getChildAt(i);
							// Checks the button whose 1-based position equals the stored answer.
							// With no answer, every button in the group is unchecked, which also
							// reflects a clearAnswers reset.
							if (!TextUtils.isEmpty(data.answer)) {
								if (Integer.valueOf(data.answer) == i + 1) {
									childAt.setChecked(true);
								}
							} else {
								childAt.setChecked(false);
							}
						}
					} else if (data.questType == 1) {
						for (int chooseTag : data.chooses) {
							// chooses holds 1-based tags, so tag minus one gives the child index
							// of the matching checkbox.
							CheckBox checkBox = (CheckBox) multiChooseLayout.getChildAt(chooseTag - 1);
							checkBox.setChecked(true);
						}
						if (data.chooses.size() == 0) {
							int count = multiChooseLayout.getChildCount() - 1;
							for (int i = 0; i < count; i++) {
								CheckBox checkBox = (CheckBox) multiChooseLayout.getChildAt(i);
								checkBox.setChecked(false);
							}
						}
					}
				}
			}
		}
	}
}
