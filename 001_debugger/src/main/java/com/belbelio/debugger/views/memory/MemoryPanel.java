/*
 * Draws a debug target's memory on an SWT canvas as rows, each an address followed by formatted
 * data fields and an optional character column, and lets the user select, copy, drag, drop onto
 * and edit those bytes. The address tracker calls setAddress or unsetAddress, which queue a Load
 * on the UI thread; MemoryData loads the range and calls back contentUpdated, which redoes the
 * layout and repaints. Each paint rebuilds mAreas with one hit area per drawn cell, and the mouse
 * handlers look those areas up to drive the selection. The selection is held as a committed
 * FieldSelection plus a drag FieldSelection, merged for drawing, copying and menus. Data cells are
 * edited in a Text placed over the cell and written on a background thread, character cells by
 * typed keys that write single bytes, and freezing swaps the live data for a snapshot while
 * display settings are saved as XML in the controller's configuration data.
 */
package com.belbelio.debugger.views.memory;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.events.DisconnectEvent;
import com.belbelio.debug.core.interfaces.events.ExecutionContextChangedEvent;
import com.belbelio.debug.core.interfaces.events.ExecutionStateChangedEvent;
import com.belbelio.debug.core.interfaces.expressions.ByteOrder;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.types.CPointerType;
import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.api.UXValue;
import com.belbelio.debugger.api.events.IDebuggerEventListener.Priority;
import com.belbelio.debugger.api.events.IDisconnectEventListener;
import com.belbelio.debugger.api.events.IExecutionStateChangedEventListener;
import com.belbelio.debugger.api.events.IThreadChangedEventListener;
import com.belbelio.debugger.api.events.UpdateEvent;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.ControllerState;
import com.belbelio.debugger.control.IControllerStateChangeListener;
import com.belbelio.debugger.control.IWorkManager;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.control.NullObject;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.model.ValueTransfer;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.text.CNumberFormat;
import com.belbelio.debugger.text.DataFormatter;
import com.belbelio.debugger.util.ClipboardUtils;
import com.belbelio.debugger.util.DebugDropper;
import com.belbelio.debugger.util.DebuggerColors;
import com.belbelio.debugger.util.GlobalActions;
import com.belbelio.debugger.util.IMemoryRange;
import com.belbelio.debugger.util.IThreadModelListener;
import com.belbelio.debugger.util.ITimedRefreshManager;
import com.belbelio.debugger.util.ITimedRefresher;
import com.belbelio.debugger.util.SharedImages;
import com.belbelio.debugger.views.breakpoints.BreakpointController;
import com.belbelio.debugger.views.breakpoints.IBreakpointChangeListener;
import com.belbelio.debugger.views.breakpoints.UXLocation;
import com.belbelio.debugger.views.breakpoints.UXPointObject;
import com.belbelio.debugger.views.common.AddressTracker;
import com.belbelio.debugger.views.common.BreakpointMenuManager;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.Freezable;
import com.belbelio.debugger.views.common.IAddressTracker;
import com.belbelio.debugger.views.common.StdFieldHandler;
import com.belbelio.debugger.views.common.outline.NodeTransferObject;
import com.belbelio.debugger.views.common.outline.VTNodeRow;
import com.belbelio.debugger.views.disassembly.IByteOrderProvider;
import com.belbelio.debugger.views.symbols.functions.SymbolTransfer;
import com.belbelio.eclipse.toolkit.collections.AreaTree;
import com.belbelio.eclipse.toolkit.collections.AreaTree.Bounds;
import com.belbelio.eclipse.toolkit.utility.Platform;
import com.belbelio.eclipse.toolkit.utility.io.BufferUtils;
import com.belbelio.eclipse.toolkit.utility.io.XMLNodeType;
import com.belbelio.eclipse.toolkit.utility.io.XMLReader;
import com.belbelio.eclipse.toolkit.utility.io.XMLWriter;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.utility.text.NumberUtils;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.BusyHelper.BusyState;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.ConsolidatedUIExec;
import com.belbelio.eclipse.toolkit.widget.DirectScrollCanvas;
import com.belbelio.eclipse.toolkit.widget.Fonts;
import com.belbelio.eclipse.toolkit.widget.OriginGraphics;
import com.belbelio.eclipse.toolkit.widget.ThemeResponder;
import com.belbelio.eclipse.toolkit.widget.ThemeTracker;
import com.belbelio.eclipse.toolkit.widget.TripleClick;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The panel implements every listener it needs itself, so one object receives debugger and thread
 * events, mouse, key, traverse and focus input, theme changes, timed-refresh callbacks and tracker
 * address updates. It is also its own Runnable, which adjustEditable hands to ConsolidatedUIExec.
 */
public class MemoryPanel extends DirectScrollCanvas implements Runnable, IExecutionStateChangedEventListener, IDisconnectEventListener, TraverseListener, KeyListener, MemoryListener<Object>, Freezable, MouseListener, MouseMoveListener, MouseTrackListener, DisposeListener, ThemeResponder, ITimedRefresher,IControllerStateChangeListener, IBreakpointChangeListener, IAddressTracker, IThreadModelListener, IThreadChangedEventListener, IByteOrderProvider, FocusListener {

    /**
     * A contiguous byte range given as an anchor address and a signed size. A negative size
     * reaches backwards from the anchor, so (0x100, -4) covers 0xFC up to 0x100 exclusive.
     * Ordering is by start and then end, which keeps a TreeSet of these sorted by position.
     */
    public static class FieldSelectionElement implements Comparable<FieldSelectionElement> {
        
        /**
         * Formats addresses through NumberUtils for toString, which feeds the assertion messages
         * in FieldSelection.
         */
        private static final String print(long address) {
            return NumberUtils.formatAddress(address);
        }
        
        private long mAddress;
        
        private int mSize;
        
        public FieldSelectionElement(IAddress address, int size)
        {
            this(address.getAddress(), size);
        }
        
        /**
         * A zero size counts as empty; remove drops empty pieces, and jiggle skips zero-size
         * elements.
         */
        public boolean isEmpty() 
        {
            if (mSize == 0)
                return true;
            
            return false;
        }
        
        public FieldSelectionElement(long address, int size) 
        {
            mAddress = address;
            mSize = size;
        }
        
        public long getAddress() 
        {
            return mAddress;
        }
        
        public int getSize() 
        {
            return mSize;
        }
        
        /**
         * @return The (inclusive) start of the region.
         */
        public long getStart() 
        {
            // A negative size makes the anchor the end of the range, so the start is the anchor
            // plus the size, e.g. (0x100, -4) starts at 0xFC.
            if (mSize >= 0)
                return mAddress;
            
            return mAddress + mSize;
        }
        
        /**
         * @return The (exclusive) end of the region.
         */
        public long getEnd() 
        {
            // With a zero or negative size the anchor itself is the end; (0x100, 4) ends at 0x104
            // and (0x100, -4) ends at 0x100.
            return mSize > 0 ? mAddress + mSize : mAddress;
        }

        /**
         * Returns what remains of this range after cutting out [address, address+size). The result
         * is empty when this range is empty, holds this element when the cut misses it, and
         * otherwise holds the trimmed pieces built below. Example: this range 0x100..0x110 minus
         * 0x104 size 4 gives 0x100..0x104 and 0x108..0x110.
         */
        public Collection<FieldSelectionElement> remove(long address, int size)
        {
            List<FieldSelectionElement> chunks = new ArrayList<FieldSelectionElement>();
            FieldSelectionElement remove = new FieldSelectionElement(address, size);

            if (getSize() == 0)
                return chunks;

            // Strict comparisons: a cut that only touches this range at an edge reaches the
            // overlap branches below, which rebuild a piece covering the same bytes as this range.
            if (remove.getEnd() < getStart()) 
            {
                chunks.add(this);
            } 
            else if (remove.getStart() > getEnd()) 
            {
                chunks.add(this);
            } 
            else 
            {
                FieldSelectionElement start = null;
                FieldSelectionElement end   = null;

                // The cut begins before this range and ends inside it, so only the tail from the
                // cut's end to this range's end survives.
                if (remove.getStart() < getStart() && remove.getEnd() < getEnd())
                {
                    /*
                     * Overlap at start
                     */
                    end = new FieldSelectionElement(remove.getEnd(), (int)(getEnd() - remove.getEnd()));
                }
                else if(remove.getStart() > getStart() && remove.getEnd() > getEnd())
                {
                    /*
                     * Overlap at end
                     */
                    start = new FieldSelectionElement(getStart(), (int)(remove.getStart() - getStart()));
                }
                else if(remove.getStart() < getStart() && remove.getEnd() > getEnd()) 
                {
                    /*
                     * Remove chunk contains existing
                     */
                    
                }
                else 
                {
                    /*
                     * Remove chunk overlapped
                     */
                    
                    start = new FieldSelectionElement(getStart(), (int)(remove.getStart() - getStart()));
                    // Cut lying inside this range keeps the parts before and after it; when the
                    // cut shares this range's start, the front piece has size zero and is dropped
                    // below, e.g. 0x100..0x110 minus 0x100..0x104 leaves only 0x104..0x110.
                    end = new FieldSelectionElement(remove.getEnd(), (int)(getEnd() - remove.getEnd()));
                }

                if (start != null && !start.isEmpty()) {
                    chunks.add(start);
                }
                if (end != null && !end.isEmpty()) {
                    chunks.add(end);
                }
            }
            
            return chunks;
        }

        /**
         * A null address or a zero size never matches anything.
         */
        public boolean matches(IAddress address, int size)
        {
            if (address == null || size == 0)
                return false;
            
            return matches(address.getAddress(), size);
        }

        /**
         * Tests whether [address, address+size) overlaps this element's range, normalising a
         * negative size on either side first. Example: element (0x100, 4) with query (0x103, 2)
         * matches because 0x105 > 0x100 and 0x103 < 0x104, while query (0x104, 1) does not.
         */
        public boolean matches(long address, int size)
        {
            if (size < 0) 
            {
                // A negative query is turned into the same bytes with a positive size, e.g.
                // (0x108, -4) becomes (0x104, 4).
                return matches(address + size, -1 * size);
            } 
            else 
            {
                if (size == 0 || mSize == 0)
                    return false;
                
                long m = mAddress;
                int  s = mSize;
                
                // The element's own negative size is normalised the same way into a local start
                // and length before the overlap test.
                if (s < 0) 
                {
                   s *= -1;
                   m -= s;
                }
                
                if (address + size > m && address < m + s) 
                {
                    return true;
                }
                
                return false;
            }
        }
        
        @Override
        public int compareTo(FieldSelectionElement other)
        {
            // Uses the sign of the long difference instead of casting it to int, so address gaps
            // larger than the int range still compare correctly.
            long diff = getStart() - other.getStart();

            if (diff != 0) 
            {
                return (diff > 0) ? 1 : -1;
            }
            diff = getEnd() - other.getEnd();
            if (diff != 0) 
            {
                return (diff > 0) ? 1 : -1;
            }

            return 0;
        }

        /**
         * hashCode and equals use the raw anchor and size, so (0x100, 4) and (0x104, -4) are
         * unequal although compareTo ranks them as the same range; a TreeSet goes by compareTo and
         * keeps whichever was added first.
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + (int)(mAddress ^ (mAddress >>> 32));
            result = prime * result + mSize;
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            FieldSelectionElement other = (FieldSelectionElement)obj;
            if (mAddress != other.mAddress)
                return false;
            if (mSize != other.mSize)
                return false;
            return true;
        }

        @Override
        public String toString()
        {
            return print(mAddress) + ": size=" + mSize + " (" + print(getStart()) + " - " + print(getEnd()) + ")";
        }
    }
    
    /**
     * A set of selected byte ranges kept sorted by start in a TreeSet. After every add, jiggle
     * merges overlapping and touching ranges into disjoint ranges in ascending order; remove
     * splits ranges instead, and toggle chooses between the two.
     */
    public static class FieldSelection {
        
        private static void test(TreeSet<FieldSelectionElement> data)
        {
            long lastAddress = 0;
            for (FieldSelectionElement element : data)
            {
                assert (element.getSize() != 0) : "element=" + element;
                assert (lastAddress < element.getAddress()) : ("lastAddress=" + NumberUtils.formatAddress(lastAddress) + ", element = " + element + ", data=" + data);
                lastAddress = element.getEnd();
            }
        }
        
        private TreeSet<FieldSelectionElement>  mElements = new TreeSet<FieldSelectionElement>();
        
        public void clear() 
        {
            mElements.clear();
        }
        
        /**
         * Replaces the selection with one range per loaded memory fragment; jiggle then merges
         * fragments that touch into a single range.
         */
        public void selectAll(MemoryData<Object> data)
        {
            clear();
            
            for (MemoryFragment frag : data.listFragments())
            {
                IAddress address = frag.getAddress();
                int size = frag.getLength();
                FieldSelectionElement element = new FieldSelectionElement(address, size);
                mElements.add(element);
            }
            jiggle();
        }
        
        public boolean hasSelection()
        {
            return !mElements.isEmpty();
        }
        
        /**
         * A null address leaves the selection unchanged.
         */
        public void add(IAddress address, int size)
        {
            if (address == null) 
                return;
            
            add(address.getAddress(), size);
        }
        
        /**
         * A zero-size range is inserted here but discarded by the following jiggle.
         */
        public void add (long address, int size)
        {
            FieldSelectionElement element = new FieldSelectionElement(address, size);
            mElements.add(element);
            jiggle();
        }
        
        /**
         * Copies the other selection's element objects into this set and merges; the other
         * selection is left as it is, and null or empty selections are ignored.
         */
        public void addAll(FieldSelection selection)
        {
            if (selection != null && selection.hasSelection())
            {
                mElements.addAll(selection.mElements);
                jiggle();
            }
        }
        
        public void remove(IAddress address, int size)
        {
            if (address == null) 
                return;
            
            remove(address.getAddress(), size);
        }
        
        public void toggle(IAddress address, int size) 
        {
            if (address == null) 
                return;
            
            toggle(address.getAddress(), size);
        }
        
        /**
         * Removes the range if any byte of it is already selected, otherwise adds it, so toggling
         * a partly selected field deselects its selected bytes.
         */
        public void toggle(long address, int size)
        {
            if (isSelected(address, size)) 
            {
                remove(address, size);
            } 
            else 
            {
                add(address, size);
            }
        }
        
        public boolean isSelected(IAddress address, int size)
        {
            if (address == null) 
                return false;
            
            return isSelected(address.getAddress(), size);
        }
        
        /**
         * True when any stored range overlaps the queried range at all, not only when the range is
         * fully covered.
         */
        public boolean isSelected(long address, int size)
        {
            return !getElements(address, size).isEmpty();
        }
        
        /**
         * Returns a snapshot list so callers can iterate while the set changes.
         */
        Collection<FieldSelectionElement> getElements()
        {
            return new ArrayList<FieldSelectionElement>(mElements);
        }

