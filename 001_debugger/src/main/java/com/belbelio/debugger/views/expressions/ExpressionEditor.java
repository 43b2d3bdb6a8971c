package com.belbelio.debugger.views.expressions;

import java.util.Iterator;

import com.belbelio.debugger.model.ExpressionsNode;
import com.belbelio.debugger.model.VTNode;
import com.belbelio.debugger.views.common.outline.VTNodeRow;
import com.belbelio.eclipse.toolkit.widget.TripleClick;
import com.belbelio.eclipse.toolkit.widget.outline.CellEditor;
import com.belbelio.eclipse.toolkit.widget.outline.Column;
import com.belbelio.eclipse.toolkit.widget.outline.Outline;
import com.belbelio.eclipse.toolkit.widget.outline.Row;
import com.belbelio.eclipse.toolkit.widget.outline.TextCell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the value of a watch expression.
 */
public class ExpressionEditor extends CellEditor implements FocusListener, SelectionListener, KeyListener, ModifyListener
{
    public ExpressionEditor(Outline outline, Row parent, Column column)
    {        
        super(outline, parent, column);
    }
    
    /**
     * @see com.belbelio.eclipse.toolkit.widget.outline.CellEditor#createControl()
     */
    public Control createControl()
    {
        // Get the row of this cell
        Row cellParent = this.getRow();
        
        // Get the column of this cell
        Column column = this.getColumn();
        
        // Get the underlying text cell
        TextCell textCell = (TextCell)column.getRowCell(cellParent);
        
        // Create an embedded text editor for this cell
        Text text = TripleClick.createText(this.getOutline(), SWT.SINGLE | textCell.getHAlignment());
        text.setFont(textCell.getFont(cellParent, column));
        // The GC is created only to reach the display device for the background colour. It holds a
        // native resource, so it is disposed straight away.
        GC graphics = new GC(text);
        text.setBackground(textCell.getBackgroundColor(graphics.getDevice(), false, true, cellParent, column));
        graphics.dispose();
        text.setText(getCellText(cellParent, column));
        // All text starts selected, so the first keystroke replaces the current value.
        text.selectAll();
        text.setFocus();
        // Listeners are added after setText, so filling in the initial text raises no modify event
        // here.
        text.addFocusListener(this);
        text.addSelectionListener(this);
        text.addKeyListener(this);
        text.addModifyListener(this);
        return text;
    }

    /**
     * Get the text to edit for a cell; the placeholder row for a new expression starts empty.
     */
    private String getCellText(Row row, Column column)
    {
        VTNode node = ((VTNodeRow)row).getNode();
        // The placeholder row for a new expression edits from an empty string. commit(false)
        // compares against this same value, so leaving the placeholder empty changes nothing.
        if (node instanceof ExpressionsNode.NewExpressionNode) {
            return ""; //$NON-NLS-1$
        } else {
            return row.getDataAsText(column);
        }
    }

    /**
     * @see com.belbelio.eclipse.toolkit.widget.outline.CellEditor#getVirtualBounds()
     */
    @Override
    public Rectangle getVirtualBounds()
    {
        // Get the row of this cell
        Row row = this.getRow();
        
        // Get the column of this cell
        Column column = this.getColumn();                               
        
        // Get the bounds
        Rectangle bounds = this.getOutline().getAdjustedCellBounds(row, column);        
        
        // Adjust the bounds to take into account the icon, if it exists
        int iconWidth = 0;
        Image image = row.getImage(column);
        if (image != null) {
            // The icon width plus a 4-pixel gap. For example, a 16-pixel icon moves the editor
            // right by 20 and narrows it by 20.
            iconWidth = image.getBounds().width + 4;
        }
        
        // Adjust the bounds so that the editor icon aligns with the outline icon     
        return new Rectangle(bounds.x - 2 + iconWidth, bounds.y + 1, bounds.width + 2 - iconWidth, bounds.height - 1);        
    }

