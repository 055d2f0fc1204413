/*
 * Shows a full-screen search popup with its own on-screen keyboard and lists the stock codes that
 * match the typed text. Key presses build inputBuffer and copy it into searchEdit, whose text
 * watcher stores the text in pendingKey and raises pendingRequest. A background thread wakes every
 * 500 ms and sends at most one request, using the latest key. Replies reach messageHandler, which
 * initWindow registers with the app's quote link, and messageHandler fills the result list. One
 * instance is shared through getInstance, which builds the popup again on every call, and
 * dismissing the popup stops the request thread.
 */
package com.sellalia.stockmarket;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchWindow {
	QlMobileApp app;
	Context context;
	View anchorView;

	PopupWindow popupWindow;
	View contentView;
	EditText searchEdit;
	ListView resultList;
	SimpleAdapter resultAdapter;
	List<Map<String, String>> resultItems;

	DelayRequestThread requestThread;
	/**
	 * Starts true, so the first thread's first tick sends a request with the empty key before any
	 * typing. Both fields are volatile because the UI thread writes them and the request thread
	 * reads them.
	 */
	volatile boolean pendingRequest = true;
	volatile String pendingKey = "";
	boolean stopRequested = false;
	/**
	 * Shared instance, which getInstance reads and replaces without any locking.
	 */
	static SearchWindow instance = null;


	/**
	 * Debounces the search: each 500 ms it sends the newest key if the text changed since the last
	 * send. For example, typing 6, 60 and 600 within one tick sends a single request for 600. It
	 * ends when interrupted, which the dismiss listener does; if the interrupt arrives outside
	 * sleep, the flag stays set and the next sleep throws at once.
	 */
	public class DelayRequestThread extends Thread{

		@Override
		public void run() {
			while(!stopRequested){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					L.e(e.getMessage());
					// Restores the interrupt status that catching the exception cleared, then
					// leaves the loop.
					Thread.currentThread().interrupt();
					return;
				}

				if(pendingRequest){
					// The flag is cleared before the key is read, so a change made during the send
					// raises it again and goes out on the next tick instead of being lost.
					pendingRequest = false;
					String key = pendingKey;
					L.i("SearchWnd", "DelayRequestThread--->send request! txt = " + key);
					sendRequest(key);
				}
			}
		}

	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates it, so SearchWindow
	 * must be built on a thread with a Looper. Only a StockListData under 100 is shown; all other
	 * messages are ignored.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100:
					// The quote link hands every reply to this handler; only code lists are shown.
					if (!(msg.obj instanceof StockListData)) break;
					StockListData result = (StockListData) msg.obj;
					updateResults(result.mStockInfos);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Field initializers, messageHandler included, run before this body, so initWindow registers a
	 * handler that is already built.
	 */
	private SearchWindow(QlMobileApp app, Context context, Handler listener, View anchorView){
		this.app = app;
		this.context = context;
		this.anchorView = anchorView;
		initWindow();
	}

	private void markRequestPending(){
		pendingRequest = true;
	}

	/**
	 * Points the shared instance at a new app, context and anchor, then runs initWindow again,
	 * which inflates a new popup and registers messageHandler with the new app's quote link.
	 */
	private void reset(QlMobileApp app, Context context, Handler listener, View anchorView){
		this.app = app;
		this.context = context;
		this.anchorView = anchorView;
		initWindow();
	}

	/**
	 * Shows the popup at the top of the anchor's window and starts a request thread if dismissal
	 * stopped the previous one.
	 */
	public void showWindow(){
		popupWindow.showAtLocation(anchorView, Gravity.TOP, 0, 0);
		if(requestThread == null){
			requestThread = new DelayRequestThread();
			requestThread.start();
		}
	}

	/**
	 * The first call builds the instance; later calls reuse it but rebuild its window for the
	 * given arguments.
	 */
	public static SearchWindow getInstance(QlMobileApp app, Context context, Handler listener, View anchorView){
		if(instance == null){
			instance = new SearchWindow(app, context, listener, anchorView);
		}else{
			instance.reset(app, context, listener, anchorView);
		}
		return instance;
	}


	// 软键盘的样式
	private View keyboardView;//自定义软键盘对应的view
	/**
	 * Longest text the on-screen keys can build; 8 allows, for example, the 600 key followed by
	 * five digits.
	 */
	private int maxInputLength=8;
	private StringBuffer inputBuffer;

	private void setupKeyboard(){
		keyboardView = contentView.findViewById(R.id.own_keyboard);

		inputBuffer = new StringBuffer();
		// Slots 0 to 9 hold the digits, slot 10 a button made in code instead of found in the
		// layout, slots 11 to 15 the prefix keys and slots 16 to 41 the letters A to Z. Every slot
		// must be non-null, because the loop below gives each one the shared listener.
		Button[] buttons = new Button[42];
		Button btn0 = contentView.findViewById(R.id.btn_0);
		buttons[0] = btn0;
		Button btn1 = contentView.findViewById(R.id.btn_1);
		buttons[1] = btn1;
		Button btn2 = contentView.findViewById(R.id.btn_2);
		buttons[2] = btn2;
		Button btn3 = contentView.findViewById(R.id.btn_3);
		buttons[3] = btn3;
		Button btn4 = contentView.findViewById(R.id.btn_4);
		buttons[4] = btn4;
		Button btn5 = contentView.findViewById(R.id.btn_5);
		buttons[5] = btn5;
		Button btn6 = contentView.findViewById(R.id.btn_6);
		buttons[6] = btn6;
		Button btn7 = contentView.findViewById(R.id.btn_7);
		buttons[7] = btn7;
		Button btn8 = contentView.findViewById(R.id.btn_8);
		buttons[8] = btn8;
		Button btn9 = contentView.findViewById(R.id.btn_9);
		buttons[9] = btn9;
		Button btn10 = new Button(context);
		buttons[10] = btn10;
		Button btn_600 = contentView.findViewById(R.id.btn_600);
		buttons[11] = btn_600;
		Button btn_601 = contentView.findViewById(R.id.btn_601);
		buttons[12] = btn_601;
		Button btn_000 = contentView.findViewById(R.id.btn_000);
		buttons[13] = btn_000;
		Button btn_002 = contentView.findViewById(R.id.btn_002);
		buttons[14] = btn_002;
		Button btn_300 = contentView.findViewById(R.id.btn_300);
		buttons[15] = btn_300;
		Button btn_A = contentView.findViewById(R.id.btn_A);
		buttons[16] = btn_A;
		Button btn_B = contentView.findViewById(R.id.btn_B);
		buttons[17] = btn_B;
		Button btn_C = contentView.findViewById(R.id.btn_C);
		buttons[18] = btn_C;
		Button btn_D = contentView.findViewById(R.id.btn_D);
		buttons[19] = btn_D;
		Button btn_E = contentView.findViewById(R.id.btn_E);
		buttons[20] = btn_E;
		Button btn_F = contentView.findViewById(R.id.btn_F);
		buttons[21] = btn_F;
		Button btn_G = contentView.findViewById(R.id.btn_G);
		buttons[22] = btn_G;
		Button btn_H = contentView.findViewById(R.id.btn_H);
		buttons[23] = btn_H;
		Button btn_I = contentView.findViewById(R.id.btn_I);
		buttons[24] = btn_I;
		Button btn_J = contentView.findViewById(R.id.btn_J);
		buttons[25] = btn_J;
		Button btn_K = contentView.findViewById(R.id.btn_K);
		buttons[26] = btn_K;
		Button btn_L = contentView.findViewById(R.id.btn_L);
		buttons[27] = btn_L;
		Button btn_M = contentView.findViewById(R.id.btn_M);
		buttons[28] = btn_M;
		Button btn_N = contentView.findViewById(R.id.btn_N);
		buttons[29] = btn_N;
		Button btn_O = contentView.findViewById(R.id.btn_O);
		buttons[30] = btn_O;
		Button btn_P = contentView.findViewById(R.id.btn_P);
		buttons[31] = btn_P;
		Button btn_Q = contentView.findViewById(R.id.btn_Q);
		buttons[32] = btn_Q;
		Button btn_R = contentView.findViewById(R.id.btn_R);
		buttons[33] = btn_R;
		Button btn_S = contentView.findViewById(R.id.btn_S);
		buttons[34] = btn_S;
		Button btn_T = contentView.findViewById(R.id.btn_T);
		buttons[35] = btn_T;
		Button btn_U = contentView.findViewById(R.id.btn_U);
		buttons[36] = btn_U;
		Button btn_V = contentView.findViewById(R.id.btn_V);
		buttons[37] = btn_V;
		Button btn_W = contentView.findViewById(R.id.btn_W);
		buttons[38] = btn_W;
		Button btn_X = contentView.findViewById(R.id.btn_X);
		buttons[39] = btn_X;
		Button btn_Y = contentView.findViewById(R.id.btn_Y);
		buttons[40] = btn_Y;
		Button btn_Z = contentView.findViewById(R.id.btn_Z);
		buttons[41] = btn_Z;

		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The limit counts the whole key label, which can be longer than one character, so
				// a key that would pass maxInputLength adds nothing.
				Button btn = (Button) v;
				String label = btn.getText().toString();
				// Example: with 60012 in the buffer, a three-character key makes 8 and is added;
				// with 600123 it would make 9 and is ignored.
				if (inputBuffer.length() + label.length() <= maxInputLength) {
					inputBuffer.append(label);
					// Setting the text fires the text watcher, which queues this text as the next
					// search key.
					searchEdit.setText(inputBuffer.toString());
				}
			}
		};

		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setOnClickListener(listener);
		}

		ImageButton btnDel1 =contentView.findViewById(R.id.btn_del_1);
		ImageButton btnDel2 =contentView.findViewById(R.id.btn_del_2);
		// Both delete keys remove the last character; an empty buffer is left as it is.
		btnDel1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (inputBuffer.length() > 0) {
					inputBuffer.deleteCharAt(inputBuffer.length() - 1);
					searchEdit.setText(inputBuffer.toString());
				}
			}
		});
		btnDel2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (inputBuffer.length() > 0) {
					inputBuffer.deleteCharAt(inputBuffer.length() - 1);
					searchEdit.setText(inputBuffer.toString());
				}
			}
		});

		final View numberLayout = contentView.findViewById(R.id.tablelayout_number);
		final View charLayout = contentView.findViewById(R.id.tablelayout_char);
		// This is the same view as btn_300 above. This call replaces the typing listener it got in
		// the loop, so the key only switches to the letter pad, and only while its label starts
		// with ABC.
		final Button abcButton = (Button) contentView.findViewById(R.id.btn_300);
		abcButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (abcButton.getText().toString().startsWith("ABC")) {
					numberLayout.setVisibility(View.GONE);
					charLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		// Switches back from the letter pad to the number pad.
		Button button123 = contentView.findViewById(R.id.btn_turn123);
		button123.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				numberLayout.setVisibility(View.VISIBLE);
				charLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Each call inflates a new content view, popup, adapter and result list and wires every
	 * listener again, so views taken from an earlier call belong to the old window.
	 */
	public void initWindow() {
		// Registers messageHandler with the quote link so its replies reach this window.
		app.mHqNet.setHandler(messageHandler);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		contentView = inflater.inflate(R.layout.ql_activity_pop_search, null);

		popupWindow = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		popupWindow.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.bg_popwindow));
		// Stopping the thread and dropping the reference lets the next show start a new request thread.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if(requestThread != null){
					requestThread.interrupt();
				}
				requestThread = null;
			}
		});

		resultList = (ListView) contentView.findViewById(R.id.searchlist);
		resultItems = new ArrayList<Map<String, String>>();
		// Each row map gives a code and a name, bound in that order to R.id.code and R.id.name.
		resultAdapter = new SimpleAdapter(context, resultItems, R.layout.ql_item_search_list_item,
				new String[] { "code", "name" },
				new int[] { R.id.code, R.id.name });
		resultList.setAdapter(resultAdapter);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				onItemSelected(position);
			}
		});

		// The keyboard listeners read searchEdit only when clicked, so they can be wired before
		// searchEdit is looked up below, as long as that happens before the first click.
		setupKeyboard();

		searchEdit = (EditText) contentView.findViewById(R.id.search_edit);
		// TYPE_NULL stops an input method from editing the field, so its text comes only from the
		// custom keys.
		searchEdit.setInputType(InputType.TYPE_NULL);
		searchEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Any touch reveals the custom keyboard; returning false below lets the field
				// handle the touch as usual.
				if (keyboardView.getVisibility() == View.GONE) {
					keyboardView.setVisibility(View.VISIBLE);
				}

				//监听右侧删除键
				Drawable clean_btn =  searchEdit.getCompoundDrawables()[2];

				if (clean_btn == null) {
					return false;
				}

				// A release within the right-hand drawable's width of the right padding edge
				// counts as a tap on the clear icon. For example, width 600, right padding 20 and
				// an icon 40 wide mean x must be above 540.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					//判断按钮位置
					if (event.getX() > searchEdit.getWidth() - searchEdit.getPaddingRight()
							- clean_btn.getIntrinsicWidth()) {

						searchEdit.setText("");
						// The buffer is replaced as well, since the keys append to it; otherwise
						// the next key press would bring the old text back.
						inputBuffer = new StringBuffer();

					}
				}

				return false;
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString();
				L.i("SearchWnd", "key = " + key);
				// Keeps the cursor at the end of the text after each change.
				searchEdit.setSelection(key.length());
				// pendingKey is written before the flag is raised, so when the request thread sees
				// the flag it also sees this key.
				pendingKey = key;
				markRequestPending();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}
		});

		TextView cancelBtn = (TextView) contentView.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Starts a thread only when none is held, so a reset while a thread is running keeps that
		// thread.
		if(requestThread == null){
			requestThread = new DelayRequestThread();
			requestThread.start();
		}
	}

	private void updateResults(List<StockInfo> results){
		// A null or empty reply leaves the previous results on screen. Otherwise the list is
		// replaced in reply order, with zqdm as the code and zqmc as the name.
		if(results != null && results.size() > 0) {
			resultItems.clear();
			for (StockInfo info : results) {
				Map<String, String> item = new HashMap<String, String>();
				item.put("code", info.zqdm);
				item.put("name", info.zqmc);
				resultItems.add(item);
			}
			// The adapter reads resultItems directly, so edits made in place need this call before
			// the list redraws.
			resultAdapter.notifyDataSetChanged();
		}
	}

	private void onItemSelected(int position){
	}

	/**
	 * Dismissing runs the dismiss listener, which interrupts the request thread and drops the
	 * reference to it.
	 */
	public void dismiss(){
		if(popupWindow != null){
			popupWindow.dismiss();
		}
	}

	/**
	 * Runs on the request thread and does nothing when the app or its quote link is null.
	 */
	private void sendRequest(String key){
		L.i("SearchWnd", "sendRequest--->key = " + key);
		if(app != null) {
			IOptHqNetty net = app.mHqNet;
			if (net != null) {
				HqNetProcess.requestByCode(net, key);
			}
		}
	}

}
