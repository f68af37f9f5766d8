/*
 * Shows a live broadcast for one group and runs its chat room. Two HTTP requests fetch the group
 * and the login user, and each reply sets a flag and posts to a LiveDataBus channel. The observer
 * opens the chat socket once both flags are set: it logs in, sends a heartbeat and turns incoming
 * JSON packets into on-screen events. The group reply also triggers a stream-URL request, and a
 * successful reply starts NodePlayer playback. Outgoing packets use SendData and encode, and
 * incoming ones use the reader protocol in initSocket, so the two must keep the same 7-byte header
 * layout.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.nodemedia.NodePlayer;
import cn.nodemedia.NodePlayerDelegate;
import cn.nodemedia.NodePlayerView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cyremex.education.R;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.adapter.LivevideoMsgAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.model.GroupRecordMsgBody;
import com.cyremex.education.model.ImUser;
import com.cyremex.education.model.JimGroup;
import com.cyremex.education.model.LivevideoMsg;
import com.cyremex.education.model.MsgDisConnectReqBody;
import com.cyremex.education.model.MsgHeartReqBody;
import com.cyremex.education.model.MsgLoginReqBody;
import com.cyremex.education.model.MsgOnLineUserBody;
import com.cyremex.education.model.MsgRecordBody;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.Command;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.ImPacket;
import com.cyremex.education.util.JSON;
import com.cyremex.education.util.MsgReqBody;
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.impl.client.action.ActionDispatcher;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.ISocketActionListener;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;
import com.xuhao.didi.socket.client.sdk.client.connection.NoneReconnect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for the five views wired in InitView, and as the HTTP listener for
 * request codes 2, 10, 100 and 111, which are told apart in onHttpResponse.
 */
