/*
 * Handles an alarm set by ajouterAlarme: it reads the id extra, opens adkarActivity at once with
 * that id, and posts a notification whose tap reopens the same screen.
 */
package com.pelnemex.adkar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimeAlarm extends BroadcastReceiver {
	NotificationManager nm;
	Notification myNotication;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String id = intent.getStringExtra("id");

		Intent mainIntent = new Intent(context, adkarActivity.class);
		mainIntent.putExtra("Doaa", id);

		nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		CharSequence from = "اذكار موقوتة";
		CharSequence message = "";
		
		// Ids 0, 1 and 2 pick the text; any other id leaves it empty, and a missing extra makes
		// parseInt throw.
		if (Integer.parseInt(id) == 0) {
			message = "اذكار الصباح";
		} else if (Integer.parseInt(id) == 1) {
			message = "اذكار المساء";
		} else if (Integer.parseInt(id) == 2) {
			message = "الرقية";
		}
		Intent intent1 = new Intent();
		intent1.setClassName("com.pelnemex.adkar",
				"com.pelnemex.adkar.adkarActivity");
		// A receiver has no activity task of its own, so the launch needs FLAG_ACTIVITY_NEW_TASK.
		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent1.putExtra("Doaa", id);
		context.startActivity(intent1);
		
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Using the id as request code gives each reminder its own PendingIntent, since extras
		// alone would not tell them apart.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				Integer.parseInt(id), mainIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification.Builder notify = new Notification.Builder(context);
		notify.setAutoCancel(false);
		notify.setTicker(from);
		notify.setContentTitle(from);
		notify.setContentText(message);
		notify.setSmallIcon(R.drawable.icon_doa);
		notify.setContentIntent(contentIntent);
		
		notify.setOngoing(true);
		notify.setAutoCancel(true);
		notify.setNumber(100);

		myNotication = notify.build();
		// The fixed id 11 means each new reminder replaces the previous notification.
		nm.notify(11, myNotication);

	}
}