        /**
         * Linear scan of every stored range, collecting those that overlap the query.
         */
        private Collection<FieldSelectionElement> getElements(long address, int size)
        {
            ArrayList<FieldSelectionElement> elements = new ArrayList<FieldSelectionElement>();
            
            for (FieldSelectionElement element : mElements) 
            {
                if(element.matches(address, size)) {
                    elements.add(element);
                }
            }
            
            return elements;
        }

        /**
         * Rebuilds the set from the pieces each range leaves after the cut; ranges that the cut
         * misses are carried over as they are.
         */
        public void remove(long address, int size)
        {
            TreeSet<FieldSelectionElement> newElements = new TreeSet<FieldSelectionElement>();
            
            for (FieldSelectionElement element : mElements) 
            {
                for (FieldSelectionElement e : element.remove(address, size))
                {
                    newElements.add(e);
                }
            }

            mElements.clear();
            mElements.addAll(newElements);
        }
        
        /**
         * Single pass in start order holding a pending range: a gap flushes it and starts a new
         * one, an element inside it is absorbed, and an element that overlaps or touches extends
         * it. Example: 0x100..0x104, 0x104..0x108 and 0x110..0x114 become 0x100..0x108 and
         * 0x110..0x114.
         */
        private void jiggle()
        {
            TreeSet<FieldSelectionElement> newElements = new TreeSet<FieldSelectionElement>();
            FieldSelectionElement last = null;

            for (FieldSelectionElement element : mElements)
            {
                if (element.getSize() == 0)
                    continue;
                
                if (last == null) 
                {
                    last = element;
                } 
                else 
                {
                    // Strictly less, so ranges that meet end to start are merged rather than kept
                    // apart.
                    if (last.getEnd() < element.getStart())
                    {
                        newElements.add(last);
                        last = element;
                    } 
                    else if (element.getStart() < last.getEnd() && element.getEnd() < last.getEnd()) 
                    {
                    }
                    else if (last.getEnd() >= element.getStart())
                    {
                        FieldSelectionElement lastLast = last;
                        
                        // Extends the pending range to the element's end, e.g. 0x100..0x104 and
                        // 0x102..0x10A give (0x100, 10).
                        last = new FieldSelectionElement(last.getStart(), (int)(element.getEnd() - last.getStart()));
                        
                        assert (last.getSize() > 0) : "element=" + element + ", last=" + lastLast + ", new=" + last;
                        
                    }
                    else 
                    {
                        assert(false) : "element selection confusion";
                    }
                }
            }
            
            assert (last == null || last.getSize() != 0);
            
            // The last pending range is flushed after the loop.
            if (last != null) 
            {
                newElements.add(last);
            }
            
            mElements.clear();
            mElements.addAll(newElements);
        }
        
        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append(mElements).append("\n");
            return sb.toString();
        }

        /**
         * Builds a new selection holding all given selections and leaves the inputs unchanged; the
         * panel uses it to combine the committed selection with the drag range for drawing,
         * copying, drag-and-drop and menus.
         */
        public static FieldSelection merge(FieldSelection... selections)
        {
            FieldSelection merged = new FieldSelection();
            for (FieldSelection selection : selections)
            {
                merged.addAll(selection);
            }
            return merged;
        }
    }
    
    
    /**
     * A rectangle registered in mAreas during painting, mapping a mouse position back to what was
     * drawn there. Subclasses decide the cursor, tooltip and how presses and drags act. Two areas
     * of the same class in the same panel with equal bounds are equal.
     */
    private abstract class HitArea implements Bounds {
        private Rectangle mBounds;
        private boolean mSelected = false;

        HitArea(Rectangle bounds) 
        {
            mBounds = bounds;
        }
        
        public void setSelected(boolean selected)
        {
            mSelected = selected;
        }
        
        public boolean isSelected()
        {
            return mSelected;
        }
        
        public Rectangle getBounds()
        {
            return mBounds;
        }
        
        /**
         * SWT cursor constant shown while the pointer is over this area; adjustCursor creates the
         * Cursor from it.
         */
        abstract int getCursorID();
        
        /**
         * Handles a mouse press on this area.
         * @param event
         * @return {@code false} to stop tracking this hit for dragging.
         */
        abstract boolean processHit(MouseEvent event);
        
        /**
         * mouseMove calls processDragStart on the first move after a press and processDrag on
         * later moves, and mouseUp calls processDragEnd.
         */
        abstract void processDragStart(MouseEvent event); 
        
        abstract void processDrag(MouseEvent event); 
        
        abstract void processDragEnd(MouseEvent event); 
        
        /**
         * No tooltip by default; adjustCursor passes the value to setToolTipText.
         */
        public String getToolTipText() 
        {
            return null;
        }
        
        /**
         * Areas that return false are ignored by mouseDown, mouseMove, mouseUp and the cursor
         * logic.
         */
        public boolean isInteractive() 
        {
            return true;
        }

        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((mBounds == null) ? 0 : mBounds.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            HitArea other = (HitArea)obj;
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (mBounds == null)
            {
                if (other.mBounds != null)
                    return false;
            }
            else if (!mBounds.equals(other.mBounds))
                return false;
            return true;
        }

        /**
         * Lets hashCode and equals include the owning panel, so areas from different panels never
         * compare equal.
         */
        private MemoryPanel getOuterType()
        {
            return MemoryPanel.this;
        }
    }
    
    /**
     * Area of one data cell at mFieldAddress spanning the current data size. A plain left click
     * opens the editor after a short delay, Ctrl toggles the cell, Shift extends from the anchor,
     * and a right click selects the cell if needed and shows a menu.
     */
    private class FieldHitArea extends HitArea {

        IAddress mFieldAddress;
        
        FieldHitArea(Rectangle bounds, IAddress address, boolean selected) 
        {
            super(bounds);
            setSelected(selected);
            mFieldAddress = address;
        }
        
        IAddress getFieldAddress() 
        {
            return mFieldAddress;
        }
        
        @Override
        int getCursorID() 
        {
            return SWT.CURSOR_IBEAM; 
        }

        @Override
        public boolean processHit(MouseEvent event) 
        {
            cancelEditor();
            setFocus(Focus.DATA);

            // A right click on a cell already in the merged selection keeps that selection so the
            // menu acts on all of it; otherwise the cell becomes the only selection.
            if (event.button == 3)  // Right click
            {
                if (!FieldSelection.merge(mFieldSelection, mDragSelection).isSelected(mFieldAddress, mDataSize.getByteSize()))
                {
                    selectField(this);
                }
                
                Display display = PlatformUI.getWorkbench().getDisplay();               
                // Maps from panel coordinates to display coordinates, which is what
                // Menu.setLocation expects.
                Point pt = display.map(MemoryPanel.this, null, new Point(event.x, event.y));

                // While a Text editor is open, its own menu is shown instead of the cell menu.
                if (mEditor != null)
                    popupEditorMenu(pt);
                else
                    popupMenu(pt, false);
                
                // Returning false makes mouseDown drop this area, so the following mouse moves do
                // not start a drag selection.
                return false;
            } 
            else if (event.button == 1) // Left click
            {
                if ((event.stateMask & SWT.CTRL) != 0) 
                {
                    controlSelectField(this);
                } 
                else if ((event.stateMask & SWT.SHIFT) != 0) 
                {
                    dragSelectField(this);
                } 
                else if (isSelected())
                {
                    // Pressing an already selected cell: when dragDetect reports a drag, the press
                    // is left to the drag source and no editor is opened.
                    if (dragDetect(event)) 
                    {
                        return false;
                    }
                    
                    openEditor(false);
                } 
                else 
                {
                    openEditor(false);
                }
            }

            return true;
        }
        
        /**
         * Cancels a pending delayed edit, so a later press or a drag does not open an editor.
         */
        protected void cancelEditor()
        {
            if (mTask != null)
            {
                mTask.cancel();
                mTask = null;
            }
        }

        /**
         * Editing starts 100 ms later on the UI thread through EditTimerTask, which leaves time
         * for processDragStart to cancel it when the press turns into a drag.
         */
        protected void openEditor(boolean character)
        {
            cancelEditor();
            mTask = UITask.scheduleOnUIThread(new EditTimerTask(this, character), null, 100, TimeUnit.MILLISECONDS);
        }
        
        /**
         * Ctrl and Shift extend from the existing anchor; a plain drag clears both selections and
         * the anchor first, so dragSelectField starts a fresh selection at this cell.
         */
        @Override
        public void processDragStart(MouseEvent event) 
        {
            cancelEditor();
            
            // Tells the auto-scroller where the mouse is so it can scroll while the drag goes past
            // the visible rows.
            getAutoScroller().setMousePosition(event.x, event.y);
            
            if ((event.stateMask & SWT.CTRL) != 0) 
            {
                dragSelectField(this);
            } 
            else if ((event.stateMask & SWT.SHIFT) != 0) 
            {
                dragSelectField(this);
            } 
            else 
            {
                mFieldSelection.clear();
                mDragSelection.clear();
                mDragSelectStart = null;
                dragSelectField(this);
            }
            
            setFocus(Focus.DATA);
        }

        @Override
        public void processDrag(MouseEvent event) 
        {
            dragSelectField(this);
        }

        @Override
        public void processDragEnd(MouseEvent event) 
        {
            dragSelectField(this);
        }
        
        /**
         * Shows the editor's menu and runs a local event loop until it closes, so this call
         * returns only after the user picks an item or dismisses the menu; the menu is then
         * disposed and the canvas redrawn.
         */
        private void popupEditorMenu(Point pt)
        {
            Display display = PlatformUI.getWorkbench().getDisplay();
            Menu menu = mEditor.getMenu();
            menu.setLocation(pt.x, pt.y);
            menu.setVisible(true);
            
            while (!menu.isDisposed() && menu.isVisible())
            {
                if (!display.readAndDispatch()) 
                {
                    display.sleep();
                }
            }
            
            menu.dispose();
            
            redraw();
        }
        
        /**
         * Builds a new pop-up menu on each call: Copy and Select All get handlers here, while Cut,
         * Paste and Remove are created with a null action; breakpoint items follow. The local
         * event loop keeps the call open until the menu closes.
         */
        protected void popupMenu(Point pt, boolean character)
        {
            Display display = PlatformUI.getWorkbench().getDisplay();
            Menu menu = new Menu(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.POP_UP);
            
            GlobalActions.createMenuItem(GlobalActions.TYPE.CUT, menu, SWT.POP_UP, null);
            
            GlobalActions.createMenuItem(GlobalActions.TYPE.COPY, menu, SWT.POP_UP, new Runnable() {

                @Override
                public void run()
                {
                    copySelection();
                }});
            
            GlobalActions.createMenuItem(GlobalActions.TYPE.PASTE, menu, SWT.POP_UP, null);
            
            GlobalActions.createSeparator(menu);
            
            GlobalActions.createMenuItem(GlobalActions.TYPE.REMOVE, menu, SWT.POP_UP, null);
            
            GlobalActions.createMenuItem(GlobalActions.TYPE.SELECT_ALL, menu, SWT.POP_UP, new Runnable() { 
                public void run() 
                {
                    selectAll();
                } });
            
            
            fillContextMenu(menu, character);
            
            menu.setLocation(pt.x, pt.y);
            menu.setVisible(true);
            
            while (!menu.isDisposed() && menu.isVisible())
            {
                if (!display.readAndDispatch()) 
                {
                    display.sleep();
                }
            }
            
            menu.dispose();
            
            redraw();
        }
        
        /**
         * Adds breakpoint items only when the merged selection forms one block whose size equals
         * one cell, 1 byte in the character column or the data size otherwise, so the breakpoint
         * manager gets exactly that address and range.
         */
        public void fillContextMenu(Menu menu, boolean character)
        {
            MemorySelection selection = MemorySelection.getSelection(FieldSelection.merge(mFieldSelection, mDragSelection), mData, mFormat, mDataSize, mColumnCount, targetIsLittleEndian(), mShowChars);
            if (selection.size() == 1) 
            {
                MemorySelectionBlock block = (MemorySelectionBlock)selection.getFirstElement();
                int size = character ? 1 : mDataSize.getByteSize();
                if (block.getSize() == size) 
                {
                    GlobalActions.createSeparator(menu);
                    mBreakpointMenuManager.setAddress(block.getAddress());
                    mBreakpointMenuManager.setRange(size);
                    mBreakpointMenuManager.fillContextMenu(menu);
                }
            }
        }
        
        /**
         * Lists the address, each breakpoint-type object on the cell, then the cell's value in
         * every other format available for the data size. Any exception is logged and yields no
         * tooltip.
         */
        @Override
        public String getToolTipText() 
         {
            try
            {
                StringBuilder buffer = new StringBuilder();
                
                buffer.append(MemoryPanel_LS.ADDRESS).append(": ").append(mFieldAddress);
                
                Collection<UXPointObject> pointCollection = BreakpointController.getController(mController).findByAddress(mFieldAddress, getDataSize().getByteSize());
                // The TreeSet keeps one entry per object, so several non-sibling locations of the
                // same breakpoint appear as that breakpoint once.
                TreeSet<UXPointObject> points = new TreeSet<UXPointObject>();
                
                /*
                 * For locations that are not sibling locations, show the owning breakpoint instead
                 */
                for (UXPointObject point : pointCollection)
                {
                    if (point instanceof UXLocation)
                    {
                        UXLocation loc = (UXLocation)point;
                        if (loc.isSiblingLocation())
                        {
                            points.add(point);
                        }
                        else
                        {
                            points.add(loc.getUXBreakpoint());
                        }
                    }
                    else 
                    {
                        points.add(point);
                    }
                }
                
                for (UXPointObject point : points)
                {
                    if (buffer.length() != 0)
                    {
                        buffer.append('\n');
                    }
                    
                    buffer.append(point.getExternalDescription());
                }
                
                if (buffer.length() != 0)
                {
                    buffer.append('\n');
                }
                
                // Skips the format already shown in the cell, compared by identity, since the cell
                // itself displays that value.
                DataFormatter current = getDataFormat();
                for (DataFormatter format : getDataFormats())
                {
                    if (format != current)
                    {
                        if (buffer.length() != 0)
                        {
                            buffer.append('\n');
                        }
                        
                        buffer.append(format);
                        buffer.append(": ");
                        buffer.append(getFormattedData(format, mFieldAddress));
                    }
                }
                
                return buffer.toString();
            }
            catch (Exception exception)
            {
                DebuggerPlugin.log(exception);
                return null;
            }
        }

        @Override
        public boolean isInteractive() 
        {
            return true;
        }
    }
    
    /**
     * One byte of the character column. It has the same interactions as a data cell, but its size
     * is 1 byte, it sets CHARACTER focus, it edits through key presses instead of a Text, and it
     * has no tooltip.
     */
    private class CharacterFieldHitArea extends FieldHitArea
    {
        CharacterFieldHitArea(Rectangle bounds, IAddress address,
                boolean selected)
        {
            super(bounds, address, selected);
        }

