/*
 * Handles clicks on both buttons of the GifDialog dialog. On the positive button it opens
 * Global.link with an ACTION_VIEW intent; any other button falls through and leaves only the
 * dialog's own dismissal.
 */
package com.velmerix.weatherhkfull;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

public class GifDialogListener implements DialogInterface.OnClickListener{
	private static final String TAG = "GifDialogListener";
	
    private Context context;
    private View promptView;
    int defaultLang;

    public GifDialogListener(View promptView, Context context, int defaultLang) {
        this.promptView = promptView;
        this.context = context;
        this.defaultLang = defaultLang;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Global.link is read at click time, so it is whatever the most recent GifDialog.show
        // stored.
        if (which == DialogInterface.BUTTON_POSITIVE) {        	  
        	Log.v(TAG, "download app");
    		Intent i = new Intent(Intent.ACTION_VIEW);
    		i.setData(Uri.parse(Global.link));            	
    		context.startActivity(i);
        }
    }
}
