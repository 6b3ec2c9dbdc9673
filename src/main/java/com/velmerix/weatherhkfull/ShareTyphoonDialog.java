/*
 * Shows a dialog of nine share images, whose pictures and title follow Global.language, and
 * reports the picked index to the typhoon map screen. show stores the context and the created
 * dialog in static fields, which the click listeners and showToastMsg read later. Tapping an image
 * or its caption stores that slot's index in Global.iShareTyphoon, posts Global.MSG_SHARE_TYPHOON
 * to TyphoonMapActivity.myHandler and dismisses the dialog.
 */
package com.velmerix.weatherhkfull;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class ShareTyphoonDialog {
	private static final String TAG = "ShareTyphoonDialog";
	/**
	 * Static so the click listeners can dismiss it. Each show call replaces it.
	 */
	public static AlertDialog ad;
	public static Context m_ctx;
	public static void show(Context ctx) {
		m_ctx = ctx;
	    LayoutInflater li = LayoutInflater.from(m_ctx);
	    String title  = "";
	    // The Chinese caption is the default, and only the English branch changes it.
	    String cancel = "取消";
	    if(Global.language==Global.ENG){
	    	title = Global.bSendWhatsapp? "Share by Whatsapp":"Share";
	    	// Global.shareImgRes is overwritten here and must hold at least nine resource ids, one
	    	// for each image slot below.
	    	Global.shareImgRes = Global.shareImgRes_eng;
	    	cancel = "Cancel";

	    }else if(Global.language==Global.CHN){
	    	title = Global.bSendWhatsapp? "Whatsapp 分享":"分享";
	    	Global.shareImgRes = Global.shareImgRes_chn;
	    }else{
	    	title = Global.bSendWhatsapp? "Whatsapp 分享":"分享";
	    	Global.shareImgRes = Global.shareImgRes_sch;
	    }

	    View vShareDialog = li.inflate(R.layout.sharetyphoondialog, null);

	    ImageView imgPic[] = new ImageView[9];
	    imgPic[0] = (ImageView) vShareDialog.findViewById(R.id.imgPicture0);
	    imgPic[1] = (ImageView) vShareDialog.findViewById(R.id.imgPicture1);
	    imgPic[2] = (ImageView) vShareDialog.findViewById(R.id.imgPicture2);
	    imgPic[3] = (ImageView) vShareDialog.findViewById(R.id.imgPicture3);
	    imgPic[4] = (ImageView) vShareDialog.findViewById(R.id.imgPicture4);
	    imgPic[5] = (ImageView) vShareDialog.findViewById(R.id.imgPicture5);
	    imgPic[6] = (ImageView) vShareDialog.findViewById(R.id.imgPicture6);
	    imgPic[7] = (ImageView) vShareDialog.findViewById(R.id.imgPicture7);
	    imgPic[8] = (ImageView) vShareDialog.findViewById(R.id.imgPicture8);
	    
	    TextView tvPicDesc[]  = new TextView[9];
	    tvPicDesc[0] = (TextView) vShareDialog.findViewById(R.id.tvPicture0);
	    tvPicDesc[1] = (TextView) vShareDialog.findViewById(R.id.tvPicture1);
	    tvPicDesc[2] = (TextView) vShareDialog.findViewById(R.id.tvPicture2);
	    tvPicDesc[3] = (TextView) vShareDialog.findViewById(R.id.tvPicture3);
	    tvPicDesc[4] = (TextView) vShareDialog.findViewById(R.id.tvPicture4);
	    tvPicDesc[5] = (TextView) vShareDialog.findViewById(R.id.tvPicture5);
	    tvPicDesc[6] = (TextView) vShareDialog.findViewById(R.id.tvPicture6);
	    tvPicDesc[7] = (TextView) vShareDialog.findViewById(R.id.tvPicture7);
	    tvPicDesc[8] = (TextView) vShareDialog.findViewById(R.id.tvPicture8);


	    for(int i=0;i<imgPic.length;i++){
		    imgPic[i].setImageResource(Global.shareImgRes[i]);
		    // The slot index is carried in the view tag, so one listener shape serves every slot.
		    // The image and caption of the same slot carry the same index.
		    imgPic[i].setTag(new Integer(i));
		    imgPic[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Store the choice before sending MSG_SHARE_TYPHOON, so the handler can read it.
					// TyphoonMapActivity.myHandler must be set.
					Global.iShareTyphoon=(Integer)(v.getTag());
					sendMsg(Global.MSG_SHARE_TYPHOON);
					ad.dismiss();
				}
			});
		    
		    tvPicDesc[i].setClickable(true);
		    tvPicDesc[i].setTag(new Integer(i));
		    tvPicDesc[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Global.iShareTyphoon=(Integer)(v.getTag());
					sendMsg(Global.MSG_SHARE_TYPHOON);
					ad.dismiss();
				}
			});

	    }

	    AlertDialog.Builder adb = new AlertDialog.Builder(m_ctx)
		    .setTitle(title)
		    .setView(vShareDialog)
		    .setNegativeButton(cancel, new EmptyOnClickListener());
	    ad = adb.create();
	    ad.show();
	    
	}
	
	/**
	 * Uses the context saved by the last show call, so show must run first.
	 */
	public static void showToastMsg(String msgEng, String msgTrad, String msgSchi){
		String msg = Util.selLang(msgEng, msgTrad, msgSchi);
		Toast toast = Toast.makeText(m_ctx, msg, Toast.LENGTH_SHORT);
		toast.show();    
	}	
	
	/**
	 * Sends a message whose only content is msgType in its what field.
	 */
	public static void sendMsg(int msgType){
		  Message msg = new Message();
		  msg.what = msgType;
		  TyphoonMapActivity.myHandler.sendMessage(msg);		
	}

}
