/*
 * Runs a one-to-one chat screen between the signed-in user and one friend, whose uid arrives as an
 * Intent extra. Two profile requests run in parallel; each reply posts "0" on the "chatevent" bus,
 * and the bus observer opens the per-user SQLite database, shows stored history and opens the TCP
 * socket only once both profiles have arrived. Incoming socket frames are parsed as JSON and
 * routed by their "command" field to the message list and the database. Outgoing text, images and
 * friend requests are wrapped by SendData and encode into a 7-byte header plus a JSON body, the
 * same layout the reader protocol expects. Chosen images are shrunk, uploaded over HTTP, and the
 * returned name comes back through the bus to be sent over the socket.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.jiguang.imui.chatinput.ChatInputView;
import cn.jiguang.imui.chatinput.listener.OnMenuClickListener;
import cn.jiguang.imui.chatinput.menu.Menu;
import cn.jiguang.imui.chatinput.model.FileItem;
import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.messages.MessageList;
import cn.jiguang.imui.messages.MsgListAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.cyremex.education.R;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.ChatInfo;
import com.cyremex.education.model.DefaultUser;
import com.cyremex.education.model.ImUser;
import com.cyremex.education.model.MsgDisConnectReqBody;
import com.cyremex.education.model.MsgHeartReqBody;
import com.cyremex.education.model.MsgLoginReqBody;
import com.cyremex.education.model.MsgRecordBody;
import com.cyremex.education.model.MyMessage;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.Command;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.FileParseUtils;
import com.cyremex.education.util.ImPacket;
import com.cyremex.education.util.JSON;
import com.cyremex.education.util.MsgReqBody;
import com.cyremex.education.util.MySQLiteOpenHelper;
import com.cyremex.education.util.SensitivewordFilter;
import com.cyremex.education.util.StringUtil;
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
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ChatActivity   extends AppCompatActivity implements OnHttpResponseListener,View.OnClickListener, OnMenuClickListener {
    /**
     * Log tag field; the Log calls in this class pass literal tags instead.
     */
    private String TAG = "ChatActivity";
    /**
     * Uid of the chat partner, replaced in onCreate by the "uid" extra set through createIntent.
     */
    private String frienduid="0";
    /**
     * Set once the signed-in user's profile (request code 2) has been parsed into user; one of the
     * three flags that gate opening the database and socket.
     */
    private Boolean getuserTarget =false;
    /**
     * Set once the friend's profile (request code 1) has been parsed into friend.
     */
    private Boolean getfriendTarget=false;
    /**
     * Set after the first database and socket setup so a later "0" on the bus does not open a
     * second connection.
     */
    private Boolean socketTarget=false;
    /**
     * The signed-in user; null until the request-code-2 reply arrives, so every socket, send and
     * history path depends on that reply having come first.
     */
    private ImUser user;
    /**
     * Per-user database helper, created only in the bus observer once both profiles are known;
     * writes before then would receive null.
     */
    private MySQLiteOpenHelper dbHelper;
    /**
     * Running count of "user offline" replies for this screen, sent in full to the server each
     * time it grows.
     */
    private int offlinetotal=0;


    private TextView addfrined;
    private TextView personname;
    private ChatInputView chatInputView;
    /**
     * Static adapter shared by all ChatActivity instances; InitView replaces it each time a screen
     * is created.
     */
    private static MsgListAdapter<IMessage> mAdapter;
    /**
     * Last result of the image picker, refilled on each CHOOSE_REQUEST result.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private ImageLoader mImageLoader;
    private MessageList msgView;
    private ISocketActionListener socketListener;
    private Timer timer;
    /**
     * Name of the last image sent by sendimgFile; a second post of the same name is skipped so one
     * upload is sent only once.
     */
    private String havefileid="";
    private ImUser friend;
    private ImageView tvtushu;
    private ImageView ivgoback;



    /**
     * Builds the launch Intent; the uid goes under the "uid" extra that onCreate reads back into
     * frienduid.
     */
    public static Intent createIntent(Context context,String uid) {
        return new Intent(context, ChatActivity.class).putExtra("uid",uid);
    }



    /**
     * Setup order matters: the two profile requests in InitData are answered later through
     * onHttpResponse, which posts "0" on the bus. The observer registered here then waits for both
     * flags before opening the database, loading history and starting the socket. Any value other
     * than "0" is an uploaded image name from uploadFile and is forwarded to sendimgFile.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        CommonUtil.verifyStoragePermissions(this);
        // May be null if the Intent was not built with createIntent, in which case InitData asks
        // for profile "null".
        frienduid= super.getIntent().getStringExtra("uid");
        InitSendsitveWord();
        InitView();
        InitData();
        // Registration is posted to the main looper, so the observer is attached after onCreate
        // returns rather than during it.
        new Handler(Looper.getMainLooper()).post(()->{
            LiveDataBus.getInstance("chatevent").observe(this, o -> {
             String value = (String) o;
             // Non-"0" values are uploaded image names; "0" is the readiness signal from
             // onHttpResponse.
             if(!value.equals("0")){    sendimgFile(value);}
             else
                 if(getfriendTarget && getuserTarget && !socketTarget) {
                     // The database file is named after the user's numeric id, e.g. id 42 opens
                     // "42.db" with schema version 2, so each account keeps its own history.
                     dbHelper = new MySQLiteOpenHelper(this,String.format("%s.db",user.getId()),null,2);
                    // History is loaded before the socket opens, so stored messages are in the
                    // list before any offline or live message is added.
                    HistoryMsgDefaultData();
                     initSocket();
                     socketTarget=true;
                 }
            });
        });
    }

    /**
     * Tells the server this account is closing, unregisters the listener so no more callbacks
     * reach the dead screen, then drops the connection and stops the heartbeat timer.
     */
    @Override
    protected void onDestroy() {
        Log.e("","断开网络连接");
        // mManager stays null when the profiles never both arrived, because initSocket was then
        // never called.
        if (mManager != null) {
            mManager.send(new SendData<>(Command.COMMAND_CLOSE_REQ,new MsgDisConnectReqBody(user.getAccount())));
            //断开服务器通道释放连接
            mManager.unRegisterReceiver(socketListener);
            mManager.disconnect();
        }
        // The heartbeat timer exists only after a successful connection; cancelling it stops
        // further heartbeat sends from its thread.
        if (timer!=null)
            timer.cancel();
        super.onDestroy();
        finish();
    }

    /**初始化主视图 */
    private void InitView(){
        // Binds the header views and message list, sets up the input menu and installs the image
        // loader and click handling on a new adapter.
        tvtushu=  (ImageView)findViewById(R.id.tvtushu);
        personname =(TextView)findViewById(R.id.personname);
        ivgoback  =(ImageView)findViewById(R.id.ivgoback);
        ivgoback.setOnClickListener(this);

        addfrined = (TextView)findViewById(R.id.addfrined);
        msgView = (MessageList)findViewById(R.id.msg_list);
        chatInputView =(ChatInputView)findViewById(R.id.chat_input);
        chatInputView.setMenuClickListener(this);
        addfrined.setOnClickListener(this);
        tvtushu.setOnClickListener(this);
        // Custom menu with a send button on the right and gallery and camera entries at the
        // bottom; those entries reach switchToGalleryMode and switchToCameraMode.
        chatInputView.getMenuManager().setMenu(Menu.newBuilder().customize(true).setRight("send").setBottom("gallery", "camera").build());
        msgView.setShowSenderDisplayName(true);
        msgView.setShowReceiverDisplayName(true);
        MsgListAdapter.HoldersConfig cfg = new MsgListAdapter.HoldersConfig();
        // Image loader used by the adapter for avatars, pictures and video thumbnails, all loaded
        // through Glide into the given view.
        mImageLoader = new ImageLoader() {
            @Override
            public void loadAvatarImage(ImageView avatarImageView, String string) {
                // 你可以使用自己选择的图片加载库来加载头像
                if (string.contains("R.drawable")) {
                    // A value such as "R.drawable.abc" is resolved by name to the drawable "abc"
                    // in this package; anything else is treated as a URL.
                    avatarImageView.setImageResource(getResources().getIdentifier(string.replace("R.drawable.",""),
                            "drawable", getPackageName()));
                } else {
                    // Load failures are swallowed, leaving the placeholder or previous image in
                    // place.
                    try {
                        Glide.with(ChatActivity.this).load(string)
                                .apply(new RequestOptions().circleCrop().placeholder(R.drawable.aurora_headicon_default))
                                .into(avatarImageView);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void loadImage(ImageView imageView, String string) {
                //图片加载方式
                Glide.with(ChatActivity.this).load(string).apply(new RequestOptions().centerCrop()).into(imageView);
            }

            // The frame option asks for the frame at 5,000,000 microseconds (5 s) as the
            // thumbnail, resized to 200 by 400.
            @Override
            public void loadVideo(ImageView imageView, String string) {
                // 加载视频缩略图
                Glide.with(ChatActivity.this)
                        .asBitmap()
                        .load(string)
                        .apply(new RequestOptions().frame(5000000).override(200,
                                400))
                        .into(imageView);
            }
        };

        // The adapter is created with sender id "0", while messages built here use "1" for the
        // signed-in user and "0" for the friend.
        mAdapter = new MsgListAdapter<IMessage>("0", cfg, mImageLoader);
        // Clicking a picture opens it full size; clicking a text that carries the friend-request
        // phrase opens the accept/decline dialog.
        mAdapter.setOnMsgClickListener(new MsgListAdapter.OnMsgClickListener<IMessage>() {
            @Override
            public void onMessageClick(IMessage message) {
                // Type 3 picture messages carry thumbnail URLs; swapping the "/downloadThumbImage"
                // path for "/downloadImage" gives the full-size file for the viewer.
                if (message.getType()==3){
                    ArrayList<String> list=new ArrayList<>();
                    list.add(message.getMediaFilePath().replace(DataKeeper.getHttpServer() + "/downloadthumbImage",DataKeeper.getHttpServer() + "/downloadImage"));
                    CommonUtil.toActivity(ChatActivity.this,ChatpictureActivity.createIntent(ChatActivity.this.getBaseContext(),list));
                }
                if (message.getType()==2 ){
                    // The request text starts with the sender's name, so the phrase sits at an
                    // index above 0; for the name "abc" indexOf returns 3. With an empty name the
                    // index is 0 and the dialog does not open.
                    if (message.getText().indexOf("请求与加为好友")>0){
                        alertClick();
                    }
                }
            }

        });
        msgView.setAdapter(mAdapter);


    }

    /**
     * Both replies come back to onHttpResponse and are told apart by request code: 1 for the
     * friend, 2 for the signed-in user.
     */
    private void InitData(){
        EducationHttpRequest.getUserinfobyUid(frienduid,1,this);
       // Uid "0" is used for the signed-in user's own profile.
       EducationHttpRequest.getUserinfobyUid("0",2,this);
    }

    /**
     * Fetches the sensitive-word list with request code 111 and stores the raw "data" string in
     * shared preferences under "sensitiveword".
     */
    private void InitSendsitveWord() {
        EducationHttpRequest.getAllSensitiveWord(111, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String result, Exception error) {
                // On a network error the previously stored list, if any, stays in place.
                if (error != null) return;
                JSONObject response = JSON.parseObject(result);
                if (response.getString("code").equals("200") ){
                    // commit writes synchronously on the callback's thread; the stored text is
                    // left for other code to read.
                    SharedPreferences.Editor editor = DataKeeper.getRootSharedPreferences().edit();
                    editor.putString("sensitiveword",response.getString("data"));
                    editor.commit();
                }
            }
        });
    }

    /**
     * Rebuilds the visible history from the local database for this friend, using the query
     * arguments 10 and 0.
     */
    private void HistoryMsgDefaultData(){
        // Requires dbHelper, user and friend to be set, which the bus observer guarantees before
        // calling this.
        List<ChatInfo > localMsgList= MySQLiteOpenHelper.SelectChatList(dbHelper,
                friend.getAccount(),10,0);
        // Each row goes through addToStart, so the order on screen follows the order the query
        // returns rows in.
        for (int i=0 ;i<localMsgList.size() ; i++){
            int  msgType=localMsgList.get(i).getMsgtype();
            // Rows are split by sender: the signed-in user's rows become SEND messages with user
            // id "1", the friend's rows RECEIVE messages with id "0"; rows from any other account
            // are skipped.
            if (localMsgList.get(i).getFrom().equals(user.getAccount())){
                if (msgType==0) {

                    MyMessage msg = new MyMessage(localMsgList.get(i).getContent(), IMessage.MessageType.SEND_TEXT.ordinal());
                    // Avatars are built from the server base plus "/downloadImage/" and the
                    // numeric avatar id, e.g. avatar 7 gives ".../downloadImage/7".
                    msg.setUserInfo(new DefaultUser("1", StringUtil.farmatPhone(user.getName()),
                            String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadImage", user.getAvatar())));
                    msg.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                    mAdapter.addToStart(msg, true);
                }

                if (msgType==1){
                    MyMessage msg = new MyMessage(localMsgList.get(i).getContent(), IMessage.MessageType.SEND_IMAGE.ordinal());
                    // Stored image content is the server file name, shown through the thumbnail
                    // path; the click handler swaps to the full image.
                    msg.setMediaFilePath(String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", localMsgList.get(i).getContent()));
                    msg.setUserInfo(new DefaultUser("1", StringUtil.farmatPhone(user.getName()),
                            String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadImage", user.getAvatar())));
                    msg.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                    mAdapter.addToStart(msg, true);
                }
            }else
                if (localMsgList.get(i).getFrom().equals(friend.getAccount())){
                    if (msgType==0){
                        MyMessage msg = new MyMessage(localMsgList.get(i).getContent(), IMessage.MessageType.RECEIVE_TEXT.ordinal());
                        msg.setUserInfo(new DefaultUser("0", StringUtil.farmatPhone(friend.getName()),
                                String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadImage",friend.getAvatar())));
                        msg.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                        mAdapter.addToStart(msg, true);
                    }

                    if (msgType==1){
                        MyMessage msg = new MyMessage(localMsgList.get(i).getContent(), IMessage.MessageType.RECEIVE_IMAGE.ordinal());
                        msg.setMediaFilePath(String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", localMsgList.get(i).getContent()));
                        msg.setUserInfo(new DefaultUser("0", StringUtil.farmatPhone(friend.getName()),
                                String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadImage",  friend.getAvatar())));
                        msg.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                        mAdapter.addToStart(msg, true);
                    }
                }


        }
    }

    /**加入socket连接服务器 */
    private IConnectionManager mManager;
    /**
     * Host and port come from DataKeeper; kept beside mManager for the connection's lifetime.
     */
    private ConnectionInfo mInfo;

    /**
     * Opens the TCP connection with a custom frame reader, registers the listener that handles
     * login, heartbeat and incoming commands, then connects.
     */
    private void initSocket(){
        mInfo = new ConnectionInfo(DataKeeper.getChatHost(), DataKeeper.getChatPort());
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        OkSocketOptions.Builder builder = new OkSocketOptions.Builder();
        // NoneReconnect means a dropped connection is not restored by the library; the screen has
        // to be reopened.
        builder.setReconnectionManager(new NoneReconnect());
        // Every socket callback is posted to the main looper, so the listener below can touch
        // views and the adapter directly.
        builder.setCallbackThreadModeToken(new OkSocketOptions.ThreadModeToken() {
            @Override
            public void handleCallbackEvent(ActionDispatcher.ActionRunnable runnable) {
                mainHandler.post(runnable);
            }
        });
        // Frame reader matching encode: a 7-byte header of version, mask and command bytes
        // followed by a 4-byte body length.
        IReaderProtocol headerProtocol = new IReaderProtocol() {
            @Override
            public int getHeaderLength() {
                //返回自定义的包头长度
                return (1+1+1+4) ;
            }

            @Override
            public int getBodyLength(byte[] header, ByteOrder byteOrder) {
                // A short or missing header yields a body length of 0.
                if(header==null || header.length<getHeaderLength()){
                    return 0;
                }
                ByteBuffer bb = ByteBuffer.wrap(header);
                bb.order(byteOrder);
                // The three get calls skip version, mask and command so getInt reads bytes 3 to 6;
                // a header ending in 00 00 00 1A reports a 26-byte body.
                bb.get();
                bb.get();
                bb.get();
                return bb.getInt();
            }
        };
        builder.setReaderProtocol(headerProtocol);
        // Applies the options to the connection; nothing is sent until connect is called at the
        // end of this method.
        mManager = OkSocket.open(mInfo).option(builder.build());
        // Listener driving the session: login on connect, a 10-second heartbeat, command dispatch
        // on read, and disconnect when the IO thread stops.
        socketListener = new SocketActionAdapter() {
            @Override
            public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
                Log.e("Socket", "Socket连接成功");
                // The login body carries the account and password; SendData.parse leaves login
                // bodies out of the log.
                String pwd= user.getPassword();
                mManager.send(new SendData<>(Command.COMMAND_LOGIN_REQ, new MsgLoginReqBody(user.getAccount(),pwd)));
                // The heartbeat starts 10 s after connecting and repeats every 10 s on the Timer's
                // own thread.
                timer=new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The heartbeat is skipped while disconnected; the timer keeps running
                        // until onDestroy cancels it.
                        if (mManager.isConnect()) {
                            mManager.send(new SendData<>(Command.COMMAND_HEARTBEAT_REQ, new MsgHeartReqBody()));
                        }
                    }
                }, 10000,10000);
            }



            @Override
            public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
                Log.e("Socket", "Socket连接失败");
            }

            @Override
            public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data){
                Log.e("Socket", "Socket接收信息");
                // The body is decoded as UTF-8; outgoing bodies use the platform default charset,
                // which on Android is UTF-8.
                String read_data= new String(data.getBodyBytes(), Charset.forName("utf-8"));
                Log.e("接收到数据=========",read_data);
                JSONObject json = JSON.parseObject(read_data);
                // Frames are routed by the "command" number: 20 offline messages, 11 a live chat
                // message, 12 a delivery status, 6 login success.
                switch (json.getInteger("command")) {
                    // Offline messages arrive grouped in data.friends, keyed by the sender's
                    // account; only this friend's group is handled.
                    case 20:
                        //离线消息
                        Log.d("接收离线消息===============",read_data);
                        // Keys for other friends in this map are left unread.
                        JSONObject friends= json.getJSONObject("data").getJSONObject("friends");

                        // Each entry is shown if it came from the friend and then stored with chat
                        // type 2 regardless of sender.
                        if(friends.containsKey(friend.getAccount())){
                            JSONArray array= friends.getJSONArray(friend.getAccount());
                            for (int i=0;i<array.size();i++) {
                                String from = array.getJSONObject(i).getString("from");
                                String to = array.getJSONObject(i).getString("to");
                                int msgType = array.getJSONObject(i).getInteger("msgType");
                                // content is filled only for text or image entries from the
                                // friend; any other entry is stored with an empty content string.
                                String content="";
                                if (from.equals(friend.getAccount())) {
                                    long  fromavatar= friend.getAvatar();
                                    if (msgType==0) {
                                        content=array.getJSONObject(i).getString("content");
                                         MyMessage message1 = new MyMessage(content, IMessage.MessageType.RECEIVE_TEXT.ordinal());
                                        // Offline text is marked by adding "【离】" to the sender
                                        // name so it stands apart from live messages.
                                        message1.setUserInfo(new DefaultUser("0", StringUtil.farmatPhone(friend.getName())+"【离】",
                                                String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadImage",fromavatar )));
                                        message1.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                                        mAdapter.addToStart(message1, true);
                                    }

                                    if (msgType==1){
                                         content=array.getJSONObject(i).getString("content");
                                         MyMessage message1 = new MyMessage(content, IMessage.MessageType.RECEIVE_IMAGE.ordinal());
                                        // Offline images use the full "/downloadImage" path
                                        // directly, unlike history rows, which use the thumbnail
                                        // path.
                                        message1.setMediaFilePath(String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadImage",content));
                                        message1.setUserInfo(new DefaultUser("0", StringUtil.farmatPhone(friend.getName()),
                                                String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadImage",fromavatar)));
                                        message1.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                                        mAdapter.addToStart(message1, true);
                                    }

                                }
                                // Stored with the time of receipt, not the time the message was
                                // sent.
                                long mctime= new Date().getTime();
                                MySQLiteOpenHelper.writeChatInfo(dbHelper,
                                        from, to ,
                                        2, msgType , null,
                                        content,mctime);

                                Log.d("保存离线数据===============",String.format("%s",0));
                            } //循环
                            Log.d(String.format("接收到的数据条"),json.toString());
                        }else {
                            Log.d("离线消息","没有离线消息!!");
                        }
                        break;
                    // Live message: only chatType 2 is handled, with text (0) or image (1); each
                    // is saved with contentType "0".
                    case 11:
                        //同一个服务 消息接收
                        JSONObject msgData= json.getJSONObject("data");
                        int plaform=msgData.getInteger("chatType");
                        int msgtype=msgData.getInteger("msgType");

                        // A message from another account is not shown in the thread; an event line
                        // notes that another friend wrote, and the message is still saved.
                        if (plaform==2 ){
                            if (msgtype==0) {
                                String content=msgData.getString("content");
                                String from=msgData.getString("from");
                                String to=msgData.getString("to");
                                if (from.equals(friend.getAccount())) {
                                    MyMessage message1 = new MyMessage(content, IMessage.MessageType.RECEIVE_TEXT.ordinal());
                                    message1.setUserInfo(new DefaultUser("0", StringUtil.farmatPhone(friend.getName()),
                                            String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadImage",
                                                    friend.getAvatar())));
                                    mAdapter.addToStart(message1, true);
                                }else {
                                    // The live message is then stored whether or not it was from
                                    // the open friend.
                                    MyMessage message1 = new MyMessage("您有其它好友信息!", IMessage.MessageType.EVENT.ordinal());
                                    mAdapter.addToStart(message1, true);
                                }
                                // After case 11 there is no break, so control continues into case
                                // 12's offline check for the same frame.
                                long mctime= new Date().getTime();
                                MySQLiteOpenHelper.writeChatInfo(dbHelper,
                                        from, to ,
                                        plaform, msgtype , "0",
                                        content,mctime);


                            }

                            if (msgtype==1){
                                String content=msgData.getString("content");
                                String from=msgData.getString("from");
                                String to=msgData.getString("to");
                                if (from.equals(friend.getAccount())) {
                                    MyMessage message2 = new MyMessage(null, IMessage.MessageType.RECEIVE_IMAGE.ordinal());
                                    message2.setMediaFilePath(String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadImage",content));
                                    message2.setUserInfo(new DefaultUser("0", StringUtil.farmatPhone(friend.getName()),
                                            String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadImage", friend.getAvatar())));
                                    mAdapter.addToStart(message2, true);
                                }else {
                                    MyMessage message1 = new MyMessage("您有其它好友信息", IMessage.MessageType.EVENT.ordinal());
                                    mAdapter.addToStart(message1, true);
                                }
                                long mctime= new Date().getTime();
                                MySQLiteOpenHelper.writeChatInfo(dbHelper,
                                        from, to ,
                                        plaform, msgtype , "0",
                                        content,mctime);
                            }
                        }
                        // 继续进行不在线处理
                    case 12:
                        // When the server reports the recipient offline, the counter grows by one
                        // and the new total is sent for this friend, e.g. the third such reply
                        // sends 3.
                        if ("offline 用户不在线".equals(json.getString("msg"))){
                            // The counter lives only in this screen instance and restarts at 0
                            // when the screen is recreated.
                            offlinetotal=offlinetotal+1;
                            Log.d("用户不在线处理",String.valueOf(offlinetotal));
                            EducationHttpRequest.setUserFriendOfflineTotal(friend.getAccount(),offlinetotal,1,new OnHttpResponseListener() {
                                @Override
                                public void onHttpResponse(int requestCode, String result, Exception error) {
                                  Log.d("更新离线消息数",String.valueOf(offlinetotal));
                                }
                            });

                        }//如果不在线就记录离线消息数
                        break;
                    // After login succeeds, a record request MsgRecordBody(0, user, friend) is
                    // sent and a "login succeeded" event is added to the list.
                    case 6:
                        //登录成功
                        SendData recordRequest=new SendData<MsgRecordBody>(Command.COMMAND_GET_MESSAGE_REQ,
                                new MsgRecordBody(0,user.getAccount(),friend.getAccount()));
                        mManager.send(recordRequest);
                        MyMessage message1 = new MyMessage("登录成功!",IMessage.MessageType.EVENT.ordinal());
                        mAdapter.addToStart(message1, true);
                    // Case 6 runs on into default, which only breaks.
                    default:
                       break;
                }



            }



            @Override
            public void onSocketIOThreadStart(String action) {
                Log.e("Socket", "Socket读写线程启动");
            }

            // When the read/write thread stops, the manager is disconnected; with NoneReconnect no
            // new attempt follows.
            @Override
            public void onSocketIOThreadShutdown(String action, Exception e) {
                Log.e("Socket", "Socket读写线程关闭0000000000000");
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
            public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {
                Log.e("Socket", "Socket写给服务器字节后");
            }

            @Override
            public void onPulseSend(ConnectionInfo info, IPulseSendable pulseSendable) {
                Log.e("Socket", "Socket发送心跳后");

            }
        };
        // The listener must be registered before connect so the success callback that sends the
        // login is not missed.
        mManager.registerReceiver(socketListener);
        mManager.connect();
    }


    /**
     * Sends an uploaded image name to the friend over the socket, shows it as a sent image and
     * stores it locally.
     */
    private void sendimgFile(String imgfile){
        // Without a live connection the image name is dropped with no retry.
        if (mManager != null && mManager.isConnect()) {
            Log.i("发送信息描述", String.format("%s发送信息给%s", user.getAccount(), friend.getAccount()));
            // Only the last sent name is compared, so a name is sent again if another image was
            // sent in between.
            if (!havefileid.equals(imgfile)) {
                havefileid = imgfile;//缓存一次就
                int msgType = 1;//信息类型：图片
                int chatType = 2;
                String contentType = "";//额外类型参数:用于扩展app
                // The 1111 checksum is also used for text and friend-request sends.
                Long checksum = 1111L;//校验参数 暂用1111
                mManager.send(new SendData<MsgReqBody>(Command.COMMAND_CHAT_REQ, new MsgReqBody(
                        "android", user.getAccount(),
                        friend.getAccount(), msgType, chatType,imgfile, contentType,Command.COMMAND_CHAT_REQ.getNumber(), checksum
                )
                ));
                MyMessage message1 = new MyMessage("", IMessage.MessageType.SEND_IMAGE.ordinal());
                // The sent image is shown through its thumbnail path, as in history.
                message1.setMediaFilePath(String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage",imgfile));
                message1.setUserInfo(new DefaultUser("1", StringUtil.farmatPhone(user.getName()),
                        String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadImage", user.getAvatar())));
                message1.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                mAdapter.addToStart(message1, true);
                Log.d("发送文件",String.format("发送给%s",friend.getAccount()));
                //发送记录保存
                long mctime= new Date().getTime();
                // Stored with a null content type, as outgoing text is, while live incoming
                // messages use "0".
                MySQLiteOpenHelper.writeChatInfo(dbHelper,
                        user.getAccount(), friend.getAccount() ,
                        chatType, msgType , null,
                        imgfile,mctime);
            }
        }
    }

    /**
     * Header buttons: complaint screen (type 1), back, and send a friend request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.tvtushu: //投诉
                CommonUtil.toActivity(ChatActivity.this,ComplainActivity.createIntent(super.getBaseContext(),1));
                break;
            case R.id.ivgoback:
                finish();
                break;
            case R.id.addfrined:
                addfriend();
                break;
            default:
                break;
        }
    }


    /**
     * Sends a friend-request text whose wording the receiving side matches in onMessageClick to
     * open the accept dialog.
     */
    private void addfriend() {
        // Does nothing until the socket is connected.
        if (mManager == null || !mManager.isConnect()) return;
      // The user's name comes first so the matched phrase ends up after index 0.
      String  message=String.format("%s请求与加为好友，请接受(点击选择同意或拒绝)",user.getName());
        Log.i("发送信息描述", String.format("%s发送信息给%s", user.getAccount(), friend.getAccount()));
        mManager.send(new SendData<MsgReqBody>(Command.COMMAND_CHAT_REQ,new MsgReqBody(
                "android", user.getAccount(),
                friend.getAccount(),0,2,
                message,"",Command.COMMAND_CHAT_REQ.getNumber(),1111L
        )
        ));
        MyMessage msg = new MyMessage(message, IMessage.MessageType.SEND_TEXT.ordinal());
        msg.setUserInfo(new DefaultUser("1", StringUtil.farmatPhone(user.getName()),
                String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadImage", user.getAvatar())));
        msg.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
        mAdapter.addToStart(msg, true);
    }

    /**
     * Sends the accept or decline reply as plain text and shows it as sent; on accept it also
     * calls AddFriend with request code 3, whose reply shows a toast.
     */
    private void angeraddfriend(boolean isadd){
        String  message=String.format("%s接受了您加好友请求,你们可以畅所欲言了",user.getName());
        if (isadd==false){
            message=String.format("%s狠心拒绝了您加好友请求",user.getName());
        }
        Log.i("发送信息描述", String.format("%s发送信息给%s", user.getAccount(), friend.getAccount()));
        mManager.send(new SendData<MsgReqBody>(Command.COMMAND_CHAT_REQ,new MsgReqBody(
                "android", user.getAccount(),
                friend.getAccount(),0,2,
                message,"",Command.COMMAND_CHAT_REQ.getNumber(),1111L
        )
        ));
        MyMessage msg = new MyMessage(message, IMessage.MessageType.SEND_TEXT.ordinal());
        msg.setUserInfo(new DefaultUser("1", StringUtil.farmatPhone(user.getName()),
                String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadImage", user.getAvatar())));
        msg.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
        mAdapter.addToStart(msg, true);

        // The decline path makes no HTTP call; only the text message tells the other side.
        if(isadd) {EducationHttpRequest.AddFriend(friend.getId(), 3, this);  }}

    //弹窗同意加好友
    public void alertClick() {
        // Builds and shows the accept/decline dialog; each button sends the matching reply and
        // then closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("加好友申请");
        builder.setMessage("您同意加好友嘛");
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                angeraddfriend(true);
                dialog.cancel();
            }
        });
        builder.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                angeraddfriend(false);
                dialog.cancel();
            }
        });
        // show creates the dialog's views, so the field lookup and getButton below only work after
        // this call.
        AlertDialog dialog = builder.show();

        //通过反射修改弹窗消息的颜色
        try {
            // Reads AlertDialog's private controller and its message view by reflection to gray
            // the text; if the fields are absent the stack trace is printed and the default color
            // stays.
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dialog);
            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            mMessageView.setTextColor(Color.GRAY);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // Both buttons are grayed to match the message.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.GRAY);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
    }

    /**
     * Handles profile replies (1 friend, 2 user) and the add-friend reply (3); any network error
     * is ignored.
     */
    @Override
    public void onHttpResponse(int requestCode, String result, Exception error) {
        if (error != null) return;
        JSONObject response = JSON.parseObject(result);
        switch (requestCode){
            // A reply without "data" leaves getfriendTarget false, so the socket is never opened
            // for this screen.
            case 1: JSONObject data= response.getJSONObject("data");
                // Fields are read from the JSON one by one into a new ImUser.
                if (data == null) break;
                friend=new ImUser();
                friend.setId(data.getLong("id"));
                friend.setAvatar(data.getLong("avatar"));
                friend.setName(data.getString("name"));
                friend.setPassword(data.getString("password"));
                friend.setAccount(data.getString("account"));
                personname.setText(StringUtil.farmatPhone(friend.getName()));
                getfriendTarget=true;
                // Posting "0" asks the bus observer to check both flags; whichever profile arrives
                // second triggers the setup.
                LiveDataBus.getInstance("chatevent").postValue("0");
                break;
            case 2: JSONObject data2= response.getJSONObject("data");
                if (data2 == null) break;
                // The signed-in user's password is kept in memory for the socket login.
                user=new ImUser();
                user.setId(data2.getLong("id"));
                user.setAvatar(data2.getLong("avatar"));
                user.setName(data2.getString("name"));
                user.setPassword(data2.getString("password"));
                user.setAccount(data2.getString("account"));
                getuserTarget=true;
                LiveDataBus.getInstance("chatevent").postValue("0");

                break;
            // Shows a toast only when "code" is "200".
            case 3:
                if(response.getString("code").equals("200") ){
                    CommonUtil.showShortToast(super.getBaseContext(), "成功添加好友");
                }
                break;
            default: break;
        }

    }

    /**
     * Filters the text, sends it over the socket if connected, shows and stores it; returns true
     * only when it was sent.
     */
    @Override
    public boolean onSendTextMessage(CharSequence input) {

         // Empty input is rejected without sending.
         if (input.length() == 0) {
            return false;
             }

        String    content= input.toString();
        // Each sensitive word found is replaced with "x" characters using the minimum-match mode.
        SensitivewordFilter filter = new SensitivewordFilter();
        // The original, unfiltered text is reported as a violation with request code 19, while the
        // filtered text is what gets sent.
        if (filter.isContaintSensitiveWord(input.toString(),SensitivewordFilter.minMatchTYpe) ){
            content=filter.replaceSensitiveWord(input.toString(),SensitivewordFilter.minMatchTYpe,"x");//敏感词含剔除
            // The report reply is parsed and then discarded.
            EducationHttpRequest.writeViolateOperation(input.toString(),19,new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int requestCode, String result, Exception error) {
                    JSON.parseObject(result);
                }
            });
        }

        // Without a connection the message is neither shown nor stored and false is returned.
        if (mManager != null && mManager.isConnect()) {
            Log.i("发送信息描述",String.format("%s发送信息给%s",user.getAccount(),friend.getAccount()));
            mManager.send(new SendData<MsgReqBody>(Command.COMMAND_CHAT_REQ,new MsgReqBody(
                    "android",
                    user.getAccount(),
                    friend.getAccount(),
                    0,
                    2,
                    content,
                    "",
                    Command.COMMAND_CHAT_REQ.getNumber() , 1111L
            )
            ));
            MyMessage message1 = new MyMessage(content, IMessage.MessageType.SEND_TEXT.ordinal());
            message1.setUserInfo(new DefaultUser("1", StringUtil.farmatPhone(user.getName()),
                    String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadImage", user.getAvatar())));
            message1.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
            mAdapter.addToStart(message1, true);
            //发送记录保存
            long mctime= new Date().getTime();
            // Saved as chat type 2, message type 0, with null content type.
            MySQLiteOpenHelper.writeChatInfo(dbHelper,
                    user.getAccount(), friend.getAccount() ,
                    2, 0 , null,
                    content,mctime);
            // True is returned only after the send, display and save have all run.
            return true;
        }
        return false;
    }

    @Override
    public boolean switchToMicrophoneMode() {
        return true;
    }

    /**
     * Opens a single-image gallery picker; the choice comes back in onActivityResult under
     * CHOOSE_REQUEST.
     */
    @Override
    public boolean switchToGalleryMode() {
        //相册切换
        PictureSelector.create(ChatActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)// 最大图片选择数量 int
                .minSelectNum(1)
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)// 多选
                .forResult(PictureConfig.CHOOSE_REQUEST);


         // Returns false after launching the picker.
         return false;
    }

    /**
     * Takes a photo and returns it under the same CHOOSE_REQUEST code as the gallery.
     */
    @Override
    public boolean switchToCameraMode() {
        //相机切换
        PictureSelector.create(ChatActivity.this)
         .openCamera(PictureMimeType.ofImage())
        .forResult(PictureConfig.CHOOSE_REQUEST);

        return false;
    }

    @Override
    public boolean switchToEmojiMode() {
        return false;
    }

    /**
     * Files offered by the input view are not handled here; images go through the picker path
     * instead.
     */
    @Override
    public void onSendFiles(List<FileItem> list) {
    }

    /**
     * For each chosen image, scales it so the longer side is 720 pixels, writes it to a file and
     * uploads it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return without any upload.
        if(resultCode == RESULT_OK){
            switch(requestCode){
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    // The picker limits selection to one image, so this loop normally runs once.
                    for (LocalMedia media: selectList) {
                        try {
                            File file = new File(media.getPath());

                            //获取uri，并且为Content模式
                            Uri contentUri = FileParseUtils.getImageContentUri(super.getBaseContext(), file);
                            // If no content Uri can be found, the method returns and remaining
                            // selections are skipped.
                            if(contentUri==null)return;
                            //将uri转化为流，再转化为bitmap
                            InputStream inputStream = getContentResolver().openInputStream(contentUri);
                            // The bitmap is decoded at full size before scaling.
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                            // The longer side sets the scale so both sides stay within 720 pixels.
                            int longSide;//图片较长的一边
                            if (bitmap.getHeight()>bitmap.getWidth()){
                                longSide=bitmap.getHeight();
                            }else {
                                longSide=bitmap.getWidth();
                            }

                            //计算缩放比   将任意尺寸图片压缩为指定大小
                            double scale= 720/ (double) longSide;
                            // A 1440×1080 photo gives scale 0.5 and becomes 720×540; a 360-pixel
                            // image gives scale 2 and is enlarged to 720.
                            int newWidth=(int) (bitmap.getWidth()*scale);
                            int newHeight=(int) (bitmap.getHeight() *scale);
                            //生成图片
                            Bitmap thumbnailBitmap = Bitmap.createScaledBitmap(bitmap, newWidth,newHeight, true);
                            // The scaled bitmap is written to a file by FileParseUtils and
                            // uploaded.
                            File imgfile = FileParseUtils.bitmapToFile(thumbnailBitmap,super.getBaseContext());

                            // Upload completion is handled in uploadFile, which hands the server
                            // file name back through the bus.
                            uploadFile(imgfile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }

    }


    /**
     * Uploads the file and posts the "data" field of the JSON reply, the stored file name, to the
     * "chatevent" bus, where the observer calls sendimgFile.
     */
    public void uploadFile(File file) {
        EducationHttpRequest.upFile(file, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("文件上传", "服务器连接失败");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A failed upload is only logged, so the image never reaches the chat.
                String result = response.body().string();
                com.alibaba.fastjson.JSONObject jsonObject= com.alibaba.fastjson.JSON.parseObject(result);
                 String    imgurl= jsonObject.getString("data");
                // A reply whose "data" is "0" would be read as the readiness signal instead of an
                // image name.
                LiveDataBus.getInstance("chatevent").postValue(imgurl);
            }
        });
    }



    /**
     * 请求命令
     */
    public class SendData<T> implements ISendable {
        /**
         * Command placed in the header's third byte.
         */
        private Command command;
        /**
         * Serialized to JSON as the frame body.
         */
        private T payload;


        /**
         * Holds the command and payload; encoding happens in parse when the socket writes the
         * frame.
         */
        public SendData(Command command, T payload) {
            this.command = command;
            this.payload = payload;
        }

        /**
         * Serializes the payload, frames it with encode and returns the frame bytes to be written.
         */
        @Override
        public byte[] parse() {
            // A new Gson instance is created for every message sent.
            String msg = new Gson().toJson(payload);
            //登录请求含有密码，不写入日志
            if (!(payload instanceof MsgLoginReqBody)) {
                Log.d("发送内容", msg);
            }
            // The body length in the header counts bytes, not characters, so multi-byte text is
            // sized correctly.
            byte[] body = msg.getBytes(Charset.defaultCharset());
            TcpPacket packet = new TcpPacket(command, body);
            // The whole backing array is returned; encode sizes it exactly to header plus body.
            return encode(packet).array();
        }
    }


    /**
     * 数据帧封装
     */
    public class TcpPacket {
        /**
         * Reset to 1 by encode before it is written.
         */
        byte version = 0;
        Command command;
        /**
         * Replaced by encode with the flags built from the ImPacket helpers.
         */
        byte mask = 0; //掩码：
        byte[] body;


        /**
         * Empty constructor; fields keep their defaults until set.
         */
        public TcpPacket() {

        }

        /**
         * Used by SendData; version and mask are filled in later by encode.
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
            return this.mask;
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
     * Writes a frame of version, mask, command, 4-byte body length and body, big-endian, for a
     * total of 7 + body bytes; a 20-byte body gives a 27-byte buffer.
     */
    public ByteBuffer encode(TcpPacket tcpPacket) {
        // The body length is taken as 0 when there is no body.
        int bodyLen = 0;

        //空包
        if (tcpPacket.getBody() != null)
            bodyLen = tcpPacket.getBody().length;

        // Starts from a mask with the lowest bit set; each ImPacket call below sets or clears its
        // flag and returns the updated mask.
        byte mask = 0b00000001;

        //加密不加密？     0 不加密  -> 1 加密
        mask = ImPacket.encodeEncrypt(mask, true);
        //压缩不压缩？        0 不压缩  -> 1 压缩
        mask = ImPacket.encodeCompress(mask, true);
        //加入同步序列号
        mask = ImPacket.encodeHasSynSeq(mask, false);
        //len是占用4字节还是2字节
        mask = ImPacket.encode4ByteLength(mask, true);

        //命令字
        byte command = 0;
        // With no command the byte stays 0.
        if (tcpPacket.getCommand() != null) {
            // The compound assignment narrows the command number into a single byte.
            command |= tcpPacket.getCommand().getNumber();
        }

        // Version and mask are written into the packet so the header reads them back from it.
        tcpPacket.setVersion((byte) 1);
        tcpPacket.setMask(mask);  //范围0 - 2^8-1

        //长度可4字节长度
        int len = 5 + bodyLen;
        // len is 5 plus the body, the 1-byte command and 4-byte length; the 2 extra bytes hold
        // version and mask, so the buffer is exactly 7 + body.
        ByteBuffer byteBuffer = ByteBuffer.allocate(2 + len);
        //根据协议规则：默认端序为big
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        // The write order matches the reader: version, mask, command, then the length that
        // getBodyLength reads.
        byteBuffer.put(tcpPacket.getVersion());
        byteBuffer.put(tcpPacket.getMask());
        byteBuffer.put(command);
        // The body length is written as a full 4-byte int, in line with the 4-byte length flag in
        // the mask.
        byteBuffer.putInt(bodyLen);
        // The buffer is full after this put, so array() hands back exactly the frame bytes.
        byteBuffer.put(tcpPacket.getBody());
        return byteBuffer;
    }

}
