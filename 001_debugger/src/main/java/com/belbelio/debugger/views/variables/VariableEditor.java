/*
 * Provides an in-place, single-line text editor for a cell of a VTNodeRow in an Outline.
 * createControl builds a right-aligned Text holding the row's current text, selects all of it,
 * takes focus and registers the editor as its focus, selection and key listener. Losing focus or
 * pressing Enter calls commit, which writes to the row only when the text has changed, and then
 * clears the outline's editor. Escape restores the starting text and clears the editor. The Up and
 * Down arrows commit and move editing to the nearest editable row above or below in the same
 * column.
 */
package com.belbelio.debugger.views.variables;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.common.outline.FormattableRow;
import com.belbelio.debugger.views.common.outline.VTNodeRow;
import com.belbelio.eclipse.toolkit.utility.Platform;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.Fonts;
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
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * VariableEditor represents an in place cell editor for editing variable value text.
 */
public class VariableEditor extends CellEditor implements FocusListener, SelectionListener,
    KeyListener
{
    /**
     * Constructor.
     *
     * @param outline Outline
     * @param row Row
     * @param column Column
     */
    public VariableEditor(Outline outline, Row row, Column column)
    {
        super(outline, row, column);
    }

    /**
     * @see com.belbelio.eclipse.toolkit.widget.outline.CellEditor#createControl()
     */
    public Control createControl()
    {
        // The row must be a VTNodeRow and the column's cell must be a TextCell. Any other type
        // fails these casts with a ClassCastException.
        VTNodeRow row = (VTNodeRow)getRow();
        Column column = getColumn();

        TextCell cell = (TextCell)column.getRowCell(row);

        Text text = TripleClick.createText(getOutline(), SWT.SINGLE | SWT.RIGHT);
        text.setFont(Fonts.getSource());

        // The GC is created only to get the Device for the colour lookup. It is disposed straight
        // after, because it holds a native resource.
        GC gc = new GC(text);

        // The editor takes the cell's own background colour, so it blends into the row, while the
        // text is drawn in blue.
        text.setBackground(cell.getBackgroundColor(gc.getDevice(), false, true, row, column));
        text.setForeground(Colors.getSystemBlue());

        gc.dispose();

        // All of the starting text is selected, so the first keystroke replaces the whole value.
        text.setText(getText());
        text.selectAll();
        text.setFocus();

        text.addFocusListener(this);
        text.addSelectionListener(this);
        text.addKeyListener(this);

        return text;
    }

    /**
     * Returns the existing text
     */
    private String getText()
    {
        // Write-only rows start with an empty string. Because commit compares against this same
        // value, any non-empty entry on such a row is written.
        String text = "";

        VTNodeRow row = (VTNodeRow)getRow();
        Column column = getColumn();

        if (!row.isWriteOnly())
            text = row.getDataAsText(column);

        return text;
    }

    /**
     * @see com.belbelio.eclipse.toolkit.widget.outline.CellEditor#getVirtualBounds()
     *
     * We need to take into account whether or not we're in a popup expression and adjust
     * our width to allow for the popup marker icon.
     */
    @Override
    public Rectangle getVirtualBounds()
    {
        // Example: a popup row 200 wide with a 16-pixel marker gets a width of 184, and on Windows
        // 183. A non-popup row on Windows is narrowed on the rectangle returned by super.
        Rectangle bounds = super.getVirtualBounds();

        Row row = getRow();
        if (FormattableRow.isPopup(row))
        {
            Image marker = DebuggerPlugin.getImage("PopupMarker.png"); //$NON-NLS-1$
            int markerwidth = marker.getBounds().width;

            bounds = new Rectangle(bounds.x, bounds.y, bounds.width - markerwidth, bounds.height);
        }

        if (Platform.isWindows())
        {
            // On Windows, shrink the editor by one pixel.
            bounds.width = bounds.width - 1;
        }

        return bounds;
    }

    /**
     * Writes the edited text to the row if it differs from the existing text.
     */
    public void commit(boolean okpressed)
    {
        Row row = getRow();
        Column column = getColumn();
        Text text = (Text)getControl();

        String newVal = text.getText();
        // The old value is read from the row again on each commit rather than cached. The
        // comparison is therefore against the row's current text.
        String oldVal = getText();

        // Unchanged text is never written back, so simply leaving the editor does not call
        // setData.
        if (oldVal.equals(newVal))
            return;

        row.setData(column, newVal);
    }

    /*
     * focusGained
     *
     * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
     */
    public void focusGained(FocusEvent arg0)
    {
    }

    /*
     * focusLost
     *
     * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
     */
    public void focusLost(FocusEvent e)
    {
        // Clicking elsewhere keeps the edit instead of discarding it, and then removes the editor.
        commit(false);
        getOutline().setEditor(null);
    }

    /*
     * widgetDefaultSelected - called when enter is pressed.
     *
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetDefaultSelected(SelectionEvent event)
    {
        // Enter commits the same way as focus loss, passing true instead of false, and then
        // removes the editor.
        commit(true);
        getOutline().setEditor(null);
    }

    /*
     * widgetSelected
     *
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetSelected(SelectionEvent e)
    {
    }

    /*
     * keyPressed
     * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
     */
    public void keyPressed(KeyEvent e)
    {
        // Keys whose default handling another listener has already cancelled are ignored.
        if (e.doit)
        {
            Control c = getControl();
            c.redraw();

            Text text = (Text)getControl();
            Outline outline = getOutline();
            Row editRow = getRow();
            Column column = getColumn();

            switch (e.keyCode)
            {
                case SWT.ESC:
                    // Escape discards the edit: the text is reset to its starting value before the
                    // editor is removed, and nothing is committed here.
                    text.setText(getText());
                    // Because the text already equals the starting value, any commit triggered by
                    // the focus loss compares equal and writes nothing.
                    outline.setEditor(null);
                    // Clearing doit consumes the key, so the Text does not also process it.
                    e.doit = false;
                    break;

                case SWT.ARROW_UP:
                {
                    // The rows are scanned in model order, remembering the last editable row seen
                    // before the edited one. Example: with rows A (editable), B (not editable), C
                    // (being edited), pressing Up moves to A. If no editable row comes before, the
                    // editor stays where it is.
                    VTNodeRow editablePred = null;

                    for (Row r : outline.getModel().getRows())
                    {
                        if (r != editRow)
                        {
                            if (((VTNodeRow)r).canEdit(column))
                                editablePred = (VTNodeRow)r;
                        }
                        else
                        {
                            if (editablePred != null)
                            {
                                // The current edit is committed before the new editor replaces
                                // this one, so moving between rows keeps the typed value.
                                commit(false);
                                outline.setEditor(editablePred.createCellEditor(outline, column));
                            }

                            break;
                        }
                    }

                    // The arrow is consumed whether or not a move happened, so the Text's caret
                    // does not react to it.
                    e.doit = false;
                    break;
                }

                case SWT.ARROW_DOWN:
                {
                    // The flag is set only after the edited row is tested. The edited row itself
                    // is therefore never chosen, and the first editable row after it wins. If
                    // there is none, nothing changes.
                    boolean next = false;

                    for (Row r : outline.getModel().getRows())
                    {
                        if (next && ((VTNodeRow)r).canEdit(column))
                        {
                            commit(false);
                            outline.setEditor(((VTNodeRow)r).createCellEditor(outline, column));
                            break;
                        }

                        if (r == editRow)
                            next = true;
                    }

                    e.doit = false;
                    break;
                }
            }
        }
    }

    /*
     * keyReleased
     *
     * @see org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events.KeyEvent)
     */
    public void keyReleased(KeyEvent e)
    {
    }
}
