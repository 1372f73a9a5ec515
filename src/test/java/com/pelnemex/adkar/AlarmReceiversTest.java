/*
 * Tests the receiver side of the alarms: a fired alarm and its notification both open
 * adkarActivity on the right entry, and a boot broadcast schedules the three alarms again. They
 * borrow launch, alarm lookup and the daily-time assertion from MainActivityTest.
 */
package com.pelnemex.adkar;

import static com.pelnemex.adkar.MainActivityTest.alarm;
import static com.pelnemex.adkar.MainActivityTest.alarmManager;
import static com.pelnemex.adkar.MainActivityTest.app;
import static com.pelnemex.adkar.MainActivityTest.assertDailyAt;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiversTest {

	static Notification posted() {
		NotificationManager nm = (NotificationManager) app()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the notification posted with id 11, the id these tests expect TimeAlarm to post
		// under.
		return shadowOf(nm).getNotification(11);
	}

	static void assertOpensEntry(Intent intent, String id) {
		assertEquals(adkarActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("Doaa"));
	}

	@Test
	public void aScheduledAlarmOpensItsEntryAndPostsANotificationThatOpensItToo() throws Exception {
		MainActivityTest.launch();
		// fireAlarm sends alarm 1's PendingIntent, and idling the main looper delivers the
		// broadcast before anything is checked.
		shadowOf(alarmManager()).fireAlarm(alarm(1));
		shadowOf(Looper.getMainLooper()).idle();

		assertOpensEntry(shadowOf(app()).getNextStartedActivity(), "1");
		Notification notification = posted();
		assertEquals("اذكار موقوتة", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals("اذكار المساء",
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The notification's content intent must lead to the same entry, id "1", as the alarm
		// itself.
		notification.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertOpensEntry(shadowOf(app()).getNextStartedActivity(), "1");
	}

	@Test
	public void anIdOutsideTheThreeAlarmsLeavesTheNotificationTextEmpty() {
		// Calling onReceive directly skips any scheduling, and "5" lies outside ids 0 to 2, so the
		// text comes out empty.
		new TimeAlarm().onReceive(app(), new Intent(app(), TimeAlarm.class).putExtra("id", "5"));
		assertEquals("", posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void aRestartOfThePhoneSchedulesTheAlarmsAgainFromTheStoredOffsets() {
		// These offsets are minutes after each alarm's base time: 75 after 5:00 gives 6:15, 30
		// after 16:00 gives 16:30, and 135 after 20:00 gives 22:15.
		MainActivityTest.storeOffsets(75, 30, 135);
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		assertDailyAt(0, 6, 15);
		assertDailyAt(1, 16, 30);
		assertDailyAt(2, 22, 15);
	}
}
