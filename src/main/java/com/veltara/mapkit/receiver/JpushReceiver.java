/*
 * Receives JPush broadcasts and reacts by intent action: registration is ignored, custom messages
 * are logged and relayed in-app, delivered notifications are logged, and an opened notification
 * launches HomeActivity. The relay goes through processCustomMessage, which sends the message as a
 * local broadcast on Contance.MY_BROADCAST only while HomeActivity.isForeground is set and
 * otherwise drops it. For opened notifications the notification's extra JSON is parsed with
 * JsonParseUtil.parsePushInfo to find which building to open.
 */
package com.veltara.mapkit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.veltara.mapkit.HomeActivity;
import com.veltara.mapkit.utils.Contance;
import com.veltara.mapkit.utils.JsonParseUtil;

public class JpushReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Content";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent
                .getAction())) {//接收自定义消息
            String extra = bundle.getString("cn.jpush.android.EXTRA");
            String content = bundle.getString("cn.jpush.android.MESSAGE");
            Log.i(TAG, "[MyReceiver] 接收到推送下来的自定义消息(内容为): " + content + " " + extra);
            processCustomMessage(context, bundle);

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            String content = bundle.getString("cn.jpush.android.ALERT");
            String extra = bundle.getString("cn.jpush.android.EXTRA");
            // parsePushInfo swallows parse errors, so a missing or malformed "buildId" yields
            // whatever MessageBean holds by default instead of failing here.
            String buildId = JsonParseUtil.parsePushInfo(extra).getBuildId();
            if (context != null) {
                Intent i = new Intent(context, HomeActivity.class);
                i.putExtra("buildingId", buildId);
                // The floor is fixed at F1 whatever the payload contains.
                i.putExtra(Contance.FLOOR, "F1");
                i.putExtra("content", content);
                i.putExtra("extra", extra);
                // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP
                // clears activities above an existing HomeActivity in the task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            } else {
                Log.d("-------", "null");
            }
        }
    }

    //HomeActivity在前台时，以本地广播转发自定义消息
    private void processCustomMessage(Context context, Bundle bundle) {
        if (HomeActivity.isForeground) {
            String message = bundle.getString("cn.jpush.android.MESSAGE");
            String extra = bundle.getString("cn.jpush.android.EXTRA");
            Intent msgIntent = new Intent(Contance.MY_BROADCAST);
            // Null or empty message and extra are left out of the intent rather than sent as empty
            // extras.
            if (!TextUtils.isEmpty(message)) {
                msgIntent.putExtra("content", message);
            }
            if (!TextUtils.isEmpty(extra)) {
                msgIntent.putExtra("extra", extra);
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
        }
    }
}
