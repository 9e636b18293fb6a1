/*
 * Shows one issue as a flippable book. It reads the tapped issue and the language from the
 * launching intent, derives the page URL prefix from the cover URL, and puts a FlipViewController
 * backed by PageAdapter into the frame container. A navigation drawer with three fixed entries
 * changes the action bar title when it opens and closes. Zoom events from the page views turn
 * touch flipping off and back on.
 */
package com.nortetia.app;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.aphidmobile.flip.FlipViewController;
import com.nortetia.adapter.PageAdapter;
import com.nortetia.bean.BookData;
import com.nortetia.imagehandlers.ZoomListener;

public class FlipBookActivity extends Activity implements ZoomListener {
	private FlipViewController flipView;
	private FrameLayout frameLayout;
	private BookData bookData;
	private String imageUrl;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private String language;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flip_book);
		
		ActionBar actionBar = getActionBar();
		 int actionBarColor = Color.parseColor("#00529c");

		 actionBar.setBackgroundDrawable(new ColorDrawable(actionBarColor));
		
		mDrawerLayout = findViewById(R.id.drawer_layout);
		frameLayout = findViewById(R.id.frame_container);
		mDrawerList = findViewById(R.id.list_slidermenu);
		
		
		Bundle bundle = this.getIntent().getExtras();

		if (bundle != null) {
			bookData = (BookData) bundle.get("BOOK_DATA"); 
			language = bundle.getString("LANGUAGE");
		    // Keeps the cover URL up to and including its last '-'. A cover at
		    // ".../spring-cover.jpg" gives ".../spring-", from which PageAdapter builds
		    // ".../spring-01.jpg" and so on. With no '-', lastIndexOf returns -1 and the prefix is
		    // empty.
		    imageUrl = bookData.getImageUrl().substring(0, bookData.getImageUrl().lastIndexOf("-")+1);
		} 
		
		flipView = new FlipViewController(this, 1);
		flipView.setOnViewFlipListener(new FlipViewController.ViewFlipListener() {

			@Override
			public void onViewFlipped(View view, int position) {
			}
		});
		if (bundle != null) {
			// The adapter is built only when extras arrived. The page count arrives as a string,
			// so a non-numeric or empty value throws NumberFormatException here. The activity is
			// passed both as the Context and as the Activity handed to each page view.
			flipView.setAdapter(new PageAdapter(this, imageUrl, Integer.parseInt(bookData.getTotalpages()), this, language));
		}
		
		 String[] drawerTitles={"one","two","three"};
		 mDrawerList.setAdapter(new ArrayAdapter<String>(this,
                 android.R.layout.simple_list_item_1, drawerTitles));

		 
		 ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
				this,mDrawerLayout, 
				 android.R.drawable.ic_dialog_info, 
				 R.string.app_name,  
				 R.string.app_name  ) {

				 @Override
				 public void onDrawerClosed(View view) {
				 getActionBar().setTitle("sample1");
				 }

				 @Override
				 public void onDrawerOpened(View drawerView) {
				 getActionBar().setTitle("sample2");
				 }
				 };
				 
				 
			
				 // Registering the toggle as the drawer listener is what makes its open and close
				 // callbacks run.
				 mDrawerLayout.setDrawerListener(mDrawerToggle);
				 
		frameLayout.addView(flipView);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		  
		 
	}

	/**
	 * The flip view is resumed and paused together with the activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		flipView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		flipView.onPause();
	}

	@Override
	public void onZoom(boolean isZoomIn) {
		// A zoomed page takes the drags to pan, so flipping by touch stays off until it is zoomed out.
		flipView.setFlipByTouchEnabled(!isZoomIn);
	}
	

}
