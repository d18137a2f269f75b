/*
 * Runs the start screen of a 3D flag live wallpaper and sends the user to flag viewing, colour,
 * settings, info and wallpaper setup. onCreate loads the wallpaper preferences, wires the menu
 * buttons and the ad banner, then startLoading waits for an interstitial ad while showing a
 * percentage before openMenu animates the buttons in. Creating a custom flag goes from the create
 * button, which sets the shared static paths in Settings, through showFlagChoiceDialog and the
 * image picker to onActivityResult. From there importSelectedImage and saveResizedFlagImage write
 * the flag file, and startFlag3D records the custom-flag preference and opens Flag3D.
 */
package com.pelrolix.tanzania_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.imagepicker.ImagePicker;

import app.ads.AdManager;

import com.yalantis.ucrop.UCrop;

import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FlagStart extends Activity {
	AdView adView;
	/**
	 * Keeps animateMenuIn from replaying; onCreate resets it to false and animateMenuIn sets it
	 * once the buttons are shown.
	 */
	boolean menuShown;
	/**
	 * Advanced by the loading timer thread from 0 towards 100, with a 50 ms sleep per step, so a
	 * full run takes about five seconds.
	 */
	int loadingProgress;
	LinearLayout menuLayout;
	LinearLayout introBox;
	AdManager adManager;
	
	/**
	 * Relies on Settings.flagPath already pointing into the files directory, which the create
	 * button sets just before calling this. An existing flag gets a preview with a choice between
	 * using it and picking a new one; otherwise an alert explains the feature and picks an image
	 * on OK.
	 */
	private void showFlagChoiceDialog() {
		final Dialog dialog;
		// check if flag texture file exists
		if (new File(Settings.flagPath).exists()) {
			// ask user about current or new flag...
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.customimage_dialog);
			ImageView imgbox = (ImageView)dialog.findViewById(R.id.preview);
			// scaleBitmap takes height before width here, the same order handleCropResult passes
			// textureheight and texturewidth, so the preview is 128 by 256.
			imgbox.setImageBitmap(Settings.scaleBitmap(BitmapFactory.decodeFile(Settings.flagPath),128,256));
			final Button current = (Button)dialog.findViewById(R.id.butusecurrent);
			current.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// current...
					startFlag3D(true);
				}
			});
			final Button createnew = (Button)dialog.findViewById(R.id.butcreatenew);
			createnew.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// create new...
					pickImage();
				}
			});
			// Only the two buttons close this dialog; the alert in the other branch stays
			// cancelable, and dismissing it starts nothing.
			dialog.setCancelable(false);
		} else {
			// flag file does not exist...
			AlertDialog alertdialog = new Builder(this).create();
			// Both branches assign dialog so the single show() below covers either case.
			dialog = alertdialog;
			// call pickImage if ok is clicked...
			alertdialog.setMessage(getString(R.string.makeflaghelp));
			alertdialog.setTitle(getString(R.string.createflagbut));
			alertdialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							pickImage();
						}
					});
		}
		dialog.show();
	}

	// get screen size
	public static Point getScreenSize(Context context) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		Point size = new Point();
		// getRealSize reports the full physical display, including areas used by system bars.
		d.getRealSize(size);
		return size;
	}
	
	// on larger screens use larger texture size...
	public static boolean isLargeScreen(Context context) {
		return isLargeSize(getScreenSize(context));
	}
	public static boolean isLargeSize(Point size) {
		// Either side strictly above 1024 counts: 720x1280 is large because 1280 > 1024, while
		// 600x1024 is not.
		return (size.x > 1024 || size.y > 1024);
	}
	
	/**
	 * With custom false nothing is written, so any keyflagcustom value stored by an earlier custom
	 * run stays as it was.
	 */
	private void startFlag3D(boolean custom) {
		// save user custom flag option to LWP preferences...
		if (custom == true) {
			SharedPreferences prefs = getSharedPreferences("alwp_flag3d.15092021", Context.MODE_PRIVATE);
			SharedPreferences.Editor e = prefs.edit();
			e.putBoolean("keyflagcustom", custom);
			// commit writes synchronously, so the flag choice is saved before the next activity
			// starts.
			e.commit();
		}
		Intent intent = new Intent(this, Flag3D.class);
		startActivity(intent);
	}
	
	private void pickImage() {
		// open the image picker, the result arrives with request code 100
		startActivityForResult(ImagePicker.create(this).galleryOnly().enableCrop().build(), 100);
    }
	
	/**
	 * Each button gets the same menu_in animation with a duration 100 ms longer than the one
	 * before it, from 500 ms up to 1000 ms, so they finish one after another.
	 */
	private void animateMenuIn() {
		if (menuShown == true) {
			return;
		}
		menuLayout.setVisibility(View.VISIBLE);
		introBox.setVisibility(View.GONE);
		Animation anim1 = AnimationUtils.loadAnimation(this,R.anim.menu_in);
		anim1.setDuration(500);
		((Button)findViewById(R.id.but_allflag)).setVisibility(View.VISIBLE);
		((Button)findViewById(R.id.but_allflag)).startAnimation(anim1);
		
		Animation anim2 = AnimationUtils.loadAnimation(this,R.anim.menu_in);
		anim2.setDuration(600);
		((Button)findViewById(R.id.but_flagcolor)).setVisibility(View.VISIBLE);
		((Button)findViewById(R.id.but_flagcolor)).startAnimation(anim2);
		
		Animation anim3 = AnimationUtils.loadAnimation(this,R.anim.menu_in);
		anim3.setDuration(700);
		((Button)findViewById(R.id.but_app)).setVisibility(View.VISIBLE);
		((Button)findViewById(R.id.but_app)).startAnimation(anim3);
		
		Animation anim4 = AnimationUtils.loadAnimation(this,R.anim.menu_in);
		anim4.setDuration(800);
		((Button)findViewById(R.id.but_create)).setVisibility(View.VISIBLE);
		((Button)findViewById(R.id.but_create)).startAnimation(anim4);
		
		Animation anim5 = AnimationUtils.loadAnimation(this,R.anim.menu_in);
		anim5.setDuration(900);
		((Button)findViewById(R.id.but_wall)).setVisibility(View.VISIBLE);
		((Button)findViewById(R.id.but_wall)).startAnimation(anim5);
		
		Animation anim6 = AnimationUtils.loadAnimation(this,R.anim.menu_in);
		anim6.setDuration(1000);
		((Button)findViewById(R.id.but_setting)).setVisibility(View.VISIBLE);
		((Button)findViewById(R.id.but_setting)).startAnimation(anim6);
		
		menuShown = true;
	}
	
	/**
	 * Used for request code 101. Picks a 512x256 texture, or 1024x512 when the cropped image is at
	 * least 1024 wide and the screen is large. A 1200-wide crop on a 1080x2340 screen gives
	 * 1024x512; the same crop on a 600x1024 screen gives 512x256. Returns false when there is no
	 * output Uri, on any exception, or when no file exists at Settings.flagPath afterwards.
	 */
	public boolean handleCropResult(Intent result) {
    	final Uri resultUri = UCrop.getOutput(result);
    	if (resultUri != null) {
        	// read tmpFlag back then scale down and save to flagfile
    		try {
    			Bitmap tmpFlagTexture = BitmapFactory.decodeFile(resultUri.getPath());
    			if (tmpFlagTexture != null) {
    				int texturewidth = 512;
    				int textureheight = texturewidth / 2;
    				if (tmpFlagTexture.getWidth() >= 1024 && FlagStart.isLargeScreen(this)) {
    					texturewidth = 1024;
    					textureheight = texturewidth / 2;
    				}
    				Settings.log("temp texture resolution: "+tmpFlagTexture.getWidth()+"x"+tmpFlagTexture.getHeight()+", size="+texturewidth);
            		Bitmap scaledFlagTexture = Settings.scaleBitmap(tmpFlagTexture, textureheight, texturewidth);
            		// Writes to Settings.flagFileName in the files directory, the same file the
            		// create button stores in Settings.flagPath, which is what the existence check
            		// below tests.
            		FileOutputStream fos = openFileOutput(Settings.flagFileName, Context.MODE_PRIVATE);
            		scaledFlagTexture.compress(CompressFormat.JPEG, 95, fos);
            		fos.close();
            		scaledFlagTexture.recycle();
    			}
        		tmpFlagTexture.recycle();
    		} catch (Exception e) {
    			return false;
    		}
    		// check if flagFile is available...
    		if (!new File(Settings.flagPath).exists()) {
    			return false;
    		}
    		return true;
    	}
		return false;
	}
	
	/**
	 * Does nothing when data is null. The picked image is first copied as tempFlagFileName plus
	 * ".jpg", then decoded at a reduced size and re-encoded at JPEG quality 80 into
	 * tempFlagFileName without the extension, a separate file. Any exception is printed and Flag3D
	 * is not started.
	 */
	public void importSelectedImage(Intent data, boolean cut) {
		if (data != null) {
			// User had picked an image.
			// Save to temp flag file, resize it and start flag3d...
			FileOutputStream fos = null;
			try {
				Settings.copyUriToFile(this, data.getData(), Settings.tempFlagFileName+".jpg");
				File tmpFile = new File(getFilesDir(), Settings.tempFlagFileName+".jpg");
    			Settings.log("tmp copy="+tmpFile.getAbsolutePath());
    			// decode a downsampled bitmap to keep large images within texture size...
    			Bitmap tmpFlagTexture = Settings.decodeSampledBitmap(tmpFile.getAbsolutePath(),Settings.mediumTextureSize,Settings.smallTextureSize);
    			Settings.log("************ decodeSampledBitmap WH="+tmpFlagTexture.getWidth()+"x"+tmpFlagTexture.getHeight());
    			fos = openFileOutput(Settings.tempFlagFileName, Context.MODE_PRIVATE);
    			tmpFlagTexture.compress(CompressFormat.JPEG, 80, fos);
    			fos.close();
    			// Reads Settings.tempFlagPath, which must point to the file written above; the
    			// create button sets it to getFilesDir()/tempFlagFileName.
    			// start 3D flag activity once the flag file is written..
    			if (saveResizedFlagImage()) {
    				startFlag3D(true);
    			}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try { fos.close(); } catch (Exception e2) {}
			}
		}
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, cancel included, ends here, so the inner RESULT_OK
        // checks always hold.
        if (resultCode != RESULT_OK)  {
            return;
        }
		// 100 is the image picker result from pickImage; 101 is handled as a UCrop output through
		// handleCropResult.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				importSelectedImage(data, true /*cut*/);
			}
		} else if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
			if (handleCropResult(data)) {
				// crop ok, start flag3d...
				startFlag3D(true);
			}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        if (!Settings.languageOption) {
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale("en");
            res.updateConfiguration(conf, dm);
        }
		// load wallpaper settings...
        PreferenceManager.setDefaultValues(this, "alwp_flag3d.15092021", Context.MODE_PRIVATE, R.xml.flagpref, false);
        Settings.loadPreferences(getSharedPreferences("alwp_flag3d.15092021", Context.MODE_PRIVATE),this,null);
        
		setContentView(R.layout.flagstart);
		
		menuShown = false;
		
		setupButtons();
		// adManager has to exist before startLoading, which asks it whether the interstitial and
		// the network are ready.
		adManager = new AdManager( this,true);
		adManager.init();
		adView = adManager.createBanner((FrameLayout)findViewById(R.id.ad_view_container),this);
		menuLayout = (LinearLayout)findViewById(R.id.menu);
		introBox = (LinearLayout)findViewById(R.id.introbox);
		
		startLoading();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// read permission granted, pick the image now...
		if (requestCode == 1002 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			pickImage();
		}
	}

	/**
	 * When the interstitial is already loaded, openMenu runs directly on the calling thread.
	 * Otherwise a timer thread counts up until the ad loads, the count reaches 100 after about
	 * five seconds, or the network is found missing. It then hands openMenu to the UI thread.
	 */
	public void startLoading() {
		// start loading timer...
		if (adManager.isInterstitialLoaded() == false) {
			final Timer timeout = new Timer();
			// A delay of 0 starts the task immediately on the Timer's own background thread, so
			// each label update is posted through runOnUiThread.
			timeout.schedule(new TimerTask() {
	            @Override
	            public void run() {
	            	loadingProgress = 0;
	            	final TextView loading = (TextView)findViewById(R.id.loading);
	            	long millis = System.currentTimeMillis();
	            	while (loadingProgress < 100 && adManager.isInterstitialLoaded() == false) {
	            		runOnUiThread(new Runnable() {
	            			public void run() {
	            				loading.setText(loadingProgress+"%");
	            			}
	            		});
	            		++loadingProgress;
	            		// Offline, the loop breaks once the count becomes 16, after 15 sleeps of
	            		// 50 ms (about 750 ms), with at most 15% shown.
	            		if (loadingProgress > 15 && adManager.isNetworkAvailable() == false) {
	            			// terminate here...
	            			break;
	            		}
	            		try { Thread.sleep(50); } catch (Exception e) {}
	            	}
	            	// open the menu and terminate loading thread...
	            	runOnUiThread(new Runnable() {
				    	@Override
				    	public void run() {
				    		// The user may have left the screen while it was loading.
				    		if (!isFinishing() && !isDestroyed()) {
				    			openMenu();
				    		}
				    	}
				    });
	            	Log.i("alwp_flag3d","loading thread exiting...");
	            }
			},0);
		} else {
			openMenu();
		}
	}

	public void setupButtons() {
		// wallpaper chooser button...
		Button wall = (Button)findViewById(R.id.but_wall);
		wall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The component extra preselects LWPService2 in the system's live wallpaper
					// preview, built from that class's package and canonical name. A device
					// without a handler throws from startActivity and falls through to the catch.
					Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
					String packageName = LWPService2.class.getPackage().getName();
					String className = LWPService2.class.getCanonicalName();
					intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));
					startActivity(intent);
				} catch (Exception e) {
					// on error point the user to the live wallpaper chooser
					try {
						// The fallback alert offers the generic live wallpaper chooser; if even
						// that throws, a plain error alert without an intent is shown.
						Settings.showAppAlert(FlagStart.this, getString(R.string.setlwphelp)+" "+getString(R.string.app_name), new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER),true,true);
					} catch (Exception e2) {
						Settings.showAppAlert(FlagStart.this, getString(R.string.lwperror), null,false,false);
				   	}
				}
			}
		});
		// flag color button...
		Button flagcolor = (Button)findViewById(R.id.but_flagcolor);
		flagcolor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// launch flag color settings directly...
				Intent intent = new Intent(FlagStart.this, FlagColor.class);
				startActivity(intent);
			}
		});
		// start flag3d button...
		Button startflag3d = (Button)findViewById(R.id.but_app);
		startflag3d.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startFlag3D(false);
			}
		});
		Button createflag = (Button)findViewById(R.id.but_create);
		createflag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// set up flag file paths...
				File filesDir = getFilesDir();
				File tmpFile = new File(filesDir, Settings.tempFlagFileName);
				File flagFile = new File(filesDir, Settings.flagFileName);
				// These static paths are read later by showFlagChoiceDialog, saveResizedFlagImage
				// and handleCropResult, so they must be set before the dialog opens.
				Settings.tempFlagPath = tmpFile.getAbsolutePath();
				Settings.flagPath = flagFile.getAbsolutePath();
				// show dialog to ask if use current (if exists) or create new...
				showFlagChoiceDialog();
			}
		});
		Button settings = (Button)findViewById(R.id.but_setting);
		settings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// start settings activity...
				Intent intent = new Intent(FlagStart.this, Settings.class);
				startActivity(intent);
			}
		});
		Button viewallflags = (Button)findViewById(R.id.but_allflag);
		viewallflags.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// start flag info activity...
				Intent intent = new Intent(FlagStart.this, FlagInfo.class);
				startActivity(intent);
			}
		});
		((TextView)findViewById(R.id.title)).setSelected(true);
		TextView terms = (TextView)findViewById(R.id.terms);
		terms.setText(Html.fromHtml("<u>"+getString(R.string.term_of_use)+"</u>"));
		terms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTermsOfUse(false);
			}
		});
		TextView privacy = (TextView)findViewById(R.id.privacy);
		privacy.setText(Html.fromHtml("<u>"+getString(R.string.privacytitle)+"</u>"));
		privacy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// open privacy policy...
				Intent webintent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wallpaperapp.example/privacy-policy/"));
				startActivity(webintent);
			}
		});
	}
	
	/**
	 * Looks for a terms file named after the app's version in internal storage. If reading it
	 * fails, the file is copied there from the assets while its bytes are collected, and
	 * fromAssets is set. With onlyIfNew true, the dialog appears only in that copy case. On the
	 * first menu opening of a version the file is absent, gets copied and is shown; on later
	 * launches it is found and skipped. The terms link passes false and always shows it when text
	 * exists.
	 */
	private void showTermsOfUse(boolean onlyIfNew) {
		String tos = "";
		AssetManager assetManager = getAssets();
		byte[] buffer = new byte[2056];
		// Decoded once at the end, so a character split between two reads stays whole.
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		int len = 0;
		String versionText = "";
		// set when the terms were just copied from the assets (first launch of this version)
		boolean fromAssets = false;
		InputStream in = null;
		FileOutputStream outputStream = null;
		try {
			versionText = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// check if version file exists on disk...
			in = openFileInput(versionText+".tou.txt");
			while ( (len = in.read(buffer)) > 0 ) {
				text.write(buffer,0,len);
			}
			in.close();
		}
		catch (Exception e) {
			// not existing, open from assets...
			try {
				in = assetManager.open(versionText+".tou.txt");
				outputStream = openFileOutput(versionText+".tou.txt", Context.MODE_PRIVATE);
				while ( (len = in.read(buffer)) > 0 ) {
					outputStream.write(buffer,0,len);
					text.write(buffer,0,len);
				}
				in.close(); outputStream.close();
			}
			catch (Exception e2) {
				// no terms of use file in the assets
			}
			finally {
				try { in.close(); } catch (Exception e3) {}
				try { outputStream.close(); } catch (Exception e3) {}
			}
			// Set even if the asset copy failed; the text then stays empty and the check below
			// returns without a dialog.
			fromAssets = true;
		}
		tos = text.toString();
		// display dialog (on launch only when the terms were just copied)...
		if (!(tos.length() > 0 && (fromAssets && onlyIfNew || !onlyIfNew))) {
			return;
		}
		final AlertDialog termsdialog = new Builder(this).create();
		termsdialog.setTitle(getString(R.string.term_of_use));
		// show terms of use with scrollview and ok button
		final TextView textview = new TextView(this);
		textview.setText(Html.fromHtml(tos));
		textview.setMovementMethod(ScrollingMovementMethod.getInstance());
		// This replaces the scrolling method set above. LinkMovementMethod extends
		// ScrollingMovementMethod, so links become clickable and scrolling still works, while the
		// enclosing ScrollView carries long text.
		textview.setMovementMethod(LinkMovementMethod.getInstance());
		textview.setPadding(20,20,20,20);
		textview.setVerticalScrollBarEnabled(true);
		final ScrollView scrollview = new ScrollView(this);
		scrollview.addView(textview, new ScrollView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		termsdialog.setView(scrollview);
		termsdialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						termsdialog.dismiss();
					}
				});
		termsdialog.show();
	}

	/**
	 * Runs on the UI thread, either posted by the loading timer or called directly from
	 * startLoading. It fixes the label at 100%, animates the menu in, then offers the terms on a
	 * version's first launch.
	 */
	public void openMenu() {
		Log.i("alwp_flag3d", "openMenu() called.");
		TextView loading = (TextView)findViewById(R.id.loading);
		loading.setText("100%");
		
		animateMenuIn();
		
		// show term of use...
		showTermsOfUse(true);
	}
	
    /**
     * Reads the file at Settings.tempFlagPath and scales it to smallTextureSize by
     * mediumTextureSize, in the same height-then-width order handleCropResult uses. It writes JPEG
     * quality 80 into flagFileName. Any exception is printed and returns false, and
     * importSelectedImage then does not start Flag3D.
     */
    public boolean saveResizedFlagImage() {
    	FileOutputStream fos = null;
    	try {
	    	Bitmap b = BitmapFactory.decodeFile(Settings.tempFlagPath);
	    	b = Settings.scaleBitmap(b, Settings.smallTextureSize, Settings.mediumTextureSize);
	    	fos = openFileOutput(Settings.flagFileName, Context.MODE_PRIVATE);
	    	b.compress(CompressFormat.JPEG, 80, fos);
	    	fos.close();
	    	b.recycle();
    	} catch (Exception e) {
    		e.printStackTrace();
    		return false;
    	}
    	finally { try { fos.close(); } catch (Exception ee) {} }
    	return true;
	}

	@Override
	public void onPause() {
		// Pause the Ad View...
        if (adView != null) {
            adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
        if (adView != null) {
            adView.resume();
		}
	}

	@Override
	public void onDestroy() {
		// destroy the Ad View...
        if (adView != null) {
            adView.destroy();
		}
		adManager.clearInterstitial();
		super.onDestroy();
	}
	
}
