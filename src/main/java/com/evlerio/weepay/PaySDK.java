/*
 * A static front end for the pay SDK. The app calls onApplicationCreate from Application.onCreate,
 * which sets the carrier flag and prepares the session and PayManager. It then calls sdkInit from
 * an activity, which starts one background "api_call_thread", stores the settings in the session,
 * sets up analytics, and queues PayManager.initWithActivity; when that finishes, the done flag is
 * set. Each public operation first calls checkInit, which throws until sdkInit has created the
 * thread, then queues its work there. Exit and buy results are posted back to the main thread,
 * while query methods return fallback values until the done flag is set.
 */
package com.evlerio.weepay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evlerio.util.DeviceInfo;
import com.evlerio.util.ToastUtil;
import com.evlerio.util.WeePaySession;
import com.evlerio.weepay.config.PayConfig;
import com.evlerio.weepay.pay.PayManager;
import com.evlerio.weepay.user.LoginManager;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.Set;

public abstract class PaySDK {

	private static final String TAG = "PaySdk";

	/**
	 * Bound to the main looper, so exit and buy callbacks run on the UI thread; ToastUtil also
	 * gets this handler.
	 */
	protected static final Handler sMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Stays null until the first sdkInit, and checkInit treats null as "not initialised". Work
	 * posted here runs one task at a time in post order, so an operation queued right after
	 * sdkInit still runs after initWithActivity.
	 */
	protected static Handler sApiHandler;

    /**
     * Written on the api thread and read from any thread; volatile, so each reader sees it at once.
     */
    protected static volatile boolean sHasInitializingDone = false;

	/** 程序入口，外部程序在初始化的时候首先调用该方法 */
	public static synchronized void onApplicationCreate(Application application) {
		String channel = DeviceInfo.getMetaData(application, "cn.nearapp.weepay");
		// The flag is only ever set to true here, never reset, so a matching metadata value sticks
		// for the process.
		if (channel != null && !TextUtils.isEmpty(channel)) {
			if(channel.equals("2b2dd4603ada2a842657ef65412a8a24")){
				PayConfig.carrierVersion = true;
			}
		}
        WeePaySession.getInstance(application);
        PayManager.getInstance().init(application);
	}

