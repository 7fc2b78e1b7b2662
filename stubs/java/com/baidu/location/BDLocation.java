/*
 * Stand-in for the Baidu location SDK (see LocationClient): one fix.
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {

    private final Location fix;
    private final String address;

    BDLocation(Location fix, String address) {
        this.fix = fix;
        this.address = address;
    }

    public double getLatitude() {
        return fix.getLatitude();
    }

    public double getLongitude() {
        return fix.getLongitude();
    }

    /** Address text, when the option asked for it and one is known. */
    public String getAddrStr() {
        return address;
    }
}
