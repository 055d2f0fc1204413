/*
 * Builds a home screen with two swipeable banners: a menu pager whose pages are grids of
 * configured shortcuts, and an image pager of intro slides, each with a row of page dots. initData
 * reads the ini configuration to create the page views and dots. initView then binds those same
 * lists to the pagers through MyPagerAdapter and MyPagerListener, so initData has to run first.
 * Tapping a grid item dispatches on its label to a screen, or to a login route first when the
 * needed session flag is off. Tapping an intro slide opens its configured link.
 */
package com.sellalia.main.fragment;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sellalia.R;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.ImgInfo;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.ExplainActivity;
import com.sellalia.main.activity.ImportantNoticeActivity;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.router.ARouterUtils;
import com.sellalia.statistics.activity.OptionTransactionStatisticsActivity;
import com.sellalia.stockmarket.StockMarketActivity;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.ImgIds;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.PageUtils;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

public class SyFragment extends BaseFragment {
	private static final String TAG = SyFragment.class.getSimpleName();

	private ViewPager videoPager;//幻灯片
	private ViewPager menuPager;//幻灯片
	private GridView menuGridFirst;
	private GridView menuGridSecond;

	private LinearLayout videoDotLayout;//下边小圆点布局
	private LinearLayout menuDotLayout;//下边小圆点布局

	/**
	 * Each pager's adapter holds this same list object, so the pages added in initData are the
	 * ones the pager shows.
	 */
	private List<View> menuPages = new ArrayList<>();//幻灯片资源
	private List<View> videoPages = new ArrayList<>();//幻灯片资源

	/**
	 * Dot i stands for page i; MyPagerListener highlights dots purely by index, so both lists must
	 * grow in step.
	 */
	private List<ImageView> menuDots = new ArrayList<>();//幻灯片下边小圆点
	private List<ImageView> videoDots = new ArrayList<>();//幻灯片下边小圆点

	/**
	 * Rebuilt from the ini file on every loadMenuPage call; skippedOnFirstPage reads whatever list
	 * the latest call left here.
	 */
	private List<ImgInfo> menuItems = new ArrayList<>();
	private MIniFile iniFile = null;
	/**
	 * Page size used both for the page count in initMenuBanner and for slicing in loadMenuPage and
	 * skippedOnFirstPage.
	 */
	private int itemsPerPage = 8;//每页显示个数
	/**
	 * True when HaveStock/isHave reads 1; the 股票交易 item is then left off the first menu page.
	 */
	private boolean hasStockFlag = false;

	@Override
	public int getLayoutId() {
		return R.layout.ql_fragment_sy;
	}

	@Override
	public void dispatchMessage(Message msg) {
	}

	@Override
	public void initView() {
		menuPager.setAdapter(new MyPagerAdapter(menuPages));
		menuPager.addOnPageChangeListener(new MyPagerListener(menuDots));

		videoPager.setAdapter(new MyPagerAdapter(videoPages));
		videoPager.addOnPageChangeListener(new MyPagerListener(videoDots));
	}

	@Override
	public void initData() {
		initTitle();
		initMenuBanner();
		initVideoBanner();
	}

