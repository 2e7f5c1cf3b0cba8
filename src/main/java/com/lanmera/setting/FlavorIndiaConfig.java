/*
 * Returns the fixed flavor string "india"; IFlavorConfig itself declares no getFlavor.
 */
package com.lanmera.setting;

public class FlavorIndiaConfig implements IFlavorConfig {
    public String getFlavor() {
        return "india";
    }
}
