/*
 * Settings screen with four on/off switches, logout, and links to the secret, complaint and
 * account screens. The switches live in the "setting" preference as four comma-separated flags,
 * default "1,1,1,1". InitData splits them into arraysettings, and each tap flips one entry, after
 * which drawsetting redraws all four images and writes the array back. Logout stores the token "0"
 * and posts "0" on ExitLoginEvent.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.cyremex.education.R;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivgoback, settimg_1, settimg_2, settimg_3, settimg_4;
    private LinearLayout ltexitlogin, ltsecret, ltcomplain, ltaccountinfo;
    /**
     * Flags for settimg_1 to settimg_4 at indexes 0 to 3; "0" means off and any other value means
     * on. The array must hold at least four entries for drawsetting to index it.
     */
    private String[] arraysettings;

    /**
     * 创建Intent
     *
     * @param context
     * @return
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SettingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        InitView();
        InitData();
    }

    private void InitView() {
        ivgoback = findViewById(R.id.ivgoback);
        ltexitlogin = findViewById(R.id.ltexitlogin);
        ltsecret = findViewById(R.id.ltsecret);
        ltcomplain = findViewById(R.id.ltcomplain);
        ltaccountinfo = findViewById(R.id.ltaccountinfo);
        settimg_1 = findViewById(R.id.settimg_1);
        settimg_2 = findViewById(R.id.settimg_2);
        settimg_3 = findViewById(R.id.settimg_3);
        settimg_4 = findViewById(R.id.settimg_4);
        ivgoback.setOnClickListener(this);
        // The layouts and the four switch images all share this one handler, which dispatches by
        // view id.
        ltexitlogin.setOnClickListener(this);
        ltsecret.setOnClickListener(this);
        ltcomplain.setOnClickListener(this);
        settimg_1.setOnClickListener(this);
        settimg_2.setOnClickListener(this);
        settimg_3.setOnClickListener(this);
        settimg_4.setOnClickListener(this);
        ltaccountinfo.setOnClickListener(this);
    }

    private void InitData() {
        SharedPreferences sharedPreferences = DataKeeper.getRootSharedPreferences();
        // The default of four ones shows every switch as on for a user who never saved settings.
        String settings = sharedPreferences.getString("setting", "1,1,1,1");
        arraysettings = settings.split(",");
        drawsetting();
    }

    /**
     * Redraws every switch and saves all four flags on each call, including the first call from
     * InitData, so a missing preference is written out as "1,1,1,1" on first open.
     */
    private void drawsetting() {
        Drawable drawable = getResources().getDrawable(R.drawable.on);
        Drawable drawable2 = getResources().getDrawable(R.drawable.off);
        if (arraysettings[0].equals("0")) {
            settimg_1.setImageDrawable(drawable2);
        } else {
            settimg_1.setImageDrawable(drawable);
        }
        if (arraysettings[1].equals("0")) {
            settimg_2.setImageDrawable(drawable2);
        } else {
            settimg_2.setImageDrawable(drawable);
        }
        if (arraysettings[2].equals("0")) {
            settimg_3.setImageDrawable(drawable2);
        } else {
            settimg_3.setImageDrawable(drawable);
        }
        if (arraysettings[3].equals("0")) {
            settimg_4.setImageDrawable(drawable2);
        } else {
            settimg_4.setImageDrawable(drawable);
        }
        // Only the first four entries are written back; any extra entries in the stored string are
        // dropped here.
        String lastresult = String.format("%s,%s,%s,%s", arraysettings[0], arraysettings[1], arraysettings[2], arraysettings[3]);
        SharedPreferences sharedPreferences = DataKeeper.getRootSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        editor.putString("setting", String.valueOf(lastresult));
        editor.commit();//提交修改
    }

    @Override
    public void onClick(View v) {
        // Fetched once for the branches that read the token or write preferences.
        SharedPreferences sharedPreferences = DataKeeper.getRootSharedPreferences();
        switch (v.getId()) {
            case R.id.ivgoback:
                finish();
                break;
            case R.id.ltexitlogin: {
                SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
                // The token "0" is the same value that the account branch below and
                // SelectTempActivity read as logged out.
                editor.putString("token", "0");
                // Listeners get "0" through LiveDataBus; the token write is committed right after,
                // before the screen closes.
                LiveDataBus.getInstance("ExitLoginEvent").postValue("0");
                editor.commit();//提交修改
                finish();
            }
            break;
            case R.id.ltsecret:
                CommonUtil.toActivity(SettingActivity.this, SecretActivity.createIntent(super.getBaseContext()));
                break;
            case R.id.ltcomplain:
                CommonUtil.toActivity(SettingActivity.this, ComplainActivity.createIntent(super.getBaseContext(), 1));
                break;
            case R.id.ltaccountinfo: {
                String curtoken = sharedPreferences.getString("token", "0");
                // Logged-in users go to their account; with the "0" token the login screen opens
                // instead.
                if (!curtoken.equals("0")) {
                    CommonUtil.toActivity(SettingActivity.this, AccountActivity.createIntent(super.getBaseContext()));
                } else {
                    CommonUtil.toActivity(SettingActivity.this, LoginActivity.createIntent(super.getBaseContext()));
                }
            }
            break;
            case R.id.settimg_1: {
                // Toggle rule shared by all four switches: "0" becomes "1" and any other value
                // becomes "0". Tapping settimg_2 with "1,0,1,1" stored gives "1,1,1,1", which
                // drawsetting then draws and saves.
                if (arraysettings[0].equals("0")) {
                    arraysettings[0] = "1";
                } else {
                    arraysettings[0] = "0";
                }
                drawsetting();
            }
            break;
            case R.id.settimg_2: {
                if (arraysettings[1].equals("0")) {
                    arraysettings[1] = "1";
                } else {
                    arraysettings[1] = "0";
                }
                drawsetting();
            }
            break;
            case R.id.settimg_3: {
                if (arraysettings[2].equals("0")) {
                    arraysettings[2] = "1";
                } else {
                    arraysettings[2] = "0";
                }
                drawsetting();
            }
            break;
            case R.id.settimg_4: {
                if (arraysettings[3].equals("0")) {
                    arraysettings[3] = "1";
                } else {
                    arraysettings[3] = "0";
                }
                drawsetting();
            }
            break;
        }
    }
}