    public static synchronized void sdkInit(final Activity activity, PaySettings settings) {
        //根据渠道元数据判断是否为运营商版本
        String channel = DeviceInfo.getMetaData(activity.getApplicationContext(), "cn.nearapp.weepay");
        if (!TextUtils.isEmpty(channel)) {
            if (channel.equals("2b2dd4603ada2a842657ef65412a8a24")) {
                PayConfig.carrierVersion = true;
            }
        }

        // The thread is created only once because the method is synchronized. A second sdkInit
        // reuses it but still rewrites the session and queues another initWithActivity.
        if (sApiHandler == null) {
            final HandlerThread thread = new HandlerThread("api_call_thread", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            sApiHandler = new Handler(thread.getLooper());
        }

        // Runs synchronously on the caller's thread before the post, so the key, secret and
        // orientation are already in the session when initWithActivity runs.
        initWeeCache(activity, settings);
        ToastUtil.init(sMainHandler, activity.getApplicationContext(), settings.isLandScape);
        sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                PayManager.getInstance().initWithActivity(activity);

                // Until this point getSoundStatus, getChannelId and isOperaterVersion return their
                // fallbacks or warn.
                sHasInitializingDone = true;
            }
        });
    }

	/**
	 * 作为判断是否是 运营商版本
	 */
	private static void initCarrierVersion(Context context) {
		String channel = DeviceInfo.getMetaData(context, "cn.nearapp.weepay");
		if (channel != null && !TextUtils.isEmpty(channel)) {
			if(channel.equals("2b2dd4603ada2a842657ef65412a8a24")){
				PayConfig.carrierVersion = true;
			}
		}
	}

    /**
     * The settings are written and refreshFields is called first; only then are the analytics app
     * key and channel read from the session.
     */
    private static void initWeeCache(Activity activity, PaySettings settings) {
        WeePaySession.getInstance(activity.getApplicationContext());
        WeePaySession.getInstance().putValue("consumer_key", settings.key);
        WeePaySession.getInstance().putValue("consumer_secret", settings.secret);
        WeePaySession.getInstance().putValue("isLandScape", settings.isLandScape);
        WeePaySession.getInstance().refreshFields();

        MobclickAgent.updateOnlineConfig(activity.getApplicationContext());
        // Analytics debug mode follows the carrier flag, which was set just before in sdkInit.
        MobclickAgent.setDebugMode(PayConfig.carrierVersion);
        AnalyticsConfig.setAppkey(activity.getApplicationContext(), WeePaySession.getInstance().getUmengKey());
        AnalyticsConfig.setChannel(WeePaySession.getInstance().getChannelId());
        // Reports the init activity as resumed; after that, the app's onPause and onResume calls
        // forward to the same agent.
        MobclickAgent.onResume(activity);
    }

    /**
     * Checks only that sdkInit created the handler, not that init finished, so calls made in
     * between pass and are queued behind initWithActivity.
     */
    protected static void checkInit() {
        if (sApiHandler == null) {
            throw new IllegalStateException("please invoke PaySDK.initialize() first");
        }
    }

    public static void onPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }

    public static void onResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    /**
     * Return values of getSoundStatus; SOUND_STATUS_LAST_SET means init has not completed, so no
     * current value is known.
     */
    public static final int SOUND_STATUS_ON = 1;
    public static final int SOUND_STATUS_OFF = 2;
    public static final int SOUND_STATUS_LAST_SET = 3;

    public static int getSoundStatus() {
        checkInit();
        int result;
        if (!sHasInitializingDone) {
            printUninitWarning();
            result = SOUND_STATUS_LAST_SET;
        } else {
            // Queried directly on the caller's thread, not through the api handler.
            result = PayManager.getInstance().isMusicEnabled() ? SOUND_STATUS_ON : SOUND_STATUS_OFF;
        }
        return result;
    }

    public static void showMoreGamesPage(final Activity activity) {
        checkInit();

        sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                PayManager.getInstance().viewMoreGames(activity);
            }
        });
    }

    /**
     * Returns PayConfig.carrierVersion; before init completes it also prints a warning.
     */
    public static boolean isOperaterVersion() {
        checkInit();
        if (!sHasInitializingDone) {
            printUninitWarning();
        }
        return PayConfig.carrierVersion;
    }

    /**
     * Skips checkInit, so it can be polled before sdkInit without throwing; it returns false then.
     */
    public static boolean isSdkInitCompleted() {
        return sHasInitializingDone;
    }

    private static void printUninitWarning() {
        Log.w(TAG, "should call this method after isSdkInitCompleted() returned true");
    }

    /**
     * Returns "" before init completes and the session's channel id afterwards.
     */
    public static String getChannelId() {
        checkInit();

        String result = null;
        if (!sHasInitializingDone) {
            printUninitWarning();
            result = "";
        } else {
            result = WeePaySession.getInstance().getChannelId();
        }
        return result;
    }

    public static void showExitPage(final Activity activity, final ExitCallback cb) {
        checkInit();

        sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Status OK maps to onExitSuccess and any other status to onExitCancel. A null cb
                // drops the result, but the exit page is still shown.
                final HandlerResultCallBack callback = new HandlerResultCallBack() {
                    @Override
                    public void onResultEvent(final Result result) {
                        final Result.Status status = result.getStatus();
                        if (cb != null) {
                            sMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (status == Result.Status.OK) {
                                        cb.onExitSuccess();
                                    } else {
                                        cb.onExitCancel();
                                    }
                                }
                            });
                        }
                    } };

                PayManager.getInstance().showExit(activity, callback);
            }
        });
    }

    public static interface ExitCallback {
        public void onExitSuccess();
        public void onExitCancel();
    }


    /**
     * The constants name the keys the login bundle is expected to hold; the bundle actually gets
     * whatever keys the returned JSON object has.
     */
    public static interface LoginListener {

        public static String EXTRAS_OPEN_ID     = "open_id";
        public static String EXTRAS_SESSION_ID     = "session_id";
        public static String EXTRAS_GAME_ID     = "game_id";
        public static String EXTRAS_EXTRA_INFO  = "extra_info";


        public void onLoginSuccess(Bundle bundle);
        public void onLoginCancel();
    }

    public static void showLoginPage(final Activity activity,  final String extraInfo, final LoginListener listener) {
        checkInit();

        sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                final HandlerResultCallBack callback = new HandlerResultCallBack() {
                    @Override
                    public void onResultEvent(Result result) {
                        // Unlike exit and buy, the listener is called directly on whichever thread
                        // delivers the result, not posted to the main thread.
                        if(listener != null) {
                            final Object rawMsg = result.getRawMessage();
                            // Any raw message that is not a JsonObject, including null, counts as
                            // a cancel.
                            if (rawMsg instanceof JsonObject){
                               final Set<Map.Entry<String, JsonElement>> entrySet = ((JsonObject)rawMsg).entrySet();

                                Bundle returnData = new Bundle();
                                for(Map.Entry<String, JsonElement> entry : entrySet) {
                                    // Each value is turned into a string, e.g.
                                    // {"open_id":"42","game_id":7} gives open_id "42" and game_id
                                    // "7".
                                    returnData.putString(entry.getKey(), entry.getValue().getAsString());
                                }
                                listener.onLoginSuccess(returnData);
                            } else {
                                listener.onLoginCancel();
                            }
                        }
                    }
                };
                LoginManager.getInstance().login(activity, extraInfo, callback);
            }
        });
    }

    /**
     * Both methods receive the productIdentifier that was passed to buyProduct, so one callback
     * can serve several purchases.
     */
    public static interface BuyCallback {
        public void onBuySuccess(String productIdentifier);
        public void onBuyFail(String productIdentifier, String condition);
    }

    public static void buyProduct(final Activity activity, final String productIdentifier,
                                 final BuyCallback cb) {
        checkInit();

        sApiHandler.post(new Runnable() {
            @Override
            public void run() {
                final HandlerResultCallBack callback = new HandlerResultCallBack() {
                    @Override
                    public void onResultEvent(Result result) {
                        // Status and message are read before the post, so the main-thread runnable
                        // uses these captured values; the message becomes the failure condition.
                        final Result.Status status = result.getStatus();
                        final String message = result.getMessage();
                        if ( cb != null ) {
                            sMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (status == Result.Status.OK) {
                                        cb.onBuySuccess(productIdentifier);
                                    } else {
                                        cb.onBuyFail(productIdentifier, message);
                                    }
                                }
                            });
                        }
                    }};

                PayManager.getInstance().purchaseProduct(activity, productIdentifier, callback);
            }
        });
    }
}
