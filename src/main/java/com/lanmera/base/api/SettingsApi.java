package com.lanmera.base.api;

import c.b.f;

import com.lanmera.base.model.ClientSettings;
import com.lanmera.common.api.ApiCall;

/**
 * Request API for the client settings.
 */
public interface SettingsApi {

  /**
   * Declares the request that loads ClientSettings; the caller runs or cancels the returned
   * ApiCall.
   */
  @f(a = "settings") ApiCall<ClientSettings> loadSettings();
}
