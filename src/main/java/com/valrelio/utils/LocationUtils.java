package com.valrelio.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, from any location provider.
 */
public class LocationUtils {
	private LocationManager manager;

	public static class LatLng {
		public double lat;
		public double lng;

		public LatLng(double lat, double lng) {
			this.lat = lat;
			this.lng = lng;
		}
	}

	private LocationUtils(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Cheap to make: each one reads the location service of the given context's application.
	 */
	public static LocationUtils getInstance(Context context) {
		return new LocationUtils(context);
	}

	/**
	 * The newest fix of all providers, or null when there is none or location is not permitted.
	 */
	public LatLng getLastKnowLocation() {
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		return best == null ? null : new LatLng(best.getLatitude(), best.getLongitude());
	}
}
