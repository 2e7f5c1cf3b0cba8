/*
 * Declares inserting a LocationData row and finding one by exact coordinates.
 */
package com.lanmera.common.location.room;

public interface LocationDao {

    long insert(LocationData locationData);

    LocationData findByLatLng(double lat, double lng);
}
