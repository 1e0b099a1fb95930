/*
 * Tests how PayManager picks its payment method from the SIM operator and the carrier-build
 * config, and how a billing cancel becomes a Result and a toast. egameLoads runs the manager's
 * two-step set-up, init with the application and then initWithActivity, and puts the config values
 * between the two steps. The method that initWithActivity settles on is then read back through
 * getPayMethod.
 */
package com.evlerio.weepay.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.evlerio.weepay.Result;
import com.evlerio.weepay.SdkTestSupport;
import com.evlerio.weepay.config.PayConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    /**
     * Answers whether EgamePayMethod is chosen for one SIM, is_carrier_version and default_p_list.
     * A getPayMethod that throws RuntimeException counts as not chosen, so having no method and
     * having a different method both give false.
     */
    private static boolean egameLoads(String sim, String carrierBuild, String defaultMask) throws Exception {
        SdkTestSupport.reset();
        SdkTestSupport.setSim(sim);
        Application app = RuntimeEnvironment.getApplication();
        PayManager manager = PayManager.getInstance();
        manager.init(app);
        // Put after init and before initWithActivity, the step whose choice getPayMethod reports.
        PayConfig.config.put("is_carrier_version", carrierBuild);
        PayConfig.config.put("default_p_list", defaultMask);
        manager.initWithActivity(Robolectric.buildActivity(Activity.class).setup().get());
        try {
            return manager.getPayMethod() instanceof EgamePayMethod;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Test
    public void carrierFilterPicksTheChannels() throws Exception {
        // not a carrier build: egame is telecom-only
        assertTrue(egameLoads("46003", "false", ""));
        // Outside a carrier build, 46003 picks egame, while the other operator and an empty SIM
        // pick nothing.
        assertFalse(egameLoads("46000", "false", ""));
        assertFalse(egameLoads("", "false", ""));
        // carrier build: the default_p_list mask, read as hex, must meet egame's mask 3
        assertTrue(egameLoads("", "true", ""));
        assertTrue(egameLoads("46000", "1", "2"));
        assertFalse(egameLoads("46003", "true", "10"));
    }

    @Test
    public void billingCancelReportsCancelWithItsToast() throws Exception {
        SdkTestSupport.start("46003");
        List<Result> results = new ArrayList<>();
        EgamePayMethod method = (EgamePayMethod) PayManager.getInstance().getPayMethod();
        // The cancel is driven straight into a PayResultListener with an empty parameter map.
        new PayResultListener(method, results::add).payCancel(new HashMap<String, String>());
        // The Result and the toast only appear once the main looper has run.
        ShadowLooper.idleMainLooper();
        assertEquals(Result.Status.CANCEL, results.get(0).getStatus());
        // A cancel carries no message, only its status.
        assertEquals(null, results.get(0).getMessage());
        assertEquals("Purchase canceled.", ShadowToast.getTextOfLatestToast());
    }
}
