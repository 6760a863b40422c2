/*
 * Activity that, after the base onCreate, reads the extra_action_data string from the Intent that
 * started it.
 */
package com.caltevan.global.floatingmsgproxy.richnotification;

import android.app.Activity;
import android.os.Bundle;

public class MyCallbackActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getStringExtra("extra_action_data");//用户在Gear上选择的字符串
        //用户可以根据返回的字符串做相应的操作，比如调用email发送的Activity等
    }
}
