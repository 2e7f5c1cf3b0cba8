/*
 * Stand-in for the AMap (Gaode) search SDK's RegeocodeAddress (com.amap.api:search, not served on
 * Maven Central): the address found for a point. Parcelable, so the app can keep it in prefs.
 */
package com.amap.api.services.geocoder;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The address of a reverse-geocoding result; the app reads its city.
 */
public class RegeocodeAddress implements Parcelable {

    private String city;

    public RegeocodeAddress() {
    }

    protected RegeocodeAddress(Parcel in) {
        city = in.readString();
    }

    public String getCity() {
        return city;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city);
    }

    public static final Creator<RegeocodeAddress> CREATOR = new Creator<RegeocodeAddress>() {
        @Override
        public RegeocodeAddress createFromParcel(Parcel in) {
            return new RegeocodeAddress(in);
        }

        @Override
        public RegeocodeAddress[] newArray(int size) {
            return new RegeocodeAddress[size];
        }
    };
}
