/*
 * Takes a one-time snapshot of the device's connectivity when it is constructed and answers every
 * later query from that snapshot. The constructor gets the system ConnectivityManager and calls
 * checkNetwork, which sets three flags from Android's network info. The getters and isConnected
 * only read those flags and never query the system again, so a new instance is needed to see a
 * change in connectivity.
 */
package m.client.push.library.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The Class PushConnectivityManager.
 * <p>
 * 네크워크 연결 정보에 대한 클래스
 * </p>
 */
public class PushConnectivityManager {

	/** The connectivity manager. */
	private ConnectivityManager connectivityManager;

	/** The network info. */
	private NetworkInfo networkInfo;

	/** The is wifi conn. */
	private boolean isWifiConn = false;
	
	/** The is mobile conn. */
	private boolean isMobileConn = false;

	/** The is wibro conn. */
	private boolean isWibroConn = false;

	/** The is connected. */
	private boolean isConnected = false;

	/**
	 * Instantiates a new push connectivity manager.
	 *
	 * @param con the context
	 */
	public PushConnectivityManager(Context con) {
		connectivityManager = (ConnectivityManager)con.getSystemService(Context.CONNECTIVITY_SERVICE);
		checkNetwork();
	}

	/**
	 * Check network.
	 */
	private void checkNetwork() {
		// The networkInfo field is reused for each of the three lookups, so after this method it
		// holds only the WiMAX info; a null result leaves that flag false.
		networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(networkInfo != null){
			isWifiConn = networkInfo.isConnected();
		}
		
		// The active network is used here whatever its type, so this flag is also true when the
		// active connection is Wi-Fi.
		networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			isMobileConn = networkInfo.isConnected();
		}

		networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		// The WiMAX flag is set only when WiMAX is the active network type; a connected but
		// inactive WiMAX interface leaves it false.
		if (networkInfo != null && connectivityManager.getActiveNetworkInfo() != null) {
			int currentNetworkType = connectivityManager.getActiveNetworkInfo().getType();
			if(currentNetworkType == ConnectivityManager.TYPE_WIMAX)
				isWibroConn = networkInfo.isConnected();
		}		
	}

	/**
	 * Checks if is connected.
	 *
	 * @return true, if is connected
	 */
	public boolean isConnected() {
		// The result is rebuilt from the stored flags on every call and written to the field, so
		// it reflects the constructor's snapshot, not the current state.
		if (isWifiConn || isMobileConn){
			isConnected = true;
		}else if (isWibroConn){
			isConnected = true;
		}else{
			isConnected = false;
		}
		
		return isConnected;
	}
	
	/**
	 * Checks if is WIFI connected.
	 *
	 * @return true, if is WIFI connected
	 */
	public boolean isWifiConnected() {
		return isWifiConn;
	}

	/**
	 * Checks if is mobile connected.
	 *
	 * @return true, if is mobile connected
	 */
	public boolean isMobileConnected() {
		return isMobileConn;
	}

	/**
	 * Checks if is wibro connected.
	 *
	 * @return true, if is wibro connected
	 */
	public boolean isWibroConnected() {
		return isWibroConn;
	}
}
