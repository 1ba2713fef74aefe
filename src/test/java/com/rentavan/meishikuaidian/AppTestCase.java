package com.rentavan.meishikuaidian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpClient;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.model.City;
import com.rentavan.meishikuaidian.tools.AppUtils;
import com.rentavan.meishikuaidian.tools.SPUtils;
import com.rentavan.meishikuaidian.ui.SplashActivity;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import meishiappserver.Backend;

/**
 * Runs the app under Robolectric against the backend stand-in: the backend is started once per
 * class and reset before each test, the device gets an IMEI, and the app's static state starts
 * logged out in the default city.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestCase {

    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void resetApp() {
        backend.reset();
        MyAppData.userInfo = null;
        MyAppData.city = new City("武汉", 169);
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("860000012345678");
    }

    /**
     * Lets the requests of the test end and hands their answers to the app now, while its state is
     * still this test's, not in the next test.
     */
    @After
    public void finishRequests() throws Exception {
        Field field = AsyncHttpClient.class.getDeclaredField("threadPool");
        field.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(HttpUtil.getClient());
        long end = System.currentTimeMillis() + 10000;
        do { // answers handed on may send more requests
            while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end);
    }

    /**
     * Makes the payer of a billing stand-in (PayTask, WXAPIFactory) pay or not; the stand-ins keep
     * this in a private field that only tests set. Every test ends with both unpaid.
     */
    protected static void setPaid(Class<?> billing, boolean paid) throws Exception {
        Field field = billing.getDeclaredField("paid");
        field.setAccessible(true);
        field.set(null, paid);
    }

    /** The in-app broadcasts start with no receiver left by an earlier test's screens. */
    @Before
    public void noLocalReceivers() throws Exception {
        Field field = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @After
    public void unpaid() throws Exception {
        setPaid(PayTask.class, false);
        setPaid(WXAPIFactory.class, false);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, its clock going on as the real one does, until the condition holds,
     * while background threads (HTTP) work.
     */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                idleFor(20);
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets posted and delayed work run for the given time. */
    protected static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The activity that the given one started last, created and resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Starts the app at its launcher, as after the guide pages were seen, and returns the main screen. */
    protected static MainActivity startApp() {
        SPUtils.put(app(), "app_data", "version", AppUtils.getVersionName(app()));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(3000);
        return next(splash, MainActivity.class);
    }

    /** Starts the app with a saved phone and password, as after an earlier login, and waits for the login. */
    protected static MainActivity startAppAs(String phone, String password) {
        SPUtils.put(app(), "user_data", "phone", phone);
        SPUtils.put(app(), "user_data", "password", password);
        MainActivity main = startApp();
        waitFor(() -> MyAppData.userInfo != null);
        return main;
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps a list row; the position counts header rows, as the list's own does. */
    protected static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
