/*
 * Exercises the task hall, the task detail, the my-tasks list and the publisher's audit against
 * the stub server. Before each test a user is logged in as me and a second user, boss, is created.
 * task publishes tasks in boss's name straight into the stub store, and accept takes one through
 * the detail screen and returns the user's mytask record. Tests open screens, lay out
 * RecyclerViews at a fixed size so their rows are bound, click rows and buttons, and assert on
 * texts, toasts, started intents, the clipboard and store records. The audit tests switch the
 * stored token to boss's so that the app acts as the publisher.
 */
package com.cyremex.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.activity.ChatActivity;
import com.cyremex.education.activity.MainActivity;
import com.cyremex.education.activity.TaskMainActivity;
import com.cyremex.education.activity.TaskMinedoingActivity;
import com.cyremex.education.activity.TaskSmallActivity;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.MyTask;
import com.cyremex.education.stubserver.EssayApi;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.stubserver.EducationServer;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** Issue 14, jobs 3-5: the task hall, doing a task, my tasks with finishing and the publisher's audit. */
public class TaskTest extends AppTestCase {

    /**
     * Used to build intents for screens opened directly and to reach the clipboard service.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both are the server's live records. Tests read fields that the app's requests change, such
     * as taskState on the mytask record.
     */
    private JSONObject me;
    private JSONObject boss;

    @Before
    public void users() {
        // logIn stores the user's token. The audit tests later overwrite it with boss's token.
        me = logIn("13800000001", "张三");
        boss = newUser("13900000009", "王老板");
    }

    /** A task in the hall published by boss: the given fields as name, value pairs. */
    private JSONObject task(Object... fields) {
        // Fields alternate name and value, for example task("taskType", 1, "lon", "112.94") gives
        // {taskType: 1, lon: "112.94"}. An odd count throws on fields[i + 1].
        JSONObject task = new JSONObject();
        for (int i = 0; i < fields.length; i += 2) {
            task.put((String) fields[i], fields[i + 1]);
        }
        // Holds the store's monitor while adding, the same lock that upload takes for putFile.
        synchronized (servers.http.store) {
            return EssayApi.addMainTask(servers.http.store, boss, task);
        }
    }

    /** Accepts the task through its detail screen (type 0); returns the user's record of it. */
    private JSONObject accept(JSONObject task) {
        // Opens the detail as from the hall (type 0) and taps accept, then takes the first mytask
        // row whose taskId matches. If accepting stored nothing, getJSONObject(0) fails.
        click(detail(task.getString("id"), 0), R.id.tvbutaccepttask);
        return servers.http.store.select("mytask", r -> task.getString("id").equals(r.getString("taskId"))).getJSONObject(0);
    }

    /**
     * type tells the detail how it was reached. As the tests use it: 0 from the hall, 1 for the
     * user's own task, 2 for the publisher's audit.
     */
    private TaskSmallActivity detail(String id, int type) {
        return open(TaskSmallActivity.class, TaskSmallActivity.createIntent(app, id, type));
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list of the hall's tab (0 all, 1 errands, 2 APP, 3 sharing), laid out. */
    private RecyclerView hallList(TaskMainActivity hall, int tab) {
        // Fragments are taken by index, so the tab number must match the order in which the hall
        // added them.
        return layOut(hall.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.rv_list));
    }

    /**
     * Measures and lays out at exactly 1080x1920 so the list binds view holders for its visible
     * rows, which findViewHolderForAdapterPosition needs.
     */
    private RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Scrolls to the list's last row, which asks for the next page. */
    private int scrollToEnd(RecyclerView list) {
        // With 10 rows it scrolls to index 9, lays out again and settles so the page request can
        // answer. The count returned afterwards is 12 when a second page of 2 arrived.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layOut(list);
        settle();
        return list.getAdapter().getItemCount();
    }

    private void clickRow(RecyclerView list, int position, int id) {
        // The row must be bound, so the list has to be laid out first, or
        // findViewHolderForAdapterPosition returns null.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        settle();
    }

    private static String png(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        // ISO-8859-1 maps each byte 0-255 to one char and back, so the PNG bytes survive the
        // String round trip in upload unchanged.
        return out.toString("ISO-8859-1");
    }

    private String upload(String png) throws Exception {
        synchronized (servers.http.store) {
            // The key putFile returns is what the tests store as taskUrlImg.
            return servers.http.store.putFile(png.getBytes("ISO-8859-1"));
        }
    }

