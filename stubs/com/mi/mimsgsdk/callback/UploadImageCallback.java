package com.mi.mimsgsdk.callback;

import com.mi.mimsgsdk.service.aidl.RetValue;

/**
 * Stand-in for the MiMsg SDK's image upload answer (not served on Maven Central): on success
 * retMsg holds the image URL.
 */
public interface UploadImageCallback {

    void onResponse(RetValue retValue);
}
