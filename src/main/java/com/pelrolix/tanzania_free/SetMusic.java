/*
 * Lists audio files from MediaStore so the user can choose one, and saves that file's path to
 * Settings.songFileName in app storage. musicCursor is shared by loadMusicList, the list adapter
 * and the click listener, which read rows from it by list position, so it stays open until
 * onDestroy. Sorting and the find-music dialog finish the activity and start it again with the
 * same intent, carrying "sortby" and "hidepopup" extras that onCreate reads. After a save, a tip
 * dialog sets RESULT_OK and finishes.
 */
package com.pelrolix.tanzania_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ads.AdManager;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.OutputStreamWriter;

public class SetMusic extends Activity
{
	ListView musicList;
	TextView noAudioView;
	MediaPlayer mediaPlayer;
	Cursor musicCursor;
	/**
	 * Row count of musicCursor, set in loadMusicList; the adapter reports it as its size, and zero
	 * hides the list.
	 */
	int musicCount;
	/**
	 * Static, so it keeps its value across restarts: 1 sorts by display name, any other value by
	 * newest modification date first. A launch without extras keeps the previous value, while
	 * extras without "sortby" give 0.
	 */
	static int sortMode;
	
	AdManager adManager;
    AdView adView;
    
    /**
     * Rows are known only by position: getItem and getItemId return the position, and getView
     * reads that row of musicCursor.
     */
    public class MusicListAdapter extends BaseAdapter
    {
    	private Context context;
    		
    	public MusicListAdapter(Context c)
    	{
    		context = c;
    	}
    		

		public int getCount() 
		{
			return musicCount;
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position) 
		{
			return position;
		}

