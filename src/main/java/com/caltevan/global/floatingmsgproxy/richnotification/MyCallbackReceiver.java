/*
 * Turns a reply chosen on the Gear into an AirMessage and sends it through ProxyMgr.instance. The
 * chosen text comes from extra_action_data, and a JSON string with SenderId, ThreadId and
 * MessageId comes from a second extra; the message is addressed to the same thread. Before
 * sending, a copy of that JSON with the reply text added is written to datas.txt in the app's
 * files directory. If the JSON cannot be parsed or lacks one of those keys, nothing is saved or
 * sent.
 */
package com.caltevan.global.floatingmsgproxy.richnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.caltevan.global.floatingmsgproxy.airmsg.AirMessage;
import com.caltevan.global.floatingmsgproxy.mgr.ProxyMgr;

import java.io.File;
import java.io.RandomAccessFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户在Gear端回复时调用类似如下的逻辑
 *
 */
public class MyCallbackReceiver extends BroadcastReceiver {
    private static final String TAG = "MyCallbackReceiver";
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        String data = intent.getStringExtra("extra_action_data");//用户在Gear上选择的字符串
        String dataId = intent.getStringExtra("wechat");
        mContext = context;
        Log.d(TAG, "    data : " + data);
        Log.d(TAG, "    dataId : " + dataId);
        AirMessage msg = new AirMessage();
        Bundle datas = new Bundle();
        try {
             JSONObject json = new JSONObject(dataId);
             msg.setSenderId(json.getString("SenderId"));
             msg.setCategory("com.caltevan.global.floatingmsgproxy");
             msg.setMimeType("text");
             msg.setThreadId(json.getString("ThreadId"));
             msg.setMessageId(json.getString("MessageId"));
             // The reply id repeats the MessageId so the reply refers to the message it answers.
             msg.setReplyId(json.getString("MessageId"));
             datas.putString(CommonMessage.KEY_TEXT_CONTENT, data);
             // Parsed a second time so that content and MineType can be added to the saved copy
             // without changing json.
             JSONObject tmpjson = new JSONObject(dataId);
             tmpjson.put("content",data);
             tmpjson.put("MineType","text");
             // kept in the app's own files, where no other app reads the reply
             savedatas(context.getFilesDir().getPath(), tmpjson.toString());
             Log.d(TAG, "MyCallbackReceiver tmpjson="+tmpjson.toString());
         } catch (JSONException e) {
             Log.d(TAG, "JSONObject exception");
             return; // no message to answer
         }
        msg.setData(datas);
        //用户可以根据返回的字符串做相应的操作，比如调用email发送的Activity等
        if(msg != null) {
            ProxyMgr.instance.send(msg);
        }
    }
    
    /**
     * Replaces datas.txt under destDirPath with the given text, creating the directory when it is
     * missing; any failure is only logged.
     */
    public void savedatas(String destDirPath, String datas){
        try{
            File dir = new File(destDirPath);
            if (!dir.exists()) {// 判断文件目录是否存在
                dir.mkdirs();
                Log.d(TAG, "fileDir.mkdirs() end");
            }
            String filePath = destDirPath + "/datas.txt";
            File file = new File(filePath);
            if (!file.exists()) {// 判断文件是否存在
                file.createNewFile();
                Log.d(TAG, "Create the file end");
            } else {
                // Deleting first matters because RandomAccessFile in rw mode does not truncate:
                // writing 20 bytes over a 50-byte file would leave 30 old bytes at the end.
                file.delete();
                Log.d(TAG, "delete the file end");
                file.createNewFile();
            }
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            try {
                // getBytes uses the platform default charset.
                raf.write(datas.getBytes());
            } finally {
                raf.close();
            }
        } catch(Exception e){
            Log.e(TAG, "Error on write File.");
        }
    }
}
