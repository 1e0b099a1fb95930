/*
 * Robolectric tests of the buy flow from PaySDK.buyProduct to the game's BuyCallback. buyProduct
 * starts PayActivity by intent, buy builds that activity from the intent, and the egame billing
 * posts its answer to the main looper. Each test idles that looper before it checks the answers
 * recorded in calls. The cases cover unpaid and paid answers, items that can't be sold, a
 * PayActivity destroyed early, a purchase with no handler, a device with no method, channel
 * overrides and order ids, and waiting for a related app.
 */
package com.evlerio.weepay.ui;

import static com.evlerio.weepay.SdkTestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.egame.terminal.paysdk.EgamePay;

import com.evlerio.weepay.PaySDK;
import com.evlerio.weepay.SdkTestSupport;
import com.evlerio.weepay.annotation.PayMethodDef;
import com.evlerio.weepay.pay.AbstractPayMethod;
import com.evlerio.weepay.pay.PayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuyTest {
    /**
     * Each callback appends one line, "success id" or "fail id condition", so a test checks both
     * the order and the number of answers.
     */
    private final List<String> calls = new ArrayList<>();
    private final PaySDK.BuyCallback callback = new PaySDK.BuyCallback() {
        @Override
        public void onBuySuccess(String productIdentifier) {
            calls.add("success " + productIdentifier);
        }

        @Override
        public void onBuyFail(String productIdentifier, String condition) {
            calls.add("fail " + productIdentifier + " " + condition);
        }
    };

    /** buyProduct, then what Android does with the intent it starts: PayActivity runs it. */
    private ActivityController<PayActivity> buy(Activity game, String identifier) throws Exception {
        // The intent is read only after SdkTestSupport.drain has run following buyProduct.
        PaySDK.buyProduct(game, identifier, callback);
        SdkTestSupport.drain();
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Null when buyProduct started no activity, as on a device with no payment method.
        return intent == null ? null : Robolectric.buildActivity(PayActivity.class, intent).setup();
    }

    @Test
    public void gameBuysAProductAndTheBillingAnswersUnpaid() throws Exception {
        Activity game = SdkTestSupport.start("46003");
        ActivityController<PayActivity> pay = buy(game, "coin");
        // EgamePay.pay posts payFailed with NOT_PAID (-1) to the main looper; the game sees it as
        // condition "errorCode:-1".
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("fail coin errorCode:-1"), calls);
        assertTrue(pay.get().isFinishing());
        assertEquals("Purchase failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(logged("MobclickAgent", "onEvent egame_pay_begin"));
        // Analytics logs coin as item "100 Coins" at money 2.0, with the failure condition as
        // errorMsg.
        assertTrue(logged("MobclickAgent", "egame_pay_fail", "money=2.0", "item=100 Coins", "errorMsg=errorCode:-1"));
    }

    @Test
    public void paidPurchaseSucceeds() throws Exception {
        Activity game = SdkTestSupport.start("46003");
        // With paid set, EgamePay.pay answers paySuccess instead of payFailed.
        EgamePay.setPaid(true);
        buy(game, "fulllevel");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("success fulllevel"), calls);
        assertEquals("Purchase succeeded.", ShadowToast.getTextOfLatestToast());
        // fulllevel is logged as "All Levels" at money 6.0.
        assertTrue(logged("MobclickAgent", "egame_pay_success", "money=6.0", "item=All Levels"));
    }

    @Test
    public void purchaseErrorsReachTheGameOnce() throws Exception {
        Activity game = SdkTestSupport.start("46003");
        // sword is refused as not for sale and reaches calls before the later buys.
        buy(game, "sword");
        // the channel entry of the item has no code
        PayManager.getInstance().getItem("coin").payConfig.get("egame").remove("code");
        // With no code in its egame entry, coin fails with condition not_supported, while the
        // toast gives the longer text.
        buy(game, "coin");
        ShadowLooper.idleMainLooper();
        assertEquals("This item can not be bought with this payment method.", ShadowToast.getTextOfLatestToast());
        // the activity closes before the billing answers: CANCEL, and the late answer is dropped
        PaySDK.buyProduct(game, "fulllevel", callback);
        SdkTestSupport.drain();
        // Created and destroyed without resume, so the game gets "fail fulllevel null" before the
        // billing can answer.
        Robolectric.buildActivity(PayActivity.class, shadowOf(game).getNextStartedActivity()).create().destroy();
        ShadowLooper.idleMainLooper();
        // Exactly three entries: each purchase answered once, and nothing is added by the dropped
        // late answer.
        assertEquals(List.of("fail sword This item is not for sale.", "fail coin not_supported",
                "fail fulllevel null"), calls);

        // a purchase started without a handler ends without one
        PayManager.getInstance().purchaseProduct(game, "fulllevel", null);
        Robolectric.buildActivity(PayActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        assertEquals("Purchase failed.", ShadowToast.getTextOfLatestToast());

        calls.clear();
        // An empty SIM leaves no payment method on the device.
        game = SdkTestSupport.start("");
        // No PayActivity is started, so buy returns null and the failure comes straight from
        // buyProduct.
        assertEquals(null, buy(game, "coin"));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("fail coin No payment method is available on this device."), calls);
    }

    @Test
    public void channelConfigOverridesTheItemParametersAndOrdersCount() throws Exception {
        Activity game = SdkTestSupport.start("46003");
        // An entry under the channel's payConfig replaces the item's own parameter of the same
        // key.
        PayManager.getInstance().getItem("coin").payConfig.get("egame").put("name", "Coins (telecom)");
        PayActivity first = buy(game, "coin").get();
        PayActivity second = buy(game, "coin").get();
        assertEquals("Coins (telecom)", first.paramMap.get("name"));
        // code is not overridden here and comes from the egame entry of coin.
        assertEquals("TOOLS1", first.paramMap.get("code"));
        // Order ids are the identifier plus a running count, so two coin buys give coin1 then
        // coin2.
        assertEquals("coin1", first.getIntent().getStringExtra("orderId"));
        assertEquals("coin2", second.getIntent().getStringExtra("orderId"));
    }

    /**
     * Holds a PayMethodDef for the egame channel key with needsRelatedApk set, so the egame method
     * can be made to wait for the package com.example.wallet.
     */
    @PayMethodDef(channelKey = "egame", displayName = "wallet", resourceMask = 3, needsRelatedApk = true,
            getRelatedApkPackage = "com.example.wallet")
    private static final class WalletChannel {
    }

    @Test
    public void paymentWaitsForTheRelatedAppToBeInstalled() throws Exception {
        Activity game = SdkTestSupport.start("46003");
        EgamePay.setPaid(true);
        // payMethodDef is private, so reflection swaps the live method's definition for
        // WalletChannel's.
        Field def = AbstractPayMethod.class.getDeclaredField("payMethodDef");
        def.setAccessible(true);
        def.set(PayManager.getInstance().getPayMethod(), WalletChannel.class.getAnnotation(PayMethodDef.class));
        PayActivity pay = buy(game, "coin").get();
        ShadowLooper.idleMainLooper();
        // The install dialog is up and the game has had no answer yet.
        assertTrue(pay.installPluginDialog.isShowing());
        assertEquals(List.of(), calls);
        // A package-added broadcast for the package that getRelatedApkPackage names resumes the
        // payment, which succeeds because paid is set.
        pay.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.wallet")));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("success coin"), calls);
    }
}
