/*
 * Robolectric tests of adkarActivity, the reading screen. Each test opens the screen with an
 * intent whose "Doaa" extra holds the entry id as a string, then checks one behaviour: the title
 * and text chosen for that id, the text size taken from a stored offset and changed by the seek
 * bar, the share chooser, and the back key. The size offset lives in the "TAILLE_TEXT" preference
 * file under the empty key, stored as a string.
 */
package com.pelnemex.adkar;

import static com.pelnemex.adkar.MainActivityTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdkarActivityTest {

	/**
	 * setup() runs the activity through create, start and resume, so its views are filled in
	 * before the test reads them.
	 */
	static adkarActivity open(String id) {
		Intent intent = new Intent(app(), adkarActivity.class).putExtra("Doaa", id);
		return Robolectric.buildActivity(adkarActivity.class, intent).setup().get();
	}

	static TextView view(adkarActivity activity, int id) {
		return activity.findViewById(id);
	}

	@Test
	public void showsTheEntryOfItsIdUnderTheMatchingTitle() {
		String[][] entries = {{"اذكار الصباح", "أصبحنا"}, {"اذكار المساء", "أمسينا"},
				{"الرقية", "بسم الله"}};
		for (int id = 0; id < entries.length; id++) {
			adkarActivity activity = open(String.valueOf(id));
			assertEquals(entries[id][0], view(activity, R.id.titleShare).getText().toString());
			assertTrue(view(activity, R.id.text_Doaa).getText().toString().startsWith(entries[id][1]));
		}
	}

	@Test
	public void theStoredSizeOffsetSetsTheTextSizeAndDraggingChangesAndStoresIt() {
		// commit() writes synchronously before the screen opens, so the activity reads this offset
		// at creation. The expected values fit a size of 14 plus the offset: the stored 6 gives
		// 20, and progress 10 below gives 24.
		app().getSharedPreferences("TAILLE_TEXT", 0).edit().putString("", "6").commit();
		adkarActivity activity = open("0");
		TextView text = view(activity, R.id.text_Doaa);
		assertEquals(20f, text.getTextSize(), 0.01f);
		assertEquals("20 px", view(activity, R.id.textView1).getText().toString());

		SeekBar bar = activity.findViewById(R.id.seekBar1);
		// setProgress updates the size and label at once but fires no touch callbacks, so storing
		// the value has to be triggered by hand below.
		bar.setProgress(10);
		assertEquals(24f, text.getTextSize(), 0.01f);
		assertEquals("24 px", view(activity, R.id.textView1).getText().toString());
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals("10", app().getSharedPreferences("TAILLE_TEXT", 0).getString("", null));
	}

	@Test
	public void theShareButtonOffersTheEntryAsTextAndAsAnImage() {
		adkarActivity activity = open("2");
		activity.findViewById(R.id.partagedoaa).performClick();

		// The started activity is the chooser, and the real share intent travels inside it as
		// EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("شارك اصدقائك الاذكار", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(view(activity, R.id.text_Doaa).getText().toString(),
				share.getStringExtra(Intent.EXTRA_TEXT));
		// A non-null stream Uri is the image form of the share, next to the plain text.
		assertNotNull(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void backClosesTheReadingScreen() {
		adkarActivity activity = open("1");
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.isFinishing());
	}
}
