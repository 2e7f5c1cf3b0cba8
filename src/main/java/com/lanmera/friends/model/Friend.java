package com.lanmera.friends.model;

import java.io.Serializable;

/**
 * A user in the friend lists.
 */
public class Friend implements Serializable {

    private String accountId;

    public String getAccountId() {
        return accountId;
    }
}
