/*
 * Picks a login route on the first login call and sends each later request to that route. On the
 * first call it stores the activity and its application context. It prefers the pay method when
 * that class also implements LoginView; otherwise, if device login is enabled, it creates a
 * DeviceUserMethod and starts its token fetch at once. When the route reports device login, or no
 * route was set, no view is shown, and the caller's callback gets an OK result with an empty JSON
 * object.
 */
package com.evlerio.weepay.user;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.evlerio.util.DeviceInfo;
import com.evlerio.util.Log2;
import com.evlerio.weepay.HandlerResultCallBack;
import com.evlerio.weepay.Result;
import com.evlerio.weepay.pay.AbstractPayMethod;
import com.evlerio.weepay.pay.PayManager;

import java.lang.ref.WeakReference;

public class LoginManager {

	private static final String tag = LoginManager.class.getName();
	
	private static LoginManager instance = new LoginManager();
	
	private Context context;
	private LoginView method;

	/**
	 * init runs only while this is false, so the route chosen on the first login stays in place
	 * for every later call.
	 */
	private boolean initialized = false;
	private WeakReference<Activity> activityRef = null;
	
	private LoginManager() {}
	
	public static LoginManager getInstance() {
		return instance;
	}
	
	/**
	 * Called by the first login; it needs a non-null activity.
	 */
	private void init(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
		context = activity.getApplicationContext();
		AbstractPayMethod payMethod = PayManager.getInstance().getPayMethod();
		if(payMethod instanceof LoginView){
			//渠道已经支持token返回 ， 调用渠道登录
			method = (LoginView) payMethod;
		}else {
			if(DeviceInfo.isDeviceLoginEnabled(context)){
				//渠道未支持 ， 调用SDK自主登录
				method = new DeviceUserMethod();
				// A null callback only starts the background token fetch, since nobody is waiting
				// for the result yet.
				method.showLoginView(null, null, null);
			}
		}
		initialized = true;
	}
	
	private void refreshMethod() {
		AbstractPayMethod payMethod = PayManager.getInstance().getPayMethod();
		if(payMethod instanceof LoginView){
			//渠道已经支持token返回 ， 调用渠道登录
			method = (LoginView) payMethod;
		}else {
			if(DeviceInfo.isDeviceLoginEnabled(context)){
				//渠道未支持 ， 调用SDK自主登录
				method = new DeviceUserMethod();
				method.showLoginView(null, null, null);
			}
		}
	}
	
	/**
	 * 登录
	 */
	public final void login(Activity act , String data , HandlerResultCallBack callback){
		if (!initialized) {
			init(act);
		}
		// DeviceUserMethod returns true here, so with device login the caller gets the empty OK
		// stub below rather than the fetched token.
		if(method != null && !method.isDeviceLogin()) {
			method.showLoginView(act, data, callback);
		}else{
			Log2.d(tag , "not user method impl");
			if(callback != null){
			JsonObject object = new JsonObject();
			Result result = new Result(Result.Status.OK , object);
			callback.onResultEvent(result);
			}   
		}
	}
	
	/**
	 * 切换帐号
	 */
	private void switchAccount(Activity act, String data, HandlerResultCallBack callback){
		if(method != null && !method.isDeviceLogin()) {
			method.switchAccountView(act, data, callback);
		}else{
			Log2.d(tag , "not user method impl");
			if(callback != null){
			JsonObject object = new JsonObject();
			Result result = new Result(Result.Status.OK , object);
			callback.onResultEvent(result);
			}   
		}
	}
	
}
