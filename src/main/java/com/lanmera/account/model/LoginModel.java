package com.lanmera.account.model;

import java.util.Map;

/**
 * Profile and avatar requests of the account; outcomes go to AccountStatusReporter.
 */
public interface LoginModel {

    void setPendingFlag(boolean flag);

    void uploadAvatar(String path, Map<String, String> data);
}
