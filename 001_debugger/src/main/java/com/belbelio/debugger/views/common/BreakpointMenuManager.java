/*
 * Builds the SWT context menu shown for breakpoints at one target address and range.
 * fillContextMenu asks the BreakpointController what the target supports and which point objects
 * lie at mAddress/mRange. It then adds toggle items for watchpoints, software and hardware
 * breakpoints, tracepoints and streamline start/stop. After a separator it adds enable, disable,
 * remove, resolve and properties items for each point found, nested in one cascade submenu per
 * point when there is more than one. Set the address, range and site before filling; once dispose
 * has run, filling adds nothing. Arm and dispose listeners keep the page site's status line in
 * step with the armed item.
 */
package com.belbelio.debugger.views.common;

import static com.belbelio.debugger.views.common.BreakpointMenuManager_LS.*;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.target.abstraction.InstructionSets;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.breakpoints.BreakpointController;
import com.belbelio.debugger.views.breakpoints.UXBreakpoint;
import com.belbelio.debugger.views.breakpoints.UXLocation;
import com.belbelio.debugger.views.breakpoints.UXPointObject;
import com.belbelio.debugger.views.breakpoints.UXPointObject.Type;
import com.belbelio.debugger.views.breakpoints.UXTracepoint;
import com.belbelio.debugger.views.breakpoints.UXWatchpoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ArmEvent;
import org.eclipse.swt.events.ArmListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.IPageSite;

/**
 * The context menu manager for breakpoints view(s).
 */
public class BreakpointMenuManager
{
    /**
     * Separator and empty default used when labels are glued together from the localized parts.
     */
    public static final String SPACE = " ";
    public static final String EMPTY_STRING = "";

//-----------------------------------------------------------------------------------------
//  Private data
//-----------------------------------------------------------------------------------------
    private ConnectionController mController;

    /** The target address for breakpoints that we will display. */
    IAddress mAddress;
    /** The range associated with the address. */
    int mRange = 1;

    /** The site this context menu is associated with. */
    private IPageSite mSite;

    /** Our disposed state. */
    boolean mDisposed = false;

    /** The {@link ArmListener} implementation that removes all text from the status line. */
    private final ArmListener mStatusLineClearingArmListener = new ArmListener()
    {
        // Attached to the toggle items, which act on an address rather than an existing point, so
        // text left by a previously armed point item is removed.
        public void widgetArmed(ArmEvent pEvent)
        {
            setStatusLineMessage(null);
        }
    };

    /** The {@link ArmListener} implementation that sets the status line text based on the
     * breakpoint the menu item acts on. */
    private final ArmListener mStatusLineSettingArmListener = new ArmListener()
    {
        // Reads the armed item's data, which the cascade and per-point items set to their point
        // object; items with other data leave the status line unchanged.
        public void widgetArmed(ArmEvent pEvent)
        {
            Object s = pEvent.getSource();
            if (s instanceof MenuItem)
            {
                Object data = ((MenuItem)s).getData();
                if (data instanceof UXPointObject)
                {
                    setStatusLineMessage((UXPointObject)data);
                }
            }
        }
    };

    /** The {@link DisposeListener} implementation that clears the status line text when the
     * menu item is disposed. */
    private final DisposeListener mDisposeListener = new DisposeListener()
    {
        // Registered on every per-point item and cascade item, so no point description is left on
        // the status line once the menu goes away.
        public void widgetDisposed(DisposeEvent pEvent)
        {
            // Make sure the status line text gets cleared once the menu items are disposed
            setStatusLineMessage(null);
        }
    };

//-----------------------------------------------------------------------------------------
//  Constructor
//-----------------------------------------------------------------------------------------

    public BreakpointMenuManager(ConnectionController pController)
    {
        // Only the connection is stored here; address, range and site arrive later through the
        // setters.
        mController = pController;
    }

//-----------------------------------------------------------------------------------------
//  Public API
//-----------------------------------------------------------------------------------------

