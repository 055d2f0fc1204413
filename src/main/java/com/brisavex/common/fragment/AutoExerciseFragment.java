/*
 * Hosts the automatic exercise screen: two child tabs (position list and modify list) sit under a
 * form whose drop-down choices are built from sections of the trade INI file, plus an agreement
 * panel that is shown instead of the form until the market's agreement is open. A child tab hands
 * over an order through setOrderInfo or loadOrderJson, which fill mOrdInfo and the form. onClick
 * checks the input, showConfirmDialog lists the values, and the confirm listener sends them
 * through submitAgreement. Requests go out through app.mTradeqqNet with mainHandler installed as
 * its handler, and replies come back through dispatchMessage. mOrdInfo, orderJson, the option
 * arrays and their selected indexes are the state all of these share, and initData must run before
 * initView because initView uses the views it binds.
 */
package com.brisavex.common.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AutoRightBean;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.PermissionOpenBean;
import com.sellalia.common.bean.PermissionQueryBean;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.FileUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handles clicks on the agree button, the submit button and every drop-down row, telling them
 * apart by view id in onClick.
 */
public class AutoExerciseFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Strip under the tab row; it is placed by an image matrix and then moved by translate
	 * animations when the tab changes.
	 */
	private ImageView cursorView;

	private LinearLayout agreeLayout;

	private LinearLayout mainLayout;

	private TextView contentText;

	private Button agreeButton;

	private TextView hyNameView;

	private LinearLayout settingWayLayout;

	private TextView settingWayText;

	private LinearLayout zqlbLayout;

	private TextView zqlbText;

	private LinearLayout zqdmLayout;

	private EditText zqdmEdit;

	private LinearLayout hylbLayout;

	private TextView hylbText;

	private LinearLayout operTypeLayout;

	private TextView operTypeText;

	private LinearLayout clTypeLayout;

	private TextView clTypeText;

	private LinearLayout clValueLayout;

	private EditText clValueEdit;

	private TextView percentText;

	private LinearLayout policyNumLayout;

	private EditText numEdit;

	private Button submitButton;

	private RadioGroup tabGroup;

	private List<BaseFragment> fragments;

	private AutoExercisePositionFragment positionFragment;

	/**
	 * Left inset in pixels that centres the strip inside one tab. The tab listener reads it when
	 * it is created, so initCursor has to set it first.
	 */
	private int cursorOffset = 0;
	/**
	 * Index of the shown tab in fragments. -1 means no tab has been shown yet, and it is only
	 * updated after the fragment transaction has been committed.
	 */
	private int currentTab = -1;
	/**
	 * Strip width in dp, converted with DensityUtils.dp2px wherever a pixel value is needed.
	 */
	private int cursor_strip_width = 60;
	private int tabWidth = 0;
	/**
	 * The number of titles sets the tab width and the number of radio buttons. Title i becomes
	 * radio id i and selects fragments.get(i), so this order must match the order in
	 * initFragments.
	 */
	private final String[] tabTitles = {"持仓", "修改"};

	/**
	 * A popup is null when its INI section could not be read, and the matching row click then does
	 * nothing.
	 */
	private PopupWindow settingWayPopup, zqlbPopup, hylbPopup, operTypePopup,clTypePopup;
	/**
	 * These are positions passed to valueAt on the option arrays. Keys are stored as 0,1,2… in
	 * createOptionPopup, so a position is also the key.
	 */
	private int settingWayIndex = 0, zqlbIndex, hylbIndex, controlSwitchIndex = 0, clTypeIndex = 0;

	/**
	 * Working copy of the selected order. Option picks, the zqdm text watcher and code lookups
	 * write into it, and submitAgreement reads from it.
	 */
	private OrderQueryInfo mOrdInfo = new OrderQueryInfo();

	/**
	 * JSON of the last order handed in. A setting-way pick parses it again so applyOrderState
	 * starts from the order's own fields, not fields an earlier pick cleared.
	 */
	private String orderJson = null;

	private void initCursor(){
		cursorView = (ImageView) rootView.findViewById(R.id.cursor);
		tabWidth = screenWidth / tabTitles.length;
		// Example: screenWidth 1080 with two titles gives tabWidth 540; if dp2px(60) is 180, the
		// inset is (540 - 180) / 2 = 180.
		cursorOffset = (int) ((tabWidth - DensityUtils.dp2px(context, cursor_strip_width)) / 2f);
		Matrix matrix = new Matrix();
		matrix.postTranslate(cursorOffset, 0);
		cursorView.setImageMatrix(matrix);
	}

	/**
	 * 初始化持仓与修改两个子页面
	 */
	private void initFragments() {
		// Position fragment first, modify fragment second, matching radio ids 0 and 1. Both
		// receive this fragment, and positionFragment is kept for the check in
		// handleAutoRightStatus.
		fragments = new ArrayList<>();
		positionFragment = AutoExercisePositionFragment.newInstance(this);
		AutoExerciseModifyFragment modifyFragment = AutoExerciseModifyFragment.newInstance(this);

		fragments.add(positionFragment);
		fragments.add(modifyFragment);
	}

	/**
	 * 查询自动行权状态
	 */
	public void initBase() {
		// Asks for the agreement status. The reply arrives as arg1 21 and is handled by
		// handleAutoRightStatus, which decides between the agreement panel and the form.
		PermissionQueryBean queryBean = new PermissionQueryBean();
		queryBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
		queryBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
		if (app.mTradeqqNet != null) {
			// The handler is installed before each send so the reply is delivered to this
			// fragment's mainHandler.
			app.mTradeqqNet.setHandler(mainHandler);
			app.mTradeqqNet.sendPermissionQuery(queryBean);
		}
	}

	/**
	 * 同意协议
	 */
	private void requestAgreement() {
		// Opens the agreement for the market of the current order, using the account that
		// getAccount returns for that market. A success reply (arg1 22) triggers initBase again,
		// which re-reads the status.
		PermissionOpenBean mPermissionOpenBean = new PermissionOpenBean();
		mPermissionOpenBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
		mPermissionOpenBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
		mPermissionOpenBean.market = mOrdInfo.market;
		mPermissionOpenBean.gdzh = app.qqAccountInfo.getAccount(mPermissionOpenBean.market);
		if (app != null && app.mTradeqqNet != null) {
			app.mTradeqqNet.setHandler(mainHandler);
			app.mTradeqqNet.sendPermissionOpen(mPermissionOpenBean);
		}
	}

	/**
	 * For submit, delete and cancel operations skip input checks, and every other operation needs
	 * a strategy value before the confirm dialog opens. Drop-down rows toggle their popup.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_agree) {
			requestAgreement();
		} else if (id == R.id.btn_submit) {
			// With no operation options loaded there is no code to send, so the click is ignored.
			if (controlSwitchOptions.size() == 0) {
				return;
			}
			String controlSwitchStr = controlSwitchOptions.valueAt(controlSwitchIndex).label;
			// An operation whose label contains "删除" or "取消" sends strategy value "0" and an empty
			// quantity. showConfirmDialog also leaves the strategy lines out for it.
			if (controlSwitchStr.contains("删除") || controlSwitchStr.contains("取消")) {
				showConfirmDialog("0", "");
			} else {
				String clValue = clValueEdit.getText().toString().trim();
				String xqNum = numEdit.getText().toString().trim();
				if (TextUtils.isEmpty(clValue)) {
					showToast("请输入策略值");
					return;
				}
				iniFile = app.getMIniFile();
				String qs = "qsdm";
				// When the login qsdm value is 31, the strategy value must parse as a float of at
				// least 5. Input that does not parse gets the same message, so "abc" and "4.9" are
				// both rejected.
				int qsdm = iniFile.ReadInt("login", qs, 0);
				if (qsdm == 31) {
					try {
						if (Float.parseFloat(clValue) < 5) {
							showToast("请输入大于等于5的策略值");
							return;
						}
					} catch (NumberFormatException e) {
						showToast("请输入大于等于5的策略值");
						return;
					}
				}
				// Quantity is required only while its row is visible. initData hides that row for
				// configMode 85 and 35.
				if (TextUtils.isEmpty(xqNum) && policyNumLayout.isShown()) {
					showToast("请输入协议数量");
					return;
				}
				// For QSID 85 and 35 the quantity is passed on only when the order's setWay is 3,
				// and every other setting way sends an empty quantity.
				if (app.getQSIDFromMIniFile() == 85 || app.getQSIDFromMIniFile() == 35) {
					if (mOrdInfo != null && mOrdInfo.setWay == 3) {
						showConfirmDialog(clValue, xqNum);
					} else {
						showConfirmDialog(clValue, "");
					}
				} else {
					showConfirmDialog(clValue, xqNum);
				}
			}
		} else if (id == R.id.ll_settingWay) {
			// Each row toggles its popup: a second tap closes it, and a tap while it is closed
			// drops it below the row.
			if (settingWayPopup != null) {
				if (settingWayPopup.isShowing()) {
					settingWayPopup.dismiss();
				} else {
					settingWayPopup.showAsDropDown(settingWayLayout);
				}
			}
		} else if (id == R.id.ll_hylb) {
			if (hylbPopup != null) {
				if (hylbPopup.isShowing()) {
					hylbPopup.dismiss();
				} else {
					hylbPopup.showAsDropDown(hylbLayout);
				}
			}
		} else if (id == R.id.ll_zqlb) {
			if (zqlbPopup != null) {
				if (zqlbPopup.isShowing()) {
					zqlbPopup.dismiss();
				} else {
					zqlbPopup.showAsDropDown(zqlbLayout);
				}
			}
		} else if (id == R.id.ll_operType) {
			if (operTypePopup != null) {
				if (operTypePopup.isShowing()) {
					operTypePopup.dismiss();
				} else {
					operTypePopup.showAsDropDown(operTypeLayout);
				}
			}
		} else if(id == R.id.ll_clType){
			if (clTypePopup != null) {
				if (clTypePopup.isShowing()) {
					clTypePopup.dismiss();
				} else {
					clTypePopup.showAsDropDown(clTypeLayout);
				}
			}
		}
	}

	/**
	 * Reloads the visible child tab whenever this fragment becomes visible again.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden){
			refreshCurrentFragment();
		}
	}

	/**
	 * Calls initBase on whichever child is shown. Before any tab is chosen, currentTab is -1 and
	 * fragments.get throws; the catch only logs it, so nothing is refreshed.
	 */
	private void refreshCurrentFragment(){
		try {
			BaseFragment refreshFragment = fragments.get(currentTab);
			if (refreshFragment instanceof AutoExercisePositionFragment){
				((AutoExercisePositionFragment)refreshFragment).initBase();
			} else if (refreshFragment instanceof AutoExerciseModifyFragment){
				((AutoExerciseModifyFragment)refreshFragment).initBase();
			}
		} catch (Exception e){
			L.e(e.getMessage());
		}
	}

	/**
	 * Options keyed 0..n-1 in INI order. Both kzkg and kzkg1 write into controlSwitchOptions; put
	 * replaces keys, so when the second section is shorter, the first section's higher entries
	 * stay.
	 */
	private SparseArray<KeyValue> controlSwitchOptions = new SparseArray<>();
	private SparseArray<KeyValue> clTypeOptions = new SparseArray<>();

	private SparseArray<KeyValue> settingWayOptions = new SparseArray<>();
	private SparseArray<KeyValue> zqlbOptions = new SparseArray<>();
	/**
	 * hylb codes are kept as strings (KeyValue1) and copied straight into mOrdInfo.hyType, while
	 * the other sections parse their codes as ints.
	 */
	private SparseArray<KeyValue1> hylbOptions = new SparseArray<>();

	/**
	 * Reads section type of the trade INI: "num" gives the count, and filed1..filedN each hold a
	 * label and code split on commas (STD.getValue positions 1 and 2). It stores each option, sets
	 * the default text from the first option, and returns a scrolling popup with one white row per
	 * option. It returns null if an entry is empty or anything throws, for example a code that is
	 * not an int; entries read before that point stay stored.
	 */
	private PopupWindow createOptionPopup(final String type){
		try {
			MIniFile tradIni = app.getTradMIniFile();
			LinearLayout pLayout = new LinearLayout(context);
			pLayout.setOrientation(LinearLayout.VERTICAL);
			pLayout.setBackgroundResource(R.color.ql_btn_bg);
			int count = tradIni.ReadInt(type, "num", 0);
			for (int i = 0; i < count; i++) {
				String filed = tradIni.ReadString(type, "filed" + (i + 1), "");
				if (!TextUtils.isEmpty(filed) && filed.length() > 0) {
					KeyValue kv = new KeyValue();
					KeyValue1 kv1 = new KeyValue1();
					// hylb entries go into kv1 and all other types into kv. The unused holder
					// stays at its default empty label.
					if(!TextUtils.equals(type, "hylb")){
						kv.label = STD.getValue(filed, 1, ',');
						kv.code = Integer.parseInt(STD.getValue(filed, 2, ','));
					}else{
						kv1.label = STD.getValue(filed, 1, ',');
						kv1.code = STD.getValue(filed, 2, ',');
					}
					if (TextUtils.equals(type, "szfs")) {
						settingWayOptions.put(i, kv);
					} else if (TextUtils.equals(type, "zqlb")) {
						zqlbOptions.put(i, kv);
					} else if (TextUtils.equals(type, "hylb")) {
						hylbOptions.put(i, kv1);
					} else if(TextUtils.equals(type,"kzkg")){
						controlSwitchOptions.put(i, kv);
					}else if(TextUtils.equals(type,"kzkg1")){
						controlSwitchOptions.put(i, kv);
					}else if(TextUtils.equals(type, "cllx")){
						clTypeOptions.put(i, kv);
					}

					// The first option becomes the shown choice. For the operation types it also
					// resets controlSwitchIndex, so rebuilding the operation popup resets the
					// user's pick.
					if (i == 0) {
						if (TextUtils.equals(type, "szfs")) {
							settingWayText.setText(kv.label);
						}
						if(TextUtils.equals(type, "kzkg") || TextUtils.equals(type, "kzkg1")){
							operTypeText.setText(kv.label);
							controlSwitchIndex = 0;
						}
						if(TextUtils.equals(type, "cllx")){
							clTypeText.setText(kv.label);

							// A "%" in the strategy label shows the percent sign beside the value
							// field.
							if(kv.label.contains("%")){
								percentText.setVisibility(View.VISIBLE);
							}else{
								percentText.setVisibility(View.GONE);
							}
						}
					}

					TextView tv = new TextView(context);
					tv.setPadding(0, 15, 0, 15);
					tv.setGravity(Gravity.CENTER);
					if(!TextUtils.equals(type, "hylb")){
						tv.setText(kv.label);
					}else{
						tv.setText(kv1.label);
					}
					tv.setTextSize(16);
					tv.setTextColor(getResources().getColor(android.R.color.white));
					tv.setOnClickListener(new TvClickListener(i, type));
					pLayout.addView(tv);
					// Separators go only between rows. With count 3, two lines are added, after
					// rows 0 and 1.
					if (i < (count - 1)) {
						LinearLayout line = new LinearLayout(context);
						LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DensityUtils.dp2px(context, 1));
						lineParams.setMargins(10, 0, 10, 0);
						line.setLayoutParams(lineParams);
						line.setBackgroundColor(Color.WHITE);
						pLayout.addView(line);
					}
				} else {
					return null;
				}
			}

			ScrollView sv = new ScrollView(context);
			// Popup content is 40% of the screen wide: 1080 × 4 / 10 = 432 px.
			sv.addView(pLayout, screenWidth * 4 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
			PopupWindow mPopupWindow = new PopupWindow(sv,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A focusable popup with a background drawable is closed by a touch outside it, and it
			// lets the soft keyboard open if needed.
			mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			mPopupWindow.setOutsideTouchable(true);
    		mPopupWindow.setFocusable(true);
    		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			return mPopupWindow;
		} catch (Exception e) {
			// Logs the failure and returns null, which leaves the matching row click inert.
			L.e("AutoExerciseFragment",e.toString());
			return null;
		}
	}

	/**
	 * Each popup row carries its own position and section type, so one listener class serves all
	 * five popups.
	 */
	private class TvClickListener implements View.OnClickListener{

		private int position;

		private String type;

		public TvClickListener(int position, String type) {
			this.position = position;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			// A setting-way pick rebuilds mOrdInfo from orderJson, which discards zqlb, hylb or
			// zqdm changes made since the order was loaded. It then applies the new setWay through
			// applyOrderState.
			if (TextUtils.equals(type, "szfs")) {
				settingWayIndex = position;
				settingWayText.setText(settingWayOptions.valueAt(position).label);
                if (orderJson != null && !StringUtils.isEmpty(orderJson)) {
					mOrdInfo = new Gson().fromJson(orderJson, OrderQueryInfo.class);
                }

				if (mOrdInfo != null) {
                    KeyValue kv = settingWayOptions.valueAt(position);
                    mOrdInfo.setWay = kv.code;
                    applyOrderState(mOrdInfo);
                }

				if (settingWayPopup != null && settingWayPopup.isShowing()) {
					settingWayPopup.dismiss();
				}
			} else if (TextUtils.equals(type, "zqlb")) {
				// Only the int code is copied into the order; submitAgreement later sends
				// mOrdInfo.zqlb as zqType.
				zqlbIndex = position;
				String zqlb = zqlbOptions.valueAt(position).label;
				zqlbText.setText(zqlb);
				if (mOrdInfo != null) {
					mOrdInfo.zqlb = zqlbOptions.valueAt(position).code;
				}

				if (zqlbPopup != null && zqlbPopup.isShowing()) {
					zqlbPopup.dismiss();
				}
			} else if (TextUtils.equals(type, "hylb")) {
				// Both the code and the label go into the order: the code is sent, and the label
				// is shown in the confirm dialog.
				hylbIndex = position;
                String hylb = hylbOptions.valueAt(position).label;
				hylbText.setText(hylb);

				if (mOrdInfo != null) {
					KeyValue1 kv = hylbOptions.valueAt(position);
					mOrdInfo.hyType = kv.code;
					mOrdInfo.hyTypeName = kv.label;
				}

                if (hylbPopup != null && hylbPopup.isShowing()) {
					hylbPopup.dismiss();
				}
			} else if (TextUtils.equals(type, "kzkg") || TextUtils.equals(type, "kzkg1")) {
				// Only the index is stored; onClick, showConfirmDialog and submitAgreement read
				// the label or code through controlSwitchIndex.
				controlSwitchIndex = position;
				String controlSwitch = controlSwitchOptions.valueAt(position).label;
				operTypeText.setText(controlSwitch);
				if (operTypePopup != null && operTypePopup.isShowing()) {
					operTypePopup.dismiss();
				}
			} else if(TextUtils.equals(type, "cllx")){
				// The strategy type is stored as an index only; submitAgreement looks up its code,
				// and "%" in the label toggles the percent sign.
				clTypeIndex = position;
				String clType = clTypeOptions.valueAt(position).label;
				clTypeText.setText(clType);
				if(clType.contains("%")){
					percentText.setVisibility(View.VISIBLE);
				}else{
					percentText.setVisibility(View.GONE);
				}
				if (clTypePopup != null && clTypePopup.isShowing()) {
					clTypePopup.dismiss();
				}
			}
		}
	}

	/**
	 * QSID 85 and 35 inflate a separate layout. Both layouts must contain every id bound in
	 * initData.
	 */
	@Override
	public int getLayoutId() {
		if (app.getQSIDFromMIniFile() == 85|| app.getQSIDFromMIniFile() == 35) {
			return R.layout.ql_fragment_auto_exercise1;
		}else{
			return R.layout.ql_fragment_auto_exercise;
		}
	}

	/**
	 * Checking the first radio button fires the tab listener installed in initData, which shows
	 * the position tab and builds a kzkg popup. The popups are then built again here.
	 */
	@Override
	public void initView() {
		final View defaultRadio = tabGroup.getChildAt(0);
		if(defaultRadio instanceof RadioButton){
			((RadioButton) defaultRadio).setChecked(true);
		}
		settingWayPopup = createOptionPopup("szfs");
		zqlbPopup = createOptionPopup("zqlb");
		hylbPopup = createOptionPopup("hylb");
		operTypePopup = createOptionPopup("kzkg");
		clTypePopup = createOptionPopup("cllx");
	}

	/**
	 * Binds views and listeners. Tabs are built and initCursor runs before the tab listener is
	 * created, because the listener computes its step width from cursorOffset when it is
	 * constructed.
	 */
	@Override
	public void initData() {
		agreeLayout = (LinearLayout) rootView.findViewById(R.id.ll_agree);
		mainLayout = (LinearLayout) rootView.findViewById(R.id.ll_main);

		contentText = (TextView) rootView.findViewById(R.id.tv_content);

		agreeButton = (Button) rootView.findViewById(R.id.btn_agree);
		agreeButton.setOnClickListener(this);

		hyNameView = (TextView) rootView.findViewById(R.id.tv_hyName);
		settingWayLayout = (LinearLayout) rootView.findViewById(R.id.ll_settingWay);
		settingWayLayout.setOnClickListener(this);
		settingWayText = (TextView) rootView.findViewById(R.id.tv_settingWay);

		zqlbLayout = (LinearLayout) rootView.findViewById(R.id.ll_zqlb);
		zqlbLayout.setOnClickListener(this);
		zqlbText = (TextView) rootView.findViewById(R.id.tv_zqlb);

		zqdmLayout = (LinearLayout) rootView.findViewById(R.id.ll_zqdm);
		zqdmEdit = (EditText) rootView.findViewById(R.id.et_zqdm);

		hylbLayout = (LinearLayout) rootView.findViewById(R.id.ll_hylb);
		hylbLayout.setOnClickListener(this);
		hylbText = (TextView) rootView.findViewById(R.id.tv_hylb);

		operTypeLayout = (LinearLayout) rootView.findViewById(R.id.ll_operType);
		operTypeLayout.setOnClickListener(this);
		operTypeText = (TextView) rootView.findViewById(R.id.tv_operType);

		clTypeLayout = (LinearLayout) rootView.findViewById(R.id.ll_parm);
		clTypeLayout = (LinearLayout) rootView.findViewById(R.id.ll_clType);
		clTypeLayout.setOnClickListener(this);
		clTypeText = (TextView) rootView.findViewById(R.id.tv_clType);

		clValueLayout = (LinearLayout) rootView.findViewById(R.id.ll_clValue);
		clValueEdit = (EditText) rootView.findViewById(R.id.et_clValue);
		percentText = (TextView) rootView.findViewById(R.id.tv_percent);

		policyNumLayout = (LinearLayout) rootView.findViewById(R.id.line_policy_num);
		numEdit = (EditText) rootView.findViewById(R.id.et_num);
		submitButton = (Button) rootView.findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		tabGroup = (RadioGroup) rootView.findViewById(R.id.rl_tab);
		if (configMode == 85 || configMode == 35) {
			policyNumLayout.setVisibility(View.GONE);
		}

		initTabGroup();

		initFragments();
		initCursor();
		tabGroup.setOnCheckedChangeListener(new checkedChangeListener());

		// Keeps mOrdInfo.zqdm equal to the field. Programmatic setText calls also reach
		// afterTextChanged, so clearing the field elsewhere clears mOrdInfo.zqdm too.
		zqdmEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mOrdInfo.zqdm = s.toString();
			}
		});
	}

	/**
	 * Builds one radio button per title with id i and an equal share of the screen width. The tab
	 * listener uses that id as the fragments index.
	 */
	private void initTabGroup(){
		getActivity().getBaseContext().getResources();
		ColorStateList csl = SkinManager.getInstance().getColorStateList(R.color.text_main_red_selector);
		int itemCount = tabTitles.length;
		for (int i = 0; i < itemCount; i++) {
			RadioButton radioButton = new RadioButton(context);
			radioButton.setId(i);
			radioButton.setButtonDrawable(android.R.color.transparent);
			radioButton.setGravity(Gravity.CENTER);
			radioButton.setText(tabTitles[i]);
			radioButton.setTextColor(csl);
			radioButton.setTextSize(18);

			tabGroup.addView(radioButton, screenWidth/itemCount, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	/**
	 * Slides the strip and swaps child fragments, adding each fragment on its first selection and
	 * hiding it after that.
	 */
	private class checkedChangeListener implements RadioGroup.OnCheckedChangeListener {

		/**
		 * One tab step: inset on both sides plus the strip. With the numbers from initCursor this
		 * is 180 × 2 + 180 = 540, one tab width.
		 */
		private int step_Width = (int) (cursorOffset * 2 + DensityUtils.dp2px(context, cursor_strip_width));

		@Override
		public void onCheckedChanged(RadioGroup group, int position) {
			L.e("AutoExerciseFragment","位移距离:" + step_Width);
			// On the first selection currentTab is -1, so the strip slides from -540 to 0.
			// setFillAfter keeps it at the end position.
			Animation animation = new TranslateAnimation(step_Width * currentTab,step_Width * position, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursorView.startAnimation(animation);

			// Re-selecting the shown tab only replays the animation; the transaction and view
			// update are skipped.
			if(currentTab != position){
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				if(currentTab != -1){
					transaction.hide(fragments.get(currentTab));
				}
				if(!fragments.get(position).isAdded()){
					transaction.add(R.id.fl_query, fragments.get(position));
				}
				transaction.show(fragments.get(position));
				transaction.commit();
				// Runs before currentTab changes, so code called here still sees the old tab
				// index.
				updateViewsForFragment(fragments.get(position));
				currentTab = position;
			}
		}
	}

	/**
	 * Option from an INI section whose code parses as an int.
	 */
	private class KeyValue {
		public String label = "";
		public int code;
	}

	/**
	 * Option whose code stays a string; used only for hylb.
	 */
	private class KeyValue1 {
		public String label = "";
		public String code = "";
	}

	/**
	 * Builds the lines of the confirm dialog from the chosen options and mOrdInfo. Market 1 and 2
	 * get their own names and any other value gets "未知".
	 */
	private void showConfirmDialog(final String clValue, final String xqNum) {
		ArrayList<String> contents = new ArrayList<String>();
		Bundle bundle = new Bundle();
		bundle.putString("order_name", "协议行权");
		contents.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
		if (mOrdInfo == null) {
			contents.add("股东账号：");
			contents.add("市场类别：");
			contents.add("设置方式：" + settingWayOptions.valueAt(settingWayIndex).label);
			contents.add("合约类别：");
			contents.add("合约代码：");
		} else {
			contents.add("股东账号：" + mOrdInfo.gdzh);
			int market = mOrdInfo.market;
			String type = "";
			switch (market) {
			case 1:
				type = "上海期权";
				break;
			case 2:
				type = "深圳期权";
				break;
			default:
				type = "未知";
				break;
			}
			contents.add("市场类别：" + type);
			contents.add("设置方式：" + settingWayOptions.valueAt(settingWayIndex).label);
			contents.add("合约类别：" + mOrdInfo.hyTypeName);
			// A setting way labelled "标的证券" shows the security code, and the others show the
			// contract code. For example hydm "X1" with hyName "N" prints "X1(N)"; hyName "全部"
			// prints "全部"; an empty hyName prints just the code.
			if (settingWayOptions.valueAt(settingWayIndex).label.contains("标的证券")) {
				if (!StringUtils.isEmpty(mOrdInfo.zqdm)) {
					contents.add("证券代码：" + mOrdInfo.zqdm);
				}
			} else {
				if (!StringUtils.isEmpty(mOrdInfo.hyName)) {
					contents.add("合约代码：" + (!TextUtils.equals(mOrdInfo.hyName,"全部") ? mOrdInfo.hydm + "(" + mOrdInfo.hyName + ")" : "全部"));
				} else {
					contents.add("合约代码：" + (!TextUtils.equals(mOrdInfo.hyName,"全部") ? mOrdInfo.hydm : "全部"));
				}
			}
		}
		String controlSwitchStr = controlSwitchOptions.valueAt(controlSwitchIndex).label;
		contents.add("操作类别：" + controlSwitchStr);
		// Strategy type, value and quantity lines are added only when the operation is not delete
		// or cancel.
		if (!controlSwitchStr.contains("删除") && !controlSwitchStr.contains("取消")) {
			contents.add("策略类别：" + clTypeOptions.valueAt(clTypeIndex).label);
			contents.add("策略值：" + clValue);
			contents.add("协议数量：" + xqNum);
		}
		bundle.putStringArrayList("order_content", contents);
		OrderConfirmDialog orderConfirmDialog = OrderConfirmDialog.newInstance(bundle);
		// The listener carries the values captured here, so what is submitted is what the dialog
		// showed even if the fields change while it is open.
		orderConfirmDialog.setConfirmListener(new OcListerner(clValue, xqNum));
		orderConfirmDialog.show(getFragmentManager(), "orderConfirmDialog");
	}

	/**
	 * Passes the captured strategy value and quantity to submitAgreement when the user confirms.
	 */
	private class OcListerner implements OrderConfirmDialog.OrderConfirmListerner {
		private String clValue,xqNum;
		private OcListerner(String clValue, String xqNum){
			this.clValue = clValue;
			this.xqNum = xqNum;
		}
		@Override
		public void onConfirm() {
			submitAgreement(clValue, xqNum);
		}
	}

	/**
	 * Maps market to status from fields 7 and 26 of each record; a later record for the same
	 * market replaces an earlier one. The form is shown only when the current order's market has
	 * status 1. A market missing from the reply reads as 0, which shows the agreement panel with
	 * the risk text for market 1 or 2.
	 */
	public void handleAutoRightStatus(MDBF msg) {
		if (getActivity() == null) {
			return;
		}
		int sqCount = msg.getRecordCount();
		SparseIntArray shIntArray = new SparseIntArray();
		for (int i = 0; i < sqCount; i++) {
			msg.seek(i);
			int statue = msg.getInt(26);
			int market = msg.getInt(7);
			shIntArray.put(market, statue);
		}
		//判断上海期权和深圳期权的协议状态
		if (positionFragment.positionList != null && positionFragment.positionList.size() > 0) {
			// Nothing changes while the position list is null or empty.
			int market = mOrdInfo.market;
			L.d("AutoExerciseFragment", "当前点击的自动行权市场:" + market);
			if (shIntArray.get(market) == 1) {
				agreeLayout.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
			} else {
				agreeLayout.setVisibility(View.VISIBLE);
				mainLayout.setVisibility(View.GONE);
				if (market == 1) {
					contentText.setText(FileUtils.getFromAssets(getActivity(), "SHAutoRightRisk.txt"));
				} else if (market == 2) {
					contentText.setText(FileUtils.getFromAssets(getActivity(), "SZAutoRightRisk.txt"));
				}
			}
		}
	}

	/**
	 * Handles replies with what 100 by arg1: 21 is the agreement status, 22 triggers a new status
	 * query, 231 shows the result text and reloads the shown tab, and 252 fills in the underlying
	 * code.
	 */
	@Override
	public void dispatchMessage(Message msg) {
		L.i("AutoExerciseFragment", "what:" + msg.what + " arg1:" + msg.arg1);
		switch (msg.what) {
		case 100:
			int arg1 = msg.arg1;
			if (arg1 == 21) {
				if (msg.obj instanceof MDBF) {
					handleAutoRightStatus((MDBF) msg.obj);
				}
			}else if (arg1 == 22) {
				if(msg.obj instanceof MDBF){
					initBase();
				}
			}else if (arg1 == 231) {
				Object obj = msg.obj;
				if (obj instanceof MDBF) {
					MDBF recMdbf = (MDBF) obj;
					recMdbf.seekFirst();
					String retmess = recMdbf.getString(19);
					showToast(retmess);
					try {
						Runnable r = new Runnable() {
							public void run() {
								refreshCurrentFragment();
							}
						};
						// The reload runs 2000 ms after the toast.
						mainHandler.postDelayed(r, 2000);
					} catch (Exception e) {
						L.e(e.getMessage());
					}
				}
			}else if(arg1 == 252){
				// Anything other than an MDBF reply is ignored.
				Object obj = msg.obj;
				if(obj == null || !(obj instanceof MDBF))return;
				if(obj instanceof MDBF){
					applyStockInfo((MDBF)obj);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Formats the quantity with StringUtils.formatNumber before placing it in the field.
	 */
	private void setQuantity(String quantity){
		numEdit.setText(StringUtils.formatNumber(quantity));
	}

	/**
	 * Loads an order from JSON and fills the form with it: it queries the underlying code when
	 * zqdm is empty, checks the agreement only if protocolSwitch is 1, and otherwise shows the
	 * form at once. The strategy value is cleared and the quantity comes from kysl.
	 */
	public void loadOrderJson(String json){
		OrderQueryInfo queryInfo = new Gson().fromJson(json, OrderQueryInfo.class);
		orderJson = json;
        mOrdInfo = queryInfo;
		if(TextUtils.isEmpty(mOrdInfo.zqdm)){
			queryContract(queryInfo.market, queryInfo.hydm);
		}
		MIniFile tradIni = app.getTradMIniFile();
		int apFlag = tradIni.ReadInt("AutoExercise", "protocolSwitch", 0);
		if(apFlag == 1){
			initBase();
		}else{
			agreeLayout.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);
		}
		// queryInfo and mOrdInfo are the same object from here on, so fields that applyOrderState
		// clears are also empty when they are read back below.
		if (mOrdInfo != null) {
			hyNameView.setText(queryInfo.hyName);
			for (int i = 0; i < settingWayOptions.size(); i++) {
				KeyValue kv = settingWayOptions.valueAt(i);
				if (kv.code == queryInfo.setWay) {
					settingWayText.setText(kv.label);
					settingWayIndex = i;
					break ;
				}
			}

			applyOrderState(queryInfo);

			// Runs after applyOrderState, so for these QSIDs it decides zqlb. For setWay 4,
			// applyOrderState sets zqlb to 0, and this block then sets it to 28 or 2.
			if (app.getQSIDFromMIniFile() == 85 || app.getQSIDFromMIniFile() == 35) {
				if(!StringUtils.isEmpty(queryInfo.hyName) && queryInfo.hyName.contains("ETF")){
					zqlbText.setText("ETF");
					mOrdInfo.zqlb = 28;
				}else{
					zqlbText.setText("股票");
					mOrdInfo.zqlb = 2;
				}
			}
			zqdmEdit.setText(queryInfo.zqdm);
			hylbText.setText(queryInfo.hyTypeName);

			for (int i = 0; i < clTypeOptions.size(); i++) {
				KeyValue kv = clTypeOptions.valueAt(i);
				if (kv.code == queryInfo.clType) {
					clTypeText.setText(kv.label);
					clTypeIndex = i;
					break ;
				}
			}
			clValueEdit.setText("");
			setQuantity(queryInfo.kysl);
		}
	}

	/**
	 * Builds the request from mOrdInfo and from the codes at the selected option indexes. The
	 * contract name comes from the shown text, not from mOrdInfo.
	 */
	private void submitAgreement(String clValue,String xqNum){
		AutoRightBean mAutoRightBean = new AutoRightBean();
		mAutoRightBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
		mAutoRightBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
		if (mOrdInfo != null) {
			mAutoRightBean.zqType = mOrdInfo.zqlb;
			mAutoRightBean.gdzh = mOrdInfo.gdzh;
			mAutoRightBean.hydm = mOrdInfo.hydm;
			mAutoRightBean.market = mOrdInfo.market;
			mAutoRightBean.zqdm = mOrdInfo.zqdm;
			mAutoRightBean.hyType = mOrdInfo.hyType;
			mAutoRightBean.bdzqName = mOrdInfo.bdmc;
		}
		// setWay comes from settingWayIndex, not mOrdInfo.setWay. The pick listener,
		// loadOrderJson, setOrderInfo and applyOrderState update both.
		mAutoRightBean.settingWay = settingWayOptions.valueAt(settingWayIndex).code;
		mAutoRightBean.controlSwitch = controlSwitchOptions.valueAt(controlSwitchIndex).code;
		mAutoRightBean.clType = clTypeOptions.valueAt(clTypeIndex).code;
		mAutoRightBean.clValue = clValue;
		mAutoRightBean.xqNum = xqNum;
		mAutoRightBean.hyName = hyNameView.getText().toString();
		L.d("AutoExerciseFragment", "协议行权设置参数--->" + mAutoRightBean.toString());
		if (app != null && app.mTradeqqNet != null) {
			app.mTradeqqNet.setHandler(mainHandler);
			app.mTradeqqNet.sendAutoRight(mAutoRightBean);
		}
	}

	/**
	 * 根据切换的 Fragment 更新 operTypePopup 配置以及各输入项的可用状态
	 * @param fragment 当前显示的 Fragment
	 */
	private void updateViewsForFragment(Fragment fragment) {
		// The operation popup is rebuilt from kzkg on every tab switch, which also resets the
		// operation choice to its first option. On the modify tab for configMode 85 and 35, the
		// locked fields get the drop_back_bg background, and the popup is replaced by one built
		// from kzkg1.
		if (fragment == null) return;

		// 更新 operTypePopup
		operTypePopup = createOptionPopup("kzkg");

		if (fragment instanceof AutoExercisePositionFragment) {
			{
				settingWayLayout.setEnabled(true);

				settingWayLayout.setBackgroundResource(R.drawable.drop_down_bg);

				zqlbLayout.setEnabled(true);
				zqlbLayout.setBackgroundResource(R.drawable.drop_down_bg);

				hylbLayout.setEnabled(true);
				hylbLayout.setBackgroundResource(R.drawable.drop_down_bg);

				operTypeLayout.setEnabled(true);

				operTypeLayout.setBackgroundResource(R.drawable.drop_down_bg);

				clTypeLayout.setEnabled(true);
				clTypeLayout.setBackgroundResource(R.drawable.drop_down_bg);
				clValueLayout.setEnabled(true);
				clValueLayout.setBackgroundResource(R.drawable.drop_down_bg);

				clValueEdit.setEnabled(true);
			}

		} else if (fragment instanceof AutoExerciseModifyFragment) {
			if (configMode == 85 || configMode == 35) {
				settingWayLayout.setEnabled(false);
				settingWayLayout.setBackgroundResource(R.drawable.drop_back_bg);

				zqlbLayout.setEnabled(false);
				zqlbLayout.setBackgroundResource(R.drawable.drop_back_bg);

				hylbLayout.setEnabled(false);
				hylbLayout.setBackgroundResource(R.drawable.drop_back_bg);

				operTypeLayout.setEnabled(true);

				operTypeLayout.setBackgroundResource(R.drawable.drop_down_bg);

				clTypeLayout.setEnabled(false);
				clTypeLayout.setBackgroundResource(R.drawable.drop_back_bg);

				zqdmEdit.setEnabled(false);
				zqdmLayout.setEnabled(false);
				zqdmLayout.setBackgroundResource(R.drawable.drop_back_bg);
				operTypePopup = createOptionPopup("kzkg1");
			}
		}

	}

	/**
	 * Applies only for QSID 85 and 35 while the position tab is shown, and only after fragments
	 * exist. setWay 3 shows the order's contract data and locks those fields. setWay 4 clears and
	 * locks them. setWay 2 clears the contract fields, sets zqlb to 28 and leaves them editable.
	 */
	private void applyOrderState(OrderQueryInfo queryInfo){
		if (app.getQSIDFromMIniFile() == 85 || app.getQSIDFromMIniFile() == 35) {

			if (queryInfo == null){
				return;
			}

			if (!(fragments.get(currentTab) instanceof AutoExercisePositionFragment)){
				return;
			}

			// Any setWay other than 2, 3 or 4 is switched to the option whose label contains
			// "按合约", and both objects get its code. If that code is not 2, 3 or 4, none of the
			// branches below runs.
			if(queryInfo.setWay == 3 || queryInfo.setWay == 4 || queryInfo.setWay == 2){

			}else {
				for (int i = 0; i < settingWayOptions.size(); i++) {
					KeyValue kv = settingWayOptions.valueAt(i);
					if (kv.label.contains("按合约")) {
						settingWayText.setText(kv.label);
						mOrdInfo.setWay = kv.code;
						queryInfo.setWay = kv.code;
						settingWayIndex = i;
						break;
					}
				}
			}

			// An ETF name sets zqlb 28, and any other name sets 2.
			if(queryInfo.setWay == 3){
				hyNameView.setText(queryInfo.hyName);
				if(!StringUtils.isEmpty(queryInfo.hyName) && queryInfo.hyName.contains("ETF")){
					zqlbText.setText("ETF");
					mOrdInfo.zqlb = 28;
				}else{
					zqlbText.setText("股票");
					mOrdInfo.zqlb = 2;
				}
				zqlbLayout.setEnabled(false);
				zqlbLayout.setBackgroundResource(R.drawable.drop_back_bg);

				zqdmEdit.setText(queryInfo.zqdm);
				zqdmEdit.setEnabled(false);
				zqdmLayout.setEnabled(false);
				zqdmLayout.setBackgroundResource(R.drawable.drop_back_bg);
				hylbText.setText(queryInfo.hyTypeName);
				hylbLayout.setEnabled(false);
				hylbLayout.setBackgroundResource(R.drawable.drop_back_bg);
			}else if(queryInfo.setWay == 4){
				// Clears every contract field in both the views and mOrdInfo. The zqdm setText
				// also clears mOrdInfo.zqdm through the watcher.
				hyNameView.setText("");
				zqlbText.setText("");
				zqlbLayout.setEnabled(false);
				zqlbLayout.setBackgroundResource(R.drawable.drop_back_bg);

				zqdmEdit.setText("");
				zqdmEdit.setEnabled(false);
				zqdmLayout.setEnabled(false);
				zqdmLayout.setBackgroundResource(R.drawable.drop_back_bg);
				hylbText.setText("");
				hylbLayout.setEnabled(false);
				hylbLayout.setBackgroundResource(R.drawable.drop_back_bg);

				mOrdInfo.hyName = "";
				mOrdInfo.hydm="";
				mOrdInfo.zqlb=0;
				mOrdInfo.zqdm = "";
				mOrdInfo.hyType = "";
				mOrdInfo.hyTypeName = "";
				mOrdInfo.bdmc = "";
			}else if(queryInfo.setWay == 2){
				// hylbText is set from queryInfo before mOrdInfo's type is cleared. When both are
				// the same object, the text view still holds the old name, and the checks below
				// restore it: "认购" gives hyType C and "认沽" gives P.
				hyNameView.setText("");
				zqlbText.setText("ETF");
				zqlbLayout.setEnabled(true);
				zqlbLayout.setBackgroundResource(R.drawable.drop_down_bg);

				zqdmEdit.setText("");
				zqdmEdit.setEnabled(true);
				zqdmLayout.setEnabled(true);
				zqdmLayout.setBackgroundResource(R.drawable.drop_down_bg);
				hylbText.setText(queryInfo.hyTypeName);
				hylbLayout.setEnabled(true);

				hylbLayout.setBackgroundResource(R.drawable.drop_down_bg);

				mOrdInfo.hyName = "";
				mOrdInfo.hydm="";
				mOrdInfo.zqlb=28;
				mOrdInfo.zqdm = "";
				mOrdInfo.hyType = "";
				mOrdInfo.hyTypeName = "";
				if(hylbText.getText().toString() != null && "认购".equals(hylbText.getText().toString())){
					mOrdInfo.hyType = "C";
					mOrdInfo.hyTypeName = "认购";
				}else if(hylbText.getText().toString() != null && "认沽".equals(hylbText.getText().toString())){
					mOrdInfo.hyType = "P";
					mOrdInfo.hyTypeName = "认沽";
				}
				mOrdInfo.bdmc = "";
			}
		}
	}

	/**
	 * 返回代码查询结果
	 */
	private void applyStockInfo(MDBF mBufStockInfo) {
		// Reads the code and name from fields 28 and 29 of the first record of the 252 reply.
		mBufStockInfo.seekFirst();
		String bdzqdm = mBufStockInfo.getString(28);
		String bdzqmc = mBufStockInfo.getString(29);
		// If the reply has no code, the first menu entry in the stored "txbj_menu" JSON whose name
		// appears in mOrdInfo.hyName supplies the code, and supplies the name when that is also
		// missing.
		if(StringUtils.isEmpty(bdzqdm)){
			Gson gson = new Gson();
			TMenu tMenu = gson.fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
			if(tMenu != null && tMenu.menuList.size()>0){
				for (Iterator<TypeTmenu> iterator = tMenu.menuList.iterator();iterator.hasNext();) {
					TypeTmenu typeTmenu = (TypeTmenu) iterator.next();
					if(typeTmenu != null){
						String name = mOrdInfo.hyName;
						if(name.contains(typeTmenu.name)){
							bdzqdm = typeTmenu.code;
							if(StringUtils.isEmpty(bdzqmc)){
								bdzqmc = typeTmenu.name;
							}
							break;
						}
					}
				}
			}
		}
		// Setting the field also fires the zqdm watcher, which writes the same value to mOrdInfo
		// again.
		mOrdInfo.zqdm = bdzqdm;
		zqdmEdit.setText(bdzqdm);
		mOrdInfo.bdmc = bdzqmc;
		L.i("AutoExerciseFragment","标的代码："+bdzqdm);
	}

	/**
	 * Takes an order object and saves its JSON for later setting-way picks. Unlike loadOrderJson,
	 * it does no agreement check and no applyOrderState, and it restores the saved strategy value
	 * and the wtNum quantity.
	 */
	public void setOrderInfo(OrderQueryInfo queryInfo) {
		orderJson = new Gson().toJson(queryInfo);
        mOrdInfo = queryInfo;
		// An empty zqdm starts a 252 lookup, and applyStockInfo fills it in when the reply
		// arrives.
		if(TextUtils.isEmpty(mOrdInfo.zqdm)){
			queryContract(queryInfo.market, queryInfo.hydm);
		}

		hyNameView.setText(queryInfo.hyName);
		for (int i = 0; i < settingWayOptions.size(); i++) {
			KeyValue kv = settingWayOptions.valueAt(i);
			if (kv.code == queryInfo.setWay) {
				settingWayText.setText(kv.label);
				settingWayIndex = i;
				break ;
			}
		}
		if (app.getQSIDFromMIniFile() == 85 || app.getQSIDFromMIniFile() == 35) {
			if(!StringUtils.isEmpty(queryInfo.hyName) && queryInfo.hyName.contains("ETF")){
				zqlbText.setText("ETF");
				mOrdInfo.zqlb = 28;
			}else{
				zqlbText.setText("股票");
				mOrdInfo.zqlb = 2;
			}
		}
		zqdmEdit.setText(queryInfo.zqdm);
		hylbText.setText(queryInfo.hyTypeName);

		for (int i = 0; i < clTypeOptions.size(); i++) {
			KeyValue kv = clTypeOptions.valueAt(i);
			if (kv.code == queryInfo.clType) {
				clTypeText.setText(kv.label);
				clTypeIndex = i;
				break ;
			}
		}
		clValueEdit.setText(queryInfo.clValue);
		setQuantity(queryInfo.wtNum);
	}

	/**
	 * Sends request 252 for the given market and code. Callers pass the order's hydm as bdzqdm.
	 */
	private void queryContract(int market,String bdzqdm){
		L.i("AutoExerciseFragment",market + " hydm:" + bdzqdm);
		String account = app.qqAccountInfo.mBasicInfo.ZJZH;
		if (app != null && app.mTradeqqNet != null) {
			app.mTradeqqNet.setHandler(mainHandler);
			app.mTradeqqNet.sendRequest252(account, market, bdzqdm, null);
		}
	}
}
