/*
 * Exercises PaySDK's exit and more-games pages after a fresh SDK start for each case. Each call is
 * drained through the api thread and the main looper before the recorded callbacks and EgamePay
 * log lines are checked. It covers a telecom SIM, no SIM at all, and a carrier build whose billing
 * dialog decides.
 */
package com.evlerio.weepay;

import static com.evlerio.weepay.SdkTestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    /**
     * Records callbacks in order, so one list shows both the outcome and its sequence.
     */
    private final List<String> calls = new ArrayList<>();
    private final PaySDK.ExitCallback callback = new PaySDK.ExitCallback() {
        @Override
        public void onExitSuccess() {
            calls.add("exit");
        }

        @Override
        public void onExitCancel() {
            calls.add("cancel");
        }
    };

    private void showExitPage(Activity game) throws Exception {
        PaySDK.showExitPage(game, callback);
        // The page is shown from the api thread, so that thread's queue and then the main queue
        // must run before anything is checked.
        SdkTestSupport.drain();
    }

    @Test
    public void gameShowsTheExitPage() throws Exception {
        // 46003 is one of the operator codes DeviceInfo.getCarrier maps to the telecom carrier.
        showExitPage(SdkTestSupport.start("46003"));
        assertEquals(List.of("exit"), calls);
    }

    @Test
    public void withoutPayMethodTheExitIsCanceled() throws Exception {
        // An empty operator maps to an unknown carrier, and the exit then comes back canceled.
        showExitPage(SdkTestSupport.start(""));
        assertEquals(List.of("cancel"), calls);
    }

    @Test
    public void carrierBuildLetsTheBillingDialogDecide() throws Exception {
        Activity game = SdkTestSupport.startCarrierBuild();
        showExitPage(game);
        // The negative button cancels and opens nothing; the main looper runs so the click's
        // result is seen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(logged("EgamePay", "moreGame"));
        showExitPage(game);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(logged("EgamePay", "moreGame"));
        // The same callback saw both shows, so the order is the negative click's cancel, then the
        // positive click's exit.
        assertEquals(List.of("cancel", "exit"), calls);
    }

    @Test
    public void moreGamesOpenOnlyInACarrierBuild() throws Exception {
        PaySDK.showMoreGamesPage(SdkTestSupport.start("46003"));
        SdkTestSupport.drain();
        // A SIM build logs no moreGame, while the carrier build below does.
        assertFalse(logged("EgamePay", "moreGame"));
        PaySDK.showMoreGamesPage(SdkTestSupport.startCarrierBuild());
        SdkTestSupport.drain();
        assertTrue(logged("EgamePay", "moreGame"));
    }
}