    /**
     * Sets the target address for breakpoints that we will display.
     * @param pAddress
     * the target address for breakpoints that we will display
     */
    public void setAddress(IAddress pAddress)
    {
        // A null address makes fillContextMenu skip all breakpoint items, so the menu gets nothing
        // from this manager.
        mAddress = pAddress;
    }

    /**
     * Sets the range associated with the address.
     * @param pRange
     * size of the range
     */
    public void setRange(int pRange)
    {
        // Used as the search span in findByAddress and as the size for new watchpoints,
        // breakpoints and streamline points.
        mRange = pRange;
    }

    /**
     * Sets the site this context menu is associated with.
     * @param pSite
     * the site this context menu is associated with
     */
    public void setSite(IPageSite pSite)
    {
        // setStatusLineMessage reads this; while it is null, status line updates are skipped
        // silently.
        mSite = pSite;
    }

    /**
     * Disposes this manager and all the menu-related data.
     */
    public void dispose()
    {
        // Sets the flag first; fillContextMenu checks it before touching mController, which is
        // nulled on the next line.
        mDisposed = true;
        mController = null;
        mAddress = null;
        mSite = null;
    }

    /**
     * Fills the context menu with entries to be displayed.
     * @param pMenu
     * the menu to fill with entries to be displayed
     */
    public void fillContextMenu (Menu pMenu)
    {
        // This check must come before any use of mController, which dispose has set to null.
        if (mDisposed)
        {
            // We have been disposed, don't try to reuse ourselves
            return;
        }

        // Breakpoint related items
        if (mAddress != null)
        {
            // Gets the breakpoint controller for this connection; the listener classes below
            // capture it, so clicks go to the same controller.
            final BreakpointController controller = BreakpointController.getController(mController);

            boolean hasBreakpoint = false;
            boolean hasHardwareBreakpoint = false;
            // Each capability flag decides whether its toggle item is created at all; the
            // tracepoint and streamline flags only control creation.
            final boolean canToggleWatchpoint = controller.canSetWatchpoints();
            final boolean canToggleHardwareBreakpoint = controller.canSetHardwareBreakpoints();
            final boolean canToggleBreakpoint = controller.canSetSoftwareBreakpoints();
            final boolean canToggleStreamline = controller.canSetStreamlineBreakpoints();
            final boolean canSetTracePoints = controller.canSetTracePoints();

            // Copied into a list so it can be sorted here and walked twice in a fixed order.
            Collection<UXPointObject> pts = controller.findByAddress(mAddress, mRange);
            ArrayList<UXPointObject> points = new ArrayList<UXPointObject>(pts);

            // ALPHA uses the points' natural compareTo, ORDERED uses compareToByIndex; any other
            // value keeps the order from findByAddress.
            switch (mController.getBreakpointSortOrder())
            {
                case ALPHA:
                    Collections.sort(points);
                    break;

                case ORDERED:
                    Collections.sort(points, new Comparator<UXPointObject>()
                    {
                        public int compare(UXPointObject pO1, UXPointObject pO2)
                        {
                            return pO1.compareToByIndex(pO2);
                        }
                    });
                    break;
            }

            // Find out whether we have any software and/or hardware breakpoints set at this
            // location (so that we know whether to enable the options to toggle the other type)
            for (final UXPointObject point : points)
            {
                // Read-only points and points that are neither breakpoints nor locations, such as
                // watchpoints and tracepoints, do not count toward the two flags.
                if (point.isReadOnly()
                    || !(point instanceof UXBreakpoint
                         || point instanceof UXLocation))
                {
                    continue;
                }

                // A location counts as its owning breakpoint, so its hardware flag decides which
                // kind it adds.
                UXBreakpoint breakpoint = (point instanceof UXBreakpoint)
                                        ? (UXBreakpoint)point
                                        : ((UXLocation)point).getUXBreakpoint();

                if (breakpoint.isHardwareBreakpoint())
                {
                    hasHardwareBreakpoint = true;
                }
                else
                {
                    hasBreakpoint = true;
                }
            }

            // If the line would have multiple breakpoints set on it, then
            // we don't allow the user to set a new breakpoint.
            final boolean enableToggleBreakpoint = canToggleBreakpoint
                                                   ? hasBreakpoint || !hasHardwareBreakpoint
                                                   : false;
            // With the flag above, one kind can only be toggled if it is present or the other kind
            // is absent. Only a software breakpoint present: software enabled (to remove it),
            // hardware disabled. Neither present: both enabled. Both present: both enabled.
            final boolean enableToggleHardwareBreakpoint = canToggleHardwareBreakpoint
                                                           ? hasHardwareBreakpoint || !hasBreakpoint
                                                           : false;

            // Created whenever watchpoints are supported; existing breakpoints never disable it.
            if (canToggleWatchpoint)
            {
                MenuItem watchPoint = new MenuItem(pMenu, SWT.PUSH);
                watchPoint.setText(MENU_TOGGLE_WATCHPOINT);
                watchPoint.setImage(UXWatchpoint.getStaticImage());
                // Do not disable the watchpoint menu item based on breakpoints being set on this line
                watchPoint.setEnabled(true);
                watchPoint.addSelectionListener(new SelectionAdapter ()
                {
                    public void widgetSelected (SelectionEvent pEvent)
                    {
                        // Uses the current mAddress and mRange at click time.
                        controller.toggleWatchpoint(mAddress, mRange);
                    }
                });

                watchPoint.addArmListener(mStatusLineClearingArmListener);
            }

            if (canToggleBreakpoint)
            {
                MenuItem breakPoint = new MenuItem(pMenu, SWT.PUSH);
                breakPoint.setText(MENU_TOGGLE_BREAKPOINT);
                breakPoint.setImage(UXBreakpoint.getStaticImage());
                // Created whenever software breakpoints are supported, but greyed out by the rule
                // computed above.
                breakPoint.setEnabled(enableToggleBreakpoint);
                breakPoint.addSelectionListener(new SelectionAdapter ()
                {
                    public void widgetSelected (SelectionEvent pEvent)
                    {
                        // The last argument false asks for a software breakpoint; the hardware
                        // item below passes true with the same other arguments.
                        controller.toggleBreakpoint(InstructionSets.DATA, mAddress, mRange, false);
                    }
                });

                breakPoint.addArmListener(mStatusLineClearingArmListener);
            }

            if (canToggleHardwareBreakpoint)
            {
                MenuItem hwBreakPoint = new MenuItem(pMenu, SWT.PUSH);
                hwBreakPoint.setText(MENU_TOGGLE_HARDWARE_BREAKPOINT);
                hwBreakPoint.setImage(UXBreakpoint.getStaticHardwareImage());
                // Greyed out when a software breakpoint is present and no hardware breakpoint is.
                hwBreakPoint.setEnabled(enableToggleHardwareBreakpoint);
                hwBreakPoint.addSelectionListener(new SelectionAdapter()
                {
                    public void widgetSelected (SelectionEvent pEvent)
                    {
                        controller.toggleBreakpoint(InstructionSets.DATA, mAddress, mRange, true);
                    }
                });

                hwBreakPoint.addArmListener(mStatusLineClearingArmListener);
            }

            // Start, stop and trigger items are added in this order, each always enabled.
            if (canSetTracePoints)
            {
                // Add the three tracepoint variants
                createTracepointMenuItem(pMenu, controller, Type.TRACE_START_POINT);
                createTracepointMenuItem(pMenu, controller, Type.TRACE_STOP_POINT);
                createTracepointMenuItem(pMenu, controller, Type.TRACE_TRIGGER_POINT);
            }

            if (canToggleStreamline)
            {
                // The separator sets the streamline pair apart from the other toggles.
                new MenuItem(pMenu, SWT.SEPARATOR);

                MenuItem streamlineBreakPoint = new MenuItem(pMenu, SWT.PUSH);
                streamlineBreakPoint.setText(MENU_TOGGLE_STREAMLINE_START);
                streamlineBreakPoint.setImage(UXBreakpoint.getStaticStreamlineStartImage());
                streamlineBreakPoint.setEnabled(true);
                streamlineBreakPoint.addSelectionListener(new SelectionAdapter()
                {
                    public void widgetSelected (SelectionEvent pEvent)
                    {
                        // true marks the start variant; the stop item below passes false.
                        controller.toggleStreamlineBreakpoint(InstructionSets.DATA, mAddress, mRange, true);
                    }
                });

                streamlineBreakPoint.addArmListener(mStatusLineClearingArmListener);

                streamlineBreakPoint = new MenuItem(pMenu, SWT.PUSH);
                streamlineBreakPoint.setText(MENU_TOGGLE_STREAMLINE_STOP);
                streamlineBreakPoint.setImage(UXBreakpoint.getStaticStreamlineStopImage());
                streamlineBreakPoint.setEnabled(true);
                streamlineBreakPoint.addSelectionListener(new SelectionAdapter()
                {
                    public void widgetSelected (SelectionEvent pEvent)
                    {
                        controller.toggleStreamlineBreakpoint(InstructionSets.DATA, mAddress, mRange, false);
                    }
                });

                streamlineBreakPoint.addArmListener(mStatusLineClearingArmListener);
            }

            // Items are added to the top-level menu unless grouping replaces this with a submenu
            // for each point.
            Menu menu = pMenu;
            boolean isGrouped = false;

            // The separator appears only when there are point items to set off from the toggles.
            if (points.size() > 0)
            {
                new MenuItem(pMenu, SWT.SEPARATOR);
            }

            // With two or more points each one gets its own cascade entry; with exactly one its
            // items sit directly in the menu.
            if (points.size() > 1)
            {
                isGrouped = true;
            }

            // Create the breakpoint controlling items in the menu
            for (final UXPointObject point : points)
            {
                final boolean isMulti;
                // If we are showing a single location of a breakpoint, hide it and show the breakpoint itself
                UXPointObject pt;
                // A location of a breakpoint with only one location is replaced by that
                // breakpoint, so the items act on the breakpoint itself.
                if (point instanceof UXLocation)
                {
                    UXBreakpoint breakpoint = ((UXLocation)point).getUXBreakpoint();
                    if (breakpoint.isSingleLocation())
                    {
                        pt = breakpoint;
                    }
                    else
                    {
                        pt = point;
                    }
                }
                else
                {
                    pt = point;
                }

                // Final copy so the anonymous listeners below can capture the chosen point.
                final UXPointObject point2 = pt;

                if (isGrouped)
                {
                    isMulti = true;

                    // A fresh drop-down menu is made for each point and attached to its cascade
                    // item, so the five items of later points do not land in earlier submenus.
                    menu = new Menu(pMenu);

                    final MenuItem item  = new MenuItem (pMenu, SWT.CASCADE);
                    // Data is set so the status-setting arm listener can describe this point when
                    // the cascade entry is armed.
                    item.setData(point2);
                    // Create the submenu item text
                    if (point2 instanceof UXLocation)
                    {
                        if (((UXLocation)point2).isSiblingLocation())
                        {
                            // isGrouped is true throughout this branch, so every cascade label
                            // gets a space and the point's short text, e.g. the breakpoint word,
                            // the location word, then the short text.
                            item.setText(MENU_BREAKPOINT + SPACE + MENU_LOCATION + (isGrouped ? (SPACE + point2.getShortText()) : ""));
                        }
                        else
                        {
                            item.setText(MENU_BREAKPOINT + (isGrouped ? (SPACE + point2.getShortText()) : ""));
                        }
                    }
                    else if (point2 instanceof UXBreakpoint)
                    {
                        item.setText(MENU_BREAKPOINT + (isGrouped ? (SPACE + point2.getShortText()) : ""));
                    }
                    else if (point2 instanceof UXWatchpoint)
                    {
                        item.setText(MENU_WATCHPOINT + (isGrouped ? (SPACE + point2.getShortText()) : ""));
                    }
                    else if (point2 instanceof UXTracepoint)
                    {
                        item.setText(MENU_TRACEPOINT + (isGrouped ? (SPACE + point2.getShortText()) : ""));
                    }

                    item.setImage(point2.getImage());
                    item.setMenu(menu);

                    item.addArmListener(mStatusLineSettingArmListener);
                    item.addDisposeListener(mDisposeListener);
                }
                else
                {
                    isMulti = false;
                }

                // Create post-fix of the menu item text for the given breakpoint(s)
                String postfixTitle = EMPTY_STRING;
                String prefixTitle = EMPTY_STRING;
                // In grouped mode the cascade label names the point kind, so item texts stay bare;
                // otherwise a prefix and suffix name it. A single watchpoint gives enable text
                // followed by a space and the watchpoint word.
                if (!isGrouped)
                {
                    if (point2 instanceof UXBreakpoint)
                    {
                        postfixTitle = SPACE + MENU_BREAKPOINT;
                        prefixTitle = MENU_BREAKPOINT + SPACE;
                    }
                    else if (point2 instanceof UXWatchpoint)
                    {
                        postfixTitle = SPACE + MENU_WATCHPOINT;
                        prefixTitle = MENU_WATCHPOINT + SPACE;
                    }
                    else if (point2 instanceof UXTracepoint)
                    {
                        postfixTitle = SPACE + MENU_TRACEPOINT;
                        prefixTitle = MENU_TRACEPOINT + SPACE;
                    }
                    else if (point2 instanceof UXLocation)
                    {
                        // A sibling location adds the location word to the suffix; the prefix
                        // stays the breakpoint word either way.
                        if (((UXLocation)point2).isSiblingLocation())
                        {
                            postfixTitle = SPACE
                                           + MENU_BREAKPOINT
                                           + SPACE
                                           + MENU_LOCATION;
                            prefixTitle = MENU_BREAKPOINT + SPACE;
                        }
                        else
                        {
                            postfixTitle = SPACE + MENU_BREAKPOINT;
                            prefixTitle = MENU_BREAKPOINT + SPACE;
                        }
                    }
                }

                // The five point items follow in a fixed order: enable, disable, remove, resolve,
                // properties.
                MenuItem item = new MenuItem(menu, SWT.PUSH);
                item.setText(MENU_ENABLE + postfixTitle);
                item.addSelectionListener(new SelectionAdapter()
                {
                    public void widgetSelected(SelectionEvent pEvent)
                    {
                        point2.enable(true);
                    }
                });

                item.setData(point2);
                // Enabled only when the point is currently disabled; the read-only flag is not
                // consulted here, unlike for disable and remove.
                item.setEnabled(!point2.isEnabled());

                item.addArmListener(mStatusLineSettingArmListener);
                item.addDisposeListener(mDisposeListener);

                item = new MenuItem(menu, SWT.PUSH);
                item.setData(point2);
                item.setText(MENU_DISABLE + postfixTitle);
                item.addSelectionListener(new SelectionAdapter()
                {
                    public void widgetSelected(SelectionEvent pEvent)
                    {
                        point2.enable(false);
                    }
                });

                // Enabled only for an enabled point that is not read-only.
                item.setEnabled(point2.isEnabled() && !point2.isReadOnly());

                item.addArmListener(mStatusLineSettingArmListener);
                item.addDisposeListener(mDisposeListener);

                item = new MenuItem(menu, SWT.PUSH);
                item.setImage(DebuggerPlugin.getImage("Remove.gif")); //$NON-NLS-1$
                item.setData(point2);
                // For a location the remove text always names the breakpoint, whatever
                // postfixTitle holds.
                if (point2 instanceof UXLocation)
                {
                    item.setText(MENU_REMOVE + SPACE + MENU_BREAKPOINT);
                }
                else
                {
                    item.setText(MENU_REMOVE + postfixTitle);
                }
                item.addSelectionListener(new SelectionAdapter()
                {
                    public void widgetSelected(SelectionEvent pEvent)
                    {
                        point2.remove();
                    }
                });

                // Read-only points cannot be removed, so the item is greyed out for them.
                item.setEnabled(!point2.isReadOnly());

                item.addArmListener(mStatusLineSettingArmListener);
                item.addDisposeListener(mDisposeListener);

                item = new MenuItem(menu, SWT.PUSH);
                item.setData(point2);
                if (point2 instanceof UXLocation)
                {
                    item.setText(MENU_RESOLVE + SPACE + MENU_BREAKPOINT);
                }
                else
                {
                    item.setText(MENU_RESOLVE + postfixTitle);
                }
                item.addSelectionListener(new SelectionAdapter()
                {
                    public void widgetSelected(SelectionEvent pEvent)
                    {
                        point2.resolve();
                    }
                });

                // Whether resolving is offered is left entirely to the point.
                item.setEnabled(point2.canResolve());

                item.addArmListener(mStatusLineSettingArmListener);
                item.addDisposeListener(mDisposeListener);

                item = new MenuItem(menu, SWT.PUSH);
                item.setData(point2);
                item.setText(prefixTitle + MENU_PROPERTIES);
                // In grouped mode the cascade entry already shows the point's image, so it goes on
                // the properties item only when the items sit in the top-level menu.
                if (!isMulti)
                {
                    item.setImage(point2.getImage());
                }

                item.addSelectionListener(new SelectionAdapter()
                {
                    public void widgetSelected(SelectionEvent pEvent)
                    {
                        point2.openPropertiesDialog();
                    }
                });

                item.addArmListener(mStatusLineSettingArmListener);
                item.addDisposeListener(mDisposeListener);
            }
        }
    }

//-----------------------------------------------------------------------------------------
//  Private helpers
//-----------------------------------------------------------------------------------------

