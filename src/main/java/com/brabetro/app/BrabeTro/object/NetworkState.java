package com.brabetro.app.BrabeTro.object;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brabetro.app.BrabeTro.R;

/**
 * Object to know if there is internet connectivity
 */
public class NetworkState {

	/**
	 * Not data network
	 */
	public static final String NO_CONNECTIVITY = 
			"No tienes conexi\u00f3n.\n La conexi\u00f3n Wi-Fi y los datos m\u00f3viles no est\u00e1n disponibles.";
	
	/**
	 * Object to access to connectivity
	 */
	private ConnectivityManager	mCnnManager;
	
	/**
	 * Application's context.
	 */
	private Context mContext;
	
	/**
	 * Constructor
	 *
	 * @param context
	 * 		  Application's context
	 */
	public NetworkState(Context context) {
		mContext = context;
		// The manager is fetched once and reused on every check.
		mCnnManager = (ConnectivityManager)context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	/**
	 * To know if there is connectivity
	 * 
	 * @return boolean
	 * 		   true if there is connectivity, 
	 * 		   otherwise false.
	 */
	public boolean hasConnectivity() {
		
		// This is null when no network is active, which counts as no connectivity.
		NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
		
        return (mNetInfo != null && mNetInfo.isConnected());
		
	}
	
	/**
	 * Show this message when there is no data network active
	 * 
	 * @param includeCss
	 * 		  True to include the CSS of the message
	 * 
	 * @return String message with HTML mark-up, preceded by the CSS if indicated.
	 */
	public String msgNoConnectivityHtml(boolean includeCss) {
	
		StringBuilder sBuilder = new StringBuilder();
		
		if(includeCss)
			sBuilder.append(mContext.getString(R.string.wiki_css));
		
		// Line breaks become <br /> so they still show once the text is rendered as HTML.
		sBuilder.append(NO_CONNECTIVITY.replace("\n", "<br />"));
		
		return sBuilder.toString();
		
	}
	
}
