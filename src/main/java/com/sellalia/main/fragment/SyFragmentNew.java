/*
 * Builds a home screen from configuration: a paged grid of menu shortcuts, an optional picture
 * carousel, a grid of recommended videos or two fixed banners, and an embedded news web page.
 * initData finds the views, reads the INI-style config, builds each menu page and its dot through
 * loadMenuPage, and sets up the carousel, web view and banners according to configMode. initView
 * then attaches pager adapters to the page and dot lists that initData filled, so it must run
 * after initData. Each onResume fetches recommended videos into the adapter that initVideo
 * created, and menu taps are routed by the label text of the tapped entry.
 */
package com.sellalia.main.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalsarix.adapter.Adapter;
import com.dalsarix.adapter.AdapterHelper;
import com.sellalia.R;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.BaseQuickAdapter;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.ImgInfo;
import com.sellalia.common.bean.IndexRMTJData;
import com.sellalia.common.bean.VideoItem;
import com.sellalia.common.view.CustomGridview;
import com.sellalia.jsapi.AndroidAndJsInterface;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.ExplainActivity;
import com.sellalia.main.activity.ImportantNoticeActivity;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.SettingActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.router.ARouterUtils;
import com.sellalia.statistics.activity.OptionTransactionStatisticsActivity;
import com.sellalia.stockmarket.StockMarketActivity;
import com.sellalia.update.http.IRequestCallback;
import com.sellalia.update.http.RequestFactory;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.ImgIds;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.MyOptional;
import com.sellalia.utils.PageUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.ScreenUtils;
import com.sellalia.utils.WebviewUrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***** 首页 ********/
public class SyFragmentNew extends BaseFragment implements View.OnClickListener, AndroidAndJsInterface.AndroidAndJsInterfaceListener {
    private static final String TAG = SyFragmentNew.class.getSimpleName();

    /**
     * Both pagers are found inside their own includes (view_menu and view_video) in initData;
     * initView attaches adapters to them, so they are null until initData has run.
     */
    private ViewPager menuPager;
    private ViewPager videoPager;
    private GridView firstMenuGrid;
    private GridView laterMenuGrid;
    private LinearLayout menuDots;
    private LinearLayout videoDots;
    private LinearLayout qqbxyLine;
    private LinearLayout tjpdLine;
    private CustomGridview videoGrid;

    private ImageView ivMoreVideo;
    private TextView tvVideoMore;
    private ImageView ivMoreNews;
    private TextView tvNewsMore;
    private View newsTitle;
    private View qqbxyTitle;
    private View divider1;
    private View divider2;

    /**
     * Created only by initVideo, which initView skips in config mode 40001; loadVideos writes into
     * this adapter, which is why onResume does not load videos in that mode.
     */
    private Adapter<VideoItem.DataBean> videoAdapter;

    /**
     * These lists are handed by reference to MyPagerAdapter and MyPagerListener, so the pages and
     * dots added in initData are what the pagers show. Index i of a page list pairs with index i
     * of its dot list.
     */
    private List<View> menuPageViews = new ArrayList<>();
    private List<View> videoPageViews = new ArrayList<>();
    private List<ImageView> menuDotViews = new ArrayList<>();
    private List<ImageView> videoDotViews = new ArrayList<>();

    /**
     * Rebuilt from scratch by every loadMenuPage call and holds the filtered entries of all pages.
     * MyOnItemClickListener maps a grid position back into it as position + pageIndex * pageSize.
     */
    private List<ImgInfo> menuItems = new ArrayList<>();

    private MIniFile configFile = null;
    /**
     * Number of menu entries per page; initData lowers it to 8 in config mode 40001 before the
     * page count is computed.
     */
    private int pageSize = 10;
    /**
     * True unless HaveStock/isHave reads 1; while it is false, loadMenuPage drops entries labelled
     * 股票交易.
     */
    private boolean lacksStock = true;

    /**
     * Holds the same rows as videoAdapter, so a click position in the video grid indexes straight
     * into it.
     */
    private List<VideoItem.DataBean> videoItems = new ArrayList<>();

    private FrameLayout webFrame;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Set by onReceivedError, then read and cleared by onPageFinished, so an error only affects
     * the load it happened in.
     */
    private boolean webError = false;
    private boolean webLoaded;

    /**
     * Backs the banner grid; its click handler reads entries by grid position.
     */
    private List<IndexRMTJData.Data> bannerItems = new ArrayList<>();

