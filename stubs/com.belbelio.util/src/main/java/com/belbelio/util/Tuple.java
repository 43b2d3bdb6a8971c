/* Stand-in for the maker's utility library (not served): a pair of values. */
package com.belbelio.util;

import java.util.Objects;

public class Tuple<T, U>
{
    public final T ta;
    public final U tb;

    public Tuple(T ta, U tb)
    {
        this.ta = ta;
        this.tb = tb;
    }

    public static <T, U> Tuple<T, U> getInstance(T ta, U tb)
    {
        return new Tuple<T, U>(ta, tb);
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof Tuple<?, ?> t && Objects.equals(ta, t.ta) && Objects.equals(tb, t.tb);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(ta, tb);
    }

    @Override
    public String toString()
    {
        return "(" + ta + ", " + tb + ")";
    }
}
