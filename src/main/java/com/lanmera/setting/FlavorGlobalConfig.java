/*
 * Returns the fixed flavor string "global"; IFlavorConfig itself declares no getFlavor.
 */
package com.lanmera.setting;

public class FlavorGlobalConfig implements IFlavorConfig {
    public String getFlavor() {
        return "global";
    }
}