    /**
     * @see com.belbelio.eclipse.toolkit.widget.outline.CellEditor#commit(boolean )
     */
    public void commit(boolean force)
    {
        // Get the row of this cell
        Row row = this.getRow();
        
        // Get the column of this cell
        Column column = this.getColumn();
        
        // Get the current text value
        String text = ((Text)this.getControl()).getText();
        
        // If the cell text has not changed then ignore the request
        if (!force) {            
            // This compares with getCellText rather than the raw row data. An untouched
            // placeholder row, still empty, therefore counts as unchanged and is not written back.
            String data = getCellText(row, column);
            if (data.equals(text)) {
                return;
            }
        }
        
        // Update the row data
        row.setData(column, text);          
    }

    /**
     * @see org.eclipse.swt.events.FocusListener#focusGained(FocusEvent )
     */
    public void focusGained(FocusEvent e)
    {}

    /**
     * @see org.eclipse.swt.events.FocusListener#focusLost(FocusEvent)
     */
    public void focusLost(FocusEvent e)
    {        
        // Store the entry as a valid expression
        this.commit(false);        
        // On focus loss, only changed text is stored; then the editor is removed.
        this.getOutline().setEditor(null);
    }

    /**
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(SelectionEvent )
     */
    public void widgetDefaultSelected(SelectionEvent e)
    {        
        // Store the entry as a valid expression
        this.commit(true);        
        // Enter stores the text even when unchanged, then hands focus back to the outline.
        this.getOutline().setEditor(null);
        this.getOutline().setFocus();
    }

    /**
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(SelectionEvent)
     */
    public void widgetSelected(SelectionEvent e)
    {}

    /**
     * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
     */
    public void keyPressed(KeyEvent event)
    {
        // A key already marked doit=false by another listener is ignored.
        if (event.doit)
        {           
            Text text = (Text)this.getControl();
            text.redraw();
            Outline outline = this.getOutline();
            Row current = getRow(); 
            Column column = getColumn();  
            Row row;
            boolean searching;
            switch (event.keyCode)
            {
            case SWT.ESC:
                // The original text is restored before the editor is removed. Any commit(false)
                // raised by focus loss while it goes away then finds no change.
                text.setText(getCellText(current, column));
                outline.setEditor(null);
                event.doit = false;
                break;
                
            case SWT.ARROW_UP:
                row = null;
                // Remembers the last expression row seen before the current row. If none exists,
                // the current editor stays open.
                for (Iterator<Row> iterator = outline.getModel().getRows().iterator(); iterator.hasNext();) {
                    Row next = iterator.next();
                    if (next != current) {
                        if (((VTNodeRow)next).getNode().isExpression()) {
                            row = next;
                        }
                    } else {
                        if (row != null) {
                            // Stores the current edit before moving the editor, so it is not lost.
                            commit(false);            
                            outline.setEditor(new ExpressionEditor(outline, row, column));
                        }
                        break;
                    }
                }  
                // The arrow key is consumed even when there is no row to move to.
                event.doit = false;
                break;
                
            case SWT.ARROW_DOWN:
                searching = false;
                // searching becomes true only after passing the current row. The first expression
                // row after it gets the editor; if none exists, the editor stays.
                for (Iterator<Row> iterator = outline.getModel().getRows().iterator(); iterator.hasNext();) {
                    Row row2 = iterator.next();
                    if (searching && ((VTNodeRow)row2).getNode().isExpression()) {
                        commit(false);            
                        outline.setEditor(new ExpressionEditor(outline, row2, column));
                        break;
                    }
                    // This test follows the search test, so the current row itself is never
                    // picked.
                    if (row2 == current) {                        
                        searching = true;
                    } 
                }  
                event.doit = false;
                break;
            }
        }
    }

    /**
     * @see org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events.KeyEvent)
     */
    public void keyReleased(KeyEvent event)
    {}

    /**
     * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent )
     */
    public void modifyText(ModifyEvent e)
    {}
}
