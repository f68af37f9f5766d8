/*
 * Robolectric tests for the organisation screens: the list reached from the person-center tab, the
 * register and edit form, deleting from the list, and paging. Records and files are seeded into
 * the in-memory server store, the screens are driven by clicks, typing and image picks, and the
 * outcome is read from the store, toasts and views. A shadow geocoder fixes the address that a
 * located device resolves to. loseServer() checks that each screen stays open and stores nothing
 * when its requests fail.
 */
package com.cyremex.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.activity.FarmCreadActivity;
import com.cyremex.education.activity.FarmListActivity;
import com.cyremex.education.activity.MainActivity;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.stubserver.Store;
import com.cyremex.education.stubserver.EducationServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Organisations: the list from the person center, registering one, editing, deleting. */
public class FarmTest extends AppTestCase {

    /** The platform geocoder of a device in Beijing. */
    @Implements(Geocoder.class)
    public static class BeijingGeocoder {
        /**
         * Reporting the geocoder as present lets the form ask it for an address.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Returns the same single address whatever the coordinates or max. Admin area and locality
         * hold the same value, so the city check holds whichever of the two the form reads.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("北京市");
            address.setLocality("北京市");
            address.setSubLocality("东城区");
            address.setFeatureName("东华门街道");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = BeijingGeocoder.class)
    public void registerFromPersonCenter() throws Exception {
        JSONObject me = logIn("13800000001", "王老师");
        // The device position is set before any screen opens.
        locate(116.397128, 39.916527);

        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.llBottomTabTab4);
        click(main, R.id.ivframRegister);
        FarmListActivity list = open(FarmListActivity.class, nextStarted(main));
        // With no organisations yet, the list shows its empty view.
        assertEquals(View.VISIBLE, list.findViewById(R.id.ltnologin).getVisibility());
        click(list, R.id.tvaddfarm);
        FarmCreadActivity form = open(FarmCreadActivity.class, nextStarted(list));
        type(form, R.id.farm_name, "星光培训");
        type(form, R.id.farm_content, "少儿编程");
        type(form, R.id.concatphone, "13800000001");
        // The first pick uploads successfully and adds one image.
        pickImages(form, 188, "a.png");
        // an upload answered with an error adds no image
        servers.http.route("upFile", call -> EducationServer.answer("500", "磁盘已满", null));
        pickImages(form, 188, "b.png");
        // Only the image from the first, successful pick is in the list.
        assertEquals(1, ((RecyclerView) form.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        click(form, R.id.tvaddfarm);

        assertEquals("机构入住成功，平台运营人员将快速给您回馈", lastToast());
        assertTrue(form.isFinishing());
        JSONObject farm = servers.http.store.table("farm").get(0);
        assertEquals("星光培训", farm.getString("framName"));
        assertEquals("少儿编程", farm.getString("general"));
        assertEquals("13800000001", farm.getString("mobile"));
        assertEquals(me.getString("id"), farm.getString("createdUser"));
        // The file store holds only the successful upload. files stores its key followed by a
        // trailing comma, the same list format the edit test seeds.
        String image = servers.http.store.files.keySet().iterator().next();
        assertEquals(image + ",", farm.getString("files"));
        // the device's GPS (WGS-84) position turned into Baidu's BD-09
        assertEquals(116.409, farm.getDoubleValue("lon"), 0.001);
        assertEquals(39.924, farm.getDoubleValue("lat"), 0.001);
        // The city comes from the shadow geocoder's address.
        assertEquals("北京市", farm.getString("city"));
    }

    @Test
    public void editRemoveImageAndDelete() {
        JSONObject me = logIn("13800000001", "王老师");
        Store store = servers.http.store;
        String first = store.putFile(new byte[]{1});
        String second = store.putFile(new byte[]{2});
        // Seeded with two files in the comma-terminated list and farmImg set to the first.
        // isaudited false is the not-yet-approved case.
        JSONObject farm = store.insert("farm", new JSONObject().fluentPut("framName", "星光培训")
                .fluentPut("general", "少儿编程").fluentPut("mobile", "13800000001").fluentPut("isaudited", false)
                .fluentPut("files", first + "," + second + ",").fluentPut("farmImg", first).fluentPut("createdUser", me.getLong("id")));

        FarmListActivity list = open(FarmListActivity.class, FarmListActivity.createIntent(RuntimeEnvironment.getApplication()));
        View item = row(list, R.id.rv_mine_list, 0);
        assertEquals("星光培训", text(item, R.id.tvfarmName));
        // isaudited false shows this state label, and listPagesByTen checks the label for true.
        assertEquals("审核中", text(item, R.id.tvfarmstate));
        item.findViewById(R.id.tvfarmedit).performClick();
        FarmCreadActivity form = open(FarmCreadActivity.class, nextStarted(list));
        assertEquals("少儿编程", text(form.getWindow().getDecorView(), R.id.farm_content));
        // Removing an image in the form writes to the server at once: "first,second," becomes
        // "second," before any save.
        row(form, R.id.rv_list, 0).findViewById(R.id.ivDel).performClick();
        settle();
        assertEquals(1, ((RecyclerView) form.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        assertEquals(second + ",", farm.getString("files"));
        type(form, R.id.concatphone, "13900000002");
        click(form, R.id.tvaddfarm);
        assertTrue(form.isFinishing());
        assertEquals("13900000002", farm.getString("mobile"));
        // Saving keeps the already-trimmed list rather than restoring the removed key.
        assertEquals(second + ",", farm.getString("files"));

        // Deleting from the list removes the stored farm and its row, and the empty view shows
        // again.
        row(list, R.id.rv_mine_list, 0).findViewById(R.id.tvfarmdel).performClick();
        settle();
        assertEquals("成功删除机构", lastToast());
        assertTrue(store.table("farm").isEmpty());
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.rv_mine_list)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.ltnologin).getVisibility());
    }

    @Test
    public void deleteSurvivesALostServer() {
        JSONObject me = logIn("13800000001", "王老师");
        servers.http.store.insert("farm", new JSONObject().fluentPut("framName", "星光培训")
                .fluentPut("isaudited", true).fluentPut("createdUser", me.getLong("id")));
        FarmListActivity list = open(FarmListActivity.class, FarmListActivity.createIntent(RuntimeEnvironment.getApplication()));
        loseServer();
        row(list, R.id.rv_mine_list, 0).findViewById(R.id.tvfarmdel).performClick();
        settle();
        // The failed delete request removes nothing, so the farm is still stored.
        assertEquals(1, servers.http.store.table("farm").size());
    }

    @Test
    public void registerChecksInOrder() throws Exception {
        // a token the stand-in no longer knows
        DataKeeper.getRootSharedPreferences().edit().putString("token", "expired").commit();
        // The id "0" opens the form for a new organisation, while a real id opens it for editing.
        FarmCreadActivity form = open(FarmCreadActivity.class, FarmCreadActivity.createIntent(RuntimeEnvironment.getApplication(), "0"));
        click(form, R.id.tvaddfarm);
        // Each submit reports only the first missing field, checked in the order name, scope,
        // phone, images. Filling one field moves the error to the next.
        assertEquals("机构名称不能为空", lastToast());
        type(form, R.id.farm_name, "星光培训");
        click(form, R.id.tvaddfarm);
        assertEquals("经营范围不能为空", lastToast());
        type(form, R.id.farm_content, "少儿编程");
        click(form, R.id.tvaddfarm);
        assertEquals("手机号码不能为空", lastToast());
        type(form, R.id.concatphone, "13800000001");
        click(form, R.id.tvaddfarm);
        assertEquals("机构图片不能为空", lastToast());
        pickImages(form, 188, "a.png");
        click(form, R.id.tvaddfarm);
        // With every field filled, the token the server rejects makes the submit fail: the failure
        // toast shows, the form stays open and nothing is stored.
        assertEquals("机构入住失败", lastToast());
        assertFalse(form.isFinishing());
        assertTrue(servers.http.store.table("farm").isEmpty());
    }

    /** Without the server the list and the form stay open, and registering says it failed. */
    @Test
    public void screensSurviveALostServer() throws Exception {
        JSONObject me = logIn("13800000001", "王老师");
        JSONObject farm = servers.http.store.insert("farm", new JSONObject().fluentPut("framName", "星光培训")
                .fluentPut("isaudited", true).fluentPut("createdUser", me.getLong("id")));
        Application app = RuntimeEnvironment.getApplication();
        FarmCreadActivity form = open(FarmCreadActivity.class, FarmCreadActivity.createIntent(app, "0"));
        type(form, R.id.farm_name, "星光培训");
        type(form, R.id.farm_content, "少儿编程");
        type(form, R.id.concatphone, "13800000001");
        pickImages(form, 188, "a.png");
        // The form is filled while the server is up. Only the submit runs without it.
        loseServer();
        click(form, R.id.tvaddfarm);
        assertEquals("机构入住失败", lastToast());
        assertFalse(form.isFinishing());
        // The list and the edit form only need to open without throwing.
        open(FarmListActivity.class, FarmListActivity.createIntent(app));
        open(FarmCreadActivity.class, FarmCreadActivity.createIntent(app, farm.getString("id")));
    }

