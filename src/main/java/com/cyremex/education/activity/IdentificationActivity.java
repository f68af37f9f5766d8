/*
 * Lets the user choose enterprise or personal verification, each opening
 * IdentificationInfoActivity with its type code, or go back.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyremex.education.R;
import com.cyremex.education.util.CommonUtil;

public class IdentificationActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivgoback;
    private TextView qyyanzhang;
    private TextView personyanzhang;

    /**
     * Takes no extras, so the screen always opens the same way.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, IdentificationActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identification);
        ivgoback = findViewById(R.id.ivgoback);
        this.qyyanzhang = findViewById(R.id.qyyanzhang);
        this.personyanzhang = findViewById(R.id.personyanzhang);
        qyyanzhang.setOnClickListener(this);
        personyanzhang.setOnClickListener(this);
        ivgoback.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.qyyanzhang:
                // The enterprise option passes 1 to IdentificationInfoActivity and the personal
                // option passes 0.
                CommonUtil.toActivity(this, IdentificationInfoActivity.createIntent(super.getBaseContext(),1));
                break;
            case R.id.personyanzhang:
                CommonUtil.toActivity(this, IdentificationInfoActivity.createIntent(super.getBaseContext(),0));
                break;
            // The back arrow only closes this screen, without opening IdentificationInfoActivity.
            case R.id.ivgoback:
                super.finish();
                break;
        }
        
    }
}
