package com.cyremex.education.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The device's position from Android's location service, and the address at a position.
 */
public class LocationUtils {

    private static LocationUtils instance;

    public static synchronized LocationUtils getInstance() {
        if (instance == null) {
            instance = new LocationUtils();
        }
        return instance;
    }

    /**
     * The newest last known position of any enabled provider as "lon,lat" (GPS, WGS-84), or
     * "0,0" when there is none or no permission to ask.
     */
    public String getLocations(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            try {
                for (String provider : manager.getProviders(true)) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                }
            } catch (SecurityException e) {
                Log.e("LocationUtils", e.getMessage());
            }
        }
        if (best == null) {
            return "0,0";
        }
        return best.getLongitude() + "," + best.getLatitude();
    }

    /**
     * The address at the position as "province,city,district,place", or "" when none is found.
     */
    public String convertAddress(Context context, double lon, double lat) {
        Address address = getAddress(context, lon, lat);
        if (address == null) {
            return "";
        }
        return String.format("%s,%s,%s,%s", address.getAdminArea(), address.getLocality(),
                address.getSubLocality(), address.getFeatureName());
    }

    /** The address at the position through the platform geocoder, null when none is found. */
    public Address getAddress(Context context, double lon, double lat) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lon, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.e("LocationUtils", e.getMessage());
        }
        return null;
    }
}
