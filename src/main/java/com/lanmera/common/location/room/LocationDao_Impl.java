/*
 * Implements LocationDao on the `location` table through Room. insert binds a LocationData into a
 * prepared INSERT and runs it inside a transaction. findByLatLng runs a parameterised SELECT and
 * copies the first matching row into a new LocationData. Both methods work only through the
 * RoomDatabase given to the constructor, which must own the `location` table, as
 * LocationDatabase_Impl does.
 */
package com.lanmera.common.location.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

public class LocationDao_Impl implements LocationDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<LocationData> insertionAdapter;

    public LocationDao_Impl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<LocationData>(roomDatabase) {
            @Override
            public String createQuery() {
                // INSERT OR ABORT makes a second row with an existing latitude and longitude pair
                // fail with a constraint error instead of replacing it, because that pair is the
                // table's primary key; bind fills the four placeholders in column order.
                return "INSERT OR ABORT INTO `location`(`latitude`,`longitude`,`city_name`,`google_address`) VALUES (?,?,?,?)";
            }

            //将实体字段绑定到插入语句的参数上
            @Override
            public void bind(SupportSQLiteStatement statement, LocationData locationData) {
                statement.bindDouble(1, locationData.latitude);
                statement.bindDouble(2, locationData.longitude);
                // The text columns are nullable and need bindNull, while the two coordinates are
                // primitives and are always bound as doubles.
                if (locationData.cityName == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, locationData.cityName);
                }
                if (locationData.googleAddress == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, locationData.googleAddress);
                }
            }
        };
    }

    @Override
    public long insert(LocationData locationData) {
        // setTransactionSuccessful() is reached only when the insert returns normally;
        // endTransaction() runs in finally on every path, including a thrown insert.
        this.database.beginTransaction();
        try {
            long id = this.insertionAdapter.insertAndReturnId(locationData);
            this.database.setTransactionSuccessful();
            return id;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public LocationData findByLatLng(double latitude, double longitude) {
        // Matching uses exact floating-point equality, so 30.0 and 30.0000001 are different keys
        // and a slightly different fix finds nothing.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM location WHERE latitude = ? AND longitude = ?", 2);
        query.bindDouble(1, latitude);
        query.bindDouble(2, longitude);
        Cursor cursor = this.database.query(query);
        try {
            int latitudeIndex = cursor.getColumnIndexOrThrow("latitude");
            int longitudeIndex = cursor.getColumnIndexOrThrow("longitude");
            int cityNameIndex = cursor.getColumnIndexOrThrow("city_name");
            int googleAddressIndex = cursor.getColumnIndexOrThrow("google_address");
            // Stays null when no row matches, so callers must handle a null result; the composite
            // key allows at most one match, so only the first row is read.
            LocationData locationData = null;
            if (cursor.moveToFirst()) {
                locationData = new LocationData();
                locationData.latitude = cursor.getDouble(latitudeIndex);
                locationData.longitude = cursor.getDouble(longitudeIndex);
                locationData.cityName = cursor.getString(cityNameIndex);
                locationData.googleAddress = cursor.getString(googleAddressIndex);
            }
            return locationData;
        } finally {
            // The cursor is closed before query.release(), on both normal and exceptional exits.
            cursor.close();
            query.release();
        }
    }
}
