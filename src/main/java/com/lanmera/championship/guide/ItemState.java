/*
 * Mutable holder pairing a count with an enabled flag. Both default to 0 and false until set.
 */
package com.lanmera.championship.guide;

public class ItemState
{
    private int     count;
    private boolean enabled;

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
}
