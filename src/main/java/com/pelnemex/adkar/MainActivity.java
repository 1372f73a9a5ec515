/*
 * Lets the user shift three daily reminders and schedules them as alarms. onCreate reads each
 * reminder's minute offset from its own preferences file and schedules a daily repeating alarm
 * through ajouterAlarme. Each alarm fires at a base hour of 5, 16 or 20 plus that offset, and the
 * resulting time is shown beside the reminder's seek bar. Dragging a bar updates its label as it
 * moves. Releasing a bar saves the new offset and restarts the activity, so the next onCreate
 * reschedules all three alarms. The alarms go to TimeAlarm with request codes 0, 1 and 2, the same
 * codes RunBroadcast uses.
 */
package com.pelnemex.adkar;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.admob.integration.libs.Admob;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

public class MainActivity extends Activity implements View.OnTouchListener, View.OnClickListener {

	/**
	 * Odd-numbered triples hold the hour, minute and label computed from the saved offsets at
	 * start-up; even-numbered triples are overwritten by the seek-bar listeners while a bar moves.
	 */
	private int minuteProg1 = 0;
	private int heurProg1 = 0;
	private String progressByMin1 = "0";
	private int minuteProg2 = 0;
	private int heurProg2 = 0;
	private String progressByMin2 = "0";

	private int minuteProg3 = 0;
	private int heurProg3 = 0;
	private String progressByMin3 = "0";
	private int minuteProg4 = 0;
	private int heurProg4 = 0;
	private String progressByMin4 = "0";

	private int minuteProg5 = 0;
	private int heurProg5 = 0;
	private String progressByMin5 = "0";
	private int minuteProg6 = 0;
	private int heurProg6 = 0;
	private String progressByMin6 = "0";
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private SeekBar seekBar1;
	private SeekBar seekBar2;
	private SeekBar seekBar3;
	private PendingIntent pendingIntent1;
	private PendingIntent pendingIntent2;
	private PendingIntent pendingIntent3;
	public static final String IS_CHECkED_TIME_ROKIA = "";
	public static final String IS_CHECkED_TIME_ADKAR_MATIN = "";
	public static final String IS_CHECkED_TIME_ADKAR_SOIR = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		AlarmManager am = (AlarmManager) getBaseContext().getSystemService(
				Context.ALARM_SERVICE);

		// Runs on every creation, including each restart after a seek-bar release.
		Admob.get().skShowInterstitial();

		// Look up the AdView as a resource and load a request.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// Each reminder keeps its offset, in minutes after its base hour, as a string in a
		// separate preferences file; a missing value reads as "1". The editors are captured by the
		// listeners below.
		SharedPreferences pref = getSharedPreferences("IS_CHECkED_TIME_ADKAR_MATIN", 0);
		SharedPreferences.Editor editor = pref.edit();
		String offset = pref.getString("", "1");

		SharedPreferences pref2 = getSharedPreferences("IS_CHECkED_TIME_ADKAR_SOIR", 0);
		SharedPreferences.Editor editor2 = pref2.edit();
		String offset2 = pref2.getString("", "1");

		SharedPreferences pref3 = getSharedPreferences("IS_CHECkED_TIME_ROKIA", 0);
		SharedPreferences.Editor editor3 = pref3.edit();
		String offset3 = pref3.getString("", "1");

		int heure, heure2, heure3, min, min2, min3;
		// Splits the offset into whole hours and leftover minutes, e.g. a stored "75" gives heure
		// 1 and min 15.
		heure = Integer.parseInt(offset) / 60;
		min = Integer.parseInt(offset) % 60;

		heure2 = Integer.parseInt(offset2) / 60;
		min2 = Integer.parseInt(offset2) % 60;

		heure3 = Integer.parseInt(offset3) / 60;
		min3 = Integer.parseInt(offset3) % 60;

		// Base hour 5 plus the split offset, so "75" schedules 6:15 under request code 0.
		ajouterAlarme(0, 2014, 7, 17, heure + 5, min, "اذكار الصباح", am,
				getBaseContext());
		ajouterAlarme(1, 2014, 7, 17, heure2 + 16, min2, "اذكار المساء", am,
				getBaseContext());
		// With an offset of 240 or more the hour passes 23, which the lenient Calendar rolls into
		// the next day.
		ajouterAlarme(2, 2014, 7, 17, heure3 + 20, min3, "الرقية", am,
				getBaseContext());

		seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		textView1 = (TextView) findViewById(R.id.textView1);
		seekBar2 = (SeekBar) findViewById(R.id.seekBar2);
		textView2 = (TextView) findViewById(R.id.textView2);
		seekBar3 = (SeekBar) findViewById(R.id.seekBar3);
		textView3 = (TextView) findViewById(R.id.textView3);