		public View getView(int position, View row, ViewGroup parent) 
		{
			System.gc();
	        int titleColumn=0, durationColumn=0;
			int minutes, seconds;
			long milliseconds;
			String title, duration;

			TextView item = null;
			// A recycled row is reused as is; only a new row is inflated.
			if (row == null)
			{
			    LayoutInflater inflater =
			      (LayoutInflater) getSystemService(
			                                  Context.LAYOUT_INFLATER_SERVICE);

			   row = inflater.inflate(android.R.layout.simple_list_item_1, null);
		    }

			item = (TextView) row.findViewById(android.R.id.text1);
		    // getColumnIndexOrThrow throws if the projection in loadMusicList lacks the column, so
		    // the two must stay in step.
		    titleColumn = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
		    durationColumn = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
		    musicCursor.moveToPosition(position);
		    title = musicCursor.getString(titleColumn);
		    milliseconds = musicCursor.getLong(durationColumn);
			// Example: 215000 ms gives 3 minutes and 215 - 180 = 35 seconds, shown as "3:35"; %02d
			// makes 65000 ms "1:05".
			minutes = (int) (milliseconds / 60000);
			seconds = (int) (milliseconds / 1000) - (minutes * 60);
		    duration = String.format("%d:%02d", minutes, seconds);
		    item.setText(title + " - " + duration);
			
		    return row;
		}
    	
    }	
	
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setmusic);

        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setSelected(true);
                
        //Sorting type
        boolean hidePopup=false;
        // The extras are set only when this activity restarts itself from a sort button or the
        // find-music dialog.
        Bundle extras = getIntent().getExtras();
        if (extras != null) 
        {	
        	sortMode=extras.getInt("sortby");
        	hidePopup=extras.getBoolean("hidepopup");
        }
    	
        // This must run before the musicCount check below, since it sets both musicCount and
        // musicList.
        loadMusicList();
        FrameLayout adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        adManager = new AdManager(this, false);
		adView = adManager.createBanner(adContainer,this);
        
        ImageButton search=(ImageButton) findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) 
			{
				showFindMusicDialog();
			}
		});
        
        ImageButton sortTime=(ImageButton) findViewById(R.id.sorttime);
        sortTime.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) 
			{
				// Reusing getIntent keeps "hidepopup" true on every later restart, so after a sort
				// the find-music dialog stays hidden even with no audio.
				Intent intent = getIntent();
				intent.putExtra("sortby", 0);
				intent.putExtra("hidepopup", true);
				finish();
				startActivity(intent);
			}
		});
        
        ImageButton sortName=(ImageButton) findViewById(R.id.sortname);
        sortName.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) 
			{
				Intent intent = getIntent();
				intent.putExtra("sortby", 1);
				intent.putExtra("hidepopup", true);
				finish();
				startActivity(intent);
			}
		});

        noAudioView = (TextView) findViewById(R.id.noaudio);
        if(musicCount > 0)
        {	
        	noAudioView.setVisibility(View.GONE);
        }
        else 
		{
			musicList.setVisibility(View.GONE);
			// With no audio the list is hidden, and the dialog opens unless this launch was a
			// restart that set "hidepopup".
			if(!hidePopup) 
			{		
				showFindMusicDialog();
			}
		}
	}
	
	private void loadMusicList()
	{
	    System.gc();
		String [] projection = new String [] {
			MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.DISPLAY_NAME,
			MediaStore.Audio.Media.DURATION
		};
		//URI
		ContentResolver musicResolver = getContentResolver();
		// On Android Q and later the external volume URI is built by name; older versions use
		// EXTERNAL_CONTENT_URI.
		Uri musicUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL) :
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		if (sortMode==1)
		{
			//SortByName
			musicCursor = musicResolver.query(musicUri,
					projection,
					null,
					null,
					MediaStore.Audio.Media.DISPLAY_NAME);
		}
		else
		{
			//Sort date modified
			musicCursor = musicResolver.query(musicUri,
					projection,
					null,
					null,
					MediaStore.Audio.Media.DATE_MODIFIED+" DESC");
		}
		musicCount=musicCursor.getCount();
		Settings.log("total music file: "+musicCount);
		musicList = (ListView) findViewById(android.R.id.list);
		// The adapter is an inner class, so its getSystemService call goes to this activity, not
		// to the application context passed here.
		musicList.setAdapter(new MusicListAdapter(getApplicationContext()));
		musicList.setOnItemClickListener(itemClickListener);
		
		mediaPlayer = new MediaPlayer();
		
	}
	// Item click -> confirm and save selection
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
	    public void onItemClick(AdapterView< ? > parent, View view, int position, long id)
	    {
	    	System.gc();
		    // The DATA column gives the file path, which is shown in the confirmation and saved on
		    // OK.
		    int pathColumn = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
		    musicCursor.moveToPosition(position);
		    final String path = musicCursor.getString( pathColumn );

		    AlertDialog alertDialog = new AlertDialog.Builder(SetMusic.this).create();
	        alertDialog.setMessage(getString(R.string.musicselect)+": "+path+"?");
	        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getString(android.R.string.ok), new DialogInterface.OnClickListener()
	        {
			    public void onClick(DialogInterface dialog, int which)
			    {
			    	saveSelectedMusic(path);
			    }
		    });
	        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,getString(android.R.string.cancel), new DialogInterface.OnClickListener()
		    {
			    // Cancel does nothing more; the dialog closes itself.
			    public void onClick(DialogInterface dialog, int which)
                {}
		    });
	        alertDialog.show();
	    }
	};
	
	private void saveSelectedMusic(String path)
	{
		Settings.log("Selected music file="+path);
		OutputStreamWriter out = null;
		try 
		{
			// MODE_PRIVATE overwrites any previously saved choice.
			out = new OutputStreamWriter(openFileOutput(Settings.songFileName, MODE_PRIVATE));
			// The file holds only the path text with no line ending.
			out.write(path);
		}
		catch (Exception e) {}
		finally
		{
			try
			{
				out.close();
			}
			catch(Exception e){}
		}
		
		AlertDialog tipDialog = new AlertDialog.Builder(this).create();
		tipDialog.setMessage(getString(R.string.musicplaytip));
		tipDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int which)
		    {	
		   		// The caller gets RESULT_OK only after the tip is acknowledged.
		   		setResult(RESULT_OK);
		   		finish();
			}
		});
	 	tipDialog.show();
	}
	
	private void showFindMusicDialog()
	{	
		String message;
		message=getString(R.string.download_audio);
		
		// '@' marks in the resource string become line breaks.
		message=message.replaceAll("@", "\n");
		String info=getString(R.string.download_info1);
		
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	    
	    // Title
	    alertDialog.setTitle(R.string.findmusictitle);
	    
	    // Message
	    TextView msg = new TextView(this);
	    SpannableString s = new SpannableString(message
	    		+"\n\nhttps://www.navyband.navy.mil/ceremonial\n\nhttps://en.wikipedia.org/wiki/List_of_national_anthems\n\nhttps://en.wikipedia.org/wiki/List_of_historical_national_anthems\n\n"
	    		+info);
	    // Linkify.ALL turns the web addresses in the text into link spans. LinkMovementMethod, set
	    // last, replaces the scrolling method set just before it and makes the links clickable,
	    // while the ScrollView does the scrolling.
	    Linkify.addLinks(s, Linkify.ALL);
	    msg.setText(s);
	    msg.setMovementMethod(ScrollingMovementMethod.getInstance());
	    msg.setMovementMethod(LinkMovementMethod.getInstance());
	    msg.setPadding(20,20,20,20);
	    msg.setVerticalScrollBarEnabled(true);
	    ScrollView sv = new ScrollView(this);
	    sv.addView(msg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    alertDialog.setView(sv);
	    
	    // Add a custom OK button
	    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() 
	    {
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	alertDialog.dismiss();
	        	// The restart sets "hidepopup", so the new instance does not open this dialog
	        	// again even if the list is still empty.
	        	Intent intent = getIntent();
	        	intent.putExtra("hidepopup", true);
	        	finish();
				startActivity(intent);
	        }
	    });
	    alertDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{	
		// For request code 1 the returned URI is resolved to a file path and saved. When the URI
		// path is not an existing file, the DATA column is read; that column name is shared by all
		// MediaStore media tables, audio included.
		if (requestCode == 1 && resultCode == RESULT_OK)
	    {
	    	Uri audioUri = data.getData();
		    String audioPath = audioUri.getPath();
		    if(audioPath == null || !(new File(audioPath)).exists()) 
		    {
		    	String[] filePathColumn = { MediaStore.Images.Media.DATA };
		    	Cursor cursor = getContentResolver().query(audioUri, filePathColumn, null, null, null);
		        cursor.moveToFirst();
		        audioPath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
		        cursor.close();
		    }	    
		    saveSelectedMusic(audioPath);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		if (adView != null)
     	{
     		adView.resume();
     	}
	}
	
	@Override
	protected void onPause() 
	{
		if (adView != null)
     	{
     		adView.pause();
     	}
		super.onPause();
	}

	@Override
	protected void onDestroy() 
	{
		if (adView != null)
     	{
     		adView.destroy();
     	}
		// The cursor is closed only here because the adapter and click listener read it for as
		// long as the list is shown.
		if (musicCursor != null)
		{
			musicCursor.close();
		}
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
		}
		super.onDestroy();
	}
	
}
