/*
 * Supplies the Breakpoints view's tree viewer with its content, labels, icons and checkbox states,
 * and keeps a cached program counter so that rows at the current stop can be marked. Top-level
 * rows are the breakpoints, watchpoints and tracepoints the three models list for the connection,
 * and a breakpoint with several locations gets its locations as child rows. Each debugger update
 * event starts a background evaluation of "$PC", and the result is stored in a volatile field.
 * When update draws a cell it reads that field together with the breakpoints the current thread is
 * stopped at. The constructor registers this object as an event listener and dispose unregisters
 * it, after which getElements returns nothing.
 */
package com.belbelio.debugger.views.breakpoints;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debug.service.breakpoints.BreakpointLocation;
import com.belbelio.debug.service.breakpoints.Watchpoint;
import com.belbelio.debugger.api.UXValue;
import com.belbelio.debugger.api.events.IDebuggerEventListener;
import com.belbelio.debugger.api.events.UpdateEvent;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.util.DebuggerColors;
import com.belbelio.debugger.util.Overlay;
import com.belbelio.eclipse.toolkit.utility.task.Task;
import com.belbelio.eclipse.toolkit.widget.Colors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;

/**
 *
 * The provider of breakpoints information for the Breakpoints view.
 *
 */
public class BreakpointProvider extends CellLabelProvider implements
                                                          ITreeContentProvider,
                                                          ICheckStateProvider,
                                                          IDebuggerEventListener {

    private WatchpointModel mWatchpointModel;
    private BreakpointModel mBreakpointModel;
    /**
     * Taken from the context in the constructor and cleared in dispose, which is why getElements
     * checks it for null.
     */
    ConnectionController mController;
    private CheckboxTreeViewer mViewer;
    /**
     * Written by the background task started in observeEvent and read when cells are drawn, hence
     * volatile; null means the address is unknown or the last evaluation returned no value.
     */
    volatile IAddress mPC;
    private final TracepointModel mTracepointModel;
    UXContext mContext;

    /**
     * Constructor for <code>BreakpointProvider</code>.
     *
     * @param context The UXContext information for this view
     * @param breakpointModel A valid breakpointModel
     * @param watchpointModel A valid watchpointModel
     * @param tracepointModel A valid tracepointModel
     */
    public BreakpointProvider ( UXContext context,
                                BreakpointModel breakpointModel,
                                WatchpointModel watchpointModel,
                                TracepointModel tracepointModel ) {
        // The listener is registered on this controller at once and removed from the same one in
        // dispose, so the two must stay paired.
        mContext = context;
        mController = context.getController();
        mController.addDebuggerEventListener( this );
        mBreakpointModel = breakpointModel;
        mWatchpointModel = watchpointModel;
        mTracepointModel = tracepointModel;
    }

    @Override
    public Priority getPriority ( ) {
        return Priority.NORMAL;
    }

    @Override
    public void observeEvent ( final ConnectionController controller,
                               final UpdateEvent event ) {
        // The evaluation waits for its result, so it runs off the caller's thread; the event
        // itself is not inspected, and every update causes a fresh evaluation.
        Task.callOnAnotherThread( new Runnable() {
            @Override
            @SuppressWarnings( "synthetic-access" )
            public void run ( ) {
                try {
                    UXValue value = controller.commands( false, false )
                                              .evaluateAddressExpressionAndWait( mContext.getExecutionContext(),
                                                                                 "$PC",
                                                                                 false );
                    // If the wait is interrupted or the evaluation fails, the catch below leaves
                    // mPC holding its previous value.
                    if ( value != null ) {
                        mPC = value.getAddress();
                    } else {
                        mPC = null;
                    }
                } catch ( InterruptedException | ExecutionException e ) {
                }
            }
        } );
    }

    public void update ( ViewerCell cell ) {
        // A cell whose control has already been disposed is left untouched.
        if ( (cell == null) || cell.getControl().isDisposed() ) {
            return;
        }
        Object element = cell.getElement();
        // Reading the volatile field once keeps the breakpoint and watchpoint branches working
        // with one value even if the background task replaces mPC meanwhile.
        IAddress pc = mPC;
        UXThread thread = mController.getThreadModel().getCurrentThread();
        Set<UXBreakpoint> breakpoints = new HashSet<UXBreakpoint>();
        // With no current thread the set stays empty, so no row gets the stopped-at highlight.
        if ( thread != null ) {
            breakpoints.addAll( UXThread.getStoppedBreakpoints( mController,
                                                                thread.getExecutionStatus() ) );
        }
        if ( element instanceof UXBreakpoint ) {
            UXBreakpoint breakpoint = (UXBreakpoint) element;
            Breakpoint bp = ((UXBreakpoint) element).getEngineBreakpoint();
            cell.setText( breakpoint.print() );
            // The cases are checked in order. If the thread is stopped at this breakpoint, the row
            // gets the highlighted background and a solid arrow. Otherwise a missing engine
            // breakpoint or unknown PC gives the plain icon. Otherwise the row gets a hollow arrow
            // if any of its locations sits at the PC.
            if ( breakpoints.contains( breakpoint ) ) {
                cell.setBackground( DebuggerColors.getInstructionHighlight() );
                cell.setImage( breakpoint.getImageWithOverlays( Overlay.BLUE_ARROW_SE ) );
            } else if ( (bp == null) || (pc == null) ) {
                cell.setBackground( Colors.getSystemWhite() );
                cell.setImage( breakpoint.getImage() );
            } else {
                boolean found = false;
                // The loop does not stop at the first match; found only records that at least one
                // location equals the PC. For a breakpoint with locations at two addresses, a PC
                // equal to the second address still gives the hollow arrow.
                for ( UXLocation loc: breakpoint.listLocations() ) {
                    if ( pc.equals( loc.getAddress() ) ) {
                        cell.setBackground( Colors.getSystemWhite() );
                        cell.setImage( breakpoint.getImageWithOverlays( Overlay.BLUE_HOLLOW_ARROW_SE ) );
                        found = true;
                    }
                }
                if ( !found ) {
                    cell.setBackground( Colors.getSystemWhite() );
                    cell.setImage( breakpoint.getImage() );
                }
            }
        } else if ( element instanceof UXLocation ) {
            UXLocation location = (UXLocation) element;
            Breakpoint bp = location.getUXBreakpoint().getEngineBreakpoint();
            cell.setText( location.print() );
            // A location row is highlighted only when its owning breakpoint is one the thread is
            // stopped at and this particular location's address equals the PC, so sibling
            // locations of the same breakpoint stay plain.
            if ( breakpoints.contains( location.getUXBreakpoint() ) &&
                 location.getAddress().equals( mPC ) ) {
                cell.setBackground( DebuggerColors.getInstructionHighlight() );
                cell.setImage( location.getImageWithOverlays( Overlay.BLUE_ARROW_SE ) );
            } else if ( (bp == null) ||
                        (pc == null)
                        || !pc.equals( location.getAddress() ) ) {
                cell.setBackground( Colors.getSystemWhite() );
                cell.setImage( location.getImage() );
            } else {
                cell.setBackground( Colors.getSystemWhite() );
                cell.setImage( location.getImageWithOverlays( Overlay.BLUE_HOLLOW_ARROW_SE ) );
            }
        } else if ( element instanceof UXWatchpoint ) {
            UXWatchpoint watchpoint = (UXWatchpoint) element;
            Watchpoint wp = watchpoint.getEngineWatchpoint();
            cell.setText( watchpoint.print() );
            // Watchpoints never get the stopped-at highlight; they get the hollow arrow only when
            // the PC equals the watchpoint's own address.
            if ( (wp != null) && (pc != null) && pc.equals( watchpoint.getAddress() ) ) {
                cell.setBackground( Colors.getSystemWhite() );
                cell.setImage( watchpoint.getImageWithOverlays( Overlay.BLUE_HOLLOW_ARROW_SE ) );
            } else {
                cell.setImage( watchpoint.getImage() );
                cell.setBackground( Colors.getSystemWhite() );
            }
        } else if ( element instanceof UXTracepoint ) {
            // Tracepoints are always drawn plain, with no comparison against the PC.
            UXTracepoint tracepoint = (UXTracepoint) element;
            cell.setText( tracepoint.print() );
            cell.setBackground( Colors.getSystemWhite() );
            cell.setImage( tracepoint.getImage() );
        }

    }

    /**
     * This method provides the assembly level details at this location
     *
     * @param location The breakpoint location of interest
     * @return The assembly level information at this location
     */
    public String printAssemblyLocation ( BreakpointLocation location ) {
        // Returns an empty string when the location has no address, otherwise the address's own
        // string form.
        StringBuilder sb = new StringBuilder();
        IAddress addr = location.getAddress();
        if ( addr != null ) {
            sb.append( addr );
        }
        return sb.toString();
    }

    /*
     *
     * (non-Javadoc)
     * @see
     * org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.
     * Object)
     */
    public Object[] getChildren ( Object parentElement ) {
        // Single-location breakpoints and every other element type give null, matching hasChildren
        // returning false for them.
        if ( (parentElement instanceof UXBreakpoint) ) {
            UXBreakpoint ux = (UXBreakpoint) parentElement;
            if ( !ux.isSingleLocation() ) {
                // children of multi-location breakpoints are UXLocations
                return ux.listLocations().toArray();
            }
        }
        return null;
    }

    /*
     *
     * (non-Javadoc)
     * @see
     * org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object
     * )
     */
    public Object getParent ( Object element ) {
        if ( element instanceof UXLocation ) {
            return ((UXLocation) element).getUXBreakpoint();
        }
        return null;
    }

    /*
     *
     * (non-Javadoc)
     * @see
     * org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang
     * .Object)
     */
    public boolean hasChildren ( Object element ) {
        if ( element instanceof UXBreakpoint ) {
            UXBreakpoint ux = (UXBreakpoint) element;
            return !ux.isSingleLocation();
        }
        return false;
    }

    /*
     *
     * (non-Javadoc)
     * @see
     * org.eclipse.jface.viewers.ITreeContentProvider#getElements(java.lang
     * .Object)
     */
    public Object[] getElements ( Object inputElement ) {
        // The order is fixed: all breakpoints, then watchpoints, then tracepoints. A null or
        // disposed controller yields an empty array without querying the models.
        ArrayList<Object> retval = new ArrayList<Object>();
        if ( (mController != null) && !mController.isDisposed() ) {
            Collection<UXBreakpoint> breakpoints = mBreakpointModel.listUXBreakpoints( mController );
            Collection<UXWatchpoint> watchpoints = mWatchpointModel.listUXWatchpoints( mController );
            Collection<UXTracepoint> tracepoints = mTracepointModel.listUXTracepoints( mController );
            retval.addAll( breakpoints );
            retval.addAll( watchpoints );
            retval.addAll( tracepoints );
        }
        return retval.toArray( new Object[retval.size()] );
    }

    @Override
    public void dispose ( ) {
        super.dispose();
        // Removing the listener before clearing the controller stops further observeEvent calls,
        // and the null check lets a second dispose pass without error.
        if ( mController != null ) {
            mController.removeDebuggerEventListener( this );
            mController = null;
        }
        mWatchpointModel = null;
        mBreakpointModel = null;
        if ( mViewer != null ) {
            mViewer = null;
        }
    }

    /*
     *
     * (non-Javadoc)
     * @see
     * org.eclipse.jface.viewers.ITreeContentProvider#inputChanged(org.eclipse.
     * jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public void inputChanged ( Viewer viewer, Object oldInput, Object newInput ) {
    }

    /*
     *
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ICheckStateProvider#isChecked(java.lang.
     * Object)
     */
    public boolean isChecked ( Object element ) {
        // Any element that is a UXPointObject shows its own enabled flag; every other element is
        // unchecked.
        if ( element instanceof UXPointObject ) {
            return ((UXPointObject) element).isEnabled();
        }
        return false;
    }

    /*
     *
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ICheckStateProvider#isGrayed(java.lang.
     * Object)
     */
    public boolean isGrayed ( Object element ) {
        // Only breakpoints can be grayed; locations, watchpoints and any other element always
        // report false.
        if ( element instanceof UXBreakpoint ) {
            UXBreakpoint bp = (UXBreakpoint) element;
            if ( bp.getEnablementState() == null ) {
                // Grey out any breakpoints that are in an unknown state.
                return true;
            } else {
                return false;
            }
        } else if ( element instanceof UXLocation ) {
            return false;
        } else if ( element instanceof UXWatchpoint ) {
            return false;
        }

        return false;
    }

    /**
     * The stored viewer is cleared again in dispose.
     */
    public void setViewer ( CheckboxTreeViewer viewer ) {
        mViewer = viewer;
    }
}