	/**
	 * The back button shows only in SDK mode; pressing it calls QLOptionsSDK unInitHq when the
	 * host is QLMainActivity, then finishes whatever activity hosts the fragment.
	 */
	private void initTitle() {
		TextView tvBack = (TextView) rootView.findViewById(R.id.tv_back);
		ImageView iv_refresh = rootView.findViewById(R.id.iv_refresh);
		/**
		 * #########################嵌入SDK使用#####################################
		 */
		if (app.isSdk) {
			tvBack.setVisibility(View.VISIBLE);
			tvBack.setOnClickListener(v -> {
				if (getActivity() instanceof QLMainActivity) {
					QLOptionsSDK.getInstance().unInitHq();
				}
				getActivity().finish();
			});
		} else {
			tvBack.setVisibility(View.GONE);
		}

		/**
		 * #########################仿真环境#####################################
		 */
		if (app.mConfigInfo.isChangeEnvironmentSupported() && app.environmentName == 1) {
			((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.ql_title_sy_fz);
		} else {
			((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.ql_title_sy);
		}
	}

	//初始化首页上边幻灯片
	private void initVideoBanner() {
		videoPager = (ViewPager) rootView.findViewById(R.id.view_video).findViewById(R.id.viewPager);
		videoDotLayout = (LinearLayout) rootView.findViewById(R.id.view_video).findViewById(R.id.ll_dots);

		MIniFile introFile = app.getTradeConfigure();
		// Slide count comes from key cn of section opt_首页图片; 0 or a missing key falls back to the
		// built-in image count. Each slide indexes ImgIds.OP_INTRO, so a configured count must not
		// exceed that array's length.
		int introNum = introFile.ReadInt("opt_首页图片", "cn", 0);
		if (introNum == 0) introNum = ImgIds.OP_INTRO.length;
		for (int i = 0; i < introNum; i++) {
			// Entries c1, c2, … are comma-separated records; field 2 is the title and field 3 the
			// link handed to the slide's click listener.
			String imgInfo = introFile.ReadString("opt_首页图片", "c" + (i + 1), "");
			final String title = STD.getValue(imgInfo, 2, ',');//标题
			final String url = STD.getValue(imgInfo, 3, ',');//链接

			ImageView view = new ImageView(context);
			view.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			int padding = (int) DensityUtils.dp2px(context, 10);
			view.setPadding(padding, padding, padding, padding);
			view.setImageResource(ImgIds.OP_INTRO[i]);
			view.setOnClickListener(new MyViewClickListener(title, url));
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			videoPages.add(view);//幻灯片如果不加载网络资源，直接添加进去

			//每循环一次添加一个小点
			ImageView dot = new ImageView(context);
			// The first dot starts selected to match the pager's initial page 0.
			if (i == 0) {
				dot.setImageResource(R.drawable.dot_select);
			} else {
				dot.setImageResource(R.drawable.dot_normal);
			}
			dot.setPadding(15,0,0,0);
			videoDots.add(dot);
			videoDotLayout.addView(dot);
		}
		// A single slide needs no position indicator, so the dot row is hidden.
		if (introNum == 1) {
			videoDotLayout.setVisibility(View.GONE);
		}
	}

	private void initMenuBanner() {
		menuPager = (ViewPager) rootView.findViewById(R.id.view_menu).findViewById(R.id.viewPager);
		menuDotLayout = (LinearLayout) rootView.findViewById(R.id.view_menu).findViewById(R.id.ll_dots);

		iniFile = app.getMIniFile();
		if (iniFile.ReadInt("HaveStock", "isHave", 0) == 1) {
			hasStockFlag = true;
		}
		// The raw num entry is counted before blank entries or the stock item are dropped.
		int menuCount = iniFile.ReadInt("sytype", "num", 0);
		// Rounds up: 10 items at 8 per page gives ceil(1.25) = 2 pages, 8 gives 1, and 0 gives no
		// pages at all.
		int pageNum = (int) Math.ceil((double) menuCount / (double) itemsPerPage);
		L.i(TAG, "menuCount:" + menuCount + " pageNum:" + pageNum);
		// Dots appear only when there is more than one page to swipe between.
		menuDotLayout.setVisibility(pageNum > 1 ? View.VISIBLE : View.GONE);
		// loadMenuPage fills index 0 into menuGridFirst. Each later index reassigns menuGridSecond.
		for (int i = 0; i < pageNum; i++) {
			//通过循环，获得多个子View
			LayoutInflater mInflater = LayoutInflater.from(context);
			// Inflated with no parent; MyPagerAdapter attaches it to the pager later.
			View slideview = mInflater.inflate(R.layout.ql_view_slide_content, null);
			ImageView dot = new ImageView(context);
			if (i == 0) {
				menuGridFirst = slideview.findViewById(R.id.gv_menu);
				dot.setImageResource(R.drawable.dot_select);
			} else {
				menuGridSecond = slideview.findViewById(R.id.gv_menu);
				dot.setImageResource(R.drawable.dot_normal);
			}

			//加载网格信息
			loadMenuPage(i);

			// setPadding takes pixels, so this gap is 15 px regardless of screen density.
			dot.setPadding(15, 0, 0, 0);
			menuDots.add(dot);//下边小圆点
			menuPages.add(slideview);//幻灯片
			menuDotLayout.addView(dot);
		}
	}

	//加载菜单页
	private void loadMenuPage(final int pageIndex) {
		// Re-reads every entry on each call, so menuItems always holds the full list and later
		// pages can slice it by absolute position.
		int menuCount = iniFile.ReadInt("sytype", "num", 0);
		menuItems.clear();
		for (int i = 0; i < menuCount; i++) {
			String key = "menu" + (i + 1);
			String menu = iniFile.ReadString("sytype", key, "");
			// Blank entries are dropped, so menuItems can be shorter than num.
			if (menu.length() > 0) {
				String label = STD.getValue(menu, 1, ',');//标题
				String pic = STD.getValue(menu, 2, ',');
				// The picture field names a mipmap resource; getIdentifier yields 0 when no
				// resource has that name.
				int resId = getResources().getIdentifier(pic, "mipmap", context.getPackageName());
				menuItems.add(new ImgInfo(resId, label));
			}
		}

		switch (pageIndex) {
			case 0:
				List<ImgInfo> list = new ArrayList<>();
				// index advances only for items not skipped, because continue jumps past index++.
				// With hasStockFlag set and 股票交易 at position 3 of 10, the list gets positions 0–2
				// and 4–8.
				int index = 0;
				for (ImgInfo imgInfo : menuItems) {
					if (index < itemsPerPage) {
						// 跳过的股票交易不计入本页个数
						if ("股票交易".equals(imgInfo.label) && hasStockFlag) {
							continue;
						}
						list.add(imgInfo);
					}
					index++;
				}
				//试图绘制完毕后，去动态调整
				menuGridFirst.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							boolean flag = true;
							@Override
							public void onGlobalLayout() {
								if (flag) {
									flag = false;
									//获取到GridView的高度，
									int layoutHeight = menuGridFirst.getMeasuredHeight();
									//当前ViewPager的配置
									ViewGroup.LayoutParams layoutParams = menuPager.getLayoutParams();
									//重新设置ViewPager的高度
									((LinearLayout.LayoutParams) layoutParams).height = layoutHeight;
									// The height is set through a LinearLayout.LayoutParams cast,
									// which requires menuPager's parent to be a LinearLayout;
									// reapplying the params requests a new layout.
									menuPager.setLayoutParams(layoutParams);
								}
							}
						}
				);

				menuGridFirst.setAdapter(new QuickAdapter<ImgInfo>(getActivity(), R.layout.ql_item_gridview_menu, list) {
					@Override
					public void convert(BaseAdapterHelper helper, ImgInfo item) {
						TextView label = (TextView) helper.getView(R.id.tv_label);
						label.setText(item.label);
						DrawableUtils.setAroundDrawable(SyFragment.this.context, label, 0, item.resId, 0, 0);
						label.setCompoundDrawablePadding(10);
					}
				});
				// The listener reads items back from the grid's adapter, so positions map onto
				// this page's own list.
				menuGridFirst.setOnItemClickListener(new MyOnItemClickListener(pageIndex));
				break;
			default:
				List<ImgInfo> list1 = new ArrayList<>();
				int menuItemSize = menuItems.size();
				// Later pages follow the items page 0 used, including any skipped stock item, with no
				// stock-item filtering of their own.
				int start = pageIndex * itemsPerPage + skippedOnFirstPage();
				// In the same example skippedOnFirstPage returns 1, so page 1 starts at 1*8+1 = 9
				// and shows only position 9.
				for (int i = start; i < menuItemSize && i < start + itemsPerPage; i++) {
					list1.add(menuItems.get(i));
				}

				// menuGridSecond here is the grid the caller inflated in its current loop step, so
				// each later page binds its own grid.
				menuGridSecond.setAdapter(new QuickAdapter<ImgInfo>(getActivity(), R.layout.ql_item_gridview_menu, list1) {
					@Override
					public void convert(BaseAdapterHelper helper, ImgInfo item) {
						TextView label = (TextView) helper.getView(R.id.tv_label);
						label.setText(item.label);
						DrawableUtils.setAroundDrawable(SyFragment.this.context, label, 0, item.resId, 0, 0);
						label.setCompoundDrawablePadding(10);
					}
				});
				menuGridSecond.setOnItemClickListener(new MyOnItemClickListener(pageIndex));
				break;
		}
	}

