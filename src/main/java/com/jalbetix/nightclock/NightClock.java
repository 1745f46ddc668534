/*
 * Full-screen, dimmed clock activity that shows hour and minute, optionally the system's
 * next-alarm text, in a chosen colour and typeface, and can draw both upside down. onCreate
 * restores settings from two preference stores, registers mIntentReceiver for time, timezone and
 * dock broadcasts, and starts a once-per-second background thread; onDestroy undoes both. Each
 * time broadcast re-renders through updateTime, which also rescales the text to the screen width,
 * and setTextFont, the menu and the colour dialog all lead back to updateTime or the two
 * UpsideDownText views. The notification-mute preference is applied in onStart and onResume and
 * undone in onStop, using the volume and vibrate setting captured in onCreate.
 */
package com.jalbetix.nightclock;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.evtazo.R;

import java.util.Calendar;
import java.util.List;

public class NightClock extends Activity {
	/**
	 * Private store for textColor, textFont and ringMute; notificationMute, upsideDown and
	 * showNextAlarm live in the default shared preferences, so each key must be read and written
	 * against the store it was first saved in.
	 */
	public static final String PREFS_NAME = "NightClockPrefsFile";
	/**
	 * Set on a desk-dock broadcast, so an undock event closes the activity only if this instance
	 * saw the device docked.
	 */
	private boolean inDock = false;
   	private static AudioManager audioManager;
   	private NotificationManager nm;
	
	private final Handler mHandler = new Handler();
	private UpsideDownText mTimeDisplay;
	private UpsideDownText mNextAlarm;
	 
	private Calendar mCalendar;
	private int origNotification;
	private int origNotificationVib;
	private boolean showNextAlarm;
	private boolean upsideDown;
	private boolean notificationMute;
	private boolean ringMute;
	public Button button1;
	public Button button2;
	/**
	 * Flipped once a second by update().
	 */
	public Boolean blinkOn;
	/**
	 * Joins hour and minutes in 24-hour mode; update() splits the displayed text on a colon and
	 * reads both halves, so the text must keep one.
	 */
	public  String dwukropek;
	
	public  int textColor;
	/**
	 * Holds one of the FONT_ codes, saved by number in onStop.
	 */
	public  int textFont;
	
	public AdView adview;
	
	/**
	 * Default shared preferences; onStop writes the three settings read from here back through
	 * editor2.
	 */
	SharedPreferences prefs;
	Thread myThread;
	