    @Override
    public int getLayoutId() {
        // A QSID of 43 in the config selects the alternative layout; every other value uses
        // ql_fragment_sy_new.
        if (app.getQSIDFromMIniFile() == 43) return R.layout.ql_fragment_sy_zhongyuan;

        return R.layout.ql_fragment_sy_new;
    }

    @Override
    public void dispatchMessage(Message msg) {
    }

    @Override
    public void initView() {
        // The page and dot lists were already filled by initData, so the adapter counts the right
        // number of pages from the start.
        menuPager.setAdapter(new MyPagerAdapter(menuPageViews));
        menuPager.addOnPageChangeListener(new MyPagerListener(menuDotViews));
        // In mode 40001 initBanner has already put its own adapter on videoGrid, and initVideo
        // would replace it.
        if (configMode != 40001) {
            initVideo();
        }
        // videoPageViews is only filled when initVideoDots ran (config modes 9 and 61); in other
        // modes this pager has no pages.
        videoPager.setAdapter(new MyPagerAdapter(videoPageViews));
        videoPager.addOnPageChangeListener(new MyPagerListener(videoDotViews));
    }

    private void initBanner() {
        // The banner reuses the video grid in a single column, one image per row.
        videoGrid.setNumColumns(1);
        BaseQuickAdapter<IndexRMTJData.Data, BaseAdapterHelper> videoAdapter = new QuickAdapter<IndexRMTJData.Data>(context, R.layout.ql_item_gridview_banner) {
            @Override
            public void convert(BaseAdapterHelper helper, final IndexRMTJData.Data item) {
                ImageView ivVideo = (ImageView) helper.getView(R.id.iv_video);
                // Each row shows a bundled drawable; the web address stored with the entry is only
                // used when it is clicked.
                Drawable drawable = context.getResources().getDrawable(item.getImageId());
                ivVideo.setImageDrawable(drawable);
            }
        };

        // Cleared first so that the list always ends up with exactly two entries.
        bannerItems.clear();
        for (int i = 0; i < 2; i++) {
            IndexRMTJData.Data data = new IndexRMTJData.Data();
            // Index 0 uses qw_banner1 and index 1 uses qw_banner3.
            if (i == 0) {
                data.setImageId(R.mipmap.qw_banner1);
            } else {
                data.setImageId(R.mipmap.qw_banner3);
            }

            // The loop index is copied into a final local so the lambda can use it. If the service
            // lookup returns null, the entry has no image URL, and the click handler passes along
            // whatever getImageUrl returns.
            final int index = i;
            MyOptional.ofNullable(ARouterUtils.getQqZhhtService())
                    .ifPresent(service -> data.setImageUrl(service.getBannerUrl(index)));

            bannerItems.add(data);
        }

        videoAdapter.replaceData(bannerItems);

        videoGrid.setAdapter(videoAdapter);
        videoGrid.setOnItemClickListener((parent, view, position, id) -> {
            IndexRMTJData.Data item = bannerItems.get(position);
            PageUtils.openUrlPage(context, "权王期权社区", item.getImageUrl(), 0);
        });
    }

    private void initVideo() {
        // Called from initView. The grid stays empty until loadVideos succeeds and calls
        // replaceAll.
        videoAdapter = new Adapter<VideoItem.DataBean>(context, new int[]{R.layout.ql_item_gridview_video}) {

            @Override
            protected void convert(AdapterHelper helper, VideoItem.DataBean item) {
                TextView tvTitle = (TextView) helper.findView(R.id.tv_title);
                tvTitle.setText(item.title);

                ImageView ivVideo = (ImageView) helper.findView(R.id.iv_video);
                // The cover is sized from the screen width, half of it wide and a third of it
                // high, so a 1080-pixel screen gives 540 by 360. The max bounds repeat those
                // values.
                int width = ScreenUtils.getScreenWidth(context);
                ViewGroup.LayoutParams parentLayoutParams = ivVideo.getLayoutParams();
                parentLayoutParams.width = width / 2;
                parentLayoutParams.height = width / 3;
                ivVideo.setLayoutParams(parentLayoutParams);
                ivVideo.setMaxWidth(parentLayoutParams.width);
                ivVideo.setMaxHeight(parentLayoutParams.height);
                //设置图片
                Glide.with(context).load(item.cover).into(ivVideo);

                TextView tvPlayNum = (TextView) helper.findView(R.id.tv_play_num);
                tvPlayNum.setText(item.readcnt);

                TextView tvIsPaid = (TextView) helper.findView(R.id.tv_ispaid);
                // An ispaid value of 0 shows the free label; any other value shows the paid label.
                if (item.ispaid == 0) {
                    tvIsPaid.setText("免费");
                } else {
                    tvIsPaid.setText("付费");
                }

            }
        };
        videoGrid.setAdapter(videoAdapter);
        videoGrid.setOnItemClickListener((parent, view, position, id) -> {
            // The detail URL is the course broadcast base with the item id appended: base "B" and
            // id 12 give "B12".
            VideoItem.DataBean item = videoItems.get(position);
            String videoBase = app.mConfigInfo.getCourseBroadcastUrl();
            String url = videoBase + item.id;
            PageUtils.openUrlPage(context, "期权宝学院", url, false);
        });
    }

