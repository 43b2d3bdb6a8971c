/* Stand-in for the maker's UI toolkit (not served): a cell showing the row's image and text for the column. */
package com.belbelio.eclipse.toolkit.widget.outline;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import com.belbelio.eclipse.toolkit.utility.text.NumericStringComparator;
import com.belbelio.eclipse.toolkit.utility.text.TextDrawing;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.Fonts;
import com.belbelio.eclipse.toolkit.widget.OriginGraphics;

public class TextCell extends Cell
{
    static final int PAD = 3;

    private final int mAlignment;
    private final int mVerticalAlignment;
    private final ColumnCompareType mCompareType;

    public TextCell()
    {
        this(SWT.LEFT);
    }

    public TextCell(int alignment)
    {
        this(alignment, ColumnCompareType.TEXT);
    }

    public TextCell(int alignment, ColumnCompareType compareType)
    {
        this(alignment, SWT.CENTER, compareType);
    }

    /** Alignments are SWT.LEFT, SWT.CENTER or SWT.RIGHT (SWT.TOP, SWT.CENTER, SWT.BOTTOM); -1 takes the default. */
    public TextCell(int alignment, int verticalAlignment, ColumnCompareType compareType)
    {
        mAlignment = alignment == -1 ? SWT.LEFT : alignment;
        mVerticalAlignment = verticalAlignment == -1 ? SWT.CENTER : verticalAlignment;
        mCompareType = compareType;
    }

    public int getHAlignment()
    {
        return mAlignment;
    }

    /** The font of every cell (null: the outline's). */
    public Font getFont()
    {
        return null;
    }

    public Font getFont(Row row, Column column)
    {
        return getFont();
    }

    /** Pixels between the image and the text. */
    public int getIconGap()
    {
        return 2;
    }

    public Color getForegroundColor(Device device, boolean isSelected, boolean hasFocus, Row row, Column column)
    {
        return Colors.getSystemText(isSelected && hasFocus);
    }

    /** The cell's background, or null for the row's own. */
    public Color getBackgroundColor(Device device, boolean isSelected, boolean hasFocus, Row row, Column column)
    {
        return row.getBackgroundColor(device, isSelected, hasFocus);
    }

    /** Unselected cells are filled with getBackgroundColor; selected ones keep the selection colour. */
    @Override
    public void drawBackground(OriginGraphics gc, Rectangle bounds, Row row, Column column, boolean isSelected,
        boolean hasFocus, Device device)
    {
        Color background = getBackgroundColor(device, isSelected, hasFocus, row, column);
        if (background != null && !isSelected)
        {
            gc.setBackground(background);
            gc.fillRectangle(bounds);
        }
    }

    @Override
    public void drawCell(OriginGraphics gc, Rectangle bounds, Row row, Column column, boolean isSelected, boolean hasFocus)
    {
        Image image = row.getImage(column);
        if (image != null)
        {
            Rectangle size = image.getBounds();
            gc.drawImage(image, bounds.x + PAD, bounds.y + (bounds.height - size.height) / 2);
        }
        String text = row.getDataAsText(column);
        if (text == null || text.isEmpty())
            return;
        Font font = getFont(row, column);
        if (font == null)
            font = gc.getFont();
        gc.setFont(font);
        gc.setForeground(getForegroundColor(gc.getDevice(), isSelected, hasFocus, row, column));
        Rectangle area = getTextAreaBounds(bounds, row, column);
        text = TextDrawing.truncateString(font, text.replace('\n', ' '), area.width, column.getHeaderCell().getTruncationType());
        Point extent = gc.textExtent(text);
        int x = area.x;
        if (mAlignment == SWT.RIGHT)
            x = area.x + area.width - extent.x;
        else if (mAlignment == SWT.CENTER)
            x = area.x + (area.width - extent.x) / 2;
        int y = area.y + (area.height - extent.y) / 2;
        if (mVerticalAlignment == SWT.TOP)
            y = area.y;
        else if (mVerticalAlignment == SWT.BOTTOM)
            y = area.y + area.height - extent.y;
        gc.drawString(text, x, y, true);
    }

    /** The part of the cell bounds where the text goes: after the image, inside the padding. */
    public Rectangle getTextAreaBounds(Rectangle bounds, Row row, Column column)
    {
        int x = bounds.x + PAD;
        Image image = row.getImage(column);
        if (image != null)
            x += image.getBounds().width + getIconGap();
        return new Rectangle(x, bounds.y, Math.max(0, bounds.x + bounds.width - PAD - x), bounds.height);
    }

    @Override
    public Point getPreferredSize(Row row, Column column)
    {
        String text = row.getDataAsText(column);
        Font font = getFont(row, column);
        Point size = TextMeasurer.getExtent(font == null ? Fonts.getNormal() : font, text == null ? "" : text); //$NON-NLS-1$
        size.x += 2 * PAD;
        Image image = row.getImage(column);
        if (image != null)
        {
            Rectangle bounds = image.getBounds();
            size.x += bounds.width + getIconGap();
            size.y = Math.max(size.y, bounds.height);
        }
        size.y += 2;
        return size;
    }

    @Override
    public int compare(Row a, Row b, Column column)
    {
        if (mCompareType == ColumnCompareType.INTEGER)
            return Long.compare(a.getDataAsLong(column), b.getDataAsLong(column));
        String textA = a.getDataAsText(column);
        String textB = b.getDataAsText(column);
        return NumericStringComparator.caselessCompareStrings(textA == null ? "" : textA, textB == null ? "" : textB); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
