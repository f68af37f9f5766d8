/*
 * Runs a landscape live-lesson screen for one group: it loads the group and the current user over
 * HTTP, plays the group's live stream, shows the lesson's slide images in a pager, and, when the
 * chat button is pressed, opens a TCP chat socket. HTTP replies arrive in onHttpResponse and fill
 * loginUser and mjimGroup, and the group reply then requests the slide list. initSocket needs both
 * objects, because it logs in as loginUser and exchanges messages for mjimGroup. Outgoing socket
 * frames are built by SendData and encode: a 7-byte header followed by a JSON body. The reader
 * protocol splits incoming frames by the same header, and socket callbacks are posted to the main
 * thread so they can update views directly.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.nodemedia.NodePlayer;
import cn.nodemedia.NodePlayerDelegate;
import cn.nodemedia.NodePlayerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.Command;
import com.cyremex.education.util.CommonUtil;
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
 * The activity is its own click handler for the chat controls and its own HTTP listener, so one
 * switch on the request code handles every request made with `this`.
 */
public class VideoEducationShowActivity extends AppCompatActivity  implements  View.OnClickListener,OnHttpResponseListener{
    private ImageView btsendmsg;
    private EditText etsendmsgcontent;
    private TextView onlineTotal;//在线
    private TextView tvfans;//粉丝
    private RecyclerView rvmsglist;
    /**
     * Set once the user-info reply has filled loginUser. The groupchatevent observer checks it
     * together with getgroupTarget.
     */
    private boolean getuserTarget =false;
    private boolean getgroupTarget =false;
    /**
     * Only the groupchatevent observer reads or sets this flag. It turns true the first time both
     * HTTP flags are set and stays true.
     */
    private boolean socketTarget =false;
    /**
     * Holds the messages shown in rvmsglist. displaymsg caps it at four entries and may replace it
     * with a new list, so keep no other reference to it.
     */
    private List<LivevideoMsg> msglist=new ArrayList<>();
    private LivevideoEducationMsgAdapter livevideoMsgAdapter;
    static final String TAG = "VideoEducationShowActivity";
    private TextView tv_start_record;
    private ImageView ivnoplay;
    private LinearLayout onChat,onClearRecord,onExit;
    private  Timer timer;
    private NodePlayerView nodePlayerView;
    private NodePlayer nodePlayer;


    private MyViewPagerAdapter myViewPagerAdapter;
    private ViewPager viewpager;
    //数字滚动条
    private LinearLayout points;
    /**
     * Full download URLs of the slide images, built in PlayPPt. The page listener's modulo also
     * uses its size.
     */
    private List<String> pptimgs;

    /**
     * Chooses group (1) or private (0) handling in sendMsg and in the socket read handler. Nothing
     * in this class assigns it after this initializer.
     */
    private  int type =1;//1:群聊，0：单聊
    /**
     * Counts server notices, received in private mode, that a message will be delivered offline.
     */
    private  int offlinetotal =0;
    private String friendaccount ="";

