package com.zenretec.ads.implementation.network;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;

import com.zenretec.ads.exceptions.UnsupportedBannerSizeRequestException;
import com.zenretec.ads.implementation.PAAdManager;
import com.zenretec.ads.implementation.location.LocationUpdateRunnable;
import com.zenretec.ads.utilities.PAUtil;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Base Class for all common server Request functions
 *
 */
public class PAServerRequest
{
	private Context context = null;
	protected WeakReference<PAAdManager> pAAdManagerReference;
	protected WeakReference<PAAdServerAPIManager> pAAdServerAPIManagerReference;
	protected String baseUrl;
	private HttpURLConnection connection;//controls the active connection
	protected String userAgent;//controls the user agent

    /**
     * Sent as the uid whenever no hash of the device id can be produced.
     */
    private final String DEFAULT_UID = "00000000000000000000000000000000";
    //Common parameter keys
	private final String kPAAdRequestParamAppId = "app_id";
	private final String kPAAdRequestParamUID = "uid";
	private final String kPAAdRequestParamLatitude = "lat";
	private final String kPAAdRequestParamLongitude = "lon";
	private final String kPAAdRequestParamOsVersion = "os_version";
	private final String kPAAdRequestParamSDKVersion = "sdk_version";
	private final String kPAAdRequestParamPlatform = "platform";
	private final String kPAAdRequestParamProtocolVersion = "protocol";
	private final String kPAAdRequestParamDeviceFamily = "device_family";
	private final String kPAAdRequestParamAdSize = "ad_size";
	private final String kPAAdRequestParamPackageId = "package";
	protected final String kPAAdRequestParamRequestId = "request_id";
	protected final String kPAAdRequestParamAdNetwork = "ad_network";
	protected final String kPAAdParamCategory = "category";
	protected final String kPAAdRequestParamType = "type";
	
	//Location parameters
	private final String kPAAdRequestParamLocCity = "city";
	private final String kPAAdRequestParamLocCountry = "country";
	private final String kPAAdRequestParamLocRegion = "region";
	private final String kPAAdRequestParamLocPostal = "postal";
	private final String kPAAdRequestParamGeoSource = "geo_source";
    private final String kPAAdGeoSourceDevice = "device";
    private final String kPAAdGeoSourceIP = "ip";
	
    //keys for Platform
    private final String kPAAdPlatform = "Android";
    
	//Values related to banner keys
    private final String kPAAdServerBannerSize320x50 = "320x50";
    private final String kPAAdServerBannerSize300x50 = "300x50";
	private final String kPAAdServerBannerSize768x90 = "768x90";
	
	//Publisher parameter
	protected final String kPAAdRequestParamPublisher = "publisher"; 
	
	//Timing data
	protected final int kPAAdDefaultInitRequestTimeoutInMillis = 3000;
	protected final int kPAAdDefaultHttpRequestTimeoutInMillis = 60000;//1min timeout
	
	//UA string
	private final String kDefaultUserAgent = "Mozilla/5.0 (Linux; U; Android 2.3.1; en-us; sdk Build/GSI11) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	
	/**
	 * Managers are held weakly so a pending request does not keep them alive; every use must
	 * handle a null or cleared reference.
	 */
	public PAServerRequest(Context context, PAAdManager pAAdManager, PAAdServerAPIManager apiManager, String baseUrl )
	{
		this.context = context;
		pAAdManagerReference = new WeakReference<PAAdManager>(pAAdManager);
		pAAdServerAPIManagerReference = new WeakReference<PAAdServerAPIManager>(apiManager);
		this.baseUrl = baseUrl;
		connection = null;	
	}
	
	//Routine to return the SDK version
	private String getSDKVersion()
	{
		return "0.6.3";	
	}
	
