/*
 * Stand-in for the Baidu location SDK (see LocationClient).
 */
package com.baidu.location;

public class LocationClientOption {

    String coorType;
    boolean needAddress;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Whether the fix is to carry its address. */
    public void k(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
