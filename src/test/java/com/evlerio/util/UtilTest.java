/*
 * Robolectric tests of the util helpers: pay events logged through the tracker, IoUtils reading,
 * hashing and locale names, the device id stored in the app data folder, and ResourceParser
 * reading strings and colours from assets. Each test sets up the state it needs, and the locale
 * test restores the default locale afterwards.
 */
package com.evlerio.util;

import static com.evlerio.weepay.SdkTestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.evlerio.weepay.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void eventTrackerSendsPayEvents() throws Exception {
        // Reset clears the session singleton, so a new one is made before anything is tracked.
        SdkTestSupport.reset();
        WeePaySession.getInstance(RuntimeEnvironment.getApplication());
        EventTracker.trackPaySuccess("2.0", "100 Coins", "egame");
        EventTracker.trackPayFail("", "100 Coins", "egame", "errorCode:-1");
        EventTracker.trackPayFail("6.0", "All Levels", "egame", "");
        assertTrue(logged("MobclickAgent", "egame_pay_success", "money=2.0", "item=100 Coins"));
        // No single line holds money=, the item and errorMsg together, so the fail with an empty
        // money is not logged in that form.
        assertFalse(logged("MobclickAgent", "money=", "100 Coins", "errorMsg"));
        assertTrue(logged("MobclickAgent", "egame_pay_fail", "money=6.0"));
        // Neither fail call puts errorMsg into an egame_pay_fail line, including the one whose
        // message is empty.
        assertFalse(logged("MobclickAgent", "egame_pay_fail", "errorMsg"));
    }

    @Test
    public void ioUtilsReadHashAndName() throws Exception {
        byte[] text = "héllo".getBytes(StandardCharsets.UTF_8);
        assertEquals("héllo", IoUtils.readString(new ByteArrayInputStream(text)));
        assertNull(IoUtils.readString(null));
        assertEquals("héllo", IoUtils.decodeStream(new ByteArrayInputStream(text), "UTF-8"));
        // An unknown charset yields an empty string rather than an exception.
        assertEquals("", IoUtils.decodeStream(new ByteArrayInputStream(text), "no-such-charset"));
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        IoUtils.copyStream(new ByteArrayInputStream(text), copy);
        assertEquals("héllo", copy.toString("UTF-8"));
        // Checked against a fixed hex digest of "abc", in lowercase.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", IoUtils.md5("abc"));

        Locale before = Locale.getDefault();
        try {
            // Each locale is set as the JVM default because getLocaleName takes no argument. Hong
            // Kong maps to zh_TW, the UK to en_US, and France falls back to zh_CN.
            Locale.setDefault(Locale.CHINA);
            assertEquals("zh_CN", IoUtils.getLocaleName());
            Locale.setDefault(new Locale("zh", "HK"));
            assertEquals("zh_TW", IoUtils.getLocaleName());
            Locale.setDefault(Locale.UK);
            assertEquals("en_US", IoUtils.getLocaleName());
            Locale.setDefault(Locale.FRANCE);
            assertEquals("zh_CN", IoUtils.getLocaleName());
        } finally {
            // Restores the default locale so later tests run under the locale they expect.
            Locale.setDefault(before);
        }
    }

    @Test
    public void deviceIdIsStoredEncodedInTheAppDataFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a fresh copy of UdidProvider, loaded while storage is not mounted yet
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ClassLoader sandbox = UdidProvider.class.getClassLoader();
        // Only UdidProvider is defined again from its own class bytes; every other name goes to
        // the parent loader, so the shared helpers stay the ones the test uses. The true flag to
        // forName runs the copy's static setup at once, while storage is still unmounted.
        Class<?> provider = Class.forName(UdidProvider.class.getName(), true, new ClassLoader(sandbox) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals(UdidProvider.class.getName())) {
                    return super.loadClass(name, resolve);
                }
                try (InputStream in = sandbox.getResourceAsStream(name.replace('.', '/') + ".class")) {
                    byte[] code = in.readAllBytes();
                    return defineClass(name, code, 0, code.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        });
        Method resolve = provider.getMethod("resolveDeviceId", Context.class);
        // Storage is mounted only after the class is loaded, so the app data path is computed
        // under the mounted state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String appData = StorageUtils.getAppDataPath();
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/.weepay", appData);

        // The first call writes the id to securenew.bat, and the file must hold exactly the
        // returned text.
        String id = (String) resolve.invoke(null, app);
        File stored = new File(appData, "securenew.bat");
        try (FileInputStream in = new FileInputStream(stored)) {
            assertEquals(id, IoUtils.readString(in));
        }
        // The private decode is opened by reflection to check what the stored id carries.
        Method decode = provider.getDeclaredMethod("decode", String.class);
        decode.setAccessible(true);
        // Robolectric's Wi-Fi MAC without colons, then the ANDROID_ID, which it leaves unset
        assertEquals("020000000000+null", decode.invoke(null, id));
        // A second call returns the stored id unchanged.
        assertEquals(id, resolve.invoke(null, app));
        // with no phone identifier at hand the stored id stays
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // An empty MAC leaves no identifier to build from; the call must still return the old id
        // and leave the file untouched.
        shadowOf(wifi.getConnectionInfo()).setMacAddress("");
        assertEquals(id, resolve.invoke(null, app));
        try (FileInputStream in = new FileInputStream(stored)) {
            assertEquals(id, IoUtils.readString(in));
        }
    }

    @Test
    public void resourceParserReadsStringsAndColours() {
        ResourceParser parser = new ResourceParser(RuntimeEnvironment.getApplication());
        parser.addPath("test", "string", "values.xml");
        parser.addPath("test", "color", "values.xml");
        // A folder that does not exist is logged and skipped, and parse still reads the other
        // entries.
        parser.addPath("missing", "string", "values.xml");
        parser.parse();
        assertEquals("first\nsecond", parser.getString("two_lines"));
        assertEquals(Integer.valueOf(0xFFFF0000), parser.getColor("red"));
        // Colour entries fill only the colour map, so the same name is not found among strings.
        assertNull(parser.getString("red"));
    }
}
