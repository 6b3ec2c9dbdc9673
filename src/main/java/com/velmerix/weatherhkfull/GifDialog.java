/*
 * Shows a dialog that promotes another app through an animated GIF, but only when that app is not
 * installed. show maps the ad type to a GIF asset, a title and a store link, then returns early if
 * nothing matched. The link goes into Global.link, which both the GIF touch handler and
 * GifDialogListener read later to open the store page. m_ctx and ad are static and are set by
 * show, so bAppExist and the touch handler depend on show having run first; a second call replaces
 * both.
 */
package com.velmerix.weatherhkfull;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class GifDialog {
	private static final String TAG = "GifDialog";
	
    /**
     * Must be assigned before any bAppExist call, because bAppExist gets the PackageManager from
     * it; the touch handler also starts the store activity with it.
     */
    public static Context m_ctx;
    /**
     * Holds the most recently built dialog; the touch handler dismisses whatever this refers to at
     * touch time, not necessarily the dialog it belongs to.
     */
    public static AlertDialog ad;
    
    public static void show(Context ctx, int ad_type) {
    	m_ctx = ctx;
    	LayoutInflater li = LayoutInflater.from(ctx);
        View promptsView = li.inflate(R.layout.gifdialog, null);
        WebView wv = (WebView) promptsView.findViewById(R.id.webview);
        WebSettings wSettings = wv.getSettings();        
        // Wide viewport plus overview mode zoom the page out to fit the view width, and zoom is
        // turned off.
        wSettings.setUseWideViewPort(true);
        wSettings.setLoadWithOverviewMode(true);
        wSettings.setBuiltInZoomControls(false);
        wSettings.setSupportZoom(false);
        
        // An empty gifname means no ad. It stays empty when the type has no branch below (for
        // example GIF_AD_FPF or GIF_AD_CHRISTMASVIDEO) or when the promoted package is already
        // installed.
        String gifname = "";
        String title = "";
        
        // Each branch sets the asset, title and Global.link together, and only when the package is
        // missing, so Global.link keeps its earlier value when nothing is shown.
        if (ad_type == Global.GIF_AD_GM) {
        	if (!bAppExist("com.velmerix.goodmorning")) {
        		gifname = "gifdialog_gm.gif";
        		title = "Try our Good Morning Card, GIF and Video";
        		Global.link = "market://details?id=com.velmerix.goodmorning";
        	}
        }
        else if (ad_type == Global.GIF_AD_GN) {
        	if (!bAppExist("com.velmerix.goodnight2014")) {
        		gifname = "gifdialog_gn.gif";
        		title = "Try our Good Night Card, GIF and Video";
        		Global.link = "market://details?id=com.velmerix.goodnight2014";
        	}
        }
        else if (ad_type == Global.GIF_AD_HB) {
        	if (!bAppExist("com.velmerix.happybirthday")) {
        		gifname = "gifdialog_hb.gif";
        		title = "Try our Happy Birthday Card, GIF and Video";
        		Global.link = "market://details?id=com.velmerix.happybirthday";
        	}
        }
        else if (ad_type == Global.GIF_AD_HB2) {
        	if (!bAppExist("com.velmerix.happybirthday2")) {
        		gifname = "gifdialog_hb2.gif";
        		title = "Try our Happy Birthday Card and Frame";
        		Global.link = "market://details?id=com.velmerix.happybirthday2";
        	}
        }
        else if (ad_type == Global.GIF_AD_HBVIDEO) {
        	if (!bAppExist("com.velmerix.happybirthdayvideo")) {
        		gifname = "gifdialog_hbvideo.gif";
        		title = "Try our Happy Birthday Video";
        		Global.link = "market://details?id=com.velmerix.happybirthdayvideo";
        	}
        }
        else if (ad_type == Global.GIF_AD_AR) {
        	if (!bAppExist("com.velmerix.arphotosticker")) {
        		gifname = "gifdialog_arphotosticker.gif";
        		title = "Try our AR (Augmented Reality) Photo Sticker";
        		Global.link = "market://details?id=com.velmerix.arphotosticker";
        	}
        }
        else if (ad_type == Global.GIF_AD_CONFETTI) {
        	if (!bAppExist("com.velmerix.confetti")) {
        		gifname = "gifdialog_confetti.gif";
        		title = "Try our Video Confetti";
        		Global.link = "market://details?id=com.velmerix.confetti";
        	}
        }
        
        // Returning here skips building the dialog, so ad and Global.link are left as they were.
        if (gifname.length() == 0) {
        	return;
        }
        
        String src = "file:///android_asset/" + gifname;
        String html = "<html><body><object><embed src=\"" + src + "\" width=\"100%\"/></object></body></html>";
        wv.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
        wv.clearCache(true);
        
        // Any touch on the GIF, including the first down event, opens the store link and dismisses
        // the dialog. Returning true consumes the event, so the WebView does not handle it.
        wv.setOnTouchListener(new View.OnTouchListener() {        
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	Log.v(TAG, "download app");
	    		Intent i = new Intent(Intent.ACTION_VIEW);
	    		i.setData(Uri.parse(Global.link));            	
	    		m_ctx.startActivity(i);
	    		ad.dismiss();
	            return true;
	        }
        });
    
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setView(promptsView);
 
        // One listener serves both buttons. Only OK acts; Cancel just lets the dialog close.
        // Global.ENG is passed as the default language.
        GifDialogListener cl = new GifDialogListener(promptsView, ctx, Global.ENG);
        alertDialogBuilder.setPositiveButton("OK", cl);
        alertDialogBuilder.setNegativeButton("Cancel", cl);
 
        // create alert dialog
        ad = alertDialogBuilder.create();
        // show it
        ad.show();
	}
	
	/**
	 * Returns true when getPackageInfo finds the package and false on NameNotFoundException; for
	 * example, "absent" leads to false. It reads m_ctx, so show must set that first.
	 */
	private static boolean bAppExist(String appname) {
		boolean b = true;

		PackageManager pm = m_ctx.getPackageManager();
		try {
			pm.getPackageInfo(appname, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			b = false;
		}
		
		return b;
	}
}
