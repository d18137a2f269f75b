/*
 * Lets the user choose between the built-in flag and a custom flag image, stores that choice and
 * opens Flag3D. For a new custom image the flow runs through the storage permission check, the
 * gallery picker (request 100) and a yes/no crop dialog. saveSelectedImage then writes a
 * downscaled temp copy and either starts UCrop (request SWITCH_FLAGACTIVITY, finished by
 * saveCroppedImage) or calls saveDefaultImage; both write the flag file in app storage.
 * Settings.tempFlagPath and Settings.flagPath are set in onCreate and every later step reads them,
 * so they must be set first.
 */
package com.pelrolix.tanzania_free;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ads.AdManager;

import com.yalantis.ucrop.UCrop;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;

public class OptionActivity extends Activity
{
	AdManager adManager;
    /**
     * Banner returned by the AdManager; the lifecycle methods below resume, pause and destroy it,
     * and skip it when it is null.
     */
    AdView adView;
	
	/**
	 * Request code for the UCrop activity; onActivityResult sends its result to saveCroppedImage.
	 */
	private static final  int SWITCH_FLAGACTIVITY = 101;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, so this call has to stay ahead
		// of the layout being set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                 WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		setContentView(R.layout.option);

        TextView tvTitle = (TextView) findViewById(R.id.title);
        // A TextView only scrolls a marquee while it is selected, so this starts scrolling if the
        // title is laid out with marquee ellipsizing.
        tvTitle.setSelected(true);
        
        Button cuFlag = (Button) findViewById(R.id.cfbut);
        Button defFlag = (Button) findViewById(R.id.dfbut);
        
