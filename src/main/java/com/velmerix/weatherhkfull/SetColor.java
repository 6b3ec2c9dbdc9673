/*
 * Lets the user choose the widget's background colour, transparency, text shade and display
 * language, shows them on a preview pad, and saves them. onCreate reads the saved colour and text
 * shade from the "myPrefs" preferences and binds the views and listeners. initDisplay then splits
 * the stored colour into the alpha, red, green and blue fields that the seek bar and colour dialog
 * edit. doFinish copies the checked language into Global.language, writes colour, text shade and
 * language back to preferences, starts the WeatherReader service and closes with RESULT_OK.
 */
package com.velmerix.weatherhkfull;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velmerix.colordialog.AmbilWarnaDialog;

public class SetColor extends Activity{
	TextView tvSettingLabel, tvWidgetColorLabel, tvColorpad, 
	         tvTemp1, tvMaxTemp, tvMinTemp, tvHumid1, tvSeekBarAlpha, tvSelectColor;
    TextView tvRadGrpText;		
	ImageView imgHumid, imgMinTemp, imgMaxTemp;
	SeekBar seekBarAlpha;
    RadioButton langEngRBtn, langChnRBtn, langSchRBtn;
    RadioGroup radGrpText;
    RadioButton rbWhiteText, rbBlackText;
    
	/**
	 * Working copy of the widget colour, split into channels. getColor rebuilds it, so the seek
	 * bar changes only colorAlpha and the colour dialog changes only the other three.
	 */
	int colorRed = 0, colorGreen = 0, colorBlue = 0, colorAlpha = 128;
	/**
	 * colorWidget is the packed ARGB colour loaded from or saved to preferences. colorWidgetText
	 * is Global.WIDGET_TEXT_WHITE or another value, which means black.
	 */
	int colorWidget = 0, colorWidgetText = 0;
	LinearLayout colorpad_layout;

    Button btnFinish, btnCancel;
	private static final String TAG = "SetColor";
	
	/**
	 * True when the activity is started with extra setcolorsrc equal to 1. Then the Save and
	 * Cancel buttons are hidden, and Back still saves through onBackPressed.
	 */
	boolean bCallFromWidgetConfig = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
 	    requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView (R.layout.setcolor);
        
        // Preferences are read before initDisplay, which builds the preview and the channel fields
        // from colorWidget and colorWidgetText.
        getPref();
        getView();
        
        Intent intent = getIntent();
        if(intent!=null){
        	// A missing extra reads as 0, which counts as a normal launch.
        	int src = intent.getIntExtra("setcolorsrc", 0);
        	if(src==1){
        		bCallFromWidgetConfig=true;
        	}else{
        		bCallFromWidgetConfig=false;        		
        	}
        }else{
        	// default
        	bCallFromWidgetConfig=false;        		
        }
        
       
        if(bCallFromWidgetConfig){
            btnFinish.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
        }