    /** Job 3: from the home tab, the tasks near the user, nearest first, by kind in tabs; contact the publisher. */
    @Test
    public void taskHallListsNearbyTasksByKind() {
        // The user stands at (112.94, 28.23). The errand lies 0.02 degrees of latitude north,
        // about 0.02 × 111.2 km ≈ 2.224 km. The download task sits on the spot and shows 0m, so it
        // comes first.
        locate(112.94, 28.23);
        task("taskType", 1, "lon", "112.94", "lat", "28.25", "taskTotal", 5, "oneMoney", "3");
        task("taskType", 2, "lon", "112.94", "lat", "28.23");
        // A friend row linking me to boss; contacting the publisher must stamp it with lastCtime.
        servers.http.store.insert("friend", new JSONObject().fluentPut("createdUser", me.getLongValue("id"))
                .fluentPut("friendId", boss.getLongValue("id")).fluentPut("friendAccount", boss.getString("account")));

        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.tvtaskhall);
        TaskMainActivity hall = open(TaskMainActivity.class, started(main, TaskMainActivity.class));
        RecyclerView all = hallList(hall, 0);
        assertEquals(2, all.getAdapter().getItemCount());
        View near = all.findViewHolderForAdapterPosition(0).itemView;
        View far = all.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("APP下载安装", text(near, R.id.tvtaskType));
        assertEquals("位置：0m", text(near, R.id.tvDistance));
        assertEquals("跑腿代办", text(far, R.id.tvtaskType));
        assertEquals("位置：2.224km", text(far, R.id.tvDistance));
        // "+3￥" comes from oneMoney "3", and "共5个 已经完成0个" from taskTotal 5 with nothing finished
        // yet.
        assertEquals("+3￥", text(far, R.id.tvtaskMoney));
        assertEquals("共5个 已经完成0个", text(far, R.id.tvtaskInfo));

        ((TabLayout) hall.findViewById(R.id.orderlayout)).getTabAt(1).select();
        settle();
        assertFalse(hall.getSupportFragmentManager().getFragments().get(1).isHidden());
        RecyclerView errands = hallList(hall, 1);
        assertEquals(1, errands.getAdapter().getItemCount());
        assertEquals("跑腿代办", text(errands.findViewHolderForAdapterPosition(0).itemView, R.id.tvtaskType));

