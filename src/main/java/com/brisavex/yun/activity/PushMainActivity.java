/*
 * A routing screen: it opens the login screen when QlMobileApp reports no trade login, otherwise
 * opens YunWebActivity with isNotice set, and finishes itself in both cases.
 */
package com.brisavex.yun.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.login.QLLoginForAllActivity;

public class PushMainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isTradeLogin = QlMobileApp.getInstance().isTradeLogin;
        if(!isTradeLogin){
            Intent intent = new Intent(this, QLLoginForAllActivity.class);
            startActivity(intent);
        }else{
            Intent intent = new Intent(this, YunWebActivity.class);
            intent.putExtra("isNotice", true);
            startActivity(intent);
        }
        // Finishing removes this screen from the back stack, so Back from the opened screen skips
        // it.
        finish();
    }

}
