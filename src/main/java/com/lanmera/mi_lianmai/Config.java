/*
 * Holds the SDK app id and key as public static non-final strings, so any code can reassign them
 * at run time.
 */
package com.lanmera.mi_lianmai;

public class Config {
    public static String SDKAPPID = "YOUR_SDK_APP_ID";

    public static String SDKAPPKEY = "YOUR_SDK_APP_KEY";

}
