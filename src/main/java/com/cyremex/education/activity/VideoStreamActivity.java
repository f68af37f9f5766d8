/*
 * Runs a live broadcast screen: it previews the camera through a bound background service, pushes
 * the stream to a media server and keeps a group chat beside it over a framed TCP socket. onCreate
 * checks camera and microphone permission, then fires a group lookup (request code 10) and a user
 * lookup (request code 2). Each response sets a flag and posts to the "groupchatevent" LiveDataBus
 * channel, and the socket opens only after both flags are set. Socket replies are dispatched on
 * their JSON "command" value to update the message list, the online count and the like count.
 * Starting and stopping the push goes through HTTP request codes 20 and 21, whose responses start
 * or stop the MediaStream, while Otto BUS events from the stream library drive the record timer,
 * the bitrate text and the resolution spinner.
 */
package com.cyremex.education.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;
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
import com.cyremex.education.service.BackgroundCameraService;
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

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.easydarwin.bus.StartRecord;
import org.easydarwin.bus.StopRecord;
import org.easydarwin.bus.StreamStat;
import org.easydarwin.bus.SupportResolution;
import org.easydarwin.push.InitCallback;
import org.easydarwin.push.MediaStream;
import org.easydarwin.util.Config;
import org.easydarwin.util.SPUtil;
import org.easydarwin.util.Util;


/**
 * One instance serves as click listener, TextureView listener and HTTP callback, so every view
 * click, texture event and request response below lands on this same object and shares its fields.
 */
public class VideoStreamActivity extends AppCompatActivity implements View.OnClickListener, TextureView.SurfaceTextureListener, OnHttpResponseListener{
    static final String TAG = "StreamActivity";
    /**
     * Both statics hold the screen-capture grant beyond one activity instance;
     * startScreenPushIntent treats the grant as present only when the intent is non-null and the
     * code is nonzero, and a stored RESULT_OK is -1.
     */
    static int mResultCode;
    static Intent mResultIntent;
    public static final int REQUEST_MEDIA_PROJECTION = 1002;

    public static final int REQUEST_CAMERA_PERMISSION = 1003;

    public static final int REQUEST_STORAGE_PERMISSION = 1004;

    public static final int REQUEST_OVERLAY_PERMISSION = 1004;

    public static final String CHANNEL_CAMERA = "camera";

    private static final int MSG_STATE = 1;
    public static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    /**
     * Read by notifyAboutColorChange: 9999 or more gives green, 1 to 9998 gives yellow, and 0 or
     * less gives red, so the default 9999 shows green.
     */
    public static int activeDays = 9999;
    /**
     * getuserTarget is set by the code-2 response and getgroupTarget by a code-10 response
     * carrying code "200"; socketTarget makes sure initSocket runs at most once even though both
     * responses post to the bus.
     */
    private boolean getuserTarget = false;
    private boolean getgroupTarget = false;
    private boolean socketTarget = false;

    /**
     * True from the permission request until both permissions are granted; while it is true,
     * onResume skips view and service setup and onPause skips unbinding.
     */
    private boolean mNeedGrantedPermission;
    ImageView btnSwitchCemera;
    MediaStream mMediaStream;
    Spinner spnResolution;
    /**
     * Starting capture size. The spinner replaces it, and onSupportResolution replaces it with the
     * first supported entry when 1280x720 is not in the device list.
     */
    int width = 1280, height = 720;
    List<String> listResolution = new ArrayList<>();
    TextView streamStat;
    TextView txtStatus;
    public boolean mRecording;
    private String gid;
    public long mRecordingBegin;
    TextView textRecordTick;
    LinearLayout llaysendmsg;
    private ImageView btsendmsg;
    private EditText etsendmsgcontent;
    private RecyclerView rvmsglist;
    private List<LivevideoMsg> msglist = new ArrayList<LivevideoMsg>();
    private LivevideoMsgAdapter livevideoMsgAdapter;
    private IConnectionManager mManager;
    private ISocketActionListener socketListener;
    private ImUser loginUser;
    private ConnectionInfo mInfo;
    /**
     * Chooses group handling (1) or one-to-one handling (0) in the socket callbacks and in
     * sendMsg; it starts in group mode.
     */
    private int type = 1;
    /**
     * Counts server replies to command 12 whose msg marks the peer as offline, only in one-to-one
     * mode.
     */
    private int offlinetotal = 0;
    private JimGroup mjimGroup;
    private String friendaccount = "";
    private TextView onlineTotal;
    private TextView tvfans;
    /**
     * Heartbeat timer created on socket connect and cancelled in onDestroy.
     */
    private Timer timer;
    ImageView ib;
    ImageView useravatar;
    private String vid;
    private BackgroundCameraService mService;
    private ServiceConnection conn;
    TextView tvbutvideo;
    /**
     * The group id travels in the "GID" extra, which onCreate reads back; it keys the group lookup
     * and the start and stop push requests.
     */
    public static Intent createIntent(Context context, String gid) {
        return new Intent(context, VideoStreamActivity.class).putExtra("GID", gid);
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_stream);
        // The observer is attached from a runnable posted to the main looper, so it is registered
        // after onCreate returns. It ignores the posted value and only re-checks the flags, so
        // whichever of the two HTTP responses arrives second opens the socket.
        new android.os.Handler(Looper.getMainLooper()).post(() ->
            LiveDataBus.getInstance("groupchatevent").observe(this, data -> {
                String gid = (String) data;
                if (getgroupTarget && getuserTarget && !socketTarget) {
                    initSocket(); //初始化socket
                    socketTarget = true;
                }
            })
        );
        gid = super.getIntent().getStringExtra("GID");

