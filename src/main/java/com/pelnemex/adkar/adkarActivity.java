/*
 * Shows one reminder text, chosen by the "Doaa" extra, which LireXml reads by position from an XML
 * asset. A seek bar changes the text size and saves it, so the size persists across openings.
 * Tapping the share image calls shareDoaa. shareDoaa renders the text into an off-screen layout,
 * turns it into a bitmap and stores it in the media store, then opens a chooser with both the
 * image and the plain text.
 */
package com.pelnemex.adkar;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.admob.integration.libs.Admob;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class adkarActivity extends Activity implements View.OnTouchListener,
		View.OnClickListener {
	/**
	 * Doaa holds the id string from the intent; DoaaT holds the loaded text, which shareDoaa
	 * reuses.
	 */
	String Doaa = "";
	String DoaaT = "";
	public static final String TAILLE_TEXT = "";
	private SeekBar seekBar1;
	TextView text_Doaa2;
	TextView textView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify);
		// Look up the AdView as a resource and load a request.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		ImageView imgPartage = (ImageView) findViewById(R.id.partagedoaa);
		imgPartage.setOnClickListener(this);
		// Both launch paths in TimeAlarm set this extra; without it, parseInt below would throw.
		Doaa = getIntent().getStringExtra("Doaa");
		DoaaT = LireXml(Integer.parseInt(Doaa));

		TextView doaaV = (TextView) findViewById(R.id.text_Doaa);
		doaaV.setText(DoaaT);
		TextView title = (TextView) findViewById(R.id.titleShare);
		// Titles follow the same id mapping as TimeAlarm's notification text.
		if (Integer.parseInt(Doaa) == 2) {
			title.setText("الرقية");
		} else if (Integer.parseInt(Doaa) == 1) {
			title.setText("اذكار المساء");
		} else if (Integer.parseInt(Doaa) == 0) {
			title.setText("اذكار الصباح");
		}

		SharedPreferences pref = getSharedPreferences("TAILLE_TEXT", 0);
		SharedPreferences.Editor editor = pref.edit();
		// The stored value is the seek-bar progress, and the size is that plus 14, so the default
		// "0" gives 14 and a saved "6" gives 20.
		String taille = pref.getString("", "0");
		text_Doaa2 = (TextView) findViewById(R.id.text_Doaa);
		seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		textView1 = (TextView) findViewById(R.id.textView1);

		text_Doaa2.setTextSize(Integer.parseInt(taille) + 14);
		seekBar1.setProgress(Integer.parseInt(taille));

		textView1.setText(Integer.parseInt(taille) + 14 + " px");

		

		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Starts from the restored progress so a touch without movement saves the same size.
			int progress = seekBar1.getProgress();

			@Override
			public void onProgressChanged(SeekBar seekBar, int progresValue,
					boolean fromUser) {
				progress = progresValue;
				textView1.setText(progresValue + 14 + " px");
				text_Doaa2.setTextSize(progresValue + 14);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// Saved only when the finger lifts, not on every step of the drag.
				editor.putString("", String.valueOf(progress));
				editor.commit();
			}
		});

	}

	/**
	 * Cancels the notification with the given id through the system NotificationManager.
	 */
	void CloseNotificationByID(int notificationID) {
		/* Validate if we have what we need to cancel the notification */
		if (Context.NOTIFICATION_SERVICE != null) {
			/* Cancel the notification with the given ID */
			NotificationManager nMgr = (NotificationManager) getApplicationContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nMgr.cancel(notificationID);
		}
	}

	@Override
	public void onClick(View v) {
		shareDoaa(adkarActivity.this);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Returns the text of the idDoaa-th <string> element anywhere under the root of xml/azkar.xml,
	 * counted from 0 in document order. Read and parse errors are printed and leave the result
	 * empty. idDoaa must be below the number of entries.
	 */
	String LireXml(int idDoaa) {

		Document document = null;
		DocumentBuilderFactory factory;

		InputStream in = null;

		String sDoa = "";
		try {
			in = getAssets().open("xml/azkar.xml");
			factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder;
			builder = factory.newDocumentBuilder();
			document = builder.parse(in);
			// All <string> entries under the root element
			NodeList nodeList = document.getDocumentElement()
					.getElementsByTagName("string");
			Element entry = (Element) nodeList.item(idDoaa); // Get an entry at index

			// Takes the first child's value, which is the text when the element begins with a text
			// node.
			sDoa = entry.getFirstChild().getNodeValue();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sDoa;

	}

	/**
	 * Builds and launches a share chooser for DoaaT, attaching a rendered image when that
	 * succeeds.
	 */
	public void shareDoaa(Activity activity) {
		int nbrChar = DoaaT.length();
		String str;
		char[] resultS = DoaaT.toCharArray();
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/png");
		share.putExtra(Intent.EXTRA_SUBJECT, "شارك اصدقائك الاذكار");
		// Any exception while rendering or saving the image is swallowed, so the chooser still
		// opens with the text alone.
		try {

			View view = activity.getLayoutInflater().inflate(
					R.layout.share, null);

			TextView title = (TextView) view.findViewById(R.id.titleShare);
			title.setText("اذكار موقوتة");
			
			// Break the text into lines of about 70 characters at spaces
			for (int i = 0; i < nbrChar; i+=70) {
				// For each multiple of 70, walks back from that index and turns the nearest
				// earlier space into a newline, e.g. at i = 70 a space at 66 becomes a break; at i
				// = 0 nothing happens because j > 0 fails at once.
				for (int j = i; j > 0; j--) {
					if (resultS[j] == ' ') {
						resultS[j] = '\n';
						break;
					}
				}
			}

			str = new String(resultS);

			TextView textShare = (TextView) view.findViewById(R.id.textShare);
			textShare.setText(str);
			Bitmap image = loadBitmapFromView(view);

			// Writes the bitmap into the shared image store and gets back a URI string for the
			// stream extra.
			String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
					image, "شارك اصدقائك الاذكار", null);
			Uri imageUri = Uri.parse(path);

			share.putExtra(Intent.EXTRA_STREAM, imageUri);
		} catch (Exception e) {
		}
		// Share text
		share.putExtra(Intent.EXTRA_TEXT, DoaaT);
		// Give options to share via
		activity.startActivity(Intent.createChooser(share, "شارك اصدقائك الاذكار"));
	}

	public Bitmap loadBitmapFromView(View v) {
		// The share layout is never attached to a window, so it is measured without constraints to
		// its natural size, laid out at that size and drawn into a bitmap of the same dimensions.
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		v.measure(unspecified, unspecified);
		Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(),
				v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		v.draw(c);
		return b;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Same back handling as MainActivity: one interstitial, then finish.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)
	            && event.getRepeatCount() == 0) {
	    	Admob.get().skShowInterstitial();
	        finish();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
