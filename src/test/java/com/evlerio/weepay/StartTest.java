/*
 * Robolectric tests of SDK start-up: the application's onCreate with a SIM and channel metadata,
 * then init from an activity, then the status getters and the pause and resume hooks. SDK state
 * lives in statics shared across tests, so each test calls SdkTestSupport.reset before it puts
 * metadata or calls into the SDK. The SIM and the metadata bundle are filled before onCreate or
 * onApplicationCreate runs, because those calls are where the values are read.
 */
package com.evlerio.weepay;

import static com.evlerio.weepay.SdkTestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evlerio.util.WeePaySession;
import com.evlerio.weepay.config.PayConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = PayApplication.class)
public class StartTest {

    @Test
    public void gameStartsTheSdkAndItsStatusCallsAnswer() throws Exception {
        SdkTestSupport.reset();
        SdkTestSupport.setSim("46003");
        Bundle metaData = SdkTestSupport.metaData();
        metaData.putString("channel_id", "ch-7");
        metaData.putString("cn.nearapp.weepay", "2b2dd4603ada2a842657ef65412a8a24");
        // onCreate runs only after the SIM and both metadata keys are in place; the session values
        // asserted below are read from what it produced.
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(logged("EgameApplication", "onAppInit"));
        WeePaySession session = WeePaySession.getInstance();
        // The message argument prints the actual user agent if the prefix check fails.
        assertTrue(session.getUserAgent(), session.getUserAgent().startsWith("WeePay/1.0(android:"));
        assertTrue(session.getUdid().matches("[0-9a-f]{32}"));
        assertFalse(session.getNudid().isEmpty());

        // After init the session reports the consumer key game-key, and the getters below are
        // asserted only once init has run.
        Activity activity = SdkTestSupport.init();
        assertEquals("game-key", session.getConsumerKey());
        assertEquals(PaySDK.SOUND_STATUS_ON, PaySDK.getSoundStatus());
        assertTrue(PaySDK.isOperaterVersion());
        // Comes from the channel_id metadata put before onCreate.
        assertEquals("ch-7", PaySDK.getChannelId());
        // Pause and resume are called as a pair; only the pause reaching the MobclickAgent log is
        // checked.
        PaySDK.onPause(activity);
        PaySDK.onResume(activity);
        assertTrue(logged("MobclickAgent", "onPause"));
    }

    @Test
    public void statusCallsBeforeInitCompletes() throws Exception {
        SdkTestSupport.reset();
        // Before any start the SDK has no answer yet, so getSoundStatus throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, PaySDK::getSoundStatus);
        // Empty string means no SIM operator.
        SdkTestSupport.start("");
        // no SIM and no carrier build: egame is skipped, so the music question fails to off
        assertEquals(PaySDK.SOUND_STATUS_OFF, PaySDK.getSoundStatus());
        // Clearing the done flag by hand puts the SDK back in the still-initialising state, where
        // getSoundStatus answers SOUND_STATUS_LAST_SET instead.
        PaySDK.sHasInitializingDone = false;
        assertEquals(PaySDK.SOUND_STATUS_LAST_SET, PaySDK.getSoundStatus());
        // No channel_id is put in this test, and the getter answers an empty string rather than
        // null.
        assertEquals("", PaySDK.getChannelId());
    }

    @Test
    public void channelMetaDataTurnsCarrierVersionOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = SdkTestSupport.metaData();
        SdkTestSupport.reset();
        // onApplicationCreate reads cn.nearapp.weepay each time it runs: any other value leaves
        // PayConfig.carrierVersion false, and the matching value turns it true on the next call.
        metaData.putString("cn.nearapp.weepay", "another channel");
        PaySDK.onApplicationCreate(app);
        assertFalse(PayConfig.carrierVersion);
        metaData.putString("cn.nearapp.weepay", "2b2dd4603ada2a842657ef65412a8a24");
        PaySDK.onApplicationCreate(app);
        assertTrue(PayConfig.carrierVersion);
    }
}
