package com.rentavan.meishikuaidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.tools.SPUtils;
import com.rentavan.meishikuaidian.ui.AppWelcomeActivity;
import com.rentavan.meishikuaidian.ui.SplashActivity;
import com.rentavan.meishikuaidian.utils.HttpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** The start: guide pages on a first start, then the main screen; the saved user logged in. */
public class StartTest extends AppTestCase {

    @Test
    public void firstStartShowsTheGuidePagesAndTheNextStartGoesStraightToTheMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(3000);
        AppWelcomeActivity welcome = next(splash, AppWelcomeActivity.class);
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.vp_welcome);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        idleFor(1000);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // the last page is the one that goes on
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        next(welcome, MainActivity.class);
        assertEquals("1.0", SPUtils.get(app(), "app_data", "version", ""));

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(3000);
        next(again, MainActivity.class);
    }

    @Test
    public void theSavedUserIsLoggedInAtTheStart() {
        startAppAs("13800000001", "abc123");
        assertEquals("1", MyAppData.userInfo.getId());
        assertEquals("小明", MyAppData.userInfo.getNickname());
    }

    @Test
    public void aWrongSavedPasswordStaysLoggedOut() throws Exception {
        SPUtils.put(app(), "user_data", "phone", "13800000001");
        SPUtils.put(app(), "user_data", "password", "wrong1");
        startApp();
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            idleFor(50);
            Thread.sleep(50);
        }
        assertNull(MyAppData.userInfo);
    }

    @Test
    public void requestsSentWithoutAHandlerGiveTheirConnectionBack() {
        // the client has 10 connections: a request whose answer is never read must not keep one
        for (int i = 0; i < 12; i++) {
            Map<String, Object> params = new HashMap<>();
            params.put("phone", "13900000000");
            params.put("code", String.valueOf(1000 + i));
            HttpUtil.post("http://www.app-server.example/meishiappserver/services/UserAccountInfoServer/sendCode", params, null);
        }
        waitFor(() -> backend.sms("13900000000").size() == 12);
    }
}