    /** Closed organisation screens leave the event bus. */
    @Test
    public void closedScreensLeaveTheBus() {
        logIn("13800000001", "王老师");
        Application app = RuntimeEnvironment.getApplication();
        // After destroy, neither the list's channel nor the form's channel may keep an observer.
        start(FarmListActivity.class, FarmListActivity.createIntent(app)).pause().stop().destroy();
        start(FarmCreadActivity.class, FarmCreadActivity.createIntent(app, "0")).pause().stop().destroy();
        assertFalse(LiveDataBus.getInstance("DeleGroupEvent").hasObservers());
        assertFalse(LiveDataBus.getInstance("FarmCreadActivityEvent").hasObservers());
    }

    @Test
    public void listPagesByTen() {
        JSONObject me = logIn("13800000001", "王老师");
        // Twelve farms are seeded, named 机构1 to 机构12 in insertion order.
        for (int i = 1; i <= 12; i++) {
            servers.http.store.insert("farm", new JSONObject().fluentPut("framName", "机构" + i)
                    .fluentPut("isaudited", true).fluentPut("createdUser", me.getLong("id")));
        }
        FarmListActivity list = open(FarmListActivity.class, FarmListActivity.createIntent(RuntimeEnvironment.getApplication()));
        RecyclerView rows = list.findViewById(R.id.rv_mine_list);
        // The first page holds ten rows.
        assertEquals(10, rows.getAdapter().getItemCount());
        // Reaching row 9, the last on the first page, makes the list load the next page, and
        // settle() lets it arrive.
        row(list, R.id.rv_mine_list, 9);
        settle();
        assertEquals(12, rows.getAdapter().getItemCount());
        // Row 11 is 机构1, so the list runs newest first: 12 down to 1 across both pages.
        assertEquals("机构1", text(row(list, R.id.rv_mine_list, 11), R.id.tvfarmName));
        assertEquals("审核通过", text(row(list, R.id.rv_mine_list, 11), R.id.tvfarmstate));
    }
}