public class LiveWatchActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private final String TAG = "LivewatchActivity";
    /**
     * Group id from the intent extra; it is used both for the group lookup and for the stream-URL
     * request.
     */
    private String gid;
    private ISocketActionListener socketListener;
    private JimGroup mjimGroup;
    private ImUser loginUser;
    private ImUser groutuser;
    /**
     * getuserTarget is set by the user reply (code 2) and getgroupTarget by a successful group
     * reply (code 10); socketTarget makes sure initSocket runs at most once even though the bus is
     * posted several times.
     */
    private boolean getuserTarget = false;
    private boolean getgroupTarget = false;
    private boolean socketTarget = false;
    /**
     * Chat mode: 1 selects the group branches and 0 the single-chat branches. No code in this
     * class reassigns it, so the group branches are the ones that run.
     */
    private int type = 1;
    private String rtpspath;

    private TextView onlineTotal;
    private TextView tvfans;
    private ImageView useravatar;
    private TextView tvgotopinglen;
    private RecyclerView rvmsglist;
    private EditText etsendmsgcontent;
    private ImageView btsendmsg;
    private LinearLayout clearscren;
    private LinearLayout llaysendmsg;
    private LinearLayout ltchattarget;
    private LinearLayout ltexit;
    /**
     * Only raised by command 12 in single-chat mode, and only read for logging.
     */
    private int offlinetotal = 0;//发送用户不在线的条数

    /**
     * Target account for single chat; it stays empty and is still passed as the receiver in group
     * messages.
     */
    private String friendaccount = "";

    /**
     * Created when the socket connects and cancelled in onDestroy, so the heartbeat task does not
     * outlive the screen.
     */
    private Timer timer;

    //创建跳转到该activity的intent
    public static Intent createIntent(Context context, String gid) {
        // The extra key "gid" must match the key read back in onCreate.
        return new Intent(context, LiveWatchActivity.class).putExtra("gid", gid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livewatch);

        // The observer is registered on a later main-loop turn, bound to this activity's
        // lifecycle, so its callbacks stop once the activity is destroyed.
        Handler handler = new Handler(Looper.getMainLooper());
        //分组和用户信息都获取到后初始化socket
        handler.post(() -> LiveDataBus.getInstance("LivewatchActivityEvent").observe(this, o -> {
            // Runs on every post to the channel, and the user and group replies both post. The
            // socket starts on whichever post finds both flags already set, and never again
            // afterwards.
            if (getgroupTarget && getuserTarget && !socketTarget) {
                initSocket();

                socketTarget = true;
            }

        }));
        gid = getIntent().getStringExtra("gid");

        InitView();//初始化view
        InitData();//初始化数据
    }

    @Override
    protected void onDestroy() {
        // The close request is queued before the listener is removed. The socket is not explicitly
        // disconnected here.
        if (mManager != null) {
            mManager.send(new SendData(Command.COMMAND_CLOSE_REQ, new MsgDisConnectReqBody(loginUser.getAccount())));

            //socket连接断开
            mManager.unRegisterReceiver(socketListener);
        }
        if (timer != null)
            timer.cancel();

        //播放器关闭
        if (nodePlayer != null) {
            // The player is released in both branches, and stop is called first only while it is
            // playing.
            if (nodePlayer.isPlaying()) {
                nodePlayer.stop();
                nodePlayer.release();
            } else {
                nodePlayer.release();
            }
        }
        super.onDestroy();
    }

    private void InitView() {
        onlineTotal = findViewById(R.id.onlineTotal);//在线人数
        tvfans = findViewById(R.id.tvfans);//粉丝数
        useravatar = findViewById(R.id.useravatar);//头像
        tvgotopinglen = findViewById(R.id.tvgotopinglen);//到场人数
        nodePlayerView = findViewById(R.id.nodePlayerView);
        rvmsglist = findViewById(R.id.rvmsglist);//消息列表
        etsendmsgcontent = findViewById(R.id.etsendmsgcontent);//聊天发送内容
        btsendmsg = findViewById(R.id.btsendmsg);//发送按钮
        llaysendmsg = findViewById(R.id.llaysendmsg);//聊天布局
        ltexit = findViewById(R.id.ltexit);//退出按钮
        clearscren = findViewById(R.id.clearscren);//清屏
        ltchattarget = findViewById(R.id.ltchattarget);//聊天对象

        //为按钮添加监听事件
        btsendmsg.setOnClickListener(this);
        ltexit.setOnClickListener(this);
        clearscren.setOnClickListener(this);
        ltchattarget.setOnClickListener(this);
        tvfans.setOnClickListener(this);//点赞
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Each case matches one view registered in InitView.
        switch (v.getId()) {
            case R.id.ltexit://退出房间
                finish();
                break;
            case R.id.clearscren://清屏
                // Clearing the list is followed by a brand-new adapter rather than a change
                // notification, the same refresh pattern that displaymsg uses.
                if (msglist != null) {
                    msglist.clear();//清空集合数据
                    livevideoMsgAdapter = new LivevideoMsgAdapter(this, msglist);
                    rvmsglist.setAdapter(livevideoMsgAdapter);
                    rvmsglist.setLayoutManager(new GridLayoutManager(this, 1));
                }
                break;
            case R.id.btsendmsg://发送消息
                // The text is read before the field is cleared. An empty string is still sent.
                sendMsg(etsendmsgcontent.getText().toString());
                etsendmsgcontent.setText("");
                break;
            case R.id.ltchattarget://显示隐藏消息区域
                if (llaysendmsg.getVisibility() == View.GONE) {
                    llaysendmsg.setVisibility(View.VISIBLE);
                } else {
                    llaysendmsg.setVisibility(View.GONE);
                }
                break;
            case R.id.tvfans://点赞
                // Request code 111 routes the reply to the like branch of onHttpResponse. Nothing
                // is sent until the group has loaded.
                if (mjimGroup != null)
                    EducationHttpRequest.fansforgroup(String.valueOf(mjimGroup.getId()), 111, LiveWatchActivity.this);
                break;
        }
    }

    //发送信息
    private void sendMsg(String content) {
        // When the socket is missing or not connected, the message is dropped without any
        // feedback.
        if (mManager != null && mManager.isConnect()) {
            //单聊
            if (type == 0) {
                Log.i("发送信息描述", String.format("%s发送信息给%s", loginUser.getAccount(), friendaccount));
                mManager.send(new SendData(Command.COMMAND_CHAT_REQ, new MsgReqBody("android", loginUser.getAccount(), friendaccount, 0, 2, "", "", Command.COMMAND_CHAT_REQ.getNumber(), 1111L)));
            } else {//群聊
                Log.i("发送信息描述", String.format("%s发送群聊信息%s", loginUser.getAccount(), mjimGroup.getGroupName()));
                // Group content is packed as "text|name|avatar", and receivers split it on '|'.
                // For example, "hi|Tom|42" is shown elsewhere as Tom: hi. The local echo on the
                // next line is needed because command 11 hides messages whose sender is the login
                // account.
                mManager.send(new SendData(Command.COMMAND_CHAT_REQ, new MsgReqBody("android", loginUser.getAccount(), friendaccount, 0, 1, content + "|" + loginUser.getName() + "|" + loginUser.getAvatar(), String.valueOf(mjimGroup.getId()), Command.COMMAND_CHAT_REQ.getNumber(), 1111L)));
                //展示信息
                displaymsg(loginUser.getName(), content);
            }
        }
    }

    private void InitData() {
        //获取该分组信息
        EducationHttpRequest.getGroupByid(gid, 10, this);
        //获取登录用户信息
        String loginuserStr = "0";
        // The user info is requested with the fixed id string "0", and its reply fills loginUser.
        EducationHttpRequest.getUserinfobyUid(loginuserStr, 2, this);
    }

    private void initSocket() {
        //连接socket
        mInfo = new ConnectionInfo(DataKeeper.getChatHost(), DataKeeper.getChatPort());
        // 调用OkSocket,开启这次连接的通道,拿到IConnectionManager开始干活！
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        OkSocketOptions.Builder builder = new OkSocketOptions.Builder();
        // NoneReconnect disables automatic reconnection, so after a drop the chat stays offline
        // until the activity is reopened.
        builder.setReconnectionManager(new NoneReconnect());
        // Every socket callback is posted to the main looper, which lets the listener below update
        // views directly.
        builder.setCallbackThreadModeToken(new OkSocketOptions.ThreadModeToken() {
            @Override
            public void handleCallbackEvent(ActionDispatcher.ActionRunnable runnable) {
                mainThreadHandler.post(runnable);
            }
        });
        // Must mirror encode: one byte each for version, mask and command, then a 4-byte body
        // length.
        builder.setReaderProtocol(new IReaderProtocol() {
            @Override
            public int getHeaderLength() {
                /*
                 * 包头固定长度: 版本、掩码、命令各1字节, 包体长度4字节
                 */
                return 7;
            }

            @Override
            public int getBodyLength(byte[] header, ByteOrder byteOrder) {
                int length = 0;
                /*
                 * 跳过版本、掩码、命令3个字节后读取包体长度
                 */
                if (header != null && header.length >= getHeaderLength()) {
                    ByteBuffer bb = ByteBuffer.wrap(header);
                    bb.order(byteOrder);
                    bb.get();
                    bb.get();
                    bb.get();
                    // The three leading bytes are skipped before the length is read. For example,
                    // header bytes 01 mm cc 00 00 00 2A give a body of 42 bytes when the supplied
                    // order is big-endian, which is the order encode writes.
                    return bb.getInt();
                }

                return length;
            }
        });

        // mManager is still unassigned on the first call, so this tag is formatted from its value
        // before open.
        String logTag = String.format("===%s", mManager);

        Log.d(logTag, "yyyyyyyyyyyyyyyyyyyyyyyy实例化socket");

        mManager = OkSocket.open(mInfo).option(builder.build());

        // The listener is kept in socketListener so that onDestroy can unregister the same
        // instance.
        mManager.registerReceiver(socketListener = new SocketActionAdapter() {

            /**
             * Socket连接成功
             * @param info    当前连接的基本信息[IP/PORT]
             * @param action  Socket执行的动作
             */
            @Override
            public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
                Log.e("Socket", "Socket连接成功");

                //Socket连接成功后发送登录信息
                String psd = loginUser.getPassword();
                // Login is the first packet sent after connecting, and it uses the account and
                // password from the code 2 reply.
                mManager.send(new SendData(Command.COMMAND_LOGIN_REQ, new MsgLoginReqBody(loginUser.getAccount(), psd)));

                timer = new Timer();
                //启动心跳
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mManager.isConnect()) {
                            mManager.send(new SendData(Command.COMMAND_HEARTBEAT_REQ, new MsgHeartReqBody()));
                        }
                    }
                }, 1 * 10 * 1000, 1 * 10 * 1000);
            }


            /**
             * 完整的数据返回(清晰的知道是什么数据)
             * @param info        当前连接的基本信息[IP/PORT]
             * @param action      SOCKET状态
             * @param data OriginalData
             */
            @Override
            public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
                Log.e("Socket", "Socket接收信息");
                byte[] body1 = data.getBodyBytes();
                Charset charset1 = Charset.forName("utf-8");
                // Decoded as UTF-8. Outgoing bodies use the platform default charset, which is
                // UTF-8 on Android, so both directions agree.
                String resultsss = new String(body1, charset1);
                Log.e("接收到数据=========", resultsss);

                // Every body must be a JSON object with an integer "command"; anything else throws
                // here before the switch is reached.
                JsonObject jsonObject = new JsonParser().parse(resultsss).getAsJsonObject();

                int command = jsonObject.get("command").getAsInt();

                switch (command) {
                    case 18://在线用户数
                        JsonObject dataobj = jsonObject.getAsJsonObject("data");

                        JsonArray array = dataobj.getAsJsonArray("groups");

                        // Searches the groups for this room's id and shows the size of its users
                        // array. The break ends only this loop, not the switch.
                        for (int i = 0; i < array.size(); i++) {

                            JsonObject otherObj = array.get(i).getAsJsonObject();
                            Log.d(otherObj.get("group_id").getAsString(), String.valueOf(mjimGroup.getId()));

                            //有我们要找的数据
                            if (otherObj.get("group_id").getAsString().equals(String.valueOf(mjimGroup.getId()))) {
                                //直接获取在线用户数
                                int total = otherObj.get("users").getAsJsonArray().size();


                                onlineTotal.setText(String.valueOf(total));
                                break;
                            }

                        }

                        Log.d("在线用户", resultsss);

                        break;
                    case 6://登录的消息返回
                        // Only single-chat mode reacts to the login reply; in group mode it is
                        // ignored.
                        if (type == 0) {//单聊刷新信息
                            //请求单聊信息
                            mManager.send(new SendData(Command.COMMAND_GET_MESSAGE_REQ, new MsgRecordBody(0, loginUser.getAccount(), friendaccount)));
                            //提示登录成功
                            displaymsg(loginUser.getName(), "登录成功");
                        }
                        break;
                    case 9://有用户信息
                        // In group mode this case requests the group history, shows the join
                        // notice, asks for online users and refreshes the like count.
                        if (type == 1) {
                            if (mjimGroup != null) {
                                String da = String.format("%s", mjimGroup.getId());

                                //请求群组消息
                                mManager.send(new SendData(Command.COMMAND_GET_MESSAGE_REQ, new GroupRecordMsgBody(0, loginUser.getAccount(), da)));
                            }

                            JsonObject eventData = jsonObject.getAsJsonObject("data");
                            String nick = eventData.getAsJsonObject("user").get("nick").getAsString();

                            displaymsg(nick, "加入直播");

                            //请求用户信息
                            mManager.send(new SendData(Command.COMMAND_GET_USER_REQ, new MsgOnLineUserBody(0, loginUser.getAccount())));

                            //请求粉丝数量接口
                            EducationHttpRequest.getGroupByid(gid, 10, new OnHttpResponseListener() {
                                @Override
                                public void onHttpResponse(int requestCode, String response, Exception e) {
                                    if (e != null) return;
                                    JSONObject object = JSON.parseObject(response);
                                    if (object.getString("code").equals("200")) {
                                        JSONObject da = object.getJSONObject("data");

                                        // A missing likeTotal is shown as "0".
                                        String total = da.getString("likeTotal") == null ? "0" : da.getString("likeTotal");

                                        tvfans.setText(total);
                                    }
                                }
                            });
                        }
                        break;
                    case 10:
                        // Shows the leaving user's nick and asks for the online users again so the
                        // count can refresh.
                        JsonObject eventData = jsonObject.getAsJsonObject("data");
                        String nick = eventData.getAsJsonObject("user").get("nick").getAsString();
                        displaymsg(nick, "退出收看直播");

                        //请求用户信息
                        mManager.send(new SendData(Command.COMMAND_GET_USER_REQ, new MsgOnLineUserBody(0, loginUser.getAccount())));

                        break;
                    case 20://离线消息
                        Log.d("接收离线消息===============", resultsss);
                        // The offline payload is keyed first by "friends" or "groups" and then by
                        // account or group id.
                        JsonObject offlinedata = jsonObject.get("data").getAsJsonObject();


                        if (type == 0) {//单聊
                            //处理离线消息
                            JsonObject offlineobj = offlinedata.get("friends").getAsJsonObject();

                            //判断是否有离线消息
                            if (!offlineobj.has(friendaccount)) {//没有需要的离线消息
                                //不处理
                                Log.d("离线消息", "没有离线消息!!");
                                // Returning here leaves the whole callback, which is harmless
                                // because nothing follows the switch.
                                return;
                            }
                            JsonArray messages = offlineobj.get(friendaccount).getAsJsonArray();

                            for (int i = 0; i < messages.size(); i++) {
                                String fromAccount = messages.get(i).getAsJsonObject().get("from").getAsString();
                                messages.get(i).getAsJsonObject().get("to").getAsString();
                                messages.get(i).getAsJsonObject().get("msgType").getAsInt();
                                fromAccount.equals(friendaccount);
                            }

                            Log.d(String.format("接收到的数据条"), jsonObject.toString());
                        } else {//群聊离线消息
                            JsonObject offlineobj = offlinedata.get("groups").getAsJsonObject();

                            //判断是否有离线消息
                            if (!offlineobj.has(String.valueOf(mjimGroup.getId()))) {//没有需要的离线消息
                                //不处理
                                Log.d("离线消息", "没有离线消息!!");
                                return;
                            }
                            JsonArray messages = offlineobj.get(String.valueOf(mjimGroup.getId())).getAsJsonArray();

                            //长度不为0写入消息
                            for (int i = 0; i < messages.size(); i++) {
                                String content = messages.get(i).getAsJsonObject().get("content").getAsString();
                                //处理消息
                                String[] list = content.split("\\|");
                                displaymsg(list[1], list[0]);
                            }

                        }

                        break;
                    case 11://新收到的消息
                        JsonObject mdata = jsonObject.get("data").getAsJsonObject();

                        //判断是单聊还是群聊,并且与当前状态一致
                        int chattype = mdata.get("chatType").getAsInt();

                        int msgType = mdata.get("msgType").getAsInt();

                        // A message is shown only when its chatType matches the current mode. Here
                        // only group messages in group mode are handled.
                        if (chattype == 1 && type == 1) {
                            if (msgType == 0) {
                                String msginfo = mdata.get("content").getAsString();
                                String from = mdata.get("from").getAsString();

                                //解释数据
                                Log.d("接收群消息", msginfo);
                                // Same split as offline messages: for example, "ok|Ann|7" displays
                                // as Ann: ok.
                                String[] list = msginfo.split("\\|");

                                //不是自己发送的才显示
                                if (!from.equals(loginUser.getAccount())) {
                                    displaymsg(list[1], list[0]);
                                }

                            }


                            // Messages of type 1 carry the text in the third field. For example,
                            // "x|Host|hello" shows Host: hello.
                            if (msgType == 1) {//直播发送信息
                                String msginfo = mdata.get("content").getAsString();
                                String from = mdata.get("from").getAsString();

                                //不是自己发送的才显示
                                if (!from.equals(loginUser.getAccount())) {
                                    String[] list = msginfo.split("\\|");
                                    displaymsg(list[1], list[2]);
                                }
                            }

                        }

                        break;

                    case 12:
                        //接收用户不在线
                        String status = jsonObject.get("msg").getAsString();

                        // Requires an exact string match, and the count only rises in single-chat
                        // mode.
                        if (("offline 用户不在线").equals(status)) {
                            if (type == 0) {
                                offlinetotal++;
                                Log.d("用户不在线处理", String.valueOf(offlinetotal));
                            }
                        }

                        break;

                }
            }
            @Override
            public void onSocketIOThreadStart(String action) {
                Log.e("Socket", "Socket读写线程启动");
            }

            @Override
            public void onSocketIOThreadShutdown(String action, Exception e) {
                Log.e("Socket", "Socket读写线程关闭0000000000000");
                // When the read/write thread stops, the manager is disconnected so that its state
                // reflects the shutdown.
                mManager.disconnect();
            }

            @Override
            public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
                Log.e("Socket", "Socket连接状态由连接->断开回调");
                if (e != null) {
                    Log.e("Socket", "异常断开(Disconnected with exception):" + e.getMessage());
                } else {
                    Log.e("Socket", "正常断开(Disconnect Manually)");
                }
            }

            @Override
            public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
                Log.e("Socket", "Socket连接失败");
            }

            @Override
            public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {
                Log.e("Socket", "Socket写给服务器字节后");
            }

            @Override
            public void onPulseSend(ConnectionInfo info, IPulseSendable data) {
                Log.e("Socket", "Socket发送心跳后");
            }
        });

        //手动连接socket
        mManager.connect();
    }


    /**
     * Swapped for a new list when full rather than trimmed in place, so every refresh rebuilds the
     * adapter over the current list.
     */
    private List<LivevideoMsg> msglist = new ArrayList<>();
    private LivevideoMsgAdapter livevideoMsgAdapter;

    //展示消息
    private void displaymsg(String usernanme, String info) {
        /*
         * 最多保留10条消息,超出时去掉最早的一条
         */
        if (msglist.size() >= 10) {
            //先去掉对应的内容，然后再保存
            List<LivevideoMsg> tdlist = new ArrayList<>();

            for (int i = 0; i < msglist.size() - 1; i++) {
                tdlist.add(msglist.get(i + 1));
            }

            //增加当前集合数据到这里来
            LivevideoMsg livevideoMsg = new LivevideoMsg();
            // A colon is appended to the name so that the adapter can show "name:" before the
            // content.
            livevideoMsg.setSendusername(usernanme + ":");
            livevideoMsg.setSendContent(info);
            tdlist.add(livevideoMsg);

            msglist = tdlist;

        } else {
            //直接写入数据到集合
            LivevideoMsg livevideoMsg = new LivevideoMsg();
            livevideoMsg.setSendusername(usernanme + ":");
            livevideoMsg.setSendContent(info);
            msglist.add(livevideoMsg);
        }

        // A fresh adapter and layout manager are set on each call instead of a change
        // notification.
        livevideoMsgAdapter = new LivevideoMsgAdapter(this, msglist);
        rvmsglist.setAdapter(livevideoMsgAdapter);
        rvmsglist.setLayoutManager(new GridLayoutManager(this, 1));
    }


    @Override
    public void onHttpResponse(int requestCode, String response, Exception exception) {
        // Any transport error is ignored for every request code, and the response must parse as
        // JSON.
        if (exception != null) return;
        JSONObject object = JSON.parseObject(response);
        switch (requestCode) {

            case 2:
                //赋值户信息
                JSONObject tdobj = object.getJSONObject("data");
                // Without a "data" object, the flag stays false and the socket never opens.
                if (tdobj == null) break;
                loginUser = new ImUser();
                loginUser.setId(tdobj.getLong("id"));
                loginUser.setAvatar(tdobj.getLong("avatar"));
                loginUser.setName(tdobj.getString("name"));
                loginUser.setPassword(tdobj.getString("password"));
                loginUser.setAccount(tdobj.getString("account"));

                getuserTarget = true;
                // The bus post lets the observer check whether the group has also arrived.
                LiveDataBus.getInstance("LivewatchActivityEvent").postValue("0");
                break;


            case 10://直播房间
                // The flag is set only on code "200", but the bus post and the stream request
                // below still run on failure, in which case mjimGroup stays null.
                if (object.getString("code").equals("200")) {
                    JSONObject data1 = object.getJSONObject("data");
                    JimGroup jimGroup = new JimGroup();
                    jimGroup.setId(data1.getLongValue("id"));
                    jimGroup.setGroupName(data1.getString("groupName"));

                    String total = data1.getString("likeTotal") == null ? "0" : data1.getString("likeTotal");

                    jimGroup.setLikeTotal(total);

                    mjimGroup = jimGroup;

                    tvfans.setText(mjimGroup.getLikeTotal());
                    getgroupTarget = true;
                }
                LiveDataBus.getInstance("LivewatchActivityEvent").postValue("0");
                // The stream URL is requested only after the group reply, and its answer comes
                // back as code 100.
                EducationHttpRequest.looklivevideo(gid, 100, LiveWatchActivity.this);
                break;
            case 100://观看直播视频
                if (object.getString("code").equals("200")) {
                    rtpspath = object.getString("data");
                    // An empty URL means no stream, and playback is not started.
                    if (!rtpspath.equals("")) {//有值的情况
                        videoplay();//开始播放
                    }
                }
                break;

            case 111://点赞响应
                if (object.getString("code").equals("200")) {//点赞成功
                    // On a successful like, the icon is swapped and the shown count rises by one.
                    // The count is parsed from the label, which holds the likeTotal text.
                    Drawable drawable = super.getBaseContext().getResources().getDrawable(R.drawable.like_33);
                    // setCompoundDrawables needs the bounds to be set first, or the drawable is
                    // not drawn.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    int data1 = Integer.valueOf(tvfans.getText().toString()) + 1;
                    tvfans.setText(String.valueOf(data1));
                    tvfans.setCompoundDrawables(null,drawable,null,null);


                }
                break;

        }
    }


    //视频播放实例化
    private NodePlayer nodePlayer;
    private NodePlayerView nodePlayerView;

    //view调用播放视频
    private void videoplay() {
        //播放地址写入nodePlayer
        nodePlayer = new NodePlayer(getBaseContext());
        // Forces RTSP over TCP for the input URL set below.
        nodePlayer.setRtspTransport("tcp");
        nodePlayer.setPlayerView(nodePlayerView);
        nodePlayer.setInputUrl(rtpspath);
        nodePlayer.setConnectWaitTimeout(1000);
        nodePlayer.setVideoEnable(true);

        nodePlayer.start();

        //自动获取状态码
        nodePlayer.setNodePlayerDelegate(new NodePlayerDelegate() {
            @Override
            public void onEventCallback(NodePlayer nodePlayer, int event, String msg) {
                //视频断开后重新播放
                String describe = String.format("=============================================nodeplay:%s", event);
                Log.d(TAG, describe);
                //获取播放事件
                if (event == 1100) {

                    //直接播放
                    nodePlayer.stop();
                    nodePlayer.release();
                    videoplay();
                }
            }
        });


    }

    //socket连接
    private ConnectionInfo mInfo;

    private IConnectionManager mManager;

    /**
     * Wraps any payload as a socket packet. parse serializes it to JSON with Gson, puts the bytes
     * into a TcpPacket and returns the framed bytes from encode.
     */
    public class SendData<T> implements ISendable {

        private Command command;
        private T t;

        public SendData(Command command, T t) {
            this.command = command;
            this.t = t;
        }

        @Override
        public byte[] parse() {
            String da = new Gson().toJson(t);

            // The default charset is UTF-8 on Android, which matches the decoding in
            // onSocketReadResponse.
            byte[] body = da.getBytes(Charset.defaultCharset());
            TcpPacket packet = new TcpPacket(command, body);
            ByteBuffer bb = encode(packet);
            // The buffer was sized to exactly 7 plus the body length, so its backing array is the
            // whole frame with no slack.
            return bb.array();
        }
    }

    /**
     * Holds one outgoing frame before encoding. encode overwrites the version and mask, so the
     * initial zeros are never sent.
     */
    public class TcpPacket {
        byte version = 0x00;
        byte mask = 0x00;
        byte[] body;
        Command command;

        public TcpPacket() {
        }

        public TcpPacket(Command command, byte[] body) {
            super();
            this.body = body;
            this.setCommand(command);
        }

        public byte getVersion() {
            return version;
        }

        public void setVersion(byte version) {
            this.version = version;
        }

        public byte getMask() {
            return mask;
        }

        public void setMask(byte mask) {
            this.mask = mask;
        }

        public byte[] getBody() {
            return body;
        }

        public void setBody(byte[] body) {
            this.body = body;
        }

        public Command getCommand() {
            return command;
        }

        public void setCommand(Command command) {
            this.command = command;
        }

    }

    /**
     * Writes version 1, a mask built by the ImPacket helpers, the command byte, the body length as
     * a big-endian int and then the body. For example, a 42-byte body produces a 49-byte frame,
     * which getBodyLength reads back as 42.
     */
    public ByteBuffer encode(TcpPacket packet) {
        int bodyLen = 0;
        byte[] body = packet.getBody();
        if (body != null) {
            bodyLen = body.length;
        }
        packet.setVersion((byte) 1);
        byte mask = ImPacket.encode4ByteLength(ImPacket.encodeHasSynSeq(ImPacket.encodeCompress(ImPacket.encodeEncrypt((byte) 1, true), true), false), true);
        packet.setMask(mask);

        ByteBuffer byteBuffer;
        byte command = 0;
        if (packet.getCommand() != null) {
            // The compound assignment keeps only the low 8 bits of the command number, so the
            // command must fit in one byte.
            command |= packet.getCommand().getNumber();
        }

        //包头7字节: 版本、掩码、命令、4字节包体长度
        byteBuffer = ByteBuffer.allocate(7 + bodyLen);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        byteBuffer.put(packet.getVersion());
        byteBuffer.put(packet.getMask());
        byteBuffer.put(command);
        byteBuffer.putInt(bodyLen);
        byteBuffer.put(body);


        return byteBuffer;
    }

}
