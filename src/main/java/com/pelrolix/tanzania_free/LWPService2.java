/*
 * Runs the flag live wallpaper by hosting the libGDX FlagWallpaper game inside an Android
 * wallpaper service. onCreateApplication builds the game and hands it to libGDX. onCreateEngine
 * seeds default preferences, loads them into Settings and listens for later changes; each change
 * reloads Settings and raises the static preferencesChanged flag. GameWallpaperEngine forwards
 * touches and visibility to the game, shows or cancels the status notification with id 1, and
 * shows a wind-control tip toast. onDestroy removes the listener, disposes the game and cancels
 * the notification.
 */
package com.pelrolix.tanzania_free;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.ads.FlagWallpaper;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

public class LWPService2 extends AndroidLiveWallpaperService
	implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Raised in onSharedPreferenceChanged and never lowered in this class.
     */
    static public boolean preferencesChanged;
	static private int shownCount = -1;
	static private int refreshCount = 0;
	
	/**
	 * Static, so once the tip has shown on the real wallpaper it does not show again while the
	 * process lives.
	 */
	public static boolean tipShown = false;

    private void showPreviewTip() {
    }

	private void refreshPreview() {
	}
	
	@Override
	public void onCreate() {
	    super.onCreate();
	}
	
    @Override
    public void onCreateApplication() {

        super.onCreateApplication();

        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.useGL20 = false;  //请设置useGL20为false
        cfg.useCompass = false;
        cfg.useWakelock = false;
        cfg.useAccelerometer = false;
        // libGDX is told not to take wallpaper touches itself; GameWallpaperEngine.onTouchEvent
        // passes them to the game directly.
        cfg.getTouchEventsForLiveWallpaper = false;


        game = new FlagWallpaper(this);
        game.isPreview = true;

        initialize(game, cfg);

    }
	
    public class GameWallpaperEngine extends AndroidWallpaperEngine {
    	
        @Override
    	public void onCreate(SurfaceHolder surfaceHolder) {
    		super.onCreate(surfaceHolder);
    		
    		// Without this the engine receives no onTouchEvent calls.
    		setTouchEventsEnabled(true);
    		
    		// The counters restart for each new engine.
    		refreshCount = 0;
    		shownCount = -1;
    		
    	}
       
        @Override
    	public void onDestroy() {
    		super.onDestroy();
    		
    		
    	}
        
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
        	super.onSurfaceCreated(holder);
        }
        
        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
        	super.onSurfaceDestroyed(holder);
        }
        
		@Override
		public void onTouchEvent(MotionEvent event) {
			if(game != null)
				game.onTouch(event);
		}
		
        @Override
            public void onVisibilityChanged(boolean visible) {
                super.onVisibilityChanged(visible);

                if (game != null) {
                	game.onVisibilityChanged(visible);
                }
                
                // When the wallpaper is hidden, or notifications are turned off, the notification
                // is cancelled instead; id 1 matches the one used in showNotification.
                if (visible && Settings.notificationOption) {
                	showNotification();
                } else {
                	
                    NotificationManager nm = (NotificationManager) 
                    		getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel(1);
                    // Only hiding pauses the game; reaching this else while visible just means
                    // notifications are off.
                    if (!visible) game.pause();
                }
                
                if(isPreview() && visible) {
                	
                	Log.i("JOYAds", "LWP preview visible now: refresh=" + 
                			refreshCount + ",shown=" + shownCount);
                	
                	refreshPreview();
                	if(refreshCount > 1) {
                		showPreviewTip();
                	}
                	refreshCount++;
                }
                
                if(visible && !tipShown) {
                	// windCtrlOption2 wins when both options are set; with neither set no toast
                	// appears, yet tipShown can still be set below.
                	if(Settings.windCtrlOption2)
                		Toast.makeText(LWPService2.this, getString(R.string.tips2),
                			Toast.LENGTH_LONG).show();
                	else if(Settings.windCtrlOption)
                		Toast.makeText(LWPService2.this, getString(R.string.tips),
                			Toast.LENGTH_LONG).show();
                	
                	
                	// Previews do not use up the tip, so it keeps appearing there until the
                	// wallpaper itself becomes visible.
                	if(!isPreview())
                		tipShown = true;
                }
            }

    }

    public void showNotification() {
        
        NotificationManager nm = (NotificationManager)
        		getSystemService(Context.NOTIFICATION_SERVICE);
        String ticker = getString(R.string.app_name);
        long when = System.currentTimeMillis();
        Context context = getApplicationContext();
        String title = getString(R.string.app_name);
        String text = getString(R.string.changesettings);
        Intent it = new Intent(this, Settings.class);
        it.putExtra("noti", 1);
        // A tap opens Settings with extra noti=1; FLAG_IMMUTABLE satisfies the mutability flag
        // Android 12 and later require on PendingIntents.
        PendingIntent contentIntent = PendingIntent.
        		getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder 
                 = new NotificationCompat.Builder(context)
        .setContentIntent(contentIntent) 
        .setSmallIcon(R.drawable.noti)
        .setTicker(ticker)
        .setWhen(when)
        .setColor(0xFF000000)
        .setAutoCancel(true)

        .setContentTitle(title) 
        .setContentText(text);
        Notification n = builder.build();
        
        // Id 1 lets a later notify replace this notification and lets cancel(1) remove it.
        nm.notify(1, n);
    }
    
	@Override
	public void onDestroy() {
		SharedPreferences sp = 
	    		getSharedPreferences("alwp_flag3d.15092021", Context.MODE_PRIVATE);
	    // Uses the same named preferences file as onCreateEngine so the unregister matches the
	    // registration.
	    sp.unregisterOnSharedPreferenceChangeListener(this);
	    
	    super.onDestroy();
	    
	    if (game != null)
	         game.dispose();
	    NotificationManager nm = (NotificationManager) 
	    		getSystemService(Context.NOTIFICATION_SERVICE);
	    nm.cancel(1);
	}

	@Override
	public Engine onCreateEngine() {

	    // With readAgain false, defaults from flagpref are written only the first time, so the
	    // user's changes are not overwritten.
	    PreferenceManager.setDefaultValues(this,
	                                        "alwp_flag3d.15092021", Context.MODE_PRIVATE,
	                                        R.xml.flagpref, false); 
	    
	    SharedPreferences sp = 
	    		getSharedPreferences("alwp_flag3d.15092021", Context.MODE_PRIVATE);
	    sp.registerOnSharedPreferenceChangeListener(this);
	    // Passes a null key here, while onSharedPreferenceChanged passes the key that changed.
	    Settings.loadPreferences(sp, this, null);
	    
	    return new GameWallpaperEngine(); 
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		Settings.loadPreferences(sharedPreferences, this, key);
	    preferencesChanged = true;
	}

	/**
	 * Shared by the service and its engines; it is null until onCreateApplication runs, hence the
	 * null checks.
	 */
	FlagWallpaper game;
}
