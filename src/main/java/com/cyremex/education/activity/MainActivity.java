/*
 * Hosts a bottom bar of five tabs over one container that always shows a single fragment.
 * selectCurrentFragment swaps in a new instance of the chosen tab's fragment on each call, and
 * setimgbuttonstate resets all five icons before highlighting one. Tab changes come from taps on
 * the five tab layouts or from the strings "1" to "6" on the "MainActivityEvent" bus. A token in
 * the root shared preferences (default "0" meaning none) gates two things: copying a bundled font
 * into private storage at startup, and opening tab 3, which sends a logged-out user to
 * LoginActivity instead. initView must run before any tab switch, because the switch that replaces
 * a fragment clears the container view it finds.
 */
package com.cyremex.education.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyremex.education.R;
import com.cyremex.education.fragment.EssayRecyclerFragment;
import com.cyremex.education.fragment.FriendFragment;
import com.cyremex.education.fragment.LearnFragment;
import com.cyremex.education.fragment.MainFragment;
import com.cyremex.education.fragment.PersonCenterFragment;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.StatusBarUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends AppCompatActivity implements View.OnClickListener  {
        private String TAG = "MainActivity";
        private FrameLayout ftcontainer;
        /**
         * The fragment now in the container; the next selection removes it. It is null before the
         * first selection unless the fragment manager restored one.
         */
        private Fragment fragment = null;
        private FragmentManager fragmentManager = null;
        private LinearLayout llBottomTabTab0;
        private LinearLayout llBottomTabTab1;
        private LinearLayout llBottomTabTab2;
        private LinearLayout llBottomTabTab3;
        private LinearLayout llBottomTabTab4;
        private ImageView firstpage;
        private ImageView learnpage;
        private ImageView friendscircle;
        private ImageView messages;
        private ImageView persioncenter;
        private Context context;

        public static Intent createIntent(Context context) {
            Intent intent = new Intent(context, MainActivity.class);
            return intent;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
            fragmentManager = getSupportFragmentManager();
            // The observer is attached from a runnable posted to the main looper, so it is
            // registered only after onCreate has returned, when initView has already run.
            new Handler(Looper.getMainLooper()).post(() -> LiveDataBus.getInstance("MainActivityEvent").observe(this, msg -> {
                String e=(String)msg;
                // Messages come in pairs: "1" and "2" open tab 1, "3" and "4" tab 2, "5" and "6"
                // tab 3, and any other string is ignored. Unlike a tap on tab 3, this path does
                // not check the token.
                if (e.equals("1")){
                    selectCurrentFragment(1);
                    setimgbuttonstate(1);
                }
                if(e.equals("2")){
                    selectCurrentFragment(1);
                    setimgbuttonstate(1);
                }
                if (e.equals("3")){
                    selectCurrentFragment(2);
                    setimgbuttonstate(2);
                }
                if (e.equals("4")){
                    selectCurrentFragment(2);
                    setimgbuttonstate(2);
                }
                if (e.equals("5")){
                    selectCurrentFragment(3);
                    setimgbuttonstate(3);
                }
                if(e.equals("6")){
                    selectCurrentFragment(3);
                    setimgbuttonstate(3);
                }
            }));
            // A stored token other than the default "0" counts as logged in; only then are the
            // permission request and the font copy done.
            if(!DataKeeper.getRootSharedPreferences().getString("token", "0").equals("0")){
                   createdvideoFile();
            }
            int colorId = R.color.white;
            StatusBarUtil.setStatusBarMode(this, true, colorId);
            context = super.getBaseContext();
            initData();
            initView();
            // Only the fragment is selected here; the tab icons keep their layout defaults until a
            // tab is chosen. A fragment the fragment manager restored after a recreation is the one
            // replaced, not left under the new one.
            fragment = fragmentManager.findFragmentById(R.id.flMainTabFragmentContainer);
            selectCurrentFragment(0);
        }

    /**
     * Requests storage permission if needed, then copies the bundled font asset into the app's
     * files directory when it is not there yet.
     */
    private void createdvideoFile() {
            int permission = ContextCompat.checkSelfPermission(this.getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
               // Below API 23 the storage permission is granted at install. Otherwise a permission
               // request with code 100 is made; the copy into private storage needs no permission
               // and runs either way.
               if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (permission != PackageManager.PERMISSION_GRANTED))
               {
                   // The result comes back later through the permission callback; the copy below
                   // does not wait for it.
                   ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
               }
               // copy the bundled font into the app's private files once
               File file = new File(getFilesDir(), "SIMYOU.ttf");
               // openFileOutput writes into the same directory getFilesDir returns, so this check
               // and the write below refer to the same file, and later launches skip the copy.
               if(!file.exists()) {
                   AssetManager am = this.getAssets();
                   InputStream is = null;
                   try {
                       is = am.open("zk/SIMYOU.ttf");
                       FileOutputStream fos = openFileOutput("SIMYOU.ttf", Context.MODE_PRIVATE);
                       // The asset is copied in 1024-byte chunks, and only len bytes are written
                       // each time, because the last read may fill less of the buffer: a 2500-byte
                       // file reads 1024, 1024, then 452, then -1 ends the loop.
                       byte[] buffer = new byte[1024];
                       int len = 0;
                       while((len=is.read(buffer))!=-1){
                           fos.write(buffer,0,len);
                       }
                       fos.close();
                       is.close();
                   } catch (IOException e) {
                       e.printStackTrace();
                   }
               }
        }

        /**
         * Looks up the container and the five icons and registers this activity as the click
         * listener of the five tab layouts; the tab switch and the icon update both depend on
         * these fields.
         */
        private void initView() {
            ftcontainer=findViewById(R.id.flMainTabFragmentContainer);
            firstpage=findViewById(R.id.ivBottomTabTab0);
            learnpage=findViewById(R.id.ivBottomTabTab1);
            friendscircle=findViewById(R.id.ivBottomTabTab2);
            messages=findViewById(R.id.ivBottomTabTab3);
            persioncenter=findViewById(R.id.ivBottomTabTab4);
            llBottomTabTab0=(LinearLayout)findViewById(R.id.llBottomTabTab0);
            llBottomTabTab1=(LinearLayout)findViewById(R.id.llBottomTabTab1);
            llBottomTabTab2=(LinearLayout)findViewById(R.id.llBottomTabTab2);
            llBottomTabTab3=(LinearLayout)findViewById(R.id.llBottomTabTab3);
            llBottomTabTab4=(LinearLayout)findViewById(R.id.llBottomTabTab4);
            llBottomTabTab0.setOnClickListener(this);
            llBottomTabTab1.setOnClickListener(this);
            llBottomTabTab2.setOnClickListener(this);
            llBottomTabTab3.setOnClickListener(this);
            llBottomTabTab4.setOnClickListener(this);
        }
        /**
         * 初始化数据
         * */
        private void initData() {


        }
        /**
         * Maps select to a new fragment: 0 is MainFragment, 1 LearnFragment, 2
         * EssayRecyclerFragment, 3 FriendFragment, 4 PersonCenterFragment. Tapping the tab already
         * shown still builds a new instance. Any other value commits no transaction and keeps the
         * fragment reference as it was.
         */
        @SuppressLint("CommitTransaction")
        private void selectCurrentFragment(int select) {
            // 开启Fragment事务
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The first selection only adds a fragment. Later selections put the remove and the
            // add in the same transaction, so both take effect at the single commit.
            if (this.fragment == null) {
                // 当Fragment为空时，则添加当前的Fragment
                if(select==0) {
                    this.fragment = MainFragment.newInstance();
                    transaction.add(R.id.flMainTabFragmentContainer, this.fragment);
                    // 然后将当前的Fragment进行展示
                    transaction.show(this.fragment).commitAllowingStateLoss();
                }
                if(select==1) {
                    this.fragment = LearnFragment.newInstance();
                    transaction.add(R.id.flMainTabFragmentContainer, this.fragment);
                    // commitAllowingStateLoss lets a switch commit even after the state has been
                    // saved, for example when a bus message arrives late; fragment state may then
                    // be lost instead of an exception being thrown.
                    transaction.show(this.fragment).commitAllowingStateLoss();
                }
                if(select==2) {
                    this.fragment = EssayRecyclerFragment.newInstance();
                    transaction.add(R.id.flMainTabFragmentContainer, this.fragment);
                    transaction.show(this.fragment).commitAllowingStateLoss();
                }
                if(select==3) {
                    this.fragment = FriendFragment.newInstance();
                    transaction.add(R.id.flMainTabFragmentContainer, this.fragment);
                    transaction.show(this.fragment).commitAllowingStateLoss();
                }
                if(select==4) {
                    this.fragment = PersonCenterFragment.newInstance();
                    transaction.add(R.id.flMainTabFragmentContainer, this.fragment);
                    transaction.show(this.fragment).commitAllowingStateLoss();
                }
            } else {
                // 当Fragment不为空时，先将该Fragment移除
                transaction.remove(fragment);
                // The remove above only takes effect at commit, while this clears the container's
                // child views at once.
                ftcontainer.removeAllViews();
                if(select==0) {
                    this.fragment = MainFragment.newInstance();
                    transaction.add(R.id.flMainTabFragmentContainer, this.fragment);
                    // 然后将当前的Fragment进行展示
                    transaction.show(this.fragment).commitAllowingStateLoss();
                }
                if(select==1) {
                    this.fragment = LearnFragment.newInstance();
                    transaction.add(R.id.flMainTabFragmentContainer, this.fragment);
                    transaction.show(this.fragment).commitAllowingStateLoss();
                }
                if(select==2) {
                    this.fragment = EssayRecyclerFragment.newInstance();
                    transaction.add(R.id.flMainTabFragmentContainer, this.fragment);
                    transaction.show(this.fragment).commitAllowingStateLoss();
                }
                if(select==3) {
                    this.fragment = FriendFragment.newInstance();
                    transaction.add(R.id.flMainTabFragmentContainer, this.fragment);
                    transaction.show(this.fragment).commitAllowingStateLoss();
                }
                if(select==4) {
                    this.fragment = PersonCenterFragment.newInstance();
                    transaction.add(R.id.flMainTabFragmentContainer, this.fragment);
                    transaction.show(this.fragment).commitAllowingStateLoss();
                }
            }
        }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBottomTabTab0: {
                selectCurrentFragment(0);
                setimgbuttonstate(0);
                break;
            }
            case R.id.llBottomTabTab1: {
                selectCurrentFragment(1);
                setimgbuttonstate(1);
                break;
            }
            case R.id.llBottomTabTab2: {
                selectCurrentFragment(2);
                setimgbuttonstate(2);
                break;
            }
            case R.id.llBottomTabTab3: {
                // Without a token the current tab and icons stay as they are and only the login
                // screen opens.
                if(DataKeeper.getRootSharedPreferences().getString("token", "0").equals("0")) {
                    CommonUtil.toActivity(this,LoginActivity.createIntent(super.getBaseContext()));
                }else {
                    selectCurrentFragment(3);
                    setimgbuttonstate(3);
                }
                break;
            }
            case R.id.llBottomTabTab4: {
                // Unlike tab 3, this tab opens without a token check.
                selectCurrentFragment(4);
                setimgbuttonstate(4);
                break;
            }
        }
    }

    /**
     * Loads all ten icon drawables on each call, then shows the normal icon on every tab and the
     * selected icon on the tab given by state. For example, state 2 leaves four normal icons and
     * puts friend_select on friendscircle; a state outside 0–4 leaves all five normal.
     */
    private void setimgbuttonstate(int state) {
        Drawable drable1 = this.getResources().getDrawable(R.drawable.firstpage);
        Drawable drable2= this.getResources().getDrawable(R.drawable.lean);
        Drawable drable3= this.getResources().getDrawable(R.drawable.friend);
        Drawable drable4= this.getResources().getDrawable(R.drawable.msg_1);
        Drawable drable5= this.getResources().getDrawable(R.drawable.mine);
        Drawable drable6;
        Drawable drable7;
        Drawable drable8;
        Drawable drable9;
        Drawable drable10;
        drable6 = this.getResources().getDrawable(R.drawable.firstpage_select);
        drable7= this.getResources().getDrawable(R.drawable.lean_select);
        drable8= this.getResources().getDrawable(R.drawable.friend_select);
        drable9= this.getResources().getDrawable(R.drawable.msg_2);
        drable10= this.getResources().getDrawable(R.drawable.mein_select);



        // All five are reset first, so the tab highlighted before goes back to its normal icon.
        firstpage.setImageDrawable(drable1);
        learnpage.setImageDrawable(drable2);
        friendscircle.setImageDrawable(drable3);
        messages.setImageDrawable(drable4);
        persioncenter.setImageDrawable(drable5);


        switch (state) {
            case 0: {
                firstpage.setImageDrawable(drable6);
                break;
            }
            case 1: {
                learnpage.setImageDrawable(drable7);
                break;
            }
            case 2: {
                friendscircle.setImageDrawable(drable8);
                break;
            }
            case 3: {
                messages.setImageDrawable(drable9);
                break;
            }
            case 4: {
                persioncenter.setImageDrawable(drable10);
                break;
            }
        }
    }
}