        // The contact button starts ChatActivity with boss's id as "uid".
        clickRow(errands, 0, R.id.tvbtnContact);
        assertEquals(boss.getString("id"), started(hall, ChatActivity.class).getStringExtra("uid"));
        assertNotNull(servers.http.store.table("friend").get(0).get("lastCtime"));
    }

    /** Job 4: a sharing task opened from the hall: its text copied with the task's id, then accepted. */
    @Test
    public void sharingTaskIsCopiedAndAccepted() {
        // The %s in the share text stands where the task's id is put when the text is copied.
        String id = task("taskType", 3, "taskContent", "一起学习 http://edu.example/t/%s").getString("id");
        TaskMainActivity hall = open(TaskMainActivity.class, TaskMainActivity.createIntent(app));
        clickRow(hallList(hall, 0), 0, R.id.tvbtndoTask);
        Intent intent = started(hall, TaskSmallActivity.class);
        assertEquals(0, intent.getIntExtra("type", -1));
        TaskSmallActivity detail = open(TaskSmallActivity.class, intent);
        assertEquals("内容转发", shown(detail, R.id.tvtaskType));
        assertEquals("任务派发中", shown(detail, R.id.tvtaskstate));

        // For a sharing task this button copies the text, filled with the id, to the clipboard.
        click(detail, R.id.tvewmtp);
        assertEquals("分享内容已经复制到剪辑板", lastToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("一起学习 http://edu.example/t/" + id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Accepting stores a mytask for me with taskState 1 and finishes the detail.
        click(detail, R.id.tvbutaccepttask);
        assertEquals("成功领取赏金任务", lastToast());
        assertTrue(detail.isFinishing());
        JSONObject mine = servers.http.store.table("mytask").get(0);
        assertEquals(id, mine.getString("taskId"));
        assertEquals(me.getString("id"), mine.getString("createdUser"));
        assertEquals(1, mine.getIntValue("taskState"));
    }

    /** Job 4's rules: a QR image gives its URL, the task's site opens, a bad image or share text is refused. */
    @Test
    public void taskDetailReadsTheQrCodeAndRefusesBadInput() throws Exception {
        // Encodes a URL as a 200x200 QR matrix and paints it black on white. Uploaded as
        // taskUrlImg, the detail must decode it and start ACTION_VIEW with that URL.
        BitMatrix code = new QRCodeWriter().encode("http://app.example/get", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage qr = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                qr.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        JSONObject download = task("taskType", 2, "taskUrl", "http://app.example/page", "taskUrlImg", upload(png(qr)));
        TaskSmallActivity detail = detail(download.getString("id"), 0);
        click(detail, R.id.tvewmtp);
        Intent view = nextStarted(detail);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://app.example/get", view.getDataString());
        // The browser button opens the task's own taskUrl, not the decoded one.
        click(detail, R.id.tvbtnOpenBrowser);
        assertEquals("http://app.example/page", nextStarted(detail).getDataString());

        // An all-black 50x50 image holds no code, so the detail shows an error toast and starts
        // nothing.
        JSONObject blank = task("taskType", 2, "taskUrlImg", upload(png(new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB))));
        detail = detail(blank.getString("id"), 0);
        click(detail, R.id.tvewmtp);
        assertEquals("二维码识别错误", lastToast());
        assertNull(nextStarted(detail));

        // Share text without a %s is refused and the clipboard stays empty.
        detail = detail(task("taskType", 3, "taskContent", "一起学习").getString("id"), 0);
        click(detail, R.id.tvewmtp);
        assertEquals("分享内容不合规格", lastToast());
        assertFalse(((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
    }

    /** Job 5: my accepted task, from the person center, finished with a result image; the publisher passes it. */
    @Test
    public void myTaskIsFinishedWithAnImageAndPassed() throws Exception {
        // oneMoney "2" is what the audit later pays into the account.
        JSONObject mine = accept(task("taskType", 3, "taskContent", "分享 %s", "oneMoney", "2"));
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.llBottomTabTab4);
        click(main, R.id.ivmytask);
        TaskMinedoingActivity list = open(TaskMinedoingActivity.class, started(main, TaskMinedoingActivity.class));
        RecyclerView rows = layOut(list.findViewById(R.id.rv_mytask_list));
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("内容转发", text(row, R.id.tvtaskType));
        assertEquals("进行中", text(row, R.id.tvtaskstate));
        assertTrue(text(row, R.id.tvtaskInfo).startsWith("6天"));
        clickRow(rows, 0, R.id.tvbtndoTask);
        Intent intent = started(list, TaskSmallActivity.class);
        // From my tasks the detail opens with type 1, which relabels its buttons for doing the
        // task.
        assertEquals(1, intent.getIntExtra("type", -1));
        TaskSmallActivity detail = open(TaskSmallActivity.class, intent);
        assertEquals("内容转发", shown(detail, R.id.tvtaskType));
        assertEquals("复制转发内容", shown(detail, R.id.tvewmtp));
        assertEquals("完成任务", shown(detail, R.id.tvbutaccepttask));
        click(detail, R.id.tvbutcontact);
        assertEquals(boss.getString("id"), started(detail, ChatActivity.class).getStringExtra("uid"));

        // The first picked image is uploaded. The second upload is answered with error code "500",
        // and the first image must stay the result.
        pickImages(detail, 188, "result.png");
        // a second upload answered with an error keeps the first picture
        servers.http.route("upFile", call -> EducationServer.answer("500", "磁盘已满", null));
        pickImages(detail, 188, "again.png");
        // Finishing sets taskState 2, and the stored result file is the first image's content.
        click(detail, R.id.tvbutaccepttask);
        assertEquals("任务状态已修改成过多成状态，等待发布人审核即可获得拥金", lastToast());
        assertTrue(detail.isFinishing());
        assertEquals(2, mine.getIntValue("taskState"));
        assertEquals("image result.png", new String(servers.http.store.files.get(mine.getString("taskResultImage"))));

        // With boss's token the detail opens as an audit (type 2), where the contact button
        // becomes the reject button.
        DataKeeper.getRootSharedPreferences().edit().putString("token", boss.getString("token")).commit();
        TaskSmallActivity audit = detail(mine.getString("id"), 2);
        assertEquals("审核不通过", shown(audit, R.id.tvbutcontact));
        click(audit, R.id.tvbutaccepttask);
        assertEquals("处理成功", lastToast());
        assertTrue(audit.isFinishing());
        // Passing sets taskState 3 and creates an account row with lastMoney "2", the task's
        // oneMoney.
        assertEquals(3, mine.getIntValue("taskState"));
        assertEquals("2", servers.http.store.table("account").get(0).getString("lastMoney"));
    }

    /** Job 5's rules: an unfinished task can't be audited; a finished one can be rejected, unpaid. */
    @Test
    public void auditRefusesAnUnfinishedTaskAndRejects() {
        JSONObject mine = accept(task("taskType", 1));
        DataKeeper.getRootSharedPreferences().edit().putString("token", boss.getString("token")).commit();
        TaskSmallActivity audit = detail(mine.getString("id"), 2);
        // Auditing a task still in state 1 fails and the screen stays open.
        click(audit, R.id.tvbutaccepttask);
        assertEquals("处理失败", lastToast());
        assertFalse(audit.isFinishing());
        assertEquals(1, mine.getIntValue("taskState"));

        // The record is moved to state 2 by hand, as if finished. Rejecting then sets state 4 and
        // creates no account row.
        mine.put("taskState", 2);
        click(audit, R.id.tvbutcontact);
        assertEquals("处理成功", lastToast());
        assertEquals(4, mine.getIntValue("taskState"));
        assertTrue(servers.http.store.table("account").isEmpty());
    }

    /** Jobs 3 and 5: the hall and my tasks come 10 a page, the next page at the end of the list. */
    @Test
    public void hallAndMyTasksPageByTen() {
        // Twelve tasks are published and each is accepted through the request class directly, with
        // an empty callback. settle waits for all twelve replies.
        for (int i = 0; i < 12; i++) {
            MyTask taken = new MyTask();
            taken.setTaskId(task("taskType", 1).getString("id"));
            EducationHttpRequest.accepttask(taken, 0, (code, reply, error) -> { });
        }
        settle();
        TaskMainActivity hall = open(TaskMainActivity.class, TaskMainActivity.createIntent(app));
        RecyclerView all = hall.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv_list);
        // Both lists show a first page of 10, and scrolling to the end loads the remaining 2.
        assertEquals(10, all.getAdapter().getItemCount());
        assertEquals(12, scrollToEnd(all));
        TaskMinedoingActivity list = open(TaskMinedoingActivity.class, TaskMinedoingActivity.createIntent(app));
        RecyclerView rows = list.findViewById(R.id.rv_mytask_list);
        assertEquals(10, rows.getAdapter().getItemCount());
        assertEquals(12, scrollToEnd(rows));
    }

    /** A task's detail and my tasks while the server can't be reached: the screens open and stay. */
    @Test
    public void screensSurviveALostServer() {
        String id = task("taskType", 1).getString("id");
        // The task exists before the server is lost, so only the screens' own requests fail.
        loseServer();
        assertFalse(detail(id, 0).isFinishing());
        assertFalse(open(TaskMinedoingActivity.class, TaskMinedoingActivity.createIntent(app)).isFinishing());
    }

    /** My task whose reply has no result image (none sent yet) shows its detail. */
    @Test
    public void myTaskWithoutAResultImageShowsItsDetail() {
        JSONObject mine = accept(task("taskType", 1));
        // Removing the field makes the server reply carry no result image for this task.
        mine.remove("taskResultImage");
        TaskSmallActivity detail = detail(mine.getString("id"), 1);
        assertEquals("跑腿代办", shown(detail, R.id.tvtaskType));
        assertEquals("完成任务", shown(detail, R.id.tvbutaccepttask));
    }

    /** The hall recreated (a rotation): the four restored fragments, no new copies, the first one shown. */
    @Test
    public void recreatedHallKeepsItsFourFragments() {
        ActivityController<TaskMainActivity> controller = start(TaskMainActivity.class, TaskMainActivity.createIntent(app));
        controller.recreate();
        settle();
        java.util.List<androidx.fragment.app.Fragment> fragments = controller.get().getSupportFragmentManager().getFragments();
        // After recreate, exactly four fragments exist (the restored ones), and only the first is
        // visible.
        assertEquals(4, fragments.size());
        assertFalse(fragments.get(0).isHidden());
        for (int i = 1; i < 4; i++) {
            assertTrue(fragments.get(i).isHidden());
        }
    }

    /** Issue 26 find 14: the hall's list, pulled down with the server lost, keeps its rows. */
    @Test
    public void hallSurvivesALostServer() {
        task("taskType", 1);
        TaskMainActivity hall = open(TaskMainActivity.class, TaskMainActivity.createIntent(app));
        // Counts the rows while the server answers; a pull to refresh after losing it must leave
        // that count unchanged.
        int rows = hallList(hall, 0).getAdapter().getItemCount();
        loseServer();
        pullToRefresh(hall, R.id.mMainRefresh);
        assertEquals(rows, hallList(hall, 0).getAdapter().getItemCount());
    }
}