        @Override
        public boolean processHit(MouseEvent event)
        {
            cancelEditor();
            setFocus(Focus.CHARACTER);

            // Only button 3 is singled out; any other button reaches the modifier and editor
            // branches below.
            if (event.button == 3) // Right click 
            {
                if (!FieldSelection.merge(mFieldSelection, mDragSelection).isSelected(mFieldAddress, 1))
                {
                    selectField(this);
                }
                
                Display display = PlatformUI.getWorkbench().getDisplay();
                Point pt = display.map(MemoryPanel.this, null, new Point(event.x, event.y));

                popupMenu(pt, true);
                return false;
            }
            else if((event.stateMask & SWT.CTRL) != 0) 
            {
                controlSelectField(this);
            } 
            else if ((event.stateMask & SWT.SHIFT) != 0)
            {
                dragSelectField(this);
            } 
            else if (isSelected())
            {
                if (dragDetect(event)) 
                {
                    return false;
                }
                
                openEditor(true);
            } 
            else 
            {
                openEditor(true);
            }
                
            return true;
        }

        @Override
        public void processDragStart(MouseEvent event)
        {
            // The superclass handles the selection and sets DATA focus, so focus is moved back to
            // CHARACTER afterwards.
            super.processDragStart(event);
            setFocus(Focus.CHARACTER);
        }

        @Override
        public String getToolTipText()
        {
            return null;
        }
    }
    
    /**
     * Which column keyboard input and the focused highlight colours belong to; getFocus reports
     * NONE whenever the canvas itself lacks SWT focus.
     */
    private enum Focus {
        NONE,
        DATA,
        CHARACTER
    }
    
    /**
     * Delayed task created by openEditor; when it fires it opens either the character edit or the
     * Text editor for the stored area.
     */
    private class EditTimerTask implements Runnable
    {
        final FieldHitArea mArea;
        final boolean      mCharacter;
         
        public EditTimerTask(FieldHitArea area, boolean character)
        {
            mArea = area;
            mCharacter = character;
        }
        
        public void run()
        {
            if (mCharacter) 
            {
                editCharacter(mArea);
            } 
            else 
            {
                editField(mArea);
            }
        }
    }

    /**
     * Runs on the UI thread after an address or byte-order change. Live mode asks mData to load
     * the current address and range. Frozen mode either rebuilds the snapshot from refreshed live
     * data when forced, or just redraws and releases the work-manager key. Afterwards the previous
     * top-row address is restored if it is still in range.
     */
    private class Load implements Runnable {

        private IWorkManager mManager;
        private Object       mKey;
        private boolean      mForce;
        private boolean      mUseCache;

        Load(IWorkManager manager, Object key, boolean force, boolean useCache)
        {
            mManager = manager;
            mKey = key;
            mForce = force;
            mUseCache = useCache;
        }
        
        public void run() 
        {
            // Captured before loading because the layout and paint that follow recompute
            // mScrollAddress.
            IAddress scrollAddress = mScrollAddress;
            
            if (isFrozen())
            {
                if (mForce) 
                {
                    // Forced refresh while frozen: the live data held in mSavedData is updated for
                    // the current range, then a new snapshot is built from it with the listener
                    // mSavedData reports.
                    mSavedData.updateMemory(true, mAddress, mRange, mSavedData.getSequence(), null, mManager, mKey, mUseCache);
                    mData = new MemoryData<Object>(getContext(), mSavedData, mSavedData.mListener);
                    updateContent();
                } 
                else 
                {
                    try
                    {
                        updateContent();
                    }
                    finally
                    {
                        // In this path the key taken in setAddress is released here even if
                        // updateContent throws; the other paths pass the key on to updateMemory or
                        // load.
                        mManager.decrement(mKey);
                    }
                }
            } 
            else 
            {
                mData.load(mAddress, mRange, null, mManager, mKey, mUseCache, false);
            }
            
            // Scrolling is only adjusted when no cell is being edited: if the old top-row address
            // lies within the displayed range the view scrolls to it, otherwise an empty rectangle
            // at the origin is scrolled into view.
            if (mEditorHitArea == null) 
            {
                if (scrollAddress != null && scrollAddress.compareTo(mAddress) >= 0 && scrollAddress.compareTo(computeLastDisplayableAddress()) <= 0) 
                {
                    scrollForField(scrollAddress, 0);
                } 
                else 
                {
                    scrollRectIntoView(new Rectangle(0,0,0,0), false);
                }
            }
        }
    }
    
    /**
     * Tag and attribute names used by saveState and readState for the stored XML.
     */
    public static final String MEMORY_VIEW_TAG = "memoryView"; 
    
    public static final String TIMED_UPDATE_TAG = "timedUpdate"; 
    
    public static final String DISPLAY_WIDTH_TAG = "displayWidthTag"; 
    
    public static final String FORMAT_TAG = "formatTag"; 
    
    public static final String SHOW_CHARS_TAG = "showCharsTag"; 
    
    public static final String SHOW_TOOLTIP_TAG = "showTooltipTag"; 

    public static final String BYTE_ORDER    = "memoryByteOrder";
    
    /**
     * Extra pixels added to each data cell's width beyond its text width.
     */
    private static final int FIELD_OFFSET = 6;

    /**
     * Pixel spacing used throughout the layout between the address column, divider, data cells and
     * character column.
     */
    private static final int GAP = 10;
    
    /**
     * Set to null on dispose; isAddressWritable, updateTargetStateForRefreshManager and
     * clearEngineCaches check for that.
     */
    ConnectionController mController;

    /**
     * Memory currently shown; while frozen this is a snapshot and the live data sits in
     * mSavedData.
     */
    MemoryData<Object>   mData;
    
    private MemoryData<Object> mSavedData;
    
    private int mCharWidth;
    
    private int mLineHeight;
    
    /**
     * Data size in bytes times the column count, recomputed by computeLayout; e.g. 4-byte cells in
     * 8 columns give 32.
     */
    int mBytesPerRow;
    
    int mColumnCount;
    
    /**
     * Pixel width of the whole layout for the current column count, reported by computeSize.
     */
    private int mFullWidth;
    
    DataSize mDataSize = DataSize.BYTE_4;
    
    DataFormatter mFormat = CNumberFormat.HEXADECIMAL;
    
    boolean mShowChars = true;
    
    private boolean mShowToolTips = true;
    
    /**
     * Spatial index of the hit areas drawn by the last paint; paintCanvas clears and refills it.
     */
    AreaTree mAreas = new AreaTree();
    
    /**
     * Area pressed at mouseDown, cleared by mouseUp or when processHit returns false;
     * mMouseDragSelectStart is set on the first move after the press.
     */
    private HitArea mMouseHit;
    
    private HitArea mMouseDragSelectStart;
    
    private int mCursorID; 
    
    private Cursor mCursor;
    
    /**
     * Non-null only while a Text editor sits over a data cell; character editing sets
     * mEditorHitArea without creating a Text.
     */
    Text mEditor;
    
    FieldHitArea mEditorHitArea;
    
    private boolean mEditable = false;
    
    private String mEditorOriginalValue;
    
    DebuggerPage mPage;
    
    /**
     * True while text is being dragged out of the editor, so the editor's focus loss does not
     * close it.
     */
    boolean mEditorDragging;
    
    boolean mEditorIsUndoing = false;
    
    /**
     * True while the panel's own selection is being dragged, so its drop target refuses the drag.
     */
    boolean mDragging = false;
    
    AddressTracker mAddressTracker;
    
    /**
     * Virtual position of the character being edited, found by drawCharacters and used later in
     * the same paint to draw the box around it.
     */
    private Point mCharacterEditPoint = null;
    
    /**
     * Start of the displayed region; together with mRange it is written by setAddress and
     * unsetAddress and read during layout and paint.
     */
    volatile IAddress mAddress;
    
    volatile int mRange;
    
    BreakpointMenuManager mBreakpointMenuManager;

    private DebugDropper mDropper;
    
    /**
     * Byte order chosen by the user; null means follow the order reported by the data.
     */
    private ByteOrder mSelectedByteOrder = null;
    
    private ITimedRefreshManager mTimedRefreshManager;
    
    private String mError;
    
    /**
     * Committed selection; mDragSelection holds the span being extended from mDragSelectStart and
     * is replaced on every drag step, and the two are merged wherever the selection is shown or
     * used.
     */
    FieldSelection mFieldSelection = new FieldSelection();
    
    IAddress mDragSelectStart = null;
    
    FieldSelection mDragSelection = new FieldSelection();

    private static final boolean DEBUG = false;
    
    /**
     * Set while the Text editor takes focus, so the canvas's focusLost does not close the editor
     * being opened.
     */
    private boolean mEditorGainingFocus = false;
    
    private Focus mFocus = Focus.NONE;
    
    /**
     * Pending delayed edit task from openEditor, cancelled by cancelEditor.
     */
    UITask mTask;
    
    private String mTimedRefreshData;
    
    /**
     * Address of the top visible row, recomputed at each paint and used by Load to restore the
     * scroll position.
     */
    private IAddress mScrollAddress;
    
    /**
     * Set by the write thread in commitFieldEdit; updateContent then reloads the editor text from
     * memory once and clears it.
     */
    volatile boolean mIsCommitting = false;
    
    /**
     * Suppresses saveState while readState applies stored settings through the setters.
     */
    volatile boolean mIsUpdatingState = false;
    
    /**
     * Registers this panel with the controller, the breakpoint, watchpoint and tracepoint models,
     * the thread model, the address tracker, the theme tracker and its own widget events.
     * readState is the last call so restored settings go through the normal setters while saving
     * is suppressed.
     */
    public MemoryPanel(Composite parent, ConnectionController controller, MemoryControlPanel mcp, DebuggerPage page)
    {        
        super(parent);
        
        setAutoHideScrollBars(true);
        
        mPage = page;
        
        mController = controller;
        
        mController.getState().addControllerStateChangeListener(this);
        
        ConnectionManager.getInstance().getWatchpointModel().addWatchpointChangeListener(this);
        
        ConnectionManager.getInstance().getBreakpointModel().addBreakpointChangeListener(this);
        
        ConnectionManager.getInstance().getTracepointModel().addBreakpointChangeListener(this);
        
        mAddressTracker = mcp.getAddressTracker();

        mAddressTracker.addTracker(this);
        
        mPage.setBusyControl(this);
        
        // The panel is the data's MemoryListener, so loads report back through loadingContent,
        // contentUpdated and contentUpdateFailed.
        mData = new MemoryData<Object>(getContext(), this);
        
        addMouseListener(this);
        
        addMouseMoveListener(this);
        
        addMouseTrackListener(this);
        
        addKeyListener(this);
        
        addTraverseListener(this);
        
        addDisposeListener(this);
        
        addFocusListener(this);
        
        ThemeTracker.getInstance().register(this);
        
        mController.addDebuggerEventListener(this);

        // Measures the font before anything that lays out cells.
        updateSizes();

        adjustEditable(isAddressWritable());
        
        setupDragAndDropSupport();
        
        // Automatic drag detection is off; processHit calls dragDetect itself when an already
        // selected cell is pressed.
        setDragDetect(false);

        mBreakpointMenuManager = new BreakpointMenuManager(mController);
        
        mController.getThreadModel().addThreadModelListener(this);
        
        mBreakpointMenuManager.setSite(mPage.getSite());
        
        readState();
    }
    
    @Override
    public void setTimedRefresherCallback(ITimedRefreshManager callback)
    {
        mTimedRefreshManager = callback;
    }
    
