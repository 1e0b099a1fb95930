/*
 * Process-wide singleton that loads product and payment configuration from assets and routes
 * purchases to a payment channel. initWithActivity loads strings, products, pay_config and
 * channels in that order, and only then sets initialized, which the purchase, exit, more-games and
 * music calls check. Each channel key found in any item's payConfig becomes class names, is
 * filtered by its PayMethodDef and the carrier settings, and is kept if enabled. purchaseProduct
 * registers the handler under a fresh order ID and starts PayActivity; onTransactionEnd later
 * delivers the result. Exit, more-games and music calls go by reflection to the first loaded
 * channel.
 */
package com.evlerio.weepay.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evlerio.util.DeviceInfo;
import com.evlerio.util.EventTracker;
import com.evlerio.util.IoUtils;
import com.evlerio.util.Log2;
import com.evlerio.util.ResourceParser;
import com.evlerio.util.WeePaySession;
import com.evlerio.weepay.ApplicationInterface;
import com.evlerio.weepay.HandlerResultCallBack;
import com.evlerio.weepay.Result;
import com.evlerio.weepay.annotation.PayMethodDef;
import com.evlerio.weepay.bean.Item;
import com.evlerio.weepay.bean.Products;
import com.evlerio.weepay.config.PayConfig;
import com.evlerio.weepay.ui.PayActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PayManager {

	private static PayManager instance;

	private static final String TAG = PayManager.class.getName();
	private static final int INVALID_ID = -1;
	static {
		// Created when the class loads, so getInstance never returns null.
		instance = new PayManager();
	}

	private Context context;
	private ResourceParser resManager;
	private Products products;

	private boolean initialized = false;

	/**
	 * Filled by indexProducts; each key names a channel to try to load.
	 */
	private Set<String> channelKeys = new HashSet<String>();
	private Map<String, Item> itemsByIdentifier = new HashMap<String, Item>();

	/**
	 * Held weakly so the manager does not keep a finished activity alive.
	 */
	WeakReference<Activity> activityRef = null;
	/**
	 * Keyed by the annotation's channelKey, which may differ from the products key that located
	 * the class; HashMap order decides which channel counts as first.
	 */
	private Map<String, AbstractPayMethod> payMethods = new HashMap<String, AbstractPayMethod>();
	/**
	 * An entry lives from purchaseProduct until onTransactionEnd for its order ID.
	 */
	private Map<String, HandlerResultCallBack> callbacks = new HashMap<String, HandlerResultCallBack>();
	
	int orderCounter = 1;

	Map<String, String> payConfig = null;

	private PayManager() {
	}

	public static PayManager getInstance() {
		return instance;
	}

	/**
	 * initialized becomes true only at the end of initWithActivity, so calling init(Application)
	 * alone does not satisfy this check.
	 */
	private void checkInit() {
		synchronized (instance) {
			if (!initialized) {
				throw new RuntimeException("not init error");
			}
		}
	}

	/**
	 * getString returns null until this has run.
	 */
	private void initResManager() {
		resManager = new ResourceParser(
				context);

		resManager.addPath(
				"weepay/main", "string",
				"values.xml");
		resManager.parse();// resource init
	}

	public final String getString(String s) {
		if (resManager != null) {
			return resManager.getString(s);
		}
		return null;
	}

	/**
	 * Runs the channels' Application hooks but loads no pay methods and leaves initialized false.
	 */
	public final void init(Application application) {
		context = application;

		loadProducts();
		loadPayConfig();
		
		// Needs channelKeys, so it has to follow loadProducts.
		loadApplications();
	}
	
	/**
	 * The activity reference must be set before loadPayMethods, which passes it to each channel's
	 * onInit, and products and pay_config must already be loaded, since channel keys and carrier
	 * settings come from them. A second load is skipped if init has already run.
	 */
	public final void initWithActivity(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
		context = activity.getApplicationContext();

		initResManager();
		loadProducts();
		loadPayConfig();
		loadPayMethods();

		initialized = true;
	}

	/**
	 * Returns the channel the HashMap iterates first; throws if none was loaded.
	 */
	public final AbstractPayMethod getPayMethod() {
		if(payMethods.values().size() == 0){
			throw new RuntimeException("not found fit pay method");
		}
		return payMethods.values().iterator()
				.next();
	}

	public final String getPayMethodKey() {
		return payMethods.keySet().iterator()
				.next();
	}

	@SuppressWarnings("unchecked")
	private boolean loadPayMethods() {
		for (String channelKey : channelKeys) {
			// Keys must be non-empty; the first letter is capitalized to form class names, e.g.
			// "egame" gives com.evlerio.weepay.pay.EgamePayMethod and EgameApplication.
			String classStem = channelKey.substring(0, 1).toUpperCase()
					+ channelKey.substring(1);
			final String classname = "com.evlerio.weepay.pay." + classStem
					+ "PayMethod";
			Class<?> clazz = null, applicationClazz = null;
			try {
				applicationClazz = Class.forName("com.evlerio.weepay.pay."
						+ classStem + "Application");
			} catch (ClassNotFoundException e1) {
			}
			try {
				clazz = Class.forName(classname);
			} catch (ClassNotFoundException e) {
				continue;
			}

			if (clazz != null) {
				PayMethodDef pmd = null;
				Class<?> annotatedClass;
				// When the optional Application class exists, its annotation is used instead of
				// the pay method's.
				if (applicationClazz != null) {
					pmd = applicationClazz.getAnnotation(PayMethodDef.class);
					annotatedClass = applicationClazz;
				} else {
					pmd = clazz.getAnnotation(PayMethodDef.class);
					annotatedClass = clazz;
				}
				// A channel class without PayMethodDef aborts initialization.
				if (pmd == null) {
					String msg = annotatedClass.getSimpleName()
							+ " not AnnotationPresent";
					Log2.error(TAG, msg);
					throw new RuntimeException(msg);
				}
				
				try {
					AbstractPayMethod.defaultResMask = getDefaultResMask();
					AbstractPayMethod.carrierVersion = isCarrierVersion();
					
					// Carrier builds keep a channel only if its resourceMask shares a bit with
					// default_p_list, e.g. mask 3 with list "2" gives 2 and loads, while list "4"
					// gives 0 and skips. Other builds skip carrierOnly channels whose carrierCode
					// is not the device's carrier.
					if (isCarrierVersion()) {
						if ((pmd.resourceMask() & getDefaultResMask()) == 0) {
							continue;
						} else {
							Log2.warn(TAG, "remember ref all res");
						}
					} else if (pmd.carrierOnly()
							&& pmd.carrierCode() != DeviceInfo.getCarrier(context)) {
						continue;
					}

					AbstractPayMethod payMethod = (AbstractPayMethod) clazz
							.newInstance();
					// If the activity is gone, loading stops and the remaining keys are not
					// processed.
					if (activityRef.get() == null) {
						Log2.error(TAG,
								" activity had finish!!!");
						return false;
					}

					payMethod.payMethodDef = pmd;
					payMethod.onInit(activityRef.get());

					if (payMethod.isEnabled()) {
						payMethods.put(pmd.channelKey(), payMethod);
						Log2.info(TAG,
								"  pay mehtod " + pmd.displayName()
										+ " load success ");
					} else {
						Log2.warn(TAG,
								"  pay mehtod " + pmd.displayName()
										+ " not enable !!!");
					}
				} catch (Exception e) {
					// Any exception while filtering, creating or initializing ends the loop, so
					// the remaining keys are not tried.
					Log2.exception(TAG, " new Instance error", e);
					break;
				}
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private boolean loadApplications() {
		for (String channelKey : channelKeys) {
			String classStem = channelKey.substring(0, 1).toUpperCase()
					+ channelKey.substring(1);
			final String classname = "com.evlerio.weepay.pay." + classStem
					+ "Application";
			Class<?> clazz = null;
			try {
				clazz = Class.forName(classname);
			} catch (ClassNotFoundException e) {
			}
			if (clazz != null) {
				PayMethodDef pmd = clazz.getAnnotation(PayMethodDef.class);

				if (pmd == null) {
					String msg = clazz.getSimpleName()
							+ " not AnnotationPresent";
					Log2.error(TAG, msg);
					throw new RuntimeException(msg);
				}

				try {
					AbstractPayMethod.defaultResMask = getDefaultResMask();
					AbstractPayMethod.carrierVersion = isCarrierVersion();
					
					if (isCarrierVersion()) {
						if ((pmd.resourceMask() & getDefaultResMask()) == 0) {
							continue;
						} else {
							Log2.warn(TAG, "remember ref all res");
						}
					} else if (pmd.carrierOnly()&&pmd.carrierCode() != DeviceInfo.getCarrier(context)) {
						continue;
					}
					
					ApplicationInterface applicationInterface = (ApplicationInterface) clazz
							.newInstance();
					applicationInterface.onAppInit((Application) context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	
	private void purchase(Activity activity, String productId,
			HandlerResultCallBack handler) {
		purchaseProduct(activity, productId, handler);
	}
	
	public final void purchaseProduct(Activity activity, String identifier,
			HandlerResultCallBack handler) {
		checkInit();
		Log2.info(TAG,
				"purchaseProduct(Activity, String, String, String, PluginResultHandler)");
		Log2.info(TAG, "identifier=" + identifier);

		if (!payMethods.isEmpty()) {
			String umengTag = payMethods.keySet().iterator()
					.next()
					+ EventTracker.PAY_BEGIN_SUFFIX;
			MobclickAgent.onEvent(WeePaySession.getInstance().getContext(), umengTag);
		}

		// The order ID is taken before validation, so a rejected request still advances the
		// counter.
		String orderId = nextOrderId(identifier);

		// Unknown identifiers and an empty channel set both report ERROR with a localized message
		// and never reach PayActivity.
		if (!itemsByIdentifier.keySet().contains(identifier)) {
			Result result = new Result(Result.Status.ERROR, resManager.getString("payment_item_not_found"));
			if (handler != null) {
				handler.onResultEvent(result);
			}
			return;
		}
		if (payMethods.size() == 0) {
			Result result = new Result(Result.Status.ERROR, resManager.getString("no_propriate_pay_method"));
			if (handler != null) {
				handler.onResultEvent(result);
			}
			return;
		}
		
		// Registered after validation, so early errors leave no entry in the map. PayActivity is
		// expected to report back through onTransactionEnd with this orderId.
		callbacks.put(orderId, handler);
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("identifier", identifier);
		intent.putExtra("orderId", orderId);
		activity.startActivity(intent);
	}
	
	public final void showExit(Activity activity,
			final HandlerResultCallBack handler) {
		checkInit();

		Log2.info(TAG, "showExit(Activity activity, final HandlerResultCallBack handler)");
		Class<?>[] parameterTypes = new Class<?>[] { Activity.class,
				HandlerResultCallBack.class };
		Object[] args = new Object[] { activity, handler };

		// Any exception, including getPayMethod finding no channel, is reported to the handler as
		// CANCEL.
		try {
			getPayMethod().invoke("showExit", parameterTypes, args);
		} catch (Exception e) {
			if (handler != null) {
				handler.onResultEvent(new Result(Result.Status.CANCEL));
			}
		}
	}
	
	public final void viewMoreGames(Activity activity) {
		checkInit();

		Log2.info(TAG, "viewMoreGames(Activity context)");
		Class<?>[] parameterTypes = new Class<?>[] { Activity.class };
		Object[] args = new Object[] { activity };
		try {
			getPayMethod().invoke("viewMoreGames", parameterTypes, args);
		} catch (Exception e) {
		}
	}
	
	public final boolean isMusicEnabled() {
		checkInit();
		Log2.info(TAG, "isMusicEnabled()");
		// Stays false if the call fails. Null types and args select the no-argument method, which
		// answers true unless a channel overrides it.
		boolean flag = false;
		try {

			flag = (Boolean) getPayMethod().invoke("isMusicEnabled", null, null);
		} catch (Exception e) {
		}
		return flag;
	}
	
	/**
	 * Synchronized, so concurrent purchases get distinct suffixes; e.g. "gem" with counter 12
	 * yields "gem12" and leaves 13.
	 */
	private synchronized String nextOrderId(String identifier) {
		return identifier + orderCounter++;
	}
	
	/**
	 * Does nothing once products is set. A missing asset throws at once; a JSON syntax error is
	 * logged and then also ends in a RuntimeException, because products stays null.
	 */
	private void loadProducts() {
		if (products == null) {
			InputStream inputStream = null;
			AssetManager assetManager = context.getAssets();
			try {
				inputStream = assetManager
						.open("weepay/products.txt");
			} catch (IOException e) {
				throw new RuntimeException("config file error!", e);
			}
			String json = IoUtils.readString(inputStream);
			Gson gson = new Gson();
			try {
				products = gson.fromJson(json, Products.class);
				indexProducts();
			} catch (JsonSyntaxException e) {
				Log.e(TAG, "json转化错误", e);
			}
			if (products == null) {
				throw new RuntimeException(
						" read  weepay/config/products.txt  error");
			}
		}

	}

	/**
	 * An open failure is only printed; a parse failure or an empty result throws, since payConfig
	 * stays null.
	 */
	private void loadPayConfig() {
		if (payConfig == null) {
			InputStream inputStream = null;
			AssetManager assetManager = context.getAssets();
			try {
				inputStream = assetManager
						.open("weepay/pay_config.txt");
			} catch (IOException e) {
				e.printStackTrace();
			}
			String json = IoUtils.readString(inputStream);
			Gson gson = new Gson();
			try {
				payConfig = gson.fromJson(json,
						new ConfigTypeToken(this).getType());
			} catch (JsonSyntaxException e) {
				Log.e(TAG, "json转化错误", e);
			}
			if (payConfig == null) {
				throw new RuntimeException(
						" read  weepay/config/pay_config.txt  error");
			}
			PayConfig.config = payConfig;
			Log2.info(TAG,
					"load pay_config success is_carrier_version: "
							+ isCarrierVersion());
		}
	}

	/**
	 * The bundle must hold identifier, which is used only for logging; an orderId with no
	 * registered callback is only logged.
	 */
	public final void onTransactionEnd(String orderId, Bundle bundle, Result result) {
		String identifier = bundle.getString("identifier");

		Result.Status status = result.getStatus();
		Log2.info(TAG, "end transaction [identifier=" + identifier + ", status="
				+ status + "]");

		if (callbacks.containsKey(orderId)) {
			HandlerResultCallBack callback = callbacks.get(orderId);
			// Each callback fires at most once and is removed afterwards; a purchase may have none.
			if (callback != null) {
				callback.onResultEvent(result);
			}
			callbacks.remove(orderId);
		}else{
			Log2.error(TAG, "not found callback orderId: "+orderId );
		}
	}
	
	/**
	 * A later item with the same identifier replaces an earlier one. Channel keys are the union of
	 * all payConfig keys, e.g. one item with egame and x and another with egame give {egame, x}.
	 */
	private void indexProducts() {
		for (Item item : products.result) {
			itemsByIdentifier.put(item.product.identifier, item);
			if (item.payConfig != null) {
				for (String s : item.payConfig.keySet()) {
					channelKeys.add(s);
				}
			}
		}
	}
	
	public final Item getItem(String identifier) {
		
		return itemsByIdentifier.get(identifier);
	}
	
	/**
	 * default_p_list is hex: "1F" gives 31, and an empty value gives -1, whose all-set bits let
	 * any nonzero resourceMask pass. Non-hex text throws NumberFormatException.
	 */
	private int getDefaultResMask() {
		String value = payConfig.get("default_p_list");
		if (value.equals("")) {
			return -1;
		}
		return Integer.parseInt(value, 16);
	}
	
	/**
	 * Only the exact strings "true" and "1" count, so "TRUE" is false. Both keys must be present
	 * in pay_config, since equals is called on the lookup result.
	 */
	private boolean isCarrierVersion() {
		String value = payConfig.get("is_carrier_version");
		return value.equals("true") || value.equals("1");
	}
}
