/*
 * Turns mouse and focus events on the disassembly canvas into a selection of lines. The selection
 * is a map from line index to the record at that index in the panel's current disassembly. A mouse
 * press picks shift range extension, control toggling, right-click selection, or the start of a
 * rubber-band drag. Moves during that drag replace the selection with the swept range, and the
 * release settles the final line. Drag-and-drop mode is entered and left only through dragStart
 * and dragFinished, and canDragStart allows it only when the press landed on an already selected
 * line.
 */
package com.belbelio.debugger.views.disassembly;

import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * The selection model for the {@link DisassemblyPanel}.
 */
class DisassemblySelectionModel implements Listener {
	
	private DisassemblyScrollCanvas mCanvas;
	private DisassemblyPanel mPanel;
	
	/**
	 * Keys are line indexes into getRecords(); the sorted map returns getSelectedRecords in line
	 * order.
	 */
	private TreeMap<Integer, DisassemblyRecord> mSelectedRecords = new TreeMap<Integer, DisassemblyRecord>();
	
	private Point mInitialMouseLocation;
	private long mInitialMouseTime;

	
	/**
	 * Set on each normal-mode press that lands on an already selected line; it gates canDragStart
	 * and stops that press from clearing the selection.
	 */
	private boolean mWasSelectedBeforeDrag;

	/**
	 * Anchor for shift-click ranges; -1 means nothing has been selected yet.
	 */
	private int mLastSelectedIndex  = -1;

	private enum Mode {
		NORMAL,
		DRAG_SELECT,
		DRAG_DROP,
	};

	/**
	 * Written both by the handler and by dragStart and dragFinished.
	 */
	private volatile Mode mSelectionMode = Mode.NORMAL;
	/**
	 * @param canvas
	 * @param panel
	 */
	public DisassemblySelectionModel(DisassemblyScrollCanvas canvas, DisassemblyPanel panel) {
		mCanvas = canvas;
		mPanel = panel;
	}

	
	/**
	 * Merges into the current selection; entries at other indexes stay.
	 */
	public void setSelectedRecords(TreeMap<Integer, DisassemblyRecord> newSelectedRecords){
		mSelectedRecords.putAll(newSelectedRecords);
	}
	
	
	/**
	 * @return <code>true</code> is the selection is empty
	 */
	public boolean isEmpty() {
		return mSelectedRecords.isEmpty();
	}
	
	/**
	 * Select all.
	 */
	public void selectAll() {
		
		mSelectedRecords.clear();

		int i = 0;
		
		for (DisassemblyRecord record : mPanel.getDisassembly().getRecords()) {
			 mSelectedRecords.put(i++, record);
		}

		mCanvas.redraw();
		
		// With no records this leaves the anchor at -1.
		mLastSelectedIndex=i-1;

	}
	
	/**
	 * @return array of {@link DisassemblyRecord}s that are currently selected.
	 */
	public DisassemblyRecord[] getSelectedRecords() {
		return mSelectedRecords.values().toArray(new DisassemblyRecord[mSelectedRecords.size()]);
	}
	
	
	public int size(){
		return mSelectedRecords.size();
	}
	
	/**
	 * @return <code>true</code> if user is currently dragging the selection.
	 */
	public boolean isDragging() {
		if (mSelectionMode == Mode.DRAG_DROP) {
			return true;
		}
		return false;
	}
	
	/**
	 * Inform the model that a drag has started.
	 */
	public void dragStart() {
		mSelectionMode = Mode.DRAG_DROP;
	}
	 
	/**
	 * Inform the model that dragging has finished.
	 */
	public void dragFinished() {
		mSelectionMode = Mode.NORMAL;
	}
	
