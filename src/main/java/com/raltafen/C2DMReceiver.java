/*
 * Receives push messages and, unless the stored pushstatus preference is "0", posts a notification
 * with sound whose tap opens NotificationActivity with the message's title and text. The
 * no-argument constructor registers with a fixed sender account; errors are only logged.
 */
package com.raltafen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;

/**
 * 
 * 接收推送信息的BroadCast
 * 
 */

public class C2DMReceiver extends C2DMBaseReceiver {
  private static final String TAG = "C2DMReceiver";

  public C2DMReceiver() {
    super("push-sender@club.example");
  }

  /**
   * Constructor that specifies the sender ID used by the C2DM registration process.
   * 
   * @param senderId
   *            Sender account used by the C2DM registration process.
   */
  public C2DMReceiver(String senderId) {
    super(senderId);
  }

  @Override
  public void onError(Context context, String errorId) {
    Log.v(TAG, "C2DMReceiver error");
  }

  @Override
  protected void onMessage(Context context, Intent intent) {
    Bundle extras = intent.getExtras();
    // A missing pushstatus counts as "1", so notifications show until the preference is set to
    // "0"; a message without extras is ignored.
    String pushstatus = getSharedPreferences("Gewara", Context.MODE_PRIVATE).getString("pushstatus", "1");
    System.out.println("pushstatus:"+pushstatus);
    if (extras != null&&!pushstatus.equals("0")) {
      String title = extras.getString("title");
      String message = extras.getString("message");

      //发出通知
      NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

      Notification notification = new Notification(R.drawable.icon, title, System.currentTimeMillis());
      // 从广播中启动Activity需要NEW_TASK
      Intent in = new Intent(context, NotificationActivity.class);
      in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      in.putExtra("title", title);
      in.putExtra("message", message);
      // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its extras,
      // so a tap always shows the newest message.
      PendingIntent contentIntent = PendingIntent.getActivity(context, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);

      notification.setLatestEventInfo(context, title, message, contentIntent);
      
      notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击删除信息

      notification.defaults |= Notification.DEFAULT_SOUND;// 默认声音

      // The fixed id 0 makes each new message replace the previous notification instead of adding
      // another.
      nm.notify(00, notification);
    }

  }

}