    private IConnectionManager mManager;
    private ISocketActionListener socketListener;
    private ImUser  loginUser;//登录的用户
    private JimGroup mjimGroup;
    private String gid; //群id
    private ConnectionInfo mInfo;
    /**
     * Puts the group id under "GID", the extra that onCreate reads, so use this factory to start
     * the screen.
     */
    public static Intent createIntent(Context context,String gid) {
        return new Intent(context, VideoEducationShowActivity.class).putExtra("GID",gid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flags are set before super.onCreate and setContentView, so the window is
        // already fullscreen when the layout is inflated.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_education_show);
        // The observer is registered through a post to the main looper. Its callback only runs
        // once the user reply and the group reply have both posted to the bus.
        new Handler(Looper.getMainLooper()).post(()->{
            LiveDataBus.getInstance("groupchatevent").observe(this, o -> {
                String str=(String)o;
                if(getgroupTarget && getuserTarget) {
                    if (!socketTarget){
                        socketTarget=true;
                    }
                }
            });
        });

        // Landscape is forced on every creation. The gid read below is null if the activity was
        // started without createIntent.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        gid=super.getIntent().getStringExtra("GID");
        InitView();
        //获取群组信息
        EducationHttpRequest.getGroupByid(gid,10,this);
        // Three requests go out independently: group (code 10), user info for uid "0" (code 2) and
        // join group (code 3). Their replies can arrive in any order, which is why onClick checks
        // loginUser and mjimGroup before opening the socket.
        EducationHttpRequest.getUserinfobyUid("0",2,this);
        EducationHttpRequest.joinGroup(gid,3,this);
    }

    /**
     * Binds the views that exist in the layout from the start. The slide pager and its dot strip
     * are looked up later, in PlayPPt.
     */
    private void InitView(){
        onlineTotal=findViewById(R.id.onlineTotal);
        tvfans=findViewById(R.id.tvfans);
        btsendmsg=findViewById(R.id.btsendmsg);
        etsendmsgcontent=findViewById(R.id.etsendmsgcontent);
        rvmsglist=findViewById(R.id.rvmsglist);
        tv_start_record =findViewById(R.id.tv_start_record);
        ivnoplay=findViewById(R.id.ivnoplay);
        nodePlayerView=findViewById(R.id.nodePlayerView);
        onChat=findViewById(R.id.onChat);
        onClearRecord=findViewById(R.id.onClearRecord);
        onExit=findViewById(R.id.onExit);
        btsendmsg.setOnClickListener(this);
        onChat.setOnClickListener(this);
        onClearRecord.setOnClickListener(this);
        onExit.setOnClickListener(this);
    }


    /**
     * Builds and connects a chat socket to the host and port from DataKeeper. Callers must have
     * set loginUser, because the connect-success handler reads its account and password right
     * away. Group handling also needs mjimGroup. Automatic reconnection is turned off here.
     */
    private void initSocket(){
        mInfo = new ConnectionInfo(DataKeeper.getChatHost(), DataKeeper.getChatPort());
        Handler handler = new Handler(Looper.getMainLooper());
        // Callbacks are posted through a main-looper Handler, so every listener method below runs
        // on the UI thread and may touch views.
        OkSocketOptions.Builder builder = new OkSocketOptions.Builder();
        //设置重连管理器
        builder.setReconnectionManager(new NoneReconnect());
        //设置回调切换线程
        builder.setCallbackThreadModeToken(new OkSocketOptions.ThreadModeToken() {
            @Override
            public void handleCallbackEvent(ActionDispatcher.ActionRunnable runnable) {
                //此方法内运行的代码是于UI线程
                handler.post(runnable);
            }
        });

        //设置读取的协议
        builder.setReaderProtocol(new IReaderProtocol() {
            @Override
            public int getHeaderLength() {//返回自定义的包头长度,框架会解析该段长度获取包体长度
                // Seven header bytes: version, mask and command (one byte each), then a 4-byte
                // body length. This is the same layout that encode writes.
                return 1+1+1+4;
            }

            @Override
            public int getBodyLength(byte[] header, ByteOrder byteOrder) {
                // With a short or missing header the body length is reported as 0.
                if (header == null || header.length < getHeaderLength()) {
                    return 0;
                }
                // Wrapping the header and applying the framework's byte order lets getInt read the
                // length field the same way encode wrote it (big-endian).
                ByteBuffer buffer = ByteBuffer.wrap(header);
                buffer.order(byteOrder);
                //跳过版本号、掩码、命令码
                buffer.get();
                buffer.get();
                buffer.get();
                // The three get() calls move the position past version, mask and command. The int
                // read here is the body length field, and the returned count equals that value.
                byte[] lengthBuf = new byte[buffer.getInt()];
                String str = new String(lengthBuf);
                return str.length();
            }
        });
        Log.d(String.format("===%s",mManager),"yyyyyyyyyyyyyyyyyyyyyyyy实例化socket");
        //获取IConnectionManager实例对象
        mManager = OkSocket.open(mInfo).option(builder.build());
        // The listener is kept in a field so that onDestroy and the I/O-shutdown callback can
        // unregister this same instance.
        socketListener=new SocketActionAdapter(){

            @Override
            public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
                Log.e("Socket","Socket连接成功");
                // The login request is the first frame sent on each successful connection. The
                // server's reply arrives later as command 6 in onSocketReadResponse.
                String password=loginUser.getPassword();

                mManager.send(new SendData<MsgLoginReqBody>(Command.COMMAND_LOGIN_REQ, new MsgLoginReqBody(loginUser.getAccount(), password)));
                //心跳包，每隔10秒进行一次包的发送
                timer=new Timer();
                // The heartbeat runs on the Timer's own thread: first after 10 s, then every 10 s.
                // A tick is skipped while the socket is not connected. The timer is cancelled when
                // the I/O threads shut down or the activity is destroyed.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if(mManager.isConnect()) {
                            mManager.send(new SendData<MsgHeartReqBody>(Command.COMMAND_HEARTBEAT_REQ,new MsgHeartReqBody()));
                        }
                    }
                },10000,10000);
            }

            @Override
            public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
                Log.e("Socket","Socket连接失败");//流程二
            }

            @Override
            public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
                Log.e("Socket","Socket接收信息");//流程三
                // The frame body is decoded as UTF-8 JSON. Its integer "command" field chooses the
                // branch below.
                byte[] sendbody=data.getBodyBytes();
                Charset charset = Charset.forName("utf-8");
                String jsonstr=new String(sendbody,charset);
                Log.e("接收到数据=========", jsonstr);
                JsonElement je=new JsonParser().parse(jsonstr);
                JsonObject jo=je.getAsJsonObject();
                int command=jo.get("command").getAsInt();
                switch (command){
                    // On the login reply, only private mode requests message history and shows a
                    // login line. Group mode waits for command 9 instead.
                    case 6:
                        //登录成功
                        if(type==0) {
                            //获取私聊数据
                            mManager.send(new SendData<MsgRecordBody>(Command.COMMAND_GET_MESSAGE_REQ, new MsgRecordBody(0,loginUser.getAccount(), friendaccount)));
                            displaymsg(loginUser.getName(),"登录成功");
                        }

                        break;
                    case 9: //有用户进来直播间
                        // The join notice sets off three refreshes in group mode: a history
                        // request (only if mjimGroup has loaded), an online-user request that
                        // comes back as command 18, and an HTTP group reload that updates the like
                        // count.
                        if(type==1) {
                            if(mjimGroup!=null){
                                //获取群聊数据
                                mManager.send(new SendData<GroupRecordMsgBody>(Command.COMMAND_GET_MESSAGE_REQ, new GroupRecordMsgBody(0,loginUser.getAccount(), String.format("%s",mjimGroup.getId()))));
                            }

                            // The joining user's nick is read from data.user.nick and shown as a
                            // chat line.
                            String data9=jo.getAsJsonObject("data").getAsJsonObject("user").get("nick").getAsString();
                            displaymsg(data9,"加入直播");
                            //实时更新用户
                            mManager.send(new SendData<MsgOnLineUserBody>(Command.COMMAND_GET_USER_REQ,new MsgOnLineUserBody(0,loginUser.getAccount())));

                            //刷新点赞
                            EducationHttpRequest.getGroupByid(gid,10,new OnHttpResponseListener(){

                                // This anonymous listener handles only the like count, so a reload
                                // triggered by the socket does not run the main code-10 branch
                                // again.
                                @Override
                                public void onHttpResponse(int requestCode, String jsonResult, Exception exception) {
                                    if (exception != null) return;
                                    JSONObject object = JSON.parseObject(jsonResult);
                                    if(object.getString("code").equals("200")){
                                        JSONObject data=object.getJSONObject("data");
                                        // A missing likeTotal is shown as "0".
                                        String likeTotal=data.getString("likeTotal")==null?"0":data.getString("likeTotal");
                                        tvfans.setText(likeTotal);
                                    }
                                }
                            });
                        }
                        break;
                    // The leave notice shows the user's nick and requests the online-user list
                    // again, so the count stays current.
                    case 10:
                        String data10=jo.getAsJsonObject("data").getAsJsonObject("user").get("nick").getAsString();
                        displaymsg(data10,"退出收看直播");
                        //实时更新用户
                        mManager.send(new SendData<MsgOnLineUserBody>(Command.COMMAND_GET_USER_REQ, new MsgOnLineUserBody(0,loginUser.getAccount())));
                        break;
                    case 11://聊天消息
                        JsonObject msgData = jo.get("data").getAsJsonObject();
                        int chatType = msgData.get("chatType").getAsInt();
                        int msgType =  msgData.get("msgType").getAsInt();
                        // Chat frames are handled only when both the frame and this screen are in
                        // group mode (chatType 1 and type 1). Frames of any other chat type are
                        // ignored.
                        if(chatType==1 && type==1){//群聊
                            if(msgType==0){
                                String message = msgData.get("content").getAsString();
                                String from = msgData.get("from").getAsString();
                                Log.d("接收群消息",message);
                                // Content has the form "text|name|avatar", the same format sendMsg
                                // builds. For example, "Hello|Ann|42" is shown as Ann: Hello. The
                                // return just below drops this user's own messages, because
                                // sendMsg already displays them.
                                String[] messlist= message.split("\\|");
                                //自己的消息不接收
                                if(from.equals(loginUser.getAccount()))
                                    return;

                                //判断PPT
                                String text=messlist[0];

                                String patten="PPT";
                                // A first field containing "PPT" is a slide command, not a chat
                                // line. "PPT3" becomes page 3 once "PPT" is removed and the rest
                                // is parsed. The pager is only created after the slide list loads
                                // in PlayPPt.
                                if(text.indexOf(patten)!=-1){
                                    String page=text.replace("PPT","");
                                    viewpager.setCurrentItem(Integer.parseInt(page));
                                }else{
                                    displaymsg(messlist[1],messlist[0]);
                                }
                            }

                            //视频消息
                            if(msgType==1){
                                // Type-1 (video) messages use the same '|' split, but field 1 is
                                // shown as the sender and field 2 as the text.
                                String message = msgData.get("content").getAsString();
                                String from = msgData.get("from").getAsString();
                                if(from.equals(loginUser.getAccount()))
                                    return;
                                String[] messlist= message.split("\\|");
                                displaymsg(messlist[1],messlist[2]);
                            }

                        }
                        break;
                    case 12://消息将以离线消息的方式投送
                        // Notices with the exact text "offline 用户不在线" are counted in offlinetotal,
                        // and only in private mode.
                        String errmsg=jo.get("msg").getAsString();
                        if("offline 用户不在线".equals(errmsg)){
                            if(type==0) {
                                offlinetotal = offlinetotal + 1;
                                Log.d("用户不在线处理", offlinetotal + "");
                            }
                        }

                        break;
                    case 20://收到用户请求用户离线消息
                        Log.d("接收离线消息===============",jsonstr);
                        // Offline-message replies carry per-friend lists under "friends" and
                        // per-group lists under "groups". Each list is keyed by the friend account
                        // or by the group id as a string.
                        JsonObject data20 = jo.get("data").getAsJsonObject();
                        if(type==0) {
                            JsonObject friends = data20.get("friends").getAsJsonObject();
                            if(!friends.has(friendaccount)) {
                                Log.d("离线消息", "没有离线消息!!");
                                return;
                            }
                            JsonArray jarray=friends.get(friendaccount).getAsJsonArray();
                            for(int i=0;i<jarray.size();i++){
                                String from=jarray.get(i).getAsJsonObject().get("from").getAsString();
                                String to=jarray.get(i).getAsJsonObject().get("to").getAsString();
                                int offlineMsgType=jarray.get(i).getAsJsonObject().get("msgType").getAsInt();
                            }
                            Log.d(String.format(("接收到的数据条")),jo.toString());
                        }else{
                            //群聊离线消息
                            JsonObject groups = data20.get("groups").getAsJsonObject();
                            // If the group has no key in the reply, there are no stored messages
                            // and the handler returns.
                            if(!groups.has(String.valueOf(mjimGroup.getId()))) {
                                Log.d("离线消息", "没有离线消息!!");
                                return;
                            }
                            JsonArray jarray=groups.get(String.valueOf(mjimGroup.getId())).getAsJsonArray();
                            // Each stored group message is split like a live one and shown as
                            // name, then text.
                            for(int i=0;i<jarray.size();i++){
                                String message = jarray.get(i).getAsJsonObject().get("content").getAsString();

                                String[] messlist= message.split("\\|");
                                displaymsg(messlist[1],messlist[0]);
                            }

                        }

                        break;
                    case 18://实时在线用户
                        // The online-user reply lists groups. The entry whose group_id matches
                        // mjimGroup's id gives the online count. For example, 5 users in that
                        // entry show "5", and the loop stops at the first match.
                        JsonArray jsonArray=jo.getAsJsonObject("data").getAsJsonArray("groups");
                        for (int i = 0; i <jsonArray.size() ; i++) {
                            JsonObject group= jsonArray.get(i).getAsJsonObject();
                            Log.d(group.get("group_id").getAsString(),String.valueOf(mjimGroup.getId()));
                            if(group.get("group_id").getAsString().equals(String.valueOf(mjimGroup.getId()))){
                                JsonArray users= group.get("users").getAsJsonArray();
                                int total=users.size();
                                //更新总用户数
                                onlineTotal.setText(String.valueOf(total));
                                break;
                            }
                        }
                        Log.d("在线用户",jsonstr);
                        break;
                    default:
                        break;
                }



            }

            @Override
            public void onSocketIOThreadStart(String action) {
                Log.e("Socket","Socket读写线程启动");//流程一
            }

            @Override
            public void onSocketIOThreadShutdown(String action, Exception e) {
                Log.e("Socket","Socket读写线程关闭0000000000000");//流程四
                // When the read/write threads stop, the heartbeat is stopped and the socket is
                // disconnected and unregistered. Nothing here sets mManager back to null, so the
                // chat button will not create a new socket.
                if (timer != null) timer.cancel();
                mManager.disconnect();
                mManager.unRegisterReceiver(socketListener);
            }

            @Override
            public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
                Log.e("Socket","Socket连接状态由连接->断开回调");
                if (e != null) {
                    Log.e("Socket","异常断开(Disconnected with exception):" + e.getMessage());
                } else {
                    Log.e("Socket","正常断开(Disconnect Manually)");
                }
            }

            @Override
            public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {
                Log.e("Socket","Socket写给服务器字节后");//流程五
            }

            @Override
            public void onPulseSend(ConnectionInfo info, IPulseSendable data) {
                Log.e("Socket","Socket发送心跳后");
            }
        };
        // The listener is registered before connect, so the connection-success callback is not
        // missed.
        mManager.registerReceiver(socketListener);

        mManager.connect();
    }



    /**
     * A frame to send: it pairs a command with a body object. It is an inner class because parse
     * relies on the activity's encode.
     */
    public  class SendData<T> implements ISendable{
        private Command command;
        private T t;
        public SendData(Command c,T data){
            command=c;
            t=data;
        }

        @Override
        public byte[] parse() {
            //Gson序列化时会自动排除值为null的参数
            String jsondata = new Gson().toJson(t);
            // Gson leaves null fields out of the JSON. The text is encoded with the platform
            // default charset, while the reader decodes incoming bodies as UTF-8.
            byte[] data = jsondata.getBytes(Charset.defaultCharset());
            TcpPacket tcpPacket = new TcpPacket(command, data);
            // The buffer from encode is allocated to the exact frame size and filled completely,
            // so array() is the whole frame to write.
            return encode(tcpPacket).array();
        }
    }

    /**
     * Holds the header values and body of one outgoing frame. encode fills in version and mask, so
     * values set on the packet beforehand are overwritten.
     */
    public  class TcpPacket{
        /*
         *  消息版本
         */

        byte version=0;

        /**
         * The mask byte is built in encode from ImPacket flag helpers, starting from 1.
         */
        byte mask=0;
        byte[] body;
        Command command;
        public TcpPacket(){

        }
        /**
         * Body and command are the only inputs encode reads. The version and mask fields stay at 0
         * until encode runs.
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
     * Lays out one frame: version, mask and command (one byte each), the body length as a 4-byte
     * big-endian int, then the body. For example, the 2-byte body "{}" gives a 9-byte buffer whose
     * length field is 00 00 00 02.
     */
    public ByteBuffer encode(TcpPacket packet) {
        byte[] body = packet.getBody();
        int bodyLen = (body != null ? body.length : 0);
        //掩码
        byte mask = 1;

        // Each ImPacket helper returns the mask with one flag set or cleared. The calls are
        // chained, so each one works on the result of the one before.
        mask = ImPacket.encodeEncrypt(mask, true);
        mask = ImPacket.encodeCompress(mask, true);
        mask = ImPacket.encodeHasSynSeq(mask, false);
        mask = ImPacket.encode4ByteLength(mask, true);


        // The command number goes into one byte through a compound OR. A null command leaves the
        // byte at 0.
        byte cmd = 0;
        if (packet.getCommand() != null) {
            cmd |= packet.getCommand().getNumber();
        }
        // The version is always written as 1, and the computed mask is stored back on the packet
        // before it is written out.
        packet.setVersion((byte) 1);
        packet.setMask(mask);

        //包头：版本号、掩码、命令码、4字节包体长度
        ByteBuffer buffer = ByteBuffer.allocate(1 + 1 + 1 + 4 + bodyLen);
        // Big-endian order is set before putInt, so the length field matches what the reader
        // protocol decodes with the framework's byte order.
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.put(packet.getVersion());
        buffer.put(packet.getMask());

        buffer.put(cmd);
        // bodyLen is 0 when the body is null.
        buffer.putInt(bodyLen);
        buffer.put(body);
        return buffer;
    }

    /**
     * Dispatches the four chat controls: send, open chat, clear the list, and exit.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btsendmsg:
                // The chat socket exists only after the chat button was pressed with both user and
                // group loaded. Before that, sending only shows a toast.
                if(mManager==null){
                    CommonUtil.showShortToast(super.getBaseContext(),"开启聊天才能发送信息");
                    return;
                }

                String msg=etsendmsgcontent.getText().toString();
                // Empty input is ignored. After a send the input box is cleared.
                if(!msg.equals("")){
                    sendMsg(msg);
                    etsendmsgcontent.setText("");
                }
                break;
            case R.id.onChat:
                // The socket logs in as loginUser and chats in mjimGroup, so both must have loaded.
                if(mManager==null && loginUser!=null && mjimGroup!=null) {
                    // The chat button connects at most once, because mManager stays non-null
                    // afterwards. It does nothing while loginUser or mjimGroup is still null.
                    initSocket();
                }
                break;
            case R.id.onClearRecord:
                //清空
                if(msglist!=null){
                    // Clearing the list and attaching a new adapter empties the chat view at once.
                    msglist.clear();
                    livevideoMsgAdapter = new LivevideoEducationMsgAdapter(this, msglist);
                    rvmsglist.setAdapter(livevideoMsgAdapter);
                    rvmsglist.setLayoutManager(new GridLayoutManager(this, 1));
                }
                break;
            case R.id.onExit:
                // Without a socket the screen just closes. With a socket, a close request is sent
                // first, and only while connected.
                if(mManager==null){
                    finish();
                    return;
                }
                if (mManager.isConnect()) {
                    mManager.send(new SendData<MsgDisConnectReqBody>(Command.COMMAND_CLOSE_REQ, new MsgDisConnectReqBody(loginUser.getAccount())));
                    finish();
                }
                break;
        }
    }


    /**
     * Index of the dot that is currently highlighted. onPageScrolled resets it before it
     * highlights the new dot.
     */
    private int prePosition = 0;

    /**
     * Turns the slide list from the PPT reply into image URLs, each "<http
     * server>/downloadImage/<id>", attaches them to the pager and adds one 20x20 dot per image to
     * the strip.
     */
    private void PlayPPt(JSONArray data){
        pptimgs = new ArrayList<>();
        for (int i = 0; i <data.size(); i++) {
            String json = data.getJSONObject(i)
                    .getString("id");
            pptimgs.add(String.format(DataKeeper.getHttpServer() + "/downloadImage/%s",json));
        }

        // The pager and dot strip are first looked up here. Slide commands received over the
        // socket need this to have run.
        myViewPagerAdapter=new MyViewPagerAdapter(this, pptimgs);
        viewpager= (ViewPager) findViewById(R.id.viewpager);
        viewpager.setAdapter(myViewPagerAdapter);
        points= (LinearLayout) findViewById(R.id.points);
        // Each dot starts with the unselected background and a 10 px left margin.
        for (int i=0;i<pptimgs.size();i++) {
            ImageView view =new ImageView(this);
            view.setBackgroundResource(R.drawable.point_back);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(20,20);
            layoutParams.leftMargin=10;
            view.setLayoutParams(layoutParams);
            points.addView(view);
        }
        // The first dot is highlighted only when there is at least one image, because
        // getChildAt(0) would be null on an empty strip.
        if (pptimgs.size() > 0) points.getChildAt(0).setBackgroundResource(R.drawable.point_white);
        viewpager.setCurrentItem(0);
        // setOnPageChangeListener replaces any earlier listener. The dots follow scrolling, not
        // page selection.
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /**
             *
             * @param i 当前的页面position
             * @param v 位移的百分比
             * @param i1 位移的距离
             */
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                //按图片张数取余，得到当前指示点的位置
                int index=i%pptimgs.size();
                // The previous dot is reset before the new one is highlighted, so only one dot is
                // lit. The modulo keeps the index within the number of images.
                points.getChildAt(prePosition).setBackgroundResource(R.drawable.point_back);
                points.getChildAt(index).setBackgroundResource(R.drawable.point_white);
                prePosition=index;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {

            }
        });
    }

    //展示消息
    private void displaymsg(String sendusername,String sendContent){

        // Keeps at most four messages. At four or more, a new list is built without the oldest
        // entry and with the new message at the end: [a,b,c,d] plus e gives [b,c,d,e].
        if(msglist.size()>=4){
            List<LivevideoMsg> tlist=new ArrayList<>();
            // This copies entries 1 to size-1, dropping entry 0 before the new message is added.
            for(int i=0;i<msglist.size()-1;i++){
                tlist.add(msglist.get(i+1));
            }

            LivevideoMsg  lm=new LivevideoMsg();
            lm.setSendusername(sendusername+":");
            lm.setSendContent(sendContent);
            tlist.add(lm);
            msglist=tlist;
        }else {
            LivevideoMsg  lm=new LivevideoMsg();
            lm.setSendusername(sendusername+":");
            lm.setSendContent(sendContent);
            msglist.add(lm);
        }
        // A new adapter and layout manager are attached after every message. This is also how the
        // adapter picks up msglist when the field now points to a new list.
        livevideoMsgAdapter = new LivevideoEducationMsgAdapter(this, msglist);
        rvmsglist.setAdapter(livevideoMsgAdapter);
        rvmsglist.setLayoutManager(new GridLayoutManager(this, 1));
    }

    //发送消息
    private void sendMsg(String msg){
        // Messages are only sent while connected. If the socket is down, the input is cleared by
        // onClick but nothing is sent or shown.
        if(mManager.isConnect()){
            if(type==0){
                //单聊
                Log.i("发送信息描述",String.format("%s发送信息给%s",loginUser.getAccount(),friendaccount));
                mManager.send(new SendData<MsgReqBody>(Command.COMMAND_CHAT_REQ,
                       new MsgReqBody("android", loginUser.getAccount(), friendaccount,0,2,
                                "", "",Command.COMMAND_CHAT_REQ.getNumber(),1111L)));
            }else {
                //向群发送消息
                Log.i("发送信息描述",String.format("%s发送群聊信息%s",loginUser.getAccount(),mjimGroup.getGroupName()));

                // Group content is "text|name|avatar", which the command-11 and command-20
                // handlers split on '|'. The group id goes in as a string.
                MsgReqBody mreq=new MsgReqBody("android", loginUser.getAccount(), friendaccount,0,1,
                        msg+"|"+loginUser.getName()+"|"+loginUser.getAvatar() , String.valueOf(mjimGroup.getId()),Command.COMMAND_CHAT_REQ.getNumber(),1111L);
                mManager.send(new SendData<MsgReqBody>(Command.COMMAND_CHAT_REQ, mreq));
                // The sender's own message is displayed locally, because the socket handler drops
                // echoes of this user's messages.
                displaymsg(loginUser.getName(),msg);
            }
        }
    }


    //清空记录
    public void onRecord(View view) {
        //清空
        if(msglist!=null){
            // Does the same as the clear-record button: empties the list and attaches a new
            // adapter.
            msglist.clear();
            livevideoMsgAdapter = new LivevideoEducationMsgAdapter(this, msglist);
            rvmsglist.setAdapter(livevideoMsgAdapter);
            rvmsglist.setLayoutManager(new GridLayoutManager(this, 1));
        }
    }


    /**
     * 播放视频
     */
    private void videoplay(String rtpspath){
        // Creates a new NodePlayer for each call, using RTSP over TCP with a 1000 wait timeout,
        // and starts it on the given URL.
        nodePlayer = new NodePlayer(getBaseContext());
        nodePlayer.setRtspTransport("tcp");
        nodePlayer.setPlayerView(nodePlayerView);
        nodePlayer.setInputUrl(rtpspath);
        nodePlayer.setConnectWaitTimeout(1000);
        nodePlayer.setVideoEnable(true);
        nodePlayer.start();

        // The delegate is set after start(). It reacts only to event 1100.
        nodePlayer.setNodePlayerDelegate(new NodePlayerDelegate() {
            @Override
            public void onEventCallback(NodePlayer nodePlayer, int event, String msg) {
                // On event 1100 the player is stopped and released, and videoplay runs again with
                // the same URL. That call creates a new player and stores it in nodePlayer.
                if (event == 1100) { //连接失败, 重连
                    nodePlayer.stop();
                    nodePlayer.release();

                    videoplay(rtpspath);

                }
            }
        });

    }


    /**
     * Handles every request made with `this`. Replies that carry an exception are ignored. The
     * request code tells which call the reply belongs to.
     */
    @Override
    public void onHttpResponse(int requestCode, String jsonResult, Exception exception) {
        if (exception != null) return;
        // Each branch below parses the reply as a JSON object with a "code" string and a "data"
        // payload.
        JSONObject object = JSON.parseObject(jsonResult);
        switch (requestCode){
            case 1://获取PPT

                PlayPPt(object.getJSONArray("data"));


                break;
            // A null data field means no user is logged in. loginUser then stays null and the chat
            // button does nothing.
            case 2://获取用户信息
                JSONObject data2=object.getJSONObject("data");
                //未登录时没有用户信息
                if(data2==null) break;
                // The account and password read here are the credentials sent in the socket login
                // request.
                loginUser=new ImUser();
                loginUser.setId(data2.getLong("id"));
                loginUser.setAvatar(data2.getLong("avatar"));
                loginUser.setName(data2.getString("name"));
                loginUser.setPassword(data2.getString("password"));
                loginUser.setAccount(data2.getString("account"));
                getuserTarget=true;
                // Posting to groupchatevent lets the observer from onCreate see the updated
                // readiness flags.
                LiveDataBus.getInstance("groupchatevent").postValue("0");
                break;
            case 3://加入群
                // The join reply's code is compared, but the result is not used.
                object.getString("code").equals("200");
                break;
            case 10://获取群id数据
                // The group is parsed only on code "200". Any other code leaves mjimGroup null, so
                // no slides are requested and chat cannot start.
                if(object.getString("code").equals("200")){
                    JSONObject data=object.getJSONObject("data");
                    mjimGroup=new JimGroup();
                    mjimGroup.setId(data.getLongValue("id"));
                    mjimGroup.setPptid(data.getString("pptid"));
                    mjimGroup.setGroupName(data.getString("groupName"));
                    // A missing likeTotal is stored as "0", so the like counter shows 0 and not
                    // null.
                    String likeTotal=data.getString("likeTotal")==null?"0":data.getString("likeTotal");
                    mjimGroup.setLikeTotal(likeTotal);
                    mjimGroup.setLiveState(data.getBoolean("liveState"));
                    mjimGroup.setLivePath(data.getString("livePath"));
                    //判断是否是直播状态
                    if(mjimGroup.isLiveState()){
                        // In the live state the "not playing" image is hidden and playback starts,
                        // but only if livePath is not empty.
                        tv_start_record.setText("直播中");
                        ivnoplay.setVisibility(View.GONE);
                        //获取视频地址
                        String path=mjimGroup.getLivePath();
                        if(!path.equals("")){
                            videoplay(path);
                        }

                    }else{
                        tv_start_record.setText("还没有开播哦");
                    }
                    tvfans.setText(mjimGroup.getLikeTotal());
                }

                //刷新直播间所有数据
                getgroupTarget=true;
                // getgroupTarget is set even when the reply code was not "200". The slide request
                // then uses pptid parsed as a long, with the reply handled under code 1.
                LiveDataBus.getInstance("groupchatevent").postValue("0");
                //获取PPT图片列表
                if(mjimGroup!=null) EducationHttpRequest.getTeachingPlanPpt(Long.parseLong(mjimGroup.getPptid()),1,this);

                break;
            default:
                break;
        }

    }

    /**
     * Releases resources in this order: the heartbeat timer, the chat socket and its listener (if
     * a socket was opened), then the video player (if one was created).
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer exists only after a successful socket connection.
        if (timer != null) {
            timer.cancel();
        }
        if (mManager != null) {
            mManager.disconnect();
            mManager.unRegisterReceiver(socketListener);
        }
        // Only the latest player is stopped here. Players replaced after a connection-failure
        // event were already released in the delegate.
        if (nodePlayer != null) {
            nodePlayer.stop();
            nodePlayer.release();
        }
    }
}