    private void initVideoDots() {
        // Reads the picture count cn from the opt_首页图片 section of the trade configuration. A count
        // of 0, which is also the default when the key is missing, falls back to the length of
        // ImgIds.OP_INTRO.
        MIniFile miniFile = app.getTradeConfigure();
        int iShowPicturesNum = miniFile.ReadInt("opt_首页图片", "cn", 0);
        if (iShowPicturesNum == 0) {
            iShowPicturesNum = ImgIds.OP_INTRO.length;
        }

        for (int i = 0; i < iShowPicturesNum; i++) {
            // Entry cN is a comma-separated string. STD.getValue takes field 2 as the title and
            // field 3 as the link. A missing entry reads as empty, and MyViewClickListener then
            // ignores taps on that picture.
            String showPicturesParam = miniFile.ReadString("opt_首页图片", "c" + (i + 1), "");
            String imgTitle = STD.getValue(showPicturesParam, 2, ',');
            String imgUrl = STD.getValue(showPicturesParam, 3, ',');
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            int padding = (int) DensityUtils.dp2px(context, 10);
            imageView.setPadding(padding, padding, padding, padding);
            // Image resources are taken from ImgIds.OP_INTRO by position, so the count configured
            // in cn must not exceed that array's length.
            imageView.setImageResource(ImgIds.OP_INTRO[i]);
            imageView.setOnClickListener(new MyViewClickListener(imgTitle, imgUrl));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            videoPageViews.add(imageView);

            ImageView slideImageView = new ImageView(context);
            // The first dot starts selected to match the pager's first page; MyPagerListener
            // switches the dots after that.
            if (i == 0) {
                slideImageView.setImageResource(R.drawable.dot_select);
            } else {
                slideImageView.setImageResource(R.drawable.dot_normal);
            }
            slideImageView.setPadding(15, 0, 0, 0);
            videoDotViews.add(slideImageView);
            videoDots.addView(slideImageView);
        }
        // A single picture needs no page indicator, so the dot row is hidden.
        if (iShowPicturesNum == 1) {
            videoDots.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // This must happen before pageNum is computed below, because the page count depends on
        // pageSize.
        if (configMode == 40001) {
            pageSize = 8;
        }

        qqbxyLine = (LinearLayout) rootView.findViewById(R.id.line_qqbxy);
        tjpdLine = (LinearLayout) rootView.findViewById(R.id.line_tjpd);
        TextView tvBack = (TextView) rootView.findViewById(R.id.tv_back);
        ImageView ivRefresh = (ImageView) rootView.findViewById(R.id.iv_refresh);
        // In SDK mode a back button is shown. It shuts down market data through QLOptionsSDK only
        // when the host is QLMainActivity, and finishes the activity in either case.
        if (app.isSdk) {
            tvBack.setVisibility(View.VISIBLE);
            tvBack.setOnClickListener((v) -> {
                if (getActivity() instanceof QLMainActivity) {
                    QLOptionsSDK.getInstance().unInitHq();
                }
                getActivity().finish();
            });
        } else tvBack.setVisibility(View.GONE);
        // The alternate title string is used only when environment switching is supported and
        // environmentName is 1. If that string is empty, the regular home title is used instead.
        if (app.mConfigInfo.isChangeEnvironmentSupported() && app.environmentName == 1) {
            String simTitle = getResources().getString(R.string.ql_title_sy_fz);
            if (TextUtils.isEmpty(simTitle)) {
                simTitle = getResources().getString(R.string.ql_title_sy);
            }
            ((TextView) rootView.findViewById(R.id.tv_title)).setText(simTitle);
        } else {
            ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.ql_app_name);
        }

        menuPager = rootView.findViewById(R.id.view_menu).findViewById(R.id.viewPager);
        menuDots = rootView.findViewById(R.id.view_menu).findViewById(R.id.ll_dots);
        videoPager = rootView.findViewById(R.id.view_video).findViewById(R.id.viewPager);
        videoDots = rootView.findViewById(R.id.view_video).findViewById(R.id.ll_dots);
        videoGrid = (CustomGridview) rootView.findViewById(R.id.gridView);

        ivMoreVideo = (ImageView) rootView.findViewById(R.id.ivMore);
        tvVideoMore = (TextView) rootView.findViewById(R.id.tv_video_more);
        ivMoreNews = (ImageView) rootView.findViewById(R.id.ivMore_news);
        tvNewsMore = (TextView) rootView.findViewById(R.id.tv_news_more);
        newsTitle = rootView.findViewById(R.id.rl_news_title);
        qqbxyTitle = rootView.findViewById(R.id.rl_qqbxy_title);
        divider1 = rootView.findViewById(R.id.ql_divider_1);
        divider2 = rootView.findViewById(R.id.ql_divider_2);

        ivMoreNews.setOnClickListener(this);
        tvNewsMore.setOnClickListener(this);
        ivMoreVideo.setOnClickListener(this);
        tvVideoMore.setOnClickListener(this);

        // configFile must be set here because loadMenuPage, called in the loop below, reads from
        // it.
        configFile = app.getMIniFile();
        int isHave = configFile.ReadInt("HaveStock", "isHave", 0);
        lacksStock = (isHave != 1);
        int menuCnt = configFile.ReadInt("sytype_new", "num", 0);
        // 计算显示的页面总数
        int pageNum = (int) Math.ceil(menuCnt / (double) pageSize);
        L.i(TAG, "menuCount:" + menuCnt + " pageNum:" + pageNum);

        // With zero or one page the dot row is hidden.
        menuDots.setVisibility(pageNum <= 1 ? View.GONE : View.VISIBLE);
        for (int i = 0; i < pageNum; i++) {
            // 加载模块页面
            View pageView = LayoutInflater.from(context).inflate(R.layout.ql_view_slide_content, null);
            // 加载页面小圈圈
            ImageView slideImageView = new ImageView(context);
            // Only the first page's grid gets the column count chosen by QSID (3 for 43, otherwise
            // 5); later pages keep the column count from their layout.
            if (i == 0) {
                firstMenuGrid = (GridView) pageView.findViewById(R.id.gv_menu);
                if (app.getQSIDFromMIniFile() == 43) {
                    firstMenuGrid.setNumColumns(3);
                } else {
                    firstMenuGrid.setNumColumns(5);
                }
                slideImageView.setImageResource(R.drawable.dot_select);
            } else {
                // laterMenuGrid is overwritten for each later page, and loadMenuPage(i) runs right
                // after, so that call always fills the grid of page i.
                laterMenuGrid = (GridView) pageView.findViewById(R.id.gv_menu);
                slideImageView.setImageResource(R.drawable.dot_normal);
            }

            // 加载模块页面数据
            loadMenuPage(i);

            slideImageView.setPadding(15, 0, 0, 0);
            menuDotViews.add(slideImageView);
            menuPageViews.add(pageView);
            menuDots.addView(slideImageView);
        }

        // Config modes 9 and 61 show the tjpd section with the picture carousel and hide the qqbxy
        // section; all other modes do the reverse.
        if (configMode == 9 || configMode == 61) {
            tjpdLine.setVisibility(View.VISIBLE);
            qqbxyLine.setVisibility(View.GONE);
            initVideoDots();
        } else {
            tjpdLine.setVisibility(View.GONE);
            qqbxyLine.setVisibility(View.VISIBLE);
        }

        initWebView();

        // The settings button only appears when BrokersInfo.BrokersUtil.isZhhtBrokers() is true.
        if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
            TextView tvSetting = (TextView) rootView.findViewById(R.id.tv_setting);
            tvSetting.setVisibility(View.VISIBLE);
            tvSetting.setOnClickListener(v -> {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            });
        }

