/*
 * Shows the current tropical cyclone signal, the rainstorm warning, the cyclone map with a zoom
 * toggle and, when any exist, the special weather tips, all read from WeatherData. onCreate reads
 * the stored language first so the button labels match it, then starts TyphoonReader. The static
 * handler redraws on REC_REDRAW. On MSG_SHARE_TYPHOON it sends the picture
 * Global.shareImgRes[Global.iShareTyphoon]. The share button itself only opens ShareTyphoonDialog.
 */
package com.velmerix.weatherhkfull;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The tropical cyclone and rainstorm signals, the cyclone map and the special weather tips that
 * TyphoonReader reads, and pictures to share.
 */
public class TyphoonMapActivity extends Activity {
	public static Handler myHandler;
	/**
	 * Signal_State values in the order of their codes in WeatherData.WARNING_CODE.
	 */
	private static final int[] SIGNALS = {WeatherData.SIGNAL_1, WeatherData.SIGNAL_3, WeatherData.SIGNAL_8NE,
			WeatherData.SIGNAL_8NW, WeatherData.SIGNAL_8SE, WeatherData.SIGNAL_8SW, WeatherData.SIGNAL_9, WeatherData.SIGNAL_10};
	/**
	 * True while the zoomed-in map is shown; reset whenever redraw puts the normal map back.
	 */
	private boolean bZoomIn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.typhoon_map);
		Global.language = getSharedPreferences("myPrefs", MODE_PRIVATE).getInt("language", Global.CHN);
		((Button) findViewById(R.id.btnTips)).setText(Util.selLang("Tips", "提示", "提示"));
		((Button) findViewById(R.id.btnShare)).setText(Util.selLang("Share", "分享", "分享"));
		myHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == Global.REC_REDRAW)
					redraw();
				else if (msg.what == Global.MSG_SHARE_TYPHOON)
					sharePicture(Global.shareImgRes[Global.iShareTyphoon]);
			}
		};
		startService(new Intent(this, TyphoonReader.class));
	}

	private void redraw() {
		String signal = "";
		// Every entry is checked, so if several matched, the last would win. No match leaves
		// signal empty, which blanks the signal image and text.
		for (int i = 0; i < SIGNALS.length; i++)
			if (WeatherData.Signal_State == SIGNALS[i])
				signal = WeatherData.WARNING_CODE[i];
		showSignal(R.id.imgSignal, R.id.tvSignal, signal, Util.selLang("Tropical cyclone signal ", "熱帶氣旋警告信號 ", "热带气旋警告信号 "),
				signal.length() == 0 ? "" : signal.substring(2).toUpperCase());
		// Rain codes follow the eight signal codes in WARNING_CODE. For example, Rain_State 2
		// reads WARNING_CODE[9] and colour[2], giving "Rainstorm warning Red" in English. colour
		// is indexed by Rain_State directly, so Rain_State must lie in 0 to 3.
		String rain = WeatherData.Rain_State == WeatherData.SIGNAL_RAIN_NO ? "" : WeatherData.WARNING_CODE[7 + WeatherData.Rain_State];
		String[] colour = {"", Util.selLang("Amber", "黃色", "黄色"), Util.selLang("Red", "紅色", "红色"), Util.selLang("Black", "黑色", "黑色")};
		showSignal(R.id.imgRain, R.id.tvRain, rain, Util.selLang("Rainstorm warning ", "暴雨警告信號 ", "暴雨警告信号 "),
				colour[WeatherData.Rain_State]);

		TextView tvNoTyphoon = (TextView) findViewById(R.id.tvNoTyphoon);
		ImageView imgTyphoon = (ImageView) findViewById(R.id.imgTyphoon);
		if (WeatherData.Typhoon_State == WeatherData.TYPHOON_YES) {
			tvNoTyphoon.setText("");
			bZoomIn = false;
			imgTyphoon.setImageBitmap(WeatherData.bmTyphoon);
		} else {
			tvNoTyphoon.setText(Util.selLang("No tropical cyclone is near", "附近沒有熱帶氣旋", "附近没有热带气旋"));
			imgTyphoon.setImageBitmap(null);
		}
		findViewById(R.id.btnTips).setVisibility(WeatherData.sSpecialWeatherTips.length() > 0 ? View.VISIBLE : View.GONE);
	}

	private void showSignal(int imgId, int tvId, String code, String label, String name) {
		ImageView img = (ImageView) findViewById(imgId);
		// Resource 0 clears the image when there is no code.
		img.setImageResource(code.length() == 0 ? 0 : ConfigureWidgetActivity4x2.getWarningDrawableID(code));
		((TextView) findViewById(tvId)).setText(code.length() == 0 ? "" : label + name);
	}

	public void zoom(View v) {
		if (WeatherData.Typhoon_State != WeatherData.TYPHOON_YES)
			return;
		// Toggles between the two bitmaps. The clicked view is cast to ImageView, so it must be
		// the map's image.
		bZoomIn = !bZoomIn;
		((ImageView) v).setImageBitmap(bZoomIn ? WeatherData.bmTyphoonZoomIn : WeatherData.bmTyphoon);
	}

	public void showTips(View v) {
		WeatherTips.show(Util.selLang("Special Weather Tips", "特別天氣提示", "特别天气提示"), WeatherData.sSpecialWeatherTips, this);
	}

	public void share(View v) {
		ShareTyphoonDialog.show(this);
	}

	/**
	 * Sends the picture, scaled to at most Global.IMAGE_SEND_SIZE_MAX px, as a content URI.
	 */
	private void sharePicture(int resId) {
		try {
			Bitmap bm = BitmapFactory.decodeResource(getResources(), resId);
			// Never scales up. With a limit of 600, a 1200 by 800 picture gets scale 0.5 and
			// becomes 600 by 400, while a picture smaller than the limit keeps scale 1.
			float scale = Math.min(1f, (float) Global.IMAGE_SEND_SIZE_MAX / Math.max(bm.getWidth(), bm.getHeight()));
			bm = Bitmap.createScaledBitmap(bm, Math.round(bm.getWidth() * scale), Math.round(bm.getHeight() * scale), true);
			File dir = new File(getCacheDir(), Global.IMAGE_PATH);
			dir.mkdirs();
			File file = new File(dir, "share.png");
			FileOutputStream out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// The authority must match a FileProvider declared for this package. The read-grant
			// flag below lets the receiving app open the URI.
			Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// Limits the send to that one app. If it is not installed, startActivity throws
			// ActivityNotFoundException and the toast is shown.
			if (Global.bSendWhatsapp)
				intent.setPackage("com.whatsapp");
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ShareTyphoonDialog.showToastMsg("No app can share the picture", "沒有應用程式可以分享圖片", "没有应用程序可以分享图片");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
