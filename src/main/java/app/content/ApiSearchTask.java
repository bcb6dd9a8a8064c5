/*
 * Searches the public cloud server for places in the set categories, optionally narrowed by
 * coordinates or an area code, and gathers them into one list. A search runs in two phases chosen
 * by countFetched: a count request, then pages of up to 50 places, with this task resubmitted to
 * getPool() after each reply. Replies are cached by URL, and the listener receives the list once
 * paging stops or a request fails.
 */
package app.content;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.marker.store.AppSettings;
import p5.Logger;

public class ApiSearchTask extends ServerRequest {

	ResultListener listener;
	
	double latitude;
	double longitude;
	String query=null;
	String[] categories=null;
	/**
	 * False during the count phase and true while pages are fetched; getServerUrl and onSuccess
	 * both branch on it.
	 */
	boolean countFetched=false;
	int totalCount=0;
	int offset=0;
	ArrayList<PlaceDetails> spots=new ArrayList<PlaceDetails>();
	/**
	 * Keeps the full code even though the query sends only its first five characters.
	 */
	String code="";
	
	/**
	 * Replies keyed by full URL, so repeating the same search or page is answered without a
	 * request.
	 */
	HashMap<String,JSONObject> cache=new HashMap<String,JSONObject>();
	ArrayList<JSONObject> recentResponses=new ArrayList<JSONObject>();
	
	public ApiSearchTask(Context ctx) {
		super(ctx);
	}
	
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	protected boolean isCountFetched() {
		return countFetched;
	}
	protected void resetCountFetched() {
		this.countFetched=false;
	}
	
	protected void setQuery(String query) {
		this.query=query;
	}
	public void setCategories(String[] categories) {
		this.categories=categories;
	}
	public void setListener(ResultListener listener) {
		this.listener=listener;
	}
	
	public String[] getCategories() {
		return categories;
	}
	
	/**
	 * @param other
	 * @return	if you provide same categories as I have, return true
	 */
	public boolean sameCategories(String[] other) {
		// Order matters: {"A","B"} and {"B","A"} compare as different.
		if(other.length==categories.length) {
			for(int i=0;i<other.length;i++) {
				if(!other[i].equals(categories[i])) return false;
			}
			return true;
		}
		return false;
	}
	
	public void setCoordinates(double lat,double lng) {
		// Replaces any code query, so whichever of setCoordinates or setCode was called last
		// decides the filter.
		setQuery("coordinates="+lat+","+lng);
		latitude=lat;
		longitude=lng;
	}
	public void setCode(String code) {
		if(code!=null) {
			// the query uses at most the first 5 characters, the full code is stored
			String shortCode = code;
			if(code.length()>5) {
				shortCode = code.substring(0, 5);
			}
			setQuery("code="+shortCode);
			this.code=code;
		}
	}

	@Override
	protected JSONObject send(String url) {
		// A cached reply may be null, since whatever super.send returns is stored.
		JSONObject result=getCachedResponse(url);
		if(result==null) {
			result=super.send(url);
			cacheResponse(url,result);
		} else {
			Logger.log("doBackground cahce hit!");
		}
		return result;
	}
	
	@Override
	protected String getServerUrl() {
		// Starting a search again from the count phase drops earlier paging state and results.
		if(!countFetched) {
			offset=0;
			totalCount=0;
			spots.clear();
		}
		String ret=null;
		String encodedCategories=null;
		try {
			// Needs at least one category; the names are URL-encoded and joined by ";", for
			// example {"A","B"} gives "A;B".
			encodedCategories=URLEncoder.encode(categories[0],"UTF-8");
			for(int i=1;i<categories.length;i++) {
				encodedCategories+=";"+URLEncoder.encode(categories[i]);
			}
			// The query text is appended as is, without encoding.
			if(query!=null) {
				if(!countFetched) {
					ret=AppSettings.getInstance().getPublicCloudServerUrl()+"kanko/"+encodedCategories+"/json?"+query+"&count=true";
				} else {
					ret=AppSettings.getInstance().getPublicCloudServerUrl()+"kanko/"+encodedCategories+"/json?"+query+"&skip="+offset+"&limit=50";
				}
			} else {
				if(!countFetched) {
					ret=AppSettings.getInstance().getPublicCloudServerUrl()+"kanko/"+encodedCategories+"/json?count=true";
				} else {
					ret=AppSettings.getInstance().getPublicCloudServerUrl()+"kanko/"+encodedCategories+"/json?skip="+offset+"&limit=50";
				}
			}
		} catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Stays null if encoding the first category throws.
		return ret;
	}
	
	@Override
	public void onSuccess(JSONObject result) {
		if (!countFetched) {
			try {
				totalCount = result.getInt("count");
				countFetched = true;
				// A count of zero reports the empty list at once and sends no page request.
				if (totalCount > 0) {
					offset = 0;
					getPool().submit(this);
				}else{
					if(listener!=null) {
						listener.onResults(spots);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed reply ends the search like a failed request.
				onError(0);
			}
		} else {
			try {
				JSONArray array = result
						.getJSONArray("tourspots");
				for (int i = 0; i < array.length(); i++) {
					JSONObject spotJson = array.getJSONObject(i);
					PlaceDetails spot = new PlaceDetails(spotJson);
					spots.add(spot);
				}
				// advance by the size of this page; stop when a page comes back empty
				offset += array.length();
				if (array.length() > 0 && offset < totalCount) {
					getPool().submit(this);
				} else {
					if(listener!=null) {
						listener.onResults(spots);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed reply ends the search like a failed request.
				onError(0);
			}
		}
	}

	
	
	/**
	 * A failed request ends the search with the spots found so far.
	 */
	@Override
	public void onError(int responseCode) {
		if(listener!=null) {
			listener.onResults(spots);
		}
	}

	//region cache
	private void cacheResponse(String url, JSONObject responseJson) {
		cache.put(url,responseJson);
		recentResponses.add(responseJson);
		// recentResponses is capped at the configured cache size by dropping its oldest reply.
		if(recentResponses.size()>AppSettings.getInstance().getPublicCloudCacheSize()) {
			recentResponses.remove(0);
			//TODO: cacheからもkey消さないとmemory leak(大したことない)
		}
	}
	private JSONObject getCachedResponse(String url) {
		return cache.get(url);
	}
	//endregion
	
	public interface ResultListener {
		void onResults(ArrayList<PlaceDetails> results);
	}
}
