/*
 * Robolectric tests drive the app through its settings, service contact and message screens, then
 * check the state each action leaves behind: shared preferences, image caches, started activities
 * and services, notifications, and the local message and version tables. Before each test, a
 * @Before step sets the static instance fields of the two DAO singletons to null by reflection, so
 * the next getInstance call builds a new instance. Private helpers count list rows through the
 * header adapter, read and click views in the latest dialog, and build and deliver push
 * broadcasts. Another helper keeps the main looper running for a fixed time. UI tests start from
 * the main activity and move on to each screen it opens.
 */
package com.rentavan.meishikuaidian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentavan.meishikuaidian.dao.NotificationService;
import com.rentavan.meishikuaidian.dao.SQLiteHelp;
import com.rentavan.meishikuaidian.dao.VersionDao;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.model.MessageNotive;
import com.rentavan.meishikuaidian.model.VersionModel;
import com.rentavan.meishikuaidian.receiver.NetStatusReceiver;
import com.rentavan.meishikuaidian.tools.SPUtils;
import com.rentavan.meishikuaidian.ui.ContactServiceActivity;
import com.rentavan.meishikuaidian.ui.GeneralSettingActivity;
import com.rentavan.meishikuaidian.ui.MessageNoticeActivity;
import com.rentavan.meishikuaidian.utils.update.UpdateService;
import com.rentavan.meishikuaidian.widgets.xlistview.XListView;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Settings, service and messages: the city, the cache, the service call, the update, pushes and the message list. */
public class SettingsTest extends AppTestCase {

