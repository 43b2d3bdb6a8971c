package com.belbelio.debugger.views.debugConsole;

import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.Colors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEffect;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Draws its own 2-pixel black caret while text is dragged over the Text, following the drop
 * position.
 */
public class SimpleTextDropTargetEffect extends DropTargetEffect implements Listener
	{
    /**
     * The caret is drawn one pixel left of the caret x, so a width of 2 straddles it.
     */
    static final int CARET_WIDTH = 2;

    public SimpleTextDropTargetEffect(Text text) 
    	{
        super(text);
        }
    
    @Override
    public void dragEnter(DropTargetEvent event) 
    	{
        // Add the paint Listener to draw the custom I-Beam caret
        getControl().removeListener(SWT.Paint, this);
        getControl().addListener(SWT.Paint, this);
        }
    
    @Override
    public void dragLeave(DropTargetEvent event) 
    	{
        Control control = getControl();
        
        // Remove the paint Listener that draws the custom I-Beam caret
        control.removeListener(SWT.Paint, this);
        // Repaints at once so the drawn caret disappears when the drag leaves.
        control.redraw();
        control.update();
        }

    @Override
    public void dragOver(DropTargetEvent  event)
        {
    	int effect = event.feedback;
        Text text = (Text)getControl();
        
        // Only moves the caret when select feedback is requested.
        if((effect & DND.FEEDBACK_SELECT) != 0)
        	{
            // Remember the previous custom I-Beam caret so it can be erased
            Point oldCaretLocation = text.getCaretLocation();
            
            // Remove any previous selection
            text.setSelection(0);
            
            // Compute the character offset for where the mouse is
            Point pt = text.getDisplay().map(null, text, event.x, event.y);
            
            // Difference between the outer and client widths, taken off the pointer x before
            // finding the character.
            int scrollWidth = text.getBounds().width - text.getClientArea().width;
            // The offset comes from the horizontal position alone.
            int offset = TextMeasurer.getCharOffset(text.getFont(), text.getText(), pt.x - scrollWidth);
            text.setSelection(offset, offset);
            
            // new custom I-Beam caret
            Point newCaretLocation = text.getCaretLocation();
                        
            refreshCaret(text, oldCaretLocation, newCaretLocation);
        	}
        }
    
    /**
     * Both the old and the new caret strips are repainted, so no stale caret is left behind.
     */
    void refreshCaret(Text text, Point oldCaretLocation, Point newCaretLocation) 
    	{
        int height = text.getLineHeight();
        // Erase the old custom I-Beam caret.
        text.redraw(oldCaretLocation.x - 1, oldCaretLocation.y, CARET_WIDTH, height, true);
        
        // Redraw a custom I-Beam caret at the current mouse location
        text.redraw(newCaretLocation.x - 1, newCaretLocation.y, CARET_WIDTH, height, true);
        // Forces the paint now rather than on the next idle cycle.
        text.update();
        }
    
    public void handleEvent(Event event)
    	{
        Text text = (Text)getControl();
        
        // Draw the custom I-Beam caret where the mouse currently is
        Point caretLocation = text.getCaretLocation();
        
        int caretHeight = text.getLineHeight();
        
        event.gc.setBackground(Colors.getSystemBlack());
        event.gc.fillRectangle(caretLocation.x - 1, caretLocation.y, 
        					   CARET_WIDTH, caretHeight);
        }

	/**
	 * Overridden with an empty body, so accepting a drop triggers nothing here.
	 */
	@Override
	public void dropAccept(DropTargetEvent event) 
		{
		
		}
	}
