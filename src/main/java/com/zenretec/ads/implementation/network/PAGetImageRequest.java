/*
 * startAsyncTask lets PAServerRequest run its own step, then starts GetImageTask. getImage
 * downloads and decodes on a worker thread. handleImage, on the UI thread, releases the request
 * through the parent's handleResponse, then passes the bitmap to the ad manager if that manager
 * still exists. Every failure reaches the manager as a null bitmap: a bad url, a non-200 answer or
 * undecodable bytes.
 */
package com.zenretec.ads.implementation.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.zenretec.ads.implementation.PAAdManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a banner's image and passes the bitmap, or null when it could not be had, to the ad
 * manager. A relative image url is taken against the base url.
 */
public class PAGetImageRequest extends PAServerRequest {
	private String imageUrl;

	public PAGetImageRequest(Context context, PAAdManager pAAdManager, PAAdServerAPIManager apiManager,
							String baseUrl, String imageUrl)
	{
		super(context, pAAdManager, apiManager, baseUrl);
		this.imageUrl = imageUrl;
	}

	@Override
	public void startAsyncTask()
	{
		super.startAsyncTask();

		new GetImageTask().execute(imageUrl);
	}

	//Routine to download the image; runs off the UI thread
	protected Bitmap getImage(String url)
	{
		Bitmap image = null;
		HttpURLConnection urlConnection = null;

		if(url == null)
			return null;
		try
		{
			// The two-argument URL constructor resolves the image url against baseUrl. An absolute
			// image url replaces the base, and a path such as "/img/a.png" keeps only the base's
			// host. A malformed url raises MalformedURLException, an IOException caught below.
			urlConnection = (HttpURLConnection) new URL(new URL(baseUrl), url).openConnection();
			urlConnection.setRequestProperty("User-Agent", userAgent);
			// Both timeouts use the parent's default, so a stalled image server cannot hold the
			// worker thread without limit.
			urlConnection.setConnectTimeout(kPAAdDefaultHttpRequestTimeoutInMillis);
			urlConnection.setReadTimeout(kPAAdDefaultHttpRequestTimeoutInMillis);

			// Only a 200 is decoded. Any other status leaves image null and is only logged.
			if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				InputStream in = urlConnection.getInputStream();
				// decodeStream returns null for bytes it cannot decode, and that null reaches the
				// manager.
				image = BitmapFactory.decodeStream(in);
				in.close();
			}
			else
				Log.d("PA", "Image request answered " + urlConnection.getResponseCode());
		}
		catch (IOException e)
		{
			Log.d("PA", "Couldn't get image from " + url);
			e.printStackTrace();
		}
		finally
		{
			// In finally, the connection is released on every path, including after an exception.
			if(urlConnection != null)
				urlConnection.disconnect();
		}
		return image;
	}

	private void handleImage(Bitmap image)
	{
		// Takes this request out of connectionArray.
		super.handleResponse(null);

		// The manager may have gone while the download ran. The bitmap is then dropped.
		if(pAAdManagerReference != null)
		{
			PAAdManager pAAdManager = pAAdManagerReference.get();
			if(pAAdManager != null)
				pAAdManager.handleGetImageResponse(image);
		}
	}

	/**
	 * A non-static inner class, so onPostExecute can call handleImage on this request.
	 */
	private class GetImageTask extends AsyncTask<String, Void, Bitmap>
	{
		@Override
		protected Bitmap doInBackground(String... params)
		{
			return getImage(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap image)
		{
			handleImage(image);
		}
	}
}
