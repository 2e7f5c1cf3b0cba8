/*
 * Marker interface with no members, implemented by the flavor config classes.
 */
package com.lanmera.setting;

public interface IFlavorConfig {
}