	/**
	 * Menu item ids; Menu.FIRST is 1, so the chain gives MENU_ALARM 1, MENU_TEXT_COLOR 2,
	 * MENU_TEXT_FONT_Xmas 3 and so on up to MENU_TEXT_FONT_Trone 20.
	 */
	final int MENU_ALARM  = Menu.FIRST;
	final int MENU_TEXT_COLOR  = MENU_ALARM +1;
	final int MENU_TEXT_FONT_Xmas = MENU_TEXT_COLOR+1;
	final int MENU_TEXT_FONT_NORMAL = MENU_TEXT_FONT_Xmas+1;
	final int MENU_TEXT_FONT_SEGMENT = MENU_TEXT_FONT_NORMAL+1;
	final int MENU_TEXT_FONT_Z1 = MENU_TEXT_FONT_SEGMENT+1;
	final int MENU_TEXT_FONT_China1 = MENU_TEXT_FONT_Z1+1;
	final int MENU_TEXT_FONT_China2 = MENU_TEXT_FONT_China1+1;
	final int MENU_TEXT_FONT_China3 = MENU_TEXT_FONT_China2+1;
	final int MENU_TEXT_FONT_COMPUTER = MENU_TEXT_FONT_China3+1;
	final int MENU_TEXT_FONT_Digital1 = MENU_TEXT_FONT_COMPUTER+1;
	final int MENU_TEXT_FONT_Digital2 = MENU_TEXT_FONT_Digital1+1;
	final int MENU_TEXT_FONT_Hitman = MENU_TEXT_FONT_Digital2+1;
	final int MENU_TEXT_FONT_LCD = MENU_TEXT_FONT_Hitman+1;
	final int MENU_TEXT_FONT_Party = MENU_TEXT_FONT_LCD+1;
	final int MENU_TEXT_FONT_Snowman = MENU_TEXT_FONT_Party+1;
	final int MENU_TEXT_FONT_Starcraft = MENU_TEXT_FONT_Snowman+1;
	final int MENU_TEXT_FONT_StarWars = MENU_TEXT_FONT_Starcraft+1;
	final int MENU_TEXT_FONT_Terminator = MENU_TEXT_FONT_StarWars+1;
	final int MENU_TEXT_FONT_Trone = MENU_TEXT_FONT_Terminator+1;
	/**
	 * Evaluates to 6, the same value as MENU_TEXT_FONT_Z1, so one switch over item ids cannot hold
	 * case labels for both; onOptionsItemSelected has none for Z1 and reaches that face through
	 * MENU_TEXT_FONT_COMPUTER2 (21).
	 */
	final int MENU_ADVANCED = MENU_ALARM+5;
	final int MENU_TEXT_FONT_COMPUTER2 = MENU_TEXT_FONT_Trone+1;
	
	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	final int DIALOG_COLOR_PICKER = 1;
	
	
	/**
	 * Typeface codes saved under textFont, separate from the menu ids (FONT_Xmas is 1, its menu id
	 * 3); FONT_NORMAL, 2, is the default, and renumbering changes what previously saved values
	 * select.
	 */
	final int FONT_Xmas = 1;
	final int FONT_NORMAL = FONT_Xmas+1;
	final int FONT_SEGMENT = FONT_NORMAL+1;
	final int FONT_Z1 = FONT_SEGMENT+1;
	final int FONT_China1 = FONT_Z1+1;
	final int FONT_China2 = FONT_China1+1;
	final int FONT_China3 = FONT_China2+1;
	final int FONT_COMPUTER = FONT_China3+1;
	final int FONT_Digital1 = FONT_COMPUTER+1;
	final int FONT_Digital2 = FONT_Digital1+1;
	final int FONT_Hitman = FONT_Digital2+1;
	final int FONT_LCD = FONT_Hitman+1;
	final int FONT_Party = FONT_LCD+1;
	final int FONT_Snowman = FONT_Party+1;
	final int FONT_Starcraft = FONT_Snowman+1;
	final int FONT_StarWars = FONT_Starcraft+1;
	final int FONT_Terminator = FONT_StarWars+1;
	final int FONT_Trone = FONT_Terminator+1;
	
	/**
	 * Applies the picked colour to both views at once; it reaches storage only when onStop writes
	 * textColor.
	 */
	private ColorPickerDialog.OnColorChangedListener mColorChangedListener = new ColorPickerDialog.OnColorChangedListener(){
		@Override
		public void colorChanged(int color) {
			textColor = color;
			mTimeDisplay.setTextColor(textColor);
			mNextAlarm.setTextColor(textColor);
		}
	};

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// The window's screenBrightness of 0.01 keeps the display near its dimmest while this
		// activity is in front, without changing the system setting.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness  = 0.01f;
        window.setAttributes(lp);

		// The view lookups below need this layout to be inflated first.
		setContentView(R.layout.main);

		nm = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		audioManager = (AudioManager)getSystemService(AUDIO_SERVICE); 

		mTimeDisplay = (UpsideDownText)findViewById(R.id.rowone);
		mNextAlarm   = (UpsideDownText)findViewById(R.id.nextalarm);
	