	/**
	 * Requires the context to be an Activity, or the cast throws. Densities other than low, medium
	 * and high, such as xhdpi, are reported as mdpi.
	 */
	private String getDeviceFamily()
	{
		String  deviceFamilyString;
		Activity activity = (Activity)context;
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		switch(metrics.densityDpi)
		{
			case DisplayMetrics.DENSITY_LOW:
				deviceFamilyString = "Android-ldpi";
				break;
				
			case DisplayMetrics.DENSITY_MEDIUM:
				deviceFamilyString = "Android-mdpi";
				break;
				
			case DisplayMetrics.DENSITY_HIGH:
				deviceFamilyString = "Android-hdpi";
				break;
				
			default:
				//Any other density is reported as MDPI
				deviceFamilyString = "Android-mdpi";
		}
		
		Log.d("PA", "device family = "+deviceFamilyString);
		return deviceFamilyString;
	}
	
	//Routine to get the protocol version
	private String getProtocolVersion()
	{
		return "4";
	}
	
	//Routine to get the requested Banner Size
    private String getBannerSize() throws UnsupportedBannerSizeRequestException
	{
		 PAAdManager pAAdManager;
		 
		 String result = null;
		 if(pAAdManagerReference == null)
		 	Log.d("PA", "PAAdManager in get banner size method is null");
		 else
		 {
			 pAAdManager = pAAdManagerReference.get();
			 if(pAAdManager == null)
				 Log.d("PA", "Referent of PAAdManager in get banner size method is null");
			 else
			 {
				 Log.d("PA","Banner size = "+pAAdManager.bannerWidth+"x"+pAAdManager.bannerHeight);
				 
				 //Check if the game has provided good values for banner size
				if((pAAdManager.bannerHeight == 0) || (pAAdManager.bannerWidth == 0))
                    throw new UnsupportedBannerSizeRequestException("Server supports banner sizes 320x50, 300x50 and 768x90. They can be stretched to fit the container size");

				//Service supports sizes 768x90, 320x50 and 300x50.

				if ((pAAdManager.bannerWidth >= 768) && (pAAdManager.bannerHeight >= 90))
				{
				    result = kPAAdServerBannerSize768x90;
                }
				else if ((pAAdManager.bannerWidth >= 320) && (pAAdManager.bannerHeight >= 50))
				{
                    result = kPAAdServerBannerSize320x50;
                }
				else if ((pAAdManager.bannerWidth >= 300) && (pAAdManager.bannerHeight >= 50))
				{
                    result = kPAAdServerBannerSize300x50;
                }
                else
                {
                    //requested banner size is less than 300x50. Default to 300x50
                    Log.d("PA", "Default banner size");
                    result = kPAAdServerBannerSize300x50;
                }
                Log.d("PA", "Banner Size requesting is : "+result);
				
			 }
		 }
		 
		 return result;
	}
	
	//Routine to make a http call
	protected PAAdResponse httpFunction(String url, JSONObject params, int requestType, int connectionTimeOut, String requestMethod)
	{
		PAAdResponse response = null;
		
		Log.d("PA", "URL : "+url);
		Log.d("PA", "JSON Parameters are : "+params.toString());
		
		if(pAAdServerAPIManagerReference == null)
			Log.d("PA", "pAAdServerAPIManagerReference in httpFunction is null");
		else
		{			
			connection = null;
			try
			{
				//Make a POST or GET request based on the request method
				if(requestMethod.equals("POST"))
					connection = getPOSTRequest(url, params, requestMethod, connectionTimeOut);
				else
					connection = getGETRequest(url, params, requestMethod, connectionTimeOut);
				
				//connection may be null if the provided url is bad
				
				synchronized (connection)//try locking the object
				{			
					response = PAAdResponse.createCustomResponse(connection, requestType);
				}					
			}
			catch (Exception e) 
			{
				Log.d("PA","Connection Error");
				e.printStackTrace();
				
				synchronized (this)//connection is null here when the url was bad, so lock the request
				{
					//We faced issues in obtaining a response. So create a response with a custom error code
					response = PAAdResponse.createCustomResponse(connection, requestType);
				}				
			}
			
		}

		return response;
	}
	
