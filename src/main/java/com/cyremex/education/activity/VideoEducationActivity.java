/*
 * Runs a live-teaching screen that previews the camera, pushes it to a streaming server and runs a
 * group chat with slide paging beside it. HTTP requests numbered 10, 2 and 3 load the group and
 * the user and join the group, and their replies arrive in onHttpResponse, which also loads the
 * slides (code 1) and starts or stops the push (codes 20 and 21). The chat socket opens only after
 * onStartChat. It sends frames built by SendData and encode and reads them back with the matching
 * seven-byte header protocol in initSocket. Camera ownership is shared with
 * BackgroundCameraService, so a running push can outlive the activity, and Otto bus events drive
 * the record ticker, bitrate label and resolution list.
 */
package com.cyremex.education.activity;

import android.Manifest;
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
import android.view.Window;
import android.view.WindowManager;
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
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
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
import com.cyremex.education.adapter.LivevideoEducationMsgAdapter;
import com.cyremex.education.adapter.MyViewPagerAdapter;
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
 * Serves as click listener, TextureView listener and HTTP callback all at once, so onClick, the
 * surface callbacks and onHttpResponse each dispatch on view id or request code.
 */
public class VideoEducationActivity extends AppCompatActivity implements View.OnClickListener , TextureView.SurfaceTextureListener, OnHttpResponseListener {
    // event bus
    public static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    /**
     * Bundle key and message code shared by sendMessage and handler to carry one status string to
     * txtStatus.
     */
    private static final String STATE = "state";

    private static final int MSG_STATE = 1;

    /**
     * Id of the notification channel that onCreate creates on Android O and later.
     */
    public static final String CHANNEL_CAMERA = "camera";

    public static final int REQUEST_OVERLAY_PERMISSION = 1004;

