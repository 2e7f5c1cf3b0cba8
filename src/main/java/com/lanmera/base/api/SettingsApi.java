package com.lanmera.base.api;

import com.lanmera.base.model.ClientSettings;
import com.lanmera.common.api.ApiCall;

import retrofit2.http.GET;

/**
 * Request API for the client settings.
 */
public interface SettingsApi {

  /**
   * Declares the request that loads ClientSettings; the caller runs or cancels the returned
   * ApiCall.
   */
  @GET("settings") ApiCall<ClientSettings> loadSettings();
}
