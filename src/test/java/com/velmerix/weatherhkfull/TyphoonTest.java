/*
 * Tests the tropical cyclone screen and its TyphoonReader service against pages kept under the
 * test's pages folder. The checks cover both the static WeatherData fields the reader fills and
 * the views TyphoonMapActivity draws from them. The screen's loading only completes inside
 * AndroidHost.settle(), so WeatherData and the views are read after it. Pages with no cyclone, no
 * picture markers or no file at all must leave TYPHOON_NO or the _NA states without a crash. The
 * share test renders real bitmaps and checks both the intent sent and the image written to the
 * cache.
 */
package com.velmerix.weatherhkfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import hkostub.AndroidHost;

public class TyphoonTest extends AppTestBase {
	/**
	 * Cyclone position page that the second test overwrites with page(...) and later deletes to
	 * reach the no-cyclone and missing-page cases.
	 */
	private static final String FIXAREA = HKO + "/wxinfo/currwx/tc_fixarea_e.htm";

	/**
	 * Opens the screen and settles so signal, rain and cyclone data are loaded and drawn before
	 * any assert.
	 */
	private TyphoonMapActivity showTyphoonScreen() {
		TyphoonMapActivity a = Robolectric.buildActivity(TyphoonMapActivity.class).setup().get();
		AndroidHost.settle();
		return a;
	}

	/**
	 * Pulls the bitmap out of an ImageView's BitmapDrawable so it can be compared by identity with
	 * WeatherData's bitmaps.
	 */
	private static Bitmap shown(View image) {
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
	}

	@Test
	public void screenShowsSignalsCycloneMapAndTips() {
		setLanguage(0);
		TyphoonMapActivity a = showTyphoonScreen();
		// tc1 then tc3 on the page: the last one wins.
		assertEquals(WeatherData.SIGNAL_3, WeatherData.Signal_State);
		assertEquals(WeatherData.SIGNAL_RAINA, WeatherData.Rain_State);
		assertEquals(WeatherData.TYPHOON_YES, WeatherData.Typhoon_State);
		// The zoomed bitmap is 250 by 200, beside the full map's width of 500.
		assertEquals(500, WeatherData.bmTyphoon.getWidth());
		assertEquals(250, WeatherData.bmTyphoonZoomIn.getWidth());
		assertEquals(200, WeatherData.bmTyphoonZoomIn.getHeight());

		assertEquals("Tropical cyclone signal 3", ((TextView) a.findViewById(R.id.tvSignal)).getText().toString());
		assertEquals(R.drawable.tc3, shadowOf(((ImageView) a.findViewById(R.id.imgSignal)).getDrawable()).getCreatedFromResId());
		assertEquals("Rainstorm warning Amber", ((TextView) a.findViewById(R.id.tvRain)).getText().toString());
		View map = a.findViewById(R.id.imgTyphoon);
		assertSame(WeatherData.bmTyphoon, shown(map));
		// Each click on the map switches between the full and zoomed bitmap, the very objects held
		// in WeatherData.
		map.performClick();
		assertSame(WeatherData.bmTyphoonZoomIn, shown(map));
		map.performClick();
		assertSame(WeatherData.bmTyphoon, shown(map));

		a.findViewById(R.id.btnTips).performClick();
		AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Special Weather Tips", shadowOf(tips).getTitle().toString());
		// The tips dialog carries the cold weather warning text read from the page.
		assertTrue(shadowOf(tips).getMessage().toString().contains("The Cold Weather Warning is in force."));
	}

	@Test
	public void noCycloneNearAndMissingPage() throws Exception {
		setLanguage(1);
		// A page holding only the nwp_noTC block gives TYPHOON_NO, which the screen shows as a
		// line of text.
		page(FIXAREA, "<html><body>\n<div class=\"nwp_noTC\">\n</div>\n</body></html>\n");
		TyphoonMapActivity a = showTyphoonScreen();
		assertEquals(WeatherData.TYPHOON_NO, WeatherData.Typhoon_State);
		assertEquals("附近沒有熱帶氣旋", ((TextView) a.findViewById(R.id.tvNoTyphoon)).getText().toString());
		assertTrue(WeatherData.sSpecialWeatherTips.contains("<li>寒冷天氣警告現正生效。</li>"));

		// A cyclone line with no picture markers: no map, and no crash of the worker.
		page(FIXAREA, "<div class=\"nwp_map\">\n<p>No track</p>\n</div>\n");
		// The reader is built directly rather than through the screen, so its page methods can be
		// called one at a time.
		TyphoonReader reader = Robolectric.buildService(TyphoonReader.class).create().get();
		reader.getTyphoonHTML();
		assertEquals(WeatherData.TYPHOON_NA, WeatherData.Typhoon_State);

		// With both the FIXAREA page and contente.htm gone, each state falls back: cyclone and
		// signal to their _NA values, and rain to SIGNAL_RAIN_NO.
		assertTrue(new File(pages, FIXAREA).delete());
		assertTrue(new File(pages, HKO + "/contente.htm").delete());
		reader.getSignalHTML();
		reader.getTyphoonHTML();
		assertEquals(WeatherData.TYPHOON_NA, WeatherData.Typhoon_State);
		assertEquals(WeatherData.SIGNAL_NA, WeatherData.Signal_State);
		assertEquals(WeatherData.SIGNAL_RAIN_NO, WeatherData.Rain_State);
	}

	/**
	 * Opens the share dialog, taps picture i of nine through a fixed id table, and idles the
	 * looper so the share intent or the toast is posted.
	 */
	private void choosePicture(TyphoonMapActivity a, int i) {
		a.findViewById(R.id.btnShare).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(new int[]{R.id.imgPicture0, R.id.imgPicture1, R.id.imgPicture2,
				R.id.imgPicture3, R.id.imgPicture4, R.id.imgPicture5, R.id.imgPicture6, R.id.imgPicture7, R.id.imgPicture8}[i]).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Native graphics mode makes the shared PNG really encode and decode, so its true size can be
	 * checked.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void choosingAPictureSharesItOrSaysNoAppTakesIt() throws Exception {
		setLanguage(2);
		TyphoonMapActivity a = showTyphoonScreen();
		choosePicture(a, 3);
		// The chosen picture index, 3, is kept in Global.iShareTyphoon.
		assertEquals(3, Global.iShareTyphoon);
		Intent send = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The intent is aimed at one package and carries a content URI with read permission
		// granted, so the receiving app can open share.png from the cache.
		assertEquals("com.whatsapp", send.getPackage());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals("share.png", uri.getLastPathSegment());
		FileInputStream in = new FileInputStream(new File(a.getCacheDir(), Global.IMAGE_PATH + "/share.png"));
		Bitmap sent = BitmapFactory.decodeStream(in);
		in.close();
		// The saved image is scaled so its longer side equals IMAGE_SEND_SIZE_MAX.
		assertEquals(Global.IMAGE_SEND_SIZE_MAX, Math.max(sent.getWidth(), sent.getHeight()));

		// checkActivities(true) makes starting an activity that nothing handles fail, so the
		// second share ends in the toast.
		shadowOf(app()).checkActivities(true);
		choosePicture(a, 0);
		assertEquals("没有应用程序可以分享图片", ShadowToast.getTextOfLatestToast());
	}
}
