/*
 * Resolves the device's current city and address. fetchLocation checks its caches in turn: the
 * Google response held in memory, the Google response and then the Gaode address stored in
 * preferences. Only if none applies does it ask the Android LocationManager for a fix. A fix is
 * reverse geocoded through a Room table keyed by exact coordinates, then a Google geocoding call
 * made with Retrofit, then the Gaode GeocodeSearch SDK. All state is held in static fields, and
 * init must run first because it creates the DAO and the single-thread executor used for every
 * lookup and insert.
 */
package com.lanmera.common.location;

import android.annotation.SuppressLint;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lanmera.common.location.callback.AddressCallback;
import com.lanmera.common.location.callback.CityCallback;
import com.lanmera.common.location.room.LocationDao;
import com.lanmera.common.location.room.LocationData;
import com.lanmera.common.location.room.LocationDatabase;
import com.lanmera.common.net.HttpClientFactory;
import com.lanmera.common.util.SharedPrefs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LocationHelper {

	/**
	 * Obtained lazily from whichever context first reaches a method that needs it, then reused for
	 * all later calls.
	 */
	private static LocationManager locationManager;
	/**
	 * At most one registered listener: each new registration removes the previous one, and
	 * LocationUpdateListener clears this field after its first fix.
	 */
	private static LocationListener locationListener;
	/**
	 * Set true only when requestLocation registers a listener and cleared by onLocationChanged;
	 * stopLocationUpdates does nothing while it is false.
	 */
	private static boolean locating;
	/**
	 * Most recent fix seen, mirrored to preferences as latitude and longitude strings.
	 */
	private static Location lastLocation;
	private static GeocodeSearch geocodeSearch;
	/**
	 * A single Gaode listener shared by all fallbacks; each fallback replaces its callback, so a
	 * query still pending reports to the newest callback.
	 */
	private static ReverseGeocodeListener reverseGeocodeListener;
	private static LocationDao locationDao;
	private static ExecutorService executor;
	/**
	 * Memory cache checked first by fetchLocation, filled from preferences or from the onLocation
	 * result of a reverse geocode.
	 */
	private static GeocodeResponse lastGoogleLocation;

	/**
	 * The system property holding the geocoding service's base URL; without it Google's host is
	 * used. Runs and tests point it at a server on this machine.
	 */
	public static final String GEOCODE_URL_PROPERTY = "migo.geocode.url";

	/**
	 * Must run before requestGoogleLocation or saveGoogleLocation, since both call execute on the
	 * executor created here and would throw NullPointerException if it were null.
	 */
	public static void init(Context context) {
		locationDao = Room.databaseBuilder(context,
				LocationDatabase.class, "location").build().getLocationDao();
		executor = Executors.newSingleThreadExecutor();
	}

	/**
	 * The caches take priority, so a network lookup happens only when every cached entry is
	 * missing, expired or unreadable.
	 */
	public static void fetchLocation(Context context, final CityCallback cityCallback) {
		if (lastGoogleLocation != null && lastGoogleLocation.isFresh() && cityCallback != null) {
			// memory cache
			cityCallback.onCity(lastGoogleLocation.getLocality());
			return;
		}

		// 仅保存过google
		if (lastGoogleLocation != null && !hasLocationPermission(context)) {
			if (cityCallback != null) {
				cityCallback.onCity(lastGoogleLocation.getLocality());
			}
			return;
		}

		// check for google location from SP
		long lastTime = SharedPrefs.getLong(context, "key_last_google_location_update_time", 0);
		// A stored time of 0 means nothing was saved. Otherwise the entry is reused for 7,200,000
		// ms (two hours): saved at t and checked at t+3,600,000, the difference is under the
		// limit, so it is reused. Without permission it is reused at any age.
		if (lastTime > 0 && (((System.currentTimeMillis() - lastTime) < 7200_000) || !hasLocationPermission(context))) {
			String json = SharedPrefs.getString(context, "key_last_google_location", "");
			if (!TextUtils.isEmpty(json)) {
				try {
					GeocodeResponse geocodeResponse = GeocodeResponse.parse(json);
					if (geocodeResponse != null && geocodeResponse.isOk()) {
						// Restores the save time on the loaded response, so the memory cache keeps
						// the age of the original fetch rather than the load time.
						geocodeResponse.setFetchedAt(lastTime);
						lastGoogleLocation = geocodeResponse;
						if (cityCallback != null) {
							cityCallback.onCity(lastGoogleLocation.getLocality());
						}
						return;
					}
				} catch (Exception e) {
				}
			}
		}

		// 检查Sp记录
		long lastGaodeAddress = SharedPrefs.getLong(context, "key_last_gaode_location_update_time", 0);
		// The same window as the Google entry, since 2*60*60*1000 is 7,200,000 ms.
		if (lastGaodeAddress > 0
				//当小于两小时或则没有权限
				&& (((System.currentTimeMillis() - lastGaodeAddress) < 2*60*60*1000) || !hasLocationPermission(context))) {

			Parcel parcel = SharedPrefs.getParcel(context, "key_last_gaode_location");
			if (parcel != null) {
				try {
					// A parcel that fails to unmarshal is ignored, and the method goes on to
					// request a new fix.
					RegeocodeAddress regeocodeAddress = RegeocodeAddress.CREATOR.createFromParcel(parcel);
					Log.e("Gaode", "Gaode read last gaode address from SP.City=" + regeocodeAddress.getCity());
					if (cityCallback != null) {
						cityCallback.onCity(regeocodeAddress.getCity());
					}
					return;
				} catch (Exception e) {
				}
			}
		}


		// Only onAddress (the Gaode path) and onLocation (the Google path) pass a city on;
		// failures and raw text reach cityCallback as nothing.
		requestLocation(context, new AddressCallback() {
			@Override
			public void onAddress(RegeocodeAddress address) {
				if (address != null && cityCallback != null) {
					cityCallback.onCity(address.getCity());
				}
			}

			@Override
			public void onAddressText(String address) {
			}

			@Override
			public void onFailure() {
			}

			@Override
			public void onLocation(GeocodeResponse geocodeResponse) {
				if (geocodeResponse != null && cityCallback != null) {
					cityCallback.onCity(geocodeResponse.getLocality());
				}
			}
		});
	}

    @SuppressLint("MissingPermission")
	public static void stopLocationUpdates(Context context) {
		if (!locating || locationListener == null) {
			return;
		}
		try {
			if (locationManager != null) {
				locationManager.removeUpdates(locationListener);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stores a passive fix only when its coordinates differ from lastLocation. With no cached fix,
	 * it registers a silent listener that saves the next fix without geocoding it and leaves
	 * locating unset.
	 */
	public static void saveLastKnownLocation(Context context) {
		if (!hasLocationPermission(context)) {
			return;
		}

		if (locationManager == null) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}

		if (locationManager == null) {
			return;
		}

		Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		if (lastKnownLocation != null) {
			if (lastLocation == null || lastLocation.getLatitude() != lastKnownLocation.getLatitude()
					|| lastLocation.getLongitude() != lastKnownLocation.getLongitude()) {
				lastLocation = lastKnownLocation;
				SharedPrefs.putString(context, "key_last_location_latitude", String.valueOf(lastKnownLocation.getLatitude()));
				SharedPrefs.putString(context, "key_last_location_longitude", String.valueOf(lastKnownLocation.getLongitude()));
			}
		} else {
			Criteria criteria = createCriteria();
			String provider = locationManager.getBestProvider(criteria, true);
			if (!TextUtils.isEmpty(provider)) {
				if (locationListener != null) {
					locationManager.removeUpdates(locationListener);
				}
				locationListener = new LocationUpdateListener(context, true);
				// Minimum interval 30*60*1000 = 1,800,000 ms and distance 1000; the listener
				// unregisters itself after its first fix in any case.
				locationManager.requestLocationUpdates(provider, 30 * 60 * 1000, 1000, locationListener);
			}
		}
	}

	/**
	 * Returns null when permission, the service or a passive fix is missing; otherwise it updates
	 * preferences the same way as saveLastKnownLocation.
	 */
	public static Location getLastKnownLocation(Context context) {
		if (!hasLocationPermission(context)) {
			return null ;
		}

		if (locationManager == null) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}

		if (locationManager == null) {
			return null;
		}

		Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		if (lastKnownLocation != null) {
			// LocationUpdated
			if (lastLocation == null || lastLocation.getLatitude() != lastKnownLocation.getLatitude()
					|| lastLocation.getLongitude() != lastKnownLocation.getLongitude()) {
				lastLocation = lastKnownLocation;
				SharedPrefs.putString(context, "key_last_location_latitude", String.valueOf(lastKnownLocation.getLatitude()));
				SharedPrefs.putString(context, "key_last_location_longitude", String.valueOf(lastKnownLocation.getLongitude()));
			}
			return lastLocation ;
		} else {
			return null ;
		}
	}

	/**
	 * Reports onFailure when permission is missing, the service is unavailable, or no enabled
	 * provider fits the criteria. A cached passive fix is geocoded at once; otherwise it waits for
	 * one update.
	 */
	public static void requestLocation(Context context, final AddressCallback callback) {
		if (!hasLocationPermission(context)) {
			if (callback != null) {
				callback.onFailure();
			}
			return;
		}

		if (locationManager == null) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}

		if (locationManager == null) {
			if (callback != null) {
				callback.onFailure();
			}
			return;
		}

		// The passive provider returns fixes already obtained by other clients and does not start
		// positioning hardware itself.
		Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		if (lastKnownLocation != null) {
			// Unlike the other two readers, this overwrites preferences without checking whether
			// the coordinates changed.
			lastLocation = lastKnownLocation;
			SharedPrefs.putString(context, "key_last_location_latitude", String.valueOf(lastKnownLocation.getLatitude()));
			SharedPrefs.putString(context, "key_last_location_longitude", String.valueOf(lastKnownLocation.getLongitude()));
			reverseGeocodeLocation(context, lastKnownLocation, callback);
		} else {
			Criteria criteria = createCriteria();
			// With enabledOnly true, only enabled providers qualify; a null or empty name ends in
			// onFailure.
			String provider = locationManager.getBestProvider(criteria, true);
			if (TextUtils.isEmpty(provider)) {
				if (callback != null) {
					callback.onFailure();
				}
			} else {
				if (locationListener != null) {
					locationManager.removeUpdates(locationListener);
				}
				locationListener = new LocationUpdateListener(context, callback);
				locationManager.requestLocationUpdates(provider, 30 * 60 * 1000, 1000, locationListener);

				locating = true;
			}
		}
	}

	/**
	 * Returns false when the system service cannot be obtained, even if permission is granted.
	 * Either fine or coarse permission is enough, since 0 equals
	 * PackageManager.PERMISSION_GRANTED.
	 */
	public static boolean hasLocationPermission(Context context) {
		if (locationManager == null) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}

		if (locationManager == null) {
			return false;
		}
		return (ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0)
				|| (ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0);
	}

	/**
	 * Asks for a fine, low-power, no-cost provider that needs no altitude or bearing.
	 */
	private static Criteria createCriteria() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingAccuracy(Criteria.ACCURACY_FINE);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return criteria;
	}

	/**
	 * Wraps the caller's callback so the Google result is stored for fetchLocation before being
	 * forwarded. The text goes to preferences with the current time, and the parsed response
	 * becomes the memory cache.
	 */
	private static void reverseGeocodeLocation(final Context context, Location location, final AddressCallback callback) {
		requestGoogleLocation(context, location.getLatitude(), location.getLongitude(), new AddressCallback() {
			@Override
			public void onAddress(RegeocodeAddress address) {
				if (callback != null) {
					callback.onAddress(address);
				}
			}

			@Override
			public void onAddressText(String address) {
				// This also runs for text served from the Room table, so a database hit resets the
				// two-hour window in preferences.
				SharedPrefs.putLong(context, "key_last_google_location_update_time", System.currentTimeMillis());
				SharedPrefs.putString(context, "key_last_google_location", address);
				if (callback != null) {
					callback.onAddressText(address);
				}
			}

			@Override
			public void onFailure() {
				if (callback != null) {
					callback.onFailure();
				}
			}

			@Override
			public void onLocation(GeocodeResponse geocodeResponse) {
				lastGoogleLocation = geocodeResponse;
				if (callback != null) {
					callback.onLocation(geocodeResponse);
				}
			}
		});
	}

	/**
	 * Runs on the executor. A Room hit on the exact latitude and longitude delivers the stored
	 * text and its parsed form. A miss calls Google asynchronously, and a null body, non-OK status
	 * or network failure falls back to Gaode.
	 */
	public static void requestGoogleLocation(final Context context, final double latitude, final double longitude,
			final AddressCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				LocationData locationData = null ;
				try {
					// A database exception is treated the same as a miss.
					locationData = locationDao.findByLatLng(latitude, longitude);
				} catch (Exception e) {
				}

				if (locationData != null && !TextUtils.isEmpty(locationData.googleAddress)) {
					if (callback != null) {
						callback.onAddressText(locationData.googleAddress);
						// The stored text is parsed back, and onAddressText comes before
						// onLocation, the same order as on the network path.
						final GeocodeResponse geocodeResponse = GeocodeResponse.parse(locationData.googleAddress);
						callback.onLocation(geocodeResponse);
					}
				} else {
					OkHttpClient okHttpClient = HttpClientFactory.getClient().newBuilder().build();
					GeocodeService service = new Retrofit.Builder().baseUrl(System.getProperty(GEOCODE_URL_PROPERTY, "https://maps.googleapis.com/"))
							.addConverterFactory(GeocodeConverterFactory.create()).client(okHttpClient).build().create(GeocodeService.class);
					String languageTag = getLanguageTag();
					// The location parameter joins the coordinates with a comma, so 31.23 and
					// 121.47 become "31.23,121.47".
					service.getLocation(latitude + "," + longitude, false, languageTag, getGoogleApiKey(context)).enqueue(
							new Callback<GeocodeResponse>() {
								@Override
								public void onResponse(Call<GeocodeResponse> call, Response<GeocodeResponse> response) {
									GeocodeResponse geocodeResponse = response.body();
									if (geocodeResponse != null && geocodeResponse.isOk()) {
										// The response is stamped with the current time, then
										// serialized with toString; that string is both the Room
										// row's address and the text passed to onAddressText.
										geocodeResponse.setFetchedAt(System.currentTimeMillis());
										String address = geocodeResponse.toString();
										// The insert is queued back onto the executor, so it runs
										// after any database work already queued.
										saveGoogleLocation(latitude, longitude, geocodeResponse.getLocality(), address);
										if (callback != null) {
											callback.onAddressText(address);
											callback.onLocation(geocodeResponse);
										}
									} else {
										reverseGeocodeGaode(context, latitude, longitude, callback);
									}
								}

								@Override
								public void onFailure(Call<GeocodeResponse> call, Throwable t) {
									reverseGeocodeGaode(context, latitude, longitude, callback);
								}
							});
				}
			}
		});
	}

	// Falls back to the Gaode reverse geocoder when the Google lookup fails
	private static void reverseGeocodeGaode(Context context, double latitude, double longitude,
			AddressCallback callback) {
		// Created once with the first context passed in and reused for every later fallback.
		if (reverseGeocodeListener == null) {
			reverseGeocodeListener = new ReverseGeocodeListener(context);
		}
		reverseGeocodeListener.setCallback(callback);

		reverseGeocode(context, latitude, longitude, reverseGeocodeListener);
	}

	private static void reverseGeocode(Context context, double lat, double lon, ReverseGeocodeListener listener) {
		if (geocodeSearch == null) {
			geocodeSearch = new GeocodeSearch(context);
		}
		// Sets the SDK language globally to English for this and every later Gaode query; the
		// query uses radius 200 and the "autonavi" coordinate type.
		ServiceSettings.getInstance().setLanguage("en");
		geocodeSearch.setOnGeocodeSearchListener(listener);
		LatLonPoint latLonPoint = new LatLonPoint(lat, lon);
		RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 200, "autonavi");
		geocodeSearch.getFromLocationAsyn(regeocodeQuery);
	}

	/**
	 * A fixed tag sent as the language parameter of every Google request.
	 */
	private static String getLanguageTag() {
		return "en-US";
	}

	/**
	 * Stores the address parcel with the current time; fetchLocation's Gaode cache reads both
	 * within its two-hour window.
	 */
	public static void saveGaodeAddress(Context context, RegeocodeAddress regeocodeAddress) {
		SharedPrefs.putParcel(context,
				"key_last_gaode_location",
				regeocodeAddress);
		SharedPrefs.putLong(context,
				"key_last_gaode_location_update_time",
				System.currentTimeMillis());
	}

	/**
	 * Because inserts and lookups share one single-thread executor, they run one at a time in
	 * submission order; insert errors are discarded.
	 */
	private static void saveGoogleLocation(final double latitude, final double longitude, final String cityName, final String googleAddress) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					LocationData locationData = new LocationData();
					locationData.latitude = latitude;
					locationData.longitude = longitude;
					locationData.googleAddress = googleAddress;
					locationData.cityName = cityName ;
					locationDao.insert(locationData);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * A one-shot listener: it handles the first fix, then unregisters and clears the shared
	 * listening state.
	 */
	private static class LocationUpdateListener implements LocationListener {

		private AddressCallback callback;
		private Context context;
		/**
		 * When true, a fix is saved but not reverse geocoded, which is the mode
		 * saveLastKnownLocation uses.
		 */
		private boolean silent;

		public LocationUpdateListener(Context context, AddressCallback callback) {
			this.context = context;
			this.callback = callback;
			this.silent = false;
		}

		public LocationUpdateListener(Context context, boolean silent) {
			this.context = context;
			this.callback = null;
			this.silent = silent;
		}

		@Override
		@SuppressLint("MissingPermission")
		public void onLocationChanged(Location location) {
			lastLocation = location;
			SharedPrefs.putString(context, "key_last_location_latitude", String.valueOf(location.getLatitude()));
			SharedPrefs.putString(context, "key_last_location_longitude", String.valueOf(location.getLongitude()));
			if (!silent) {
				reverseGeocodeLocation(context, location, callback);
			}
			if (locationManager != null) {
				// Removing itself ensures the registration yields only this one fix, whatever
				// interval was requested.
				locationManager.removeUpdates(this);
			}
			locating = false;
			locationListener = null;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

	}

	/**
	 * Receives Gaode reverse-geocode results for the shared GeocodeSearch and forwards them to
	 * whichever callback was set last.
	 */
	private static class ReverseGeocodeListener implements GeocodeSearch.OnGeocodeSearchListener {

		private AddressCallback callback;
		private CityCallback cityCallback ;
		private Context context;

		public ReverseGeocodeListener(Context context) {
			this.context = context;
		}

		public void setCallback(AddressCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onGeocodeSearched(GeocodeResult result, int rCode) {
		}

		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			Log.e("Gaode","Gaode resultcode"+rCode) ;
			RegeocodeAddress address = result != null ? result.getRegeocodeAddress() : null;
			// Success needs code 1000 and a non-empty city; a null result, an empty city or any
			// other code reports onFailure.
			if (rCode == 1000 && result != null && address != null && !TextUtils.isEmpty(address.getCity())) {
				Log.e("Gaode","Gaode get address success,City="+address.getCity());
				// The address is saved before the callbacks are notified, so fetchLocation's Gaode
				// cache already holds it when they run.
				saveGaodeAddress(context, address);
				if (callback != null) {
					callback.onAddress(address);
				}
				if (cityCallback != null){
					cityCallback.onCity(address.getCity());
				}
			} else {
				if (callback != null) {
					callback.onFailure();
				}
				if (cityCallback != null){
					cityCallback.onFailure();
				}
			}
		}
	}

	/**
	 * Reads the manifest meta-data key once and caches it in apiKey. A null context returns ""
	 * without caching, while missing meta-data or a missing package caches "" so the lookup is
	 * never retried.
	 */
	public static String getGoogleApiKey(Context context) {
		if (apiKey != null) {
			return apiKey;
		} else if (context == null) {
			return "";
		} else {
			try {
				Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
				apiKey = metaData != null ? metaData.getString("com.google.maps.apikey", "") : "";
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				apiKey = "";
			}
			return apiKey;
		}
	}

	/**
	 * Null until the first lookup with a non-null context; after that it holds a string, possibly
	 * empty.
	 */
	private static String apiKey;
}