        // Registers the @Subscribe methods for record, stat and resolution events; onDestroy
        // unregisters them.
        BUS.register(this);

        notifyAboutColorChange();

        // From Android O on, notifications need a channel; CHANNEL_CAMERA is created with minimum
        // importance, and creating an existing id again only updates it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.camera);
            final int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_CAMERA, name, importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }

        // Both camera and microphone must be granted. If either is missing, the two HTTP lookups
        // are deferred to onRequestPermissionsResult instead of running here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUEST_CAMERA_PERMISSION);
            mNeedGrantedPermission = true;
        } else {
            // Request codes 10 and 2 come back to onHttpResponse and select its group and user
            // branches.
            EducationHttpRequest.getGroupByid(gid,10, this);
            EducationHttpRequest.getUserinfobyUid("0",2, this);

        }
    }
    /**
     * Builds an OkSocket connection to the chat host from DataKeeper. Reconnection is turned off,
     * callbacks are posted to the main thread, and a reader protocol splits the stream into frames
     * with a 7-byte header and a body whose length that header states.
     */
    private void initSocket() {
        String ip = DataKeeper.getChatHost();
        int port = DataKeeper.getChatPort();
        mInfo = new ConnectionInfo(ip, port);
        final Handler handler = new Handler(Looper.getMainLooper());
        final OkSocketOptions.Builder builder = new OkSocketOptions.Builder();
        builder.setReconnectionManager(new NoneReconnect());
        // Every listener callback is posted to a main-looper handler, so the listener can touch
        // views and the message list directly.
        builder.setCallbackThreadModeToken(new OkSocketOptions.ThreadModeToken() {
            @Override
            public void handleCallbackEvent(ActionDispatcher.ActionRunnable runnable) {
                handler.post(runnable);
            }
        });
        builder.setReaderProtocol(new IReaderProtocol() {
            @Override
            public int getHeaderLength() {
                return 7;
            }
            @Override
            public int getBodyLength(byte[] header, ByteOrder byteOrder) {
                if (header == null || header.length < getHeaderLength()) {
                    return 0;
                }
                ByteBuffer bb = ByteBuffer.wrap(header);
                bb.order(byteOrder);
                bb.get();
                bb.get();
                bb.get();
                return bb.getInt();
            }
        });
        Log.d(String.format("===%s", mManager),"yyyyyyyyyyyyyyyyyyyyyyyy实例化socket");
        // A fresh manager is opened on every call, and the listener and connect below apply to
        // this instance.
        mManager = OkSocket.open(mInfo).option(builder.build());
        socketListener = new SocketActionAdapter() {
            @Override
            public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
                Log.e("Socket", "Socket连接成功");
                String pwd = loginUser.getPassword();
                mManager.send(new SendData(Command.COMMAND_LOGIN_REQ, new MsgLoginReqBody(loginUser.getAccount(), pwd)));
                // 每隔一定的时间向服务器发送心跳
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mManager.isConnect()) {
                            mManager.send(new SendData(Command.COMMAND_HEARTBEAT_REQ, new MsgHeartReqBody()));
                        }
                    }
                }, 10000, 10000);
            }
            @Override
            public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
                Log.e("Socket", "Socket连接失败");
            }
            @Override
            public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
                Log.e("Socket", "Socket接收信息");
                byte[] body = data.getBodyBytes();
                String s = new String(body, Charset.forName("utf-8"));
                Log.e("接收到数据=========", s);
                JsonParser parser = new JsonParser();  //创建JSON解析器
                JsonObject json = parser.parse(s).getAsJsonObject();  //创建JsonObject对象
                int command = json.get("command").getAsInt();

                switch (command) {
                    // In group mode, command 9 requests the group's history when the group is
                    // known, shows the joining user's nick from data.user.nick, asks for the
                    // online list (answered by command 18) and refreshes the like count. That
                    // refresh uses its own anonymous listener, so it does not pass through
                    // onHttpResponse and does not post to the bus again.
                    case 9:
                        // 加入房间通知通过
                        // 向房间成员发送系统消息通知
                        if (type == 1){
                            if (mjimGroup != null) { // 同步历史群聊记录
                                // This local gid is the group's numeric id as text and shadows the
                                // field; the like-count request below sits outside this block and
                                // uses the intent's gid field.
                                String gid = String.format("%s", mjimGroup.getId());
                                mManager.send(new SendData(Command.COMMAND_GET_MESSAGE_REQ, new GroupRecordMsgBody(0, loginUser.getAccount(), gid)));
                            }
                            String nickname = json.getAsJsonObject("data").getAsJsonObject("user").get("nick").getAsString();
                            displaymsg(nickname, "加入直播");
                            //监听在线列表消息
                            mManager.send(new SendData(Command.COMMAND_GET_USER_REQ, new MsgOnLineUserBody(0, loginUser.getAccount())));
                            // 更新人气值
                            EducationHttpRequest.getGroupByid(gid,10, new OnHttpResponseListener() {
                                // Only a response with code "200" updates the counter, and a
                                // missing likeTotal shows as "0".
                                @Override
                                public void onHttpResponse(int requestCode, String response, java.lang.Exception exception) {
                                    if (exception != null) return;
                                    JSONObject reponsejson = JSON.parseObject(response);
                                    if (reponsejson.getString("code").equals("200")) {
                                        JSONObject groupInfo = reponsejson.getJSONObject("data");
                                        String likeTotal = groupInfo.getString("likeTotal") == null ? "0" : groupInfo.getString("likeTotal");
                                        tvfans.setText(likeTotal);
                                    }
                                }
                            });

                        }
                        break;
                    case 18:
                        // 更新在线信息
                        JsonArray groups = json.getAsJsonObject("data").getAsJsonArray("groups");
                        // Scans data.groups for the entry whose group_id equals this group's id
                        // and shows the size of its users array, stopping at the first match; with
                        // no match the count on screen stays as it was.
                        for (int i = 0; i<groups.size() ;i++){
                            JsonObject gp = groups.get(i).getAsJsonObject();
                            Log.d(gp.get("group_id").getAsString(), String.valueOf(mjimGroup.getId()));
                            if (gp.get("group_id").getAsString().equals(String.valueOf(mjimGroup.getId()))){
                                int online = gp.get("users").getAsJsonArray().size();
                                onlineTotal.setText(String.valueOf(online));
                                break;
                            }
                        }
                        Log.d("在线用户", s);
                        break;
                    // Command 10 shows the leaving user's nick, then asks for the online list
                    // again so the command-18 branch refreshes the count.
                    case 10:
                        // 退出房间通知
                        String nickname = json.getAsJsonObject("data").getAsJsonObject("user").get("nick").getAsString();
                        displaymsg(nickname, "退出收看直播");
                        // 监听在线列表消息
                        mManager.send(new SendData(Command.COMMAND_GET_USER_REQ, new MsgOnLineUserBody(0, loginUser.getAccount())));
                        break;
                    case 11:
                        // 接收信息通知
                        JsonObject message = json.get("data").getAsJsonObject();
                        // Only chatType 1 is handled, and only in group mode. For msgType 0 the
                        // content has the "text|name|avatar" form that sendMsg builds, so
                        // "hi|Lee|12" shows as "Lee:" with "hi". Messages sent from this account
                        // are skipped because sendMsg already displayed them locally.
                        int chattype = message.get("chatType").getAsInt();
                        int msgtype = message.get("msgType").getAsInt();
                        // 群聊消息
                        if (chattype == 1 && type == 1){
                            if (msgtype == 0){
                                String content = message.get("content").getAsString();
                                String from = message.get("from").getAsString();
                                Log.d("接收群消息", content);
                                String[] c = content.split("\\|");
                                if (!from.equals(loginUser.getAccount())){
                                    displaymsg(c[1], c[0]);
                                }
                            }
                            //文件
                            if (msgtype == 1){
                                // For msgType 1 the content is split on "|" the same way, and the
                                // second and third parts are shown as sender and text.
                                String content = message.get("content").getAsString();
                                String from = message.get("from").getAsString();
                                if (!from.equals(loginUser.getAccount())) {
                                    String[] c = content.split("\\|");
                                    displaymsg(c[1], c[2]);
                                }
                            }
                        }

                        break;
                    case 20:
                        // 接受离线信息
                        Log.d("接收离线消息===============", s);
                        // Command 20 carries stored messages. In group mode they sit in
                        // data.groups under the group id as text; when that key is absent the
                        // callback returns early, otherwise each record's content is shown in
                        // array order as name and text, and displaymsg keeps only the last ten.
                        JsonObject message2 = json.get("data").getAsJsonObject();
                        if (type == 0) {
                            //接收单聊历史记录
                            JsonObject frlist = message2.get("friends").getAsJsonObject();
                            // In one-to-one mode the records sit in data.friends under the
                            // friend's account, and an absent key also ends the callback early.
                            if (!frlist.has(friendaccount)) {
                                Log.d("离线消息", "没有离线消息!!");
                                return;
                            }
                            JsonArray f = frlist.get(friendaccount).getAsJsonArray();
                            for (int i = 0; i < f.size(); i++) {
                                String from = f.get(i).getAsJsonObject().get("from").getAsString();
                                String to = f.get(i).getAsJsonObject().get("to").getAsString();
                                int recordMsgType = f.get(i).getAsJsonObject().get("msgType").getAsInt();
                                from.equals(friendaccount);
                            }
                            Log.d(String.format("接收到的数据条"), json.toString());
                        } else { //群聊
                            //接收群聊历史记录
                            JsonObject gplist = message2.get("groups").getAsJsonObject();
                            if (!gplist.has(String.valueOf(mjimGroup.getId()))) {
                                Log.d("离线消息", "没有离线消息!!");
                                return;
                            }
                            JsonArray g = gplist.get(String.valueOf(mjimGroup.getId())).getAsJsonArray();
                            for (int i = 0; i < g.size(); i++) {
                                String content = g.get(i).getAsJsonObject().get("content").getAsString();
                                String[] c = content.split("\\|");
                                displaymsg(c[1], c[0]);
                            }
                        }
                        break;
                    // Command 6 answers the login. Only in one-to-one mode does it request history
                    // with the friend and show a login line.
                    case 6:
                        //用户身份认证
                        //连接成功后发消息:
                        if (type == 0) {
                            //同步历史消息
                            mManager.send(new SendData(Command.COMMAND_GET_MESSAGE_REQ, new MsgRecordBody(0, loginUser.getAccount(), friendaccount)));
                            displaymsg(loginUser.getName(), "登录成功");
                        }
                        break;
                    case 12:
                        // The match is an exact comparison with the server's msg string, and the
                        // counter grows only in one-to-one mode.
                        if ("offline 用户不在线".equals(json.get("msg").getAsString()) && type ==0) {
                            offlinetotal += 1;
                            Log.d("用户不在线处理", String.valueOf(offlinetotal));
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
                mManager.disconnect();
            }
            @Override
            public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
                Log.e("Socket", "Socket连接状态由连接->断开回调");
                // A non-null exception marks an abnormal drop, and null marks a manual disconnect;
                // with NoneReconnect neither case reconnects.
                if (e != null) {
                    Log.e("Socket", "异常断开(Disconnected with exception):" + e.getMessage());
                } else {
                    Log.e("Socket", "正常断开(Disconnect Manually)");
                }

            }
            @Override
            public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {
                Log.e("Socket", "Socket写给服务器字节后");

            }
            @Override
            public void onPulseSend(ConnectionInfo info, IPulseSendable pulseSend) {
                Log.e("Socket", "Socket发送心跳后");
            }
        };

        // The listener is registered before connect so the connection-success callback, which
        // sends the login, cannot be missed.
        this.mManager.registerReceiver(socketListener);
        this.mManager.connect();
    }
    /**
     * Writes a big-endian frame: version byte, mask byte, command byte, 4-byte body length, then
     * the body, for a total of body length plus 7. A 42-byte body gives a 49-byte buffer whose
     * length field reads 42. The mask only carries flag bits from ImPacket; the body bytes are
     * copied as given.
     */
    public ByteBuffer encode(TcpPacket packet) {
        int contentLength = 0;
        if (packet.getBody() != null) {
            contentLength = packet.getBody().length;
        }
        boolean isServer = true;
        boolean isCompress = true;
        byte encry = 1;
        boolean isHasSynSeq = false;
        byte mask = ImPacket.encodeEncrypt(encry, isServer);
        mask = ImPacket.encodeCompress(mask, isCompress);
        mask = ImPacket.encodeHasSynSeq(mask, isHasSynSeq);
        mask = ImPacket.encode4ByteLength(mask, isServer);


        byte encodeCommand = 0;
        if (packet.getCommand() != null) {
            // Starting from 0, the OR and the byte cast keep only the low eight bits of the
            // command number, so numbers above 127 come out negative in the byte.
            encodeCommand = (byte) (encodeCommand | packet.getCommand().getNumber());
        }

        // Version and mask are stored on the packet first because the header writes below read
        // them back from it.
        packet.setVersion((byte) 1);
        packet.setMask(mask);
        int allLength = contentLength + 5;
        allLength += 2;
        ByteBuffer buffer = ByteBuffer.allocate(allLength);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.put(packet.getVersion());
        buffer.put(packet.getMask());
        buffer.put(encodeCommand);
        buffer.putInt(contentLength);
        buffer.put(packet.getBody());
        // The buffer's position is left at its end; callers take array(), which returns the whole
        // backing array regardless of position.
        return buffer;
    }
    /**
     * After permission is granted, unbinds the service and drops pending status messages. The
     * preview always stops; the stream is then fully torn down (stopped, released, service
     * stopped) unless it is live and background capture is enabled, in which case the service
     * takes over the preview.
     */
    @Override
    protected void onPause() {
        if (!mNeedGrantedPermission) {
            unbindService(conn);
            handler.removeCallbacksAndMessages(null);

        }
        boolean streaming = false;
        if (mMediaStream != null && mMediaStream.isStreaming()){
            streaming = true;
        }
        if (mMediaStream != null) {
            mMediaStream.stopPreview();

            if (!streaming || !SPUtil.getEnableBackgroundCamera(this)) {
                mMediaStream.stopStream();
                mMediaStream.release();
                mMediaStream = null;
                stopService(new Intent(this, BackgroundCameraService.class));
            } else {
                mService.activePreview();
            }
        }
        super.onPause();
    }

    /**
     * Setup runs on every resume, so views are looked up and the service is bound again each time,
     * pairing with the unbind in onPause.
     */
    @Override
    protected void onResume() {
        Log.d("StreamActivity", "第一步");
        super.onResume();

        if (!mNeedGrantedPermission) {
            goonWithPermissionGranted();
        }
    }

    /**
     * The close request is queued before the listener is removed; the stop-push request uses this
     * activity as its callback, so its response reaches the code-21 branch of onHttpResponse.
     */
    @Override
    protected void onDestroy() {
        BUS.unregister(this);
        if (mManager != null) {
            mManager.send(new SendData(Command.COMMAND_CLOSE_REQ, new MsgDisConnectReqBody(loginUser.getAccount())));
            mManager.unRegisterReceiver(socketListener);
        }
        if (timer != null)
            timer.cancel();
        EducationHttpRequest.stoplivevideo(gid,21,this);
        super.onDestroy();
    }

    /**
     * Canceling the dialog can return an empty result array, so the length check keeps the index
     * reads in range. Both entries must be granted; otherwise the activity finishes. On success
     * the flag is cleared first, so later resume and pause calls do their service work.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                mNeedGrantedPermission = false;
                goonWithPermissionGranted();
                EducationHttpRequest.getGroupByid(gid,10, this);
                EducationHttpRequest.getUserinfobyUid("0",2, this);
            } else {
                finish();
            }
        }
    }
    /**
     * Only a granted capture request is kept; the code and the intent are stored in the statics
     * before the screen push is tried again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MEDIA_PROJECTION && resultCode == RESULT_OK) {
            Log.e(TAG, "get capture permission success!");
            mResultCode = resultCode;
            mResultIntent = data;
            startScreenPushIntent();
        }
    }

    /**
     * With a stored grant it starts RecordService and marks the icon as pressed. Without one, on
     * Lollipop and later it asks for screen capture, and the result returns through
     * onActivityResult back into this method.
     */
    private void startScreenPushIntent() {
        if (mResultIntent != null && mResultCode != 0) {
            Intent intent = new Intent(getApplicationContext(), RecordService.class);
            startService(intent);
            ((ImageView) findViewById(R.id.streaming_activity_push_screen)).setImageResource(R.drawable.push_screen_click);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(MEDIA_PROJECTION_SERVICE);
                Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
                startActivityForResult(captureIntent,  REQUEST_MEDIA_PROJECTION);
            }
        }
    }

    /**
     * Looks up the views and wires the listeners. Chat input stays disabled and hidden until
     * onPushScreen shows it.
     */
    private void goonWithPermissionGranted() {
        Log.d("StreamActivity", "第二步");
        onlineTotal = (TextView)findViewById(R.id.onlineTotal);
        tvfans = findViewById(R.id.tvfans);
        llaysendmsg = findViewById(R.id.llaysendmsg);
        rvmsglist = findViewById(R.id.rvmsglist);
        btsendmsg = findViewById(R.id.btsendmsg);
        btsendmsg.setOnClickListener(this);
        etsendmsgcontent = findViewById(R.id.etsendmsgcontent);
        etsendmsgcontent.setEnabled(false);
        llaysendmsg.setVisibility(View.GONE);
        spnResolution = findViewById(R.id.spn_resolution);
        streamStat = findViewById(R.id.stream_stat);
        txtStatus = findViewById(R.id.txt_stream_status);
        btnSwitchCemera = findViewById(R.id.btn_switchCamera);
        textRecordTick = findViewById(R.id.tv_start_record);
        TextureView surfaceView = findViewById(R.id.sv_surfaceview);
        View pushScreen = findViewById(R.id.push_screen_container);
        ImageView pushScreenIcon = findViewById(R.id.streaming_activity_push_screen);
        streamStat.setText(null);
        btnSwitchCemera.setOnClickListener(this);
        surfaceView.setSurfaceTextureListener(this);
        surfaceView.setOnClickListener(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //API21以下版本不支持录屏
            pushScreen.setVisibility(View.GONE);
        }
        // The icon reflects a screen push left running by RecordService, read from its static
        // pusher.
        if (RecordService.mEasyPusher != null) {
            pushScreenIcon.setImageResource(R.drawable.push_screen_click);
        }
        // The service is started before binding because bindService with flags 0 does not create
        // it; being started also keeps it alive across the unbind in onPause.
        startService(new Intent(this, BackgroundCameraService.class));
        // Preview attaches either here, once the service connects with the texture already
        // available, or in onSurfaceTextureAvailable once mService is set, which covers both
        // arrival orders.
        conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = ((BackgroundCameraService.LocalBinder)service).getService();

                if (surfaceView.isAvailable()) {
                    goonWithAvailableTexture(surfaceView.getSurfaceTexture());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        bindService(new Intent(this, BackgroundCameraService.class), conn ,0);
        // Restarts or stops the record clock to match mRecording after views are rebuilt.
        if (mRecording) {
            textRecordTick.setVisibility(View.VISIBLE);
            textRecordTick.removeCallbacks(mRecordTickRunnable);
            textRecordTick.post(mRecordTickRunnable);
        } else {
            textRecordTick.setVisibility(View.INVISIBLE);
            textRecordTick.removeCallbacks(mRecordTickRunnable);
        }
    }
    /**
     * Joins the class name of each running service, each followed by the two characters "/n"; an
     * empty list gives an empty string.
     */
    private String getServicesName(List<ActivityManager.RunningServiceInfo> services) {
        String servicesName = "";
        for (int i = 0; i < services.size(); i++) {
            servicesName += services.get(i).service.getClassName() + "/n";
        }
        return servicesName;
    }
    /**
     * Shows elapsed recording time as minutes:seconds from mRecordingBegin. Minutes are not
     * capped, so 125 s shows "02:05" and 3700 s shows "61:40". The marker alternates each second,
     * solid on even seconds. The task reschedules itself every 1000 ms, and removing it first
     * keeps only one pending copy.
     */
    private Runnable mRecordTickRunnable = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            long millis = now - mRecordingBegin;
            millis /= 1000;
            textRecordTick.setText(String.format("%02d:%02d", millis / 60, millis % 60));

            millis %= 2;
            if (millis == 0) {
                textRecordTick.setCompoundDrawablesWithIntrinsicBounds(R.drawable.recording_marker_shape, 0, 0, 0);
            } else {
                textRecordTick.setCompoundDrawablesWithIntrinsicBounds(R.drawable.recording_marker_interval_shape, 0, 0, 0);
            }

            textRecordTick.removeCallbacks(this);
            textRecordTick.postDelayed(this, 1000);
        }
    };

    private void notifyAboutColorChange() {
        ImageView viewById = (ImageView) findViewById(R.id.toolbar_about);
        if (activeDays >= 9999) {
            viewById.setImageResource(R.drawable.green);
        } else if (activeDays > 0) {
            viewById.setImageResource(R.drawable.yellow);
        } else {
            viewById.setImageResource(R.drawable.red);
        }
    }

    /**
     * Makes the record directory (one level only). If the service already holds a stream, as after
     * background capture, the preview moves from the service to this surface and the status shows
     * a live push. Otherwise a new stream is created with the hardAEC flag from settings, the
     * camera starts, and the stream is handed to the service for later reuse.
     */
    private void goonWithAvailableTexture(SurfaceTexture surface) {
        String path = Config.recordPath();
        File file = new File(path);
        file.mkdir();
        MediaStream stream = mService.getMediaStream();
        if (stream != null) {
            stream.stopPreview();
            mService.inActivePreview();
            stream.setSurfaceTexture(surface);
            stream.startPreview();
            mMediaStream = stream;

            if (stream.isStreaming()) {
                Config.getServerURL(this);
                sendMessage("推流中");
                ((ImageView) findViewById(R.id.streaming_activity_push)).setImageResource(R.drawable.start_push_pressed);
            }
        } else {
            boolean hardAEC = SPUtil.getEnableVideo(this);
            stream = new MediaStream(super.getBaseContext(), surface, hardAEC);
            stream.setRecordPath(file.getPath());
            mMediaStream = stream;
            startCamera();
            mService.setMediaStream(stream);
        }
    }

    /**
     * Resolution and rotation are set before createCamera so the camera opens with them, and
     * preview starts only after the camera exists.
     */
    private void startCamera() {
        mMediaStream.updateResolution(width, height);
        mMediaStream.setDgree(getDisplayRotationDegree());
        mMediaStream.createCamera();
        mMediaStream.startPreview();
        if (mMediaStream.isStreaming()) {
            sendMessage("直播中");
        }
    }

    /**
     * Turns the display's rotation constant into degrees for the stream; an unknown value gives 0.
     */
    private int getDisplayRotationDegree() {
        int rotation = super.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                break;
        }
        return 0;
    }

    /**
     * Fills the spinner and selects the current "WxH" entry without firing the listener. While
     * streaming, a new choice is reverted with a toast; otherwise the entry is split on "x", so
     * "640x480" gives 640 and 480, and the stream is updated only when the size changed.
     */
    private void initSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spn_item, this.listResolution);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnResolution.setAdapter(adapter);
        int indexOf = this.listResolution.indexOf(String.format("%dx%d", width, height));
        spnResolution.setSelection(indexOf, false);
        spnResolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (VideoStreamActivity.this.mMediaStream != null && VideoStreamActivity.this.mMediaStream.isStreaming()) {
                    int resolution = VideoStreamActivity.this.listResolution.indexOf(String.format("%dx%d", width, height));
                    // Reverting the selection calls this listener again with the current index,
                    // and this check ends that second call.
                    if (resolution == position) return;
                    spnResolution.setSelection(resolution, false);

                    Toast.makeText(VideoStreamActivity.this, "正在推送中,无法切换分辨率", Toast.LENGTH_SHORT).show();
                    return;
                }
                String resolution = listResolution.get(position);
                String[] r = resolution.split("x");
                int w = Integer.parseInt(r[0]);
                int h = Integer.parseInt(r[1]);

                if (VideoStreamActivity.this.width != w || VideoStreamActivity.this.height != h) {
                    VideoStreamActivity.this.width = w;
                    VideoStreamActivity.this.height = h;


                    if (mMediaStream != null) {
                        mMediaStream.updateResolution(width, height);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
    /**
     * BUS may deliver on any thread, so the view changes run on the UI thread; the clock is
     * restarted so only one tick loop runs.
     */
    @Subscribe
    public void onStartRecord(StartRecord startRecord) {
        VideoStreamActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textRecordTick.setVisibility(View.VISIBLE);
                textRecordTick.removeCallbacks(mRecordTickRunnable);
                textRecordTick.post(mRecordTickRunnable);
                ((ImageView)findViewById(R.id.streaming_activity_record)).setImageResource(R.drawable.record_pressed);
            }
        });
    }

    @Subscribe
    public void onStopRecord(StopRecord stopRecord) {
        VideoStreamActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textRecordTick.setVisibility(View.INVISIBLE);
                textRecordTick.removeCallbacks(mRecordTickRunnable);
                ((ImageView)findViewById(R.id.streaming_activity_record)).setImageResource(R.drawable.record);
            }
        });
    }

    /**
     * The rate is bytes per second times 8 divided by 1024, so 256000 B/s shows as 2000.
     */
    @Subscribe
    public void onStreamStat(final StreamStat streamStat) {
        this.streamStat.post(new Runnable() {
            @Override
            public void run() {
                VideoStreamActivity.this.streamStat.setText(
                        getString(R.string.stream_stat, streamStat.framePerSecond, (streamStat.bytesPerSecond * 8) / 1024)
                );
            }
        });
    }

    /**
     * Replaces the resolution list with the device's supported sizes. When the current size is not
     * listed, the first entry's "WxH" becomes the new width and height before the spinner is
     * built.
     */
    @Subscribe
    public void onSupportResolution(SupportResolution supportResolution) {
        VideoStreamActivity.this.runOnUiThread(() -> {
            List<String> list = Util.getSupportResolution(getApplicationContext());
            this.listResolution = list;
            if (!list.contains(String.format("%dx%d", width, height))) {
                String[] r = listResolution.get(0).split("x");
                width = Integer.parseInt(r[0]);
                height = Integer.parseInt(r[1]);
            }
            initSpinner();
        });
    }
    /**
     * Created as a field on the main thread, this handler runs on the main looper and only updates
     * the status text for MSG_STATE.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STATE:
                    String state = msg.getData().getString(STATE);
                    txtStatus.setText(state);
                    break;
            }
        }
    };
    private static final String STATE = "state";

    /**
     * Goes through the handler so status can be set from callbacks that do not run on the UI
     * thread, such as the push InitCallback.
     */
    private void sendMessage(String state) {
        Message msg = Message.obtain();
        msg.what = MSG_STATE;
        Bundle data = new Bundle();
        data.putString(STATE, state);
        msg.setData(data);
        handler.sendMessage(msg);
    }
    private long mExitTime;

    /**
     * Unless a live stream may continue in the background, a second press within 2000 ms of the
     * first exits.
     */
    @Override
    public void onBackPressed() {
        boolean streaming = false;

        if (mMediaStream != null && mMediaStream.isStreaming()) {
            streaming = true;
        }
        if (!streaming || !SPUtil.getEnableBackgroundCamera(this)) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                super.onBackPressed();
            }
        } else {
            new AlertDialog.Builder(this).setTitle("是否允许后台上传？").setMessage("您设置了使能摄像头后台采集,是否继续在后台采集并上传视频？如果是，记得直播结束后,再回来这里关闭直播。")
                    .setNeutralButton("后台采集", (dialog, which) -> {
                        // Leaves the activity while the service keeps capturing and pushing.
                        VideoStreamActivity.super.onBackPressed();
                    })
                    .setPositiveButton("退出程序", (dialog, which) -> {
                        // Stops the stream before leaving, so onPause then tears down the service
                        // too.
                        mMediaStream.stopStream();
                        VideoStreamActivity.super.onBackPressed();

                        Toast.makeText(VideoStreamActivity.this, "程序已退出。", Toast.LENGTH_SHORT).show();
                    })
                    .setNegativeButton(android.R.string.cancel, null).show();
        }

    }

    /**
     * A tap on the preview asks for autofocus; any exception from the camera is swallowed so a tap
     * never ends the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_switchCamera:
                mMediaStream.switchCamera();
                break;
            case R.id.sv_surfaceview:
                try {
                    mMediaStream.getCamera().autoFocus(null);
                } catch (Exception e) {
                }
                break;
            case R.id.btsendmsg:
                sendMsg(etsendmsgcontent.getText().toString());
                etsendmsgcontent.setText("");
                break;
        }
    }

    /**
     * Keeps at most ten entries: once the list holds ten, a new list is built from entries two to
     * ten plus the new one, so the size stays at ten. The adapter and layout manager are rebuilt
     * on every call.
     */
    private void displaymsg(String nickname, String content) {
        if (msglist.size() >= 10) {
            // 只保留最近的10条消息
            List<LivevideoMsg> list = new ArrayList<>();
            for (int i = 0; i < msglist.size() - 1; i++) {
                list.add(msglist.get(i + 1));
            }
            LivevideoMsg livevideoMsg = new LivevideoMsg();
            livevideoMsg.setSendusername(nickname + ":");
            livevideoMsg.setSendContent(content);
            list.add(livevideoMsg);
            msglist = list;
        } else {
            LivevideoMsg livevideoMsg = new LivevideoMsg();
            livevideoMsg.setSendusername(nickname + ":");
            livevideoMsg.setSendContent(content);
            msglist.add(livevideoMsg);
        }
        livevideoMsgAdapter = new LivevideoMsgAdapter(this, msglist);
        rvmsglist.setAdapter(livevideoMsgAdapter);
        rvmsglist.setLayoutManager(new GridLayoutManager(this, 1));
    }

    /**
     * Sends only while connected. In group mode the payload packs "text|name|avatar" with the
     * group id, and the message is shown locally because the echo from the server is skipped in
     * command 11.
     */
    private void sendMsg(String content) {
        if (mManager != null && mManager.isConnect()) {
                if (type == 0) {
                    Log.i("发送信息描述", String.format("%s发送信息给%s", loginUser.getAccount(), friendaccount));
                    mManager.send(new SendData(Command.COMMAND_CHAT_REQ, new MsgReqBody("android", loginUser.getAccount(), friendaccount, 0, 2, "", "", Command.COMMAND_CHAT_REQ.getNumber(), 1111L)));
                }else {
                    Log.i("发送信息描述", String.format("%s发送群聊信息%s", loginUser.getAccount(), mjimGroup.getGroupName()));
                    mManager.send(new SendData(Command.COMMAND_CHAT_REQ,
                            new MsgReqBody("android", loginUser.getAccount(), friendaccount, 0, 1, String.format("%s|%s|%s", content, loginUser.getName(), loginUser.getAvatar()), String.valueOf(mjimGroup.getId()), Command.COMMAND_CHAT_REQ.getNumber(), 1111L)));

                    // This local echo is the only place a sender sees its own group message.
                    displaymsg(loginUser.getName(), content);
                }

        }
    }
    /**
     * Empties the chat list and rebinds a fresh adapter.
     */
    public void onRecord(View view) {
        if (msglist != null) {
            msglist.clear();
            livevideoMsgAdapter = new LivevideoMsgAdapter(this, msglist);
            rvmsglist.setAdapter(livevideoMsgAdapter);
            rvmsglist.setLayoutManager(new GridLayoutManager(this, 1));
        }
    }


    /**
     * Toggles the chat panel, with the label read from the clicked view's tvchatstate child; the
     * input is enabled when the panel is shown and stays enabled after it is hidden.
     */
    public void onPushScreen(View view) {
        TextView tvchatstate = view.findViewById(R.id.tvchatstate);

        if (llaysendmsg.getVisibility()==View.GONE){
            etsendmsgcontent.setEnabled(true);
            llaysendmsg.setVisibility(View.VISIBLE);
            tvchatstate.setText("隐藏聊天");
        }else {
            llaysendmsg.setVisibility(View.GONE);
            tvchatstate.setText("开启聊天");
        }
    }

    public void onClickResolution(View view) {
        findViewById(R.id.spn_resolution).performClick();
    }

    /**
     * Blocked while streaming. Portrait or unspecified switches to landscape, and any other mode
     * switches back to portrait.
     */
    public void onSwitchOrientation(View view) {
        if (mMediaStream != null && mMediaStream.isStreaming()) {
            Toast.makeText(this, "正在推送中,无法更改屏幕方向", Toast.LENGTH_SHORT).show();
            return;
        }
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    /**
     * Caches the button views that the code-20 and code-21 responses update. Starting draws a
     * stream id from 100000 to 1099999 (0.5 gives 600000) and only requests the server; the stream
     * itself starts in onHttpResponse.
     */
    public void onStartOrStopPush(View view) {

        ib = findViewById(R.id.streaming_activity_push);
        tvbutvideo = findViewById(R.id.tvbutvideo);
        if (!mMediaStream.isStreaming()) {
            vid = String.valueOf((int) (Math.random() * 1000000 + 100000));
            EducationHttpRequest.startLivevideo(gid, vid,20, this);
        } else {
            EducationHttpRequest.stoplivevideo(gid,21, this);

        }
    }

    /**
     * Finishing the activity runs the normal pause and destroy teardown.
     */
    public void onSetting(View view) {
        finish();
    }

    public void onAbout(View view) {
    }

    /**
     * Until the service binds, this does nothing and onServiceConnected attaches the texture
     * instead.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mService != null) {
            goonWithAvailableTexture(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
    /**
     * Serializes the payload to JSON with Gson, wraps it with the command in a TcpPacket and
     * frames it with encode; being an inner class is what gives it access to encode.
     */
    public class SendData<T> implements ISendable {
        private Command command;
        private T payload;

        public SendData(Command command, T payload) {
            this.command = command;
            this.payload = payload;
        }
        @Override
        public byte[] parse() {
            byte[] body = (new Gson().toJson(payload)).getBytes(Charset.defaultCharset());
            TcpPacket packet = new TcpPacket(this.command, body);
            return encode(packet).array();
        }
    }
    /**
     * Holds the header fields and body of one outgoing frame; encode fills in version and mask
     * before writing.
     */
    public class TcpPacket {

        byte version = 0;
        byte mask = 0;
        Command command;
        byte[] body;

        public TcpPacket() {
        }

        public TcpPacket(Command command, byte[] body) {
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
     * The response is parsed before any exception check, and each case then reads its own fields
     * from it.
     */
    @Override
    public void onHttpResponse(int requestCode, String response, java.lang.Exception exception) {
        JSONObject jsonObject = JSON.parseObject(response);
        switch (requestCode) {
            case 2:
                // Builds the chat identity from data, then sets the flag and nudges the bus; a
                // null data object leaves the socket unopened.
                if (exception != null) return;
                JSONObject user = jsonObject.getJSONObject("data");
                if (user == null) break;
                loginUser = new ImUser();
                loginUser.setId(user.getLong("id"));
                loginUser.setAvatar(user.getLong("avatar"));
                loginUser.setName(user.getString("name"));
                loginUser.setPassword(user.getString("password"));
                loginUser.setAccount(user.getString("account"));
                getuserTarget = true;
                LiveDataBus.getInstance("groupchatevent").postValue("0");

                break;

            case 10:
                if (exception != null) return;
                // Only code "200" records the group and sets the flag, but the bus is posted
                // either way so the observer re-checks both flags.
                if (jsonObject.getString("code").equals("200")) {
                    JSONObject groupInfo = jsonObject.getJSONObject("data");
                    JimGroup jimGroup = new JimGroup();
                    jimGroup.setId(groupInfo.getLongValue("id"));
                    jimGroup.setGroupName(groupInfo.getString("groupName"));
                    String likeTotal = groupInfo.getString("likeTotal") == null ? "0" : groupInfo.getString("likeTotal");
                    jimGroup.setLikeTotal(likeTotal);
                    mjimGroup = jimGroup;
                    tvfans.setText(jimGroup.getLikeTotal());
                    getgroupTarget = true;
                }
                LiveDataBus.getInstance("groupchatevent").postValue("0");

                break;
            case 20:
                if (exception != null) return;
                // The stream id is "<userId>_<vid>", so user 42 with vid 600000 gives "42_600000".
                // The stored URL is then read back as ip, port and id for startStream.
                Config.setServerURL(this, DataKeeper.getPushServer(), String.format("%s_%s", loginUser.getId(),vid));
                Config.getServerURL(this);
                String ip = Config.getIp(this);
                final String port = Config.getPort(this);
                String id = Config.getId(this);
                mMediaStream.startStream(ip, port, id, new InitCallback() {
                    @Override
                    public void onCallback(int code) {
                        // Each status code from the pusher becomes a status message; codes not
                        // listed change nothing.
                        switch (code) {
                            case -1:
                                sendMessage("无效Key");
                                break;
                            case -7:
                                sendMessage("COMPANY不匹配");
                                break;
                            case -6:
                                sendMessage("平台不匹配");
                                break;
                            case -3:
                                sendMessage("进程名称长度不匹配");
                                break;
                            case 0:
                                sendMessage("激活成功");
                                break;
                            case 1:
                                sendMessage("连接中");
                                break;
                            case 2:
                                sendMessage("连接成功");
                                break;
                            case 5:
                                sendMessage("推流中");
                                break;
                            case 6:
                                sendMessage("断开连接");
                                break;
                            case 3:
                                sendMessage("连接失败");
                                break;
                            case 4:
                                sendMessage("连接异常中断");
                                break;
                        }
                    }
                });
                // The button and label switch to live right after startStream is called, before
                // any status callback arrives.
                tvbutvideo.setText("直播中");
                ib.setImageResource(R.drawable.start_push_pressed);


                break;
            case 111:
                if (jsonObject.getString("code").equals("200")) {
                    // The counter text must parse as an integer; it rises by one and gets the like
                    // icon on top.
                    Drawable drawable= super.getBaseContext().getResources().getDrawable(R.drawable.like_33);
                    //这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    //把字段转换为整形的
                    int num = Integer.parseInt(tvfans.getText().toString())+1;
                    // setCompoundDrawables draws nothing unless bounds are set, which is why
                    // setBounds runs first.
                    tvfans.setText(String.valueOf(num));
                    tvfans.setCompoundDrawables(null, drawable, null, null);
                }
                break;
            case 21:
                // Stops the push, resets the button and label and shows the disconnected status;
                // with no stream nothing changes.
                if (mMediaStream != null){
                    mMediaStream.stopStream();
                    ib.setImageResource(R.drawable.start_push);
                    sendMessage("断开连接");
                    tvbutvideo.setText("开始直播");
                }
                break;
        }
    }
}