    /** The DAO singletons outlive a test's app; each test starts them on its own database. */
    @Before
    public void freshDaos() throws Exception {
        // Both classes must declare a static field named instance, or getDeclaredField throws
        // NoSuchFieldException and every test in the class fails during setup.
        for (Class<?> dao : new Class<?>[] {NotificationService.class, VersionDao.class}) {
            java.lang.reflect.Field f = dao.getDeclaredField("instance");
            // setAccessible lets the test write the field whatever its access modifier; the null
            // receiver passed to set works because the field is static.
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * The list's adapter is a HeaderViewListAdapter, so the count is taken from the wrapped
     * adapter; this leaves out header and footer views and counts only data rows.
     */
    private static int rows(XListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /**
     * Returns null both when no dialog has been shown and when the latest dialog has no such view,
     * so a test can assert that no prompt appeared.
     */
    private static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || d.findViewById(id) == null ? null : ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * idleFor runs after the click so work the button handler posts, such as a toast, a started
     * activity or a list refresh, is done before the test checks it.
     */
    private static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idleFor(10);
    }

    /**
     * customContent is a JSON message whose userid and messageContent come from the arguments,
     * while the shop, type, status and time stay fixed; setPackage keeps the broadcast within this
     * app's receivers.
     */
    private static Intent push(String type, String userid, String content) {
        String custom = "{\"userid\":\"" + userid + "\",\"messageType\":1,\"businessId\":\"101\",\"businessName\":\"楚菜馆\","
                + "\"messageTime\":\"2015-08-01 12:00\",\"messageContent\":\"" + content + "\",\"messageStatus\":0}";
        return new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app().getPackageName())
                .putExtra("type", type).putExtra("title", "美食快点").putExtra("content", content).putExtra("customContent", custom);
    }

    private static void deliver(Intent intent) {
        app().sendBroadcast(intent);
        idleFor(10);
    }

    private static int unread(String userId) {
        return NotificationService.getInstance(app()).getUnReadNumber(userId);
    }

    /**
     * Opens the contact-service screen from the main screen's system-phone entry; both the
     * service-number test and the version tests start here.
     */
    private static ContactServiceActivity openService() {
        MainActivity main = startApp();
        click(main, R.id.layout_system_phone);
        return next(main, ContactServiceActivity.class);
    }

    /**
     * Each round runs idleFor(50) and then sleeps 50 ms until the wall-clock span has passed,
     * which gives background threads real time to finish before a test checks that nothing
     * appeared.
     */
    private static void waitIdle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            idleFor(50);
        }
    }

    @Test
    public void aCityChosenInTheSettingsIsStoredAndReloadsTheRestaurantTab() {
        MainActivity main = startApp();
        XListView restaurants = (XListView) main.findViewById(R.id.list_main_business);
        // The restaurant tab must show its first 10 rows before settings open, so the later drop
        // to 2 rows can only come from the city change.
        waitFor(() -> rows(restaurants) == 10);
        click(main, R.id.layout_setting);
        // The setting activity is built from the captured intent, so the same intent can be handed
        // back to receiveResult once the screen is closed.
        Intent intent = shadowOf(main).getNextStartedActivity();
        GeneralSettingActivity setting = Robolectric.buildActivity(GeneralSettingActivity.class, intent).setup().get();
        assertEquals("当前：武汉", text(setting, R.id.tv_city));
        ListView cities = (ListView) setting.findViewById(R.id.lv_city);
        assertEquals(3, cities.getAdapter().getCount());
        // Three cities are listed, and the row at index 0, the current city, starts checked.
        assertTrue(((RadioButton) cities.getAdapter().getView(0, null, cities).findViewById(R.id.item_check_city)).isChecked());

        // Choosing row 1 updates the label, the global city id (1) and the city key in the
        // app_data preferences together.
        clickRow(cities, 1);
        assertEquals("当前：北京", text(setting, R.id.tv_city));
        assertEquals(1, MyAppData.city.getCityId());
        assertEquals("北京", SPUtils.get(app(), "app_data", "city", ""));
        setting.onBackPressed();
        // Even RESULT_CANCELED makes the main screen reload; the two new rows start with
        // restaurant 201, at adapter position 1 because position 0 is the header.
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> rows(restaurants) == 2);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) restaurants.getAdapter();
        assertEquals("201", ((com.rentavan.meishikuaidian.model.RestaurantInfoModel) adapter.getItem(1)).getRestaurantInfo_id());
    }

    @Test
    public void clearingTheCacheAsksFirstThenEmptiesTheCartsAndImageCaches() throws Exception {
        MainActivity main = startApp();
        // A cart saved under shop id 101, plus one memory and one disk image entry, gives the
        // clear action something to remove in each store.
        SPUtils.put(app(), "food_data", "101", "[{\"id\":\"1\"}]");
        ImageLoader images = ImageLoader.getInstance();
        images.getMemoryCache().put("http://www.server.example/a.png", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        assertTrue(images.getDiskCache().save("http://www.server.example/a.png", new ByteArrayInputStream(new byte[] {1}), null));
        click(main, R.id.layout_setting);
        GeneralSettingActivity setting = next(main, GeneralSettingActivity.class);
        click(setting, R.id.tv_clear_data);
        // The clear runs only after the confirmation dialog's positive button is pressed.
        assertEquals("确定要清空缓存数据吗？", dialogText(R.id.txt_msg));
        dialogClick(R.id.btn_pos);
        assertEquals("清除成功", toast());
        assertEquals("", SPUtils.get(app(), "food_data", "101", ""));
        assertTrue(images.getMemoryCache().keys().isEmpty());
        assertFalse(images.getDiskCache().get("http://www.server.example/a.png").exists());
    }

    @Test
    public void theServiceNumberIsCalledAfterAsking() {
        ContactServiceActivity service = openService();
        click(service, R.id.system_phone);
        // The confirmation shows the number itself; the call intent starts only after btn_pos is
        // pressed.
        assertEquals("02700000000", dialogText(R.id.txt_msg));
        dialogClick(R.id.btn_pos);
        Intent call = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02700000000", call.getDataString());
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
        ContactServiceActivity service = openService();
        // The installed version name is 1.0, and clicking the version row must end in the update
        // prompt.
        assertEquals("1.0", text(service, R.id.tv_version));
        click(service, R.id.layout_version);
        waitFor(() -> "发现新版本，是否立即更新？".equals(dialogText(R.id.txt_msg)));
        dialogClick(R.id.btn_pos);
        // Robolectric records the started service without running it, so the test builds it from
        // the captured intent and calls onStartCommand itself.
        Intent start = shadowOf(service).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        UpdateService update = Robolectric.buildService(UpdateService.class, start).create().get();
        update.onStartCommand(start, 0, 1);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Download progress appears in a notification built on the custom notification_item
        // layout.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(R.layout.notification_item, shown.contentView.getLayoutId());

        // The installer is started only after the download finishes, so the test polls until an
        // activity start is recorded.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file handed to the installer must match the stub apk byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/apk/meishi.apk")),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertTrue(shadowOf(update).isStoppedBySelf());
    }

    @Test
    public void onlyAHigherVersionCodeWithAnotherNameIsOffered() throws Exception {
        ContactServiceActivity service = openService();
        // Each pair is a backend versionCode and versionName: codes 1 and 0 are not higher than
        // the app's, 2 keeps the installed name 1.0, and x is not a number, so none may prompt.
        String[][] notOffered = {{"1", "1.1"}, {"0", "0.9"}, {"2", "1.0"}, {"x", "2.0"}};
        for (String[] v : notOffered) {
            // Both fields change under one lock on the store, so code that reads it under the same
            // lock sees the code and the name together.
            synchronized (backend.store()) {
                backend.store().version.versionCode = v[0];
                backend.store().version.versionName = v[1];
            }
            click(service, R.id.layout_version);
            // A success here shows nothing, so there is no condition to poll for; a fixed wait is
            // used instead.
            waitIdle(1500);
            // The version code is the assertion message, which names the case that failed.
            assertNull(v[0], dialogText(R.id.txt_msg));
        }
    }

    @Test
    public void theNetworkReceiverTakesConnectivityChanges() {
        startApp();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver must be registered for the connectivity action; the two deliveries then
        // check only that a change is handled, with and without an active network, without
        // throwing.
        assertTrue(shadowOf(app()).getReceiversForIntent(change).stream().anyMatch(r -> r instanceof NetStatusReceiver));
        deliver(change);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        deliver(change);
    }

    @Test
    public void aPushIsRegisteredAtLoginStoredWhenShownAndMarkedOnTheMainScreen() {
        MainActivity main = startAppAs("13800000001", "abc123");
        // Logging in as user 1 sends a register feedback broadcast carrying account 1.
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> XGPushBaseReceiver.ACTION_FEEDBACK.equals(i.getAction())
                && "register".equals(i.getStringExtra("type")) && "1".equals(i.getStringExtra("account"))));
        View mark = main.findViewById(R.id.iv_message_notice);
        assertEquals(View.GONE, mark.getVisibility());

        deliver(push("showed", "1", "您的订单已完成"));
        // A shown push is stored under its userid and counts as unread.
        assertEquals(1, unread("1"));
        // a shown notification without a message in its custom content is not saved
        for (String custom : new String[] {null, "", "不是消息"}) {
            // Overwriting customContent on the prepared intent replaces the JSON message with each
            // bad value in turn.
            deliver(push("showed", "1", "x").putExtra("customContent", custom));
        }
        assertEquals(1, unread("1"));
        // Storing the message also sends the app's MESSAGE broadcast, after which the main screen
        // shows its unread mark.
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "com.rentavan.meishikuaidian.MESSAGE".equals(i.getAction())));
        assertEquals(View.VISIBLE, mark.getVisibility());
        // clicked notifications and pass-through messages are only logged
        deliver(push("clicked", "1", "x"));
        deliver(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app().getPackageName()).putExtra("content", "x"));
        assertEquals(1, unread("1"));

        // Messages are kept per userid, so user 2's push leaves user 1's count unchanged.
        deliver(push("showed", "2", "给别人的消息"));
        assertEquals(1, unread("1"));
        assertEquals(1, unread("2"));
        MyAppData.userInfo = null;
        // With no logged-in user, an empty userid is stored as it is and counted under the empty
        // id.
        deliver(push("showed", "", "没有用户的消息"));
        assertEquals(1, unread(""));
    }

    @Test
    public void theMessageListShowsReadsDeletesAndClearsTheUsersMessages() {
        MainActivity main = startAppAs("13800000001", "abc123");
        deliver(push("showed", "1", "第一条"));
        deliver(push("showed", "1", "第二条"));
        deliver(push("showed", "2", "别人的"));
        click(main, R.id.iv_user_message);
        MessageNoticeActivity messages = next(main, MessageNoticeActivity.class);
        XListView list = (XListView) messages.findViewById(R.id.xlistview);
        // Only user 1's two messages are listed; user 2's is left out.
        assertEquals(2, rows(list));
        // Position 1 is the first data row behind the header, and it holds the newest message.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("第二条", ((TextView) first.findViewById(R.id.tv_message)).getText().toString());
        assertEquals("2015-08-01 12:00", ((TextView) first.findViewById(R.id.tv_msg_time)).getText().toString());
        // Listing the messages marks them read, and the unread count confirms this.
        assertEquals(0, unread("1"));

        // The long-click listener is called directly; after the confirm, the row leaves both the
        // list and the table.
        list.getOnItemLongClickListener().onItemLongClick(list, first, 1, 0);
        dialogClick(R.id.btn_pos);
        assertEquals(1, rows(list));
        assertEquals("第一条", ((MessageNotive) list.getAdapter().getItem(1)).getMessageContent());
        assertEquals(1, NotificationService.getInstance(app()).getMessage("1").size());

        // The title's right button clears all of the user's messages after a confirm and shows the
        // empty view, while user 2's message stays in the table.
        click(messages, R.id.tv_title_right);
        dialogClick(R.id.btn_pos);
        assertEquals(0, rows(list));
        assertEquals(View.VISIBLE, messages.findViewById(R.id.tv_data_empty).getVisibility());
        assertTrue(NotificationService.getInstance(app()).getMessage("1").isEmpty());
        assertEquals(1, NotificationService.getInstance(app()).getMessage("2").size());
    }

    @Test
    public void theUnreadCountIsPerUserAndOnlyOfMessagesNotYetListed() {
        NotificationService service = NotificationService.getInstance(app());
        MessageNotive m = new MessageNotive();
        // Two messages go to user 1 and one to user 2.
        for (String user : new String[] {"1", "1", "2"}) {
            m.setUserid(user);
            service.save(m);
        }
        assertEquals(2, service.getMessage("1").size());
        // getMessage marks what it returns as read, so user 1 has none unread afterwards, while
        // user 2, never listed, still has 1.
        assertEquals(0, service.getUnReadNumber("1"));
        assertEquals(1, service.getUnReadNumber("2"));
        // an empty user id is the logged-in user's
        MyAppData.userInfo = new com.google.gson.Gson().fromJson("{\"id\":\"1\"}", com.rentavan.meishikuaidian.model.UserInfo.class);
        m.setUserid("");
        // Saving with an empty userid files the message under the logged-in user's id, 1, as one
        // new unread message.
        service.save(m);
        assertEquals(1, service.getUnReadNumber("1"));
    }

    @Test
    public void versionsAreStoredTheLastIsReadAndOneCanBeIgnored() {
        VersionDao dao = VersionDao.getInstance(app());
        // An empty table gives null rather than a default model.
        assertNull(dao.getLastVersion());
        for (String code : new String[] {"2", "3"}) {
            VersionModel v = new VersionModel();
            v.setVersionCode(code);
            v.setVersionName("1." + code);
            v.setDownloadUrl("http://www.server.example/meishiappserver/apk/meishi.apk");
            v.setReplace("0");
            dao.insert(v);
        }
        // Of the two inserted rows, codes 2 and 3, the one for code 3 is returned with all four
        // fields.
        VersionModel last = dao.getLastVersion();
        assertEquals("3 1.3 http://www.server.example/meishiappserver/apk/meishi.apk 0",
                last.getVersionCode() + " " + last.getVersionName() + " " + last.getDownloadUrl() + " " + last.getReplace());
        // update takes a versionCode and sets ignore to 1 on that row only.
        dao.update("3");
        // The table is read directly through SQLiteHelp's db field, ordered by id, to check the
        // ignore flag of every row.
        Cursor c = new SQLiteHelp(app()).db.rawQuery("select versionCode, ignore from appupdate order by id", null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getString(0)).append('=').append(c.getString(1)).append(' ');
        }
        c.close();
        assertEquals("2=0 3=1 ", rows.toString());
    }
}
