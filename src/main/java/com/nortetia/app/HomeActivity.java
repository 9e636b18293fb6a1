/*
 * Lists magazine issues in a grid, fetched by DownloadTask from a per-language endpoint, and opens
 * a tapped cover in FlipBookActivity. The action bar label names the language the next download
 * fetches. It starts as English, and each successful download records that language and switches
 * the label to the other one, so tapping the label alternates. DownloadTask parses the JSON array
 * off the UI thread into its own list, and onPostExecute swaps that list into listBookData and
 * refreshes MyAdapter. A failure shows an error text, and tapping it, like tapping the main
 * layout, runs the download again.
 */
package com.nortetia.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortetia.bean.BookData;
import com.nortetia.bean.ContentsData;
import com.nortetia.imagehandlers.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity implements View.OnClickListener {
	
	private GridView gridView;
	private List<BookData> listBookData = new ArrayList<BookData>();
	private MyAdapter adapter;
	private RelativeLayout layoutMain;
	private ProgressBar progressBar;
	private TextView tvError, tvMagazine;
	/**
	 * Language of the issues last loaded successfully; it stays null until a download succeeds.
	 */
	private String language;
	
	/**
	 * Reads the outer listBookData directly, so the grid shows changes to that list once
	 * notifyDataSetChanged is called.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return listBookData.size();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}
		

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			View v= view;
			ImageLoader imageLoader = new ImageLoader(HomeActivity.this);
			if (v == null) {
				v = inflater.inflate(R.layout.grid_items, viewGroup , false);
				// The child views are stored as tags under their own ids, so a reused cell skips
				// findViewById.
				v.setTag(R.id.imageView_cover, v.findViewById(R.id.imageView_cover));
				v.setTag(R.id.textViewIssue, v.findViewById(R.id.textViewIssue));
			}
			final BookData bookData = listBookData.get(position);
			ImageView picture = (ImageView)v.getTag(R.id.imageView_cover);
			TextView name = (TextView)v.getTag(R.id.textViewIssue);
			name.setText(bookData.getIssuename());
			imageLoader.DisplayImage(bookData.getImageUrl(), picture);
			// The listener is attached again on every bind, so a reused cell opens the issue it
			// currently shows.
			picture.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HomeActivity.this, FlipBookActivity.class);
					// FlipBookActivity gets the tapped issue and the language saved by the last
					// successful download.
					intent.putExtra("BOOK_DATA", bookData);
					intent.putExtra("LANGUAGE", language);
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				}
			});

			return v;
		}


	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		ActionBar actionBar = getActionBar();
		 int actionBarColor = Color.parseColor("#00529c");

		 actionBar.setBackgroundDrawable(new ColorDrawable(actionBarColor));
		 
		 ActionBar.LayoutParams lp = new
	                 ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
	                     ViewGroup.LayoutParams.WRAP_CONTENT,
	                     Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		 
		 // Replaces the gravity given in the constructor with RIGHT alone, so the custom label
		 // sits at the right of the action bar.
		 lp.gravity = Gravity.RIGHT;

	      
		 View customActionBarView = getLayoutInflater().inflate(R.layout.action_magazine,null,true);
		 actionBar.setCustomView(customActionBarView, lp);
		 	tvMagazine = customActionBarView.findViewById(R.id.tv_magazine);
		 	// The starting text is English, so the first download fetches the English list.
		 	tvMagazine.setText("English");
		
	 
		tvError = findViewById(R.id.tv_error);
		layoutMain = findViewById(R.id.layout_main);
		layoutMain.setOnClickListener(this);
		
		tvMagazine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(tvError.getVisibility()==View.VISIBLE) tvError.setVisibility(View.GONE);
				new DownloadTask().execute();
			}
		});
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setDisplayShowCustomEnabled(true);
		
		progressBar = findViewById(R.id.progressBar);
		gridView = findViewById(R.id.gridview);
		
		adapter = new MyAdapter(HomeActivity.this);
		gridView.setAdapter(adapter);
		
		// The first load starts as soon as the grid has its adapter.
		new DownloadTask().execute();
		
	}
	
	/**
	 * Returns 0 when the HTTP exchange finished, even if the JSON then failed to parse, and 1 on a
	 * protocol or I/O error.
	 */
	public class DownloadTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * A new task, and so a new list, is created for each download; nothing here is shared
		 * between runs.
		 */
		List<BookData> loaded = new ArrayList<BookData>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected Integer doInBackground(Void... params) {
		      String result = "";

              
		      HttpClient httpclient = new DefaultHttpClient();
		      HttpPost httpPost = null;
		      
		      // The endpoint is chosen by the label text; English and Hindi each have their own
		      // URL.
		      if(tvMagazine.getText().toString().equals("English")) {
		      httpPost = new HttpPost("http://publisher.example/magzine/magzine.php");
		      }
		      
		      if(tvMagazine.getText().toString().equals("Hindi")) {
			      httpPost = new HttpPost("http://publisher.example/magzine/magzine1.php");
			      }
		      

		      try {
		          HttpResponse httpResponse = httpclient.execute(httpPost);
		          result = EntityUtils.toString(httpResponse.getEntity());
		          
		          Log.v("RESPONSE",result);
		          
		          try {
		              JSONArray jArray = new JSONArray(result);
		              // The issues are gathered apart; onPostExecute puts them in listBookData on the UI
		              // thread.
		              for (int i = 0; i < jArray.length(); i++) {
		            	  JSONObject json_data = jArray.getJSONObject(i);
		            	  loaded.add(parseJson(json_data));
		              }
		          } catch (JSONException e) {
		              // A parse error is only logged: the issues parsed before it stay in loaded
		              // and the task still returns 0.
		              Log.e("log_tag", "Error parsing data "+e.toString());
		          }
		      }
		      catch (ClientProtocolException e) {
		    	  e.printStackTrace();
		    	  return 1;
		      } catch (IOException e) {
		    	  e.printStackTrace();
		    	  return 1;
		      }
		
			
		
		return 0;
		}
		@Override
		protected void onPostExecute(Integer result) 
		{
			super.onPostExecute(result);
			// Only a finished exchange replaces the list. An empty result clears the grid, and the
			// error text then shows below.
			if(result==0) {
				listBookData.clear();
				listBookData.addAll(loaded);
			}
			adapter.notifyDataSetChanged();
			progressBar.setVisibility(View.INVISIBLE);
			// A failed download (the last issues stay) or an empty result shows the error text,
			// which can be tapped to retry; the language and label stay unchanged.
			if(result!=0 || listBookData.size()==0) {
				tvError.setVisibility(View.VISIBLE);
				tvError.setOnClickListener(HomeActivity.this);
			} else if(tvMagazine.getText().toString().equals("English")) {
				// The label text names the language that was just loaded. It is saved for the next
				// FlipBookActivity launch, and the label switches to offer the other language.
				language = "English";
				tvMagazine.setText("Hindi");
			} else if(tvMagazine.getText().toString().equals("Hindi")) {
				language = "Hindi";
				tvMagazine.setText("English");
			} 
			
		}
	}
	
	/**
	 * Each field is set only when its key is present. A JSON null becomes "", or an empty contents
	 * list, and for url and contentstitle the literal string "null" is handled the same way.
	 * getString also accepts numbers, so a totalpages of 24 arrives as "24".
	 */
	public BookData parseJson(JSONObject jsonObject) throws JSONException {
		BookData bookData = new BookData();
		/*header - issuename*/
		if(jsonObject.has("issuename")) {
			if(!jsonObject.isNull("issuename")) {
				bookData.setIssuename(jsonObject.getString("issuename"));
			} else {
				bookData.setIssuename("");
			} 
		}
		
		/*header - imageurl */
		if(jsonObject.has("url")) {
			if(!jsonObject.isNull("url")) {
				if(jsonObject.getString("url").equals("null")) {
					bookData.setImageUrl("");
				} else {
					bookData.setImageUrl(jsonObject.getString("url"));
				}
			} else {
				bookData.setImageUrl("");
			} 
		}
		
		/*header - totalpages */
		if(jsonObject.has("totalpages")) {
			if(!jsonObject.isNull("totalpages")) {
				bookData.setTotalpages(jsonObject.getString("totalpages"));
			} else {
				bookData.setTotalpages("");
			} 
		}
		
		/*header - content data */
		if(jsonObject.has("contentstitle")) {
			List<ContentsData> listContentsDatas = new ArrayList<ContentsData>();
				if(!jsonObject.isNull("contentstitle")) {
					if((jsonObject.getString("contentstitle")).equals("null")) {
						bookData.setContentData(listContentsDatas);//missing contents give an empty list
					} else {
						bookData.setContentData(getContentData(jsonObject.getString("contentstitle")));
					}
				} else {
					bookData.setContentData(listContentsDatas);//missing contents give an empty list
				}
		}
		
		
		return bookData;
	}
	
	/**
	 * For "Intro@3#Sports@12#Credits" this gives three entries: Intro on page 3, Sports on page
	 * 12, and Credits with page "". String.split drops trailing empty strings, so a trailing '#'
	 * adds no entry.
	 */
	public List<ContentsData> getContentData(String contents) {
		List<ContentsData> list = new ArrayList<ContentsData>();
		// Entries are separated by '#' and each is "title@page"; an entry with no page gets "".
		String[] contentDatasStr = contents.split("#");
		for(int i = 0 ;i<contentDatasStr.length; i++) {
			String[] contentsSplitted = contentDatasStr[i].split("@");
			ContentsData contentsData = new ContentsData();
			contentsData.setContentsTitle(contentsSplitted[0]);
			contentsData.setPageNo(contentsSplitted.length > 1 ? contentsSplitted[1] : "");
			list.add(contentsData);
		}
		
		return list;
	}
	
	@Override
	public void onClick(View v) {
		if(tvError.getVisibility()==View.VISIBLE) tvError.setVisibility(View.GONE);
		new DownloadTask().execute();
	}

}
