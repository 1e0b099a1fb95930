/*
 * Payment channel that hands purchases to the Egame SDK. pay reads the charge code and a weak
 * activity reference from the params map, then starts the SDK payment with a PayResultListener
 * that reports to the caller's handler. More-games and the SDK exit dialog are used only in
 * carrier builds; otherwise showExit reports OK at once.
 */
package com.evlerio.weepay.pay;

import android.app.Activity;
import android.text.TextUtils;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.sdk.log.EgameAgent;

import com.evlerio.util.DeviceInfo;
import com.evlerio.util.Log2;
import com.evlerio.weepay.HandlerResultCallBack;
import com.evlerio.weepay.Result;
import com.evlerio.weepay.annotation.PayMethodDef;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class EgamePayMethod extends AbstractPayMethod {
	
	private static final String TAG = "EgamePayMethod";

	@Override
	protected void onInit(Activity activity) {
		super.onInit(activity);
		
		// A non-telecom SIM only gets a warning; the SDK is initialized regardless.
		if (DeviceInfo.getCarrier(context) != PayMethodDef.CARRIER_TELECOM) {
			Log2.warn(TAG, " not telecom sim card,skip init");
		}
		
		EgamePay.init(activity);
	}

	@Override
	public void pay(final HashMap<String, Object> params, final HandlerResultCallBack handler) {
		// A missing or empty code is reported as NOT_SUPPORTED without calling the SDK.
		String toolsAlias = (String) params.get("code");
		if (TextUtils.isEmpty(toolsAlias)) {
			if (handler != null) {
				handler.onResultEvent(new Result(Result.Status.ERROR,NOT_SUPPORTED));
			}
			return;
		}
		// The caller passes the activity as a WeakReference under "context"; if it has been
		// collected, the handler gets ACTIVITY_CLOSED instead of a payment.
		WeakReference<Activity> activityRef = (WeakReference<Activity>) params.get("context");
		if (activityRef.get() != null) {
			Activity activity = activityRef.get();
			HashMap<String, String> payParams = new HashMap<String, String>();
			payParams.put("toolsAlias", toolsAlias);
			payAction(activity, payParams, handler);
		}else{
			if (handler != null) {
				handler.onResultEvent(new Result(Result.Status.ERROR,ACTIVITY_CLOSED));
			}
		}
	}

	/**
	 * 游戏点击购买的时候，调用该方法进行购买请求
	 * 
	 * @param activity
	 * @param payParams
	 */
	private void payAction(Activity activity, HashMap<String, String> payParams,
			HandlerResultCallBack handler) {
		EgamePay.pay(activity, payParams, new PayResultListener(this, handler));
	}

	@Override
	public void onResume(Activity activity) {
		EgameAgent.onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		EgameAgent.onPause(activity);
	}

	
	@Override
	public void viewMoreGames(Activity context) {
		if (carrierVersion) {
			EgamePay.moreGame(context);
		}
	}
	
	@Override
	public void showExit(Activity activity, final HandlerResultCallBack handler) {
		if (carrierVersion) {
			EgamePay.exit(activity, new ExitListener(this, activity, handler));
		} else {
			if (handler != null) {
				handler.onResultEvent(new Result(Result.Status.OK));
			}
		}
	}


	@Override
	public boolean isEnabled() {
		// Enabled only when the SDK class can be found; a failed lookup leaves the channel
		// disabled, so PayManager does not keep it.
		boolean isEnable = false;
		try {
			Class.forName("cn.egame.terminal.paysdk.EgamePay");
			isEnable = true;
		} catch (Exception e) {
			isEnable = false;
		}
		return isEnable;
	}

	public String getPayChannelId() {
		return "";
	}

	@Override
	protected String getDefaultStringPath() {
		return "weepay/egame";
	}
}