    private void createTracepointMenuItem(Menu pMenu,
                                          final BreakpointController pController,
                                          final Type pType)
    {
        // The item is always enabled; a click toggles a tracepoint of the given type at the
        // current mAddress, with no range.
        MenuItem item = new MenuItem(pMenu, SWT.PUSH);
        item.setText(UXTracepoint.getTracepointMenuTitle(pType));
        item.setImage(UXTracepoint.getTracepointImage(pType));
        item.setEnabled(true);
        item.addSelectionListener(new SelectionAdapter ()
        {
            public void widgetSelected (SelectionEvent pEvent)
            {
                pController.toggleTracePoint(mAddress, pType);
            }
        });

        item.addArmListener(mStatusLineClearingArmListener);
    }

    /**
     * Sets the message to the status line.
     * @param pPoint the breakpoint to read info from, or <code>null</code> to clear the status line
     */
    public void setStatusLineMessage(UXPointObject pPoint)
    {
        // Walks site, action bars and status line manager, and does nothing if any of them is
        // null. A null point clears the message; otherwise the point's image and print text are
        // shown.
        if (mSite != null)
        {
            final IActionBars actionBars = mSite.getActionBars();
            if (actionBars != null)
            {
                final IStatusLineManager statusLine = actionBars.getStatusLineManager();
                if (statusLine != null)
                {
                    if (pPoint == null)
                    {
                        statusLine.setMessage(null);
                    }
                    else
                    {
                        statusLine.setMessage(pPoint.getImage(), pPoint.print());
                    }
                }
            }
        }
    }
}
