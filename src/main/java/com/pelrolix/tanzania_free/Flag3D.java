/*
 * Full-screen activity that hosts the FlagWallpaper renderer together with a banner ad, and shows
 * a menu of three toggles on top. Taps, passed through the game view's touch listener, open and
 * close the menu. The wind toggle flips FlagWallpaper.frozen; the anthem toggle starts BGService,
 * which switches playback, or opens Settings when no song file exists; let-go sets
 * FlagWallpaper.pendingReset. Preferences are loaded from a private store and reloaded whenever
 * they change, and pausing stops the music service.
 */
package com.pelrolix.tanzania_free;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.ads.AdManager;
import app.ads.FlagWallpaper;
import app.ads.MenuCallback;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Locale;

public class Flag3D extends AndroidApplication implements View.OnTouchListener, SharedPreferences.OnSharedPreferenceChangeListener, MenuCallback {

    static {
		// The native library is loaded in the static initializer, so it is present before any
		// instance runs.
		System.loadLibrary("cloth3d");
	}
	
	FlagWallpaper game;

    Button blinkButton;
    Button windButton;
    Button anthemButton;
    Button letgoButton;
    
    ImageView captureView;

    boolean blinkOn;
    boolean menuOpen;
    boolean windOn;
    boolean anthemOn;
    boolean letgoOn;
    /**
     * Alternates the button text between faint and full white every 500 ms, posting itself again
     * each time; onPause removes it and onResume posts it again.
     */
    private final Runnable blinkTask = new Runnable() {
    	public void run() {
    		if (blinkButton == null) return;
    		blinkButton.setTextColor(blinkOn ? 0x40FFFFFF : 0xFFFFFFFF);
    		blinkOn = !blinkOn;
    		handler.postDelayed(this, 500);
    	}
    };

