/*
 * Tests MainActivity, which schedules three alarms that repeat daily, each at a base time plus a
 * minute offset kept in its own preference file, and lets three seek bars change those offsets.
 * Releasing a bar stores its offset and restarts the activity, and the new instance schedules
 * again. The static helpers are shared with the other test classes: storeOffsets writes offsets
 * before a launch, launch starts the activity through the launcher intent, and alarm and
 * assertDailyAt find and check a scheduled alarm by id.
 */
package com.pelnemex.adkar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Index i holds the file for alarm id i, and storeOffsets and the restart test rely on that
	 * order. Each file keeps its offset as a string under the empty key.
	 */
	static final String[] OFFSET_FILES = {"IS_CHECkED_TIME_ADKAR_MATIN",
			"IS_CHECkED_TIME_ADKAR_SOIR", "IS_CHECkED_TIME_ROKIA"};

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * commit() is synchronous, so the offsets are in place before a following launch reads them.
	 * Passing more than three values runs past OFFSET_FILES and throws.
	 */
	static void storeOffsets(int... offsets) {
		for (int i = 0; i < offsets.length; i++) {
			app().getSharedPreferences(OFFSET_FILES[i], 0).edit()
					.putString("", String.valueOf(offsets[i])).commit();
		}
	}

	/**
	 * Going through the launch intent also checks that the manifest's launcher entry is
	 * MainActivity.
	 */
	static MainActivity launch() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	static AlarmManager alarmManager() {
		return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Alarms are told apart by their PendingIntent request code, which equals the alarm id.
	 * Finding two with one id fails, and finding none returns null, which the cancel test relies
	 * on.
	 */
	static ScheduledAlarm alarm(int id) {
		ScheduledAlarm found = null;
		for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getRequestCode() == id) {
				assertNull("one alarm per id", found);
				found = alarm;
			}
		}
		return found;
	}

	/** The alarm with this id repeats daily at hour:minute, next within a day, and opens TimeAlarm. */
	static void assertDailyAt(int id, int hour, int minute) {
		ScheduledAlarm alarm = alarm(id);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		// Hour and minute are read in the default time zone that Calendar.getInstance uses.
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, at.get(Calendar.MINUTE));
		// The trigger must be the next occurrence: no more than a second in the past, with that
		// second as slack, and at most a day ahead.
		long now = System.currentTimeMillis();
		assertTrue(alarm.triggerAtTime > now - 1000
				&& alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
		// getSavedIntent shows what the PendingIntent wraps: a broadcast to TimeAlarm carrying the
		// id as a string "id" extra.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(TimeAlarm.class.getName(), fired.getComponent().getClassName());
		assertEquals(String.valueOf(id), fired.getStringExtra("id"));
	}

	static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void launcherSchedulesThreeDailyAlarmsFromStoredOffsets() {
		storeOffsets(75, 30, 135);
		MainActivity activity = launch();

		assertEquals(3, shadowOf(alarmManager()).getScheduledAlarms().size());
		assertDailyAt(0, 6, 15);
		assertDailyAt(1, 16, 30);
		assertDailyAt(2, 22, 15);
		// The labels show the hour without padding, then the minutes, as in "6 h15 min/24h".
		assertEquals("6 h15 min/24h", text(activity, R.id.textView1));
		assertEquals("16 h30 min/24h", text(activity, R.id.textView2));
		assertEquals("22 h15 min/24h", text(activity, R.id.textView3));
	}

	@Test
	public void releasingABarStoresItsOffsetAndReschedulesAfterTheRestart() {
		MainActivity activity = launch();
		SeekBar bar = activity.findViewById(R.id.seekBar2);
		// Dragging updates the label at once, 16:00 plus 75 minutes giving 17:15, but stores
		// nothing yet.
		bar.setProgress(75);
		assertEquals("17 h15 min/24h", text(activity, R.id.textView2));

		// Release stores the offset, finishes this instance and starts MainActivity again.
		// Building that restarted instance is what schedules the alarms anew.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);

		assertEquals("75", app().getSharedPreferences(OFFSET_FILES[1], 0).getString("", null));
		assertTrue(activity.isFinishing());
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class, restart).setup();
		assertDailyAt(1, 17, 15);
		// Alarm 0 has no stored offset in this test and is expected at 5:01.
		assertDailyAt(0, 5, 1);
	}

	@Test
	public void releasingABarWithoutMovingItKeepsItsOffset() {
		// Offsets differ from the other tests, 90 rather than 75, so a release that reset or
		// reused a default would show.
		storeOffsets(90, 30, 135);
		MainActivity activity = launch();
		int[] bars = {R.id.seekBar1, R.id.seekBar2, R.id.seekBar3};
		for (int id : bars) {
			SeekBar bar = activity.findViewById(id);
			shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
			shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		}

		String[] stored = new String[3];
		for (int i = 0; i < 3; i++) {
			stored[i] = app().getSharedPreferences(OFFSET_FILES[i], 0).getString("", null);
		}
		assertArrayEquals(new String[] {"90", "30", "135"}, stored);
	}

	@Test
	public void aTimeAlreadyPastTodayGoesToTomorrow() {
		MainActivity activity = launch();
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int minute = now.get(Calendar.MINUTE);

		// The date arguments play no part in the result: the past time lands between a day minus
		// three minutes and a day ahead, while the one two minutes ahead fires within three
		// minutes.
		activity.ajouterAlarme(0, 2014, 7, 17, hour, minute - 1, "past", alarmManager(), app());
		activity.ajouterAlarme(1, 2014, 7, 17, hour, minute + 2, "ahead", alarmManager(), app());

		long in = alarm(0).triggerAtTime - System.currentTimeMillis();
		assertTrue(in > AlarmManager.INTERVAL_DAY - 3 * 60_000 && in < AlarmManager.INTERVAL_DAY);
		long ahead = alarm(1).triggerAtTime - System.currentTimeMillis();
		assertTrue(ahead > 0 && ahead <= 3 * 60_000);
	}

	@Test
	public void stopAlarmManagerCancelsTheGivenAlarmAndIgnoresANullManager() {
		MainActivity activity = launch();
		// A null manager is ignored, so all three alarms stay scheduled.
		activity.stopAlarmManager(null, alarm(1).operation);
		assertEquals(3, shadowOf(alarmManager()).getScheduledAlarms().size());

		activity.stopAlarmManager(alarmManager(), alarm(1).operation);
		assertNull(alarm(1));
		assertEquals(2, shadowOf(alarmManager()).getScheduledAlarms().size());
	}

	@Test
	public void optionsMenuShowsTheSettingsItemAndHandlesIt() {
		MainActivity activity = launch();
		// RoboMenu is a fake menu, and onCreatePanelMenu for the options panel calls the
		// activity's onCreateOptionsMenu.
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		assertTrue(menu.findItem(R.id.action_settings).isVisible());
		// clickMenuItem returns true only when the activity reports the item as handled.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
	}

	@Test
	public void backClosesOnTheFirstPressOnly() {
		MainActivity held = launch();
		// The last argument is a repeat count of 1, a held key, which must not close the screen.
		// Only a fresh press with repeat 0 finishes it.
		held.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
		assertFalse(held.isFinishing());

		MainActivity activity = launch();
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.isFinishing());
	}
}
