/*
 * Drives CanvasView with synthetic touch events on one 200x200 sticker spanning x 384 to 584 and y
 * 296 to 496, centred at (484, 396). The tests use its top-left corner to lock it, its top-right
 * corner to delete it and its bottom-right corner to resize and turn it, each after a centre tap
 * selects it. NATIVE graphics mode renders real bitmap pixels, which the last test reads.
 */
package com.velmerix.weatherhkfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;

import hkostub.AndroidHost;

/** The sticker screen: a 200x200 sticker added at Global.INITIAL_X, INITIAL_Y (384, 296). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasViewTest extends AppTestBase {
	private CanvasView canvas;

	private ImageObj addSticker() {
		StickerActivity a = Robolectric.buildActivity(StickerActivity.class).setup().get();
		AndroidHost.settle();
		canvas = (CanvasView) a.findViewById(R.id.canvasView);
		a.findViewById(R.id.btnAddSticker).performClick();
		return Global.vImageObj.get(0);
	}

	private void touch(int action, float x, float y) {
		// The event has down and event times of 0 and no meta state. Recycling returns it to the
		// pool once dispatched.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		canvas.dispatchTouchEvent(e);
		e.recycle();
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void tapSelectsAndMoveDrags() {
		ImageObj sticker = addSticker();
		assertEquals(Global.TYPE_STICKER, sticker.type);
		assertEquals(200, sticker.imgWidth);
		touch(MotionEvent.ACTION_DOWN, 484, 396);
		assertEquals(0, Global.selImageObj);
		// A move of (100, 50) shifts the sticker from (384, 296) to (484, 346).
		touch(MotionEvent.ACTION_MOVE, 584, 446);
		touch(MotionEvent.ACTION_UP, 584, 446);
		assertEquals(484, sticker.x);
		assertEquals(346, sticker.y);
		// A second tap on it unselects.
		tap(684, 446);
		assertEquals(-1, Global.selImageObj);
	}

	@Test
	public void lockCornerFreezesAgainstDragPinchAndTurn() {
		ImageObj sticker = addSticker();
		tap(484, 396);
		// (390, 300) is just inside the top-left corner; freezing also drops the selection.
		tap(390, 300);
		assertTrue(sticker.bFrozen);
		assertEquals(-1, Global.selImageObj);
		touch(MotionEvent.ACTION_DOWN, 484, 396);
		// A new press selects the frozen sticker again, but dragging by (200, 200) leaves x at
		// 384.
		touch(MotionEvent.ACTION_MOVE, 684, 596);
		assertEquals(0, Global.selImageObj);
		assertEquals(384, sticker.x);
		// A second finger on the locked sticker neither resizes nor rotates it.
		pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 684, 596, 584, 596);
		// The fingers go from 100 pixels apart to about 360 apart at a new angle, yet scale and
		// rotation stay put.
		pinch(MotionEvent.ACTION_MOVE, 784, 696, 484, 496);
		assertEquals(1f, sticker.scaleNew, 0.001f);
		assertEquals(0f, sticker.rotateNew, 0.001f);
	}

	private void pinch(int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		ids[1].id = 1;
		at[0].x = x0;
		at[0].y = y0;
		at[1].x = x1;
		at[1].y = y1;
		MotionEvent e = MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1f, 1f, 0, 0, 0, 0);
		canvas.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void sizeCornerScalesAndRotatesWithinLimits() {
		ImageObj sticker = addSticker();
		tap(484, 396);
		// From (200, 200) off the sticker's corner to (-400, 400): twice as far, a quarter turn on.
		touch(MotionEvent.ACTION_DOWN, 584, 496);
		touch(MotionEvent.ACTION_MOVE, -16, 696);
		assertEquals(2f, sticker.scaleNew, 0.001f);
		assertEquals(90f, sticker.rotateNew, 0.001f);
		assertEquals(400, sticker.bmImageWrk.getWidth());
		// Ten times the first distance would give scale 20, but it is held at imageSizeMax over
		// the 200-pixel width.
		touch(MotionEvent.ACTION_MOVE, 384 - 4000, 296 + 4000);
		assertEquals(Global.imageSizeMax / 200f, sticker.scaleNew, 0.001f);
		// (374, 306) is (-10, 10) from the corner, one twentieth of the first distance. Scale
		// therefore stops at the lower limit, which UP then stores in scaleOrg.
		touch(MotionEvent.ACTION_MOVE, 374, 306);
		touch(MotionEvent.ACTION_UP, 374, 306);
		assertEquals(Global.imageSizeMin / 200f, sticker.scaleOrg, 0.001f);
		assertEquals(100, sticker.bmImageWrk.getHeight());
		assertEquals(384, sticker.x);
	}

	@Test
	public void deleteCornerRemoves() {
		addSticker();
		// While unselected, a tap on the delete corner removes nothing.
		tap(584, 296);
		assertEquals(1, Global.vImageObj.size());
		tap(484, 396);
		tap(580, 300);
		assertTrue(Global.vImageObj.isEmpty());
		assertEquals(-1, Global.selImageObj);
	}

	@Test
	public void rotatedScaledBitmapIsWhollyPainted() throws Exception {
		addSticker();
		Bitmap src = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.RED);
		Method m = CanvasView.class.getDeclaredMethod("createRotatedScaledBitmap", Bitmap.class, float.class, float.class);
		m.setAccessible(true);
		Bitmap out = (Bitmap) m.invoke(canvas, src, 90f, 2f);
		// The 100x50 source doubled to 200x100 and turned a quarter gives 100 by 200. Every one of
		// its 20000 pixels must be non-transparent, so no corner is left unpainted.
		assertEquals(100, out.getWidth());
		assertEquals(200, out.getHeight());
		int[] pixels = new int[20000];
		out.getPixels(pixels, 0, 100, 0, 0, 100, 200);
		for (int p : pixels)
			assertFalse(Color.alpha(p) == 0);
	}
}
