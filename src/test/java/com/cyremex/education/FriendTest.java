/*
 * Drives the messages tab end to end against the stub server's store. Records are inserted
 * straight into the store, MainActivity is opened, and taps on the tab, its three search boxes and
 * list rows are checked against the friend and group lists shown. The search helper opens each
 * SeachActivity from the intent the tab itself started, so results come back into the tab's own
 * lists. column reads those lists through the BaseQuickAdapter's data. Records returned by insert
 * are read again after taps, so the assertions see changes the server makes to those same objects.
 */
package com.cyremex.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.education.activity.ChatActivity;
import com.cyremex.education.activity.LoginActivity;
import com.cyremex.education.activity.MainActivity;
import com.cyremex.education.activity.SeachActivity;
import com.cyremex.education.model.Friend;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job 1 of issue 15: the messages tab (FriendFragment): friends, the three searches, opening a chat. */
public class FriendTest extends AppTestCase {

    @Test
    public void messagesTabListsFriendsSearchesAndOpensAChat() throws Exception {
        // Four users, but only two go on the first user's list. The fourth exists only for the
        // stranger search, and the two rooms only for the group search.
        JSONObject me = newUser("13800000001", "张三");
        befriend(me, newUser("13800000002", "李四"), 0);
        JSONObject wangUser = newUser("13800000003", "王五");
        // The avatar is a stored file key, which the first row later loads as a picture.
        wangUser.put("avatar", servers.http.store.putFile(new byte[]{1}));
        JSONObject wang = befriend(me, wangUser, 3);
        newUser("13800000004", "赵六");
        room("果园直播");
        room("渔场直播");
        MainActivity main = open(MainActivity.class, new Intent());
        View screen = main.getWindow().getDecorView();

        click(main, R.id.llBottomTabTab3);
        // The first tap comes before any user is active, so it must start LoginActivity. The
        // second, after actAs, shows the list.
        started(main, LoginActivity.class);
        actAs(me);
        click(main, R.id.llBottomTabTab3);
        // The friend with three unread messages is expected first, although the other friend was
        // inserted before it.
        assertEquals(Arrays.asList("王五", "李四"), column(main, R.id.rv_friendlist, R.id.tvUserName));
        // Reads the Friend model behind row 0 to check that the unread count stored with the
        // record reaches it.
        Friend first = (Friend) ((BaseQuickAdapter<?, ?>) ((RecyclerView) main.findViewById(R.id.rv_friendlist)).getAdapter()).getData().get(0);
        assertEquals(3, first.getOfflinemsgtotal());
        waitForPicture(row(main, R.id.rv_friendlist, 0).findViewById(R.id.ivuseravatar));

        // Each box must start SeachActivity with its own type extra, which search asserts: 5 for
        // friends, 6 for strangers, 7 for groups. Stranger results land in the friend list and
        // group results in rv_grouplist.
        search(main, R.id.tvseachfriend, 5, "李");
        assertEquals(Collections.singletonList("李四"), column(main, R.id.rv_friendlist, R.id.tvUserName));
        search(main, R.id.tvseachfriend, 5, "钱");
        // A friend search with no match shows its message in tvmsginfo.
        assertEquals("没有找到该好友", text(screen, R.id.tvmsginfo));
        search(main, R.id.tvseachstranger, 6, "赵");
        assertEquals(Collections.singletonList("赵六"), column(main, R.id.rv_friendlist, R.id.tvUserName));
        search(main, R.id.tvseachgroup, 7, "果园");
        assertEquals(Collections.singletonList("果园直播"), column(main, R.id.rv_grouplist, R.id.tvGroupName));

        // back to all friends, open a chat with the first
        search(main, R.id.tvseachfriend, 5, "");
        // An empty search word restores the full list, so row 0 is again the friend with three
        // unread messages.
        row(main, R.id.rv_friendlist, 0).findViewById(R.id.llgochat).performClick();
        settle();
        // The chat gets the friend's id as uid. Opening it must stamp lastCtime and zero the
        // unread count on the same record befriend returned.
        assertEquals(wang.getString("friendId"), started(main, ChatActivity.class).getStringExtra("uid"));
        assertNotNull(wang.getString("lastCtime"));
        assertEquals(0, wang.getIntValue("offlinemsgtotal"));
    }

    @Test
    public void joiningAGroupSurvivesALostServer() {
        actAs(newUser("13800000001", "张三"));
        room("果园直播");
        MainActivity main = open(MainActivity.class, new Intent());
        click(main, R.id.llBottomTabTab3);
        search(main, R.id.tvseachgroup, 7, "果园");
        // Forgets the SeachActivity start left by the search, so nextStarted below sees only what
        // the row tap starts.
        shadowOf(main).clearNextStartedActivities();
        loseServer();
        row(main, R.id.rv_grouplist, 0).findViewById(R.id.llgochat).performClick();
        settle();
        // With the server lost, joining the room must start nothing and must not throw.
        assertNull(nextStarted(main));
    }

    /** Types the word into the search screen the box opens (of the type given) and searches. */
    private void search(MainActivity main, int box, int type, String word) {
        // The intent comes from the tab's own start, so the type extra it carries is exactly what
        // SeachActivity receives.
        click(main, box);
        Intent intent = started(main, SeachActivity.class);
        assertEquals(type, intent.getIntExtra("type", 0));
        SeachActivity seach = open(SeachActivity.class, intent);
        type(seach, R.id.etsearchval, word);
        click(seach, R.id.ivseach);
    }

    /** The text of one view in each row of the list. */
    private List<String> column(Activity activity, int list, int field) {
        List<String> texts = new ArrayList<>();
        // Rows are counted from the adapter's data list, not from the child views on screen.
        int rows = ((BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(list)).getAdapter()).getData().size();
        for (int i = 0; i < rows; i++) {
            texts.add(text(row(activity, list, i), field));
        }
        return texts;
    }

    /** Puts the friend on the user's list with unread messages from them; that record. */
    private JSONObject befriend(JSONObject user, JSONObject friend, int unread) {
        // Links the user's id to the friend's id and account, with a fixed creation time. The
        // stored record is returned so later checks can read what the server changes on it.
        return servers.http.store.insert("friend", new JSONObject().fluentPut("createdUser", user.getLongValue("id"))
                .fluentPut("friendId", friend.getLongValue("id")).fluentPut("friendAccount", friend.getString("account"))
                .fluentPut("offlinemsgtotal", unread).fluentPut("createdTime", "2024-05-01 10:00:00"));
    }

    /**
     * Rooms have groupType 0, unlike the type 1 live classes that LearnTest and LiveClassTest
     * insert, and they are not live.
     */
    private void room(String name) {
        servers.http.store.insert("group", new JSONObject().fluentPut("groupType", 0).fluentPut("groupName", name)
                .fluentPut("groupDescribe", "直播").fluentPut("groupAvatar", "0").fluentPut("liveState", false));
    }
}
