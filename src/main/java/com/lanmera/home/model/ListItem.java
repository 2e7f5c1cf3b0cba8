/*
 * Home list entry contract: a view-type number plus an unchecked typed accessor.
 */
package com.lanmera.home.model;

public interface ListItem {

    int getItemType();

    <T> T getData();

}
