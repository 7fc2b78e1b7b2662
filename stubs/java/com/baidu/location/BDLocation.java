/*
 * Stand-in for the Baidu location SDK (see LocationClient): one fix.
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {

    private final Location fix;
    private final String coorType;
    private final String address;

    BDLocation(Location fix, String coorType, String address) {
        this.fix = fix;
        this.coorType = coorType;
        this.address = address;
    }

    /** Latitude. */
    public double o() {
        return fix.getLatitude();
    }

    /** Longitude. */
    public double r() {
        return fix.getLongitude();
    }

    /** Accuracy radius in metres. */
    public float w() {
        return fix.getAccuracy();
    }

    /** Address text, when the option asked for it and one is known. */
    public String b() {
        return address;
    }

    /** Coordinate type asked for. */
    public String g() {
        return coorType;
    }

    /** The provider that gave the fix. */
    public String p() {
        return fix.getProvider();
    }
}
