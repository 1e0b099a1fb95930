/*
 * Process-wide session holding credentials, device identifiers and a User-Agent string, built once
 * from the application context by getInstance(Context) and read afterwards through getInstance().
 * Values live in a key-value store guarded by a ReentrantLock. refreshFields copies the
 * credential, token and User-Agent entries into fields that the getters read, so a value put with
 * putValue reaches getConsumerKey and the other field getters only after refreshFields runs. The
 * session also records activities as weak references and can finish them all, then end the process
 * after a delay through a main-looper handler.
 */
package com.evlerio.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

public final class WeePaySession {
	private static volatile WeePaySession instance;// 实例
	/**
	 * Public keys let callers put entries that refreshFields later copies into the matching
	 * fields.
	 */
	public final static String consumerKeyName = "consumer_key";
	public final static String consumerSecretName = "consumer_secret";
	public final static String isLandScapeName = "isLandScape";
	public final static String accessTokenName = "access_token";
	public final static String tokenSecretName = "token_secret";
	public final static String userAgentName = "user_agent";
	public final static String isTokenReadyName = "is_token_ready";
	public final static String aMetaName = "a_meta";
	public final static String pMetaName = "p_meta";
	private final static String udidName = "udid";
	private final static String nudidName = "nudid";
	private final static String cacheTag = "WeePayCache";
	/**
	 * Always the application context, since the private constructor is only called from
	 * getInstance(Context).
	 */
	private Context context;

	private ReentrantLock lock = new ReentrantLock();// 锁对象
	private String consumerKey;
	private String consumerSecret;
	private String tokenSecret;
	private String accessToken;
	private boolean isTokenReady;
	/**
	 * Shared by every setter and getter; all access except getValue and isLandScape takes lock.
	 */
	private HashMap<String, Object> store = new HashMap<String, Object>();
	private String userAgent = null;

	private final static byte[] instanceLock = new byte[0];// 实例同步锁对象
	/**
	 * Created lazily by setCurrentActivity and holding each activity passed to it in call order,
	 * newest last, until scheduleKill clears it.
	 */
	private LinkedList<WeakReference<Activity>> activityStack;

	private WeakReference<Activity> currentActivity;// 当前的Activity

	private WeePaySession(Context context) {
		this.context = context;
		String udid = DeviceInfo.getUdid(context);
		String nudid = UdidProvider.resolveDeviceId(context);
		// Builds key:value pairs separated by ';' inside "WeePay/1.0(...)", e.g.
		// "WeePay/1.0(android:<release>;channel:<channel_id>;udid:<nudid>;...;encoded:true)"; the
		// udid pair carries the UdidProvider value, while the udid entry in store keeps the
		// DeviceInfo one.
		StringBuilder ua = new StringBuilder(256);
		// URL-encoding the game name turns ':' and ';' into %3A and %3B, so the name cannot split
		// a pair.
		ua.append("WeePay/1.0(").append("android")
				.append(":")
				.append(android.os.Build.VERSION.RELEASE).append(";")
				.append("channel").append(":")
				.append(MetaDataReader.getInstance(context).getValue("channel_id"))
				.append(";").append("udid").append(":").append(nudid).append(";")
				.append("app_version").append(":")
				.append(DeviceInfo.getAppVersion(context)).append(";").append("package")
				.append(":").append(context.getPackageName()).append(";")
				.append("sdk_version").append(":")
				.append(MetaDataReader.getInstance(context).getValue("sdk_version"))
				.append(";").append("network_type").append(":")
				.append(DeviceInfo.getNetworkType(context))
				.append(";").append("imei").append(":")
				.append(DeviceInfo.getImei(context))
				.append(";").append("device_brand").append(":")
				.append(android.os.Build.BRAND)
				.append(";").append("device_model").append(":")
				.append(android.os.Build.MODEL)
				.append(";").append("resolution").append(":")
				.append(DeviceInfo.getResolution(context)).append(";")
				.append("lang").append(":").append(IoUtils.getLocaleName()).append(";")
				.append("cpu_freq").append(":").append(DeviceInfo.getCpuFreq()).append(";")
				.append("game_name")
				.append(":").append(URLEncoder.encode(DeviceInfo.getGameName(context))).append(";")
				.append("encoded").append(":")
				.append("true").append(")");

		Log2.log(cacheTag, "User-Agent:" + ua.toString());
		// Each put takes the lock on its own; the refreshFields call that follows copies the
		// User-Agent into its field, so getUserAgent works as soon as construction ends.
		lock.lock();
		store.put(udidName, udid);
		lock.unlock();
		lock.lock();
		store.put(nudidName, nudid);
		lock.unlock();
		lock.lock();
		store.put(userAgentName, ua.toString());
		lock.unlock();
		refreshFields();
	}

