// Stand-in for the Baidu location SDK: start() reports the host's newest last known location
// (Android LocationManager, over its enabled providers) to the registered listeners; if none is
// known, nothing is reported.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		try {
			for (String provider : manager.getProviders(true)) {
				if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
					continue;
				}
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (newest == null || last.getTime() > newest.getTime())) {
					newest = last;
				}
			}
		} catch (SecurityException e) {
			// no location permission: nothing is known
		}
		if (newest != null) {
			for (BDLocationListener listener : listeners) {
				// Reported once, inside start(); the Baidu SDK reports later and may report again.
				listener.onReceiveLocation(new BDLocation(newest));
			}
		}
	}
}