        cuFlag.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				Settings.log("Use own flag!");
				chooseFlagImage();
			}
		});
        defFlag.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				Settings.log("Use default flag!");
				// The default choice skips every image step and stores false as the custom flag
				// setting.
				launchFlag3D(false);
			}
		});
       
        FrameLayout adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        adManager = new AdManager(this);
		adView = adManager.createBanner(adContainer,this);
		adManager.showInterstitial2(this);
		
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.menu_in);
		// The second button gets 600 ms against 500 ms here, so the two buttons slide in one after
		// the other.
		anim.setDuration(500);
	    cuFlag.setVisibility(View.VISIBLE);
	    cuFlag.startAnimation(anim);
		
		Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.menu_in);
		anim2.setDuration(600);
		defFlag.setVisibility(View.VISIBLE);
		defFlag.startAnimation(anim2);
		
		// Both files sit in the same private directory that openFileOutput writes to, so File
		// checks on Settings.flagPath see what openFileOutput(Settings.flagFileName) wrote.
		File filesPath=this.getFilesDir();
		File tempFile=new File(filesPath,Settings.tempFlagFileName);
		File flagFile=new File(filesPath,Settings.flagFileName);
		Settings.tempFlagPath=tempFile.getAbsolutePath();
		Settings.flagPath=flagFile.getAbsolutePath();
	}
	
	public static Point getRealScreenSize(Context ctx) 
	{
		final WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point cSize = new Point();
		// getRealSize reports the full display, including areas taken by system bars, rather than
		// only the app window.
		display.getRealSize(cSize);
		return cSize;
	}
	
	public static boolean isLargeScreen(Context ctx) 
	{
		Point realSize = getRealScreenSize(ctx);
		return isLargeSize(realSize);
	}
	
	public static boolean isLargeSize(Point screenSize)
	{
		// Either side above 1024 pixels counts: 1080x2340 is large, while 720x1024 is not, because
		// 1024 is not greater than 1024.
		return (screenSize.x > 1024 || screenSize.y > 1024);
	}
	

	/**
	 * Request code for READ_EXTERNAL_STORAGE; onRequestPermissionsResult opens the gallery only
	 * for this code.
	 */
	static final int REQUEST_EXTERNALSTORAGE = 1002;
	
	private void chooseFlagImage()
	{
		File flagFile=new File(Settings.flagPath);
		// With a flag already saved the user sees a preview and picks between keeping it and
		// making a new one; with none the permission check starts at once.
		if(flagFile.exists())
		{
			final Dialog dialog = new Dialog(this);
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.setContentView(R.layout.customimage_dialog);
	        
	        ImageView imPreview=(ImageView) dialog.findViewById(R.id.preview);
	        Bitmap bmpPreview=BitmapFactory.decodeFile(Settings.flagPath);
	        bmpPreview=Settings.scaleBitmap(bmpPreview, 128, 256);
	        imPreview.setImageBitmap(bmpPreview);
		       
	        Button useCurrent = (Button) dialog.findViewById(R.id.butusecurrent);
	        Button createNew = (Button) dialog.findViewById(R.id.butcreatenew);
		       
	        useCurrent.setOnClickListener(new View.OnClickListener()
	        {
				public void onClick(View v)
				{	
					dialog.dismiss();
					launchFlag3D(true);
				}
	        });
		       
	        createNew.setOnClickListener(new View.OnClickListener()
	        {
				public void onClick(View v)
				{	
					dialog.dismiss();
					checkStoragePermission(REQUEST_EXTERNALSTORAGE);
				}
	        });
	        // Not cancelable, so the dialog closes only through one of its two buttons, each of
	        // which moves the flow on.
	        dialog.setCancelable(false);
	        dialog.show();
		}
		else
		{
			checkStoragePermission(REQUEST_EXTERNALSTORAGE);
		}
	}
	
	private void launchFlag3D(boolean isCustom)
	{
		// commit writes the choice synchronously before Flag3D is started, and finish drops this
		// screen so Back does not return here.
		SharedPreferences prefs = getSharedPreferences("alwp_flag3d.15092021", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("keyflagcustom", isCustom);
        editor.commit();
        startActivity(new Intent(this, Flag3D.class));
        finish();
	}
	
	private void checkStoragePermission(final int requestId)
	{
		// Already granted goes straight to the gallery; otherwise the request result arrives later
		// in onRequestPermissionsResult, after an explanation dialog when the system asks for one.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))
			{
				showPermissionRationale("Permission Needed", "Permission require to access phone storage.", Manifest.permission.READ_EXTERNAL_STORAGE, requestId);
			}
			else
			{
				requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, requestId);
			}
		}
		else
		{
			pickImageFromGallery();
		}
	}
	
	private void pickImageFromGallery()
	{
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		// Request code 100 is handled in onActivityResult.
		startActivityForResult(photoPickerIntent, 100/*SELECT_PHOTO*/);
	}
	
	private void requestPermission(String permissionType, int requestId)
	{
		ActivityCompat.requestPermissions(this, new String[]{permissionType}, requestId);
	}

	private void showPermissionRationale(String title, String message, final String permissionType, final int requestId)
	{
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(title).
				setMessage(message).
				setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						requestPermission(permissionType, requestId);
					}
				});
		alertBuilder.create().show();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestId, String[] permissions, int[] grantResults)
	{
		// A denial, or an empty result array from an interrupted request, does nothing and leaves
		// the user on this screen.
		if (requestId == REQUEST_EXTERNALSTORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			pickImageFromGallery();
		}
	}
	
	/**
	 * Starts UCrop with the picked image's URI as source and the temp flag file as destination.
	 * The temp file was first written by saveSelectedImage and is overwritten by the crop. Any
	 * exception is swallowed, so a failed path lookup just leaves the user here.
	 */
	public void startCrop(Intent data)
	{
		if (data != null)
		{
			try
			{
				String destPath=Settings.tempFlagPath;
				Uri imageUri = data.getData();
				Uri dstUri = Uri.fromFile(new File(destPath));
				
				// A content URI's path is not a file on disk, so the real path is read from the
				// MediaStore DATA column instead.
				String selectedImage = imageUri.getPath();
				if(selectedImage == null || !new File(selectedImage).exists()) 
				{
				    String[] filePathColumn = { MediaStore.Images.Media.DATA };
				    Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
				    cursor.moveToFirst();
				    selectedImage = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
				    cursor.close();	
				}
				Settings.log("open cropper selected image, ready to open="+selectedImage);
				if(selectedImage != null && new File(selectedImage).exists())
				{
					LinearLayout mainLayout = (LinearLayout) findViewById(R.id.optionroot);
					UCrop.Options options=new UCrop.Options();
				    int color=mainLayout.getDrawingCacheBackgroundColor();
					options.setToolbarColor(color);
					
					Settings.log("open cropper src="+imageUri.getPath()+", dst="+dstUri.getPath());
					// withAspectRatio(2, 1) fixes the crop frame at twice as wide as tall.
					UCrop.of(imageUri, dstUri)
						.withAspectRatio(2, 1)
						.withOptions(options)
					    .start(this, SWITCH_FLAGACTIVITY);
				}
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * Returns true when the cropped image was written as the flag file.
	 */
	public boolean saveCroppedImage(Intent data)
	{
		// getOutput reads the output URI that UCrop put in the returned intent.
		Uri resultUri = UCrop.getOutput(data);
		if (resultUri != null)
		{	
			try
			{
				Bitmap bmp=BitmapFactory.decodeFile(resultUri.getPath());
				if(bmp!=null)
				{
					// Example: a 2000-pixel-wide crop on a 1440x2960 screen keeps 1024 and passes
					// 512 and 1024 to scaleBitmap; a 900-pixel-wide crop, or any screen with both
					// sides at 1024 or less, drops to 512 and passes 256 and 512.
					int textureSize=1024;
					if(bmp.getWidth()<textureSize||!isLargeScreen(this))
					{
						textureSize=512;
					}

					Settings.log("temp texture resolution: "+bmp.getWidth()+"x"+bmp.getHeight()+", size="+textureSize);
					Bitmap scaled=Settings.scaleBitmap(bmp, textureSize/2, textureSize);

					// MODE_PRIVATE replaces any earlier flag file, which chooseFlagImage previews
					// next time.
					FileOutputStream stream = openFileOutput(Settings.flagFileName, MODE_PRIVATE);
					scaled.compress(Bitmap.CompressFormat.JPEG, 95, stream);
					stream.close();
					scaled.recycle();
				}
				bmp.recycle();
			}
			catch (Exception e)
			{
				return false;
			}
			File flagFile=new File(Settings.flagPath);
			if(flagFile.exists())
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads the picked image with bounded sampling, stores it as a JPEG at quality 80 in the temp
	 * flag file, then either crops it or copies it into the flag file. A path that cannot be
	 * resolved to an existing file shows a toast instead. Exceptions are printed and the user
	 * stays here.
	 */
	public void saveSelectedImage(Intent data, boolean useCropper)
	{		
		if (data != null)
		{
			String selectedImage = null;
			FileOutputStream stream = null;
			try
            {
				Uri imageUri = data.getData();
				selectedImage = imageUri.getPath();
				// Same fallback as startCrop: when the URI path is not an existing file, the
				// MediaStore DATA column supplies it.
				if(selectedImage == null || !(new File(selectedImage)).exists()) 
				{
				    String[] filePathColumn = { MediaStore.Images.Media.DATA };
				    Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
				    try
				    {
				    	cursor.moveToFirst();
				    	selectedImage = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
				    	Settings.log("selected image="+selectedImage);
				    }
				    finally
				    {
				    	cursor.close();
				    }
				}    
				if(selectedImage != null && (new File(selectedImage)).exists()) 
				{
            		stream = openFileOutput(Settings.tempFlagFileName, MODE_PRIVATE);
					// Sampled decoding bounded by the Settings texture sizes keeps a large gallery
					// photo from being loaded at full size.
					Bitmap bmpOrg=Settings.decodeSampledBitmap(selectedImage, Settings.mediumTextureSize, Settings.smallTextureSize);
					Settings.log("************ decodeSampledBitmap WH="+bmpOrg.getWidth()+"x"+bmpOrg.getHeight());
					bmpOrg.compress(Bitmap.CompressFormat.JPEG, 80, stream);
					stream.close();
					
					if(useCropper)
					{	
						// The original intent is passed on, so UCrop reads the picked image
						// itself, not the temp copy just written.
						startCrop(data);
					}
					else
					{
						// Without cropping, the temp copy is rescaled into the flag file before
						// Flag3D opens.
						saveDefaultImage();
						launchFlag3D(true);
					}
				}
				else
				{
					Toast.makeText(this, R.string.selectphotoerror, Toast.LENGTH_LONG).show();
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			finally
			{
				try 
				{
					stream.close();
				} 
				catch (Exception e) 
				{
				}
			}
		}	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    // Any result other than RESULT_OK, such as a cancelled picker or crop, is ignored.
	    if (resultCode == RESULT_OK)
	    {	
	    	switch (requestCode) 
	    	{
            case 100:
            	if (resultCode == Activity.RESULT_OK)
        	    {                 
        	    	//Save and ask crop
        		   	final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				   	// The dialog holds the picker result until the user answers: yes routes it
				   	// through UCrop, no saves it uncropped.
				   	alertDialog.setMessage(getString(R.string.customcrop));
				   	alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.yes), new DialogInterface.OnClickListener() 
				   	{
				        public void onClick(DialogInterface dialog, int which)
				        {	
				       		saveSelectedImage(data, true);
					    }
				    });
				   	alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,getString(android.R.string.no), new DialogInterface.OnClickListener()
				    {
						public void onClick(DialogInterface dialog, int which)
						{
							saveSelectedImage(data, false);
						}
					});
				   	alertDialog.setCancelable(false);
	        	   	alertDialog.show();
        	    }
        	    break;
	    	case SWITCH_FLAGACTIVITY:
        		if(resultCode == Activity.RESULT_OK)
        		{
        			// Flag3D opens only when saveCroppedImage returns true.
        			if(saveCroppedImage(data))
	    			{
	    				launchFlag3D(true);
	    			}
        		}
                break;
	    	}
	    }
 	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		if (adView != null)
     	{
     		adView.resume();
     	}
	}
	
	@Override
	public void onPause() 
	{
		// Ad pause and destroy run before the superclass calls, mirroring onResume, which resumes
		// the banner after super.onResume.
		if (adView != null)
     	{
     		adView.pause();
     	}
		super.onPause();
	}

	@Override
	public void onDestroy() 
	{
		if (adView != null)
     	{
     		adView.destroy();
     	}
		super.onDestroy();
	}
	
	/**
	 * Reads the temp copy written by saveSelectedImage, rescales it with the small and medium
	 * texture sizes and writes it as a JPEG at quality 80 to the flag file. Returns false on any
	 * exception, including a decode that returned null.
	 */
	public boolean saveDefaultImage()
	{
		FileOutputStream stream=null;
		try
		{
			Bitmap bmpOrg=BitmapFactory.decodeFile(Settings.tempFlagPath);
			bmpOrg=Settings.scaleBitmap(bmpOrg, Settings.smallTextureSize, Settings.mediumTextureSize);
			stream=openFileOutput(Settings.flagFileName, Context.MODE_PRIVATE);				
			bmpOrg.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			stream.close();
            bmpOrg.recycle();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			try
			{
				stream.close();
			}
			catch(Exception e)
			{
				
			}
		}
		return true;
	}
	
	
}
