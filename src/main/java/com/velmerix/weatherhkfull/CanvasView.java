/*
 * Composes a picture on screen: a background scaled to fit, then a list of image objects (still
 * images and animated gifs) held in Global.vImageObj, an overlay frame, and handle icons around
 * the selected object. Touches on this view select, drag, lock, delete, pinch-scale and rotate
 * objects, or rotate and resize them with one finger on the corner handle. State shared with other
 * code lives in Global: the object list, the selected index (-1 for none), the canvas size and the
 * size limits. During a gesture only scaleNew/rotateNew change, and the working bitmaps are
 * rebuilt from the source bitmap. When a finger lifts, finishScaleRotateTouch copies them into
 * scaleOrg/rotateOrg, so each gesture is measured from the state at its start. onDraw queues
 * another redraw after 80 ms, and these repeated redraws advance the gif frames.
 */
package com.velmerix.weatherhkfull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class CanvasView extends View {

    private static final String TAG = "CanvasView";

    Paint blackPaint = null;
    Paint paintRect = null;
    Paint paintSize = null;
    Paint paintRotation = null;

    /**
     * DRAG is set on the first finger down. ZOOM is set only when a second finger lands more than
     * 10 px from the first. Any finger lift sets NONE.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;

    PointF start = new PointF();
    PointF mid = new PointF();
    /**
     * Distance and angle between the two fingers when the second one lands; they are the baselines
     * for the pinch scale factor and rotation delta.
     */
    float oldDist = 1f;
    float oldRotate = 0f;
    /**
     * Distance and angle from the selected object's top-left corner to the finger when it went
     * down; they are the baselines for dragging the corner handle.
     */
    float oldDistSingle = 1f;
    float oldRotateSingle = 0f;
    /**
     * True while the current touch started on the bottom-right handle, so moves rotate and resize
     * instead of dragging.
     */
    boolean bRotateSize = false;

    /**
     * Handle icons are drawn 50 px up and left of their corner, and a touch counts as on a handle
     * when it is within 50 px of that corner on both axes.
     */
    static final int bmSizeHalf = 50;

    Context context;

    // icons drawn around the selected image
    Bitmap unlock = null;
    Bitmap resize = null;
    Bitmap lock = null;
    Bitmap del = null;

    /**
     * moveTouch repositions only when the finger is at least 5 px from the object's top-left
     * corner on some axis.
     */
    private static final float TOLERANCE = 5;
    private float gifX;
    private float gifY;
    private static float gifTolerance = 50;

    /**
     * paintSize and paintRotation stay null; Canvas.drawBitmap accepts a null paint and then draws
     * with default settings.
     */
    public CanvasView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

        blackPaint = new Paint();
        blackPaint.setColor(0xff000000);
        paintRect = new Paint();
        paintRect.setColor(Color.GRAY);
        // Half-transparent gray drawn over the selected object's bounds.
        paintRect.setAlpha(128);

        InputStream is = getResources().openRawResource(R.raw.unlock);
        InputStream is1 = getResources().openRawResource(R.raw.size);
        InputStream is2 = getResources().openRawResource(R.raw.lock);
        InputStream is3 = getResources().openRawResource(R.raw.delete);
        unlock = BitmapFactory.decodeStream(is);
        resize = BitmapFactory.decodeStream(is1);
        lock = BitmapFactory.decodeStream(is2);
        del = BitmapFactory.decodeStream(is3);
        // The streams are closed only after all four bitmaps are decoded; an IOException here is
        // only logged.
        try {
            is.close();
            is1.close();
            is2.close();
            is3.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        Log.v(TAG,"onSizeChanged" + w + " , " + h + " , " + oldw + " , " + oldh);
        super.onSizeChanged(w,h,oldw,oldh);
        // The canvas size is stored globally for background scaling and for blanking around the
        // frame.
        Global.canvasWidth = w;
        Global.canvasHeight = h;

        // The longer side bounds a scaled image's width and height; for example, 1080x1920 gives
        // 1920.
        if (w>h)
            Global.imageSizeMax = w;
        else
            Global.imageSizeMax = h;
        invalidate();
    }

    /**
     * Drawing order is background, then objects in list order (later ones on top), then the frame,
     * then either the selection overlay or black blanking.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        int i;
        ImageObj obj;
        int imageType=0;
        boolean bFrameDrawn=false;
        super.onDraw(canvas);

        // The background is drawn unscaled at the origin; createScaledBackground has already sized
        // it to fit.
        if (Global.bmBackground!= null)
            canvas.drawBitmap(Global.bmBackground, 0, 0, null);

        for (i = 0; i < Global.vImageObj.size(); i++)
        {
            obj = Global.vImageObj.get(i);
            imageType=obj.type;
            // the frame is drawn beneath the first sticker or gif
            if (imageType==Global.TYPE_STICKER || imageType==Global.TYPE_GIF)
            {
                if (!bFrameDrawn) {
                    if (Global.bmFrame != null)
                        canvas.drawBitmap(Global.bmFrame, 0, 0, null);
                    bFrameDrawn=true;
                }
            }
            if (!obj.bGif) {
                if (obj.bmImageWrk != null) {
                    Paint paint = new Paint();
                    paint.setAlpha(obj.alpha);
                    canvas.drawBitmap(obj.bmImageWrk, obj.x, obj.y, paint);
                }
            } else {
                // A negative curGifFrame marks a gif not yet started: it shows frame 0 and starts
                // that frame's clock.
                if (obj.curGifFrame < 0) {
                    obj.curGifFrame = 0;
                    obj.time = System.currentTimeMillis();
                    Paint paint = new Paint();
                    paint.setAlpha(obj.alpha);
                    canvas.drawBitmap(obj.vGifBmWrk.get(obj.curGifFrame), obj.x, obj.y, paint);
                } else {
                    long curTime = System.currentTimeMillis();
                    // A frame changes once its delay has passed since the last change, at most one
                    // step per draw, wrapping to 0 after frameCount-1. With a 100 ms delay and
                    // redraws about 80 ms apart, the switch happens on the second redraw.
                    if (obj.time + obj.vGifDelay.get(obj.curGifFrame) < curTime) {
                        // need to update frame
                        if (obj.curGifFrame >= (obj.frameCount - 1))
                            obj.curGifFrame = 0;
                        else
                            obj.curGifFrame++;
                        obj.time = curTime;
                    }
                    Paint paint = new Paint();
                    paint.setAlpha(obj.alpha);
                    canvas.drawBitmap(obj.vGifBmWrk.get(obj.curGifFrame), obj.x, obj.y, paint);
                    Global.vImageObj.set(i, obj);
                }
            }
        }

        // if the frame was not drawn beneath an image, draw it on top:
        if (!bFrameDrawn) {
            if (Global.bmFrame != null)
                canvas.drawBitmap(Global.bmFrame, 0, 0, null);
        }

        // if there is a selected image, draw a frame for it:
        if (Global.selImageObj != -1) {
            obj = Global.vImageObj.get(Global.selImageObj);
            canvas.drawRect(obj.x, obj.y, obj.x + obj.bmImageWrk.getWidth(), obj.y + obj.bmImageWrk.getHeight(), paintRect);
            if (obj.bFrozen)
                canvas.drawBitmap(lock, obj.x - bmSizeHalf, obj.y - bmSizeHalf, paintRotation);
            else
                canvas.drawBitmap(unlock, obj.x - bmSizeHalf, obj.y - bmSizeHalf, paintRotation);
            canvas.drawBitmap(resize, obj.x + obj.bmImageWrk.getWidth() - bmSizeHalf, obj.y + obj.bmImageWrk.getHeight() - bmSizeHalf, paintSize);
            canvas.drawBitmap(del, obj.x + obj.bmImageWrk.getWidth() - bmSizeHalf, obj.y - bmSizeHalf, paintSize);
        } else {
            // if no selected images, and the frame is not the size of the screen then blank out those areas:
            if (Global.bmFrame != null) {
                if (Global.bmFrameWidth < Global.canvasWidth) {
                    canvas.drawRect(Global.bmFrameWidth, 0, Global.canvasWidth, Global.canvasHeight, blackPaint); // any right area exposed
                }
                if (Global.bmFrameHeight < Global.canvasHeight) {
                    canvas.drawRect(0, Global.bmFrameHeight, Global.canvasWidth, Global.canvasHeight, blackPaint); // any bottom area exposed
                }
            }
        }

        // redraw periodically to animate gifs
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            public void run() {
                invalidate();
            }
        }, 80);
    }

    // select, lock, resize or delete the touched object
    private void startTouch(float x, float y)
    {
        boolean bObjFound=false;
        ImageObj obj;
        int x1,y1;

        // check if the coord are inside one of the objects:
        for (int i = Global.vImageObj.size()-1; i >= 0; i--)
        {
            obj = Global.vImageObj.get(i);
            if (obj.x-bmSizeHalf<x && obj.x+obj.bmImageWrk.getWidth()+bmSizeHalf>x
                    && obj.y-bmSizeHalf<y && obj.y+obj.bmImageWrk.getHeight()+bmSizeHalf>y)
            {
                // this object is selected
                bObjFound=true;
                x1=obj.x+obj.bmImageWrk.getWidth();
                y1=obj.y+obj.bmImageWrk.getHeight();
                // check if this is the delete location:
                if (x1-bmSizeHalf<x && x1+bmSizeHalf>x
                        && obj.y-bmSizeHalf<y && obj.y+bmSizeHalf>y)
                {
                    // deleteTouch removes the currently selected index, not necessarily i; with
                    // nothing selected it does nothing.
                    deleteTouch();
                    return;
                } else if (x1-bmSizeHalf<x && x1+bmSizeHalf>x
                        && y1-bmSizeHalf<y && y1+bmSizeHalf>y)
                {
                    // The selection is left unchanged, so later moves act on the already-selected
                    // object.
                    bRotateSize=true;
                    return;
                } else {
                    bRotateSize = false;
                    // check if this is the lock location:
                    if (obj.x - bmSizeHalf < x && obj.x + bmSizeHalf > x
                            && obj.y - bmSizeHalf < y && obj.y + bmSizeHalf > y) {
                        if (obj.bFrozen)
                            obj.bFrozen = false;
                        else
                            obj.bFrozen = true;
                        Global.vImageObj.set(i,obj);
                        Global.selImageObj = -1;
                        return;
                    } else {

                        // if another image already selected, then unselect and do nothing:
                        if (Global.selImageObj != -1) {
                            Global.selImageObj = -1;
                            return;
                        }
                        // this is the newly selected image:
                        Global.selImageObj = i;
                        // The grab point is kept relative to the top-left corner. With the object
                        // at (100,200) and the touch at (130,260), the offsets are (30,60); a
                        // finger later at (200,300) puts the object at (170,240).
                        obj.xOffset = (int) (x - obj.x);
                        obj.yOffset = (int) (y - obj.y);
                        Global.vImageObj.set(i, obj);
                        break;
                    }
                }
            }
        }

        // if no object selected, then unselect
        if (bObjFound==false)
        {
            Global.selImageObj=-1;
        }
    }

    /**
     * This acts only with a selection and no corner-handle gesture in progress.
     */
    private void moveTouch(float x, float y)
    {
        ImageObj obj;
        if (Global.selImageObj>=0 && bRotateSize==false)
        {
            obj = Global.vImageObj.get(Global.selImageObj);
            // can't move if it is frozen
            if (obj.bFrozen)
                return;

            float dx = Math.abs(x - obj.x);
            float dy = Math.abs(y - obj.y);
            if (dx >= TOLERANCE || dy >= TOLERANCE) {
                obj.x = (int)(x - obj.xOffset);
                obj.y = (int)(y - obj.yOffset);
                Global.vImageObj.set(Global.selImageObj,obj);
            }
        }
    }

    // given the scaling factor, calc and scale current object
    private void scaleTouch(float scalingFactor)
    {
        ImageObj obj;
        if (Global.selImageObj>=0)
        {
            obj = Global.vImageObj.get(Global.selImageObj);
            // can't size if lock
            if (obj.bFrozen)
                return;

            float newScaleWidth = obj.scaleOrg * scalingFactor;

            Log.v(TAG,"original scale " + newScaleWidth);

            // if scaled size too big, then restrict to max possible
            if (obj.imgWidth * newScaleWidth> Global.imageSizeMax ||
                    obj.imgHeight * newScaleWidth> Global.imageSizeMax) {
                if (obj.imgWidth > obj.imgHeight)
                    newScaleWidth = (1F * Global.imageSizeMax) / obj.imgWidth;
                else
                    newScaleWidth = (1F * Global.imageSizeMax) / obj.imgHeight;
            }

            // if scaled size too small, then restrict to min possible
            if (obj.imgWidth * newScaleWidth < Global.imageSizeMin ||
                    obj.imgHeight * newScaleWidth < Global.imageSizeMin) {
                if (obj.imgWidth < obj.imgHeight)
                    newScaleWidth = (1F * Global.imageSizeMin) / obj.imgWidth;
                else
                    newScaleWidth = (1F * Global.imageSizeMin) / obj.imgHeight;
            }

            Log.v(TAG,"final scale " + newScaleWidth);

            obj.scaleNew = newScaleWidth;
            // The bitmap is rebuilt from the source bmImage with the full angle and scale, so
            // repeated steps do not compound resampling.
            obj.bmImageWrk = createRotatedScaledBitmap(obj.bmImage, obj.rotateNew, obj.scaleNew);
            scaleGif(obj);
            Global.vImageObj.set(Global.selImageObj,obj);
        }
    }

    /**
     * Degrees are added to rotateOrg, the angle at gesture start, not to the last shown angle.
     */
    private void rotateTouch(float degrees)
    {
        ImageObj obj;
        if (Global.selImageObj>=0)
        {
            obj = Global.vImageObj.get(Global.selImageObj);
            // can't rotate if lock
            if (obj.bFrozen)
                return;
            obj.rotateNew = obj.rotateOrg + degrees;
            obj.bmImageWrk = createRotatedScaledBitmap(obj.bmImage, obj.rotateNew, obj.scaleNew);
            scaleGif(obj);
            Global.vImageObj.set(Global.selImageObj,obj);
        }
    }

    /**
     * The corner handle rotates by the change in angle from the object's top-left corner to the
     * finger and scales by the ratio of their distances. For example, a finger moving from 200 to
     * 300 px away gives a factor of 1.5; clamping matches scaleTouch.
     */
    private void rotateSizeSingle(float degrees, float scalingFactor)
    {
        ImageObj obj;
        if (Global.selImageObj>=0)
        {
            obj = Global.vImageObj.get(Global.selImageObj);
            // can't rotate or size if lock
            if (obj.bFrozen)
                return;

            obj.rotateNew = obj.rotateOrg + degrees;

            float newScaleWidth = obj.scaleOrg * scalingFactor;

            Log.v(TAG,"original scale " + newScaleWidth);

            // if scaled size too big, then restrict to max possible
            if (obj.imgWidth * newScaleWidth> Global.imageSizeMax ||
                    obj.imgHeight * newScaleWidth> Global.imageSizeMax) {
                if (obj.imgWidth > obj.imgHeight)
                    newScaleWidth = (1F * Global.imageSizeMax) / obj.imgWidth;
                else
                    newScaleWidth = (1F * Global.imageSizeMax) / obj.imgHeight;
            }

            // if scaled size too small, then restrict to min possible
            if (obj.imgWidth * newScaleWidth < Global.imageSizeMin ||
                    obj.imgHeight * newScaleWidth < Global.imageSizeMin) {
                if (obj.imgWidth < obj.imgHeight)
                    newScaleWidth = (1F * Global.imageSizeMin) / obj.imgWidth;
                else
                    newScaleWidth = (1F * Global.imageSizeMin) / obj.imgHeight;
            }

            Log.v(TAG,"final scale " + newScaleWidth);

            obj.scaleNew = newScaleWidth;
            obj.bmImageWrk = createRotatedScaledBitmap(obj.bmImage, obj.rotateNew, obj.scaleNew);
            scaleGif(obj);
            Global.vImageObj.set(Global.selImageObj,obj);
        }
    }

    // using the scale factor, create the working list of scaled bitmaps:
    private void scaleGif(ImageObj obj)
    {
        // do this only if this is a gif image:
        if (obj.bGif) {
            Bitmap bm;
            for (int i = 0; i < obj.frameCount; i++) {
                bm = createRotatedScaledBitmap(obj.vGifBm.get(i), obj.rotateNew, obj.scaleNew);
                obj.vGifBmWrk.set(i, bm);
            }
        }
    }

    /**
     * Runs on every finger lift, including one finger of a pinch, making the current scale and
     * angle the baseline for the next gesture.
     */
    private void finishScaleRotateTouch()
    {
        ImageObj obj;
        if (Global.selImageObj>=0)
        {
            obj = Global.vImageObj.get(Global.selImageObj);
            obj.scaleOrg = obj.scaleNew;
            obj.rotateOrg = obj.rotateNew;
            Global.vImageObj.set(Global.selImageObj,obj);
        }
        bRotateSize = false;
    }

    // also de-select the object
    private void deleteTouch()
    {
        if (Global.selImageObj>=0)
        {
            // remove this selected image from the vector list
            Global.vImageObj.remove(Global.selImageObj);
            Global.selImageObj = -1;
            invalidate();
        }
    }

    // redraw the canvas
    public void invalidateCanvas()
    {
        invalidate();
    }

    // unselect a selected image
    public void unselect()
    {
        bRotateSize = false;
        Global.selImageObj = -1;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        boolean bRedraw = false;

        // ACTION_MASK strips the pointer-index bits, so a second finger's down or up matches these
        // cases whichever finger it is.
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                // These baselines are taken before startTouch, from the selection as it stood, so
                // they refer to the selected object when the touch lands on its resize handle.
                oldRotateSingle = rotationSingle(event);
                oldDistSingle = spacingSingle(event);
                start.set(event.getX(), event.getY());
                Log.d(TAG, "mode=DRAG");
                mode = DRAG;
                startTouch(x,y);
                bRedraw = true;         // need to redraw screen
                invalidate();           // to force lock, resize etc
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldRotate = rotation(event);
                oldDist = spacing(event);
                Log.d(TAG, "oldDist=" + oldDist);
                // A pinch starts only with fingers more than 10 px apart, because oldDist later
                // divides the new distance.
                if (oldDist > 10f) {
                    midPoint(mid, event);
                    mode = ZOOM;
                    Log.d(TAG, "mode=ZOOM");
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            // After any lift the mode is NONE, so a finger left on screen does nothing until a new
            // down.
            case MotionEvent.ACTION_UP:
                finishScaleRotateTouch();
                mode = NONE;
                bRedraw = true;         // need to redraw screen
                Log.d(TAG, "mode=NONE");
                invalidate();           // to force lock, resize etc
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode==DRAG)
                {
                    int iMoveX = (int)event.getX();
                    int iMoveY = (int)event.getY();

                    if (bRotateSize)
                        rotateSizeSingle(rotationSingle(event)-oldRotateSingle, spacingSingle(event)/oldDistSingle);
                    else
                        moveTouch(iMoveX, iMoveY);
                    bRedraw = true;         // need to redraw screen
                    invalidate();           // to force lock, resize etc
                } else if (mode==ZOOM)
                {
                    bRedraw = false;
                    float newDist = spacing(event);
                    // Scale is applied only above 10 px spacing. Rotation is applied only once the
                    // angle has moved more than 5 degrees from its start, so small jitter during a
                    // pinch does not rotate.
                    if (newDist > 10f) {
                        scaleTouch(newDist/oldDist);
                        bRedraw = true;
                    }
                    float newRotate = rotation(event);
                    if ((Math.abs(newRotate - oldRotate))>5) {
                        rotateTouch(newRotate - oldRotate);
                        bRedraw = true;
                    }

                    if (bRedraw)
                        invalidate();           // to force lock, resize etc
                }
                break;
        }

        // Every event is consumed so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Distance between pointers 0 and 1; it needs two pointers, which holds on POINTER_DOWN and
     * during ZOOM.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    /**
     * Distance from the selected object's top-left corner to the first finger, or 0 with nothing
     * selected.
     */
    private float spacingSingle(MotionEvent event) {
        float spacing=0f;
        if (Global.selImageObj>=0)
        {
            ImageObj obj = Global.vImageObj.get(Global.selImageObj);
            float x = obj.x - event.getX();
            float y = obj.y - event.getY();
            spacing =(float)Math.sqrt(x * x + y * y);
        }
        return spacing;
    }

    private void midPoint(PointF point, MotionEvent event)
    {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Angle in degrees, from -180 to 180, of the vector from pointer 1 to pointer 0.
     */
    private float rotation(MotionEvent event)
    {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float)Math.toDegrees(radians) ;
    }

    /**
     * Angle in degrees from the first finger to the selected object's top-left corner, or 0 with
     * nothing selected.
     */
    private float rotationSingle(MotionEvent event)
    {
        float rotation=0f;
        if (Global.selImageObj>=0) {
            ImageObj obj = Global.vImageObj.get(Global.selImageObj);
            double delta_x = (obj.x - event.getX());
            double delta_y = (obj.y - event.getY());
            double radians = Math.atan2(delta_y, delta_x);
            rotation = (float) Math.toDegrees(radians);

        }
        return rotation;
    }

    // if there is a background image, scale it to fit the canvas, keeping its aspect ratio
    public void createScaledBackground()
    {
        int bmWidth = Global.bmBackgroundOrg.getWidth();
        int bmHeight = Global.bmBackgroundOrg.getHeight();
        int desiredWidth;
        int desiredHeight;

        float xRatioScreen = 1.0f * Global.canvasWidth / Global.canvasHeight;
        float bmRatio = 1.0f * bmWidth / bmHeight;

        if (xRatioScreen<bmRatio)
        {
            desiredWidth = Global.canvasWidth;
            desiredHeight = (int)(desiredWidth / bmRatio);
        } else {
            desiredHeight = Global.canvasHeight;
            desiredWidth = (int)(desiredHeight * bmRatio);
        }
        Global.bmBackground = Bitmap.createScaledBitmap(Global.bmBackgroundOrg, desiredWidth, desiredHeight, false);
        Global.bmBackgroundWidth = desiredWidth;
        Global.bmBackgroundHeight = desiredHeight;
        invalidate();
    }

    /**
     * The image is scaled, then rotated about the origin, and mapRect gives the rotated bounding
     * box, whose left or top may be negative; the output is sized to that box. For example, 100x50
     * at scale 2 and 90 degrees gives a box 100 wide and 200 tall with left -100.
     */
    private Bitmap createRotatedScaledBitmap(Bitmap imgTosize, float angle, float scale)
    {
        Matrix matrix = new Matrix();  // create a drawing matrix
        // Apply that matrix to the source image to get the requested output.
        matrix.postScale(scale, scale);
        matrix.postRotate(angle);

        Rect srcR = new Rect(0, 0, imgTosize.getWidth(), imgTosize.getHeight());

        RectF srcF = new RectF(0, 0, imgTosize.getWidth(), imgTosize.getHeight());
        RectF deviceR = new RectF(0, 0, imgTosize.getWidth(), imgTosize.getHeight());

        // Calculate the bounds of the source image under the matrix.
        matrix.mapRect(deviceR, srcF);

        // Get width and height of the device rectangle for our bitmap
        int deviceRWidth = Math.round(deviceR.width());
        int deviceRHeight = Math.round(deviceR.height());

        Log.v(TAG,"createRotatedBitmap new width " + deviceRWidth + " " + deviceRHeight);
        Log.v(TAG,"createRotatedBitmap deviceR " + deviceR.left + " " + deviceR.top + " " + deviceR.width() + " " + deviceR.height());

        // Create the new bitmap buffer, clear it to transparent, and create a canvas to draw into it.
        Bitmap bitmap = Bitmap.createBitmap(deviceRWidth, deviceRHeight, Bitmap.Config.ARGB_4444);
        bitmap.eraseColor(0);		//transparent image
        Canvas canvas = new Canvas();
        // setBitmap resets the canvas's matrix, so the bitmap is set before the transforms.
        canvas.setBitmap(bitmap);

        // The translate here, "shifts" the resulting projection to start at 0, 0 for our new bitmap.
        canvas.translate(-deviceR.left, -deviceR.top);
        // Apply the set transform.
        canvas.concat(matrix);
        Paint paint = new Paint();
        // Antialiasing and filtering smooth the edges and pixels of the scaled, rotated result.
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // Source and destination rectangles are the same size, so the whole image is drawn and
        // only the canvas transform changes it.
        canvas.drawBitmap(imgTosize, srcR, srcF, paint);
        // Detach the bitmap from the canvas.
        canvas.setBitmap(null);

        return bitmap;
    }
}
