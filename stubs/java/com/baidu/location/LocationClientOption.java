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

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
