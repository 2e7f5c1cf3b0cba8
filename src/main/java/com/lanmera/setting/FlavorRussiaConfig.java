/*
 * Returns the fixed flavor string "russia"; IFlavorConfig itself declares no getFlavor.
 */
package com.lanmera.setting;

public class FlavorRussiaConfig implements IFlavorConfig {
    public String getFlavor() {
        return "russia";
    }
}
