/*
 * Holds app-wide constants and mutable static state shared across classes: string keys, message
 * codes, language ids, ad type codes, per-language share image tables and image-editing state such
 * as bitmaps, canvas size and object lists. Any class that reads or writes these statics shares
 * one copy. Two helpers turn a number into a drawable resource id by looking up a named field on
 * the generated R.drawable class through reflection, and return 0 when the lookup fails.
 */
package com.velmerix.weatherhkfull;

import android.graphics.Bitmap;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Vector;

public class Global {
	public static final String IMAGE_PATH = "/weatherhkfull";
	public static final int IMAGE_SEND_SIZE_MAX = 480;
	public static int iShareTyphoon = 0;
	public static int iShareEmoji = 0;
    public static final int MSG_SHARE_TYPHOON = 16;
    public static final int MSG_SHARE_EMOJI = 17;
    public static boolean bSendWhatsapp = true;
    
	public static final String COLORDATE = "colordate";
	public static final String COLORWIDGET = "colorwidget";
	public static final String COLORTEMP = "colortemp";
	public static final String COLORWIDGETTEXT = "colorwidgettext";
    private static final String TAG = "Global";
    public static final String SET_COLOR_SRC = "setcolorsrc";
    public static final String REGION = "region";
	public static final int WIDGET_CONFIG_REQUEST = 1;
	 
	
	public static final int REC_REDRAW = 1;
	public static final int REC_UNAVAILABLE = 2;
	public static final int REC_SHOW_MSG = 3;
	
	public static String msg = "";
	/**
	 * The Unicode degree Celsius sign, U+2103.
	 */
	public static String DEGREE = "\u2103";
	
	/**
	 * Language ids run from 0 to 2; language starts as ENG, and GifDialog passes ENG to its
	 * listener.
	 */
	public static final int ENG = 0;
	public static final int CHN = 1;
	public static final int SCH = 2;
	
	public static final int WIDGET_TEXT_BLACK = 0;
	public static final int WIDGET_TEXT_WHITE = 1;	
	
	public static int language = ENG;
	
	
	public static final String LANGUAGE = "language";
	public static final String STORE_REGION_ENG = "region_eng";
	public static final String STORE_REGION_CHN = "region_chn";
	public static final String STORE_REGION_SCH = "region_sch";
	
	public static final String STORE_CARTOON = "cartoon";
	public static final String STORE_CARTOON_LARGE = "cartoon_large";
	public static final String STORE_PREDICT = "predict";
	public static final String STORE_DAYOFWEEK = "dayofweek";
	public static final String STORE_TEMPERATURE = "temperature";
	public static final String STORE_TEMPERATURE_HILO_NEW = "temperature_hilo_new";
	public static final String STORE_HUMIDITY = "humidity";
	public static final String STORE_CONTENT0 = "content0";
	public static final String STORE_CONTENT1 = "content1";
	public static final String STORE_CONTENT2 = "content2";
	public static final String STORE_CONTENT3 = "content3";
	public static final String STORE_CONTENT4 = "content4";
	public static final String STORE_CONTENT5 = "content5";
	public static final String STORE_CONTENT6 = "content6";
	public static final String STORE_CONTENT7 = "content7";
	public static final String STORE_CONTENT8 = "content8";
	public static final String STORE_CONTENT9 = "content9";
	public static final String STORE_LAST_DATETIME = "lastdatetime";
	public static final String STORE_WARNING = "warning";
	
	public static final String HALLOWEEN = "whkfull_new_3";
  
    public static final int EMPTY = -1;
    public static final int AD_1 = 1;
    public static final int AD_2 = 3;
    public static final int AD_3 = 9;
    public static final int AD_4 = 9;
    public static final int AD_5 = 9;
    /**
     * The array lists AD_1 through AD_5 in order, so it holds {1, 3, 9, 9, 9}, with 9 repeated
     * three times.
     */
    public static final int AD[] = {AD_1, AD_2, AD_3, AD_4, AD_5}; 
    public static final int AD_101 = 101;
    public static final int AD_102 = 102;
    public static final int AD_103 = 103;
    public static final int AD_104 = 104;
    public static final int AD_105 = 105;
    
    /**
     * Holds four entries; AD_105 is not among them.
     */
    public static final int AD_1xx[] = {AD_101, AD_102, AD_103, AD_104};
    
    /**
     * GifDialog.show compares its ad_type against these codes. Only HB, GM, GN, HB2, HBVIDEO, AR
     * and CONFETTI have a branch there; any other code makes show return without a dialog.
     */
    public static final int GIF_AD_HB = 201;
    public static final int GIF_AD_GM = 202;
    public static final int GIF_AD_GN = 203;	
    public static final int GIF_AD_HB2 = 204;
    public static final int GIF_AD_HBVIDEO = 205;
    public static final int GIF_AD_AR = 206;
    public static final int GIF_AD_FPF = 207;
    public static final int GIF_AD_CONFETTI = 208;
    public static final int GIF_AD_CHRISTMASVIDEO = 209;
    
