/*
 * Shows the installed version name on an about screen, with a back arrow that closes it.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyremex.education.R;

public class AboutusActivity extends AppCompatActivity {

    private TextView tvversion;

    private ImageView ivgoback;

    /**
     * Callers start this screen through this intent; it carries no extras.
     */
    public static Intent createIntent(Context context){
        return new Intent(context,AboutusActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        InitView();
    }

    private void InitView(){
        tvversion=findViewById(R.id.tvversion);
        ivgoback=findViewById(R.id.ivgoback);
        // The back arrow only finishes this activity, returning to whatever started it.
        ivgoback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Any failure reading the package info is swallowed, leaving the version text as the
        // layout set it; for versionName "1.2" the label reads "Version 1.2".
        try {
            PackageInfo pInfo=super.getBaseContext().getPackageManager().getPackageInfo(super.getBaseContext().getPackageName(), 0);
            String version=pInfo.versionName;
            tvversion.setText(String.format("Version %s",version));
        } catch (Exception e) {

        }
    }

}
