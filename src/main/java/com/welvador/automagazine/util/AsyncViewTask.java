package com.welvador.automagazine.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads, off the main thread, the image whose URL is each view's tag and sets it on that view.
 * The tag must be set before execute. A view whose image fails to load, or whose tag has
 * changed meanwhile, keeps what it shows.
 */
public class AsyncViewTask extends AsyncTask<ImageView, Void, Bitmap[]> {

	private Context mContext;

	private ImageView[] mViews;

	/**
	 * The tag each view had when its image was requested.
	 */
	private Object[] mTags;

	public AsyncViewTask(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	protected Bitmap[] doInBackground(ImageView... views) {
		mViews = views;
		mTags = new Object[views.length];
		Bitmap[] bitmaps = new Bitmap[views.length];
		for (int i = 0; i < views.length; i++) {
			mTags[i] = views[i].getTag();
			if (mTags[i] != null && mTags[i].toString().trim().length() > 0)
				bitmaps[i] = loadBitmap(mTags[i].toString());
		}
		return bitmaps;
	}

	@Override
	protected void onPostExecute(Bitmap[] bitmaps) {
		super.onPostExecute(bitmaps);
		for (int i = 0; i < bitmaps.length; i++) {
			if (bitmaps[i] != null && mTags[i].equals(mViews[i].getTag()))
				mViews[i].setImageBitmap(bitmaps[i]);
		}
	}

	/**
	 * Null when the request fails, the status is not 200 or the reply is no image.
	 */
	private Bitmap loadBitmap(String path) {
		InputStream is = null;
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			is = conn.getInputStream();
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
