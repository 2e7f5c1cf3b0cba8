package com.lanmera.uisupport.wheelview;

/**
 * Tells the recycle bin which item indexes the wheel still shows.
 */
public interface ItemChecker {

    /**
     * @param index the item index, which on a cyclic wheel may lie outside 0..count-1
     * @return true if the item at index stays in the layout
     */
    boolean isItemValid(int index);
}