	/**
	 * @return <code>true</code> if the currently selection can be
	 *         drag-dropped.
	 */
	public boolean canDragStart() {
		if (!mSelectedRecords.isEmpty() && mWasSelectedBeforeDrag) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * @param i
	 * 
	 * @return <code>true</code> if the record at the given line index is currently selected.
	 */
	public boolean isSelected(Integer i) {
		return mSelectedRecords.containsKey(i);
	}


	public void addSelection(Integer i, DisassemblyRecord record) {
		mSelectedRecords.put(i, record);
	}


	public void clear() {
		mSelectedRecords.clear();
	}
	
	
	boolean isShift(int stateMask){
		// Isolates the single bit that SWT.MOD2 uses, so other modifiers held at the same time do
		// not change the result.
		if ((stateMask & (1 << 17)) == SWT.MOD2){
			return true;
		}
		return false;
	}

	boolean isControl(int stateMask){
		if ((stateMask & (1 << 18)) == SWT.CTRL){
			return true;
		}
		return false;
	}

	
	public void handleEvent(Event event) {
		switch (event.type) {
		case SWT.MouseDown:
			switch (mSelectionMode) {
			case NORMAL:
				mWasSelectedBeforeDrag = false;
				
				// Line lookup works in virtual canvas coordinates, so the widget point is
				// converted first.
				int selectedIndex = mCanvas.getLineIndexAt(mCanvas.toVirtual(new Point(event.x, event.y)).y);
				if (selectedIndex<0){// just in case the mouse click was on a spare line
					break;
				}
				if (mSelectedRecords.containsKey(selectedIndex)) {
					// drag starts from selected line only
					mWasSelectedBeforeDrag = true;
				}
				
				Integer iSelectedIndex=selectedIndex;
				
                DisassemblyRecord[] records=mPanel.getDisassembly().getRecords();
				
				boolean shift=isShift(event.stateMask);
				boolean control=isControl(event.stateMask);

				if (event.button == 1 && shift && mLastSelectedIndex>=0){
				
					for (int i=Math.min(selectedIndex, mLastSelectedIndex);i<=Math.max(selectedIndex, mLastSelectedIndex);i++ ){
						mSelectedRecords.put(i, records[i]);
					}

				}else
				
				if (event.button == 1 && control){

					if (mSelectedRecords.containsKey(iSelectedIndex)){
					    mSelectedRecords.remove(iSelectedIndex);
					}else{
					    mSelectedRecords.put(iSelectedIndex, records[selectedIndex]);
					}
					
					
				}else
				
				if (event.button == 3 && !mWasSelectedBeforeDrag) {
					
					// A right press on an unselected line replaces the selection with that line;
					// on a selected line the whole selection stays.
					mSelectedRecords.clear();			    
					mSelectedRecords.put(iSelectedIndex, records[selectedIndex]);
					
				} else if (event.button == 1 && !mWasSelectedBeforeDrag) {
					// A plain left press on an unselected line starts a rubber-band selection from
					// this point and time. A press on a selected line changes nothing yet, so a
					// drag can carry the selection.
					mInitialMouseLocation = mCanvas.toVirtual(new Point(event.x, event.y));
					mInitialMouseTime = System.currentTimeMillis();
					mSelectionMode = Mode.DRAG_SELECT; 
					mSelectedRecords.clear();
				}
				
				
				mCanvas.redraw();
				// Every handled press becomes the new shift anchor.
				mLastSelectedIndex=selectedIndex;
				
				break;	
			}
			break;
		case SWT.MouseUp:
			switch (mSelectionMode) {
			case NORMAL:
				
				// Only y matters for line lookup, so x is passed as 0.
				int selectedIndex = mCanvas.getLineIndexAt(mCanvas.toVirtual(new Point(0, event.y)).y);
				
				if (selectedIndex<0){// just in case the mouse click was on a spare line
					return;
				}

				
				boolean shift=isShift(event.stateMask);
				boolean control=isControl(event.stateMask);

				// A plain left release narrows the selection to this line, so clicking a selected
				// line without dragging leaves only that line selected.
				if (!control 
						&& !shift
						&& event.button == 1){
				
				    Integer iSelectedIndex=selectedIndex;

				    DisassemblyRecord[] records=mPanel.getDisassembly().getRecords();
				    
				    mSelectedRecords.clear();
				    mSelectedRecords.put(iSelectedIndex, records[selectedIndex]);
				    
				    mCanvas.redraw();
				    mLastSelectedIndex=selectedIndex;
				}
				
				break;
			case DRAG_SELECT:

				selectedIndex = mCanvas.getLineIndexAt(mCanvas.toVirtual(new Point(0, event.y)).y);
				
				if (selectedIndex<0){// just in case the mouse click was on a spare line
					break;
				}

				shift=isShift(event.stateMask);
				control=isControl(event.stateMask);

				if (!control 
						&& !shift
						&& event.button == 1){

				    DisassemblyRecord[] records=mPanel.getDisassembly().getRecords();
				    
				    Integer iSelectedIndex=selectedIndex;

					// Adds the release line; after a press and release without movement this is
					// the only line, because the press cleared the selection.
					mSelectedRecords.put(iSelectedIndex, records[selectedIndex]);
				    
				    mCanvas.redraw();
					mLastSelectedIndex=selectedIndex;
				}
				
				break;
			}
			// Any release ends drag-select or drag-drop and returns to normal mode.
			mSelectionMode = Mode.NORMAL;
			break;
		case SWT.MouseMove:
			switch (mSelectionMode) {
			case NORMAL:
				mCanvas.trackMouse(event);
				break;
			case DRAG_SELECT:
				
				Point point = mCanvas.toVirtual(new Point(event.x, event.y));
				// Movement under 4 pixels vertically within 250 ms of the press is ignored, so a
				// shaky click does not become a drag. Once either limit is passed the time is
				// zeroed and the check is skipped for the rest of the drag.
				if (mInitialMouseTime!=0){

					if (Math.abs(mInitialMouseLocation.y - point.y) < 4) {
						if ((System.currentTimeMillis() - mInitialMouseTime)<250){
							return;
						}
					}
					mInitialMouseTime=0;
				}
				
				int selectionStartIndex = mCanvas.getLineIndexAt(mInitialMouseLocation.y);
				
				if (selectionStartIndex<0){// just in case the mouse is outside of the disassembly
					return;
				}

				int selectedIndex = mCanvas.getLineIndexAt(point.y);
								
				if (selectedIndex<0){// just in case the mouse is outside of the disassembly
					return;
				}
				
				DisassemblyRecord[] records=mPanel.getDisassembly().getRecords();
				
				mSelectedRecords.clear();

				
				for (int i=Math.min(selectedIndex, selectionStartIndex);i<=Math.max(selectedIndex, selectionStartIndex);i++ ){
					mSelectedRecords.put(i, records[i]);
				}
				
				mCanvas.redraw();
				
				break;
			case DRAG_DROP:
				mCanvas.trackMouse(event);
				break;
			}
			break;
		case SWT.FocusIn:
			// Repaints on a focus change only once some line has been selected.
			if (mLastSelectedIndex!=-1){
				mCanvas.redraw();
			}
			break;
		case SWT.FocusOut:
			if (mLastSelectedIndex!=-1){
				mCanvas.redraw();
			}
			break;
		}
	}
}
