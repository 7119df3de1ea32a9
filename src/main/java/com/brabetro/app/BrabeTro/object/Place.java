package com.brabetro.app.BrabeTro.object;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Object used to analyze the API Response to the google 
 * place request <a href='https://developers.google.com/places/documentation/search'>Places API Web Service</a>
 */
public class Place {

	private static final String TAG = "Place";
	
	/**
	 * String that is in JSON format 
	 */
	private String json;
	
	/**
	 * Array of place name obtained by the request
	 */
	private String[] mName;
	
	/**
	 * Array of places obtained address by the request
	 */
	private String[] mAddress;	
	
	/**
	 * Array of places obtained latitude by the request
	 */
	private Double[] mLatitude;
	
	/**
	 * Array of places obtained longitude by the request
	 */
	private Double[] mLongitude;

	
	/**
	 * Analyze the string that comes from the API Response 
	 * to the google place request <a href='https://developers.google.com/places/documentation/search'>Places API Web Service</a>
	 * 
	 * @param json
	 * 		  String that contains the information in JSON format 
	 */
	public void parsePlaces(String json) {
		// JSONObject
		JSONObject jsObj;
		// JSONObject_1
		JSONObject jsObj_2_1;
		// JSONObject_Location
		JSONObject jsObj_location;
		
		// JsonArray_1
		JSONArray jsArray_1;
		// JsonArray_2
		JSONArray jsArray_2;
		
		try {
			// Any failure is printed and leaves no places: the arrays are emptied below, so no
			// earlier, null or partly filled entry is kept.
			jsObj = new JSONObject(json);
			Log.d(TAG,"jsObj: " + jsObj.length());
			// -> Html attributions
			jsArray_1 = jsObj.getJSONArray("html_attributions");
			Log.d(TAG,"jsArray_1: " + jsArray_1.length());
			
			// -> Results
			jsArray_2 = jsObj.getJSONArray("results");
			Log.d(TAG,"jsArray_2: " + jsArray_2.length());
			// The four arrays share one length, and index i refers to the same place in each.
			mAddress = new String[jsArray_2.length()];
			mName = new String[jsArray_2.length()];
			mLatitude = new Double[jsArray_2.length()];
			mLongitude = new Double[jsArray_2.length()];
			for(int i = 0; i < jsArray_2.length(); i++) {
				jsObj_2_1 = jsArray_2.getJSONObject(i);
				jsObj_location = jsObj_2_1.getJSONObject("geometry")
										  .getJSONObject("location");
				mAddress[i] = jsObj_2_1.getString("formatted_address");
				mName[i] = jsObj_2_1.getString("name");
				// getString also accepts a numeric value and returns its text form, so numeric
				// coordinates parse too.
				mLatitude[i] = Double.parseDouble(jsObj_location.getString("lat"));
				mLongitude[i] = Double.parseDouble(jsObj_location.getString("lng"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			mAddress = mName = new String[0];
			mLatitude = mLongitude = new Double[0];
		}
	}
	
	/**
	 * Returns the places address obtain by the request 
	 * 
	 * @param index
	 * 		  index used to access
	 * 
	 * @return String
	 * 		   the address
	 */
	public String getAddress(int index) {
		// An index outside 0..getNumPlaces()-1 throws.
		return mAddress[index];
	}
	
	/**
	 * Returns the places name obtain by the request 
	 * 
	 * @param index
	 * 		  index used to access
	 * 
	 * @return String
	 * 		   the name
	 */
	public String getName(int index) {
		return mName[index];
	}
	
	/**
	 * Returns the places latitude obtain by the request 
	 * 
	 * @param index
	 * 		  index used to access
	 * 
	 * @return Double
	 * 		   the latitude
	 */
	public Double getLatitude(int index) {
		return mLatitude[index];
	}
	
	/**
	 * Returns the places longitude obtain by the request 
	 * 
	 * @param index
	 * 		  index used to access
	 * 
	 * @return Double
	 * 		   the longitude
	 */
	public Double getLongitude(int index) {
		return mLongitude[index];
	}
	
	/**
	 * Returns the all places address that was obtained by the request 
     *
     * @return String[]
	 * 		   all the addresses
	 */
	public String[] getAllAddress() {
		return mAddress;
	}

	/**
	 * Returns the all places name that was obtained by the request 
     *
     * @return String[]
	 * 		   all the names
	 */
	public String[] getAllNames() {
		return mName;
	}
	
	/**
	 * Returns the all places latitude that was obtained by the request         
     *
     * @return Double[]
	 * 		   all the latitudes
	 */
	public Double[] getAllLatitude() {
		return mLatitude;
	}
	
	/**
	 * Returns the all places longitude that was obtained by 
	 * the request 
     *
     * @return Double[]
	 * 		   all the longitudes
	 */
	public Double[] getAllLongitude() {
		return mLongitude;
	}
	
	/**
	 * Obtains the quantity of places according 
	 * to the result obtained by the request 
     *
     * @return integer
	 * 		   size of the result obtained by the request 
	 */
	public int getNumPlaces() {
		// The count comes from the address array, so it is not available until a parse has
		// allocated the arrays.
		return mAddress.length;
	}	
}