        // Runs after getView, so the seek bar and radio group listeners are already attached and
        // fire while initDisplay sets their first state.
        initDisplay();
    
	}
	
    public void getView(){
        langEngRBtn = (RadioButton) findViewById(R.id.langEngRBtn);
        langChnRBtn = (RadioButton) findViewById(R.id.langChnRBtn);
        langSchRBtn = (RadioButton) findViewById(R.id.langSchRBtn);
        
        tvWidgetColorLabel = (TextView) findViewById(R.id.tvWidgetColorLabel);
        tvSettingLabel     = (TextView) findViewById(R.id.tvSettingLabel);        
        btnFinish         = (Button) findViewById(R.id.btnFinish);
        btnCancel         = (Button) findViewById(R.id.btnCancel);
        
        colorpad_layout = (LinearLayout) findViewById (R.id.colorpad_layout);
        tvTemp1    = (TextView) findViewById (R.id.tvTemp1);
        tvHumid1   = (TextView) findViewById (R.id.tvHumid1);
        tvMinTemp  = (TextView) findViewById (R.id.tvMinTemp);
        tvMaxTemp  = (TextView) findViewById (R.id.tvMaxTemp);
        
    	imgHumid   = (ImageView) findViewById (R.id.imgHumid);
    	imgMinTemp = (ImageView) findViewById (R.id.imgMinTemp);
    	imgMaxTemp = (ImageView) findViewById (R.id.imgMaxTemp);
    	
    	tvSelectColor = (TextView) findViewById (R.id.tvSelectColor);
        tvSeekBarAlpha = (TextView) findViewById (R.id.tvSeekBarAlpha);
        
        
        seekBarAlpha   = (SeekBar)findViewById(R.id.seekAlpha);
        
        setListener();
        
        tvRadGrpText   = (TextView) findViewById(R.id.tvRadGrpText);
        radGrpText = (RadioGroup) findViewById (R.id.radGrpText);
        rbWhiteText = (RadioButton) findViewById (R.id.rbWhiteText);
        rbBlackText = (RadioButton) findViewById (R.id.rbBlackText);
        
        radGrpText.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
            	if(checkedId==R.id.rbWhiteText){
            		// Only the white button maps to white. Every other id gives black.
            		colorWidgetText=Global.WIDGET_TEXT_WHITE;
            	}else{
            		colorWidgetText=Global.WIDGET_TEXT_BLACK;
            	}
            	setColorpadTextColor();
        }});  
    }
    
    /**
     * Applies the current text shade to the preview. WIDGET_TEXT_WHITE gives white text with the
     * white_ icons; any other value gives black text with the plain icons.
     */
    private void setColorpadTextColor(){
    	if(colorWidgetText==Global.WIDGET_TEXT_WHITE){
    		tvTemp1.setTextColor    (Color.WHITE);
    		tvHumid1.setTextColor   (Color.WHITE);
    		tvMinTemp.setTextColor  (Color.WHITE);
    		tvMaxTemp.setTextColor  (Color.WHITE);        		
    		imgHumid.setImageResource(R.drawable.white_water);
    		imgMinTemp.setImageResource(R.drawable.white_down);
    		imgMaxTemp.setImageResource(R.drawable.white_up);
        }else{
    		tvTemp1.setTextColor    (Color.BLACK);
    		tvHumid1.setTextColor   (Color.BLACK);
    		tvMinTemp.setTextColor  (Color.BLACK);
    		tvMaxTemp.setTextColor  (Color.BLACK);        		
    		imgHumid.setImageResource(R.drawable.water);
    		imgMinTemp.setImageResource(R.drawable.down);
    		imgMaxTemp.setImageResource(R.drawable.up);
        }
    }
	
    public void setListener(){

    	seekBarAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
    		@Override  
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The progress value is used directly as the alpha channel, and red, green and
				// blue stay as they are.
				colorAlpha=progress;
				colorpad_layout.setBackgroundColor(getColor());

			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
    		
    	});
    }
    
    /**
     * Packs the four channel fields into one ARGB int. For example, alpha 128, red 255, green 0
     * and blue 0 give 0x80FF0000, a half-transparent red.
     */
    public int getColor(){
    	return Color.argb(colorAlpha, colorRed, colorGreen, colorBlue);
    }

    public void setColorPadColor(int color){
		colorpad_layout.setBackgroundColor(color);
    }
    
    public void initDisplay(){
        if(Global.language==Global.ENG){
            langEngRBtn.setChecked(true);
            showEngDisp();
        }else if(Global.language==Global.CHN){
	        langChnRBtn.setChecked(true);
	        showChnDisp();
	    }else{
	        langSchRBtn.setChecked(true);
	        showSchDisp();
	    }
        
        // color pad
		setColorPadColor(colorWidget);
		setColorpadTextColor();
		
        // The channels are unpacked before setProgress below, because that call can trigger
        // onProgressChanged. That listener repaints with getColor, so it needs these fields
        // already set.
        colorAlpha = Color.alpha(colorWidget);
        colorRed   = Color.red(colorWidget);
        colorGreen = Color.green(colorWidget);
        colorBlue  = Color.blue(colorWidget);
        seekBarAlpha.setProgress(colorAlpha);

        // Sets both buttons so the radio group matches colorWidgetText. Its listener then writes
        // the same value back.
        if(colorWidgetText ==Global.WIDGET_TEXT_WHITE){
        	rbWhiteText.setChecked(true);
            rbBlackText.setChecked(false);
        }else{
        	rbWhiteText.setChecked(false);
            rbBlackText.setChecked(true);	
        }
    }

	/**
	 * Called from the Save button and from onBackPressed with a null view, which this method does
	 * not read.
	 */
	public void doFinish(View view) {
		// The language comes from the radio buttons, not from the last showEng, showChn or showSch
		// call. If neither English nor traditional Chinese is checked, it falls to simplified
		// Chinese.
		if(langEngRBtn.isChecked()){
	    	Global.language=Global.ENG;
	    }else if(langChnRBtn.isChecked()){
	    	Global.language=Global.CHN;
	    }else{
	    	Global.language=Global.SCH;
	    }


		// Saving comes first, so the values are committed before the WeatherReader service is
		// started.
		storePref();
		getWeatherHTML();
		setResult(Activity.RESULT_OK);
		finish();
	}
	public void doCancel(View view) {
		finish();
	}
	
	/**
	 * Opens the colour dialog with the full current colour. On OK only red, green and blue are
	 * taken, so the transparency set on the seek bar is kept. Cancel changes nothing.
	 */
	public void selectColor(View v){
		AmbilWarnaDialog rpd = new AmbilWarnaDialog(this,getColor(), false, 
				new AmbilWarnaDialog.OnAmbilWarnaListener() {
					
					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						colorRed = Color.red(color);
						colorGreen = Color.green(color);
						colorBlue = Color.blue(color);
						colorpad_layout.setBackgroundColor(getColor());
						
					}
					
					@Override
					public void onCancel(AmbilWarnaDialog dialog) {
						
					}
				}
				);
		rpd.show();
    }
	
	public void getPref(){
	    SharedPreferences myPrefs = this.getSharedPreferences("myPrefs", MODE_PRIVATE);
	    colorWidget     = myPrefs.getInt("colorwidget", Global.DEFAULT_COLOR_WIDGET);
	    // WIDGET_TEXT_WHITE means white text and icons. Any other value means black.
	    colorWidgetText = myPrefs.getInt("colorwidgettext", Global.WIDGET_TEXT_WHITE);
	}
	
    /**
     * These click handlers relabel the screen without changing Global.language. The choice is
     * stored only when doFinish reads the radio buttons.
     */
    public void showEng(View v){
    	showEngDisp();
	}
    public void showChn(View v){
    	showChnDisp();
	}
    
    public void showSch(View v){
    	showSchDisp();
	}
    
    
    private void showEngDisp(){
    	tvSettingLabel.setText("Settings");
    	tvWidgetColorLabel.setText("Widget Color");
    	btnFinish.setText("Save");
    	btnCancel.setText("Cancel");
    	tvRadGrpText.setText("Text");
    	rbWhiteText.setText("White");
    	rbBlackText.setText("Black");
    	tvSeekBarAlpha.setText("Transparency");
    	tvSelectColor.setText("Color");
    }
    
    private void showChnDisp(){
    	tvSettingLabel.setText("設置");
    	tvWidgetColorLabel.setText("部件顏色");
    	btnFinish.setText("儲存");
    	btnCancel.setText("取消");
    	tvRadGrpText.setText("文字顏色");
    	rbWhiteText.setText("白色");
    	rbBlackText.setText("黑色");
    	tvSeekBarAlpha.setText("透明");
    	tvSelectColor.setText("顏色");
    }
    
    private void showSchDisp(){
    	tvSettingLabel.setText("设置");
    	tvWidgetColorLabel.setText("部件颜色");
    	btnFinish.setText("储存");
    	btnCancel.setText("取消");
    	tvRadGrpText.setText("文字颜色");
    	rbWhiteText.setText("白色");
    	rbBlackText.setText("黑色");
    	tvSeekBarAlpha.setText("透明");
    	tvSelectColor.setText("颜色");
    }  
    
	public void storePref(){
	    SharedPreferences myPrefs = this.getSharedPreferences("myPrefs", MODE_PRIVATE);
	    SharedPreferences.Editor editor = myPrefs.edit();
	    
	    // Re-packs the channels so the saved colour holds both the dialog colour and the seek bar
	    // alpha.
	    colorWidget   = getColor();
    	editor.putInt("colorwidget",     colorWidget);
    	editor.putInt("colorwidgettext", colorWidgetText);
    	editor.putInt("language",        Global.language);
	    // commit writes synchronously before it returns.
	    editor.commit();
	}
	
	public void getWeatherHTML(){
		// start the weather reader service
		Intent intent = new Intent(this, WeatherReader.class);	
		startService(intent);
	}    
    
	@Override
	public void onBackPressed() {
		// Back saves like the Save button, so the widget-config launch, which hides that button,
		// still keeps the user's choices.
		doFinish(null);
	    super.onBackPressed();
	}	    

}