    /**
     * Contains only GIF_AD_HB.
     */
    public static final int GIF_AD[] = {GIF_AD_HB};
    /**
     * Empty until GifDialog.show matches an ad. It is read by that dialog's touch handler and by
     * GifDialogListener.
     */
    public static String link = "";
    
    public static Vector<AdDialogData> vAdDialogData = new Vector<AdDialogData>();	
    public static final int MSG_ADDIALOG_DONE = 102;
    
    /**
     * Each language table has nine drawable ids, indexed 0 to 8, in the same order across the
     * English, Chinese and simplified Chinese arrays.
     */
    public static int[] shareImgRes_eng = {R.drawable.share_eng0,R.drawable.share_eng1,R.drawable.share_eng2,R.drawable.share_eng3,R.drawable.share_eng4,R.drawable.share_eng5,R.drawable.share_eng6,
		       R.drawable.share_eng7,R.drawable.share_eng8};
    
    public static int[] shareImgRes_chn = {R.drawable.share_chn0,R.drawable.share_chn1,R.drawable.share_chn2,R.drawable.share_chn3,R.drawable.share_chn4,R.drawable.share_chn5,R.drawable.share_chn6,
	       R.drawable.share_chn7,R.drawable.share_chn8};
                      
    public static int[] shareImgRes_sch = {R.drawable.share_sch0,R.drawable.share_sch1,R.drawable.share_sch2,R.drawable.share_sch3,R.drawable.share_sch4,R.drawable.share_sch5,R.drawable.share_sch6,
	       R.drawable.share_sch7,R.drawable.share_sch8};                      

    
    /**
     * Null until assigned, so reading from it before then throws NullPointerException.
     */
    public static int[] shareImgRes = null;
    public static final int INITIAL_X = 384;
    public static final int INITIAL_Y = 296;
	public static Vector<Integer> vEmojiRes = new Vector<Integer>();		// emoji 
	
    public static final int TYPE_PHOTO = 0;
    /**
     * Derived values: TYPE_STICKER is 0 + 2 = 2 and TYPE_GIF is 2 + 1 = 3, while TYPE_TEMP is
     * fixed at 11.
     */
    public static final int TYPE_STICKER = TYPE_PHOTO + 2;
    public static final int TYPE_GIF = TYPE_STICKER + 1;    
    public static final int TYPE_TEMP = 11;
    
    public static Vector<ImageObj> vImageObj = new Vector<ImageObj>();
    /**
     * Both indices start at -1, which is outside every valid index of vImageObj.
     */
    public static int curImageObj = -1;
    public static int selImageObj = -1;
    
    public static Bitmap bmBackgroundOrg = null;
    public static Bitmap bmBackground = null;
    public static int bmBackgroundWidth = 0;
    public static int bmBackgroundHeight = 0;
    
    public static Bitmap bmFrame = null;
    public static int bmFrameWidth = 0;
    public static int bmFrameHeight = 0;
    
    public static int canvasWidth = 0;
    public static int canvasHeight = 0;
    
	public static int imageSizeMax = 1280;
	public static int imageSizeMin = 100;
	    
    public static final int DEFAULT_COLOR_WIDGET = 0xFFFF6F6F;

    public static TextObj gTextObj = new TextObj();
    public static int fontsize = 0;    
    
    /**
     * This array is empty, as are fontSelection and fonts, so any index into them throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] gifResource = {
    };
    public static final int[] smileyResource = {
    	R.raw.smiley9, R.raw.smiley32, R.raw.smiley39, R.raw.smiley43, R.raw.smiley46, R.raw.smiley75	    	
    };
    
    public static final int[] speechImageResource = {
    	R.drawable.removebubble,
    };
    
    public static final int[] fontSelection = {
    };
    
    public static final String[] fonts = {
    };
    
    /**
     * Builds the field name "pic" plus i (for example, i = 3 gives "pic3") and reads it as a
     * public static int on R$drawable. On any exception it prints the stack trace and returns 0,
     * which is not a valid resource id.
     */
    public static int getCartoonDrawableID(int i) {
		String cartoonName = "pic" + i;
		int id = 0;
		
		try {
			// The class name is hard-coded, so it must match the app's generated R class; if it
			// does not, the lookup fails and the method returns 0.
			Class<?> res = Class.forName("com.velmerix.weatherhkfull.R$drawable");
			Field field = res.getField(cartoonName);
			// For a static field the object argument to getInt is ignored, so passing the Field
			// itself works.
			id = field.getInt(field);
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		return id;
    }   
    
    /**
     * Same reflective lookup with the prefix "large_pic" (for example, i = 3 gives "large_pic3"),
     * returning 0 on failure. It also logs the index and the id it found.
     */
    public static int getLargeCartoonDrawableID(int i) {
		String cartoonName = "large_pic" + i;
		int id = 0;
		
		try {
			Class<?> res = Class.forName("com.velmerix.weatherhkfull.R$drawable");
			Field field = res.getField(cartoonName);
			id = field.getInt(field);
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		Log.v(TAG, "getLargeCartoonDrawableID " + i + " " + id);
		return id;
    }     
    
}
