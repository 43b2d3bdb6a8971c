/*
 * Edits an element count in place using a single-line field styled like the cell. On every change
 * the text is filtered to at most ten digits no larger than Integer.MAX_VALUE, and the value is
 * written back through Row.setData. Losing focus commits only a changed value, Enter commits
 * unconditionally, and Escape restores the model text; each of these removes the editor. The up
 * and down arrows commit and move the editor to the nearest row above or below whose count is
 * modifiable.
 */
package com.belbelio.debugger.views.common;

import com.belbelio.debugger.model.VTNode;
import com.belbelio.debugger.views.common.outline.VTNodeRow;
import com.belbelio.eclipse.toolkit.utility.Platform;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Cell editor for Count columns.
 */
public class CountEditor extends CellEditor implements FocusListener, SelectionListener, KeyListener, ModifyListener {

    /**
     * Held as a long so that parsed values above the int range can be compared; its 10 decimal
     * digits also cap the input length.
     */
    private static final long MAX_COUNT = Integer.MAX_VALUE;

    public CountEditor(Outline outline, Row row, Column column) {
        super(outline, row, column);
    }

    @Override
    public Control createControl() {
        Row row = getRow();
        Column column = getColumn();
        // The column's cell for this row is cast to TextCell, and the field copies its alignment,
        // font and colours.
        TextCell cell = (TextCell) column.getRowCell(row);

        Text text = new Text(getOutline(), SWT.SINGLE | cell.getHAlignment());
        text.setFont(cell.getFont(row, column));

        // A temporary GC only supplies the device for the colour lookups and is disposed right
        // away.
        GC gc = new GC(text);
        text.setBackground(cell.getBackgroundColor(gc.getDevice(), false, true, row, column));
        text.setForeground(cell.getForegroundColor(gc.getDevice(), false, true, row, column));
        gc.dispose();

        text.setText(row.getDataAsText(column));
        // Starting with all text selected means typing replaces the old count.
        text.selectAll();
        text.setFocus();
        text.addFocusListener(this);
        text.addSelectionListener(this);
        text.addKeyListener(this);
        text.addModifyListener(this);

        return text;
    }

    @Override
    public Rectangle getVirtualBounds() {
        Rectangle bounds = super.getVirtualBounds();
        // On Windows the field moves down one pixel, loses one in height and gains two in width.
        if (Platform.isWindows()) {
            ++bounds.y;
            --bounds.height;
            bounds.width += 2;
        }
        return bounds;
    }

    /**
     * Commit editor widget content to the model.
     */
    public void commit(boolean force) {
        Row row = getRow();
        Column column = getColumn();
        String text = ((Text) getControl()).getText();
        // Without force, an unchanged value is not written back; the text reaches the row as a
        // string.
        if (!force) {
            String old = row.getDataAsText(column);
            if (old.equals(text)) {
                return;
            }
        }
        row.setData(column, text);
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Leaving the field commits only a real change, then removes the editor.
        commit(false);
        getOutline().setEditor(null);
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        // Enter writes the value even when it is unchanged.
        commit(true);
        getOutline().setEditor(null);
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Keys already cancelled by another listener are ignored.
        if (e.doit) {
            Text text = (Text) getControl();
            text.redraw();

            Outline outline = getOutline();
            Row current = getRow();
            Column column = getColumn();

            switch (e.keyCode) {
            case SWT.ARROW_UP: {
                // Tracks the last modifiable row seen before reaching the current one; if none
                // precedes it, the editor stays put. Every row is cast to VTNodeRow.
                Row previous = null;
                for (Row row : outline.getModel().getRows()) {
                    if (row != current) {
                        VTNode node = ((VTNodeRow) row).getNode();
                        if (node.isElementCountModifiable()) {
                            previous = row;
                        }
                    } else {
                        if (previous != null) {
                            commit(false);
                            outline.setEditor(new CountEditor(outline, previous, column));
                        }
                        break;
                    }
                }
                // The arrow key is consumed whether or not the editor moved.
                e.doit = false;
                break;
            }
            case SWT.ARROW_DOWN: {
                // After the current row is passed, the first modifiable row gets the editor; when
                // there is none below, nothing changes.
                boolean next = false;
                for (Row row : outline.getModel().getRows()) {
                    if (next) {
                        VTNode node = ((VTNodeRow) row).getNode();
                        if (node.isElementCountModifiable()) {
                            commit(false);
                            outline.setEditor(new CountEditor(outline, row, column));
                            break;
                        }
                    } else if (row == current) {
                        next = true;
                    }
                }
                e.doit = false;
                break;
            }
            case SWT.ESC:
                // Because the model text is restored first, a later commit(false) finds no change
                // and writes nothing.
                text.setText(current.getDataAsText(column));
                outline.setEditor(null);
                e.doit = false;
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void modifyText(ModifyEvent e) {
        Text text = (Text)getControl();
        String old = text.getText();
        char[] oldChars = old.toCharArray();

        StringBuilder builder = new StringBuilder();
        // Keeps digits only and stops at 10 of them, e.g. "12a3" becomes "123".
        for(char oldChar : oldChars) {
            if (Character.isDigit(oldChar)) {
                builder.append(oldChar);
                // limit the length to keep things sane
                if (builder.length() >= String.valueOf(MAX_COUNT).length()) {
                    break;
                }
            }
        }

        String clean = builder.toString();
        long value = clean.isEmpty() ? 0 : Long.parseLong(clean);
        // Paranoid check for overflow, e.g. if the user selects 10 digits
        if ( value > MAX_COUNT ) {
            clean = Long.toString(MAX_COUNT);
        }

        // Only a changed string is written back. The setText below fires this listener again, and
        // that pass finds nothing to change, which ends the recursion.
        if (!clean.equals(old)) {
            Point selection = text.getSelection();
            int length = clean.length();
            // The old selection is clamped to the new length so setSelection gets a valid range.
            if (selection.x > length) {
                selection.x = length;
            }
            if (selection.y > length) {
                selection.y = length;
            }
            text.setText(clean);
            text.setSelection(selection);
        }
    }

}
