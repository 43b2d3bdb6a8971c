/*
 * Supplies the text, tooltip, colour, font and alignment for each cell of the ITM event table.
 * Every method takes a column and a row index, resolves the row through the shared model and picks
 * its output by comparing the column id against ITMColumn ordinals. Text and tooltip methods
 * return null when there is no row or the chosen column has no value. Colour depends only on the
 * row's concrete type.
 */
package com.belbelio.debugger.views.events.itm;

import com.belbelio.debugger.views.events.IEventRow;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.Fonts;
import com.belbelio.eclipse.toolkit.widget.bigtable.IBigTableColumn;
import com.belbelio.eclipse.toolkit.widget.bigtable.IBigTableTextCellRenderer;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * Provides rendering of ITM events (text form)
 */
public class ITMTextRenderer implements IBigTableTextCellRenderer {

    /**
     * The renderer keeps no row state of its own, so every call depends on the model's current
     * contents for that index.
     */
    private ITMEventModel mModel;

    /**
     * Constructor
     * 
     * @param model
     *            Source model
     */
    public ITMTextRenderer(ITMEventModel model) {
        mModel = model;
    }

    @Override
    public String getText(IBigTableColumn column, int row) {

        // An index the model cannot resolve gives a null cell rather than an exception.
        IEventRow er = mModel.getRow(row);
        if (er == null) {
            return null;
        }

        // Column ids are matched against ITMColumn ordinals, so reordering that enum changes which
        // getter fills each column.
        if (column.getId() == ITMColumn.PORT.ordinal()) {
            return er.getChannel();
        } else if (column.getId() == ITMColumn.TIMESTAMP.ordinal()) {
            long ts = er.getTimestamp();
            // A zero timestamp is treated as absent and left blank instead of being formatted.
            if (ts == 0) {
                return null;
            } else {
                return mModel.formatTimestamp(ts);
            }
        } else if (column.getId() == ITMColumn.SIZE.ordinal()) {
            return er.getSize();
        } else if (column.getId() == ITMColumn.DATA.ordinal()) {
            return er.getData();
        } else {
            return null;
        }
    }

    public String getToolTipText(IBigTableColumn column, int row) {

        StringBuilder sb = new StringBuilder();

        IEventRow er = mModel.getRow(row);
        if (er == null) {
            return null;
        }

        if (column.getId() == ITMColumn.PORT.ordinal()) {
            String s = er.getChannel();
            if (s != null) {
                sb.append(MessageFormat.format(ITMTextRenderer_LS.PORT, s));
            }
        } else if (column.getId() == ITMColumn.TIMESTAMP.ordinal()) {
            // Unlike getText, the tooltip formats even a zero timestamp and only falls back to
            // NO_TIMESTAMP when the model's formatter returns null.
            String s = mModel.formatTimestamp(er.getTimestamp());
            if (s != null) {
                sb.append(MessageFormat.format(ITMTextRenderer_LS.TIMESTAMP, s));
            } else {
                sb.append(ITMTextRenderer_LS.NO_TIMESTAMP);
            }
        } else if (column.getId() == ITMColumn.SIZE.ordinal()) {
            sb.append(MessageFormat.format(ITMTextRenderer_LS.BYTES, er.getSize()));
        } else if (column.getId() == ITMColumn.DATA.ordinal()) {
            String s = er.getData();
            if (s != null) {
                sb.append(s);
            }
        }

        // An empty builder means no column produced tooltip text, which is reported as null.
        if (sb.length() > 0) {
            return sb.toString();
        } else {
            return null;
        }
    }

    public Color getBackground(IBigTableColumn column, int row) {
        return null;
    }

    public Color getForeground(IBigTableColumn column, int row) {

        IEventRow er = mModel.getRow(row);
        // Parse errors are drawn in red, overflows in dark yellow and every other row type in
        // black, the same for every column.
        if (er instanceof ParseErrorRow) {
            return Colors.getSystemRed();
        } else if (er instanceof OverflowRow) {
            return Colors.getSystemDarkYellow();
        } else {
            return Colors.getSystemBlack();
        }
    }

    public Font getFont(IBigTableColumn column, int row) {
        return Fonts.getSource();
    }

    public int getHorizontalOrientation(IBigTableColumn column, int row) {
        // Port, timestamp and size are right-aligned, data is left-aligned, and any unknown column
        // id is centred.
        if (column.getId() == ITMColumn.PORT.ordinal()) {
            return SWT.RIGHT;
        } else if (column.getId() == ITMColumn.TIMESTAMP.ordinal()) {
            return SWT.RIGHT;
        } else if (column.getId() == ITMColumn.SIZE.ordinal()) {
            return SWT.RIGHT;
        } else if (column.getId() == ITMColumn.DATA.ordinal()) {
            return SWT.LEFT;
        } else {
            return SWT.CENTER;
        }
    }

    public int getVerticalOrientation(IBigTableColumn column, int row) {
        return SWT.CENTER;
    }
}
