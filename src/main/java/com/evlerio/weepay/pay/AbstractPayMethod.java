/*
 * Base for payment channels that PayManager creates by reflection: it sets payMethodDef, calls
 * onInit with the current activity, and keeps the instance only if isEnabled returns true, so the
 * false default drops any subclass that does not override it. onInit stores the application
 * context and loads the channel's string resources, which getString reads later. Lifecycle hooks
 * default to no-ops; showExit reports OK at once and isMusicEnabled answers true.
 */
package com.evlerio.weepay.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evlerio.util.Log2;
import com.evlerio.util.ResourceParser;
import com.evlerio.weepay.HandlerResultCallBack;
import com.evlerio.weepay.Result;
import com.evlerio.weepay.annotation.PayMethodDef;

import java.lang.reflect.Method;
import java.util.List;

public abstract class AbstractPayMethod implements PayMethod {

	public static final String NOT_SUPPORTED = "not_supported";
	public static final String ALREADY_PAID = "already_paid";
	public static final String ACTIVITY_CLOSED = "activity_already_close";

	/**
	 * PayManager writes both before creating each channel, from pay_config's is_carrier_version
	 * and default_p_list.
	 */
	static boolean carrierVersion;
	static int defaultResMask;

	final String tag = this.getClass().getSimpleName();
	protected Context context;
	PayMethodDef payMethodDef;

	private ResourceParser resManager;

	protected static void onAppInit() {

	}

	@Override
	public boolean hasAlreadyPaid() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	protected void onInit(Activity activity) {
		this.context = activity.getApplicationContext();
		if (context != null) {
			initResManager();
		}
	}

	/**
	 * Each list entry must be a three-element array of addPath arguments; other entries are
	 * skipped, and parse runs after every add. With no list, the default path is used with string
	 * and values.xml; if that path is empty too, resManager stays null.
	 */
	private void initResManager() {
		// resource file load
		List<String[]> stringPathList = this.getStringPathList();
		if (stringPathList != null && stringPathList.size() > 0) {
			resManager = new ResourceParser(context);
			for (String[] strings : stringPathList) {
				if (strings == null || strings.length != 3)
					continue;
				resManager.addPath(strings[0], strings[1],
						strings[2]);
				resManager.parse();// resource init
			}
		} else {
			String path = getDefaultStringPath();
			if (!TextUtils.isEmpty(path)) {
				resManager = new ResourceParser(context);
				resManager.addPath(path,
						"string", "values.xml");
				resManager.parse();// resource init
			}
		}
	}

	protected List<String[]> getStringPathList() {
		return null;
	}
	
	protected abstract String getDefaultStringPath();
	
	@Override
	public boolean isTransactionSuccess(int requestCode, int resultCode,
			Intent data) {
		return false;
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {

	}

	public void onDestroy(Activity activity) {

	}

	public void onResume(Activity activity) {

	}

	public void onPause(Activity activity) {

	}

	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

	}

	public void showExit(Activity activity, HandlerResultCallBack handler) {
		if (handler != null) {
			handler.onResultEvent(new Result(Result.Status.OK));
		}
	}

	public void viewMoreGames(Activity context) {

	}

	public boolean isMusicEnabled() {
		return true;
	}

	/**
	 * Tries public methods, inherited ones included, then methods declared on the concrete class;
	 * any lookup or call failure is logged and rethrown as a plain Exception naming the method.
	 * Void methods yield null.
	 */
	public Object invoke(String methodName, Class<?>[] parameterTypes,
			Object[] args) throws Exception {
		Object result = null;
		try {
			Method method = this.getClass().getMethod(methodName,
					parameterTypes);
			result = method.invoke(this, args);
		} catch (Exception e1) {
			try {
				Method method = this.getClass().getDeclaredMethod(methodName,
						parameterTypes);
				result = method.invoke(this, args);
			} catch (Exception e2) {
				Log2.exception(tag, methodName + " not implement", e2);
				throw new Exception(methodName + " not useful");
			}
		}
		return result;
	}

	/**
	 * Needs resManager, which exists only if onInit found a string path.
	 */
	public String getString(String string) {
		return resManager.getString(string);
	}


	public PayMethodDef getPayMethodDef() {
		return this.payMethodDef;
	}

}
