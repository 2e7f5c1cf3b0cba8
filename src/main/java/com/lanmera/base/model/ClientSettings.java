package com.lanmera.base.model;

import com.lanmera.base.api.DataProtocol;
import com.lanmera.update.AppUpdateModel;

/**
 * Client settings the server sends at start-up.
 */
public class ClientSettings implements DataProtocol {

    public AppUpdateModel updateSettings;
}
