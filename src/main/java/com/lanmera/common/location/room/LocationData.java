/*
 * Plain holder for one location row: coordinates plus nullable city and address text.
 */
package com.lanmera.common.location.room;

public class LocationData {
    public double latitude;
    public double longitude;
    public String cityName;
    public String googleAddress;
}