	    prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    
	    // Restore preferences
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	    // Falls back to the opaque_red colour resource when no colour was saved yet.
	    textColor = settings.getInt("textColor", getResources().getColor(R.color.opaque_red ));
	    mTimeDisplay.setTextColor(textColor);
	    mNextAlarm.setTextColor(textColor);
	    ringMute = settings.getBoolean("ringMute",false);
	    notificationMute = prefs.getBoolean("notificationMute",false);
	    upsideDown = prefs.getBoolean("upsideDown",false);
	    showNextAlarm = prefs.getBoolean("showNextAlarm",false);
	    // Captured here, before onStart can mute the stream, so these hold the levels to restore.
	    origNotification = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
	    origNotificationVib =  audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION);
	    
		mCalendar = Calendar.getInstance();

		// Registered in code, which is the only way ACTION_TIME_TICK is delivered; onDestroy
		// unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_DOCK_EVENT);
		registerReceiver(mIntentReceiver, filter);
	    // Must be set before the first updateTime call, which concatenates it into the time text.
	    dwukropek = ":";
	    
	    // The ad is requested now but stays hidden until the options menu opens.
	    adview = (AdView) findViewById(R.id.adView);
	    adview.loadAd(new AdRequest());
	    adview.setVisibility(View.INVISIBLE);
        blinkOn = true;
	    // Runs CountDownRunner until onDestroy interrupts it.
	    Runnable runnable = new CountDownRunner();
	    myThread = new Thread(runnable);
	    myThread.start();
	    
	    button1 = (Button) findViewById(R.id.button1);
	    button2 = (Button) findViewById(R.id.button2);
	    
	    button1.setVisibility(View.INVISIBLE);
        button2.setVisibility(View.INVISIBLE);

	    
		// The upside-down lock is only applied here if the activity starts in landscape; onResume,
		// which runs next, applies the preference either way.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			if (upsideDown){
				mTimeDisplay.setUpsideDown(upsideDown);
				mNextAlarm.setUpsideDown(upsideDown);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} 
		// setTextFont applies the saved typeface and itself calls updateTime.
		setTextFont(settings.getInt("textFont", FONT_NORMAL));

	    updateTime();
	    
        button1.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:publisher.example")));	
        	}
        }); 
        button2.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		// Dismisses the ad and both buttons that opening the menu showed.
        		adview.setVisibility(View.INVISIBLE);
        		button1.setVisibility(View.INVISIBLE);
        		button2.setVisibility(View.INVISIBLE);	
        	}
        });  
	}
	
	
	
	@Override
	protected void onResume() {
	    // Same default store as the prefs field, reread so changes made in the settings screen
	    // take effect.
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    // The audio is touched only when the mute preference flipped since it was last read: e.g.
	    // prevMute false and the preference now true mutes; both true leaves the stream alone,
	    // since onStart already muted it.
	    boolean prevMute = notificationMute;
		upsideDown = prefs.getBoolean("upsideDown",false);
		notificationMute = prefs.getBoolean("notificationMute",false);
		showNextAlarm = prefs.getBoolean("showNextAlarm",false);
		
		// The system's formatted next-alarm string; shown only when the preference is on,
		// otherwise cleared.
		if (showNextAlarm){
			mNextAlarm.setText(android.provider.Settings.System.getString(getContentResolver(), android.provider.Settings.System.NEXT_ALARM_FORMATTED));
		} else {
			mNextAlarm.setText("");
		}
		// Upside-down mode locks landscape so the 180-degree drawing stays upright for a clock
		// lying on its top edge; otherwise the sensor picks the orientation.
		if (upsideDown){
			mTimeDisplay.setUpsideDown(upsideDown);
			mNextAlarm.setUpsideDown(upsideDown);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else	{
			mTimeDisplay.setUpsideDown(upsideDown);
			mNextAlarm.setUpsideDown(upsideDown);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		
	    if (notificationMute && notificationMute != prevMute) {
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,0,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,AudioManager.VIBRATE_SETTING_OFF);                        
	    }
	    else if(!notificationMute && notificationMute != prevMute) {
            // Restores the values captured in onCreate when muting is switched off.
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,origNotification,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,origNotificationVib);            
	    }
	    
		super.onResume();
	}
	
	

	
  
    @Override
    protected void onStop() {
        // Two editors because the six values are split across the private store and the default
        // store.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor2 = prefs.edit();
        SharedPreferences.Editor editor = settings.edit();
        
        editor.putInt("textColor", textColor);
        editor.putInt("textFont", textFont);
        editor2.putBoolean("notificationMute", notificationMute);
        editor.putBoolean("ringMute", ringMute);
        editor2.putBoolean("upsideDown", upsideDown);
        editor2.putBoolean("showNextAlarm", showNextAlarm);
        
        // Leaving the activity restores the user's notification volume and vibrate setting;
        // onStart mutes again on return.
        if (notificationMute) {
        	audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,origNotification,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        	audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,origNotificationVib);        	
        }
        
        // Commit the edits!
        editor.commit();
        editor2.commit();
        super.onStop();
      }
    
	@Override
	protected void onStart() {
		super.onStart();
		// Pairs with onStop: mute whenever the activity becomes visible and the preference is on.
		if(notificationMute){
			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,0,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,AudioManager.VIBRATE_SETTING_OFF);        	
		}
	}

	@Override
	protected void onDestroy() {
		// Interrupt ends the ticking thread's loop; unregistering matches the registration in
		// onCreate.
		myThread.interrupt();
		unregisterReceiver(mIntentReceiver);
		super.onDestroy();
	}

  	@Override
  	public boolean onCreateOptionsMenu(Menu menu) {
	  	// Opening the menu is what reveals the ad and its two buttons.
	  	adview.setVisibility(View.VISIBLE);
   	    button1.setVisibility(View.VISIBLE);
        button2.setVisibility(View.VISIBLE);
        
  		menu.add(0, MENU_ALARM, 0, "Alarm");
  		menu.add(0, MENU_TEXT_COLOR, 0, "Color");
  		
  		SubMenu subMenuFont = menu.addSubMenu("Font");
  		subMenuFont.add(0, MENU_TEXT_FONT_Xmas, 0, "Xmas");
  		subMenuFont.add(0, MENU_TEXT_FONT_COMPUTER, 0, "Computer1");
  		subMenuFont.add(0, MENU_TEXT_FONT_COMPUTER2, 0, "Computer2");
  		subMenuFont.add(0, MENU_TEXT_FONT_China1, 0, "China1");
  		subMenuFont.add(0, MENU_TEXT_FONT_China2, 0, "China2");
  		subMenuFont.add(0, MENU_TEXT_FONT_China3, 0, "China3");
  		subMenuFont.add(0, MENU_TEXT_FONT_Digital1, 0, "Digital1");
  		subMenuFont.add(0, MENU_TEXT_FONT_Digital2, 0, "Digital2");
  		subMenuFont.add(0, MENU_TEXT_FONT_Hitman, 0, "Hitman");
  		subMenuFont.add(0, MENU_TEXT_FONT_Party, 0, "Partyt");
  		subMenuFont.add(0, MENU_TEXT_FONT_NORMAL, 0, "Normal");
  		subMenuFont.add(0, MENU_TEXT_FONT_SEGMENT, 0, "Seven Segment");
  		subMenuFont.add(0, MENU_TEXT_FONT_Snowman, 0, "Snowman");
  		subMenuFont.add(0, MENU_TEXT_FONT_Starcraft, 0, "Starcraft");
  		subMenuFont.add(0, MENU_TEXT_FONT_StarWars, 0, "Star Wars");
  		subMenuFont.add(0, MENU_TEXT_FONT_Terminator, 0, "Terminator");
  		subMenuFont.add(0, MENU_TEXT_FONT_Trone, 0, "Trone");
  		// Opens the preferences activity; its changes are picked up by onResume when the user
  		// returns.
  		menu.add(0, MENU_ADVANCED, 0, "Settings");
  		return true;
  	}
 
  	@Override
  	public boolean onPrepareOptionsMenu(Menu menu) {
  		// Called each time the menu is shown, so the ad reappears on every opening, not just the
  		// first.
  		adview.setVisibility(View.VISIBLE);
   	    button2.setVisibility(View.VISIBLE);
   	    button1.setVisibility(View.VISIBLE);
  		return true;
  	}

  	
 	@Override
 	public boolean onOptionsItemSelected(MenuItem item) {
	  	// Stays false for any unmatched id, such as the Font submenu header, so normal menu
	  	// handling continues.
	  	boolean onItemSelected = false;
	
	  	// Any selection hides the ad again.
	  	adview.setVisibility(View.INVISIBLE);
	  	button2.setVisibility(View.INVISIBLE);
	  	button1.setVisibility(View.INVISIBLE);
	  	// Handle item selection
  		switch (item.getItemId()) {
  		case MENU_ALARM:
  			Intent i = new Intent();
  			// Explicit component of the stock alarm-clock app; checking first avoids startActivity
  			// throwing ActivityNotFoundException when it is absent, and a toast is shown instead.
  			i.setClassName("com.android.alarmclock", "com.android.alarmclock.AlarmClock");
  			if (isIntentAvailable(i)){
  				startActivity(i);
  			} else
  			{
  	  			   Context context = getApplicationContext();
  			 	   CharSequence text = "Sorry, this feature isn't enabled on your phone yet.";
  				   int duration = Toast.LENGTH_SHORT;

  				   Toast toast = Toast.makeText(context, text, duration);
  				   toast.show(); 
  			}
  			onItemSelected = true;
  			break;
  		case MENU_TEXT_COLOR:
  			// Managed dialog: onCreateDialog runs only on the first showing and the dialog is
  			// reused, so its initial colour is textColor at that first opening.
  			showDialog(DIALOG_COLOR_PICKER);
  			onItemSelected = true;
  			break;
  		case MENU_TEXT_FONT_Xmas: 
  			setTextFont(FONT_Xmas);
  			onItemSelected = true;
  			break;
  		case MENU_TEXT_FONT_NORMAL: 
  			setTextFont(FONT_NORMAL);
  			onItemSelected = true;
  			break;
  		case MENU_TEXT_FONT_SEGMENT: 
  			setTextFont(FONT_SEGMENT);
  			onItemSelected = true;
  			break;
  		case MENU_TEXT_FONT_China1: 
  			setTextFont(FONT_China1);
  			onItemSelected = true;
  			break;
  		case MENU_TEXT_FONT_China2: 
  			setTextFont(FONT_China2);
  			onItemSelected = true;
  			break;
  		case MENU_TEXT_FONT_China3: 
  			setTextFont(FONT_China3);
  			onItemSelected = true;
  			break;	
  		case MENU_TEXT_FONT_COMPUTER: 
  			setTextFont(FONT_COMPUTER);
  			onItemSelected = true;
  			break;
  		case MENU_TEXT_FONT_Digital1: 
  			setTextFont(FONT_Digital1);
  			onItemSelected = true;
  			break;	
  		case MENU_TEXT_FONT_Digital2: 
  			setTextFont(FONT_Digital2);
  			onItemSelected = true;
  			break;	
  		case MENU_TEXT_FONT_Hitman: 
  			setTextFont(FONT_Hitman);
  			onItemSelected = true;
  			break;	
  		case MENU_TEXT_FONT_LCD: 
  			setTextFont(FONT_LCD);
  			onItemSelected = true;
  			break;	
  		case MENU_TEXT_FONT_Party: 
  			setTextFont(FONT_Party);
  			onItemSelected = true;
  			break;	
  		case MENU_TEXT_FONT_Snowman: 
  			setTextFont(FONT_Snowman);
  			onItemSelected = true;
  			break;	
  		case MENU_TEXT_FONT_Starcraft: 
  			setTextFont(FONT_Starcraft);
  			onItemSelected = true;
  			break;	
  		case MENU_TEXT_FONT_StarWars: 
  			setTextFont(FONT_StarWars);
  			onItemSelected = true;
  			break;	
  		case MENU_TEXT_FONT_Terminator: 
  			setTextFont(FONT_Terminator);
  			onItemSelected = true;
  			break;	
  		case MENU_TEXT_FONT_Trone: 
  			setTextFont(FONT_Trone);
  			onItemSelected = true;
  			break;	
		case MENU_TEXT_FONT_COMPUTER2: 
  			// The "Computer2" item selects the Z1 face.
  			setTextFont(FONT_Z1);
  			onItemSelected = true;
  			break;
		case MENU_ADVANCED:
  			Intent settingsActivity = new Intent(getBaseContext(),preferences.class);
  			startActivity(settingsActivity);
  			onItemSelected = true;
  			break;
	  	}
	  	return onItemSelected;
 	}
 	
	/**
	 * True when at least one activity resolves the intent as a default-category match, e.g. zero
	 * results gives false.
	 */
	public boolean isIntentAvailable(Intent intent) {
		final PackageManager packageManager = getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return activities.size() > 0;
	}
  	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Null is returned for any id other than DIALOG_COLOR_PICKER.
		Dialog dialog = null;
		
	    switch(id) {
	    	case DIALOG_COLOR_PICKER:
	    		dialog = new ColorPickerDialog(this, mColorChangedListener, textColor);
	    		break;
	    }
	    return dialog;
    }	
	
	private void updateTime() {
		String newTime;
		
		// Reloads the current instant into mCalendar, whose time zone is the one in force when it
		// was created.
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		String min = Integer.toString(mCalendar.get(Calendar.MINUTE));
	    String sec = Integer.toString(mCalendar.get(Calendar.SECOND));
	    // Pads single-digit minutes, e.g. 5 becomes "05".
	    if (min.length() == 1){
	    	min = "0"+min;
	    }
	    if (sec.length() == 1){
	    	sec = "0"+min;
	    }
		
		int hr = 0;
		// The hour format follows the system 24-hour setting; 24-hour mode at 21:05 gives "21:05".
		if (DateFormat.is24HourFormat(getApplicationContext())) {
	    	hr = mCalendar.get(Calendar.HOUR_OF_DAY);
	    	newTime = hr +dwukropek+min; 
	    } 
	    else {
	    	hr = mCalendar.get(Calendar.HOUR);
	    	// Calendar.HOUR runs 0 to 11, so midnight and noon show as 12, e.g. 0:07 becomes
	    	// "12:07".
	    	if (hr == 0) hr = 12;
	    	newTime = hr +":"+min;
	    }  
	    mTimeDisplay.setText(newTime);
		
		if (showNextAlarm){
			mNextAlarm.setText(android.provider.Settings.System.getString(getContentResolver(), android.provider.Settings.System.NEXT_ALARM_FORMATTED));
		} else {
			mNextAlarm.setText("");
		}
		
		WindowManager w = getWindowManager(); 
		Display d = w.getDefaultDisplay();
		
	
		// Width in pixels for the current orientation.
		int width = d.getWidth();
		// Scale the text so the widest possible time just fits the screen width
		String longTime;
	    // Template with the widest digits for the current hour length: hour 9 measures "8:88",
	    // hour 10 measures "88:88".
	    if (hr < 10) longTime = "8:88"; else longTime ="88:88";
		float size = mTimeDisplay.getPaint().measureText(longTime);
		float newSize;
		// Adjusts in 5 px steps: shrinks until the template fits, or grows until it reaches the
		// width and then steps back once, e.g. measured 1100 against width 1280 grows until at
		// least 1280, then drops 5 px.
		if (size > width)
		{
			while(size>width){
				newSize= mTimeDisplay.getTextSize() - 5;
				mTimeDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
				size = mTimeDisplay.getPaint().measureText(longTime);
			}
		}else
		{
			while(size<width){
				newSize= mTimeDisplay.getTextSize() + 5;
				mTimeDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
				size = mTimeDisplay.getPaint().measureText(longTime);	  
			}
			newSize= mTimeDisplay.getTextSize() - 5;
			mTimeDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
			size = mTimeDisplay.getPaint().measureText(longTime);
		}
	}
	
	/**
	 * Unknown codes keep the MONOSPACE default set before the switch.
	 */
	void setTextFont(int fontNum) {
		this.textFont = fontNum;
		Typeface tf = Typeface.MONOSPACE;
		
		switch(this.textFont)
		{
			case FONT_NORMAL:
				tf = Typeface.MONOSPACE;
				break;
			case FONT_Xmas:
				// Each choice loads the typeface from the app's assets again on every call.
				tf = Typeface.createFromAsset(getAssets(), "Xmas.TTF");
				break;
			case FONT_Party:
				tf = Typeface.createFromAsset(getAssets(), "Party.TTF");
				break;
			case FONT_Snowman:
				tf = Typeface.createFromAsset(getAssets(), "Snowman.TTF");
				break;
			case FONT_Trone:
				tf = Typeface.createFromAsset(getAssets(), "Tron.TTF");
				break;
			case FONT_Terminator:
				tf = Typeface.createFromAsset(getAssets(), "Terminator.TTF");
				break;
			case FONT_Digital2:
				tf = Typeface.createFromAsset(getAssets(), "Digital2.TTF");
				break;
			case FONT_Digital1:
				tf = Typeface.createFromAsset(getAssets(), "Digital1.TTF");
				break;
			case FONT_Hitman:
				tf = Typeface.createFromAsset(getAssets(), "Hitman.TTF");
				break;
			case FONT_SEGMENT:
				tf = Typeface.createFromAsset(getAssets(), "DS-DIGIT.TTF");
				break;
			case FONT_Starcraft:
				tf = Typeface.createFromAsset(getAssets(), "Starcraft.TTF");
				break;
			case FONT_StarWars:
				tf = Typeface.createFromAsset(getAssets(), "Starjedi.TTF");
				break;
			case FONT_Z1:
				tf = Typeface.createFromAsset(getAssets(), "Z1.TTF");
				break;
			case FONT_LCD:
				tf = Typeface.createFromAsset(getAssets(), "LCD.TTF");
				break;
			case FONT_COMPUTER:
				tf = Typeface.createFromAsset(getAssets(), "OCRAEXT.TTF");
				break;
			case FONT_China2:
				tf = Typeface.createFromAsset(getAssets(), "China2.TTF");
				break;
			case FONT_China3:
				tf = Typeface.createFromAsset(getAssets(), "China3.TTF");
				break;
			case FONT_China1:
				tf = Typeface.createFromAsset(getAssets(), "China1.TTF");
				break;
		}
		mTimeDisplay.setTypeface(tf);
		mNextAlarm.setTypeface(tf);
	
		// Glyph widths differ between faces, so the size fitting in updateTime is redone.
		updateTime();
	}

	
	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Calendar.getInstance takes the default time zone at creation, so a fresh instance
			// picks up the new zone.
			if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
				mCalendar = Calendar.getInstance();
			}

			if (Intent.ACTION_TIME_TICK.equals(action)
					|| Intent.ACTION_TIME_CHANGED.equals(action)) {
				// onReceive already runs on the main thread; posting defers updateTime until the
				// receiver returns.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
                        updateTime();
					}
				});
			}
			if (Intent.ACTION_DOCK_EVENT.equals(action)){
				 // A missing extra counts as undocked.
				 int state = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED);
				 if (state == Intent.EXTRA_DOCK_STATE_UNDOCKED)
				 {
					 nm.cancelAll();
					 // Ends the activity only if this instance saw a desk dock earlier.
					 if (inDock) finish();
				 }
				 if (state == Intent.EXTRA_DOCK_STATE_DESK)
				 {	
					 inDock = true;
					 
					 int icon = R.drawable.icon;
					 CharSequence tickerText = "Night Clock";
					 long when = System.currentTimeMillis();

					 CharSequence contentTitle = "Night Clock";
					 CharSequence contentText = "Open Night Clock";

					 // Tapping the notification brings NightClock back.
					 Intent notificationIntent = new Intent(context, NightClock.class);

					 PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0 );

					 Notification notification = new Notification.Builder(context).setSmallIcon(icon)
							 .setTicker(tickerText).setWhen(when).setContentTitle(contentTitle)
							 .setContentText(contentText).setContentIntent(contentIntent).build();
					 // Not cleared by the user; removed by cancelAll when undocked.
					 notification.flags |= Notification.FLAG_NO_CLEAR;

					 // A fixed id means a repeated dock event replaces the notification instead of
					 // adding another.
					 final int NOTIFICATION_ID = 1;
					 
					 nm.notify(NOTIFICATION_ID, notification );
					 
				 }
			}
		}
	};
	
	 /**
	  * Splits the displayed time at its colon, trims both parts, logs and flips blinkOn on the UI
	  * thread; the text shown is not changed here.
	  */
	 public void update(){
		 runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		    		String[] podzial;
		            podzial = mTimeDisplay.getText().toString().split(":");
		            podzial[0] = podzial[0].trim();
		            podzial[1] = podzial[1].trim();
		            String blinkText =   podzial[0] +" "+ podzial[1];
		            blinkText =   podzial[0] +":"+ podzial[1];
		            
		            if (blinkOn){
		            	Log.v("log_tag","true is gone");
		            }else {
		            	Log.v("log_tag","false is gone");
		            }
		            
		            blinkOn = !blinkOn;
		        }
		 });
	 } 
	 
	 
	 /**
	  * If the sleep is interrupted, as onDestroy does, the interrupt flag is set again, so the
	  * loop ends.
	  */
	 class CountDownRunner implements Runnable{
		 @Override
		 public void run() {
		  // Wakes about once a second to call update().
		  while(!Thread.currentThread().isInterrupted()){
		   try {  
		    Thread.sleep(1000); 
		    update();
		    Log.v("log_tag","here the thread come for every 1 second ");
		   } 
		   catch (InterruptedException e) {
		    Log.e("log_tag","Error s "+e.toString());
		    Thread.currentThread().interrupt();
		   } catch (Exception e) {
		    // Other exceptions are logged and the loop goes on; exceptions inside the posted
		    // Runnable happen later on the UI thread and never reach this catch.
		    Log.e("log_tag","Error is "+e.toString());
		   }
		  }
		 }

		}; 
	        
}
