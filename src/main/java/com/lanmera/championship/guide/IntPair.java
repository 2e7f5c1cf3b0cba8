/*
 * Holds two immutable ints. The no-argument constructor leaves both at 0.
 */
package com.lanmera.championship.guide;

public class IntPair
{
    private int first;
    private int second;

    public IntPair(int first, int second)
    {
        this.first = first;
        this.second = second;
    }

    public IntPair()
    {

    }

    public int getFirst()
    {
        return first;
    }

    public int getSecond()
    {
        return second;
    }
}