		// Progress is restored before any listener is attached, so this does not trigger a save or
		// restart.
		seekBar1.setProgress(Integer.parseInt(offset));
		seekBar2.setProgress(Integer.parseInt(offset2));
		seekBar3.setProgress(Integer.parseInt(offset3));
		heurProg1 = seekBar1.getProgress() / 60;
		minuteProg1 = seekBar1.getProgress() % 60;
		// Shows the absolute time, e.g. progress 75 gives "6 h15 min", then "/24h" is appended.
		progressByMin1 = (heurProg1 + 5) + " h" + minuteProg1 + " min";
		heurProg3 = seekBar2.getProgress() / 60;
		minuteProg3 = seekBar2.getProgress() % 60;
		progressByMin3 = (heurProg3 + 16) + " h" + minuteProg3 + " min";

		heurProg5 = seekBar3.getProgress() / 60;
		minuteProg5 = seekBar3.getProgress() % 60;
		progressByMin5 = (heurProg5 + 20) + " h" + minuteProg5 + " min";

		textView1.setText(progressByMin1 + "/24h");
		textView2.setText(progressByMin3 + "/24h");
		textView3.setText(progressByMin5 + "/24h");

		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Starts from the restored value so a touch released without moving saves the same
			// offset.
			int progress = seekBar1.getProgress();

			@Override
			public void onProgressChanged(SeekBar seekBar, int progresValue,
					boolean fromUser) {
				progress = progresValue;
				heurProg2 = progress / 60;
				minuteProg2 = progress % 60;
				// Uses the same base hour 5 as the alarm, so the label matches what gets
				// scheduled.
				progressByMin2 = (heurProg2 + 5) + " h" + minuteProg2 + " min";
				textView1.setText(progressByMin2 + "/24h");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// commit writes synchronously, so the value is stored before the restarted
				// activity reads it in onCreate.
				editor.putString("", String.valueOf(progress));
				editor.commit();
				// Restart so the alarms are scheduled again with the new time
				Intent intent = getIntent();  
		        // Relaunching with the same intent reruns onCreate, which reschedules all three
		        // alarms; ajouterAlarme cancels each code's old alarm first.
		        finish();  
		        startActivity(intent); 
			}
		});

		seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int progress2 = seekBar2.getProgress();

			@Override
			public void onProgressChanged(SeekBar seekBar, int progresValue,
					boolean fromUser) {
				progress2 = progresValue;
				heurProg4 = progress2 / 60;
				minuteProg4 = progress2 % 60;
				progressByMin4 = (heurProg4 + 16) + " h" + minuteProg4 + " min";
				textView2.setText(progressByMin4 + "/24h");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				editor2.putString("", String.valueOf(progress2));
				editor2.commit();
				Intent intent = getIntent();  
		        finish();  
		        startActivity(intent); 
			}
		});

		seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int progress3 = seekBar3.getProgress();

			@Override
			public void onProgressChanged(SeekBar seekBar, int progresValue,
					boolean fromUser) {
				progress3 = progresValue;
				heurProg6 = progress3 / 60;
				minuteProg6 = progress3 % 60;
				progressByMin6 = (heurProg6 + 20) + " h" + minuteProg6 + " min";
				textView3.setText(progressByMin6 + "/24h");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				editor3.putString("", String.valueOf(progress3));
				editor3.commit();
				Intent intent = getIntent();  
		        finish();  
		        startActivity(intent); 
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Cancels whatever alarm matches the given PendingIntent; a null manager is ignored.
	 */
	public void stopAlarmManager(AlarmManager alarmMgr,
			PendingIntent pendingIntentok) {

		if (alarmMgr != null) {
			alarmMgr.cancel(pendingIntentok);
		}
	}

	/**
	 * Scans the running services and reports whether one with the given class name is listed.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Schedules a daily repeating alarm at hour:minute, starting today or tomorrow, and toasts the
	 * first trigger time. The request id and the TimeAlarm target must match every other caller so
	 * that later calls replace the alarm rather than add one.
	 */
	public void ajouterAlarme(int id, int year, int month, int day, int hour,
			int minute, String typeMsg, AlarmManager am, Context ctx) {
		Calendar calendar = Calendar.getInstance();
		int currentAnnee = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH);
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

		// Keeps today's date and sets the time; seconds are zeroed, milliseconds stay as read from
		// the clock.
		calendar.set(currentAnnee, currentMonth, currentDay, hour, minute, 0);
		// A time already past today would fire at once; start from tomorrow
		if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		Toast.makeText(ctx, typeMsg + " => " + DateFormat.format("kk:mm",
						calendar.getTime()), Toast.LENGTH_LONG).show();

		Intent intent = new Intent(ctx, TimeAlarm.class);
		// TimeAlarm parses this extra to choose the message and the text to show.
		intent.putExtra("id", String.valueOf(id));
		// Extras are ignored when PendingIntents are matched, so the request code keeps the three
		// alarms apart; FLAG_UPDATE_CURRENT refreshes the id extra on an existing one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, id,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pendingIntent);
		// RTC_WAKEUP fires at wall-clock time even while the device sleeps, then repeats every 24
		// hours.
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendingIntent);

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first back event, not repeats from holding the key, shows the interstitial and
	    // finishes; returning true skips the default back handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)
	            && event.getRepeatCount() == 0) {
	    	Admob.get().skShowInterstitial();
	        finish();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

}
