/*
 * Lets the user add stickers and pick a background photo for the CanvasView. Each sticker becomes
 * an ImageObj appended to the shared Global.vImageObj, and then the canvas is invalidated. A
 * picked photo is decoded into Global.bmBackgroundOrg, and the canvas rebuilds its scaled
 * background from it.
 */
package com.velmerix.weatherhkfull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.io.IOException;
import java.io.InputStream;

/**
 * The sticker screen: CanvasView over a photo, with the stickers of Global.smileyResource.
 */
public class StickerActivity extends Activity {
	private static final int PICK_BACKGROUND = 1;
	private CanvasView canvasView;
	private int nextSticker = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sticker);
		canvasView = (CanvasView) findViewById(R.id.canvasView);
		((Button) findViewById(R.id.btnAddSticker)).setText(Util.selLang("Add Sticker", "加入貼圖", "加入贴图"));
		((Button) findViewById(R.id.btnBackground)).setText(Util.selLang("Photo", "相片", "相片"));
	}

	public void addSticker(View v) {
		// Cycles through the resources: with three of them, successive clicks pick 0, 1, 2, 0 and
		// so on.
		InputStream is = getResources().openRawResource(Global.smileyResource[nextSticker++ % Global.smileyResource.length]);
		Bitmap bm = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ImageObj obj = new ImageObj();
		obj.type = Global.TYPE_STICKER;
		obj.bmImage = bm;
		// The working bitmap starts as the original itself, since the sticker is not yet scaled or
		// rotated.
		obj.bmImageWrk = bm;
		obj.imgWidth = bm.getWidth();
		obj.imgHeight = bm.getHeight();
		obj.x = Global.INITIAL_X;
		obj.y = Global.INITIAL_Y;
		Global.vImageObj.add(obj);
		canvasView.invalidateCanvas();
	}

	public void pickBackground(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_BACKGROUND);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other requests, a cancelled picker and a result without data.
		if (requestCode != PICK_BACKGROUND || resultCode != RESULT_OK || data == null)
			return;
		try {
			InputStream is = getContentResolver().openInputStream(data.getData());
			Global.bmBackgroundOrg = BitmapFactory.decodeStream(is);
			is.close();
			canvasView.createScaledBackground();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