	/**
	 * Returns null if building or opening the connection throws, since every listed exception is
	 * only logged.
	 */
	private HttpURLConnection getGETRequest(String urlString, JSONObject params, String requestMethod, int connectionTimeOut)
	{
		HttpURLConnection urlConnection = null;
		
		try
		{
			// getParamString starts its result with "?", so baseUrl must not already carry a query
			// string.
			URL url = new URL(urlString+getParamString(params));
			
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			// No body: with output on, the platform's connection would send the GET as a POST.
			urlConnection.setDoOutput(false);
			urlConnection.setUseCaches(true);
			urlConnection.setRequestMethod(requestMethod);
			
			urlConnection.setRequestProperty("Content-type","application/json");
			urlConnection.setRequestProperty("Accept","application/json");
			urlConnection.setRequestProperty("User-Agent", userAgent);
			
			urlConnection.setConnectTimeout(connectionTimeOut);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessError e) 
		{
			e.printStackTrace();			
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
		}
		
		return urlConnection;
	}
	
	/**
	 * The body is written and closed here, before any response is read. A failure while writing
	 * still returns the partly set up connection.
	 */
	private HttpURLConnection getPOSTRequest(String urlString, JSONObject params, String requestMethod, int connectionTimeOut)
	{
		HttpURLConnection urlConnection = null;
		
		try
		{
			URL url = new URL(urlString);
			
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(true);
			urlConnection.setRequestMethod(requestMethod);
			
			urlConnection.setRequestProperty("Content-type","application/json");
			urlConnection.setRequestProperty("Accept","application/json");
			urlConnection.setRequestProperty("User-Agent", userAgent);
			
			urlConnection.setConnectTimeout(connectionTimeOut);
			
			OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
			wr.write(params.toString());
			wr.close();
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessError e) 
		{
			e.printStackTrace();			
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
		}
		
		return urlConnection;
	}
	
