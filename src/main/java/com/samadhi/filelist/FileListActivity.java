package com.samadhi.filelist;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelrolix.tanzania_free.FontSelectActivity;
import com.pelrolix.tanzania_free.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses external storage from its root. A click on a folder enters it, ".." goes up, and a
 * click on a font file (.ttf/.otf) appends its path as one line to FontSelectActivity.fontExtraFile.
 */
public class FileListActivity extends ListActivity {

	private List<File> files;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showDir(Environment.getExternalStorageDirectory());
	}

	/**
	 * Row i shows files[i]; the first row is ".." when the folder has a parent. Folders end in "/".
	 */
	private void showDir(File dir) {
		files = new ArrayList<File>();
		List<String> names = new ArrayList<String>();
		if(dir.getParentFile() != null) {
			files.add(dir.getParentFile());
			names.add("..");
		}
		File[] f = dir.listFiles();
		if(f != null) {
			Arrays.sort(f);
			for(int i=0; i<f.length; i++) {
				files.add(f[i]);
				names.add(f[i].isDirectory() ? f[i].getName() + "/" : f[i].getName());
			}
		}
		setTitle(dir.getAbsolutePath());
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		File f = files.get(pos);
		if(f.isDirectory()) {
			showDir(f);
			return;
		}
		String name = f.getName().toLowerCase();
		if(name.endsWith(".ttf") || name.endsWith(".otf")) {
			Settings.log("font file added: " + f.getAbsolutePath());
			FileOutputStream out = null;
			try {
				out = openFileOutput(FontSelectActivity.fontExtraFile, MODE_APPEND);
				out.write((f.getAbsolutePath() + "\n").getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try { out.close(); } catch (Exception ex) {}
			}
			finish();
		}
	}
}
