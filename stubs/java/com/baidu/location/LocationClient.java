/*
 * Stand-in for the Baidu location SDK (a device and a service that can't be had here under these names): only the
 * members WebViewActivity calls. Starting it takes the last fix that Android's LocationManager holds and delivers it
 * to the registered listeners; coordinates stay as LocationManager gives them.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private LocationClientOption option = new LocationClientOption();
    private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * Delivers at most one fix, synchronously inside start, from the first enabled provider that
     * has a last known location; if none has one, nothing is delivered. The Baidu SDK instead
     * reports asynchronously from its own location service.
     */
    public void start() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            Location fix = manager.getLastKnownLocation(provider);
            if (fix != null) {
                BDLocation location = new BDLocation(fix, address(fix));
                for (BDAbstractLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
                return;
            }
        }
    }

    /** Stops the client; it holds nothing open between fixes. */
    public void stop() {
    }

    private String address(Location fix) {
        if (!option.needAddress || !Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0).getAddressLine(0);
        } catch (IOException e) {
            return null;
        }
    }
}
