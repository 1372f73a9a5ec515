/*
 * Reschedules the three daily reminder alarms whenever this receiver gets a broadcast, using the
 * offsets the main screen saved. It reads the same three preferences files with the same default
 * and rebuilds each hour and minute. It then calls its own copy of ajouterAlarme with the same
 * base hours and request codes as MainActivity, so each call replaces the existing alarm for its
 * code instead of adding one.
 */
package com.pelnemex.adkar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.util.Calendar;

public class RunBroadcast extends BroadcastReceiver{
	public static final String IS_CHECkED_TIME_ROKIA = "";
	public static final String IS_CHECkED_TIME_ADKAR_MATIN = "";
	public static final String IS_CHECkED_TIME_ADKAR_SOIR = "";
	@Override
	public void onReceive(Context ctx, Intent intent) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// File names, key and the default "1" must match MainActivity, or the two would schedule
		// different times.
		SharedPreferences pref = ctx.getSharedPreferences("IS_CHECkED_TIME_ADKAR_MATIN", 0);
		String offset = pref.getString("", "1");
		
		SharedPreferences pref2 = ctx.getSharedPreferences("IS_CHECkED_TIME_ADKAR_SOIR", 0);
		String offset2 = pref2.getString("", "1");

		SharedPreferences pref3 = ctx.getSharedPreferences("IS_CHECkED_TIME_ROKIA", 0);
		String offset3 = pref3.getString("", "1");
		
		int heure,heure2,heure3,min,min2,min3;
		heure = Integer.parseInt(offset) / 60;
		min = Integer.parseInt(offset) % 60;
		
		heure2 = Integer.parseInt(offset2) / 60;
		min2 = Integer.parseInt(offset2) % 60;
		
		heure3 = Integer.parseInt(offset3) / 60;
		min3 = Integer.parseInt(offset3) % 60;

		// Base hours 5, 16 and 20 and request codes 0, 1 and 2 mirror MainActivity.onCreate.
		ajouterAlarme(0, 2014, 7, 17, heure+5, min, "اذكار الصباح", am, ctx);
		ajouterAlarme(1, 2014, 7, 17, heure2+16, min2, "اذكار المساء", am, ctx);
		ajouterAlarme(2, 2014, 7, 17, heure3+20, min3, "الرقية", am, ctx);
	}

	/**
	 * Identical to MainActivity.ajouterAlarme; keep the two in step, since a different target or
	 * request code would leave the old alarm running beside the new one.
	 */
	public void ajouterAlarme(int id, int year, int month, int day, int hour,
			int minute, String typeMsg, AlarmManager am, Context ctx) {
		Calendar calendar = Calendar.getInstance();
		int currentAnnee = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH);
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

		calendar.set(currentAnnee, currentMonth, currentDay, hour, minute, 0);
		// A time already past today would fire at once; start from tomorrow
		if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		Toast.makeText(ctx, typeMsg + " => " + DateFormat.format("kk:mm",
						calendar.getTime()), Toast.LENGTH_LONG).show();

		Intent intent = new Intent(ctx, TimeAlarm.class);
		intent.putExtra("id", String.valueOf(id));
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, id,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pendingIntent);
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendingIntent);

	}

}
