/*
 * Provides the shared base for breakpoint, tracepoint and watchpoint entries in the breakpoints
 * view, with subclasses supplying the type, text, address, size and images. Each instance takes a
 * creation index from a static counter, which gives a secondary ordering. Points sort by type rank
 * first and then by their printed text. Enable, remove and resolve requests go through the
 * BreakpointController for the point's ConnectionController.
 */
package com.belbelio.debugger.views.breakpoints;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.util.IMemoryRange;
import com.belbelio.debugger.util.Overlay;
import com.belbelio.eclipse.toolkit.utility.EnumSortOrder;
import com.belbelio.eclipse.toolkit.utility.text.NumericStringComparator;

import java.util.Collection;

import org.eclipse.swt.graphics.Image;

public abstract class UXPointObject implements Comparable<UXPointObject>, IMemoryRange
{
    /**
     * Kinds of point; only the three trace kinds carry a title, read from UXPointObject_LS, which
     * substitutes a warning text when a key is missing from its properties.
     */
    public enum Type
    {
        HARDWARE_BREAKPOINT,
        SOFTWARE_BREAKPOINT,

        HARDWARE_BREAKPOINT_LOCATION,
        SOFTWARE_BREAKPOINT_LOCATION,

        TRACE_START_POINT (UXPointObject_LS.TRACE_START_POINT_TITLE),
        TRACE_STOP_POINT (UXPointObject_LS.TRACE_STOP_POINT_TITLE),
        TRACE_TRIGGER_POINT (UXPointObject_LS.TRACE_TRIGGER_POINT_TITLE),
        WATCHPOINT;

        /**
         * Constants without a title use this constructor, so getTitle returns null for them.
         */
        Type ()
        {
            mTitle = null;
        }

        Type (String title)
        {
            mTitle = title;
        }

        public String getTitle ()
        {
            return mTitle;
        }

        public static final EnumSortOrder <Type> WATCHPOINT_SORT_ORDER = new EnumSortOrder <> (new Type[]
            {
                 WATCHPOINT,
            });

        public static final EnumSortOrder <Type> TRACEPOINT_SORT_ORDER = new EnumSortOrder <> (new Type[]
            {
                 TRACE_START_POINT,
                 TRACE_STOP_POINT,
                 TRACE_TRIGGER_POINT,
            });

        public static final EnumSortOrder <Type> BREAKPOINT_SORT_ORDER = new EnumSortOrder <> (new Type[]
            {
                 HARDWARE_BREAKPOINT,
                 SOFTWARE_BREAKPOINT,
            });

        private final String mTitle;
    }

    public UXPointObject (ConnectionController controller)
    {
        mController = controller;
        // The post-increment hands out 0, 1, 2 and so on in construction order; setIndex can
        // overwrite the value later.
        mIndex = sNextIndex++;
    }

    public abstract Type getType ();

    /**
     * Keeps the point with the smallest rank in sortOrder. Because the test is strictly less-than,
     * the first point met wins a tie. An empty collection yields null, and a point whose rank is
     * Integer.MAX_VALUE is never picked.
     */
    public static UXPointObject getFirst (Collection <UXPointObject> points, EnumSortOrder <Type> sortOrder)
    {
        UXPointObject foundPoint = null;
        int foundLevel = Integer.MAX_VALUE;

        for (UXPointObject point : points)
        {
            int level = sortOrder.getOrder (point.getType ());

            if (level < foundLevel)
            {
                foundLevel = level;
                foundPoint = point;
            }
        }

        return foundPoint;
    }

    protected void setIndex (int index)
    {
        mIndex = index;
    }

    protected int getIndex ()
    {
        return mIndex;
    }

    public int compareToByIndex (UXPointObject o)
    {
        // The result is negative when this point's index is lower, e.g. indices 3 and 7 give -4.
        return mIndex - o.mIndex;
    }

    public abstract String getExpression ();

    @Override
    public int compareTo (UXPointObject o)
    {
        // Break out based on the order of point types first
        int i = getTypeOrder() - o.getTypeOrder();
        if (i != 0)
        {
            return i;
        }

        // When type ranks are equal, the printed texts decide, compared caselessly and with
        // numeric awareness.
        return NumericStringComparator.caselessCompareStrings (print (), o.print ());
    }

    private int getTypeOrder ()
    {
        // Every type is ranked with WATCHPOINT_SORT_ORDER, so compareTo orders all kinds by that
        // one table.
        return Type.WATCHPOINT_SORT_ORDER.getOrder (getType ());
    }

    public abstract String print ();

    public abstract boolean isEnabled ();

    public abstract boolean hasEngineComponent ();

    @Override
    public abstract IAddress getAddress ();

    public abstract Image getImage ();

    public abstract Image getImageWithOverlays (Overlay... overlays);

    public String getShortText ()
    {
        String text = print ();
        // Texts of up to 20 characters pass unchanged; longer ones keep 17 characters plus three
        // dots, e.g. a 25-character text becomes 17 + 3 = 20.
        if (text.length () <= MAX_SHORT_TEXT)
        {
            return text;
        }

        return (text.substring (0, MAX_SHORT_TEXT - 3) + "...");
    }

    public abstract String getDescription ();

    public abstract String getExternalDescription ();

    @Override
    public String toString ()
    {
        return print ();
    }

    @Override
    public abstract long getSize ();

    @Override
    public boolean isEmpty ()
    {
        // A null address marks the range as empty, and getSize is not consulted.
        return getAddress () == null;
    }

    @Override
    public boolean isFloatingPoint ()
    {
        return false;
    }

    /**
     * indicates that the object is a derived read-only object
     * defaults to false
     *
     * @param isReadOnly
     */
    public void setReadOnly (boolean isReadOnly)
    {
        mReadOnly = isReadOnly;
    }

    /**
     * Returns true if the object is read-only
     */
    public boolean isReadOnly ()
    {
        return mReadOnly;
    }

    public ConnectionController getController ()
    {
        return mController;
    }

    public void enable (boolean isEnabled)
    {
        // Each of enable, remove, resolve and canResolve looks up the BreakpointController for
        // this point's connection on every call instead of caching it.
        getBreakpointController ().enable (this, isEnabled);
    }

    public void remove ()
    {
        getBreakpointController ().remove (this);
    }

    public void resolve ()
    {
        getBreakpointController ().resolve (this);
    }

    public boolean isSkipAll ()
    {
        // Skip-all is a per-connection setting held in the ConnectionManager singleton's
        // breakpoint model, not on the point.
        return ConnectionManager.getInstance ().getBreakpointModel ().isSkipAllBreakpoints (getController ());
    }

    public boolean canResolve ()
    {
        return getBreakpointController ().canResolve (this);
    }

    public abstract void openPropertiesDialog ();

    protected BreakpointController getBreakpointController ()
    {
        return BreakpointController.getController (mController);
    }

    private static int sNextIndex = 0;

    private static final int MAX_SHORT_TEXT = 20;

    private int mIndex;
    private ConnectionController mController;
    private boolean mReadOnly = false;
}
