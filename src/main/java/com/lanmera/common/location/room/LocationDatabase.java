/*
 * Abstract Room database whose one declared DAO accessor returns a LocationDao.
 */
package com.lanmera.common.location.room;

import android.arch.persistence.room.RoomDatabase;

public abstract class LocationDatabase extends RoomDatabase {
    public abstract LocationDao getLocationDao();
}
