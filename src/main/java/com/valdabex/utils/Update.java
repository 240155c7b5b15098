/*
 * Starts an update check through the Baidu auto-update SDK, either with the SDK's own dialogs or
 * with a callback that receives the check result.
 */
package com.valdabex.utils;

import android.content.Context;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;

public class Update {

	/**
	 * 提供UI的自动更新，sdk负责checkupdate并返回结果 可以省略自己实现下载及安装的过程，直接弹出SDK提供的UI对话框提示用户更新
	 * 
	 * 当需要增强可控性时，请参考如下：
	 * 
	 * 方式二 CP策略版:
	 * 调用cpUpdateCheck接口CP负责自己对UpdateResponse中状态码START_DOWNLOAD
	 * 进行逻辑处理，SDK负责checkupdate并返回检查结果
	 * 和CP进行交互，由CP提供进度条，来控制下载的进度（开始、暂停、立即安装等） 这个模式自己提供进度条UI实现逻辑，情景化定制自己的
	 * 进度条，并且可以设置自定义UpdateListener给开发者。
	 */
	public static void checkUpdateAuto(Context context) {
		// 自动更新(UI策略)
		BDAutoUpdateSDK.uiUpdateAction(context, new MyUICheckUpdateCallback());
	}

	/**
	 * Here the callback gets the context, and the SDK only checks and reports.
	 */
	public static void checkUpdateManual(Context context) {
		// 手动更新
		BDAutoUpdateSDK.cpUpdateCheck(context, new MyCPCheckUpdateCallback(
				context));
	}

}