    private GestureDetector gestureDetector;
    /**
     * A single tap is only confirmed once a double tap is ruled out, so a double tap toggles the
     * menu once rather than twice.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {
    	@Override
    	public boolean onSingleTapConfirmed(MotionEvent e) {
			if (menuOpen) hideMenu();
			else showMenu();
    		return true;
    	}
    	@Override
    	public boolean onDoubleTap(MotionEvent e) {
			if (menuOpen) hideMenu();
			else showMenu();
    		return true;
    	}
    }
  
    AdView adView;
    AdManager adManager;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
      this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
  		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
      
		// The locale is switched to English before setContentView, so the layout inflates with
		// English strings.
		if (!Settings.languageOption) {
			Resources res = getResources();
		    DisplayMetrics dm = res.getDisplayMetrics();
		    Configuration conf = res.getConfiguration();
		    conf.locale = new Locale("en");
		    res.updateConfiguration(conf, dm);
		}

      setContentView(R.layout.flag);

      RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.flagmain);
      
    	adManager = new AdManager(this);
    	adView = adManager.createBanner((FrameLayout)findViewById(R.id.ad_view_container), this);
    	adManager.showInterstitial2(this);
	      
      // With readAgain false, the defaults from flagpref are written only once, and they must be
      // in place before loadPreferences reads the store.
      PreferenceManager.setDefaultValues(this, "alwp_flag3d.15092021", MODE_PRIVATE, R.xml.flagpref, false);
	    SharedPreferences prefs = getSharedPreferences("alwp_flag3d.15092021", MODE_PRIVATE);
		  prefs.registerOnSharedPreferenceChangeListener(this);
		  Settings.loadPreferences(prefs, this, null);

      // The activity is also passed as MenuCallback, so the game can open the menu through
      // requestMenu.
      game = new FlagWallpaper(this, this);
      AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
      config.useGL20 = false;
      config.useCompass = false;
      config.useWakelock = false;
      config.useAccelerometer = false;
      config.getTouchEventsForLiveWallpaper = false;
        
      View gameView = initializeForView(game, config);
      gameView.setFocusable(true);
      gameView.setOnTouchListener(this);
        
      FrameLayout gameLayout = (FrameLayout) findViewById(R.id.game_view_container);
      gameLayout.addView(gameView);
      
      // The menu is drawn above the game view that was added just before it.
      mainLayout.bringChildToFront(findViewById(R.id.flagmenu));

      captureView = (ImageView) findViewById(R.id.capture);
      captureView.setVisibility(View.GONE);
      
      // ======= WIND BUTTON ============

      windButton = (Button) findViewById(R.id.wind);
      windButton.getBackground().setAlpha(128);
      windButton.setVisibility(View.GONE);
      windButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// windOn is flipped here for the next showMenu, but showMenu recomputes it from frozen
			// anyway.
			FlagWallpaper.frozen = !FlagWallpaper.frozen;
			windOn = !windOn;
	    		hideMenu();
		}
      });
      windOn = true;

      // ======= ANTHEM BUTTON ============

      anthemButton = (Button) findViewById(R.id.anthem);
      anthemButton.getBackground().setAlpha(128);
      anthemButton.setVisibility(View.GONE);
      anthemButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
    		hideMenu();
			String name = Settings.readSongName(Flag3D.this);
			// Without a readable song file, Settings is opened with the autoopen extra rather than
			// starting playback.
			if (name == null || name.length() <= 0 || !new File(name).exists()) {
		        Intent intent = new Intent(Flag3D.this, Settings.class);
		        intent.putExtra("autoopen", "1");
		        startActivity(intent);
			} else {
				// Every start request makes BGService toggle playback, so anthemOn flips along
				// with it.
				windOn = anthemOn = !anthemOn;
				startService(new Intent(Flag3D.this, BGService.class));
			}
		}
      });
      anthemOn = false;

      // ======= LET IT GO BUTTON ============

      letgoButton = (Button) findViewById(R.id.letgo);
      letgoButton.getBackground().setAlpha(128);
      letgoButton.setVisibility(View.GONE);
      letgoButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (letgoOn) {
        // When let-go is on, the request is 1 and let-go turns off; when it is off, the request is
        // 2 and let-go turns on.
        FlagWallpaper.pendingReset = 1;
        letgoOn = false;
      } else {
        FlagWallpaper.pendingReset = 2;
        letgoOn = true;
      }
			hideMenu();
		}
      });
      letgoOn = true;

      gestureDetector = new GestureDetector(this, new TapListener());
    }

    /**
     * The buttons slide out over 500, 600 and 800 ms and are hidden only when their own animation
     * ends, but menuOpen is cleared at once, so a quick tap reopens the menu.
     */
    private void hideMenu() {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.menu_out);
    	anim.setDuration(500);
    	windButton.startAnimation(anim);
    	anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) { }
			public void onAnimationRepeat(Animation animation) { }
			public void onAnimationEnd(Animation animation) {
		    	windButton.setVisibility(View.GONE);
			}
    	});
			Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.menu_out);
    	anim1.setDuration(600);
    	anthemButton.startAnimation(anim1);
    	anim1.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) { }
			public void onAnimationRepeat(Animation animation) { }
			public void onAnimationEnd(Animation animation) {
		    	anthemButton.setVisibility(View.GONE);
			}
    	});
			Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.menu_out);
    	anim2.setDuration(800);
    	letgoButton.startAnimation(anim2);
    	anim2.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) { }
			public void onAnimationRepeat(Animation animation) { }
			public void onAnimationEnd(Animation animation) {
				letgoButton.setVisibility(View.GONE);
			}
		});
    	menuOpen = false;
    }

    private void showMenu() {
    	// The wind checkbox is derived from FlagWallpaper.frozen, because the music service also
    	// changes that flag.
    	windOn = !FlagWallpaper.frozen;
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.menu_in);
    	anim.setDuration(500);
    	windButton.setVisibility(View.VISIBLE);
    	windButton.startAnimation(anim);
    	windButton.setCompoundDrawablesWithIntrinsicBounds(windOn ? R.drawable.baseline_check_box_white_36 :
    	    R.drawable.baseline_check_box_outline_blank_white_36, 0, 0, 0);
			Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.menu_in);
    	anim1.setDuration(600);
    	anthemButton.setVisibility(View.VISIBLE);
    	anthemButton.startAnimation(anim1);
    	anthemButton.setCompoundDrawablesWithIntrinsicBounds(anthemOn ? R.drawable.baseline_check_box_white_36 :
    	    R.drawable.baseline_check_box_outline_blank_white_36, 0, 0, 0);
			Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.menu_in);
    	anim2.setDuration(800);
    	letgoButton.setVisibility(View.VISIBLE);
    	letgoButton.startAnimation(anim2);
    	// The let-go checkbox is inverted: it shows checked when letgoOn is false.
    	letgoButton.setCompoundDrawablesWithIntrinsicBounds(letgoOn ? R.drawable.baseline_check_box_outline_blank_white_36 :
        R.drawable.baseline_check_box_white_36, 0, 0, 0);
    	menuOpen = true;
    }

    @Override
    public void requestMenu() {
    	runOnUiThread(new Runnable() {
    	@Override
    	public void run() {
    		showMenu();
    	}});
    }

	@Override
	protected void onDestroy() {
		if (adView != null) adView.destroy();
        SharedPreferences prefs = getSharedPreferences("alwp_flag3d.15092021", MODE_PRIVATE);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        
        super.onDestroy();
        // The game is disposed after the superclass has shut down the view that drives it.
        game.dispose();
	}
    
    @Override
    protected void onPause() {
        if (adView != null) adView.pause();

        if (blinkButton != null) handler.removeCallbacks(blinkTask);
        
        super.onPause();
        // Leaving the screen stops the music, and anthemOn is cleared so the checkbox matches.
        stopService(new Intent(Flag3D.this, BGService.class));
        anthemOn = false;
        game.onVisibilityChanged(false);
    }
    
    @Override
    protected void onResume() {
			super.onResume();
    
      if (adView != null) adView.resume();

			game.onVisibilityChanged(true);

      if (blinkButton != null) handler.postDelayed(blinkTask, 100);
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	Settings.loadPreferences(sharedPreferences, this, key);
    	// The flag tells the wallpaper service that the preferences must be reapplied.
    	LWPService2.preferencesChanged = true;
    }

    /**
     * This is created while the activity is constructed, so it posts to that thread's looper.
     */
    private final Handler handler = new Handler();
    
	/**
	 * The game sees each event before the gesture detector, and returning true keeps the rest of
	 * the gesture coming to this listener.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		game.onTouch(event);
	    	gestureDetector.onTouchEvent(event);
    	return true;
	}
	
}
