/*
 * Stand-in for the app's IM (chat) server, which can't be had: a TCP server on 127.0.0.1, a thread per
 * connection. Frames both ways: version byte, mask byte, command byte, 4-byte big-endian body length,
 * UTF-8 JSON body; every answer body carries its "command". Requests: login 5 (answer 6, then 9 to the
 * online members of each of the user's groups, the user too), chat 11 (handed on as 11, answered with 12;
 * a private message to an offline user is kept for them, "offline 用户不在线"), heartbeat 13, close 14
 * (10 to the user's groups), online users 17 (answer 18), kept messages 19 (answer 20). A connection that
 * is silent for a minute is dropped.
 * userByAccount (optional) gives the user record of an account ("name" is the nick, "password" is checked);
 * groupsOfAccount (optional) gives the ids of the groups the user has joined.
 */
package com.cyremex.education.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class ChatServer {

    static final int LOGIN_REQ = 5, LOGIN_RESP = 6, JOIN_GROUP_NOTIFY = 9, EXIT_GROUP_NOTIFY = 10,
            CHAT_REQ = 11, CHAT_RESP = 12, HEARTBEAT_REQ = 13, CLOSE_REQ = 14,
            GET_USER_REQ = 17, GET_USER_RESP = 18, GET_MESSAGE_REQ = 19, GET_MESSAGE_RESP = 20;
    static final String OFFLINE = "offline 用户不在线";
    private static final int MAX_BODY = 1 << 20;
    private static final int IDLE_MILLIS = 60000;

    private final Function<String, JSONObject> userByAccount;
    private final Function<String, Collection<String>> groupsOfAccount;

    private ServerSocket serverSocket;
    private final Set<Connection> connections = new HashSet<>();
    /** online account -> its connection */
    private final Map<String, Connection> online = new HashMap<>();
    /** group id -> online member accounts */
    private final Map<String, Set<String>> groupMembers = new HashMap<>();
    /** receiver account -> private messages kept for it */
    private final Map<String, List<JSONObject>> keptForUser = new HashMap<>();
    /** group id -> its messages, each with the accounts it has reached */
    private final Map<String, List<GroupMessage>> keptForGroup = new HashMap<>();

    public ChatServer(Function<String, JSONObject> userByAccount, Function<String, Collection<String>> groupsOfAccount) {
        this.userByAccount = userByAccount;
        this.groupsOfAccount = groupsOfAccount;
    }

    /** Starts on the given port (0: a free one) on the loopback address and returns the port. */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Connection connection = new Connection(serverSocket.accept());
                    synchronized (this) {
                        connections.add(connection);
                    }
                    Thread reader = new Thread(connection::run, "chat-connection");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "chat-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        List<Connection> all;
        synchronized (this) {
            all = new ArrayList<>(connections);
        }
        for (Connection connection : all) {
            connection.close();
        }
    }

    private static class GroupMessage {
        final JSONObject body;
        final Set<String> reached = new HashSet<>();

        GroupMessage(JSONObject body) {
            this.body = body;
        }
    }

    private class Connection {
        final Socket socket;
        final DataOutputStream out;
        String account;
        String nick;
        final Set<String> groups = new LinkedHashSet<>();

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            socket.setSoTimeout(IDLE_MILLIS);
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    in.readByte(); // version
                    in.readByte(); // mask
                    int command = in.readUnsignedByte();
                    int length = in.readInt();
                    if (length < 0 || length > MAX_BODY) {
                        break;
                    }
                    byte[] body = new byte[length];
                    in.readFully(body);
                    JSONObject request = length == 0 ? new JSONObject()
                            : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                    if (!handle(this, command, request)) {
                        break;
                    }
                }
            } catch (Exception e) {
                // closed, silent too long or not our protocol
            }
            close();
        }

        synchronized void send(int command, JSONObject answer) {
            answer.put("command", command);
            byte[] body = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            try {
                out.writeByte(1);
                out.writeByte(0x17); // mask: base bit, encrypt, compress, 4-byte length
                out.writeByte(command);
                out.writeInt(body.length);
                out.write(body);
                out.flush();
            } catch (IOException e) {
                // the reader thread sees the broken socket
            }
        }

        void close() {
            logout(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            synchronized (ChatServer.this) {
                connections.remove(this);
            }
        }

        JSONObject user() {
            JSONObject user = new JSONObject();
            user.put("account", account);
            user.put("nick", nick);
            return user;
        }
    }

    /** Answers one request; false closes the connection. */
    private synchronized boolean handle(Connection from, int command, JSONObject request) {
        if (command == HEARTBEAT_REQ) {
            return true;
        }
        if (command == CLOSE_REQ) {
            return false;
        }
        if (command == LOGIN_REQ) {
            return login(from, request.getString("account"), request.getString("password"));
        }
        if (from.account == null) {
            return true; // not logged in: nothing else is answered
        }
        switch (command) {
            case CHAT_REQ:
                chat(from, request);
                break;
            case GET_USER_REQ:
                onlineUsers(from);
                break;
            case GET_MESSAGE_REQ:
                keptMessages(from, request);
                break;
            default:
                break;
        }
        return true;
    }

    private boolean login(Connection connection, String account, String password) {
        JSONObject user = userByAccount == null || account == null ? null : userByAccount.apply(account);
        boolean known = account != null && (userByAccount == null || user != null);
        if (!known || (user != null && user.getString("password") != null && !user.getString("password").equals(password))) {
            connection.send(LOGIN_RESP, answer(401, "账号或密码错误"));
            return false;
        }
        logout(connection);
        Connection before = online.get(account);
        if (before != null && before != connection) {
            before.close();
        }
        connection.account = account;
        connection.nick = user != null && user.getString("name") != null ? user.getString("name") : account;
        online.put(account, connection);
        JSONObject answer = answer(200, "ok");
        JSONObject data = new JSONObject();
        data.put("user", connection.user());
        answer.put("data", data);
        connection.send(LOGIN_RESP, answer);
        if (groupsOfAccount != null) {
            for (String group : groupsOfAccount.apply(account)) {
                connection.groups.add(group);
                groupMembers.computeIfAbsent(group, k -> new LinkedHashSet<>()).add(account);
                notifyGroup(group, JOIN_GROUP_NOTIFY, connection);
            }
        }
        return true;
    }

    /** Takes the connection's user off line and out of its groups, telling the groups (10). */
    private synchronized void logout(Connection connection) {
        if (connection.account == null) {
            return;
        }
        if (online.get(connection.account) == connection) {
            online.remove(connection.account);
        }
        for (String group : connection.groups) {
            Set<String> members = groupMembers.get(group);
            if (members != null) {
                members.remove(connection.account);
                notifyGroup(group, EXIT_GROUP_NOTIFY, connection);
            }
        }
        connection.groups.clear();
        connection.account = null;
    }

    private void notifyGroup(String group, int command, Connection who) {
        JSONObject data = new JSONObject();
        data.put("group", group);
        data.put("user", who.user());
        for (Connection member : members(group)) {
            JSONObject notice = answer(200, "ok");
            notice.put("data", data);
            member.send(command, notice);
        }
    }

    private List<Connection> members(String group) {
        List<Connection> members = new ArrayList<>();
        for (String account : groupMembers.getOrDefault(group, new HashSet<>())) {
            Connection member = online.get(account);
            if (member != null) {
                members.add(member);
            }
        }
        return members;
    }

    private void chat(Connection sender, JSONObject message) {
        message.put("from", sender.account);
        message.put("createTime", System.currentTimeMillis());
        JSONObject forward = new JSONObject();
        forward.put("data", message);
        Integer chatType = message.getInteger("chatType");
        if (chatType != null && chatType == 1) {
            String group = message.getString("groupId");
            if (!sender.groups.contains(group)) {
                sender.send(CHAT_RESP, answer(403, "用户不在该群组"));
                return;
            }
            GroupMessage kept = new GroupMessage(message);
            keptForGroup.computeIfAbsent(group, k -> new ArrayList<>()).add(kept);
            for (Connection member : members(group)) {
                kept.reached.add(member.account);
                member.send(CHAT_REQ, forward);
            }
            sender.send(CHAT_RESP, answer(200, "ok"));
            return;
        }
        String to = message.getString("to");
        Connection receiver = to == null ? null : online.get(to);
        if (receiver != null) {
            receiver.send(CHAT_REQ, forward);
            sender.send(CHAT_RESP, answer(200, "ok"));
        } else {
            if (to != null && !to.isEmpty()) {
                keptForUser.computeIfAbsent(to, k -> new ArrayList<>()).add(message);
            }
            sender.send(CHAT_RESP, answer(200, OFFLINE));
        }
    }

    /** 18: the online users of each group of the asking user. */
    private void onlineUsers(Connection asker) {
        JSONArray groups = new JSONArray();
        for (String group : asker.groups) {
            JSONArray users = new JSONArray();
            for (Connection member : members(group)) {
                users.add(member.user());
            }
            JSONObject entry = new JSONObject();
            entry.put("group_id", group);
            entry.put("users", users);
            groups.add(entry);
        }
        JSONObject data = new JSONObject();
        data.put("groups", groups);
        JSONObject answer = answer(200, "ok");
        answer.put("data", data);
        asker.send(GET_USER_RESP, answer);
    }

    /**
     * 20: a group's messages that have not reached the user yet (groupId), or the private messages kept
     * for the user from fromUserId; either is handed over once.
     */
    private void keptMessages(Connection asker, JSONObject request) {
        JSONObject data = new JSONObject();
        String group = request.getString("groupId");
        if (group != null) {
            JSONObject groups = new JSONObject(new LinkedHashMap<>());
            if (asker.groups.contains(group)) {
                JSONArray messages = new JSONArray();
                for (GroupMessage kept : keptForGroup.getOrDefault(group, new ArrayList<>())) {
                    if (kept.reached.add(asker.account)) {
                        messages.add(kept.body);
                    }
                }
                if (!messages.isEmpty()) {
                    groups.put(group, messages);
                }
            }
            data.put("groups", groups);
        } else {
            String friend = request.getString("fromUserId");
            JSONObject friends = new JSONObject(new LinkedHashMap<>());
            JSONArray messages = new JSONArray();
            List<JSONObject> kept = keptForUser.getOrDefault(asker.account, new ArrayList<>());
            for (Iterator<JSONObject> it = kept.iterator(); it.hasNext(); ) {
                JSONObject message = it.next();
                if (message.getString("from").equals(friend)) {
                    messages.add(message);
                    it.remove();
                }
            }
            if (!messages.isEmpty()) {
                friends.put(friend, messages);
            }
            data.put("friends", friends);
        }
        JSONObject answer = answer(200, "ok");
        answer.put("data", data);
        asker.send(GET_MESSAGE_RESP, answer);
    }

    private static JSONObject answer(int code, String msg) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }
}
