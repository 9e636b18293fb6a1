/*
 * Builds one record per book page from a shared URL prefix, a page count and a language, and
 * serves them to a flipping view, where getView binds each position's page image into a reused
 * TouchImageView through ImageLoader. getCount multiplies the page count by repeatCount and
 * getView folds positions back with a modulo, so the pages can repeat in a cycle. Two private
 * helpers, getBitmap and decodeFile, decode bitmaps from a URL or a stream.
 */
package com.nortetia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.aphidmobile.utils.UI;
import com.nortetia.app.R;
import com.nortetia.bean.BookData;
import com.nortetia.imagehandlers.ImageLoader;
import com.nortetia.imagehandlers.TouchImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PageAdapter extends BaseAdapter {
	/**
	 * Number of times the page list is cycled through; 1 shows each page once.
	 */
	private int repeatCount = 1;
	private ImageLoader imageLoader;
	private List<BookData> pages ;
	/**
	 * Reused by the constructor loop for each new page, so after construction it refers to the
	 * last page built.
	 */
	private BookData page;
	private int totalPages;
	private LayoutInflater inflater;
	private Activity activity;
	private String language;
	public PageAdapter(Context context, String imageUrl, int totalPages, Activity activity, String language) {
		inflater = LayoutInflater.from(context);
		this.pages = new ArrayList<BookData>();
		this.activity = activity;
		this.language = language;
		// Pages are numbered from 1 and numbers below 10 get a leading zero: with 12 pages, page 7
		// becomes prefix+"07.jpg" and page 12 becomes prefix+"12.jpg", with "-h" before ".jpg" for
		// Hindi. A language other than these two, compared ignoring case, leaves the page with no
		// URL set.
		for (int i = 1;  i <= totalPages; i++) {
			page = new BookData();
			if (i< 10) {
				if (language.equalsIgnoreCase("English")) {
					page.setImageUrl(imageUrl+"0"+i+".jpg");
				}
				if (language.equalsIgnoreCase("Hindi")) {
					page.setImageUrl(imageUrl+"0"+i+"-h.jpg");
				}
				
			} else {
				if (language.equalsIgnoreCase("English")) {
					page.setImageUrl(imageUrl+i+".jpg");
				}
				if (language.equalsIgnoreCase("Hindi")) {
					page.setImageUrl(imageUrl+i+"-h.jpg");
				}
				
			}
			
			pages.add(page);
		}
		imageLoader = new ImageLoader(context);
	}
	@Override
	public int getCount() {
		// With 12 pages and repeatCount 2 this reports 24 positions, which getView maps back onto
		// the 12 pages.
		return pages.size() * repeatCount;
	}
	public int getRepeatCount() {
		return repeatCount;
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	    
	    View layout = convertView;
		if (layout == null) {			
			layout = inflater.inflate(R.layout.flip_book_item, null);
			
			

			Log.d("created new view from adapter:", "" + position);
		}

		 // Position modulo page count picks the page: with 12 pages, position 15 gives index 3,
		 // the fourth page, whose file is "04".
		 final BookData data = pages.get(position % pages.size());
		final TouchImageView iv = UI.findViewById(layout, R.id.imageView_page);
		iv.setActivity(activity);

		// A reused view gets the image of its new page here, since the URL is taken from the page
		// at this position each time.
		imageLoader.DisplayImage(data.getImageUrl(), iv);

		return layout;
	}

	/**
	 * With one page left the call does nothing, so this method never empties the list; the
	 * position must be a valid list index.
	 */
	public void removeData(int position){
		if(pages.size()>1)
			pages.remove(position);
	}
	
	/**
	 * Opens the URL with 30-second connect and read timeouts and follows redirects, then runs a
	 * bounds-only decode on the stream. Any Throwable, an out-of-memory error included, is printed
	 * and leaves the result null.
	 */
	private Bitmap getBitmap(String url) {
	    Bitmap b = null;
	    if (b == null) {
		    try {
				
				URL imageUrl = new URL(url);
		        HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
		        conn.setConnectTimeout(30000);
		        conn.setReadTimeout(30000);
		        conn.setInstanceFollowRedirects(true);
		        InputStream is = conn.getInputStream();
		        BitmapFactory.Options o = new BitmapFactory.Options();
		        o.inJustDecodeBounds = true;
		        b = BitmapFactory.decodeStream(is, null, o);
		        conn.disconnect();
		        
			} catch (Throwable ex){
			   ex.printStackTrace();
			   if(ex instanceof OutOfMemoryError)
			       b = null;
			}
	    }
	    return b;
	}
	
	

	/**
	 * Reads the image's size first, then decodes again with a power-of-two inSampleSize. A missing
	 * file gives null, and any other IOException is printed and also gives null.
	 */
	private Bitmap decodeFile(InputStream f){
	    try {
	    	try {
	    		//decode image size
		        BitmapFactory.Options o = new BitmapFactory.Options();
		        o.inJustDecodeBounds = true;
		        BitmapFactory.decodeStream(f,null,o);
		        f.close();
	            
		        
		        //Find the correct scale value. It should be the power of 2.
	            final int REQUIRED_SIZE=70;
	            int width_tmp=o.outWidth, height_tmp=o.outHeight;
	            int scale=1;
	            // The image is halved while both halves stay at least 70. For example, 600x400
	            // halves to 300x200 (scale 2) and then 150x100 (scale 4), and it stops there
	            // because 100/2 is 50.
	            while(true){
	                if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
	                    break;
	                width_tmp/=2;
	                height_tmp/=2;
	                scale*=2;
	            }
	            
	            //decode with inSampleSize
	            BitmapFactory.Options o2 = new BitmapFactory.Options();
	            o2.inSampleSize=scale;
	            Bitmap b = BitmapFactory.decodeStream(f, null, o2);
	            f.close();

	            return b;
	        } catch (FileNotFoundException e) {
	        	return null;
	        }
	    }
	    catch (IOException e) {
	        e.printStackTrace();
	    }
	    return null;
	}
}