	/**
	 * 获取已初始化的实例
	 * 
	 * @return <code>WeePaySession</code>
	 */
	public static WeePaySession getInstance() {
		// Returns a session only after getInstance(Context) has built one; before that it throws
		// rather than returning null.
		if (instance == null) {
			throw new RuntimeException("get(Context) never called");
		}
		return instance;
	}

	/**
	 * 获取Application的Context
	 * @return Application Context
	 */
	public final Context getContext() {
		return this.context;
	}

	/**
	 * 获取实例
	 * 
	 * @param context 上下文
	 * @return <code>WeePaySession</code>
	 * @throws NullPointerException when context is null
	 */
	public static WeePaySession getInstance(Context context) {
		// The outer check skips locking once the instance exists. The inner check stops two
		// threads that both saw null from building two sessions. The field is volatile, so no
		// thread sees a half-built session.
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					// 只保存Application Context
					instance = new WeePaySession(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * Rebuilds the same User-Agent from current device state, overwriting the udid, nudid and
	 * user_agent entries and refreshing fields; metadata lookups use the stored application
	 * context, the other values the context passed in.
	 */
	private void initUserAgent(Context context) {
		String udid = DeviceInfo.getUdid(context);
		String nudid = UdidProvider.resolveDeviceId(context);
		StringBuilder ua = new StringBuilder(256);
		ua.append("WeePay/1.0(").append("android")
		.append(":")
		.append(android.os.Build.VERSION.RELEASE).append(";")
		.append("channel").append(":")
		.append(MetaDataReader.getInstance(this.context).getValue("channel_id"))
		.append(";").append("udid").append(":").append(nudid).append(";")
		.append("app_version").append(":")
		.append(DeviceInfo.getAppVersion(context)).append(";").append("package")
		.append(":").append(context.getPackageName()).append(";")
		.append("sdk_version").append(":")
		.append(MetaDataReader.getInstance(this.context).getValue("sdk_version"))
		.append(";").append("network_type").append(":")
		.append(DeviceInfo.getNetworkType(context))
		.append(";").append("imei").append(":")
		.append(DeviceInfo.getImei(context))
		.append(";").append("device_brand").append(":")
		.append(android.os.Build.BRAND)
		.append(";").append("device_model").append(":")
		.append(android.os.Build.MODEL)
		.append(";").append("resolution").append(":")
		.append(DeviceInfo.getResolution(context)).append(";")
		.append("lang").append(":").append(IoUtils.getLocaleName()).append(";")
		.append("cpu_freq").append(":").append(DeviceInfo.getCpuFreq()).append(";")
		.append("game_name")
		.append(":").append(URLEncoder.encode(DeviceInfo.getGameName(context))).append(";")
		.append("encoded").append(":")
		.append("true").append(")");

		Log2.log(cacheTag, "User-Agent:" + ua.toString());
		lock.lock();
		store.put(udidName, udid);
		lock.unlock();
		lock.lock();
		store.put(nudidName, nudid);
		lock.unlock();
		lock.lock();
		store.put(userAgentName, ua.toString());
		lock.unlock();
		refreshFields();
	}
	
	/**
	 * Read from app metadata on each call, not from store.
	 */
	public final String getChannelId(){
		return MetaDataReader.getInstance(context).getValue("channel_id");
	}
	
	public final String getUmengKey(){
		return MetaDataReader.getInstance(context).getValue("umeng_key");
	}
	

	/**
	 * Requires a Boolean stored under isLandScapeName; unboxing a missing entry throws
	 * NullPointerException.
	 */
	private boolean isLandScape() {
		return (Boolean) store.get(isLandScapeName);
	}

	/**
	 * 将需要缓存的值放入缓存
	 * 
	 * @param propName 名字
	 * @param value 值
	 */
	public final void putValue(final String propName, final Object value) {
		// New keys and null values are stored as given; field-backed getters see them only after
		// refreshFields.
		lock.lock();
		store.put(propName, value);
		lock.unlock();
	}

	/**
	 * 从缓存中获取属性值
	 * 
	 * @param value 名字
	 * @return 值
	 */
	private Object getValue(final String value) {
		// Reads store without taking lock, unlike the public getters.
		return store.get(value);
	}

	/**
	 * 将缓存中的值下载到本实例的字段中。
	 */
	public final void refreshFields() {
		// Missing entries set the matching fields to null and isTokenReady to false; a value of
		// another type under these keys throws ClassCastException.
		lock.lock();
		consumerKey = (String) store.get(consumerKeyName);
		consumerSecret = (String) store.get(consumerSecretName);
		accessToken = (String) store.get(accessTokenName);
		tokenSecret = (String) store.get(tokenSecretName);
		Boolean flag = (Boolean) store.get(isTokenReadyName);
		isTokenReady = flag != null ? flag.booleanValue() : false;
		userAgent = (String) store.get(userAgentName);
		lock.unlock();
	}

	/**
	 * 获取consumerKey
	 * 
	 * @return consumerKey
	 */
	public final String getConsumerKey() {
		String value = null;
		// Reading under the lock makes this thread see the last value written by refreshFields on
		// another thread.
		lock.lock();
		value = consumerKey;
		lock.unlock();
		return value;
	}

	/**
	 * 获取consumerSecret
	 * 
	 * @return consumerSecret
	 */
	public final String getConsumerSecret() {
		String value = null;
		lock.lock();
		value = consumerSecret;
		lock.unlock();
		return value;
	}

	/**
	 * 获取accessToken
	 * 
	 * @return accessToken
	 */
	public final String getAccessToken() {
		String value = null;
		lock.lock();
		value = accessToken;
		lock.unlock();
		return value;
	}

	/**
	 * 获取tokenSecret
	 * 
	 * @return tokenSecret
	 */
	public final String getTokenSecret() {
		String value = null;
		lock.lock();
		value = tokenSecret;
		lock.unlock();
		return value;
	}

	/**
	 * 获取isTokenReady
	 * 
	 * @return isTokenReady
	 */
	public final boolean isTokenReady() {
		boolean value = false;
		lock.lock();
		value = isTokenReady;
		lock.unlock();
		return value;
	}
	
	/**
	 * 获取userAgent
	 * 
	 * @return userAgent
	 */
	public final String getUserAgent() {
		String value = null;
		lock.lock();
		value = userAgent;
		lock.unlock();
		return value;
	}

	/**
	 * 获取UDID
	 * 
	 * @return UDID
	 */
	public final String getUdid() {
		// Reads store directly, so it reflects the latest udid entry without refreshFields.
		String value = null;
		lock.lock();
		value = (String) store.get(udidName);
		lock.unlock();
		return value;
	}

	/**
	 * 获取NUDID
	 * 
	 * @return NUDID
	 */
	public final String getNudid() {
		String value = null;
		lock.lock();
		value = (String) store.get(nudidName);
		lock.unlock();
		return value;
	}
	
	private String getSdkVersion(){
		return MetaDataReader.getInstance(context).getValue("sdk_version");
	}

	/**
	 * Clears the previous weak reference before replacing it, then appends a separate reference to
	 * activityStack; passing the same activity twice adds two entries.
	 */
	private void setCurrentActivity(Activity activity) {
		if (null == activity) {
			throw new NullPointerException(
					"null passed to setCurrentActivity(Activity)");
		}
		if (null != currentActivity) {
			currentActivity.clear();
		}
		currentActivity = new WeakReference<Activity>(activity);
		if (null == activityStack) {
			activityStack = new LinkedList<WeakReference<Activity>>();
		}
		activityStack.add(new WeakReference<Activity>(activity));
	}

	/**
	 * Null when none was set or the activity has been garbage collected.
	 */
	private Activity getCurrentActivity() {
		return null != currentActivity ? currentActivity.get() : null;
	}

	private final static long minDelayMillis = 1500L;
	/**
	 * Static, built on the main looper when the class loads, and shared by every session; any
	 * message it handles ends the process.
	 */
	private static Handler handler = new KillProcessHandler(Looper
			.getMainLooper());

	// 关闭所有已记录的Activity，延时后结束进程
	private void scheduleKill(long delayMillis) {
		if (null != activityStack) {
			// Walks newest to oldest, finishing only activities still reachable, then empties the
			// stack so a later call starts from nothing.
			for (int i = activityStack.size() - 1; i >= 0; --i) {
				Activity a = activityStack.get(i).get();
				if (null != a) {
					a.finish();
				}
			}
			activityStack.clear();
		}
		// Delays are raised to at least 1500 ms: 200 becomes 1500, 3000 stays 3000.
		if (delayMillis <= minDelayMillis) {
			delayMillis = minDelayMillis;
		}
		
		// Message code 0 is what isKillScheduled looks for.
		handler.sendEmptyMessageDelayed(0, delayMillis);
	}

	/**
	 * 是否已调用 {@link WeePaySession#scheduleKill(long)}
	 * @return <code>true</code> 如果已调用<br><code>false</code> 未调用
	 */
	private static boolean isKillScheduled() {
		// True while the delayed kill message is still waiting in the main queue.
		return handler.hasMessages(0);
	}

	private final static void doNothing() {
	}
}
