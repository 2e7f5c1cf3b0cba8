package com.lanmera.router.core.route;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * A route URL with the extras that go into the started screen's intent.
 */
public class RouteBuilder {

    private final String url;
    private final Bundle extras = new Bundle();

    public RouteBuilder(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Bundle getExtras() {
        return extras;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(url);
    }

    /**
     * Stores the value under its own type, so the screen reads it with the matching getter
     * (getIntExtra, getParcelableExtra, ...). A null value is stored as a null string.
     */
    public RouteBuilder withParam(String key, Object value) {
        if (value instanceof Integer) {
            extras.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            extras.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            extras.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            extras.putFloat(key, (Float) value);
        } else if (value instanceof Double) {
            extras.putDouble(key, (Double) value);
        } else if (value instanceof Parcelable) {
            extras.putParcelable(key, (Parcelable) value);
        } else if (value instanceof Serializable && !(value instanceof String)) {
            extras.putSerializable(key, (Serializable) value);
        } else {
            extras.putString(key, value == null ? null : value.toString());
        }
        return this;
    }
}
