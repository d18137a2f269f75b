/*
 * Shows a checkable list of fonts and saves the chosen font paths as a string set under the
 * preference key passed in the PREF_KEY extra. loadFonts runs on every resume and rebuilds
 * parallel lists of paths and display names from user font files named in font_extra.txt, fonts
 * bundled in the ft assets folder, and four system entries, then restores the checked flags from
 * preferences. fontPaths, fontNames and checked share their indices with list positions.
 * saveSelection depends on that when it maps checked positions back to paths on pause and destroy.
 * FontListAdapter draws each row in its own typeface.
 */
package com.pelrolix.tanzania_free;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.ads.AdManager;
import app.ads.TypefaceCache;

import com.samadhi.filelist.FileListActivity;

import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FontSelectActivity extends ListActivity {

	/**
	 * Entry i of fontPaths, fontNames and checked all describe list row i, and loadFonts rebuilds
	 * the three together.
	 */
	private List<String> fontPaths;
	private List<String> fontNames;
	private String fontDir;
	private boolean[] checked;
	/**
	 * Read from the launching intent, and used both to restore and to store the selected set.
	 */
	private String prefKey;
	private HashSet<String> selectedFonts;
    AdManager adHelper;
    AdView adView;
    /**
     * Private app file holding one font path per line; loadFonts skips any line whose file no
     * longer exists.
     */
    public static String fontExtraFile = "font_extra.txt";
	
	private void loadFonts() {
		
		fontDir = "ft";
		fontPaths = new ArrayList<String>();
		fontNames = new ArrayList<String>();
        
		InputStreamReader r = null;
		BufferedReader in = null;
		FileInputStream fis = null;
		try {
			// openFileInput throws when the file has never been written, so control goes to the
			// catch and only bundled and system fonts are listed.
			fis = openFileInput(fontExtraFile);
			r = new InputStreamReader(fis);
			in = new BufferedReader(r);
			String path;
			while((path = in.readLine()) != null) {
				File f = new File(path);
				if(f.exists()) {
					Settings.log("#### font by user: " + path);
					fontPaths.add(path);
					// The display name is the file name without its last extension, e.g.
					// /sdcard/fonts/My_Font.ttf gives My_Font.
					fontNames.add(path.substring(path.lastIndexOf("/") + 1,
							path.lastIndexOf(".")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each close has its own try so that a stream left null by a failed open does not stop
			// the others from closing.
			try { in.close(); } catch (Exception ex) {}
			try { r.close(); } catch (Exception ex) {}
			try { fis.close(); } catch (Exception ex) {}
		}
		
		// load fonts from apk
		try {
			String[] assetFonts;
			// Asset entries are bare file names, which is why getView prefixes them with fontDir.
			assetFonts = getAssets().list(fontDir);
			Settings.log("///////////// apk font number: " + assetFonts.length);
			for(int i=0; i<assetFonts.length; i++) {
				fontPaths.add(assetFonts[i]);
				// Here the name is cut at the first dot, e.g. Roboto_Bold.ttf gives Roboto_Bold.
				fontNames.add(assetFonts[i].substring(0, assetFonts[i].indexOf(".")));
			}

			
		} catch(Exception e) {
		}
		
		// System entries use SYS-prefixed keys, which getView passes to TypefaceCache unchanged.
		fontPaths.add("SYSB_default");
		fontNames.add("Default");
		fontPaths.add("SYSB_serif");
		fontNames.add("Serif");
		fontPaths.add("SYSI_default");
		fontNames.add("Default Italic");
		fontPaths.add("SYSI_serif");
		fontNames.add("Serif Italic");
		
		
		
		checked = new boolean[fontNames.size()];
		
		
		String defaultFonts = Settings.textFontFile;
		selectedFonts = new HashSet<String>();
		
		if(defaultFonts != null) {
			// Settings.textFontFile is comma-separated, e.g. a.ttf,SYSB_serif becomes two entries
			// that form the fallback selection.
			String defaultPaths[] = defaultFonts.split(",");
			for(int i = 0; i < defaultPaths.length; i++)
				selectedFonts.add(defaultPaths[i]);
		}
		
		// restore selection
		SharedPreferences prefs = getSharedPreferences("alwp_flag3d.15092021", Context.MODE_PRIVATE);
		// When nothing is stored under prefKey yet, the defaults from Settings.textFontFile decide
		// which rows start checked.
		Set<String> stored = prefs.getStringSet(prefKey, selectedFonts);
		int sz = fontNames.size();
		
		for(int i=0; i<sz; i++) {
			checked[i] = stored.contains(fontPaths.get(i));
		}
		
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// A tap checks the tapped row and clears every other row in both the ListView and
				// checked, so clicks leave at most one font selected despite multiple-choice mode.
				CheckedTextView t = (CheckedTextView)view;
				t.setChecked(true);
				for(int i=0; i<parent.getCount(); i++) {
					if(i != pos) {
						getListView().setItemChecked(i, false);
						checked[i] = false;
					} else {
						checked[i] = true;
					}
				}
				Settings.log("fontlist clicked, pos=" + pos + ", val=" + t.isChecked());
			}
		});
		setListAdapter(new FontListAdapter());
		// Every row gets its checked state, not only the rows that are drawn.
		for(int i=0; i<sz; i++)
			getListView().setItemChecked(i, checked[i]);
		
	}
	
	private void saveSelection() {
		SharedPreferences prefs = getSharedPreferences("alwp_flag3d.15092021", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	
    	Set<String> paths = new HashSet<String>();
    	// The keys are list positions, and only entries whose value is true are saved because
    	// unchecked rows can remain in the array with false.
    	SparseBooleanArray checkedPositions = getListView().getCheckedItemPositions();
    	for(int i=0; i<checkedPositions.size(); i++) {
    		if(checkedPositions.valueAt(i)) {
    			Settings.log("selected [" + i + "]=" + checkedPositions.keyAt(i));
    			paths.add(fontPaths.get(checkedPositions.keyAt(i)));
    			
    		}
    	}
    	editor.putStringSet(prefKey, paths);
    	
    	// commit writes synchronously, so the set is stored before onResume calls loadFonts again.
    	editor.commit();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fontselectmain);
		
		Button addFont = (Button) findViewById(R.id.addfont);
		// The add-font button opens a file browser and is offered only up to API 29 (Android 10);
		// later versions hide it.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			addFont.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(FontSelectActivity.this, FileListActivity.class);
					startActivity(it);
				}

			});
		} else {
			addFont.setVisibility(View.GONE);
		}
		((TextView)findViewById(R.id.title)).setSelected(true);
		
		prefKey = getIntent().getStringExtra("PREF_KEY");
		
		adHelper = new AdManager(this, false);
		FrameLayout f = (FrameLayout) findViewById(R.id.ad_view_container);
		adView = adHelper.createBanner(f, this);
	}
	
	@Override
	public void onDestroy() {
		if(adView != null)
			adView.destroy();
		
		saveSelection();
		
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		if(adView != null)
			adView.pause();
		
		// Saved here too, so a pick survives the reload in onResume.
		saveSelection();
		
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(adView != null)
			adView.resume();
		
		// Reloading on each resume reads font_extra.txt as it is at that moment and re-applies the
		// saved selection.
		loadFonts();
	}
	
	public class FontListAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return fontNames.size();
		}

		@Override
		public Object getItem(int pos) {
			return fontNames.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup root) {
			View v = convertView; 
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(
                	Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(android.R.layout.select_dialog_multichoice, root, false);
            }

            if (v != null) {
                CheckedTextView tv = (CheckedTextView) v.findViewById(android.R.id.text1);
                String font;
                // System keys and absolute user paths go to TypefaceCache as they are, while asset
                // names become e.g. ft/Roboto_Bold.ttf.
                if(fontPaths.get(pos).startsWith("SYS") || fontPaths.get(pos).startsWith("/")) {
                	font = fontPaths.get(pos);
                } else {
                	font = fontDir + "/" + fontPaths.get(pos);
                }

                tv.setTypeface(TypefaceCache.getTypeface(FontSelectActivity.this, font));
                
                // Underscores are shown as spaces, e.g. Roboto_Bold is listed as Roboto Bold.
                tv.setText(fontNames.get(pos).replaceAll("_", " "));
                
                ((ListView)root).setItemChecked(pos, checked[pos]);
            }

            return v;
		}
	};
}
