package com.evlerio.weepay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.egame.terminal.paysdk.EgamePay;

import com.evlerio.util.WeePaySession;
import com.evlerio.weepay.config.PayConfig;
import com.evlerio.weepay.pay.PayManager;
import com.evlerio.weepay.user.LoginManager;
import com.evlerio.weepay.user.OAuthMachine;
import com.evlerio.weepay.user.UserAuthFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The game's side for tests: the SDK's singletons live as long as the JVM, so each test starts
 * them anew here.
 */
public final class SdkTestSupport {

    /** Clears the process-wide state, as a new process would have it. */
    public static void reset() throws Exception {
        if (PaySDK.sApiHandler != null) {
            // Quitting its looper ends the old api thread. reset leaves the handler null.
            PaySDK.sApiHandler.getLooper().quit();
            PaySDK.sApiHandler = null;
        }
        PaySDK.sHasInitializingDone = false;
        // PayManager and LoginManager get new instances through their private constructors. The
        // session alone is set to null.
        setStatic(PayManager.class, "instance", newSingleton(PayManager.class));
        setStatic(WeePaySession.class, "instance", null);
        setStatic(LoginManager.class, "instance", newSingleton(LoginManager.class));
        OAuthMachine provider = (OAuthMachine) getStatic(UserAuthFactory.class, "provider");
        if (provider != null) {
            // The old provider is shut down before being dropped, so its work does not reach the
            // next test.
            provider.shutdown();
            setStatic(UserAuthFactory.class, "provider", null);
        }
        PayConfig.carrierVersion = false;
        PayConfig.config = null;
        EgamePay.setPaid(false);
        // Clearing the log means logged only sees lines from this test.
        ShadowLog.clear();
    }

    private static Object newSingleton(Class<?> type) throws Exception {
        // This needs a no-argument constructor. setAccessible is there because it is private.
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The null target is for static fields. A static final field would still refuse the set.
        field.set(null, value);
    }

    public static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    public static void setSim(String operator) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator(operator);
    }

    /** A new, empty meta-data bundle in the game's manifest. */
    public static Bundle metaData() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        // This replaces the game's manifest meta-data. MetaDataReader reads it again on each call,
        // so later puts are seen.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        return metaData;
    }

    /** A fresh start on a device with this SIM, through sdkInit until init completes. */
    public static Activity start(String simOperator) throws Exception {
        reset();
        setSim(simOperator);
        // onApplicationCreate runs before sdkInit, as in an app.
        PaySDK.onApplicationCreate(RuntimeEnvironment.getApplication());
        return init();
    }

    /** A fresh start of a carrier build (is_carrier_version true) on a device without a SIM. */
    public static Activity startCarrierBuild() throws Exception {
        reset();
        setSim("");
        PaySDK.onApplicationCreate(RuntimeEnvironment.getApplication());
        // reset leaves PayConfig.config null, so the key can only be put after
        // onApplicationCreate.
        PayConfig.config.put("is_carrier_version", "true");
        return init();
    }

    public static Activity init() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PaySDK.sdkInit(activity, new PaySettings("game-key", "game-secret"));
        // sdkInit completes asynchronously, so this polls up to 200 × 50 ms, about 10 s.
        for (int i = 0; i < 200 && !PaySDK.isSdkInitCompleted(); i++) {
            Thread.sleep(50);
        }
        assertTrue("sdkInit did not complete", PaySDK.isSdkInitCompleted());
        return activity;
    }

    /** Waits until the api thread has run what was posted, then runs the main thread's queue. */
    public static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The api queue runs in order, so the latch opens only after everything posted earlier.
        // Waiting more than 10 s fails the test.
        PaySDK.sApiHandler.post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // This runs what the api thread posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether one line with this tag contains all the texts. */
    public static boolean logged(String tag, String... texts) {
        // All texts must be in the same line. With no texts, any line with the tag matches.
        return ShadowLog.getLogsForTag(tag).stream()
                .anyMatch(log -> Arrays.stream(texts).allMatch(log.msg::contains));
    }
}
