package com.velmerix.weatherhkfull;

import android.graphics.Bitmap;

import java.util.Vector;

/**
 * An image on CanvasView: bmImage is the original, bmImageWrk the scaled and rotated copy that is
 * drawn at x, y. A GIF keeps its frames in vGifBm, their working copies in vGifBmWrk and their
 * delays in milliseconds in vGifDelay; curGifFrame stays negative until the first draw.
 */
public class ImageObj {
	public int type = Global.TYPE_PHOTO;
	public boolean bGif = false;
	public Bitmap bmImage = null;
	public Bitmap bmImageWrk = null;
	public int alpha = 255;
	public int x = 0, y = 0;
	public int xOffset = 0, yOffset = 0;
	public int imgWidth = 0, imgHeight = 0;
	public float scaleOrg = 1f, scaleNew = 1f;
	public float rotateOrg = 0f, rotateNew = 0f;
	public boolean bFrozen = false;
	public int curGifFrame = -1;
	public long time = 0;
	public int frameCount = 0;
	public Vector<Bitmap> vGifBm = new Vector<Bitmap>();
	public Vector<Bitmap> vGifBmWrk = new Vector<Bitmap>();
	public Vector<Integer> vGifDelay = new Vector<Integer>();
}
