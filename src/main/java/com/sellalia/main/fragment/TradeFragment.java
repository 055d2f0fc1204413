/*
 * Hosts two child trading screens, options at index 0 and stock at index 1, behind a pair of tabs,
 * swapping them inside fl_content. initData wires the title bar, tabs and refresh button. initView
 * builds both children through ARouter and shows the selected one, so it relies on titleLayout and
 * tabViews from initData. Every switch goes through initBase, which acts only when selectedIndex
 * differs from previousIndex. Callers that must redisplay the current tab set previousIndex to the
 * other index first.
 */
package com.sellalia.main.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sellalia.R;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.login.LoginEvent;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TradeFragment extends BaseFragment {
	private TextView[] tabViews;
	private List<Fragment> fragments;
	public int selectedIndex = 0;
	public int previousIndex = 0;

	private Fragment optionsFragment = null;
	private Fragment stockFragment = null;

	public RelativeLayout titleLayout;

	/**
	 * Restyles both tabs, hides the old child and shows the new one, adding it to fl_content on
	 * first display, then records the index. commitAllowingStateLoss lets this run from callbacks
	 * such as onActivityResult after state is saved.
	 */
	public void initBase() {
		// Does nothing before initData has created tabViews, or when the tab has not changed.
		if(tabViews != null && previousIndex != selectedIndex) {
			tabViews[selectedIndex].setSelected(true);
			TextSizeUtils.setTextSize(tabViews[selectedIndex], getContext(), R.dimen.dimen_20);
			tabViews[previousIndex].setSelected(false);
			TextSizeUtils.setTextSize(tabViews[previousIndex], getContext(), R.dimen.page_center_default_size);
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.hide(fragments.get(previousIndex));
			if (!fragments.get(selectedIndex).isAdded()) {
				transaction.add(R.id.fl_content, fragments.get(selectedIndex));
			}
			transaction.show(fragments.get(selectedIndex));
			transaction.commitAllowingStateLoss();

			previousIndex = selectedIndex;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 988 switches to the stock tab and 986 to the options tab; any other code
		// leaves the tab unchanged.
		if (resultCode == 988) {
			selectedIndex = 1;//切换到股票
			initBase();
		} else if (resultCode == 986) {
			selectedIndex = 0;//切换到期权
			initBase();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Acts only once initView has built both children.
		if (fragments == null || fragments.size() != 2) {
			return;
		}
		if (hidden) {
			// Each child is hidden in its own transaction; the first one that throws ends the
			// loop, leaving any later child as it was.
			for (Fragment fragment : fragments) {
				try {
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					transaction.hide(fragment);
					transaction.commit();
				} catch (Exception e) {
					return;
				}
			}
		} else {
			// Flipping previousIndex forces initBase to redisplay the current tab after the
			// fragment is shown again.
			previousIndex = selectedIndex == 0 ? 1 : 0;
			initBase();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.ql_fragment_trade;
	}

	@Override
	public void dispatchMessage(Message msg) {
	}

	@Override
	public void initView() {
		fragments = new ArrayList<>();
		// QSID 75 picks the _HuaRong options screen and hides the title bar, which needs
		// titleLayout from initData.
		if(app.getQSIDFromMIniFile() == 75) {
			titleLayout.setVisibility(View.GONE);
			optionsFragment = ARouterUtils.getFragment("/options/fragment/TradeOptionsFragment_HuaRong");
		} else {
			optionsFragment = ARouterUtils.getFragment("/options/fragment/TradeOptionsFragment");
		}
		fragments.add(optionsFragment);
		stockFragment = ARouterUtils.getFragment("/hsstock/fragment/TradeStockFragment");
		fragments.add(stockFragment);
		previousIndex = selectedIndex == 0 ? 1 : 0;
		initBase();
	}

	@Override
	public void initData() {
		titleLayout = (RelativeLayout) rootView.findViewById(R.id.re_title);
		TextView tvBack = (TextView) rootView.findViewById(R.id.tv_back);

		// The back button shows in SDK mode or inside TradeActivity. unInitHq runs only when the
		// host is QLMainActivity in SDK mode, and configMode 4 also posts a sticky LoginEvent(3)
		// before finishing.
		if (app.isSdk || getActivity() instanceof TradeActivity) {
			/**
			 * #########################嵌入SDK使用#####################################
			 */
			tvBack.setVisibility(View.VISIBLE);
			tvBack.setOnClickListener(v -> {

						if (getActivity() instanceof QLMainActivity && app.isSdk) {
							QLOptionsSDK.getInstance().unInitHq();
							if(configMode == 4) {
								EventBus.getDefault().postSticky(new LoginEvent(3));
							}
						}
						getActivity().finish();
					}
			);
		} else {
			tvBack.setVisibility(View.GONE);
		}

		tabViews = new TextView[2];
		tabViews[0] = (TextView) rootView.findViewById(R.id.tv_options);
		tabViews[0].setOnClickListener(tabClickListener);

		tabViews[1] = (TextView) rootView.findViewById(R.id.tv_stock);
		tabViews[1].setOnClickListener(tabClickListener);

		MIniFile iniFile = app.getMIniFile();
		// Same HaveStock flag SyFragment uses: when it is 1 the stock tab and its separator are
		// hidden.
		if (iniFile.ReadInt("HaveStock", "isHave", 0) == 1) {
			rootView.findViewById(R.id.iv_separate).setVisibility(View.GONE);
			tabViews[1].setVisibility(View.GONE);
		}

		rootView.findViewById(R.id.iv_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finds the options variant by comparing component type with a fresh instance of
				// each route: the standard screen is refreshed, _HuaRong is reset. Nothing happens
				// while logged out.
				if(selectedIndex == 0 && optionsFragment != null) {
					if (app.isTradeLogin) {
						if(ARouterUtils.isSameComponentType(optionsFragment, ARouter.getInstance().build(
								"/options/fragment/TradeOptionsFragment").navigation())) {
							if(ARouterUtils.getOptionsTradeService() != null) {
								ARouterUtils.getOptionsTradeService().refreshFragment(optionsFragment);
							}
						} else if(ARouterUtils.isSameComponentType(optionsFragment, ARouter.getInstance().build(
								"/options/fragment/TradeOptionsFragment_HuaRong").navigation())) {
							if(ARouterUtils.getOptionsTradeService() != null) {
								ARouterUtils.getOptionsTradeService().resetFragment(optionsFragment);
							}
						}
					}
				} else if(selectedIndex == 1 && stockFragment != null) {
					if (app.isGpLogin && ARouterUtils.getHSstockTradeService() != null) {
						ARouterUtils.getHSstockTradeService().setTradeFragmentVisible(stockFragment,true);
					}
				}
			}
		});
	}

	private final View.OnClickListener tabClickListener = v -> {
			int viewId = v.getId();
			if (viewId == R.id.tv_options) {
				if (app.isTradeLogin) {
					selectedIndex = 0;
				} else {
					app.loginFromPage = 3;
					Postcard postcard = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
					postcard.withInt("from_which_page", 12);
					// Without a session the tab opens its login route with request code 1 and
					// returns, so the current tab stays selected.
					postcard.navigation(getActivity(),1);
					return;
				}
			} else if (viewId == R.id.tv_stock) {
				if (app.isGpLogin) {
					selectedIndex = 1;
				} else {
					app.loginFromPage = 5;
					Postcard postcard = ARouter.getInstance().build("/hsstock/activity/LoginForGPActivity");
					postcard.withInt("from_which_page", 10);
					postcard.navigation(getActivity(),1);
					return;
				}
			}

			// Clicking the tab already selected leaves initBase a no-op.
			initBase();

	};
}