        // Mode 40001 hides the news and video section headers and their dividers, and shows the
        // two fixed banners in the grid.
        if (configMode == 40001) {
            newsTitle.setVisibility(View.GONE);
            qqbxyTitle.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
            initBanner();
        }
    }

    private void initWebView() {
        webFrame = rootView.findViewById(R.id.mFrameLayout);
        webView = rootView.findViewById(R.id.ql_webview);
        progressBar = rootView.findViewById(R.id.progressBar);
        WebSettings ws = webView.getSettings();
        // JavaScript, pop-up windows, file access and DOM storage are enabled. The page is fitted
        // to the screen width, and password saving is turned off.
        ws.setJavaScriptEnabled(true);
        ws.setSupportMultipleWindows(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setAllowFileAccess(true);
        ws.setDefaultTextEncodingName("UTF-8");
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        ws.setSavePassword(false);

        ws.setDomStorageEnabled(true);

        WebviewUrlUtils.removeJavascriptInterface(webView);
        WebviewUrlUtils.setMixedContentMode(webView);

        // Pages can reach two Java objects. newsHeadlines is built with only the activity. Android
        // also gets this fragment as its listener, so navigation requests from the page arrive in
        // onPageJump.
        webView.addJavascriptInterface(new AndroidAndJsInterface(getActivity()), "newsHeadlines");
        // Modes 43 and 40001 hide the news view and never load it. Other modes load the configured
        // news home URL, and onPageFinished decides whether the frame stays visible.
        if (configMode == 43 || configMode == 40001) {
            webView.setVisibility(View.GONE);
            webFrame.setVisibility(View.GONE);
        } else {
            webView.loadUrl(app.mConfigInfo.getNewsHomeUrl());
        }
        webView.addJavascriptInterface(new AndroidAndJsInterface(getActivity(), this), "Android");
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
    }

    @Override
    public void onPageJump(String url) {
        // Opens the requested link in a separate page titled 新闻资讯, passing Android as the
        // interface name.
        PageUtils.openUrlPage(context, "新闻资讯", url, true, "Android");
    }

    /**
     * Handles full-screen requests from page content. The requested view is placed on the web
     * view's root view, and the web view is hidden while it is shown.
     */
    private class MyWebChromeClient extends WebChromeClient {
        private View customView;
        private CustomViewCallback customViewCallback;

        @Override
        public void onHideCustomView() {
            // The web view is restored before the null check, so it becomes visible again even
            // when no custom view is being tracked.
            webView.setVisibility(View.VISIBLE);
            if (customView == null) {
                return;
            }
            customView.setVisibility(View.GONE);
            ((ViewGroup) webView.getRootView()).removeView(customView);
            // Tells WebView the view has been dismissed; clearing customView lets the next show
            // request through.
            customViewCallback.onCustomViewHidden();
            customView = null;
            super.onHideCustomView();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // 已有全屏视图时直接结束新的请求
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            this.customView = view;
            this.customViewCallback = callback;
            ((ViewGroup) webView.getRootView()).addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps every navigation inside this web view and shows or hides the news frame depending on
     * whether the load failed.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here keeps every link inside this same view.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The progress bar is hidden once a load finishes, whether it succeeded or failed.
            progressBar.setVisibility(View.GONE);
            if (!webError) {
                webLoaded = true;
                webView.setVisibility(View.VISIBLE);
                webFrame.setVisibility(View.VISIBLE);
            } else {
                webView.setVisibility(View.GONE);
                webFrame.setVisibility(View.GONE);
            }
            // Resetting the flag means the next load starts out counted as successful.
            webError = false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            webError = true;
            webLoaded = false;
        }
    }

    /**
     * Posts {"flag":"0"} to the course recommendation URL and fills the video grid from the reply.
     */
    private void loadVideos() {
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("flag", "0");
            RequestFactory.getRequestManager().post(app.mConfigInfo.getCourseRecommendUrl(), requestObject.toString(), new IRequestCallback() {
                @Override
                public void onSuccess(String s) {
                    L.d(TAG, "response=" + s);
                    Gson gson = new Gson();
                    VideoItem videoItem;
                    try {
                        // A body that cannot be parsed is logged and leaves the current rows
                        // unchanged.
                        videoItem = gson.fromJson(s, VideoItem.class);
                    } catch (JsonParseException e) {
                        L.e(e.getMessage());
                        return;
                    }
                    // An empty or missing data list keeps the previous rows. Only a non-empty list
                    // replaces them, which keeps videoItems and the adapter in step.
                    if (videoItem != null && videoItem.data != null && videoItem.data.size() > 0) {
                        videoItems.clear();
                        videoItems.addAll(videoItem.data);
                        videoAdapter.replaceAll(videoItems);
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    L.d(TAG, "onFailure");
                }
            });
        } catch (JSONException e) {
            // A JSONException can only come from building the request body, in which case nothing
            // is sent.
            L.e(e.getMessage());
        }
    }

    /**
     * Fills the grid of one menu page. It relies on firstMenuGrid or laterMenuGrid having been set
     * for that page just before the call.
     */
    private void loadMenuPage(int pageIndex) {
        // The full list is rebuilt on every call even though only one page is filled. Given the
        // same config, every call yields the same list, so the indices used by
        // MyOnItemClickListener stay stable.
        int menuCnt = configFile.ReadInt("sytype_new", "num", 0);
        menuItems.clear();
        for (int i = 1; i <= menuCnt; i++) {
            String itemParamString = configFile.ReadString("sytype_new", "menu" + i, "");
            // Blank entries are skipped, so the numbering in menuItems can run behind the menuN
            // keys.
            if (itemParamString.length() <= 0) {
                continue;
            }
            String itemLabel = STD.getValue(itemParamString, 1, ',');
            String itemImg = STD.getValue(itemParamString, 2, ',');
            // The second field names a mipmap resource that is resolved at runtime; an unknown
            // name gives 0.
            int resId = getResources().getIdentifier(itemImg, "mipmap", context.getPackageName());
            // When the config says stock is present (lacksStock is false), the 股票交易 shortcut is
            // left out.
            if (TextUtils.equals(itemLabel, "股票交易") && !lacksStock) {
                continue;
            }
            ImgInfo itemImgInfo = new ImgInfo(resId, itemLabel);
            menuItems.add(itemImgInfo);

        }

        // 将当前页所有列表项添加到GridView中
        switch (pageIndex) {
            case 0:
                int firstPageCounter = 0;
                List<ImgInfo> firstImgInfos = new ArrayList<>();
                // Copies at most pageSize items; the counter keeps advancing over the remaining
                // items without adding them.
                for (ImgInfo imgInfo : menuItems) {
                    if (firstPageCounter < pageSize) {
                        firstImgInfos.add(imgInfo);
                    }
                    firstPageCounter = firstPageCounter + 1;
                }
                // The firststart flag means only the first layout pass sets menuPager's height, to
                // the measured height of the first page's grid.
                firstMenuGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    boolean firststart = true;

                    @Override
                    public void onGlobalLayout() {
                        if (firststart) {
                            firststart = false;
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) menuPager.getLayoutParams();
                            layoutParams.height = firstMenuGrid.getMeasuredHeight();
                            menuPager.setLayoutParams(layoutParams);
                        }
                    }
                });
                firstMenuGrid.setAdapter(new QuickAdapter<ImgInfo>(getActivity(), R.layout.ql_item_gridview_menu, firstImgInfos) {
                    @Override
                    public void convert(BaseAdapterHelper helper, ImgInfo imgInfo) {
                        TextView tvLabel = (TextView) helper.getView(R.id.tv_label);
                        tvLabel.setText(imgInfo.label);
                        DrawableUtils.setAroundDrawable(context, tvLabel, 0, imgInfo.resId, 0, 0);
                        tvLabel.setCompoundDrawablePadding(10);

                    }
                });
                firstMenuGrid.setOnItemClickListener(new MyOnItemClickListener(pageIndex));
                break;
            default:
                List<ImgInfo> imgInfos = new ArrayList<>();
                // Takes the slice for this page: page 2 at 10 per page covers indices 20 to 29,
                // cut short at the end of menuItems.
                for (int i = pageIndex * pageSize; i < menuItems.size() && i < (pageIndex + 1) * pageSize; i++) {
                    imgInfos.add(menuItems.get(i));
                }

                laterMenuGrid.setAdapter(new QuickAdapter<ImgInfo>(getActivity(), R.layout.ql_item_gridview_menu, imgInfos) {
                    @Override
                    public void convert(BaseAdapterHelper helper, ImgInfo imgInfo) {
                        TextView tvLabel = (TextView) helper.getView(R.id.tv_label);
                        tvLabel.setText(imgInfo.label);
                        DrawableUtils.setAroundDrawable(context, tvLabel, 0, imgInfo.resId, 0, 0);
                        tvLabel.setCompoundDrawablePadding(10);
                    }
                });

                laterMenuGrid.setOnItemClickListener(new MyOnItemClickListener(pageIndex));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The two "more" controls of each section share a target: the video ones open the
        // simulation URL, and the news ones open the news list URL with the Android interface
        // name.
        switch (v.getId()) {
            case R.id.ivMore:
            case R.id.tv_video_more: {
                String videoBase = app.mConfigInfo.getSimulationUrl();
                PageUtils.openUrlPage(context, "期权宝学院", videoBase, false);
                break;
            }
            case R.id.tv_news_more:
            case R.id.ivMore_news: {
                PageUtils.openUrlPage(context, "新闻资讯", app.mConfigInfo.getNewsListUrl(), true, "Android");
                break;
            }
        }
    }

    /**
     * Dispatches a menu tap by the label text of the entry, checking stock or option login state
     * where the target needs it.
     */
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        private int pageIndex = 0;

        public MyOnItemClickListener(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        // 模块列表响应监听器
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The page-local position is turned back into a menuItems index: position 3 on
                // page 1 at 10 per page gives index 13.
                ImgInfo imgInfo = menuItems.get(position + pageIndex * pageSize);
                if (TextUtils.equals(imgInfo.label, "行情报价")) {
                    ARouterUtils.startActivityByPath("/hq/activity/QQBDActivity", context);
                } else if (TextUtils.equals(imgInfo.label, "合约筛选")) {
                    ARouterUtils.startActivityByPath("/hq/activity/HybjActivity", context);
                } else if (TextUtils.equals(imgInfo.label, "自选商品")) {
                    ARouterUtils.startActivityByPath("/hq/activity/MyChooseActivity", context);
                } else if (TextUtils.equals(imgInfo.label, "股票交易")) {
                    // If the user is not logged in, the login screen opens instead of the trade
                    // screen. The from_which_page value passed identifies the entry: 14 here, 13
                    // for option trading, 19 for strategy trading, 10 for rise/fall and 20 for
                    // hedging.
                    if (!app.isGpLogin) {
                        if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                            ARouterUtils.navigateWithIntent("/zhht/activity/QLHqLoginActivity", new Intent().putExtra("from_which_page", 14), getActivity());
                            return;
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("from_which_page", 14);
                            ARouterUtils.navigateWithBundle("/hsstock/activity/LoginForGPActivity", bundle, context);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), TradeActivity.class);
                        // TradeActivity gets trade_index 1 for stock trading and 0 for option
                        // trading.
                        intent.putExtra("trade_index", 1);
                        startActivity(intent);
                    }
                } else if (TextUtils.equals(imgInfo.label, "期权交易")) {
                    if (!app.isTradeLogin) {
                        if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                            ARouterUtils.navigateWithIntent("/zhht/activity/QLHqLoginActivity", new Intent().putExtra("from_which_page", 13), getActivity());
                            return;
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("from_which_page", 13);
                            ARouterUtils.navigateWithBundle("/options/activity/LoginForQQActivity", bundle, context);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), TradeActivity.class);
                        intent.putExtra("trade_index", 0);
                        startActivity(intent);
                    }
                } else if (TextUtils.equals(imgInfo.label, "重要通告")) {
                    Intent intent = new Intent(getActivity(), ImportantNoticeActivity.class);
                    startActivity(intent);
                } else if (TextUtils.equals(imgInfo.label, "策略交易")) {
                    if (!app.isTradeLogin) {
                        if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                            // loginFromPage is set to 7 only in this branch, before the
                            // broker-specific login screen opens.
                            app.loginFromPage = 7;
                            ARouterUtils.navigateWithIntent("/zhht/activity/QLHqLoginActivity", new Intent().putExtra("from_which_page", 19), getActivity());
                            return;
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("from_which_page", 19);
                            ARouterUtils.navigateWithBundle("/options/activity/LoginForQQActivity", bundle, context);
                        }
                    } else {
                        ARouterUtils.startActivityByPath("/options/activity/QLPolicySelectActivity", context);
                    }
                } else if (TextUtils.equals(imgInfo.label, "股票行情")) {
                    Intent intent = new Intent(getActivity(), StockMarketActivity.class);
                    startActivity(intent);
                } else if (TextUtils.equals(imgInfo.label, "期货交易")) {
                    ARouterUtils.startActivityByPath("/futures/activity/QLFuturesLoginActivity", context);
                } else if (TextUtils.equals(imgInfo.label, getString(R.string.txt_rise_fall))) {
                    if (app.isTradeLogin) {
                        Intent intent = new Intent(getActivity(), RiseFallActivity.class);
                        startActivity(intent);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("from_which_page", 10);
                        ARouterUtils.navigateWithBundle("/options/activity/LoginForQQActivity", bundle, context);
                    }
                } else if (TextUtils.equals(imgInfo.label, "波动指数")) {
                    ARouterUtils.startActivityByPath("/hq/activity/BDZSActivity", context);
                } else if (TextUtils.equals(imgInfo.label, "组合对冲")) {
                    // Hedging needs both logins: a missing stock login is handled first, then a
                    // missing option login, and only then does the target screen open.
                    if (!app.isGpLogin) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("from_which_page", 20);
                        ARouterUtils.navigateWithBundle("/hsstock/activity/LoginForGPActivity", bundle, context);
                    } else {
                        if (!app.isTradeLogin) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("from_which_page", 20);
                            ARouterUtils.navigateWithBundle("/options/activity/LoginForQQActivity", bundle, context);
                            return;
                        }
                        ARouterUtils.startActivityByPath("/options/activity/ZhdcStructureZuHeActivity", context);
                        return;
                    }
                } else if (TextUtils.equals(imgInfo.label, "市场统计")) {
                    Intent intent = new Intent(getActivity(), OptionTransactionStatisticsActivity.class);
                    startActivity(intent);
                } else if (TextUtils.equals(imgInfo.label, "玩赚期权")) {
                    // The three web entries share one route and differ only in webtype: 0, 1 or 2.
                    Postcard postCard = ARouter.getInstance().build("/options/activity/MoNiWebActivity");
                    postCard.withString("webtype", "0");
                    postCard.navigation();
                } else if (TextUtils.equals(imgInfo.label, "投资学堂")) {
                    Postcard postCard = ARouter.getInstance().build("/options/activity/MoNiWebActivity");
                    postCard.withString("webtype", "1");
                    postCard.navigation();
                } else if (TextUtils.equals(imgInfo.label, "我要开户")) {
                    Postcard postCard = ARouter.getInstance().build("/options/activity/MoNiWebActivity");
                    postCard.withString("webtype", "2");
                    postCard.navigation();
                } else if (TextUtils.equals(imgInfo.label, "历史行情")) {
                    // 历史行情 opens its configured URL with the historyHq interface name. 龙虎榜 opens
                    // its URL with the flag false and an empty name.
                    PageUtils.openUrlPage(context, imgInfo.label, app.mConfigInfo.getHistoryHqUrl(), true, "historyHq");
                } else if (TextUtils.equals(imgInfo.label, "龙虎榜")) {
                    PageUtils.openUrlPage(context, imgInfo.label, app.mConfigInfo.getLhbUrl(), false, "");
                }
            } catch (Exception e) {
                // Any failure during dispatch, such as an out-of-range index or a routing error,
                // is only logged, and the tap does nothing.
                L.e(e.getMessage());
            }
        }
    }

    /**
     * Serves a fixed list of prebuilt views. Each view is its own page key, so isViewFromObject
     * just compares identities.
     */
    private static class MyPagerAdapter extends PagerAdapter {
        private final List<View> pageViews;

        private MyPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view instance is added to the container each time its page is created and
            // removed when the page is destroyed.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }
    }

    /**
     * Keeps a row of dot images in step with the selected page; only page selection is handled.
     */
    private static class MyPagerListener implements ViewPager.OnPageChangeListener {
        private final List<ImageView> pageViews;

        private MyPagerListener(List<ImageView> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The dot at the selected position gets dot_select, and every other dot gets
            // dot_normal.
            for (int i = 0; i < pageViews.size(); i++) {
                if (i == position) {
                    pageViews.get(position).setImageResource(R.drawable.dot_select);
                } else {
                    pageViews.get(i).setImageResource(R.drawable.dot_normal);
                }
            }
        }
    }

    /**
     * Opens ExplainActivity with the picture's title and link. Pictures without a link ignore
     * taps.
     */
    private class MyViewClickListener implements View.OnClickListener {
        private String title;
        private String url;

        private MyViewClickListener(String title, String url) {
            this.title = title;
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(getActivity(), ExplainActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Reloading here makes the news page go through its load callbacks again, so
        // onPageFinished re-applies the visibility rules.
        webView.reload();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recommended videos are requested on every resume, so the list is refreshed each time the
        // screen returns. Mode 40001 is skipped because it has no video adapter.
        if (configMode != 40001) {
            loadVideos();
        }
    }
}
