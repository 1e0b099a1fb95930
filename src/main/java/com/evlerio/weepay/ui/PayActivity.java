/*
 * Hosts one payment: onCreate looks up the item by the intent's identifier, builds a parameter map
 * and calls pay(). pay() either starts the current AbstractPayMethod through PayRunnable or, when
 * its companion apk is missing, shows an install dialog and leaves the start to
 * PackageAddedReceiver. The pay callback, onActivityResult and onDestroy all end in
 * notifyTransaction, which sets transactionDone, finishes the activity, logs analytics events and
 * passes the result to PayManager. Lifecycle and focus callbacks are forwarded to the pay method,
 * and the helper listeners read transactionDone before reporting CANCEL.
 */
package com.evlerio.weepay.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.evlerio.util.DeviceInfo;
import com.evlerio.util.Log2;
import com.evlerio.util.ToastUtil;
import com.evlerio.util.WeePaySession;
import com.evlerio.weepay.Result;
import com.evlerio.weepay.bean.Item;
import com.evlerio.weepay.pay.AbstractPayMethod;
import com.evlerio.weepay.pay.PayManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PayActivity extends Activity {

	private final String tag = getClass().getSimpleName();
	/**
	 * Default for the sms_code extra; getting it back means the pay method returned no SMS status.
	 */
	private static final int NO_SMS_CODE = 991;

	private String orderId;
	private Item item;
	/**
	 * Taken from PayManager in onCreate; every lifecycle callback below forwards to it, so they
	 * rely on onCreate having run.
	 */
	AbstractPayMethod payMethod = null;
	/**
	 * Package-private so PayRunnable can pass it to payMethod.pay; filled in onCreate and extended
	 * by generateParamsFromConfig.
	 */
	HashMap<String, Object> paramMap;

	public static final int METHOD_CLOSE_PAYING = -2;

	/**
	 * Set by notifyTransaction before anything else; dialogs and onDestroy check it so no CANCEL
	 * is reported after a result.
	 */
	boolean transactionDone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the item check, so the pay method sees onCreate even when the arguments turn
		// out invalid.
		payMethod = PayManager.getInstance().getPayMethod();
		payMethod.onCreate(this, savedInstanceState);
		Log2.log(tag, "onCreate");
		Intent intent = this.getIntent();
		String identifier = intent.getStringExtra("identifier");
		orderId = intent.getStringExtra("orderId");
		item = PayManager.getInstance().getItem(identifier);
		// An unknown identifier ends the activity at once with an ERROR result; item stays null,
		// which notifyTransaction allows for.
		if (item == null) {
			Log.e(tag, "unknown arguments passed in");
			notifyTransaction(new Result(Result.Status.ERROR, "invalid args"));
			return;
		}

		HashMap<String, Object> paramMap = new HashMap<String, Object>();

		// Stored as a WeakReference, so holding the map alone does not keep the activity
		// reachable.
		paramMap.put("context", new WeakReference<Activity>(this));
		paramMap.put("name", item.product.name);
		paramMap.put("desc", item.product.description);
		paramMap.put("price", item.product.price);
		paramMap.put("game.name", DeviceInfo.getGameName(this));
		paramMap.put("id", item.product.id);
		paramMap.put("identifier", item.product.identifier);

		this.paramMap = paramMap;
		startPaymentPlugin();
	}

	/****
	 * 支付完成后主动提醒用户
	 */

	private AlertDialog paidNotifyDialog;

	/**
	 * Called on each focus gain when the pay method definition asks for a paid notice.
	 */
	private void showPaidNotify() {

		// Returns early only when a dialog was built before and the transaction is done; in every
		// other case a new dialog is created and shown.
		if (paidNotifyDialog != null && transactionDone) {
			return;
		}

		AlertDialog.Builder builder = new PayDialogBuilder(this, this);
		builder.setTitle(PayManager.getInstance().getString("paid_notify_title"));
		builder.setMessage(PayManager.getInstance()
				.getString("paid_notify_msg"));
		builder.setPositiveButton(
				PayManager.getInstance().getString("paid_notify_ok"),
				new ConfirmCancelListener(this));
		builder.setNegativeButton(
				PayManager.getInstance().getString("paid_notify_cancel"),
				new CancelClickListener(this));
		builder.setOnCancelListener(new PaidNotifyCancelListener(this));
		// Not cancelable, so the user must pick a button, and both buttons report CANCEL if no
		// result arrived.
		builder.setCancelable(false);

		try {
			paidNotifyDialog = builder.create();
			paidNotifyDialog.show();
		} catch (Exception e) {
			// Show failures are printed only while the transaction is still open; after a result
			// notifyTransaction has already called finish().
			if (!transactionDone) {
				e.printStackTrace();
			}
		}
	}

	private void startPaymentPlugin() {
		pay();
	}

	/**
	 * Copies the item's config entries for the current pay method key over paramMap, so a config
	 * entry such as price 2 replaces the price set in onCreate. A missing payConfig throws, while
	 * a missing entry for the key adds nothing.
	 */
	final void generateParamsFromConfig() {
		if (item.payConfig == null) {
			throw new RuntimeException("products.txt is error!!!");
		}
		HashMap<String, Object> customParamsMap = item.payConfig.get(PayManager
				.getInstance().getPayMethodKey());
		if (customParamsMap != null) {
			for (String key : customParamsMap.keySet()) {
				paramMap.put(key, customParamsMap.get(key));
			}
		}

	}

	/**
	 * The merge must come first because PayRunnable reads paramMap when it runs.
	 */
	private void commonPayAction() {
		generateParamsFromConfig();
		// Called from onCreate this runs at once, since runOnUiThread executes inline when already
		// on the UI thread.
		runOnUiThread(new PayRunnable(this));
	}

	private void pay() {
		// When the required apk is missing, the install dialog and receiver are set up, and the
		// receiver starts the payment once the apk is installed.
		if (payMethod.getPayMethodDef().needsRelatedApk()) {
			String packageName = payMethod.getPayMethodDef().getRelatedApkPackage();
			// A definition that needs an apk but names none is a configuration error and fails at
			// once.
			if (TextUtils.isEmpty(packageName)) {
				throw new RuntimeException(
						"need related apk, but attribute 'relatedApkPackage' was not set");
			}
			try {
				// NameNotFoundException is the only signal used here that the package is not
				// installed.
				getPackageManager().getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				showInstallPluginDialog();
				registerThirdPartPayPackageReceiver(packageName);
				return;
			}
		}
		commonPayAction();
	}

	/**
	 * Package-private so PackageAddedReceiver can dismiss and clear it once the apk arrives.
	 */
	AlertDialog installPluginDialog;

	private void showInstallPluginDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(PayManager.getInstance().getString(
				"tips_install_apk_plugin"));
		alert.setNegativeButton(
				PayManager.getInstance().getString("not_installed"),
				new FinishOnClickListener(this));
		alert.setOnCancelListener(new FinishOnCancelListener(this));
		installPluginDialog = alert.show();
	}

	/**
	 * Used from onDestroy; errors from dismiss are ignored and the field is cleared regardless.
	 */
	private void closeInstallPluginDialog() {
		if (installPluginDialog != null) {
			try {
				installPluginDialog.dismiss();
			} catch (Exception e) {
			}
			installPluginDialog = null;
		}
	}

	final void notifyTransaction(Result result) {
		Log.i(tag, "notify transaction result...");
		// Set first so the onDestroy that follows finish() does not report a second, CANCEL
		// result.
		transactionDone = true;
		if (paidNotifyDialog != null && paidNotifyDialog.isShowing()) {
			paidNotifyDialog.dismiss();
		}
		finish();
		Result.Status status = result.getStatus();
		if (status == Result.Status.ERROR) {
			String errorMessage = result.getMessage();
			// Two error messages get a toast: the literal "not_supported" and the localized
			// NETWORK_ERROR string; other errors show nothing.
			if (errorMessage != null && errorMessage.equals("not_supported")) {
				ToastUtil.show(PayManager.getInstance().getString(
						"method_not_supported"));
			}
			if (errorMessage != null
					&& errorMessage.equals(PayManager.getInstance().getString(
							"NETWORK_ERROR"))) {
				ToastUtil.show(PayManager.getInstance().getString(
						"NETWORK_ERROR"));
			}
		}

		Bundle bundle = new Bundle();
		// item is null when onCreate received invalid arguments
		if (item != null) {
			bundle.putString("product_id", item.product.id);
			bundle.putString("identifier", item.product.identifier);
			bundle.putFloat("price", item.product.price);
		}
		// OK sends "<channelKey>_pay_success" with money and item; a price of 6.0f gives money
		// "6.0".
		if (item != null && result.getStatus() == Result.Status.OK) {
			String money = String.valueOf(item.product.price);
			String goodsName = item.product.name;
			String name = payMethod.getPayMethodDef().channelKey();
			if (!TextUtils.isEmpty(money)) {
				try {
					HashMap<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("money", money);
					dataMap.put("item", goodsName);
					MobclickAgent
							.onEvent(WeePaySession.getInstance().getContext(),
									name + "_pay_success", dataMap);

				} catch (Exception e) {
					Log2.log("UmengUtil", "paySuccessTrack", e);
				}
			}
		} else if (item != null && result.getStatus() == Result.Status.ERROR) {
			String error = result.getMessage();
			String money = String.valueOf(item.product.price);
			String goodsName = item.product.name;
			String name = payMethod.getPayMethodDef().channelKey();
			if (!TextUtils.isEmpty(money)) {
				try {
					HashMap<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("money", money);
					dataMap.put("item", goodsName);
					if (!TextUtils.isEmpty(error)) {
						dataMap.put("errorMsg", error);
					}
					MobclickAgent
							.onEvent(WeePaySession.getInstance().getContext(),
									name + "_pay_fail", dataMap);

				} catch (Exception e) {
					Log2.log("UmengUtil", "payFailTrack", e);
				}
			}
		}

		// The bundle is empty when item is null, so PayManager still receives the order id and
		// result for invalid calls.
		PayManager.getInstance().onTransactionEnd(orderId, bundle, result);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log2.log(tag, "onResume");
		// Forwarded so the pay method can react to the activity returning to the foreground.
		payMethod.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log2.log(tag, "onPause");
		payMethod.onPause(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		payMethod.onWindowFocusChanged(this, hasFocus);
		// Every focus gain may show the paid notice again, subject to the guard in showPaidNotify.
		if (hasFocus) {
			if (payMethod.getPayMethodDef().needsPaidNotify()) {
				showPaidNotify();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The pay method alone decides success; any other outcome is reported as ERROR with no
		// message.
		if (payMethod.isTransactionSuccess(requestCode, resultCode, data)) {
			Result result;
			// A present sms_code becomes a JSON result, e.g. sms_code 0 gives {"sms_statue":0};
			// otherwise a plain OK is sent.
			int smsCode = data.getIntExtra("sms_code", NO_SMS_CODE);
			if (smsCode != NO_SMS_CODE) {
				JsonObject jo = new JsonObject();
				jo.addProperty("sms_statue", smsCode);
				Log2.log(tag, "sms_code=" + smsCode);
				result = new Result(Result.Status.OK, jo);
			} else {
				result = new Result(Result.Status.OK);
			}

			notifyTransaction(result);
		} else {
			notifyTransaction(new Result(Result.Status.ERROR));
		}
	}

	@Override
	protected void onDestroy() {
		// Order: pay method cleanup, then receiver and install dialog teardown, then a CANCEL for
		// a payment left open, such as after closing the install dialog.
		payMethod.onDestroy(this);
		super.onDestroy();
		unregisterThirdPartPackageReceiver();
		closeInstallPluginDialog();

		if (!transactionDone) {
			Log2.log(tag, "destroyed unexpectedly");
			notifyTransaction(new Result(Result.Status.CANCEL));
		}
	}

	private void unregisterThirdPartPackageReceiver() {
		// unregisterReceiver throws for a receiver that is not registered, so only a registered
		// one is removed and the field is cleared.
		if (packageReceiver != null) {
			unregisterReceiver(packageReceiver);
			packageReceiver = null;
		}
	}

	private BroadcastReceiver packageReceiver;

	/*********************
	 * 注册一个第三方支付apk安装的广播 保证一旦该apk安装就立即开始支付
	 */
	private void registerThirdPartPayPackageReceiver(String packageName) {
		// 注册apk 安装通知
		if (packageReceiver == null)
			packageReceiver = new PackageAddedReceiver(this, packageName);

		// ACTION_PACKAGE_ADDED intents carry a package: data URI, and the filter matches them only
		// when that data scheme is declared.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);
	}

}