    /**
     * Request code for the screen capture consent screen, matched in onActivityResult.
     */
    public static final int REQUEST_MEDIA_PROJECTION = 1002;
    /**
     * Static, so the granted capture result outlasts this activity instance and a later
     * startScreenPushIntent can start RecordService without asking the user again.
     */
    static int mResultCode;
    static Intent mResultIntent;
    static final String TAG = "VideoEducationActivity";
    public static int activeDays=9999;
    /**
     * Matched in onRequestPermissionsResult for the camera and microphone request made in
     * onCreate.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 1003;
    public static final int REQUEST_STORAGE_PERMISSION = 1004;
    /**
     * Filled by the reply to request 2; it gives the socket login, the sender account and the name
     * and avatar embedded in every chat message.
     */
    private ImUser loginUser;
    private String gid;
    /**
     * The group id travels under the "GID" extra, which onCreate reads back into gid.
     */
    public static Intent createIntent(Context context,String gid) {

        return new Intent(context, VideoEducationActivity.class).putExtra("GID",gid);
    }
    /**
     * True while camera and microphone permission is still being asked for; onResume and onPause
     * skip view setup and service binding while it is set.
     */
    private boolean mNeedGrantedPermission;
    MediaStream mMediaStream;
    /**
     * Read by goonWithPermissionGranted and mRecordTickRunnable; the ticker shows seconds elapsed
     * since mRecordingBegin.
     */
    public boolean mRecording;
    public long mRecordingBegin;
    ImageView ib;
    ImageView useravatar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fullscreen flags are set before super.onCreate and setContentView so the first layout
        // already fills the screen.
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_education);

        Handler handler = new Handler(Looper.getMainLooper());
        // The observer is registered from a posted task; each value on the "groupchatevent"
        // channel is treated as a slide index and broadcast with sendCommandMsg.
        handler.post(() -> {
            LiveDataBus.getInstance("groupchatevent")
                    .observe(this, o -> {
                        // The value must be a String holding a decimal integer, or the cast or
                        // Integer.parseInt throws.
                        sendCommandMsg(Integer.parseInt((String) o));
                    });
        });
        // The screen is locked to landscape here; onSwitchOrientation can later change it while
        // nothing is streaming.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            gid = super.getIntent().getStringExtra("GID");
            // Paired with BUS.unregister in onDestroy; without it the @Subscribe methods never
            // receive record, stat or resolution events.
            BUS.register(this);

                    // create notification channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        CharSequence name = getString(R.string.camera);
                        // Minimum importance keeps the camera service notification unobtrusive.
                        int importance = NotificationManager.IMPORTANCE_MIN;
                        NotificationChannel mChannel = new NotificationChannel(CHANNEL_CAMERA, name, importance);
                        NotificationManager notificationManager = getSystemService(NotificationManager.class);
                        notificationManager.createNotificationChannel(mChannel);
                    }

                    // Both permissions must already be granted; otherwise the same three requests
                    // are sent from onRequestPermissionsResult instead.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        // Request codes 10, 2 and 3 select the branches of onHttpResponse that
                        // store the group, store loginUser and handle the join reply.
                        EducationHttpRequest.getGroupByid(gid, 10,this);
                        EducationHttpRequest.getUserinfobyUid("0",2,this);
                        EducationHttpRequest.joinGroup(gid,3,this);
                    }else {
                        // mNeedGrantedPermission is set so the onResume that follows does not bind
                        // views or the service before the user answers.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUEST_CAMERA_PERMISSION);
                        mNeedGrantedPermission = true;
                    }
    }

    /**
     * Holds "WxH" strings such as "1280x720"; onSupportResolution replaces it and initSpinner
     * shows it.
     */
    List<String> listResolution = new ArrayList<>();
    private JimGroup mjimGroup;
    private ImageView btsendmsg;
    private EditText etsendmsgcontent;
    private LivevideoEducationMsgAdapter livevideoMsgAdapter;
    /**
     * Holds at most four entries; displaymsg drops the oldest when a fifth arrives.
     */
    private List<LivevideoMsg> msglist = new ArrayList<>();
    private TextView onlineTotal;
    private TextView tvfans;
    LinearLayout llaysendmsg;
    private LinearLayout ppttb;
    /**
     * The value 0 selects the one-to-one branches keyed by friendaccount in the socket reply
     * handler, and any other value selects the group branches; it starts at 1.
     */
    private int type=1;
    /**
     * Stays null until onStartChat calls initSocket, which is why sendCommandMsg and onExit test
     * it before use.
     */
    private IConnectionManager mManager;
    private ConnectionInfo mInfo;
    private ISocketActionListener socketListener;
    /**
     * Drives the heartbeat scheduled after login; cancelled on IO thread shutdown and in
     * onDestroy.
     */
    private Timer timer;
    private String friendaccount="";
    private List<String> pptimgs;
    private LinearLayout points;
    private ViewPager viewpager;
    private MyViewPagerAdapter myViewPagerAdapter;
    private String vid;
    /**
     * Index of the slide last selected in the ViewPager; the slide toolbar click resends it.
     */
    private int currentPptIndex=0;
    private boolean getuserTarget = false;
    private boolean getgroupTarget = false;
    private boolean socketTarget = false;

    /**
     * Opens the chat socket with no automatic reconnect, delivers its callbacks on the main
     * thread, logs in once connected and sends a heartbeat every ten seconds.
     */
    private void initSocket() {
        // Host and port come from DataKeeper; the connection is not opened until mManager.connect
        // below.
        this.mInfo = new ConnectionInfo(DataKeeper.getChatHost(), DataKeeper.getChatPort());
        Handler mhandler = new Handler(Looper.getMainLooper());

        OkSocketOptions.Builder builder = new OkSocketOptions.Builder();
        //不设置重连时直接赋上空对象
        builder.setReconnectionManager(new NoneReconnect());
        // Every socket callback is posted to the main looper, so the listener below can touch
        // views directly.
        builder.setCallbackThreadModeToken(new OkSocketOptions.ThreadModeToken() {
            @Override
            public void handleCallbackEvent(ActionDispatcher.ActionRunnable runnable) {
                mhandler.post(runnable);
            }
        });
        // Frames are read with the same layout that encode writes: version, mask and command
        // bytes, then a four-byte body length.
        builder.setReaderProtocol(new IReaderProtocol() {
            @Override
            public int getHeaderLength() {
                //这里的单位是字节
                return 7;
            }

            //这里是IO线程响应头回调回来读到这buff中.由开发者处理.去获得中间的长度值.并返回
            @Override
            public int getBodyLength(byte[] header, ByteOrder byteOrder) {
                // A missing or short header yields a zero body length.
                if (header == null || header.length < getHeaderLength()) {
                    return 0;
                }

                // The byte order is the one the library passes in, not a fixed one.
                ByteBuffer bb = ByteBuffer.wrap(header);
                //这里是转大序/小序
                bb.order(byteOrder);
                //跳过版本、标志位和命令字节
                bb.get();
                bb.get();
                bb.get();
                // Reads header bytes three to six as the body length; a header of 01 xx 0B 00 00
                // 00 2A gives 42 body bytes.
                int bodyLength = bb.getInt();
                // A length with its top bit set reads as negative and is treated as an empty body.
                if (bodyLength < 0) {
                    return 0;
                }

                return bodyLength;

            }
        });

        Log.d(String.format("===%s", mManager), "yyyyyyyyyyyyyyyyyyyyyyyy实例化socket");
        // The listener is registered and connect is called only after the manager is built.
        mManager = OkSocket.open(mInfo)
                .option(builder.build());
        // Handles connection events and decodes each incoming frame as a JSON object whose
        // "command" field picks the case.
        socketListener = new SocketActionAdapter() {
            @Override
            public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
                Log.e("Socket", "Socket连接成功");
                // loginUser must already be loaded; onStartChat checks it before calling
                // initSocket.
                String bpassword = loginUser.getPassword();
                mManager.send(new SendData<>(Command.COMMAND_LOGIN_REQ, new MsgLoginReqBody(loginUser.getAccount(), bpassword)));

                // A new Timer is created on each successful connection and is cancelled in
                // onSocketIOThreadShutdown and onDestroy.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The first heartbeat goes ten seconds after login and then every ten
                        // seconds, and only while the socket reports connected.
                        if (mManager.isConnect()) {
                            mManager.send(new SendData<>(Command.COMMAND_HEARTBEAT_REQ, new MsgHeartReqBody()));
                        }
                    }
                }, 10 * 1000, 10 * 1000);

            }

            @Override
            public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
                // With NoneReconnect set, a failed connection is only logged and the socket stays
                // closed.
                Log.e("Socket", "Socket连接失败");
            }

            @Override
            public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {

                Log.e("Socket", "Socket接收信息");
                // The body is decoded as UTF-8 and parsed with Gson; a body that is not a JSON
                // object makes getAsJsonObject throw.
                byte[] s=data.getBodyBytes();
                Charset chan = Charset.forName("utf-8");
                String jsonstr=new String(s,chan);
                Log.e("接收到数据=========",jsonstr);
                JsonParser parse =new JsonParser();
                JsonObject json= parse.parse(jsonstr).getAsJsonObject();
                // The command number selects the reply type: 6 login, 20 stored messages, 12
                // offline user, 18 online users, 11 chat, 9 join and 10 leave.
                int command=json.get("command").getAsInt();
                switch (command){

                    //登录
                    case 6:
                        // After login only the one-to-one mode asks for its message history here;
                        // in group mode history is asked for on the join reply, case 9.
                        if(type==0){
                            SendData<MsgRecordBody> sendData = new SendData<>(Command.COMMAND_GET_MESSAGE_REQ, new MsgRecordBody(0, loginUser.getAccount(), friendaccount));
                            mManager.send(sendData);

                            displaymsg(loginUser.getName(), "登录成功");
                        }
                        break;
                    //离线用户消息
                    case 20:
                        Log.d("接收离线消息===============",jsonstr);
                        // Stored messages arrive under data.friends keyed by account in one-to-one
                        // mode, or under data.groups keyed by group id.
                        JsonObject dJson = json.get("data").getAsJsonObject();
                        if (type==0) {
                            JsonObject friends = dJson.get("friends").getAsJsonObject();
                            if(!friends.has(friendaccount)){
                                Log.d("离线消息","没有离线消息!!");
                                return;
                            }
                            JsonArray fJsonArray = friends.get(friendaccount).getAsJsonArray();
                           for(int i=0;i<fJsonArray.size();i++){
                               String fromname= fJsonArray.get(i).getAsJsonObject().get("from").getAsString();
                               String toname= fJsonArray.get(i).getAsJsonObject().get("to").getAsString();
                               int msgtype= fJsonArray.get(i).getAsJsonObject().get("msgType").getAsInt();
                           }

                            Log.d(String.format("接收到的数据条"),json.toString());

                        } else {
                            // The group id is compared as a string, so mjimGroup must have been
                            // loaded by request 10.
                            JsonObject groups = dJson.get("groups").getAsJsonObject();
                            if(!groups.has(String.valueOf(mjimGroup.getId()))){
                                Log.d("离线消息","没有离线消息!!");
                                return;
                            }
                            JsonArray groupjson = groups.get(String.valueOf(mjimGroup.getId())).getAsJsonArray();

                            for (int i = 0; i < groupjson.size(); i++) {
                                String content = groupjson.get(i).getAsJsonObject().get("content").getAsString();

                                // Content is "text|name|avatar" as sendMsg builds it, so
                                // "hello|host|42" is shown as host: hello.
                                String[] a=content.split("\\|");

                                displaymsg(a[1], a[0]);
                            }
                        }
                        break;
                    //离线用户
                    case 12:
                        // Only the exact reply text for an absent user raises offlinetotal, and
                        // only in one-to-one mode.
                        String msg=json.get("msg").getAsString();
                        if("offline 用户不在线".equals(msg)){
                            if(type==0){
                                offlinetotal++;
                                Log.d("用户不在线处理",String.valueOf(offlinetotal));
                            }
                        }


                        break;
                        //在线用户
                    case 18:

                        // The reply lists each group with its users; the count of users in this
                        // group becomes the online total.
                        JsonArray groups=json.getAsJsonObject("data").getAsJsonArray("groups");
                        for (int i = 0;i < groups.size();i++) {
                            JsonObject usersdata = groups.get(i).getAsJsonObject();
                            Log.d(usersdata.get("group_id").getAsString(), String.valueOf(mjimGroup.getId()));
                            if (usersdata.get("group_id").getAsString().equals(String.valueOf(mjimGroup.getId()))){
                                int users=usersdata.get("users").getAsJsonArray().size();
                                onlineTotal.setText(String.valueOf(users));
                                // Stops at the first group whose id matches, so later entries are
                                // not checked.
                                break;
                            }
                        }
                         Log.d("在线用户",jsonstr);
                        break;
                        //获取消息
                    case 11:
                        // Chat pushes carry chatType and msgType; only group chats (chatType 1)
                        // are shown, and only in group mode.
                        JsonObject datajson=json.get("data").getAsJsonObject();
                        int messgetype=datajson.get("chatType").getAsInt();
                        int contentype=datajson.get("msgType").getAsInt();
                        if(messgetype==1){
                            if (type==1) {
                                if(contentype==0){
                                    String content=datajson.get("content").getAsString();
                                    String from=datajson.get("from").getAsString();
                                    Log.d("接收群消息",content);

                                    String[] a=content.split("\\|");
                                    // Messages from this account are skipped because sendMsg and
                                    // sendCommandMsg already displayed them locally.
                                    if(!from.equals(loginUser.getAccount())){
                                        displaymsg(a[1],a[0]);
                                    }
                                }
                                if(contentype==1){
                                    String content=datajson.get("content").getAsString();
                                    String from=datajson.get("from").getAsString();
                                    if(!from.equals(loginUser.getAccount())){
                                    // For msgType 1 the second and third fields of the split
                                    // content are shown as sender and text.
                                    String[] a=content.split("\\|");
                                    displaymsg(a[1],a[2]);
                                    }
                                }
                            }
                        }
                        break;
                    //加入直播
                    case 9:
                        // A join reply makes the client fetch group history, announce the
                        // newcomer, refresh the online count (answered by case 18) and reload the
                        // like total.
                        if (type==1) {
                            if(mjimGroup!=null){
                                String groupid=String.format("%s",mjimGroup.getId());
                                // The history request goes out only once mjimGroup is known.
                                SendData<GroupRecordMsgBody> sendData = new SendData<>(Command.COMMAND_GET_MESSAGE_REQ, new GroupRecordMsgBody(0, loginUser.getAccount(), groupid));
                                mManager.send(sendData);
                            }
                            JsonObject ddata=json.getAsJsonObject("data");
                            JsonObject user=ddata.getAsJsonObject("user");
                            String nick = user.get("nick").getAsString();
                            displaymsg(nick, "加入直播");
                            //刷新在线用户列表
                            SendData<MsgOnLineUserBody> sendData = new SendData<>(Command.COMMAND_GET_USER_REQ, new MsgOnLineUserBody(0, loginUser.getAccount()));
                            // The online user request is answered by a command 18 frame, which
                            // updates onlineTotal.
                            mManager.send(sendData);
                            //刷新群点赞数
                            EducationHttpRequest.getGroupByid(gid, 10, new OnHttpResponseListener() {
                                @Override
                                public void onHttpResponse(int requestCode, String response, Exception exception) {
                                    // A failed lookup leaves the like total as it was.
                                    if (exception != null) return;
                                    JSONObject data =JSON.parseObject(response);
                                    if(data.getString("code").equals("200")) {
                                        JSONObject jimgroup = data.getJSONObject("data");
                                        // A group with no likeTotal field shows 0.
                                        String likeTotal =jimgroup.getString("likeTotal") == null ? "0" : jimgroup.getString("likeTotal");
                                        tvfans.setText(likeTotal);
                                    }
                                }
                            });
                        }
                        break;
                        //退出直播
                    case 10:

                            // A leave reply announces the nick and asks for a fresh online user
                            // list.
                            JsonObject datuser=json.getAsJsonObject("data");
                            JsonObject userout=datuser.getAsJsonObject("user");
                               String nick = userout.get("nick").getAsString();
                               displaymsg(nick, "退出收看直播");
                             //刷新用户列表
                            SendData<MsgOnLineUserBody> sendData = new SendData<>(Command.COMMAND_GET_USER_REQ, new MsgOnLineUserBody(0, loginUser.getAccount()));
                            mManager.send(sendData);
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
                // Stops the heartbeat and removes this listener once the read and write threads
                // end.
                if (timer != null) timer.cancel();
                mManager.disconnect();
                mManager.unRegisterReceiver(socketListener);
            }

            @Override
            public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
                Log.e("Socket", "Socket连接状态由连接->断开回调");
                // A null exception marks a disconnect asked for by the app; otherwise the
                // exception message is logged.
                if (e != null) {
                    Log.e("Socket", "异常断开(Disconnected with exception):" + e.getMessage());
                }else{
                    Log.e("Socket", "正常断开(Disconnect Manually)");
                }
            }

            @Override
            public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {
                Log.e("Socket", "Socket写给服务器字节后");
            }

            @Override
            public void onPulseSend(ConnectionInfo info, IPulseSendable data) {
                Log.e("Socket", "Socket发送心跳后");
            }
        };
        // Registered before connect so the connection success callback, which sends the login, is
        // not missed.
        mManager.registerReceiver(socketListener);

        mManager.connect();

    }

    /**
     * Releases the service binding made in goonWithPermissionGranted and pauses the preview; a
     * running push keeps going in the service only when background capture is enabled.
     */
    @Override
    protected void onPause() {
        if (!mNeedGrantedPermission) {

            // Skipped while permission is pending, because no binding exists yet.
            unbindService(conn);
            // Drops status messages still queued for txtStatus.
            handler.removeCallbacksAndMessages(null);

        }
        boolean streaming = mMediaStream != null && mMediaStream.isStreaming();
        if (mMediaStream != null) {
            mMediaStream.stopPreview();
            // The stream is handed back to the service's own preview so pushing continues without
            // this screen.
            if (streaming && SPUtil.getEnableBackgroundCamera(this)) {
                mService.activePreview();
            } else {
                // Without a background push the stream is stopped and released and the camera
                // service is stopped.
                mMediaStream.stopStream();
                mMediaStream.release();
                mMediaStream = null;
                stopService(new Intent(VideoEducationActivity.this, BackgroundCameraService.class));
            }
        }
        super.onPause();
    }


    /**
     * Rebuilds views and rebinds the camera service on every resume once permission is held,
     * pairing with the unbind in onPause.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "第一步");
        super.onResume();
        if (!mNeedGrantedPermission) {
            goonWithPermissionGranted();
        }
    }

    /**
     * Removes bus registration and closes the socket; the heartbeat timer is cancelled first so it
     * cannot send on a closed manager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BUS.unregister(this);
        if (timer != null) {
            timer.cancel();
        }
        // mManager is null when the chat was never started.
        if (mManager != null) {
            mManager.disconnect();
            mManager.unRegisterReceiver(socketListener);
        }
    }

    /**
     * Continues startup once camera and microphone are granted; anything else closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Both results must be present and granted, in the order CAMERA then RECORD_AUDIO as
            // requested in onCreate.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                mNeedGrantedPermission = false;
                goonWithPermissionGranted();
                // These are the same three startup requests onCreate sends when permission was
                // already held.
                EducationHttpRequest.getGroupByid(gid, 10,this);
                EducationHttpRequest.getUserinfobyUid("0",2,this);
                EducationHttpRequest.joinGroup(gid,3,this);
            } else {
                finish();
            }
        }
    }
    /**
     * Stores a granted screen capture result and starts the screen push from it; other requests or
     * a cancel are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_MEDIA_PROJECTION
                || resultCode != RESULT_OK) return;
        Log.e(TAG, "get capture permission success!");
        // Kept in the static fields so startScreenPushIntent sees consent on this and later calls.
        mResultCode = resultCode;
        mResultIntent = data;

        startScreenPushIntent();
    }

    /**
     * Starts RecordService when capture consent is already stored, otherwise asks for it on
     * Lollipop and later; the answer comes back through onActivityResult.
     */
    private void startScreenPushIntent() {
        // A result code of 0 counts as no consent stored.
        if (mResultIntent != null && mResultCode != 0) {
            startService(new Intent(getApplicationContext(), RecordService.class));
            ImageView view = (ImageView) findViewById(R.id.streaming_activity_push_screen);
            view.setImageResource(R.drawable.push_screen_click);
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The system consent screen returns to onActivityResult under REQUEST_MEDIA_PROJECTION.
        Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
        startActivityForResult(captureIntent, REQUEST_MEDIA_PROJECTION);
    }

    /**
     * Set once the LocalBinder connects; goonWithAvailableTexture reads it, so it must be set
     * before that runs.
     */
    private BackgroundCameraService mService;
    /**
     * Created anew on each goonWithPermissionGranted call and unbound in onPause.
     */
    private ServiceConnection conn;

    /**
     * Looks up the views, wires clicks, starts and binds the camera service and restores the
     * record ticker; the camera is attached once both the service and the surface are ready.
     */
    private void goonWithPermissionGranted() {
        Log.d(TAG, "第二步");
        onlineTotal = (TextView) findViewById(R.id.onlineTotal);
        tvfans= (TextView) findViewById(R.id.tvfans);
        llaysendmsg= (LinearLayout)findViewById(R.id.llaysendmsg);
        rvmsglist=(RecyclerView)findViewById(R.id.rvmsglist);

        btsendmsg= (ImageView)findViewById(R.id.btsendmsg);
        btsendmsg.setOnClickListener(this);
        etsendmsgcontent= (EditText)findViewById(R.id.etsendmsgcontent);
        // Input stays disabled until onStartChat opens the socket.
        etsendmsgcontent.setEnabled(false);
        ppttb=(LinearLayout)findViewById(R.id.ppttb);
        llaysendmsg.setVisibility(View.VISIBLE);
        spnResolution = (Spinner) findViewById(R.id.spn_resolution);
        streamStat = (TextView) findViewById(R.id.stream_stat);
        txtStatus = (TextView) findViewById(R.id.txt_stream_status);
        btnSwitchCemera = (ImageView) findViewById(R.id.btn_switchCamera);
        textRecordTick = (TextView) findViewById(R.id.tv_start_record);
        points=(LinearLayout)findViewById(R.id.points);

        final TextureView surfaceView = (TextureView) findViewById(R.id.sv_surfaceview);

        View pushScreen = findViewById(R.id.push_screen_container);
        ImageView ivPushScreen = (ImageView) findViewById(R.id.streaming_activity_push_screen);

        streamStat.setText(null);

        btnSwitchCemera.setOnClickListener(this);
        surfaceView.setSurfaceTextureListener(this);
        surfaceView.setOnClickListener(this);
        ppttb.setOnClickListener(this);
        // The screen push control is hidden below Lollipop, where screen capture is unavailable.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            pushScreen.setVisibility(View.GONE);
        }
        // The screen push icon shows the active state while RecordService still holds a pusher.
        if (RecordService.mEasyPusher != null){
            ivPushScreen.setImageResource(R.drawable.push_screen_click);
        }
        // The service is started before binding with flags 0, because a binding without
        // BIND_AUTO_CREATE does not create the service.
        startService(new Intent(VideoEducationActivity.this, BackgroundCameraService.class));

        conn = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder is a local one, so the service object is used directly in this
                // process.
                mService = ((BackgroundCameraService.LocalBinder) service).getService();

                // If the surface is not ready yet, onSurfaceTextureAvailable attaches the camera
                // later, since mService is now set; whichever of the two arrives second does the
                // attach.
                if (surfaceView.isAvailable()) {
                    goonWithAvailableTexture(surfaceView.getSurfaceTexture());
                }
            }
        };
        bindService(new Intent(VideoEducationActivity.this, BackgroundCameraService.class), conn, 0);
        // The ticker resumes when a recording was already running before this setup.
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
     * Builds one download URL per slide id, shows them in the ViewPager with a dot row underneath,
     * and broadcasts each selected page as a slide command.
     */
    private void PlayPPt(JSONArray jsonArray){
        pptimgs=new ArrayList();
        for (int i=0;i<jsonArray.size();i++){
           String id= jsonArray.getJSONObject(i).getString("id");
            // Each URL is the HTTP server address followed by /downloadImage/ and the slide id.
            pptimgs.add(String.format(DataKeeper.getHttpServer() + "/downloadImage/%s",id));
        }

        myViewPagerAdapter=new MyViewPagerAdapter(this,pptimgs);
        viewpager=(ViewPager)findViewById(R.id.viewpager);
        viewpager.setAdapter(myViewPagerAdapter);
        points=(LinearLayout)findViewById(R.id.points);

        // One 20 by 20 pixel dot per slide, each 10 pixels after the previous one.
        for (int i = 0; i < pptimgs.size(); i++) {
            ImageView view = new ImageView(this);
            view.setBackgroundResource(R.drawable.point_back);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            params.leftMargin = 10;
            view.setLayoutParams(params);
            points.addView(view);
        }
        // The first dot starts highlighted to match page 0.
        if (pptimgs.size() > 0) points.getChildAt(0).setBackgroundResource(R.drawable.point_white);

        viewpager.setCurrentItem(0);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the white dot from prePosition to the current page; with 5 slides,
                // position 7 would map to dot 2.
                int newPosition=position % pptimgs.size();
                points.getChildAt(prePosition).setBackgroundResource(R.drawable.point_back);
                points.getChildAt(newPosition).setBackgroundResource(R.drawable.point_white);
                prePosition=newPosition;
            }

            @Override
            public void onPageSelected(int position) {

                            // Each page change is sent to the group with sendCommandMsg, which
                            // does nothing until the socket exists.
                            currentPptIndex=position;

                            sendCommandMsg(currentPptIndex);



            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Dot index last highlighted, starting at page 0.
     */
    private int prePosition=0;
    /**
     * Attaches the camera to the given surface, reusing the service's stream when one exists so a
     * background push continues on screen, or creating a new stream and handing it to the service.
     */
    private void goonWithAvailableTexture(SurfaceTexture surface) {
        String recordPath = Config.recordPath();
        File recordFolder = new File(recordPath);
        // mkdir creates only the last folder level, and its result is not checked.
        recordFolder.mkdir();
        MediaStream ms = mService.getMediaStream();
        // A stream held by the service means the camera is still open, so only its preview target
        // is moved here.
        if (ms != null) {
            ms.stopPreview();
            // Stops the service's own preview now that the activity shows it.
            mService.inActivePreview();
            ms.setSurfaceTexture(surface);
            ms.startPreview();
            mMediaStream = ms;
            // A push that kept running shows its live status again.
            if (mMediaStream.isStreaming()) {
                Config.getServerURL(VideoEducationActivity.this);
                sendMessage("直播中");
                ((ImageView)findViewById(R.id.streaming_activity_push)).setImageResource(R.drawable.start_push_pressed);
            }

        } else {
            // The flag read by SPUtil.getEnableVideo is passed as the third constructor argument.
            boolean enableAudio = SPUtil.getEnableVideo(this);
            MediaStream mediaStream = new MediaStream(super.getBaseContext(), surface, enableAudio);
            mediaStream.setRecordPath(recordFolder.getPath());
            mMediaStream = mediaStream;
            // The camera is started before the stream is given to the service, so the service
            // receives a running stream.
            startCamera();
            mService.setMediaStream(mediaStream);
        }
    }

    /**
     * Opens the camera at the chosen resolution and current screen rotation and starts the
     * preview.
     */
    private void startCamera() {
        // Resolution and rotation must be set before createCamera so the camera opens with them.
        mMediaStream.updateResolution(width, height);
        mMediaStream.setDgree(getDisplayRotationDegree());
        mMediaStream.createCamera();

        mMediaStream.startPreview();
        if (mMediaStream.isStreaming())
            sendMessage("直播中");
    }

    /**
     * Maps the display rotation constant to degrees for the camera; in landscape with ROTATION_90
     * this gives 90.
     */
    private int getDisplayRotationDegree() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return degrees;
    }

    Spinner spnResolution;
    /**
     * Starting resolution 1280x720, kept or replaced by onSupportResolution.
     */
    int width = 1280;
    int height = 720;


    /**
     * Fills the spinner with the supported resolutions and applies a choice only while nothing is
     * streaming.
     */
    private void initSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spn_item, listResolution);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnResolution.setAdapter(adapter);
        // onSupportResolution has already made sure the current size is in the list, so this index
        // is a real position.
        int index = listResolution.indexOf(String.format("%dx%d", width, height));
        spnResolution.setSelection(index, false);
        spnResolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // While streaming, any change snaps back to the current size and shows a toast.
                if (mMediaStream != null && mMediaStream.isStreaming()) {
                    int old = listResolution.indexOf(String.format("%dx%d", width, height));
                    if (old == position)
                        return;
                    spnResolution.setSelection(old, false);
                    Toast.makeText(VideoEducationActivity.this, "正在推送中,无法切换分辨率", Toast.LENGTH_SHORT).show();

                    return;
                }

                String item = listResolution.get(position);
                // "1920x1080" gives w 1920 and h 1080.
                int w = Integer.parseInt(item.split("x")[0]);
                int h = Integer.parseInt(item.split("x")[1]);
                // The stream is updated only when the size really changes.
                if (width != w || height != h) {
                    width = w;
                    height = h;
                    if (mMediaStream != null)
                        mMediaStream.updateResolution(width, height);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    TextView streamStat;
    TextView txtStatus;
    ImageView btnSwitchCemera;
    TextView textRecordTick;
    /**
     * Redraws the elapsed recording time each second and alternates the marker drawable to make it
     * blink.
     */
    private Runnable mRecordTickRunnable = new Runnable() {

        @Override
        public void run() {
            // Whole seconds since recording began; 125 seconds shows as 02:05.
            long delta = (System.currentTimeMillis() - mRecordingBegin) / 1000;
            textRecordTick.setText(String.format("%02d:%02d", delta / 60, delta % 60));
            // Even seconds show the marker and odd seconds the gap shape.
            if ((delta % 2) == 0)
                textRecordTick.setCompoundDrawablesWithIntrinsicBounds(R.drawable.recording_marker_shape, 0, 0, 0);
            else
                textRecordTick.setCompoundDrawablesWithIntrinsicBounds(R.drawable.recording_marker_interval_shape, 0, 0, 0);

            // Removing before reposting keeps a single pending tick even if the runnable was
            // posted twice.
            textRecordTick.removeCallbacks(mRecordTickRunnable);
            textRecordTick.postDelayed(mRecordTickRunnable, 1000);
        }
    };

    /**
     * Shows the ticker and the pressed record icon when the stream reports that recording started.
     */
    @Subscribe
    public void onStartRecord(StartRecord event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textRecordTick.setVisibility(View.VISIBLE);
                textRecordTick.removeCallbacks(mRecordTickRunnable);
                textRecordTick.post(mRecordTickRunnable);
                ((ImageView)findViewById(R.id.streaming_activity_record)).setImageResource(R.drawable.record_pressed);
            }
        });
    }

    /**
     * Hides the ticker and stops its updates when recording stops.
     */
    @Subscribe
    public void onStopRecord(final StopRecord event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textRecordTick.setVisibility(View.INVISIBLE);
                textRecordTick.removeCallbacks(mRecordTickRunnable);
                ((ImageView)findViewById(R.id.streaming_activity_record)).setImageResource(R.drawable.record);

            }
        });
    }

    /**
     * Shows frames per second and bitrate in kilobits per second.
     */
    @Subscribe
    public void onStreamStat(StreamStat stat) {
        // bytesPerSecond times 8 over 1024 gives kbps; 128000 bytes per second shows as 1000.
        streamStat.post(() -> streamStat.setText(getString(R.string.stream_stat, stat.framePerSecond, stat.bytesPerSecond * 8 / 1024)));
    }

    /**
     * Reloads supported sizes when the camera reports them and rebuilds the spinner.
     */
    @Subscribe
    public void onSupportResolution(SupportResolution sp) {
        runOnUiThread(() -> {
            listResolution = Util.getSupportResolution(getApplicationContext());
            // If the current size is not supported, the first listed size is used instead.
            if (!listResolution.contains(String.format("%dx%d", width, height))) {
                width = Integer.parseInt(listResolution.get(0).split("x")[0]);
                height = Integer.parseInt(listResolution.get(0).split("x")[1]);
            }
            initSpinner();
        });
    }

    /**
     * Created with the activity, so status updates are applied on the main thread even when
     * sendMessage is called from stream callbacks.
     */
    Handler  handler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what==MSG_STATE){
                String state=msg.getData().getString(STATE);
                txtStatus.setText(state);
            }
        }
    };

    /**
     * Posts a status string to handler, which writes it into txtStatus.
     */
    private void sendMessage(String state){
        Message msg= Message.obtain();
        msg.what=MSG_STATE;
        Bundle bundle=new Bundle();
        bundle.putString(STATE, state);
        msg.setData(bundle);

        handler.sendMessage(msg);
    }

    /**
     * Time of the last back press, used for the two-second double-press exit.
     */
    private long mExitTime;

    /**
     * While pushing with background capture enabled, asks whether to keep pushing in the
     * background; otherwise a second back press within two seconds exits.
     */
    @Override
    public void onBackPressed() {
        boolean streaming = mMediaStream != null && mMediaStream.isStreaming();
        // Leaving through the neutral button keeps the stream, because onPause then hands it to
        // the service.
        if (streaming && SPUtil.getEnableBackgroundCamera(this)) {
            new AlertDialog.Builder(this)
                    .setTitle("是否允许后台上传？")
                    .setMessage("您设置了使能摄像头后台采集,是否继续在后台采集并上传视频？如果是，记得直播结束后,再回来这里关闭直播。")
                    .setNeutralButton("后台采集", (dialog, which) -> VideoEducationActivity.super.onBackPressed())
                    .setPositiveButton("退出程序", (dialog, which) -> {
                        mMediaStream.stopStream();
                        VideoEducationActivity.super.onBackPressed();
                        Toast.makeText(this, "程序已退出。", Toast.LENGTH_SHORT).show();
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return;
        }
        // A first press, or one more than 2000 ms after the last, only shows a hint and records
        // the time.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }
    private RecyclerView rvmsglist;
    private int offlinetotal=0;
    /**
     * Dispatches clicks by view id: switch camera, send chat text, resend the current slide, or
     * autofocus on tapping the preview.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_switchCamera:
                mMediaStream.switchCamera();
                break;
            case R.id.btsendmsg:
                    sendMsg(etsendmsgcontent.getText().toString());
                    etsendmsgcontent.setText("");
                break;

            case R.id.ppttb:

            sendCommandMsg(currentPptIndex);

                break;

            case R.id.sv_surfaceview:
                try{
                    // Any error from autofocus, such as a missing camera, is ignored.
                    mMediaStream.getCamera().autoFocus(null);
                }catch (Exception e){
                }
                break;
        }
    }



    /**
     * Appends a sender and text line to the on-screen chat, keeping only the latest four lines,
     * and rebuilds the adapter each time.
     */
    private void displaymsg(String desc,String content){
        // With four lines [a, b, c, d], a new line e gives [b, c, d, e].
        if(msglist.size()>=4){
            List<LivevideoMsg> msgs=new ArrayList<>();
            for (int i = 0; i < msglist.size() - 1; i++) {
                msgs.add(msglist.get(i+1));
            }
            LivevideoMsg livevideoMsg= new LivevideoMsg();
            livevideoMsg.setSendusername(desc+":");
            livevideoMsg.setSendContent(content);
            msgs.add(livevideoMsg);
            msglist=msgs;
        }else{
            LivevideoMsg livevideoMsg= new LivevideoMsg();
            livevideoMsg.setSendusername(desc+":");
            livevideoMsg.setSendContent(content);
            msglist.add(livevideoMsg);
        }

        // A new adapter and layout manager are set on each call rather than notifying the old
        // adapter.
        livevideoMsgAdapter = new LivevideoEducationMsgAdapter(this,msglist);
        rvmsglist.setAdapter(livevideoMsgAdapter);
        rvmsglist.setLayoutManager(new GridLayoutManager(this,1));
    }

    /**
     * Sends text to the group and shows it locally; nothing is sent or shown while the socket is
     * absent or disconnected.
     */
    private void sendMsg(String msgcontent){
        if(mManager != null && mManager.isConnect()){
            Log.i("发送信息描述", String.format("%s发送群聊信息%s", loginUser.getAccount(), mjimGroup.getGroupName()));
            // The content is packed as "text|name|avatar", the same layout receivers split on "|".
            mManager.send(new SendData<>(Command.COMMAND_CHAT_REQ, new MsgReqBody("android", loginUser.getAccount(), friendaccount,
                    0, 1,msgcontent+"|"+loginUser.getName()+"|"+loginUser.getAvatar(), String.valueOf(mjimGroup.getId()), Command.COMMAND_CHAT_REQ.getNumber(), 1111L)));
                // Shown locally because the receiver skips messages from its own account.
                displaymsg(loginUser.getName(),msgcontent);
            }
    }

    /**
     * Broadcasts the slide index to the group as a chat message and notes it locally; it does
     * nothing until the socket is connected.
     */
    private void sendCommandMsg(int index){
        if (mManager == null) {
            return;
        }
        if (mManager.isConnect()) {
            Log.i("发送信息描述", String.format("%s发送群聊信息%s", loginUser.getAccount(), mjimGroup.getGroupName()));


            // Index 3 gives "PPT3|name|avatar", so receivers splitting on "|" find the command in
            // the first field.
            String commandsting=String.format("PPT%s|%s|%s",
                    index,loginUser.getName(),loginUser.getAvatar());

            mManager.send(new SendData<>(Command.COMMAND_CHAT_REQ, new MsgReqBody("android", loginUser.getAccount(), friendaccount,
                    0, 1,commandsting, String.valueOf(mjimGroup.getId()), Command.COMMAND_CHAT_REQ.getNumber(), 1111L)));
            displaymsg(loginUser.getName(),"发送PPT命令");
        }
    }
    /**
     * Empties the chat list and redraws it.
     */
    public void onRecord(View view) {
        if(msglist!=null){
            msglist.clear();
            livevideoMsgAdapter = new LivevideoEducationMsgAdapter(this,msglist);
            rvmsglist.setAdapter(livevideoMsgAdapter);
            rvmsglist.setLayoutManager(new GridLayoutManager(this,1));
        }
    }

    public void onStartChat(View view) {
        // The socket logs in as loginUser and chats in mjimGroup, so both must have loaded.
        if(mManager==null && loginUser!=null && mjimGroup!=null)
            initSocket();
        // The text box is enabled even when the socket could not be opened because the user or
        // group has not loaded.
        etsendmsgcontent.setEnabled(true);


    }

    public void onClickResolution(View view) {
        findViewById(R.id.spn_resolution).performClick();
    }

    /**
     * Toggles between landscape and portrait unless a push is running; an unspecified orientation
     * counts as portrait.
     */
    public void onSwitchOrientation(View view) {
        boolean streaming = mMediaStream != null && mMediaStream.isStreaming();
        if (streaming) {
            Toast.makeText(this,"正在推送中,无法更改屏幕方向",Toast.LENGTH_SHORT).show();
            return;
        }

        int orientation = getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    /**
     * Same toggle as the View overload, for callers without a view.
     */
    public void onSwitchOrientation() {
        boolean streaming = mMediaStream != null && mMediaStream.isStreaming();
        if (streaming) {
            Toast.makeText(this,"正在推送中,无法更改屏幕方向",Toast.LENGTH_SHORT).show();
            return;
        }

        int orientation = getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    TextView tvbutvideo;
    /**
     * Starts or stops the push through the server first; the stream itself changes in
     * onHttpResponse under codes 20 and 21.
     */
    public void onStartOrStopPush(View view) {
        ib=(ImageView) findViewById(R.id.streaming_activity_push);
        tvbutvideo=(TextView) findViewById(R.id.tvbutvideo);
        if (!mMediaStream.isStreaming()) {
             // A random id from 100000 to 1099999 names this live session.
             int videoid=(int) (Math.random() * 1000000 + 100000);
             vid=String.valueOf(videoid);
            EducationHttpRequest.startLivevideo(gid,vid,20,this);
        } else {
                    // The stop request's reply, even a failed one, stops the stream in
                    // onHttpResponse.
                    EducationHttpRequest.stoplivevideo(gid,21,this);
        }
    }

    /**
     * Leaves the screen, telling the chat server and the live server first when a socket exists.
     */
    public void onExit(View view) {
        if(mManager==null){
            finish();
            return;
        }
        // A close request is sent only on a live connection.
        if (mManager.isConnect()) {
            SendData<MsgDisConnectReqBody> sendData = new SendData<>(Command.COMMAND_CLOSE_REQ, new MsgDisConnectReqBody(loginUser.getAccount()));
            mManager.send(sendData);

            finish();
        }
        // The stop request is sent whether or not the socket is connected.
        EducationHttpRequest.stoplivevideo(gid,21,this);
        finish();
    }

    public void onAbout(View view) {
    }

    /**
     * Attaches the camera only once the service is bound; otherwise onServiceConnected does it.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mService != null)
            goonWithAvailableTexture(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * Returning true lets the TextureView release the surface itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Handles every HTTP reply by request code: 10 group, 1 slides, 2 user, 3 join, 20 start push,
     * 21 stop push, 111 like.
     */
    @Override
    public void onHttpResponse(int requestCode, String response, Exception exception) {
        // A failed call (no reply) changes nothing, except that a stop request stops the push regardless.
        if (exception != null && requestCode != 21) return;
        // The reply is parsed once here; each branch reads the fields of its own request.
        JSONObject data = JSON.parseObject(response);
        // Stores the group and its like total when the code field is "200".
        if (requestCode==10) {
            if(data.getString("code").equals("200")) {
                JSONObject jimgroup = data.getJSONObject("data");
                mjimGroup = new JimGroup();
                mjimGroup.setId(jimgroup.getLongValue("id"));
                mjimGroup.setGroupName(jimgroup.getString("groupName"));
                mjimGroup.setLikeTotal(jimgroup.getString("likeTotal") == null ? "0" : jimgroup.getString("likeTotal"));
                mjimGroup.setLiveState(jimgroup.getBoolean("liveState"));
                mjimGroup.setLivePath(jimgroup.getString("livePath"));
                mjimGroup.setTeachingplanid(jimgroup.getString("teachingplanid"));
                tvfans.setText(mjimGroup.getLikeTotal());
            }
                getgroupTarget=true;
                // The slide list for the group's teaching plan is requested only when the group
                // was stored; its reply is code 1.
                if(mjimGroup!=null) EducationHttpRequest.getImgSourceList(mjimGroup.getTeachingplanid(),1,this);
        } else if(requestCode==1){
            // Builds the slide pager from the reply's data array.
            PlayPPt(data.getJSONArray("data"));
        }else if(requestCode==2){
                // The user branch does not check the code field before reading data.
                JSONObject juser=data.getJSONObject("data");
                loginUser = new ImUser();
                loginUser.setId(juser.getLong("id"));
                loginUser.setAvatar(juser.getLong("avatar"));
                loginUser.setName(juser.getString("name"));
                loginUser.setPassword(juser.getString("password"));
                loginUser.setAccount(juser.getString("account"));
                getuserTarget=true;
        } else if(requestCode==3){
            // A successful join needs no further action.
            if(data.getString("code").equals("200")) {

            }
        }else if(requestCode==20){
            // The stream id is the user id and session id joined by "_", so user 15 with session
            // 123456 gives "15_123456".
            Config.setServerURL(VideoEducationActivity.this, DataKeeper.getPushServer(), String.format("%s_%s", loginUser.getId(), vid));
            Config.getServerURL(VideoEducationActivity.this);
            String ip = Config.getIp(VideoEducationActivity.this);
            String port = Config.getPort(VideoEducationActivity.this);
            String id = Config.getId(VideoEducationActivity.this);
            // The push target is read back from Config, and progress codes arrive in the callback
            // below.
            mMediaStream.startStream(ip, port, id,
                    new InitCallback() {
                        @Override
                        public void onCallback(int code ) {
                            // Each result code is turned into a status text through sendMessage,
                            // since the callback need not run on the main thread.
                            switch (code) {
                                case -7:
                                    sendMessage( "COMPANY不匹配");
                                    break;
                                case -6:
                                    sendMessage("平台不匹配");
                                    break;
                                case -3:
                                    sendMessage("进程名称长度不匹配");
                                    break;
                                case -1:
                                    sendMessage( "无效Key");
                                    break;
                                case 0:
                                    sendMessage("激活成功");
                                    break;
                                case 1:
                                    sendMessage( "连接中");
                                    break;
                                case 2:
                                    sendMessage("连接成功");
                                    break;
                                case 3:
                                    sendMessage("连接失败");
                                    break;
                                case 4:
                                    sendMessage("连接异常中断");
                                    break;
                                case 5:
                                    sendMessage("直播中");
                                    break;
                                case 6:
                                    sendMessage( "断开连接");
                                    break;
                                default:
                                    break;
                            }
                        }

                    }
            );
            // The label and icon switch to live once the start is issued, before the callback
            // reports a result.
            tvbutvideo.setText("直播中");
            ib.setImageResource(R.drawable.start_push_pressed);
        }else if(requestCode==21){
            if (mMediaStream != null) {
                mMediaStream.stopStream();
                ib.setImageResource(R.drawable.start_push);
                sendMessage("断开连接");
                tvbutvideo.setText("开始直播");
            }
        }else if(requestCode==111){
            // A successful like adds one to the displayed count and shows the liked icon.
            if(data.getString("code").equals("200")) {
                Drawable drawable= getBaseContext().getResources().getDrawable(R.drawable.like_33);
                drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                String tvzan=tvfans.getText().toString();
                // The count is read back from the label, so it must hold a plain integer.
                int fansttotal=Integer.valueOf(tvzan);
                fansttotal++;
                tvfans.setText(String.valueOf(fansttotal));
                tvfans.setCompoundDrawables(null,drawable,null,null);
            }
        }
    }


    /**
     * Holds the header fields and body of one outgoing frame; encode sets version and mask and
     * writes them.
     */
    public class TcpPacket {
        //消息版本
        byte version = 0x00;
        //标志位（加密、压缩、同步帧、长度字节数）
        byte mask = 0x00;
        /**
         * Serialized JSON bytes; encode writes them after the header.
         */
        byte[] body;
        Command command;

        public TcpPacket() {
        }

        /**
         * Version and mask keep their defaults until encode replaces them.
         */
        public TcpPacket(Command command, byte[] body) {
            this.body = body;
            setCommand(command);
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
     * Wraps a command and a payload object so the socket can turn them into one framed packet when
     * it sends.
     */
    public class SendData<T> implements ISendable {
        private Command command;
        private T t;

        public SendData(Command command, T t) {
            this.command = command;
            this.t = t;
        }

        /**
         * Serializes the payload to JSON with Gson, wraps it with the command and returns the
         * encoded frame.
         */
        @Override
        public byte[] parse() {
            String sendData = new Gson().toJson(t);
            // Encoded with the platform default charset, while replies are decoded as UTF-8.
            byte[] body = sendData.getBytes(Charset.defaultCharset());
            TcpPacket packet = new TcpPacket(command, body);
            ByteBuffer byteBuffer = encode(packet);
            return byteBuffer.array();
        }

    }
    /**
     * Builds a big-endian frame of a seven-byte header followed by the body, matching the reader
     * protocol in initSocket.
     */
    public ByteBuffer encode(TcpPacket packet){
        // 帧头：版本(1字节) + 标志位(1字节) + 命令(1字节) + 包体长度(4字节)
        int bodyLen = 0;
        byte[] body = packet.getBody();
        if(body!= null)
            bodyLen = body.length;
        // The mask starts at 0x01 and gets the encrypt, compress, sync and four-byte length flags
        // from ImPacket.
        byte mask=0x01;
        //是否加密
        mask = ImPacket.encodeEncrypt(mask, true);
        //是否压缩
        mask = ImPacket.encodeCompress(mask, true);
        //是否需要同步帧
        mask = ImPacket.encodeHasSynSeq(mask, false);
        //数据长度字节b
        mask = ImPacket.encode4ByteLength(mask, true);


        // The command number is cast to one byte, so it must fit in eight bits to survive
        // unchanged.
        byte command = 0x00;
        if(packet.getCommand() != null){
            command = (byte) (command | packet.getCommand().getNumber());
        }

        // Version is set to 1 on every encode, replacing the packet default.
        packet.setVersion((byte)1);
        packet.setMask(mask);

        // This is always 4, the size of one int.
        int length = ByteBuffer.allocate(4).putInt(bodyLen).array().length;

        // A 20-byte body gives a 27-byte frame: three header bytes, four length bytes and the
        // body.
        ByteBuffer bb = ByteBuffer.allocate(1+1+1+length+bodyLen);

        // Big-endian puts the most significant length byte first.
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.put(packet.getVersion());
        bb.put(packet.getMask());
        bb.put(command);
        bb.putInt(bodyLen);
        // The body is written right after the length, filling the buffer exactly.
        bb.put(body);
        // The buffer is returned at its end position; SendData.parse reads the whole backing
        // array, not from the position.
        return bb;
    }

}
