/*
 * Runs SDK start-up steps in a fixed order: skin, sticky events, the product list, log printing
 * (on when env is nonzero), app environment setup, then the server-config request.
 */
package com.sellalia.common.app;

import android.content.Context;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.common.liveeventbus.LiveEventBusUtils;

public class OutIniteSdkData {

	/**
	 * SDK启动初始化数据
	 */
	public static void init(Context context, int env) {
		initSkin(context);
		// 初始化livebus
		LiveEventBusUtils.initStickyEvents(context);
		//初始化全部商品
		ContractListInfo.getInstance();
		//初始化打印
		QlMobileApp.getInstance().IsPrintLog(env != 0);
		//初始化环境
		QlMobileApp.getInstance().init(context, env);
		//获取服务器配置
		QlMobileApp.getInstance().initQlmobileCfg();

	}

	//换肤框架
	private static void initSkin(Context context) {
		// init is called before load on the same manager.
		SkinManager.getInstance().init(context);
		SkinManager.getInstance().load();
	}
}