    /**
     * Points the tracker at the symbol's expression; the size is passed as a decimal string, or as
     * null when it is not positive.
     */
    public void dropSymbol(SymbolTransfer function)
    {
        if (function.getAddress() == null) 
        {
            DebuggerPlugin.log("Unable to show memory at a function without an address");
        } 
        else 
        {
            String size = (function.getSize() > 0) ? new StringBuilder().append(function.getSize()).toString() : null;
            mAddressTracker.updateExpression(function.getExpression(), size);
        }
    }
    
    
    /**
     * Same as dropSymbol for a memory range: its address text and positive size go to the tracker,
     * and an empty range is only logged.
     */
    public void dropMemoryBlock(IMemoryRange block)
    {
        if (block.isEmpty())
        {
            DebuggerPlugin.log("Unable to show memory at an item without an address");
        } 
        else 
        {
            String size = (block.getSize() > 0) ? new StringBuilder().append(block.getSize()).toString() : null;
            mAddressTracker.updateExpression(block.getAddress().toString(), size);
        }
        
    }
    
    
    /**
     * The panel is both a drop target, through MemoryPanelDropper, and a drag source offering the
     * merged selection as a local selection object or as plain text.
     */
    private void setupDragAndDropSupport()
    {
        mDropper = new MemoryPanelDropper(this);
        mDropper.setMultipleDropSupport(false);
        
        DragSource source = new DragSource(this, DND.DROP_COPY | DND.DROP_LINK);

        source.setTransfer(new Transfer[] {LocalSelectionTransfer.getTransfer(), TextTransfer.getInstance()});

        source.addDragListener(new DragSourceAdapter() 
        {
            @Override
            public void dragStart(DragSourceEvent event)
            {
                // Marks the panel's own drag so MemoryPanelDropper rejects it as a drop onto the
                // same panel.
                mDragging = true;
                
                Point pt = toVirtual(new Point(event.x, event.y));
                @SuppressWarnings("unchecked")
                List<Bounds> result = mAreas.search(pt);
                if (result.size() > 0)
                {
                    HitArea area = (HitArea)result.get(0);
                    // A drag that starts on an unselected cell is cancelled.
                    if (area == null || !area.isSelected()) 
                    {
                        event.doit = false;
                        mDragging = false;
                    }
                    else
                    {
                        MemorySelection selection = MemorySelection.getSelection(FieldSelection.merge(mFieldSelection, mDragSelection), mData, mFormat, mDataSize, mColumnCount, targetIsLittleEndian(), mShowChars);
                        LocalSelectionTransfer.getTransfer().setSelection(selection);
                        LocalSelectionTransfer.getTransfer().setSelectionSetTime(event.time & 0xFFFF);
                        // An empty selection also cancels the drag.
                        event.doit = !selection.isEmpty();
                    }
                }
                if (event.doit)
                {
                    // Mouse tracking is paused for the drag and resumed in dragFinished.
                    disableMouseTracking();
                }
            }

            @Override
            public void dragSetData(DragSourceEvent event)
            {
                if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType))
                {
                    event.data = LocalSelectionTransfer.getTransfer().getSelection();
                }                
                else if(TextTransfer.getInstance().isSupportedType(event.dataType))
                {
                    // Text requests rebuild the selection from the current state at the time the
                    // data is asked for.
                    MemorySelection selection = MemorySelection.getSelection(FieldSelection.merge(mFieldSelection, mDragSelection), mData, mFormat, mDataSize, mColumnCount, targetIsLittleEndian(), mShowChars);
                    event.data = selection.getText();
                }                
                else
                {
                    event.doit = false;
                }
            }

            @Override
            public void dragFinished(DragSourceEvent event)
            {
                LocalSelectionTransfer.getTransfer().setSelection(null);
                mDragging = false;
                enableMouseTracking();
            }
        });
    }

    public void paste()
    {    
        // Pasting is ignored while frozen, since the snapshot does not reflect the target.
        if (!isFrozen()) 
        {
            mDropper.paste();
        }
    }
    
    /**
     * Copies the editor's selected text when a Text editor is open, otherwise the whole cell
     * selection.
     */
    public void copy()
    {
        if (mEditor != null) 
        {
            copyEditorSelection();
        } else {
            copySelection();
        }
    }
    
    /**
     * Commits and closes any edit, resets mouse state, selects every loaded fragment and makes the
     * first address the anchor for Shift extension.
     */
    public void selectAll()
    {
        stopEditing();
        mMouseHit            = mMouseDragSelectStart = null;
        
        mFieldSelection.selectAll(mData);
        mDragSelection.clear();
        mDragSelectStart = mData.getFirstAddress();

        redraw();
    }

    void copyEditorSelection()
    {
        if (mEditor != null) 
        {
            ClipboardUtils.setClipboard(mEditor.getSelectionText());
        }
    }
    
    void copySelection() 
    {
        MemorySelection selection = MemorySelection.getSelection(FieldSelection.merge(mFieldSelection, mDragSelection), mData, mFormat, mDataSize, mColumnCount, targetIsLittleEndian(), mShowChars);
        // The clipboard receives both the selection object and its text form.
        ClipboardUtils.setClipboard(selection, selection.getText());
    }

    /**
     * Undoes the registrations made in the constructor, frees the cursor and invalidates the
     * timed-refresh manager. The theme tracker, address tracker and widget listeners are not
     * removed here.
     */
    @Override
    public synchronized void widgetDisposed(DisposeEvent event)
    {        
        mController.removeDebuggerEventListener(this);
        
        mController.getState().removeControllerStateChangeListener(this);
        
        mController.getThreadModel().removeThreadModelListener(this);

        ConnectionManager manager = ConnectionManager.getInstance();
        
        manager.getBreakpointModel().removeBreakpointChangeListener(this);
        
        manager.getWatchpointModel().removeWatchpointChangeListener(this);
        
        manager.getTracepointModel().removeBreakpointChangeListener(this);
        
        mController = null;
        
        if (mCursor != null)
        {
            mCursor.dispose();
            
            mCursor = null;
        }
        
        mBreakpointMenuManager.dispose();
        
        if (mTimedRefreshManager != null)
        {
            mTimedRefreshManager.setValid(false);
            
            mTimedRefreshManager = null;
        }
    }

    @Override
    protected void wasResized()
    {
        // A resize can change how many columns fit, so the layout, sliders and paint are redone.
        updateContent();
    }
    
    /**
     * With an error message the size is its text extent plus GAP. Otherwise the width is the full
     * layout width and the height is a row count, not pixels: a range of 100 bytes at 32 bytes per
     * row gives 4 rows, three full and one partial.
     */
    @Override
    public synchronized Point computeSize(int wHint, int hHint, boolean changed)
    {
        String error = createErrorMessage();
        
        if (error != null)
        {
            Point extent = TextMeasurer.getExtent(Fonts.getSource(), error);
            return new Point(extent.x + GAP, extent.y);
        }
        
        computeLayout();
        
        int range = mRange;
        
        int lines = range / mBytesPerRow;
        
        if (range % mBytesPerRow != 0) ++lines;
        
        return new Point(mFullWidth, lines);
    }
    
    /**
     * Starts with one column and adds columns while another cell and a gap still fit in the parent
     * width minus the visible vertical slider. A change in the column count closes the editor,
     * whose bounds belong to the old layout, and mBytesPerRow is updated.
     */
    private void computeLayout() 
    {
        int columnCount = 1;
        DataSize dataSize = getDataSize();
        // Cell width is the widest formatted value for the data size in characters; with the
        // character column shown, one more character per byte is added.
        int fieldWidth = mCharWidth * mFormat.getMaximumStringLength(dataSize.getBitSize());
        
        int byteSize = dataSize.getByteSize();
        
        if (showCharacters()) 
        {
            fieldWidth += mCharWidth * byteSize;
        }
        
        int sliderWidth = getVerticalSlider().getVisible() ? getVerticalSlider().getSize().x : 0;
        int available = getParent().getSize().x - sliderWidth;
        // The fixed part is the gaps, the address column and one cell; the character column adds
        // two gaps and 6 pixels.
        mFullWidth = GAP + getAddressColumnWidth() + GAP + GAP + fieldWidth + GAP;
        if (showCharacters()) 
        {
            mFullWidth += GAP * 2 + 6;
        }
                    
        // Each added column costs GAP + fieldWidth + FIELD_OFFSET, but the test only checks GAP +
        // fieldWidth. Example: fieldWidth 64, mFullWidth 200 and 520 available grow to 280, 360,
        // 440 and 520, giving 5 columns.
        while (mFullWidth + GAP + fieldWidth  <= available)
        {            
            mFullWidth += GAP + fieldWidth + FIELD_OFFSET;
            columnCount++;
        }

        if (mColumnCount != columnCount)
        {
            mColumnCount = columnCount;
            stopEditing();
        }
        
        mBytesPerRow = byteSize * mColumnCount;

    }

    /**
     * The address column is as wide as the printed start address at the measured character width;
     * zero when no address is set.
     */
    private int getAddressColumnWidth()
    {
        if (mAddress == null) return 0;
        
        return mAddress.toString().length() * mCharWidth;
    }
    
    public DataFormatter[] getDataFormats()
    {
        return DataFormatter.getFormatsForSize(getDataSize().getBitSize());
    }

    public DataFormatter getDataFormat()
    {
        return mFormat;
    }

    public DataSize getDataSize()
    {
        return mDataSize;
    }

    /**
     * No effect when the size is unchanged; otherwise any edit is committed and closed before the
     * size changes, then the layout is redone and the setting saved.
     */
    public void setDataSize(DataSize size)
    {
        if (mDataSize != size)
        {
            stopEditing();
            
            mDataSize = size;
            updateContent();
            saveState();
        }
    }

    /**
     * Page size for the scrolling canvas: rows of the current line height when data is shown,
     * pixels when an error message is shown.
     */
    @Override
    protected Point getPageSize()
    {
        Rectangle bounds = getClientArea();
        String error = createErrorMessage();
        
        if (error != null)
        {
            return new Point(bounds.width, bounds.height);
        }
        
        return new Point(bounds.width, bounds.height / mLineHeight);
    }
    
    /**
     * Finds the virtual rectangle of the data cell that starts at fieldAddress by walking rows
     * from the first row and columns within each row, using the same geometry as drawLine. Returns
     * null when the address is outside the range, lies inside a cell rather than at its start, or
     * any step throws.
     */
    private Rectangle getFieldBounds(IAddress fieldAddress) 
    {
        try
        {
            IAddress firstAddress = mAddress;
            IAddress lastAddress = computeLastDisplayableAddress();
            if (fieldAddress.compareTo(firstAddress) < 0 || fieldAddress.compareTo(lastAddress) > 0) 
            {
                return null;
            }
            
            IAddress address = computeScrollAddress(0);
            DataSize dataSize = getDataSize();
            int bytesPerColumn = dataSize.getByteSize();
            int fieldSize = mFormat.getMaximumStringLength(dataSize.getBitSize());
            int fieldWidth = mCharWidth * fieldSize + FIELD_OFFSET;

            // The walk is bounded by the byte offset of the last address times the line height.
            int y = 0, maxY = (int)(lastAddress.offsetFrom(firstAddress) * mLineHeight - (mLineHeight - 1));
            int xBase = GAP + getAddressColumnWidth() + GAP + GAP;

            while (y < maxY) 
            {
                int x = xBase;

                for (int i=0; i < mColumnCount; i++)
                {
                    try
                    {
                        IAddress offsetAddress = address.addOffset(i * bytesPerColumn);
                        int result = offsetAddress.compareTo(fieldAddress);
                        // Addresses rise along the walk, so the first column at or past the target
                        // decides: an exact match gives the rectangle, and passing it means the
                        // target is not at a cell start.
                        if (result >= 0)
                        {
                            if (result == 0)
                            {
                                // y is computed from the first row, so it is shifted up by the
                                // slider selection times (mLineHeight - 1).
                                int delta = - (getYOffset() * (mLineHeight - 1));
                                
                                Rectangle rect = new Rectangle(x, y + delta, fieldWidth, mLineHeight + 3);
                                return rect;
                            }
                            
                            return null;
                        }
                    }
                    catch (Exception exception)
                    {
                        // Ignore exception
                    }

                    x += fieldWidth + GAP;
                }

                y += mLineHeight;
                address = address.addOffset(mBytesPerRow);
            }
        }
        catch (Exception e)
        {
            
        }

        return null;
    }
    
    /**
     * Same walk as getFieldBounds but for one byte in the character column, whose x starts after
     * all data columns and advances one character width per byte.
     */
    private Rectangle getCharacterFieldBounds(IAddress fieldAddress) 
    {
        try
        {
            IAddress firstAddress = mAddress;
            IAddress lastAddress = computeLastDisplayableAddress();
            if (fieldAddress.compareTo(firstAddress) < 0 || fieldAddress.compareTo(lastAddress) > 0) 
            {
                return null;
            }

            IAddress address = computeScrollAddress(0);
            DataSize dataSize = getDataSize();
            int bytesPerColumn = dataSize.getByteSize();
            int fieldSize = mFormat.getMaximumStringLength(dataSize.getBitSize());
            int fieldWidth = mCharWidth * fieldSize;

            int y = 0, maxY = (int)(lastAddress.offsetFrom(firstAddress) * mLineHeight - (mLineHeight - 1));

            while (y < maxY) 
            {
                int x = GAP + getAddressColumnWidth() + GAP + GAP + (mColumnCount * (fieldWidth + GAP)) + GAP;

                for (int i=0; i < mColumnCount; i++)
                {
                    for (int j=0; j < bytesPerColumn; j++) {
                        try
                        {
                            IAddress offsetAddress = address.addOffset(i * bytesPerColumn + j);
                            int result = offsetAddress.compareTo(fieldAddress);
                            if (result >= 0)
                            {
                                if (result == 0) 
                                {
                                    int delta = - (getYOffset() * (mLineHeight - 1));
                                    return new Rectangle(x, y + delta, mCharWidth, mLineHeight);
                                }

                                return null;
                            }
                        }
                        catch (Exception exception)
                        {
                            // Ignore exception
                        }

                        x += mCharWidth;
                    }
                }

                y += mLineHeight;
                address = address.addOffset(mBytesPerRow);
            }
        }
        catch (Exception e)
        {
            
        }

        return null;
    }
    
    /**
     * Returns a message when there is nothing to draw: no range, no top-row address, or a top row
     * past the last address. It prefers the stored error text, then a wrap message naming both
     * addresses, then the generic message; null means data can be drawn.
     */
    private String createErrorMessage()
    {
        IAddress lastAddress = computeLastDisplayableAddress();
        
        if (mRange == 0 || mScrollAddress == null || lastAddress == null || mScrollAddress.compareTo(lastAddress) > 0)
        {
            String message = null;
            
            if (mError != null && !mError.trim().isEmpty())
            {
                message = MessageFormat.format(MemoryPanel_LS.MSG_ERROR, mError);
            }
            else if(mScrollAddress != null && lastAddress != null && mScrollAddress.compareTo(lastAddress) > 0) 
            {
                message = MessageFormat.format(MemoryPanel_LS.MSG_WRAP, mScrollAddress.toString(), lastAddress.toString());
            }
            else 
            {
                message = MemoryPanel_LS.MSG;
            }
            
            return message;
        }
        
        return null;
    }

    /**
     * Clears and refills the hit areas, recomputes the top-row address from the slider, and then
     * either centres an error message or paints the address column, dividers and one drawLine per
     * fully visible row. It then matches the editor background to its cell and draws the box
     * around the character being edited.
     */
    @Override
    protected void paintCanvas(OriginGraphics gc) 
    {
        mAreas.clear();

        Rectangle bounds = toVirtual(getClientArea());
        
        mScrollAddress = computeScrollAddress();
        
        String error = createErrorMessage();
        
        if (error != null)
        {
            gc.setBackground(mAddressTracker.isFrozen() ? Colors.getFrozenBackground() : Colors.getSystemWhite());
            gc.fillRectangle(bounds);
            
            Point size = gc.textExtent(error);
            gc.setForeground(Colors.getSystemBlack());
            
            // The message is centred only when it fits with GAP to spare; otherwise it starts at
            // GAP.
            if (bounds.width > size.x + GAP) 
            {
                gc.drawText(error, GAP + bounds.x + (bounds.width - size.x) / 2, bounds.y + (bounds.height - size.y) / 2, true);
            } 
            else 
            {
                gc.drawText(error, GAP, bounds.y + (bounds.height - size.y) / 2, true);
            }
            
        }
        else 
        {
            int y = bounds.y;

            gc.setBackground(mAddressTracker.isFrozen() ? Colors.getFrozenBackground() : Colors.getSystemWidgetBackground());
            
            int divider = GAP + getAddressColumnWidth() + GAP;

            // The post-increment makes the white area start one pixel to the right of the address
            // column.
            gc.fillRectangle(0, y, divider++, bounds.height);

            gc.setBackground(mAddressTracker.isFrozen() ? Colors.getFrozenBackground() : Colors.getSystemWhite());
            gc.fillRectangle(divider, y, bounds.x + bounds.width - divider, bounds.height);
            
            gc.setFont(Fonts.getSource());
            
            int x = GAP + getAddressColumnWidth() + GAP;
            
            gc.setForeground(Colors.getSystemGray());
            gc.drawLine(x, y, x, y + bounds.height);
            
            if (showCharacters()) 
            {
                // Moves to the divider before the character column: one data cell width plus GAP
                // per column beyond the first divider.
                x += (GAP + (mColumnCount * (mCharWidth * mFormat.getMaximumStringLength(getDataSize().getBitSize()) + GAP + 6)));
                gc.drawLine(x, y, x, y + bounds.height);
            }
            
            mCharacterEditPoint = null;
    
            try
            {
                if (mRange != 0)
                {
                    IAddress address = mScrollAddress;
    
                    // Rows are drawn only while they fit completely; y must be at most the bottom
                    // minus one line height.
                    int maxY = bounds.y + bounds.height - (mLineHeight - 1);
    
                    IAddress lastAddress = computeLastDisplayableAddress();
                    
                    // Any exception while drawing rows stops the remaining rows without a message.
                    while (y < maxY && address.compareTo(lastAddress) <= 0)
                    {
                        drawLine(gc, y, address, lastAddress, Colors.getSystemWhite());
                        y += mLineHeight;
                        address = address.addOffset(mBytesPerRow);
                    }
                }
            }
            catch (Exception e)
            {
            }
            
            if (mEditor != null && mEditorHitArea != null)
            {
                DataSize dataSize = getDataSize();
                IAddress editorAddress = mEditorHitArea.getFieldAddress();
                
                // The editor background follows its cell's state colour, the same choice drawLine
                // makes for frozen, failed or changed bytes.
                Color color = getBackgroundColor(editorAddress, dataSize.getByteSize(), Colors.getSystemWhite());
    
                if (!color.equals(mEditor.getBackground()))
                {
                    mEditor.setBackground(color);
                }
            }
            
            if (showCharacters() && mCharacterEditPoint != null) 
            {
                x = mCharacterEditPoint.x;
                y = mCharacterEditPoint.y;
                
                gc.setForeground(Colors.getTextBorder());
                gc.setLineWidth(1);
                gc.drawRoundRectangle(x - 2, y - 2, mCharWidth + 3, mLineHeight + 2, 0, 0);
                gc.setLineWidth(1);
                gc.setForeground(Colors.getSystemWhite());
                gc.drawRoundRectangle(x - 1, y - 1, mCharWidth + 1, mLineHeight + 0, 0, 0);
            }
        }
    }
    
    /**
     * Draws the row address, then each column's value right-aligned in its cell with selection
     * colours, a dashed rounded box and icon when breakpoint-type objects cover the cell, and a
     * FieldHitArea per cell. Columns stop past the last displayable address, and an unreadable
     * cell gets the error fill.
     */
    private void drawLine(OriginGraphics gc, int y, IAddress address, IAddress lastAddress, Color bg)
    {
        DataSize dataSize = getDataSize();

        gc.setForeground(Colors.getSystemBlack());
        gc.setBackground(bg);
        gc.drawString(address.toString(), GAP, y, true);

        int x = GAP + getAddressColumnWidth() + GAP + GAP;
        int bytesPerColumn = dataSize.getByteSize();
        int fieldSize = mFormat.getMaximumStringLength(dataSize.getBitSize());
        int fieldWidth = mCharWidth * fieldSize + FIELD_OFFSET;
        
        for (int i=0; i < mColumnCount; i++)
        {
            gc.setForeground(Colors.getSystemBlack());
            
            try
            {
                IAddress offsetAddress = address.addOffset(i * bytesPerColumn);
                if (offsetAddress.compareTo(lastAddress) > 0) 
                {
                    break;
                }
                
                String text = getFormattedData(offsetAddress);
                gc.setBackground(getBackgroundColor(offsetAddress, dataSize.getByteSize(), bg));
                boolean selected = false;
                boolean isFocus = getFocus() == Focus.DATA;
                
                // The cell under the active editor is not highlighted as selected.
                if ((mEditorHitArea == null || !offsetAddress.equals(mEditorHitArea.getFieldAddress())) && FieldSelection.merge(mFieldSelection, mDragSelection).isSelected(offsetAddress, dataSize.getByteSize())) 
                {
                    selected = true;
                    gc.setBackground(Colors.getSystemSelection(isFocus));
                    gc.setForeground(Colors.getSystemText(isFocus));
                }
                
                // Right-aligned: the text ends 3 pixels before the right edge of the cell.
                gc.drawString(text, x + fieldWidth - gc.stringExtent(text).x - 3, y, false);
                
                /*
                 * Draw a rectangle around the field if there are breakpoints on it
                 */

                BreakpointController bpController = BreakpointController.getController(mController);

                Collection<UXPointObject> points = bpController.findByAddress(offsetAddress, bytesPerColumn);
                // When several objects cover the cell, the first in watchpoint sort order decides
                // the look: red when it has an engine component, gray otherwise.
                UXPointObject point = UXPointObject.getFirst(points, UXPointObject.Type.WATCHPOINT_SORT_ORDER);

                if (point != null) 
                {
                    if (point.hasEngineComponent())
                    {
                        gc.setForeground(Colors.getSystemRed());
                    }
                    else 
                    {
                        gc.setForeground(Colors.getSystemGray());
                    }

                    gc.setLineDash(new int[] { 3, 2 });
                    gc.drawRoundRectangle(x, y, fieldWidth, mLineHeight - 1, 5, 5);
                    gc.setLineDash(null);
                    gc.drawImage(point.getImage(), x - 9, y - 2);
                }
                    
                // The hit rectangle is 3 pixels taller than the line, the same height
                // getFieldBounds returns for the editor.
                mAreas.insert(new FieldHitArea(new Rectangle(x, y, fieldWidth, mLineHeight + 3), offsetAddress, selected));
            } 
            catch (Exception e) 
            {
                // A failed read paints an error block and registers no hit area, so that cell
                // cannot be clicked.
                drawError(gc, x, y, fieldSize);
            }

            x += fieldWidth + GAP;
        }

        if (showCharacters()) 
        {
            // The character column starts after GAP + 20 + the address column + all data columns;
            // drawCharacters adds one more GAP.
            drawCharacters(gc, (GAP + 20 + getAddressColumnWidth() + ((fieldWidth + GAP) * mColumnCount)), y, bytesPerColumn, address, lastAddress, bg);
        }
    }

    private String getFormattedData(IAddress address) throws InvalidMemoryException
    {
        // Formats with the display format currently chosen.
        return getFormattedData(mFormat, address);
    }
    
    /* package */ String getFormattedData(DataFormatter format, IAddress address) throws InvalidMemoryException
    {
        // Reads data-size bytes and reverses them for a little-endian target so the formatter
        // receives the most significant byte first; e.g. 78 56 34 12 in memory becomes 12 34 56 78
        // and shows as 12345678 in hexadecimal.
        DataSize dataSize = getDataSize();
        int byteSize = dataSize.getByteSize();
        byte[] bytes = mData.getBytes(address, byteSize);
        if (targetIsLittleEndian()) {
            swapBytes(bytes);
        }
        return format.format(bytes, dataSize.getBitSize());
    }
    
    /**
     * In-place reversal; {1, 2, 3} becomes {3, 2, 1} with the middle byte untouched, and a single
     * byte is left alone.
     */
    private void swapBytes(byte[] bytes)
    {
        int count = bytes.length;
        if (count > 1) 
        {
            for (int i = 0; i < count / 2; i++) 
            {
                int j = count - i - 1;
                byte tmp = bytes[i];
                bytes[i] = bytes[j];
                bytes[j] = tmp;
            }
        }
    }

    /**
     * Draws one character per byte for every column of the row and registers a
     * CharacterFieldHitArea for each; it stops at the last displayable address.
     */
    private void drawCharacters(OriginGraphics gc, int x, int y, int bytesPerColumn, IAddress address, IAddress lastAddress, Color backgroundColor)
    {
        x += GAP;

        for (int i=0; i < mColumnCount; i++)
        {
            for (int j=0; j < bytesPerColumn; j++)
            {
                try
                {
                    IAddress offsetAddress = address.addOffset((i*bytesPerColumn)+j);
                    if (offsetAddress.compareTo(lastAddress) > 0) 
                    {
                        return;
                    }
                    byte value = mData.getByte(offsetAddress);
                    Color bg = getBackgroundColor(offsetAddress, 1, backgroundColor);
                    Color fg;
                    
                    // Java bytes are signed, so bytes of 0x80 and above are negative and take this
                    // branch as well, e.g. 0xC8 is -56.
                    if (value < 0x20) 
                    {
                        // Such bytes are drawn as a fixed substitute character in gray.
                        value = 0x2E;
                        fg = Colors.getSystemGray();
                    }
                    else
                    {
                        fg = Colors.getSystemBlack();
                    }
                    
                    boolean selected = false;
                    boolean isFocus = getFocus() == Focus.CHARACTER;
                    
                    if (FieldSelection.merge(mFieldSelection, mDragSelection).isSelected(offsetAddress, 1)) 
                    {
                        selected = true;
                        fg = Colors.getSystemText(isFocus);
                        bg = Colors.getSystemSelection(isFocus);    
                    }
                    
                    gc.setForeground(fg);
                    gc.setBackground(bg);
                    
                    String text = Character.valueOf((char)value).toString();
                    gc.drawString(text, x, y, false);
                    
                    // Records where the edited byte was drawn, for the box paintCanvas draws; only
                    // while the character column has focus.
                    if (isFocus && mEditorHitArea != null && offsetAddress.equals(mEditorHitArea.getFieldAddress())) 
                    {
                        mCharacterEditPoint = new Point(x, y);
                    }
                    
                    mAreas.insert(new CharacterFieldHitArea(new Rectangle(x, y, mCharWidth, mLineHeight), offsetAddress, selected));
                } 
                catch (Exception e) 
                {
                    drawError(gc, x, y, 1);
                }
                
                x += mCharWidth;
            }
        }
    }
    
    /**
     * The background is picked in priority order: frozen colour, then red for bytes in error, then
     * the changed highlight, then the given colour.
     */
    private Color getBackgroundColor(IAddress offsetAddress, int length, Color backgroundColor)
    {
        boolean frozen = mAddressTracker.isFrozen();
        boolean inErrorState = mData.isInErrorState(offsetAddress, length);
        boolean wasChanged = mData.wasChanged(offsetAddress, length);
        Color bg = null;
        if (frozen)
        {
            bg = Colors.getFrozenBackground();
        } 
        else if (inErrorState)
        {
            bg = Colors.getSystemRed();
        }
        else if (wasChanged)
        {
            bg = DebuggerColors.getChangedHighlight();
        }
        else
        {
            bg = backgroundColor;
        }

        return bg;
    }
    
    /**
     * Paints count spaces on a red-tinted background, blended toward the frozen colour when
     * frozen; the block's width comes from the space glyph.
     */
    private void drawError(OriginGraphics gc, int x, int y, int count)
    {
        String text;

        if (count != 1) 
        {
            StringBuilder buffer = new StringBuilder();
            for (int i=0; i < count; i++) 
            {
                buffer.append(' ');
            }
            text = buffer.toString();
        }
        else 
        {
            text = " ";
        }
        
        if (mAddressTracker.isFrozen()) 
        {
            gc.setBackground(Colors.COLORS.blend(Colors.getSystemRed(), Colors.getFrozenBackground(), 95));
        }
        else
        {
            gc.setBackground(Colors.COLORS.createLighter(Colors.getSystemRed(), 90));
        }
        
        gc.drawString(text, x, y, false);
    }
    
    /**
     * Reads the vertical slider position; from a non-UI thread it reads it through a synchronous
     * call to the UI thread, and after disposal it returns 0.
     */
    private int getYOffset()
    {       
        if (!isDisposed())
        {
            if (Display.getCurrent() == null)
            {
                SliderAccess sliderAccess = new SliderAccess();
                Display.getDefault().syncExec(sliderAccess);
                
                return sliderAccess.mY;
            }
            else
            {
                return getVerticalSlider().getSelection();
            }
        }
        else
        {
            return 0;
        }
    }

    IAddress computeScrollAddress()
    {
        return computeScrollAddress(getYOffset());
    }
    
    /**
     * Top-row address is mAddress plus slider rows times bytes per row, computed in long; e.g.
     * slider 3 at 32 bytes per row gives mAddress + 96. If the offset fails it falls back to
     * mAddress, which is null when unset.
     */
    IAddress computeScrollAddress(int sliderState)
    {
        try
        {
            return mAddress.addOffset(sliderState * (long)mBytesPerRow);
        }
        catch (Exception e)
        {
            return mAddress;
        }
    }
    
    /**
     * Inclusive last address: a range of 256 from 0x1000 gives 0x10FF; falls back to mAddress if
     * the offset fails.
     */
    private IAddress computeLastDisplayableAddress()
    {
        try
        {
            return mAddress.addOffset(mRange - 1);
        }
        catch (Exception e)
        {
            return mAddress;
        }
    }
    
    /* package */ void updateContent()
    {
        // Redoes the layout and sliders and repaints. After a commit it reloads the editor text
        // with the value now in memory and selects it; a failure there closes the editor without
        // committing. mIsCommitting is cleared at the end.
        if (isDisposed()) return;
        
        computeLayout();
        
        adjustSliders();
        
        redraw();

        if (mEditor != null && mEditorHitArea != null)
        {
            try
            {
                if (mIsCommitting) 
                {
                    mEditorOriginalValue = getFormattedData(mEditorHitArea.getFieldAddress());
                    mEditor.setText(mEditorOriginalValue);
                    mEditor.selectAll();
                }
            }
            catch (Exception exception)
            {
                stopEditing(false);
            }
        }
        
        mIsCommitting = false;
    }

    @Override
    public void loadingContent(Object userRef) 
    {
        // Marks the page busy while a load is running; contentUpdated or contentUpdateFailed
        // clears it.
        mPage.setBusyState(BusyState.BUSY);
    }

    @Override
    public void contentUpdated(Object userRef) 
    {
        updateContent();
        // Clears the busy mark to NORMAL or DISABLED according to editability, and lets a memory
        // page refresh its byte-order display.
        mPage.setBusyState(isEditable() ? BusyState.NORMAL : BusyState.DISABLED);
        if (mPage instanceof MemoryPage) {
            ((MemoryPage)mPage).updateByteOrder();
        }
    }

    @Override
    public void contentUpdateFailed(Object userRef) 
    {
        mPage.setBusyState(isEditable() ? BusyState.NORMAL : BusyState.DISABLED);
        if (mPage instanceof MemoryPage) {
            ((MemoryPage)mPage).updateByteOrder();
        }
    }
    
    /**
     * No effect when the format is unchanged; otherwise the edit is committed and closed, the
     * layout redone and the setting saved.
     */
    public void setDataFormat(DataFormatter format)
    {
        if (mFormat != format) 
        {
            stopEditing();
            mFormat = format;
            updateContent();
            saveState();
        }
    }

    @Override
    public boolean isFrozen()
    {
        // Frozen means the shown data is a snapshot.
        return mData.isSnapshot();
    }

    /**
     * Freezing commits any edit, keeps the live data in mSavedData and shows a snapshot of it;
     * thawing puts the live data back and forces a reload. The timed refresh becomes invalid while
     * frozen because updateTargetStateForRefreshManager checks isFrozen.
     */
    @Override
    public void setFrozen(boolean frozen)
    {        
        if (frozen != isFrozen())
        {
            if (frozen) 
            {
                stopEditing();
            }
            
            mAddressTracker.setFrozen(frozen);
            
            if (frozen)
            {
                mSavedData = mData;
                
                mData = new MemoryData<Object>(getContext(), mData, this);
            }
            else
            {
                mData = mSavedData;
                mSavedData = null;
            }
            
            updateContent();
            
            if (!isFrozen())
            {
                // Force a reload of the live data
                mData.reload(null, true, false);
            }
            
            if (mPage instanceof MemoryPage) 
            {
                ((MemoryPage)mPage).updateActionEnablement();
            }
            
            updateTargetStateForRefreshManager();
        }
    }
    
    /**
     * No effect when unchanged; otherwise the edit is committed and closed, the layout redone for
     * the added or removed column, and the setting saved.
     */
    public void setShowCharacters(boolean show)
    {
        if (mShowChars != show)
        {
            stopEditing();
            mShowChars = show;
            updateContent();
            saveState();
        }
    }
    
    public boolean showCharacters()
    {
        return mShowChars;
    }
    
    @Override
    public void themeChanged()
    {
        if (!isDisposed()) 
        {
            updateSizes();
        }
    }

    /**
     * Character width and line height come from the extent of "0" in the source font; the whole
     * layout multiplies this one width, so every character is laid out at it.
     */
    private void updateSizes()
    {
            
        Point size = TextMeasurer.getExtent(Fonts.getSource(), "0");
        mCharWidth = size.x;
        mLineHeight = size.y;
        
        updateContent();
    }

    /**
     * Stores the refresh settings as an opaque string and persists them with the other view
     * settings.
     */
    @Override
    public void setRefreshOptions(String data)
    {
        mTimedRefreshData = data;        
        saveState();
    }

    @Override
    public String getRefreshOptions()
    {
        return mTimedRefreshData;
    }

    @Override
    public void refreshNow()
    {
        // Both refresh methods reload through mData; refreshNow passes true as the last flag and
        // doARefresh passes false.
        mData.reload(null, false, true);
    }

    @Override
    public void doARefresh()
    {
        mData.reload(null, false, false);
    }
    
    @Override
    public boolean canRefresh()
    {
        // Refresh is possible only when the anchor context has a controller whose permissions
        // allow memory access.
        ConnectionController controller = mPage.getAnchor().getController();
        if (controller != null) 
        {
            return controller.getPermissions().canAccessMemory();
        }
        
        return false;
    }

    @Override
    public void mouseDoubleClick(MouseEvent event)
    {
        
    }

    /**
     * Converts to virtual coordinates and returns the first area whose bounds contain the point,
     * or null.
     */
    HitArea getAreaHit(MouseEvent event)
    {
        Point pt = toVirtual(new Point(event.x, event.y));
        @SuppressWarnings("unchecked")
        List<Bounds> result = mAreas.search(pt);
        
        return result.isEmpty() ? null : (HitArea)result.get(0);
    }
    
    /**
     * Records the pressed area and drops non-interactive ones, then takes keyboard focus. The area
     * is looked up again after forceFocus, and processHit runs only when an equal area is still
     * under the pointer; a false result cancels drag tracking.
     */
    @Override
    public void mouseDown(MouseEvent event)
    {
        mMouseHit = getAreaHit(event);
        mMouseDragSelectStart = null;
        
        if (mMouseHit != null && !mMouseHit.isInteractive()) 
        {
            mMouseHit = null;
        }
        
        forceFocus();
        
        if (mMouseHit != null && mMouseHit == getAreaHit(event))
        {
            if (!mMouseHit.processHit(event)) 
            {
                mMouseHit = null;
            }
        }
    }

    /**
     * A drag is finished only if one started, i.e. a move after the press set
     * mMouseDragSelectStart; the press state is cleared in every case.
     */
    @Override
    public void mouseUp(MouseEvent event)
    {
        if (mMouseHit != null && mMouseDragSelectStart != null)
        {
            HitArea dragArea = getAreaHit(event);
            if (dragArea != null && dragArea.isInteractive())
            {
                dragArea.processDragEnd(event);
            }
        }
        
        mMouseHit = null;
        mMouseDragSelectStart = null;
    }

    @Override
    public void mouseEnter(MouseEvent event)
    {
        adjustCursor(event);
    }

    @Override
    public void mouseExit(MouseEvent event)
    {
        setCursor(null);
        setToolTipText(null);
    }

    @Override
    public void mouseHover(MouseEvent event)
    {
        adjustCursor(event);
    }

    /**
     * While a press is active, the first move over an interactive area starts a drag selection and
     * later moves extend it.
     */
    @Override
    public void mouseMove(MouseEvent event)
    {
        if (mMouseHit != null) 
        {
            HitArea dragArea = getAreaHit(event);
            if (dragArea != null && dragArea.isInteractive())
            {
                if (mMouseDragSelectStart != null) 
                {
                    dragArea.processDrag(event);
                }
                else
                {
                    mMouseDragSelectStart = dragArea;
                    dragArea.processDragStart(event);
                }
            }
        }
        
        adjustCursor(event);
    }
    
    /**
     * Reuses the current Cursor when the wanted id is unchanged; otherwise creates a new one and
     * disposes the old one after switching, since SWT cursors hold system resources that must be
     * released.
     */
    private void adjustCursor(MouseEvent event)
    {
        HitArea area = getAreaHit(event);
                    
        int id = (area != null && area.isInteractive()) ? area.getCursorID() : SWT.CURSOR_ARROW;
        
        if (mCursor != null && id == mCursorID)
        {
            setCursor(mCursor);
        }
        else 
        {
            mCursorID = id;
            
            Cursor oldCursor = mCursor;
            mCursor = new Cursor(getDisplay(), id);
            setCursor(mCursor);
            
            if (oldCursor != null) 
            {
                oldCursor.dispose();
            }
        }
        
        // Tooltips come from the area under the pointer only when enabled.
        if (mShowToolTips)
        {
            setToolTipText(area != null ? area.getToolTipText() : null);
        }
        else 
        {
            setToolTipText(null);
        }
    }

    /**
     * Keys come from two sources: the canvas itself while a character cell is being edited, and
     * the data cell's Text editor, which has this panel as a key listener. Both paths then check
     * for Ctrl+F.
     */
    @Override
    public void keyPressed(KeyEvent event)
    {
        if (event.doit)
        {
            // Character editing: arrows move by a row or a byte, backspace moves back one byte,
            // Escape ends editing without committing, and a printable ASCII key writes that byte
            // and moves on.
            if (event.widget == this && mEditorHitArea instanceof CharacterFieldHitArea)
            {
                switch (event.keyCode)
                {
                case SWT.ARROW_UP:
                    moveField(-mBytesPerRow);
                    break;
                case SWT.ARROW_DOWN:
                    moveField(mBytesPerRow);
                    break;
                case SWT.ARROW_LEFT:
                    moveField(-1);
                    break;
                case SWT.ARROW_RIGHT:
                    moveField(1);
                    break;
                default:
                    if (event.character == SWT.BS)
                    {
                        moveField(-1);
                    }
                    else if (event.character == SWT.ESC)
                    {
                        stopEditing(false);
                    }
                    else if (event.character >= 0x20 && event.character < 0x7F)
                    {
                        Commands commands = mData.getCommands();
                        commands.logging(true);
                        // The typed byte is written to the target at once through the data's
                        // commands, not through commitFieldEdit.
                        commands.writeMemory(getContext().getExecutionContext(), mEditorHitArea.getFieldAddress(), new byte[] { (byte)event.character });
                        commands.logging(false);
                        moveField(1);
                    }
                    break;
                }
                
                // Every key is consumed while a character cell is being edited.
                event.doit = false;
            }
            else if (event.widget == mEditor)
            {
                // In the Text editor, up and down move the editor a row away; other keys reach the
                // Text unchanged.
                switch (event.keyCode)
                {
                case SWT.ARROW_UP:
                    moveField(-mBytesPerRow);
                    event.doit = false;
                    break;
                case SWT.ARROW_DOWN:
                    moveField(mBytesPerRow);
                    event.doit = false;
                    break;
                }
                
                mEditor.redraw();
            }
            
            // Ctrl+F opens the page search; the state mask must be exactly Ctrl.
            switch (event.keyCode)
            {    
            case 'f':
                if (event.stateMask == SWT.CTRL)
                {
                    if (mPage instanceof MemoryPage) 
                    {
                        ((MemoryPage)mPage).search();
                    }
                }
                else 
                {
                    event.doit = true;
                }
                return;
            }
        }
    }
    
    /**
     * Ctrl+Tab switches keyboard focus between the data and character columns; with no focus it
     * goes to data. Any edit is committed and closed first.
     */
    private void switchFocus()
    {
        stopEditing();
        
        switch (getFocus()) 
        {
        case NONE:
        case CHARACTER:
            setFocus(Focus.DATA);
            break;
        case DATA:
            setFocus(Focus.CHARACTER);
            break;
        }
        
        redraw();
    }

    @Override
    public void focusGained(FocusEvent event)
    {
        redraw();
    }

    /**
     * Ends editing when the canvas loses focus, unless the focus is moving into the editor that
     * editField is opening.
     */
    @Override
    public void focusLost(FocusEvent event)
    {
        if (mEditorGainingFocus == false) 
        {
            stopEditing();
            redraw();
        }
    }
    
    /**
     * Moves the character edit to the byte offset bytes away, ignoring moves outside the displayed
     * range. If the new byte's rectangle is not fully in view, the slider moves one row in the
     * direction of the move.
     */
    private void moveCharacterField(int offset)
    {
        if (mEditorHitArea == null) 
        {
            return;
        }
        
        IAddress address = mEditorHitArea.getFieldAddress();
        
        try 
        {
            address = address.addOffset(offset);
            if (address.compareTo(mAddress) < 0 || address.compareTo(computeLastDisplayableAddress()) > 0) 
            {
                return;
            }
            
            Rectangle bounds = getCharacterFieldBounds(address);
            if (bounds != null) 
            {
                mEditorHitArea = new CharacterFieldHitArea(bounds, address, true);
                
                newSelection(address, 1);
                
                Rectangle viewPort = toVirtual(getClientArea());
                if (! (viewPort.contains(bounds.x, bounds.y) && viewPort.contains(bounds.x + bounds.width - 1, bounds.y + bounds.height - 1))) 
                {
                    Slider slider = getVerticalSlider();
                    slider.setSelection(slider.getSelection() + (offset > 0 ? 1 : -1));
                }
                
                redraw();
            }
        } 
        catch (Exception e) 
        {
        }
    }
    
    /**
     * Returns the target address when it is in range and has a cell rectangle, scrolling one row
     * first if the cell is not fully visible; otherwise returns the original address so the caller
     * stays where it is.
     */
    private IAddress scrollForField(IAddress address, int offset)
    {
        try
        {
            IAddress addr = address.addOffset(offset);
            if (addr.compareTo(mAddress) < 0 || addr.compareTo(computeLastDisplayableAddress()) > 0)
            {
                return address;
            }
            
            Rectangle bounds = getFieldBounds(addr);
            
            if (bounds == null)
            {
                return address;
            }
            
            Rectangle viewPort = toVirtual(getClientArea());

            if (! (viewPort.contains(bounds.x, bounds.y) && viewPort.contains(bounds.x + bounds.width - 1, bounds.y + bounds.height - 1)))
            {
                Slider slider = getVerticalSlider();
                slider.setSelection(slider.getSelection() + (offset > 0 ? 1 : -1));
            }

            redraw();
            
            return addr;
        }
        catch (Exception e)
        {
        }
        
        return address;
    }

    @Override
    public void keyReleased(KeyEvent event)
    {
    }

    /**
     * Serves both the canvas and the editor, which adds this panel as a traverse listener.
     * Ctrl+Tab switches columns; Return commits but leaves the editor open, Escape closes it
     * without committing, and Tab moves to the next or previous cell.
     */
    @Override
    public void keyTraversed(TraverseEvent event)
    {
        if (event.stateMask == SWT.CTRL)
        {
            switch (event.detail)
            {
            case SWT.TRAVERSE_TAB_PREVIOUS:
            case SWT.TRAVERSE_TAB_NEXT:
                switchFocus();
                event.doit = false;
                break;
            }
        }
        else 
        {
            switch (event.detail)
            {
            case SWT.TRAVERSE_ESCAPE:
                stopEditing(false);
                event.doit = false;
                break;
            case SWT.TRAVERSE_RETURN:
                commitFieldEdit();
                event.doit = false;
                break;
            case SWT.TRAVERSE_TAB_PREVIOUS:
                movePreviousField();
                event.doit = false;
                break;
            case SWT.TRAVERSE_TAB_NEXT:
                moveNextField();
                event.doit = false;
                break;
            }
        }
    }
    
    /**
     * Moves one byte in the character column or one cell of the data size in the data column.
     */
    private void moveNextField()
    {
        if (mEditorHitArea instanceof CharacterFieldHitArea) 
        {
            moveField(1);
        } 
        else if (mEditorHitArea != null) 
        {
            moveField(getDataSize().getByteSize());
        }
    }
    
    private void movePreviousField()
    {
        if (mEditorHitArea instanceof CharacterFieldHitArea) 
        {
            moveCharacterField(-1);
        } 
        else if (mEditorHitArea != null) 
        {
            moveField(-getDataSize().getByteSize());
        }
    }
    
    /**
     * For data cells it scrolls if needed and then reopens the editor at the new address through
     * editField, which first commits and closes the current edit.
     */
    private void moveField(int offset)
    {
        if (mEditorHitArea instanceof CharacterFieldHitArea) 
        {
            moveCharacterField(offset);
        } 
        else if (mEditorHitArea != null) 
        {
            IAddress address = mEditorHitArea.getFieldAddress();
            
            address = scrollForField(address, offset);
            
            Rectangle bounds = getFieldBounds(address);
            
            if (bounds != null && mEditorHitArea != null) 
            {
                editField(new FieldHitArea(bounds, address, mEditorHitArea.isSelected()));
            }
        }
    }

    
    /**
     * Makes the cell the only selection and the anchor; the selection size is 1 byte for a
     * character cell.
     */
    void selectField(FieldHitArea area) 
    {
        stopEditing();
        
       newSelection(area.getFieldAddress(), (area instanceof CharacterFieldHitArea) ? 1 : mDataSize.getByteSize()); 

        redraw();
    }
    
    /**
     * Folds the current drag span into the committed selection, toggles this cell and makes it the
     * new anchor for Shift extension.
     */
    void controlSelectField(FieldHitArea area) 
    {
        stopEditing();
        
        IAddress fieldAddress = area.getFieldAddress();
        
        mFieldSelection.addAll(mDragSelection);
        mDragSelection.clear();
        
        if (area instanceof CharacterFieldHitArea)
            mFieldSelection.toggle(fieldAddress, 1);
        else 
            mFieldSelection.toggle(fieldAddress, mDataSize.getByteSize());
        
        mDragSelectStart = fieldAddress;
        
        redraw();
    }

    /**
     * Without an anchor, adds the cell and makes it the anchor. With an anchor, replaces the drag
     * span: forward from the anchor through the end of this cell, or backward from this cell up to
     * the anchor. Example with 4-byte cells and anchor 0x100: to 0x10C gives (0x100, 16), to 0xF8
     * gives (0xF8, 8).
     */
    void dragSelectField(FieldHitArea area) 
    {
        stopEditing();
                
        IAddress address = area.getFieldAddress();
        
        int size = (area instanceof CharacterFieldHitArea) ? 1 : mDataSize.getByteSize();
        
        if (mDragSelectStart == null)
        {
            mFieldSelection.add(address, size);
            mDragSelectStart = address;
            
            mDragSelection.clear();
        }
        else 
        {
            mDragSelection.clear();
            
            if (mDragSelectStart.getAddress() > address.getAddress()) 
            {
                mDragSelection.add(address, (int)(mDragSelectStart.getAddress() - address.getAddress()));
            }
            else {
                mDragSelection.add(mDragSelectStart, (int)(address.getAddress() - mDragSelectStart.getAddress() + size));
            }
        }
        
        redraw();
    }
    
    /**
     * Commits and closes any current edit. If the panel is editable and not frozen, it places a
     * single-line Text over the cell with the current value selected, its own menu, drag source
     * and listeners; otherwise it only selects the cell.
     */
    void editField(FieldHitArea area) 
    {
        stopEditing();
        
        if (isEditable() && !isFrozen()) 
        {
            Rectangle bounds = area.getBounds();
        
            mEditor = TripleClick.createText(this, SWT.SINGLE | SWT.BORDER | SWT.RIGHT);
            
            mEditor.setFont(Fonts.getSource());
            
            DataSize dataSize = getDataSize();
            
            IAddress fieldAddress = area.getFieldAddress();
            
            // The editor starts with its cell's state colour, which paintCanvas keeps up to date
            // afterwards.
            mEditor.setBackground(getBackgroundColor(fieldAddress, dataSize.getByteSize(), Colors.getSystemWhite()));
            
            try
            {
                mEditorOriginalValue = getFormattedData(fieldAddress);
                mEditor.setText(mEditorOriginalValue);
            }
            catch (Exception exception)
            {
                // ignore exception
            }
            
            mEditor.selectAll();
            
    
            // The editor is a child control placed in real coordinates, so the cell's virtual
            // rectangle is converted first.
            Point pt = fromVirtual(new Point(bounds.x, bounds.y));
            mEditor.setBounds(pt.x, pt.y, bounds.width, bounds.height);
            
            // The flag covers the focus move so the canvas's focusLost does not close the editor
            // being opened.
            mEditorGainingFocus = true;
            mEditor.forceFocus();
            mEditorGainingFocus = false;
            
            // The panel receives the editor's keys and traversals for row moves, Return, Escape
            // and Tab.
            mEditor.addKeyListener(this);
            
            mEditor.addFocusListener(new FocusAdapter() 
            {
                @Override
                public void focusLost(FocusEvent e)
                {
                    // While text is dragged out of the editor, focus loss does not close it;
                    // dragFinished closes it instead.
                    if (!mEditorDragging) 
                    {
                        stopEditing();
                    }
                }
            });
            
            mEditor.addMouseListener(new MouseAdapter() 
            {
                @Override
                public void mouseDoubleClick(MouseEvent event)
                {
                    mEditor.selectAll();
                }
            });
    
            mEditor.addTraverseListener(this);
            
            mEditorHitArea = area;
            
            Menu menu = new Menu(mEditor);
            
            MenuItem cut = new MenuItem(menu, SWT.PUSH);
            
            cut.setText("Cut\t" + Platform.getCommandKeyText() + "+X");
            cut.setAccelerator(Platform.getCommandKey() | 'X');
            
            cut.addSelectionListener(new SelectionAdapter() 
            {
                public void widgetSelected(SelectionEvent e) 
                {
                    mEditor.cut();
                }
            });
            
            cut.setImage(SharedImages.getImage("IMG_TOOL_CUT"));
                        
            GlobalActions.createMenuItem(GlobalActions.TYPE.COPY, menu, SWT.POP_UP, new Runnable() {
                @Override
                public void run() {
                    copyEditorSelection();
                }});
            
            GlobalActions.createMenuItem(GlobalActions.TYPE.PASTE, menu, SWT.POP_UP, new Runnable() {
                @Override
                public void run() {
                    mEditor.paste();
                }});
            
            GlobalActions.createSeparator(menu);
            
            GlobalActions.createMenuItem(GlobalActions.TYPE.REMOVE, menu, SWT.POP_UP, new Runnable() {
                @Override
                public void run() {
                    // Deletes the selected text and does nothing for an empty or out-of-range
                    // selection; e.g. "12345678" with selection (2, 4) becomes "125678".
                    Point selection = mEditor.getSelection();
                    String data = mEditor.getText();
                    StringBuilder sb = new StringBuilder();
                    if(selection.x > data.length() || selection.y > data.length() || selection.x >= selection.y) {
                        return;
                    }
                    if (selection.x > 0) {
                        sb.append(data.substring(0, selection.x));
                    }
                    if(selection.y < data.length()) {
                        sb.append(data.substring(selection.y));
                    }
                    mEditor.setText(sb.toString());
                }});
            
            GlobalActions.createMenuItem(GlobalActions.TYPE.SELECT_ALL, menu, SWT.POP_UP, new Runnable() { 
                public void run() 
                {
                    mEditor.selectAll();
                } });
                                
            
            DragSource editorDragSource = new DragSource(mEditor, DND.DROP_COPY | DND.DROP_LINK);
            
            editorDragSource.setTransfer(new Transfer[] {TextTransfer.getInstance()});
            
            // Lets the editor's selected text be dragged out as plain text; an empty editor
            // refuses the drag.
            editorDragSource.addDragListener(new DragSourceAdapter() {
                @Override
                public void dragStart(DragSourceEvent event)
                {
                    mEditorDragging = true;
                    event.doit = !mEditor.getText().isEmpty();
                }
    
                @Override
                public void dragSetData(DragSourceEvent event)
                {
                    if (TextTransfer.getInstance().isSupportedType(event.dataType)) 
                    {
                        event.data = mEditor.getSelectionText();
                    }
                    else 
                    {
                        event.doit = false;
                    }
                }

                @Override
                public void dragFinished(DragSourceEvent event)
                {
                    mEditorDragging = false;
                    stopEditing();
                }
            });
            
            newSelection(area.getFieldAddress(), mDataSize.getByteSize());
            
            mEditorHitArea.fillContextMenu(menu, mEditorHitArea instanceof CharacterFieldHitArea);
            
            mEditor.setMenu(menu);
        }
        else
        {
            newSelection(area.getFieldAddress(), mDataSize.getByteSize());
        }
        
        redraw();
    }
    
    /**
     * No Text is created: setting mEditorHitArea makes keyPressed and drawCharacters treat the
     * byte as being edited, and only when editable and not frozen. The byte is selected in either
     * case.
     */
    void editCharacter(FieldHitArea area) 
    {
        stopEditing();
        
        if (isEditable() && !isFrozen())
        {
            mEditorHitArea = area;
        }
        
        newSelection(area.getFieldAddress(), 1);
        
        redraw();
    }
    
    /**
     * Moves the editor with its cell, or commits and closes it when getFieldBounds can no longer
     * place the cell.
     */
    @Override
    public void wasScrolled()
    {
        super.wasScrolled();
        
        if (mEditor != null && mEditorHitArea != null)
        {
            Rectangle bounds = getFieldBounds(mEditorHitArea.getFieldAddress());
        
            if (bounds != null)
            {
                Point pt = fromVirtual(new Point(bounds.x, bounds.y));
                mEditor.setBounds(pt.x, pt.y, bounds.width, bounds.height);
            }
            else
            {
                stopEditing();
            }
        }
    }
    
    void stopEditing()
    {
        stopEditing(true);
    }
    
    /**
     * Goes through UITask.blockingCallOnUIThread because it disposes SWT widgets, which SWT allows
     * only on the UI thread.
     */
    private void stopEditing(final boolean commitFirst) 
    {
        UITask.blockingCallOnUIThread(new Runnable() { 

            @Override
            public void run()
            {
                internalStopEditing(commitFirst);
            }
        });
    }
    
    /**
     * The commit reads the editor text, so it runs before the editor is disposed; the edited area
     * is cleared and the view redrawn afterwards.
     */
    void internalStopEditing(boolean commitFirst) 
    {
        if (mEditor != null) {
            if (commitFirst)
            {
                commitFieldEdit();
            }
            mEditor.dispose();
            mEditor = null;
        }
        
        if (mEditorHitArea != null) 
        {
            mEditorHitArea = null;
            redraw();
        }
        
        mEditorOriginalValue = null;
    }
   
    /**
     * Parses the trimmed editor text into data-size bytes, puts them in target byte order and
     * writes them only if they differ from memory. The new bytes show at once through setFakeData;
     * the write runs on a new thread, and a failed write marks those bytes as failed on the UI
     * thread. Unparsable text, giving null, writes nothing.
     */
    private void commitFieldEdit() 
    {
        final Commands commands;
        final IAddress address;
        final byte[] buffer;
        final int bitSize;
        final int byteSize;
        
        if (mEditor == null || mEditorHitArea == null)
        {
            return;
        }
        
        try
        {
            String text = mEditor.getText();
            text = text.trim();

            DataSize dataSize = getDataSize();
            
            address = mEditorHitArea.getFieldAddress();
            
            byteSize = dataSize.getByteSize();
            
            byte[] orig = mData.getBytes(address, byteSize);
            
            bitSize  = dataSize.getBitSize();

            commands = mData.getCommands();
            
            // The last argument tells the parser whether the current format is a floating-point
            // format.
            buffer   = StdFieldHandler.extractValue(getContext().getExecutionContext(), commands, text, bitSize, false, true, mFormat instanceof CNumberFormat.FloatFormat);
            if (buffer == null)
            {
                return;
            }
            
            // Reversed for little-endian targets, the inverse of what getFormattedData does for
            // display.
            if (targetIsLittleEndian()) {
                swapBytes(buffer);
            }

            // Unchanged bytes skip the write, so pressing Return without edits leaves target
            // memory alone.
            if (BufferUtils.equals(orig, buffer) != true) {
                mData.setFakeData(address, byteSize, buffer);
                new Thread(new Runnable(){
                    public void run()
                    {
                        commands.logging(true);
                        // Set before the write so the next updateContent reloads the editor text
                        // from memory and reselects it.
                        mIsCommitting = true;
                        Future<NullObject> writeMemory = commands.writeMemory(getContext().getExecutionContext(), address, buffer);
                        try {
                            writeMemory.get();
                        } catch (InterruptedException e) {
                        } catch (ExecutionException e) {
                            Display.getDefault().asyncExec(new Runnable(){
                                public void run() {
                                    mData.setErrorState(address, byteSize);
                                    redraw();
                                }
                            });
                            
                        }
                        commands.logging(false);
                    }
                }).start();                
            }
        }
        catch (Exception exception)
        {
            DebuggerPlugin.log(exception);
        }
    }
    
    /**
     * A change in execution state can change writability, so editability and the page's actions
     * are recomputed.
     */
    @Override
    public void observeEvent(ConnectionController controller, ExecutionStateChangedEvent event)
    {
        if (controller == mController) 
        {
            adjustEditable(isAddressWritable());
            
            ((MemoryPage)mPage).updateActionEnablement();
        }
    }
    
    @Override
    public void observeEvent(ConnectionController controller, DisconnectEvent event)
    {
        if (controller == mController) 
        {
            // After a disconnect nothing can be edited, whatever the address.
            adjustEditable(false);
            
            ((MemoryPage)mPage).updateActionEnablement();
        }
    }
    
    @Override
    public void observeEvent(ConnectionController controller, UpdateEvent event) 
    {
    }

    @Override
    public void controllerStateChanged(ControllerState state)
    {
        if (state.getController() == mController)
        {
            adjustEditable(isAddressWritable());
            
            ((MemoryPage)mPage).updateActionEnablement();
        }
    }

    /**
     * Writable when the memory manager allows writing at the start address; false without a
     * controller or address.
     */
    private boolean isAddressWritable()
    {
        if (mController != null && mAddress != null)
        {
            return mController.getMemoryManager().canWriteAddress(mAddress);
        }
        
        return false;
    }
    
    public boolean isEditable()
    {
        return mEditable;
    }
    
    /**
     * When editability changes, this panel's run() is passed to ConsolidatedUIExec to apply it.
     */
    private void adjustEditable(boolean editable)
    {
        if (mEditable != editable)
        {
            mEditable = editable;
            
            ConsolidatedUIExec.exec(this, this, this, false);
        }
    }
    /**
     * Applies editability: the busy mark is updated unless a load is in progress, a non-editable
     * panel closes its editor without committing, and the view is redrawn.
     */
    @Override
    public void run() 
    {
        if (!isDisposed())
        {
            boolean editable = isEditable();  
            
            if (mPage.getBusyState() != BusyState.BUSY)
            {
                mPage.setBusyState(editable ? BusyState.NORMAL : BusyState.DISABLED);
            }
            
            if(!editable)
            {
                stopEditing(false);
            }
            
            redraw();
        }
    }

    @Override
    public Priority getPriority()
    {
        return Priority.NORMAL;
    }

    void setFocus(Focus focus)
    {
        mFocus = focus;
    }
    
    Focus getFocus()
    {
        // Reports NONE whenever the canvas itself lacks focus, which includes the time the Text
        // editor holds it.
        if (isFocusControl()) return mFocus;
        
        return Focus.NONE;
    }

    /**
     * @return the showToolTips
     */
    public boolean showToolTips()
    {
        return mShowToolTips;
    }

    /**
     * @param showToolTips the showToolTips to set
     */
    public void setShowToolTips(boolean showToolTips)
    {
        // Setting the flag also persists it.
        mShowToolTips = showToolTips;
        
        saveState();
    }

    /**
     * Builds address and size expressions for the tracker. A pointer shown without dereferencing
     * uses the pointed-to size times elementCount; with dereference the size is sizeof the
     * expression and the address is &(expression) when that evaluates, else the expression.
     * Without evaluation permission the expression goes to the tracker with no range. Example:
     * pointer p with count 10 gives address p and range "sizeof *(p) * 10".
     */
    public void setExpression(String expression, boolean dereference, long elementCount)
    {
        if (mController.getPermissions().canEvaluateExpressions())
        {
            UXValue value = evaluate(expression);

            String range = null;
            
            if (!dereference && value != null && value.getType() instanceof CPointerType)
            {
                if (elementCount > 1) 
                {
                    range = String.format("sizeof *(%s) * %d", expression, elementCount);
                } 
                else 
                {
                    range = String.format("sizeof *(%s)", expression);
                }
            } 
            else if (dereference) 
            {
                range = String.format("sizeof(%s)", expression);
            }
            
            String adressOf = String.format("&(%s)", expression);
            if (dereference)
            {
                UXValue adressOfValue = evaluate(adressOf);
                
                if (adressOfValue != null) 
                {
                    mAddressTracker.updateExpression(adressOf, range);
                }
                else 
                {
                    mAddressTracker.updateExpression(expression, range);
                }
            } 
            else if (value != null)
            {
                mAddressTracker.updateExpression(expression, range);
            } 
            else 
            {
                // An expression that does not evaluate and is not dereferenced is shown at
                // &(expression) with no range.
                mAddressTracker.updateExpression(adressOf, range);
            } 
        }
        else 
        {
            mAddressTracker.updateExpression(expression, null);
        }
    }

    /**
     * Evaluates synchronously in the anchor context; any failure gives null, which setExpression
     * treats as not evaluable.
     */
    private UXValue evaluate(String expression)
    {
        try
        {
            return mController.commands(false, false).evaluateExpressionAndWait(getContext().getExecutionContext(), expression, false);
        }
        catch (Exception exception) 
        {
            return null;
        }
    }

    /**
     * Breakpoint changes alter the boxes drawn on cells, so the view is redrawn on the UI thread.
     */
    @Override
    public void breakpointModelChanged(ConnectionController controller)
    {
        if (controller == mController)
        {
            UITask.callOnUIThread(new Runnable() { 
                
                @Override
                public void run()
                {
                    updateContent();
                }});
        }
    }

    @Override
    public void updateAddress(IDebugService service, IAddress address, int range, boolean user) throws DebugException, NoConnection
    {
        // A null address clears the view; otherwise the new range is loaded without a work
        // manager.
        if (address == null) 
        {
            unsetAddress(true, IWorkManager.NULL_MANAGER, false, null);
        }
        else 
        {
            setAddress(address, range, IWorkManager.NULL_MANAGER, user, false);
        }
        
    }

    /**
     * Stores the new region and clears the error, then updates editability and refresh state. If
     * the current data size is larger than DataSize.getMaxSizeForRange allows for the range, it is
     * shrunk on the UI thread. Finally a work-manager key is taken and a Load is queued on the UI
     * thread.
     */
    @Override
    public void setAddress(IAddress address, int size, IWorkManager manager, boolean user, boolean force)
    {
        mAddress = address;
        mRange = size;
        mError = null;
        
        int range = mRange;
        
        final DataSize maxSizeForRange = DataSize.getMaxSizeForRange(range);
        
        final DataSize dataSize   = getDataSize();
        
        adjustEditable(isAddressWritable());

        updateTargetStateForRefreshManager();
                
        if (dataSize.getByteSize() > maxSizeForRange.getByteSize()) 
        {
                UITask.callOnUIThread(new Runnable(){

                    @Override
                    public void run()
                    {
                       setDataSize(maxSizeForRange);
                    }}); 
        }
        
        // The key goes into Load, which passes it on to the data load or releases it itself.
        Object key = manager.increment();
                
        UITask.callOnUIThread(new Load(manager, key, force, true));
    }

    /**
     * Does nothing unless clear is set; clearing drops the address and range, keeps the error text
     * for createErrorMessage, and redraws on the UI thread.
     */
    @Override
    public void unsetAddress(boolean clear, IWorkManager manager, boolean force, String error)
    {
        if (clear)
        {
            mAddress = null;
            adjustEditable(false);
            mError = error;
            mRange = 0;

            updateTargetStateForRefreshManager();        
            
            UITask.callOnUIThread(new Runnable(){

                @Override
                public void run()
                {
                    updateContent();
                    if (mPage instanceof MemoryPage) {
                        ((MemoryPage)mPage).updateByteOrder();
                    }
                }});        
        }
    }

    /**
     * The timed refresh is valid only with a current thread, an address and live data; the manager
     * is also told whether that thread is running.
     */
    private void updateTargetStateForRefreshManager()
    {
        if (mTimedRefreshManager != null && mController != null)
        {
            UXThread current = mController.getThreadModel().getCurrentThread();
            if (current == null)
            {
                mTimedRefreshManager.setValid(false);
            }
            else 
            {
                mTimedRefreshManager.setValid(mAddress != null && !isFrozen());
                mTimedRefreshManager.setTargetRunning(current.isRunning());
            }
        }
    }
    
    /**
     * Thread changes can change writability and whether the timed refresh applies, so editability,
     * page actions and refresh state are recomputed; the next two handlers do the same.
     */
    @Override
    public void threadsChanged(ConnectionController controller, UXThread[] threads)
    {
        if (controller == mController)
        {
            adjustEditable(isAddressWritable());
            
            ((MemoryPage)mPage).updateActionEnablement();

            updateTargetStateForRefreshManager();
        }
    }

    @Override
    public void threadModelChanged(ConnectionController controller, IWorkManager manager)
    {
        if (controller == mController)
        {
            adjustEditable(isAddressWritable());
            
            ((MemoryPage)mPage).updateActionEnablement();

            updateTargetStateForRefreshManager();
        }
    }

    @Override
    public void currentThreadChanged(ConnectionController controller, UXThread currentThread)
    {
        if (controller == mController)
        {
            adjustEditable(isAddressWritable());
            
            ((MemoryPage)mPage).updateActionEnablement();

            updateTargetStateForRefreshManager();
        }
    }

    @Override
    public void currentStackElementChanged(
            ConnectionController controller, UXThread currentThread)
    {
        
    }

    @Override
    public void observeEvent(ConnectionController controller, ExecutionContextChangedEvent event) 
    {
        
    }

    @Override
    public ByteOrder getSelectedByteOrder()
    {
        return mSelectedByteOrder;
    }

    @Override
    public ByteOrder getActualByteOrder()
    {
        if (mData != null) 
        {
            return mData.getByteOrder();
        }
        
        return null;
    }
    
    /**
     * Null returns to the data's own byte order; the data is reloaded through a Load without a
     * work manager and the choice is saved.
     */
    @Override
    public void setByteOrder(ByteOrder byteOrder)
    {
        mSelectedByteOrder = byteOrder;
        UITask.callOnUIThread(new Load(IWorkManager.NULL_MANAGER, null, false, true));
        saveState();
    }
    
    /* package */ boolean targetIsLittleEndian() {
        // The user's choice wins over the order the data reports; an unknown order counts as
        // little endian.
        return isLittleEndian(mSelectedByteOrder == null ? getActualByteOrder() : mSelectedByteOrder);
    }

    /**
     * BE and BE8 are big endian; LE, null and any other value count as little endian.
     */
    private boolean isLittleEndian(ByteOrder byteOrder)
    {
        if (byteOrder == null) 
        {
            return true;
        }

        switch (byteOrder) 
        {
        case LE:
            return true;
        case BE8:
        case BE:
            return false;
        }

        return true;
    }
    
    public UXContext getContext()
    {
        // The context is the page's anchor; evaluations and writes run in its execution context.
        return mPage.getAnchor();
    }
    
    @Override
    public void enableMouseTracking()
    {
        super.enableMouseTracking();
     }

    @Override
    public void disableMouseTracking()
    {
        super.disableMouseTracking();
    }
     
     /**
      * Makes the range the only selection, clears the drag span and makes the address the anchor
      * for Shift extension.
      */
     private void newSelection(IAddress address, int size)
     {
         mFieldSelection.clear();
         mFieldSelection.add(address, size);
         
         mDragSelection.clear();
         mDragSelectStart = address;
     }

    /**
     * Writes the display settings and the tracker's history as XML into the controller's
     * configuration data, keyed by the view's secondary id or a fixed name for the primary view,
     * so separate memory views keep separate settings. Skipped while readState is applying
     * settings.
     */
    @Override
    public void saveState()
    {
        if (mIsUpdatingState)
        {
            return;
        }
        
        try 
        {
            String secondary = mPage.getView().getViewSite().getSecondaryId();
            
            String attributeName = "debugger.view.MemoryView";

            if (secondary != null) 
            {
                attributeName = secondary;
            }
            
            StringWriter stringWriter = new StringWriter();
            XMLWriter writer = new XMLWriter(stringWriter);
            writer.writeHeader();
            writer.startTag(MEMORY_VIEW_TAG);
            if (mTimedRefreshData != null) 
            {
                writer.writeAttribute(TIMED_UPDATE_TAG, mTimedRefreshData);
            }
            writer.writeAttribute(DISPLAY_WIDTH_TAG, getDataSize().name());
            writer.writeAttribute(FORMAT_TAG, getDataFormat().toString());
            writer.writeAttribute(SHOW_CHARS_TAG, showCharacters());
            writer.writeAttribute(SHOW_TOOLTIP_TAG, showToolTips());
            
            if (getSelectedByteOrder() != null) {
                writer.writeAttribute(BYTE_ORDER, getSelectedByteOrder().toString());
            }
            
            mAddressTracker.saveHistoryItemState(writer);
            writer.finishTagEOL(); // end memoryView
            writer.endTagEOL(MEMORY_VIEW_TAG, true);
            mController.getConfigurationData().setAttribute(attributeName, stringWriter.toString());
        }
        catch (CoreException exception) 
        {
            DebuggerPlugin.log(MemoryPanel_LS.UNABLE_TO_SAVE_STATE, exception);
        }
    }

    /**
     * Reads this view's stored XML and applies it; the flag stops the setters' saveState calls
     * from rewriting the stored settings while they are being applied. Failures are logged.
     */
    private void readState()
    {
        mIsUpdatingState = true;
        try
        {
            String secondary = mPage.getView().getViewSite().getSecondaryId();
            String attributeName = "debugger.view.MemoryView";

            if (secondary != null) {
                attributeName = secondary;
            }
            
            String xml = mController.getConfigurationData().getAttribute(attributeName, (String)null);

            if (xml != null) 
            {
                StringReader stringReader = new StringReader(xml);
                XMLReader reader = new XMLReader(stringReader);

                readState(reader);
            }
        }
        catch (Exception e) 
        {
            DebuggerPlugin.log(e);
        }
        finally
        {
            mIsUpdatingState = false;
        }
    }
    
    /**
     * Scans for memoryView start tags, applies their attributes through the setters and then skips
     * the tag's content. Missing attributes fall back to BYTE_4, hexadecimal, characters shown and
     * tooltips shown; an unknown data size or byte-order name leaves the current value.
     */
    public void readState(XMLReader reader) throws IOException
    {
        XMLNodeType type = reader.next();
        
        while (type != XMLNodeType.END_DOCUMENT) 
        {
            if (type == XMLNodeType.START_TAG) 
            {
                String name = reader.getName();
                if (MEMORY_VIEW_TAG.equals(name)) 
                {
                    mTimedRefreshData = reader.getAttribute(TIMED_UPDATE_TAG, null);
                    
                    try 
                    {
                        String dataSize = reader.getAttribute(DISPLAY_WIDTH_TAG, DataSize.BYTE_4.name());
                        setDataSize(DataSize.valueOf(dataSize));
                    }
                    catch (Exception exception) 
                    {
                        // Ignore exception
                    }
                    
                    try 
                    {
                        String byteOrder = reader.getAttribute(BYTE_ORDER, null);
                        if (byteOrder != null) 
                        {
                            setByteOrder(ByteOrder.valueOf(byteOrder));
                        }
                    }
                    catch (Exception exception) 
                    {
                        // Ignore exception
                    }
                    
                    setDataFormat(DataFormatter.getFormatter(reader.getAttribute(FORMAT_TAG, CNumberFormat.HEXADECIMAL.toString())));
                    setShowCharacters(reader.getAttributeAsBoolean(SHOW_CHARS_TAG, true));
                    setShowToolTips(reader.getAttributeAsBoolean(SHOW_TOOLTIP_TAG, true));
                    mAddressTracker.readHistoryItemState(reader);
                }
                
                // skipTag consumes the whole element, so the loop continues from the reader's
                // current type instead of calling next.
                reader.skipTag(name);
                type = reader.getType();
            }
            else 
            {
                type = reader.next();
            }
        }
        
        reader.close();
    }
    
    @Override
    public void clearEngineCaches()
    {
        // Clearing engine caches is delegated to the controller, when there still is one.
        if (mController != null)
        {
            mController.handleClearEngineCaches(false);
        }
    }
    
    /**
     * Reads the vertical slider position; run synchronously on the UI thread when the caller is on another thread.
     */
    class SliderAccess implements Runnable  
    {
        /**
         * Left at 0 when the panel is already disposed.
         */
        int mY;

        @Override
        public void run()
        {
            if (!isDisposed()) 
            {
                mY = getVerticalSlider().getSelection();
            }
        } 
    }
    
    /**
     * Drop handler for the memory panel; the dropXXX methods act on the corresponding dropped data.
     */
    private class MemoryPanelDropper extends DebugDropper {

        /**
         * The drop target accepts link drops only.
         */
        public MemoryPanelDropper(Control control)
        {
            super(control, DND.DROP_LINK);
        }
        
        @Override
        public void dragEnter(DropTargetEvent event)
        {
            // Drops are refused while a Text editor is open, while the panel is dragging its own
            // selection, or while frozen.
            if (mEditor != null || mDragging || isFrozen())
            {
                event.detail = DND.DROP_NONE;
            }
            else 
            {
                super.dragEnter(event);
            }
        }
        
        @Override
        public void dragOver(DropTargetEvent event)
        {
            if (mDragging || mEditor != null || isFrozen()) 
            {
                event.detail = DND.DROP_NONE;
            }
            else 
            {
                super.dragOver(event);
            }
        }
        
        @Override
        protected boolean dropElement(ICElement element)
        {
            // A C element is shown by name, with a fixed range expression of "1024".
            mAddressTracker.updateExpression(element.getElementName(), "1024");
            
            return true;
        }

        @Override
        protected boolean dropMemoryBlock(IMemoryRange block)
        {
            MemoryPanel.this.dropMemoryBlock(block);
            
            return true;
        }

        @Override
        protected boolean dropSymbolTransfer(SymbolTransfer transfer)
        {
            // Modules are shown from their address without dereferencing; functions go through
            // their expression with dereferencing, so setExpression uses &(expression) and sizeof.
            // Other types do nothing but still report the drop as handled.
            switch (transfer.getType()) 
            {
            case MODULE:
                MemoryPanel.this.setExpression(transfer.getAddress().toString(), false, transfer.getSize());
                break;
            case FUNCTION:
                MemoryPanel.this.setExpression(transfer.getExpression(), true, transfer.getSize());
                break;
            }
            
            return true;
        }

        @Override
        protected boolean dropNodeTransferObjects(NodeTransferObject[] nodes)
        {
            // Only the first node is used; a node that is not an expression is logged.
            if (nodes != null && nodes.length > 0) {
                NodeTransferObject node = nodes[0];
                
                if (node.isExpression()) {
                    MemoryPanel.this.setExpression(node.getExpression(), true, node.getElementCount());
                }
                else 
                {
                    DebuggerPlugin.log("Unable to set drop object because is does not represent an address");
                }
            }
            
            return true;
        }
        
        @Override
        protected boolean dropValueTransfer(ValueTransfer transfer)
        {
            // A dropped value is shown through its long name, dereferenced, with element count 0.
            MemoryPanel.this.setExpression(transfer.getValue().getLongName(), true, 0);
            
            return true;
        }
        
        @Override
        protected boolean dropNodeRow(VTNodeRow node)
        {
            // Rows without an expression transfer report the drop as not handled.
            if (node.hasExpressionTransfer()) 
            {
                MemoryPanel.this.setExpression(node.getNodeTransfer().getExpression(), true, 0);
                return true;
            }
            
            return false;
        }
        
        @Override
        protected boolean dropText(String text)
        {
            // Dropped text is evaluated by the tracker as an address expression with a range of
            // "1024".
            mAddressTracker.evaluateExpression(text, "1024", false);
            return true;
        }
    }
}
