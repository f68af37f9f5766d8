/*
 * Drives the private chat screen in Robolectric against the test HTTP and chat servers, with the
 * other user played by Peer, a raw socket client that logs in and exchanges length-prefixed JSON
 * frames. The tests cover live and offline messages, masked words, image upload and scaling,
 * friend requests, the local history limit, complaints, unreachable servers and observer cleanup.
 * The rows helper binds every adapter item off screen and reads it oldest first, so assertions
 * compare whole conversations as lists of strings. Each Peer reads frames on its own thread into a
 * queue that next drains, so frames a test does not wait for are dropped.
 */
package com.cyremex.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.activity.ChatActivity;
import com.cyremex.education.activity.ComplainActivity;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.MySQLiteOpenHelper;
import com.cyremex.education.stubserver.EducationServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import cn.jiguang.imui.commons.models.IMessage;

/**
 * Job 2 of issue 15 and the chat issue's done-criterion: the private chat (ChatActivity) between the
 * app's user and a friend, who is a plain client of the chat stand-in here.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest extends AppTestCase {

    private static final String REQUEST = "请求与加为好友，请接受(点击选择同意或拒绝)";

    @Test
    public void twoUsersChatThroughTheStandIn() throws Exception {
        JSONObject me = logIn("13800000001", "张三");
        JSONObject li = newUser("13800000002", "李四");
        String my = me.getString("account");
        Peer friend = new Peer(li);
        friend.say(my, 0, "你好,在吗");
        // The chat screen is not open yet, so the server answers the friend's text with a
        // command-12 frame saying the user is offline and keeps the message for later.
        assertEquals("offline 用户不在线", friend.next(12).getString("msg"));

        // opened later: the message kept while off line is read
        ActivityController<ChatActivity> controller = start(ChatActivity.class,
                ChatActivity.createIntent(RuntimeEnvironment.getApplication(), li.getString("id")));
        ChatActivity chat = controller.get();
        assertEquals("李四", ((TextView) chat.findViewById(R.id.personname)).getText().toString());
        // Two rows: the login event and the kept message, whose sender name carries a marker that
        // the history read back at the end of the test no longer shows.
        await(chat, 2);
        assertEquals(Arrays.asList("EVENT 登录成功!", "RECEIVE_TEXT 李四【离】 你好,在吗"), rows(chat));

        // text: the sensitive word masked on both sides and reported
        send(chat, "你是笨蛋吧");
        // The friend receives the masked text, while the server's violation table, checked after
        // settle lets the report finish, keeps the original wording.
        assertEquals("你是xx吧", friend.next(11).getJSONObject("data").getString("content"));
        settle();
        assertEquals("你是笨蛋吧", servers.http.store.table("violate").get(0).getString("content"));

        // images both ways; mine is scaled to 720 and uploaded
        friend.say(my, 1, "77");
        await(chat, 4);
        assertEquals("RECEIVE_IMAGE 李四", last(chat));
        // pickPhoto feeds a 1440 by 960 photo to the screen; the uploaded file, looked up in the
        // store by the content id the friend receives, must be 720 wide, half the original width.
        pickPhoto(chat, 188, 1440, 960);
        JSONObject image = friend.next(11).getJSONObject("data");
        assertEquals(1, image.getIntValue("msgType"));
        assertEquals(720, ImageIO.read(new ByteArrayInputStream(servers.http.store.files.get(image.getString("content")))).getWidth());
        assertEquals("SEND_IMAGE 张三", last(chat));
        // Adapter position 0 is the newest row, here my image, and this waits until its picture
        // has loaded.
        waitForPicture((ImageView) ((ViewGroup) ((ViewGroup) row(chat, R.id.msg_list, 0)).getChildAt(0)).getChildAt(1));
        // an upload answered with an error sends no picture
        servers.http.route("upFile", call -> EducationServer.answer("500", "磁盘已满", null));
        pickPhoto(chat, 188, 1440, 960);
        assertEquals("SEND_IMAGE 张三", last(chat));

        // a friend request each way; I accept his
        chat.findViewById(R.id.addfrined).performClick();
        assertEquals("张三" + REQUEST, friend.next(11).getJSONObject("data").getString("content"));
        friend.say(my, 0, "李四" + REQUEST);
        await(chat, 7);
        assertEquals("RECEIVE_TEXT 李四 李四" + REQUEST, last(chat));
        // Position 0 is now his request; tapping every clickable view in it opens the accept
        // dialog, whose positive button accepts.
        tap(row(chat, R.id.msg_list, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("张三接受了您加好友请求,你们可以畅所欲言了", friend.next(11).getJSONObject("data").getString("content"));
        assertEquals("成功添加好友", lastToast());
        // One friend row per side; his row is picked out below by its createdUser.
        assertEquals(2, servers.http.store.table("friend").size());

        // to the friend off line: counted on his side, read when he comes back
        friend.close();
        send(chat, "明天见");
        JSONObject his = servers.http.store.select("friend", f -> f.getString("createdUser").equals(li.getString("id"))).getJSONObject(0);
        // Polls the stored friend row until the server has counted the one message sent while he
        // was away.
        waitUntil(() -> his.getIntValue("offlinemsgtotal") == 1);
        Peer later = new Peer(li);
        // A fresh login asks with command 19 for messages from my account; the command-20 answer
        // lists them under data.friends keyed by my account.
        later.send(19, new JSONObject().fluentPut("type", 0).fluentPut("userId", li.getString("account")).fluentPut("fromUserId", my));
        assertEquals("明天见", later.next(20).getJSONObject("data").getJSONObject("friends").getJSONArray(my).getJSONObject(0).getString("content"));

        // opened again: the history from the local store
        controller.pause().stop().destroy();
        ChatActivity again = open(ChatActivity.class, ChatActivity.createIntent(RuntimeEnvironment.getApplication(), li.getString("id")));
        await(again, 7);
        assertEquals(Arrays.asList("RECEIVE_TEXT 李四 你好,在吗", "SEND_TEXT 张三 你是xx吧",
                "RECEIVE_IMAGE 李四", "SEND_IMAGE 张三", "RECEIVE_TEXT 李四 李四" + REQUEST, "SEND_TEXT 张三 明天见",
                "EVENT 登录成功!"), rows(again));
    }

    @Test
    public void historyOfThisFriendOnlyLastTenEmptyTextAndComplaint() throws Exception {
        JSONObject me = logIn("13800000001", "张三");
        JSONObject li = newUser("13800000002", "李四");
        // Opened under the user's id plus ".db" and version 2, the name and version the screen
        // reads its history from.
        MySQLiteOpenHelper db = new MySQLiteOpenHelper(RuntimeEnvironment.getApplication(), me.getString("id") + ".db", null, 2);
        for (int i = 1; i <= 12; i++) {
            MySQLiteOpenHelper.writeChatInfo(db, me.getString("account"), li.getString("account"), 2, 0, null, "第" + i + "条", i);
        }
        // A message between another account and me, which must not appear in the chat with this
        // friend.
        MySQLiteOpenHelper.writeChatInfo(db, "13800000009", me.getString("account"), 2, 0, "0", "别人的", 13);
        ChatActivity chat = open(ChatActivity.class, ChatActivity.createIntent(RuntimeEnvironment.getApplication(), li.getString("id")));
        // Eleven rows: the ten newest of the twelve messages with this friend, oldest first, then
        // the login event; messages 1 and 2 and the other account's message are left out.
        await(chat, 11);
        List<String> rows = rows(chat);
        assertEquals("EVENT 登录成功!", rows.get(10));
        assertEquals("SEND_TEXT 张三 第3条", rows.get(0));
        assertEquals("SEND_TEXT 张三 第12条", rows.get(9));

        // An empty text sends nothing: the list stays exactly as before.
        send(chat, "");
        assertEquals(rows, rows(chat));

        click(chat, R.id.tvtushu);
        ComplainActivity complain = open(ComplainActivity.class, started(chat, ComplainActivity.class));
        click(complain, R.id.tvsave);
        assertEquals("投诉内容不能为空", lastToast());
        type(complain, R.id.complain_content, "发广告");
        click(complain, R.id.tvsave);
        assertEquals("成功提交投诉意见", lastToast());
        JSONObject complaint = servers.http.store.table("complaint").get(0);
        assertEquals("发广告", complaint.getString("content"));
        // Complaints made from the chat screen are stored with type 1.
        assertEquals(1, complaint.getIntValue("type"));
    }

    @Test
    public void chatSurvivesLostServers() {
        logIn("13800000001", "张三");
        String li = newUser("13800000002", "李四").getString("id");
        // the chat server can't be reached: a text is not lost, a friend request not shown as sent
        DataKeeper.getRootSharedPreferences().edit().putString("chatserver", "127.0.0.1:1").commit();
        ChatActivity chat = open(ChatActivity.class, ChatActivity.createIntent(RuntimeEnvironment.getApplication(), li));
        send(chat, "你好");
        // The unsent text stays in the input box instead of being cleared.
        assertEquals("你好", ((TextView) chat.findViewById(R.id.chat_input).findViewWithTag("input")).getText().toString());
        chat.findViewById(R.id.addfrined).performClick();
        // No row at all, not even the login event, since the connection never succeeded.
        assertEquals(0, rows(chat).size());

        // a friend that is gone: his profile answers without data
        open(ChatActivity.class, ChatActivity.createIntent(RuntimeEnvironment.getApplication(), "999"));

        // the HTTP server lost: the screen opens, takes a text and closes
        loseServer();
        ActivityController<ChatActivity> controller = start(ChatActivity.class, ChatActivity.createIntent(RuntimeEnvironment.getApplication(), li));
        send(controller.get(), "在吗");
        controller.get().findViewById(R.id.addfrined).performClick();
        controller.pause().stop().destroy();
    }

    @Test
    public void closedChatLeavesTheBus() {
        logIn("13800000001", "张三");
        JSONObject li = newUser("13800000002", "李四");
        ActivityController<ChatActivity> controller = start(ChatActivity.class,
                ChatActivity.createIntent(RuntimeEnvironment.getApplication(), li.getString("id")));
        // Waiting for the first row makes sure the screen has subscribed and connected before it
        // is destroyed.
        await(controller.get(), 1);
        controller.pause().stop().destroy();
        // The destroyed screen must have removed its observer from the "chatevent" bus.
        assertFalse(LiveDataBus.getInstance("chatevent").hasObservers());
    }

    // ---- helpers

    private static void send(ChatActivity chat, String text) {
        // The input box and send button are found by their tags inside the chat input widget.
        View input = chat.findViewById(R.id.chat_input);
        ((TextView) input.findViewWithTag("input")).setText(text);
        input.findViewWithTag("send").performClick();
    }

    /** The chat's rows, oldest first: the row kind, then the texts it shows. */
    private static List<String> rows(ChatActivity chat) {
        RecyclerView list = chat.findViewById(R.id.msg_list);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // The adapter keeps the newest row at position 0, so walking from the end gives oldest
        // first.
        for (int i = adapter.getItemCount() - 1; i >= 0; i--) {
            int type = adapter.getItemViewType(i);
            // Each row is created and bound directly, so rows that are not laid out on screen are
            // read too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, type);
            adapter.bindViewHolder(holder, i);
            // The view type is taken as an index into IMessage.MessageType, giving the row kind
            // names used in the assertions.
            rows.add((IMessage.MessageType.values()[type] + " " + allText(holder.itemView)).trim());
        }
        return rows;
    }

    private static String last(ChatActivity chat) {
        List<String> rows = rows(chat);
        return rows.get(rows.size() - 1);
    }

    /** Waits for the chat's n-th row. */
    private void await(ChatActivity chat, int n) {
        // Waits for at least n rows, so rows that arrive later do not make it fail.
        waitUntil(() -> ((RecyclerView) chat.findViewById(R.id.msg_list)).getAdapter().getItemCount() >= n);
    }

    /** Taps the row's bubble (its clickable view). */
    private void tap(View view) {
        // Clicks every view in the tree that has a click listener, depth first, settling after
        // each click; a row with several clickable views gets all of them clicked.
        if (view.hasOnClickListeners()) {
            view.performClick();
            settle();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            tap(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The friend: a plain client of the chat stand-in, logged in, speaking the app's frame. */
    private class Peer {
        /**
         * Field initializers run in order before the constructor body: the socket connects first,
         * and the reader thread that reads from it is created afterwards and started by the
         * constructor.
         */
        final Socket socket = new Socket("127.0.0.1", servers.chatPort);
        final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
        final Thread reader = new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    // Each frame is 3 header bytes, skipped unchecked, a 4-byte big-endian body
                    // length, then a UTF-8 JSON body; the command is read from the JSON, not from
                    // the header.
                    in.skipBytes(3);
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    received.add(JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
                }
            } catch (IOException e) {
                // closed
            }
        });

        Peer(JSONObject user) throws Exception {
            reader.start();
            send(5, new JSONObject().fluentPut("account", user.getString("account")).fluentPut("password", "123456"));
            // Logs in with command 5 and waits for the command-6 answer with code 200 before any
            // test step sends.
            assertEquals(200, next(6).getIntValue("code"));
        }

        void send(int command, JSONObject body) throws IOException {
            byte[] bytes = body.toJSONString().getBytes(StandardCharsets.UTF_8);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // Writes the layout the reader parses: three header bytes ending in the command, the
            // length, then the body.
            out.write(new byte[]{1, 0x17, (byte) command});
            out.writeInt(bytes.length);
            out.write(bytes);
        }

        void say(String to, int msgType, String content) throws IOException {
            send(11, new JSONObject().fluentPut("to", to).fluentPut("msgType", msgType).fluentPut("chatType", 2).fluentPut("content", content));
        }

        /** The next frame of that command (others skipped). */
        JSONObject next(int command) throws InterruptedException {
            JSONObject frame;
            do {
                // Each poll waits up to 10 seconds; frames of other commands are removed from the
                // queue for good.
                frame = received.poll(10, TimeUnit.SECONDS);
                assertNotNull("no answer " + command, frame);
            } while (frame.getIntValue("command") != command);
            return frame;
        }

        /** Logs out (close) and waits until the stand-in has dropped the connection. */
        void close() throws Exception {
            send(14, new JSONObject());
            // The reader ends only when reading fails, here when the server closes the socket
            // after the command-14 frame; the join waits up to 10 seconds.
            reader.join(10000);
            assertTrue(!reader.isAlive());
        }
    }
}
