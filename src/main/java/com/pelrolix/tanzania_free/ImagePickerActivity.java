/*
 * Lets the user page through images and returns the image on screen when leaving with Back. The
 * intent extras title, path, selected, none, res and item configure a BitmapPagerAdapter.
 * currentIndex starts at the adapter's index for the selected name. The arrow buttons and the
 * pager's page-change listener both keep it equal to the page shown, hiding the previous arrow on
 * the first page and the next arrow on the last.
 */
package com.pelrolix.tanzania_free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.ads.AdManager;
import app.ads.BitmapPagerAdapter;

import com.google.android.gms.ads.AdView;

public class ImagePickerActivity extends Activity {

	ViewPager viewPager;
	ImageView prevButton;
	ImageView nextButton;
	BitmapPagerAdapter imageAdapter;
	/**
	 * Index of the page on screen, kept current so onBackPressed returns the right path.
	 */
	int currentIndex;
	AdManager adHelper;
	private AdView adView;
	
	@Override
	public void onBackPressed() {
		// Back always counts as a confirmed pick: the result is RESULT_OK with the current page's
		// path, never a cancel.
		Intent intent = new Intent();
		intent.putExtra("selected", imageAdapter.getPath(currentIndex));
		setResult(RESULT_OK, intent);
		finish();	
	}
	
	protected void onCreate(Bundle savedInstanceState) {
	    
	    super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView, or Android throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    setContentView(R.layout.imagepicker);
	    
	    Intent intent = getIntent();
	    String title = intent.getStringExtra("title");
	    String path = intent.getStringExtra("path");
	    String selected = intent.getStringExtra("selected");
	    boolean none = intent.getBooleanExtra("none", false);
	    int[] res = intent.getIntArrayExtra("res");
	    String[] item = intent.getStringArrayExtra("item");
	    
	    TextView tv = (TextView) findViewById(R.id.title);
	    tv.setText(title);
	    tv.setSelected(true);
	    
	    viewPager = (ViewPager) findViewById(R.id.viewPager);
	    prevButton = (ImageView) findViewById(R.id.pagePrev);
	    nextButton = (ImageView) findViewById(R.id.pageNext);
	    
	    
	    
	    imageAdapter = new BitmapPagerAdapter(this, path, none, res, item);
	    viewPager.setAdapter(imageAdapter);
	    
	    currentIndex = imageAdapter.indexOfName(selected);
	    
	    Settings.log("set currect selected: " + currentIndex + "/" + selected);
	    viewPager.setCurrentItem(currentIndex);
	    
	    // At most one arrow is hidden at start; with a single page, index 0 is also the last, so
	    // only prev is hidden and the next handler returns early.
	    if(currentIndex == 0)
	    	prevButton.setVisibility(View.GONE);
	    else if(currentIndex == imageAdapter.getCount() - 1)
	    	nextButton.setVisibility(View.GONE); 
	    
	    prevButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guard so a click on the first page cannot move currentIndex to -1.
				if(currentIndex == 0)
					return;
				currentIndex--;
				viewPager.setCurrentItem(currentIndex, true);
				if(currentIndex == 0)
					prevButton.setVisibility(View.GONE);
				// After stepping back there is always a later page, so next is shown again.
				nextButton.setVisibility(View.VISIBLE);
				
			}});
	    
	    nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(currentIndex == imageAdapter.getCount() - 1)
					return;
				currentIndex++;
				viewPager.setCurrentItem(currentIndex, true);
				if(currentIndex == imageAdapter.getCount() - 1)
					nextButton.setVisibility(View.GONE);
				prevButton.setVisibility(View.VISIBLE);
				
			}});
	    
	    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageSelected(int position) {
				// Swipes change the page without the buttons, so the index and arrows are resynced
				// here; e.g. with 5 pages, position 4 hides next and shows prev.
				currentIndex = position;
				if(currentIndex == 0) {
					prevButton.setVisibility(View.GONE);
					nextButton.setVisibility(View.VISIBLE);
				} else if(currentIndex == imageAdapter.getCount() - 1) {
					nextButton.setVisibility(View.GONE);
					prevButton.setVisibility(View.VISIBLE);
				} else {
					nextButton.setVisibility(View.VISIBLE);
					prevButton.setVisibility(View.VISIBLE);
				}
				
			}});
		
		// Places a banner ad in the container below the pager.
		adHelper = new AdManager(this);
		FrameLayout f = (FrameLayout) findViewById(R.id.ad_view_container);
		adView = adHelper.createBanner(f, this);
	    
	}
	
	@Override
	protected void onDestroy() {
		if(adView != null)
			adView.destroy();
		super.onDestroy();
	}
}
