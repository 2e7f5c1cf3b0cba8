/*
 * Immutable pairing of a load status with its data, created only through the three static
 * factories.
 */
package com.lanmera.friends.viewmodel;

/**
 * Loading data cases
 *
 * @param <T> the data source type
 */
public class Resource<T> {

    public enum Status {
        LOADING,
        SUCCESS,
        ERROR
    }

    public final Status status;
    public final T data;

    /**
     * Private so callers must name the state via loading, success or error.
     */
    private Resource(Status status, T data) {
        this.status = status;
        this.data = data;
    }

    public static <T> Resource<T> loading(T data) {
        return new Resource<>(Status.LOADING, data);
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data);
    }

    public static <T> Resource<T> error(T data) {
        return new Resource<>(Status.ERROR, data);
    }
}
