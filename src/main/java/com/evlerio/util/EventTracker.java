/*
 * Sends analytics events through MobclickAgent, using the context that WeePaySession.getInstance()
 * returns. Pay results become events named by the caller's prefix plus "_pay_success" or
 * "_pay_fail", carrying "money" and "item" parameters. Any exception while sending is caught and
 * passed to Log2.error rather than thrown to the caller.
 */
package com.evlerio.util;

import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public final class EventTracker {
	public static final String PAY_BEGIN_SUFFIX = "_pay_begin";
	private static final String TAG = "UmengUtil";

	private static void trackEvent(String eventId, Map<String, String> params) {
		MobclickAgent.onEvent(WeePaySession.getInstance().getContext(),
				eventId, params);
	}

	public static void trackEvent(String eventId) {
		MobclickAgent.onEvent(WeePaySession.getInstance().getContext(),
				eventId);
	}

	public static void trackPaySuccess(String money,
			String item, String eventPrefix) {
		// Nothing is sent when money is null or empty, so a payment without an amount leaves no
		// success or fail event.
		if (!TextUtils.isEmpty(money)) {
			try {
				HashMap<String, String> params = new HashMap<>();
				params.put("money", money);
				params.put("item", item);
				MobclickAgent.onEvent(
						WeePaySession.getInstance().getContext(),
						eventPrefix + "_pay_success", params);
			} catch (Exception e) {
				Log2.error(TAG, "paySuccessTrack", e);
			}
		}
	}

	public static void trackPayFail(String money, String item,
			String eventPrefix, String errorMsg) {
		if (!TextUtils.isEmpty(money)) {
			try {
				HashMap<String, String> params = new HashMap<>();
				params.put("money", money);
				params.put("item", item);
				// errorMsg is added only when non-empty, so fail events may lack that key.
				if (!TextUtils.isEmpty(errorMsg))
					params.put("errorMsg", errorMsg);
				MobclickAgent.onEvent(
						WeePaySession.getInstance().getContext(),
						eventPrefix + "_pay_fail", params);
			} catch (Exception e) {
				Log2.error(TAG, "payFailTrack", e);
			}
		}
	}
}
