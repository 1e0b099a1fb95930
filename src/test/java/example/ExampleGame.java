/*
 * A runnable demo in which a game drives the SDK under Robolectric, calling each entry point once
 * and printing what comes back. It initialises the SDK, buys two items, opens the more-games and
 * exit pages, shows the login page, and runs a device login against a local SignInServer. Every
 * callback adds a String to one queue, and awaitAnswer idles the main looper between polls of that
 * queue. print writes each answer with the MobclickAgent and Egame log lines and the latest toast,
 * then clears both so each call shows only its own output.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.evlerio.weepay.PayApplication;
import com.evlerio.weepay.PaySDK;
import com.evlerio.weepay.PaySettings;
import com.evlerio.weepay.config.PayConfig;
import com.evlerio.weepay.ui.PayActivity;
import com.evlerio.weepay.user.DeviceUserMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import signin.SignInServer;

/**
 * A short game on the SDK, with Robolectric as its phone: it uses each call once and prints what
 * it gets back. Run it with: mvn -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGame.Phone.class)
public class ExampleGame {

    /** The game's Application on a phone whose SIM is China Telecom's (operator 46003). */
    public static class Phone extends PayApplication {
        @Override
        public void onCreate() {
            // The SIM is set before super.onCreate so the SDK's start-up already sees operator
            // 46003.
            shadowOf((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46003");
            super.onCreate();
        }
    }

    /**
     * One queue for all answers. buy, exit and login answers are formatted as Strings, and so is
     * the device login Result.
     */
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();

    private final PaySDK.BuyCallback buyCallback = new PaySDK.BuyCallback() {
        public void onBuySuccess(String productIdentifier) {
            answers.add("onBuySuccess(" + productIdentifier + ")");
        }

        public void onBuyFail(String productIdentifier, String condition) {
            answers.add("onBuyFail(" + productIdentifier + ", " + condition + ")");
        }
    };

    @Test
    public void play() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // sdkInit returns before init is done, so completion is polled every 20 ms.
        PaySDK.sdkInit(game, new PaySettings("example-key", "example-secret"));
        while (!PaySDK.isSdkInitCompleted()) {
            Thread.sleep(20);
        }
        print("sdkInit", "isSdkInitCompleted() = true");
        // The printed text names 1 as SOUND_STATUS_ON.
        print("getSoundStatus", PaySDK.getSoundStatus() + " (1 is SOUND_STATUS_ON)");

        PaySDK.buyProduct(game, "coin", buyCallback);
        Intent payIntent = null;
        // buyProduct starts PayActivity later, so the started intent is polled every 20 ms until
        // it appears.
        while (payIntent == null) {
            Thread.sleep(20);
            payIntent = shadowOf(game).getNextStartedActivity();
        }
        // Android starts the SDK's PayActivity from the intent that buyProduct sent
        Robolectric.buildActivity(PayActivity.class, payIntent).setup();
        print("buyProduct(coin)", awaitAnswer());
        // No PayActivity is built for this buy; the answer is awaited directly.
        PaySDK.buyProduct(game, "sword", buyCallback);
        print("buyProduct(sword)", awaitAnswer());

        PaySDK.showMoreGamesPage(game);
        PaySDK.showExitPage(game, new PaySDK.ExitCallback() {
            public void onExitSuccess() {
                answers.add("onExitSuccess()");
            }

            public void onExitCancel() {
                answers.add("onExitCancel()");
            }
        });
        // One wait covers both calls, so it prints whichever answer comes first, or null after the
        // wait runs out.
        print("showMoreGamesPage, showExitPage", awaitAnswer());

        PaySDK.showLoginPage(game, "example", new PaySDK.LoginListener() {
            public void onLoginSuccess(Bundle bundle) {
                answers.add("onLoginSuccess(" + bundle + ")");
            }

            public void onLoginCancel() {
                answers.add("onLoginCancel()");
            }
        });
        print("showLoginPage", awaitAnswer());

        // The server is started before serverUrl is pointed at it, and stopped after the device
        // login has answered.
        SignInServer server = new SignInServer();
        PayConfig.serverUrl = server.url();
        new DeviceUserMethod().showLoginView(game, null,
                result -> answers.add(result.getStatus() + " " + result.getRawMessage()));
        print("DeviceUserMethod.showLoginView", awaitAnswer());
        server.stop();
    }

    /** Runs the main thread until an answer comes; buy and exit answers arrive on it. */
    private Object awaitAnswer() throws InterruptedException {
        Object answer = null;
        // At most 500 rounds, each idling the main looper and then waiting up to 20 ms, so about
        // 10 seconds before giving up with null.
        for (int i = 0; answer == null && i < 500; i++) {
            ShadowLooper.idleMainLooper();
            answer = answers.poll(20, TimeUnit.MILLISECONDS);
        }
        return answer;
    }

    private static void print(String call, Object answer) {
        System.out.println(call + " -> " + answer);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The Egame prefix matches EgamePay, EgameAgent and EgameApplication tags alike.
            if (item.tag.equals("MobclickAgent") || item.tag.startsWith("Egame")) {
                System.out.println("    " + item.tag + ": " + item.msg);
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("    toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Clearing logs and toasts here means the next print shows only what its own call
        // produced.
        ShadowLog.clear();
        ShadowToast.reset();
    }
}