	// Number of stock items page 0 passes over while filling its itemsPerPage slots.
	private int skippedOnFirstPage() {
		int skipped = 0;
		// The scan stops once itemsPerPage non-skipped items are passed (i - skipped reaches 8).
		// Stock item at position 3 of 10: skipped becomes 1 at i=3 and the loop ends at i=9,
		// returning 1; it returns 0 whenever hasStockFlag is false.
		for (int i = 0; i < menuItems.size() && i - skipped < itemsPerPage; i++) {
			if (hasStockFlag && "股票交易".equals(menuItems.get(i).label)) {
				skipped++;
			}
		}
		return skipped;
	}

	/**
	 * Chooses a destination by comparing the tapped item's label with fixed strings, so ini labels
	 * must match them exactly; an unmatched label does nothing.
	 */
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		private int pageIndex = 0;

		public MyOnItemClickListener(int pageIndex) {
			this.pageIndex = pageIndex;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Any exception while navigating is logged with L.e and swallowed, leaving the user on
			// this screen.
			try {
				// Reads the item shown at this grid position. A position with no item gives null.
				ImgInfo imgInfo = (ImgInfo) parent.getItemAtPosition(position);
				if (imgInfo == null) {
					return;
				}
				if ("行情报价".equals(imgInfo.label)) {
					ARouterUtils.startActivityByPath("/hq/activity/QQBDActivity",context);
				} else if ("合约筛选".equals(imgInfo.label)) {//合约筛选
					ARouterUtils.startActivityByPath("/hq/activity/HybjActivity",context);
				} else if ("自选商品".equals(imgInfo.label)) {
					ARouterUtils.startActivityByPath("/hq/activity/MyChooseActivity",context);
				}else if ("股票交易".equals(imgInfo.label)) {
					// Stock-side targets check app.isGpLogin and option-side ones
					// app.isTradeLogin; with the flag off the user goes to the matching login
					// route with a from_which_page value instead.
					if (!app.isGpLogin) {
						Postcard postcard = ARouter.getInstance().build("/hsstock/activity/LoginForGPActivity");
						postcard.withInt("from_which_page", 14);
						postcard.navigation();
					} else {
						Intent intent = new Intent(getActivity(), TradeActivity.class);
						intent.putExtra("trade_index", 1);//股票交易
						startActivity(intent);
					}
				} else if ("期权交易".equals(imgInfo.label)) {
					if (!app.isTradeLogin) {
						ARouterUtils.navigateWithIntentRequest("/options/activity/LoginForQQActivity",
								new Intent().putExtra("from_which_page", 13), getActivity(), null);
					} else {
						Intent intent = new Intent(getActivity(), TradeActivity.class);
						intent.putExtra("trade_index", 0);//期权交易
						HqUtil.getIntent(intent);
						startActivity(intent);
					}
				} else if ("重要通告".equals(imgInfo.label)) {
					Intent intent = new Intent(getActivity(), ImportantNoticeActivity.class);
					HqUtil.getIntent(intent);
					startActivity(intent);
				} else if ("策略交易".equals(imgInfo.label)) {
					if (!app.isTradeLogin) {
						ARouterUtils.navigateWithIntentRequest("/options/activity/LoginForQQActivity",
								new Intent().putExtra("from_which_page", 19), getActivity(), null);
					} else {
						ARouterUtils.startActivityByPath("/options/activity/QLPolicySelectActivity",context);
					}
				} else if ("股票行情".equals(imgInfo.label)) {
					Intent intent = new Intent(getActivity(), StockMarketActivity.class);
					HqUtil.getIntent(intent);
					startActivity(intent);
				} else if ("期货交易".equals(imgInfo.label)) {
					ARouterUtils.startActivityByPath("/futures/activity/QLFuturesLoginActivity",context);
				} else if (getString(R.string.txt_rise_fall).equals(imgInfo.label)) {
					if (app.isTradeLogin) {
						Intent intent = new Intent(getActivity(), RiseFallActivity.class);
						startActivity(intent);
					} else {
						Postcard postcard = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
						postcard.withInt("from_which_page", 10);
						postcard.navigation();
					}
				} else if ("波动指数".equals(imgInfo.label)) {
					ARouterUtils.startActivityByPath("/hq/activity/BDZSActivity",context);
				} else if ("组合对冲".equals(imgInfo.label)) {
					// Needs both sessions: the stock login is checked first, then the options
					// login, and either login route gets from_which_page 20.
					if (!app.isGpLogin) {
						ARouterUtils.navigateWithIntentRequest("/hsstock/activity/LoginForGPActivity",
								new Intent().putExtra("from_which_page", 20),
								getActivity(), null);
					} else if (!app.isTradeLogin) {
						ARouterUtils.navigateWithIntentRequest("/options/activity/LoginForQQActivity",
								new Intent().putExtra("from_which_page", 20),
								getActivity(), null);
					} else {
						ARouterUtils.startActivityByPath("/options/activity/ZhdcStructureZuHeActivity",context);
					}
				} else if ("市场统计".equals(imgInfo.label)) {
					startActivity(HqUtil.getIntent(new Intent(getActivity(), OptionTransactionStatisticsActivity.class)));
				} else if ("玩赚期权".equals(imgInfo.label)) {
					// Three labels open the same MoNiWebActivity route and differ only in the
					// webtype extra, 0, 1 or 2.
					Postcard postcard = ARouter.getInstance().build("/options/activity/MoNiWebActivity");
					postcard.withString("webtype","0");
					postcard.navigation();
				} else if ("投资学堂".equals(imgInfo.label)) {
					Postcard postcard = ARouter.getInstance().build("/options/activity/MoNiWebActivity");
					postcard.withString("webtype","1");
					postcard.navigation();
				} else if ("我要开户".equals(imgInfo.label)) {
					Postcard postcard = ARouter.getInstance().build("/options/activity/MoNiWebActivity");
					postcard.withString("webtype","2");
					postcard.navigation();
				} else if ("历史行情".equals(imgInfo.label)) {
					String url = app.mConfigInfo.getHistoryHqUrl();
					PageUtils.openUrlPage(context, imgInfo.label, url, true, "historyHq");
				}
			} catch (Exception e) {
				L.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Serves prebuilt views: instantiateItem attaches the list's view and returns the view itself
	 * as the page key, which isViewFromObject matches by identity. destroyItem only detaches it,
	 * so the same view is reattached when the page returns.
	 */
	private static class MyPagerAdapter extends PagerAdapter {
		private final List<View> pageViews;

		private MyPagerAdapter(List<View> pages) {
			this.pageViews = pages;
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}
	}

	private class MyPagerListener implements ViewPager.OnPageChangeListener {
		private List<ImageView> dotImages;

		private MyPagerListener(List<ImageView> dots) {
			this.dotImages = dots;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Selects the dot at position and resets all others; a position with no matching dot
		 * leaves every dot normal.
		 */
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < dotImages.size(); i++) {
				if (i == position) {
					dotImages.get(position).setImageResource(R.drawable.dot_select);
				} else {
					dotImages.get(i).setImageResource(R.drawable.dot_normal);
				}
			}
		}
	}

	private class MyViewClickListener implements View.OnClickListener {
		private String title;
		private String url;

		private MyViewClickListener(String title, String url) {
			this.title = title;
			this.url = url;
		}

		@Override
		public void onClick(View view) {
			// A slide whose configured link is empty or null ignores taps.
			if (!TextUtils.isEmpty(url)) {
				//咨询
				Intent intent = new Intent(getActivity(), ExplainActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		}
	}
}