	//Gets the common parameters that will be sent to every url
	protected JSONObject fetchCommonParameters()
	{		
		Log.d("PA","In fetch parameters");
		
		Activity activity = (Activity)(context);
		
		JSONObject jsonObject = new JSONObject();
		
		if(activity == null)
		{
			Log.d("PA", "Activity reference is null");
			jsonObject = null;
		}
		else if(pAAdManagerReference == null)
		{
			Log.d("PA", "PAAdManager reference is null");
			jsonObject = null;
		}
		else
		{
			//retrieve the pAAdManager reference
			PAAdManager pAAdManager = pAAdManagerReference.get();
			
			if(pAAdManager == null)
			{
				Log.d("PA", "Referent of PAAdManager reference is null");
				jsonObject = null;
			}
			else
			{				
				// The uid is the hex MD5 of the device id, hashed with the platform default
				// charset. Any missing piece leaves DEFAULT_UID.
				TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
                
                //The UID is the MD5 hash of the IMEI. If IMEI is not readable, send the zero UID
                String deviceID = DEFAULT_UID;


                try
                {
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    
                    if((md == null)||(tm == null))
                    {
                        deviceID = DEFAULT_UID;
                    }
                    else
                    {
                        
                        String imeiString = tm.getDeviceId();
                        
                        //Check if IMEI is available
                        if(imeiString == null)
                            deviceID = DEFAULT_UID;
                        else
                        {
                            byte[] digest = md.digest(imeiString.getBytes());
                            
                            deviceID = PAUtil.convertToHex(digest);
                        }
                    }
                }
                catch (NoSuchAlgorithmException e)
                {
                    Log.d("PA", "Failed to retrieve UID from device");
                    e.printStackTrace();
                    deviceID = DEFAULT_UID;
                }
                				
				// The location updater is created lazily on the first request and run on the
				// calling thread, so the first call may wait on it.
				if(pAAdManager.locationUpdater == null)
				{
					pAAdManager.locationUpdater = new LocationUpdateRunnable(activity);
					pAAdManager.locationUpdater.run();
				}
				
				Location location = pAAdManager.locationUpdater.getLocation();
				
				String deviceFamilyString = getDeviceFamily();
                Log.d("PA","device family :"+deviceFamilyString);
                if((deviceFamilyString == null)||(deviceFamilyString.equalsIgnoreCase("")))
                    deviceFamilyString = "Android-hdpi";
                
				String size;
				try 
				{
					size = getBannerSize();
				}
                catch (UnsupportedBannerSizeRequestException e)
				{
					Log.d("PA", "Unsupported banner size requested");
					e.printStackTrace();
					jsonObject = null;
					return jsonObject;
				}

				try
				{
					jsonObject.put(kPAAdRequestParamAppId, pAAdManager.gameID_PA);
					
					jsonObject.put(kPAAdRequestParamUID, deviceID);
					
					//If we have location information then lets use that
					if(pAAdManager.pAAdLocationInfo != null)
					{
						if(pAAdManager.pAAdLocationInfo.city != null)
							jsonObject.put(kPAAdRequestParamLocCity, pAAdManager.pAAdLocationInfo.city);
						
						if(pAAdManager.pAAdLocationInfo.country != null)
							jsonObject.put(kPAAdRequestParamLocCountry, pAAdManager.pAAdLocationInfo.country);
						
						if(pAAdManager.pAAdLocationInfo.region != null)
							jsonObject.put(kPAAdRequestParamLocRegion, pAAdManager.pAAdLocationInfo.region);
						
						if(pAAdManager.pAAdLocationInfo.postal != null)
							jsonObject.put(kPAAdRequestParamLocPostal, pAAdManager.pAAdLocationInfo.postal);
					}

                    //Look for a device source first. If not available, check if there is an IP source
                    if((location != null) && (location.getLatitude() != -1000) && (location.getLongitude() != -1000))
                    {
                        jsonObject.put(kPAAdRequestParamLatitude, location.getLatitude());
                        jsonObject.put(kPAAdRequestParamLongitude, location.getLongitude());
                        jsonObject.put(kPAAdRequestParamGeoSource, kPAAdGeoSourceDevice);
                    }
                    else if(pAAdManager.pAAdLocationInfo != null)
                    {
                        if(pAAdManager.pAAdLocationInfo.latitude != null)
                            jsonObject.put(kPAAdRequestParamLatitude, pAAdManager.pAAdLocationInfo.latitude);

                        if(pAAdManager.pAAdLocationInfo.longitude != null)
                            jsonObject.put(kPAAdRequestParamLongitude, pAAdManager.pAAdLocationInfo.longitude);

                        jsonObject.put(kPAAdRequestParamGeoSource, kPAAdGeoSourceIP);
                    }

					jsonObject.put(kPAAdRequestParamOsVersion, Build.VERSION.RELEASE);
					jsonObject.put(kPAAdRequestParamSDKVersion, getSDKVersion());
					jsonObject.put(kPAAdRequestParamPlatform, kPAAdPlatform);
					jsonObject.put(kPAAdRequestParamProtocolVersion, getProtocolVersion());
					jsonObject.put(kPAAdRequestParamDeviceFamily, deviceFamilyString);
					// size is never null here unless the manager was cleared between the earlier
					// check and getBannerSize.
					jsonObject.put(kPAAdRequestParamAdSize, size);
					
					if(pAAdManager.getPackageID()!=null)
						jsonObject.put(kPAAdRequestParamPackageId,pAAdManager.getPackageID());
					
					//Targeting params
					JSONObject targetInfo = null;
					
					if(pAAdManager.hasTargetingParams())
						targetInfo = pAAdManager.getTargetParams();
					
					if(targetInfo != null)
					{
						// Targeting keys are put into the same object, so a targeting key with a
						// common name such as "uid" replaces the common value.
						jsonObject = addTargetParams(jsonObject, targetInfo);
					}
					else
						Log.d("PA","Target params not provided or is null");											
								
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				Log.d("PA","Parameters = "+ jsonObject.toString());
			}
		}

		return jsonObject;
	}
	
	//Function to Get the User-Agent String from the device
	protected void getUserAgent()
	{
		// Must run on the UI thread, because it creates a WebView and adds it to the activity's
		// content view. The zero-size layout keeps it invisible while the agent string is read.
		userAgent = null;//set it to nil in the begin
    	
		//Using web view to construct a custom user agent string
		WebView myWebView = new WebView(context);
		
		//Look at the activity and add the custom view
		
		Activity activity = (Activity)(context);
		
		LayoutParams params = new LayoutParams(0, 0);
		
		activity.addContentView(myWebView, params);
		
		//Look for the User-Agent property now

		if(myWebView.getSettings().getUserAgentString() != null)
		{
			Log.d("PA", "User Agent string is :"+myWebView.getSettings().getUserAgentString());
			userAgent = myWebView.getSettings().getUserAgentString();
            
            //User Agent retrieved. Remove the custom View
            ViewGroup viewGroup = (ViewGroup)myWebView.getParent();
            viewGroup.removeView(myWebView);
		}
		else
		{
			Log.d("PA", "User Agent string is null");
			userAgent = kDefaultUserAgent;
		}
	}
	
	//Routine to convert json object into string that can be added to the url
	private String getParamString(JSONObject jsonObject)
	{
		Iterator<?> keyIterator = jsonObject.keys();
		
		String key, value;
		String appendString = null;
		
		while(keyIterator.hasNext())
		{
			key = null; 
			value = null;
			
			String originalKey = (String)keyIterator.next();
			String originalValue = null;
			
			try 
			{
				originalValue = jsonObject.getString(originalKey);
				
				// Keys and values are plain text, so a "+" or "%" in them is encoded as it is.
				value = URLEncoder.encode(originalValue,"UTF-8");
				
				key = URLEncoder.encode(originalKey, "UTF-8");
				
				Log.d("PA","original key : "+originalKey+" final key : "+key);
				
				Log.d("PA","original value : "+originalValue+" final value : "+value);
				
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch(UnsupportedEncodingException e)
			{
				Log.d("PA","Could not encode the value/key string for get request");
				e.printStackTrace();

				key = null;
				value = null;
			}

			if(value != null)
			{
				if(appendString == null)
				{					
					appendString = "?"+key+"="+value;					
				}
				else
				{					
					appendString = appendString+"&"+key+"="+value;
				}	
			}			
		}
		
		Log.d("PA","String converted from json object: "+appendString);
		
		return appendString;
	}
	
	//Routine to Append one json String to another json string
	private JSONObject addTargetParams(JSONObject jsonObject, JSONObject targetObject)
	{
		JSONObject object = jsonObject;
		Iterator<?> keyIterator = targetObject.keys();
		String key, value;		
		
		//Iterate through the complete list of keys and values
		while(keyIterator.hasNext())
		{
			key = (String)keyIterator.next();
			
			try
			{
				value = targetObject.getString(key);
			} 
			catch (JSONException e) 
			{
				Log.d("PA","No value for key");
				e.printStackTrace();
				key = null; 
				value = null;
			}
			
			if(value != null)
			{
				try 
				{
					object.put(key, value);
				}
				catch (JSONException e)
				{
					Log.d("PA","Couldn't append key value pair key : "+key+" value : "+value);
					e.printStackTrace();					
				}				
			}
			
		}		
		return object;
	}
	
	//Routine to abort a in-progress request
	public synchronized void abortRequest()
	{
		if(connection != null)
		{
			connection.disconnect();
			connection = null;
		}							
	}
	
	public void startAsyncTask()
	{
		// Must run before the request is built, because both request builders send userAgent as
		// the User-Agent header.
		getUserAgent(); //get User agent string. It will be required by every request
	}
	
	public void handleResponse(PAAdResponse pAAdResponse)
	{
		PAAdServerAPIManager pAAdServerAPIManager;
		
		if(pAAdServerAPIManagerReference == null)
		{
			Log.d("PA", "pAAdServerAPIManagerReference in httpFunction is null");
		}
		else
		{
			pAAdServerAPIManager = pAAdServerAPIManagerReference.get();
			
			if(pAAdServerAPIManager != null)				
			{
				// Removal from connectionArray and the disconnect happen under the manager's lock,
				// so other code that locks the manager sees the two steps together.
				synchronized (pAAdServerAPIManager) 
				{
					if(pAAdServerAPIManager.connectionArray != null)
					{
						pAAdServerAPIManager.connectionArray.remove(this);//remove this connection from the array as it has finished its job
						abortRequest();//Now kill this connection since it is almost finished
					}
				}						
			}			
		}
	}
}
