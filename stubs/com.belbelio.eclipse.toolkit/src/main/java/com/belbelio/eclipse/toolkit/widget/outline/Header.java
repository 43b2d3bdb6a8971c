/*
 * Stand-in for the maker's UI toolkit (not served): the column titles above an outline. Dragging a title's right
 * edge resizes the column, clicking a title sorts by it, and its context menu shows or hides columns.
 */
package com.belbelio.eclipse.toolkit.widget.outline;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;

import com.belbelio.eclipse.toolkit.utility.text.TextDrawing;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenu;
import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenuContributor;

public class Header extends Canvas implements ContextMenuContributor
{
    private static final String SHOW_COLUMN = "showColumn"; //$NON-NLS-1$
    private static final int GRIP = 3;

    private Outline mOwner;
    private Column mResizing;
    private int mResizeStart;
    private int mResizeWidth;
    private boolean mMoved;

    public Header(Composite parent)
    {
        super(parent, SWT.DOUBLE_BUFFERED);
        setBackground(Colors.getSystemWidgetBackground());
        addListener(SWT.Paint, e -> paint(e.gc));
        addListener(SWT.MouseDown, this::mouseDown);
        addListener(SWT.MouseMove, this::mouseMove);
        addListener(SWT.MouseUp, this::mouseUp);
        new ContextMenu(this).add(this);
    }

    public Outline getOwner()
    {
        return mOwner;
    }

    void setOwner(Outline owner)
    {
        mOwner = owner;
        redraw();
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed)
    {
        return new Point(wHint == SWT.DEFAULT ? 64 : wHint, TextMeasurer.getHeight(getFont()) + 6);
    }

    @Override
    public int getPriority()
    {
        return 0;
    }

    /** A check item per column to show or hide it (the primary column and the last shown one stay). */
    @Override
    public void prepareMenu(ContextMenu menu)
    {
        if (mOwner == null)
            return;
        OutlineModel model = mOwner.getModel();
        int visibleCount = model.getVisibleColumnCount();
        for (Column column : model.getColumns())
        {
            boolean visible = column.isVisible();
            menu.createMenuItem(this, column.getSanitizedName(), SHOW_COLUMN + column.getID(),
                !column.isPrimary() && (!visible || visibleCount > 1), visible);
        }
    }

    @Override
    public void handleCommand(ContextMenu menu, MenuItem item, String menuID, String commandID)
    {
        if (mOwner == null || !commandID.startsWith(SHOW_COLUMN))
            return;
        Column column = mOwner.getModel().getColumnWithID(Integer.parseInt(commandID.substring(SHOW_COLUMN.length())));
        if (column != null)
        {
            column.setVisible(!column.isVisible());
            mOwner.lazyAdjust();
        }
    }

    @Override
    public void cleanup(ContextMenu menu)
    {
    }

    private int scroll()
    {
        return mOwner == null ? 0 : mOwner.getHorizontalBar().getSelection();
    }

    private void paint(GC gc)
    {
        Rectangle area = getClientArea();
        gc.setBackground(getBackground());
        gc.fillRectangle(area);
        if (mOwner == null)
            return;
        int x = -scroll();
        for (Column column : mOwner.getModel().getVisibleColumns())
        {
            int width = mOwner.columnWidth(column);
            HeaderCell cell = column.getHeaderCell();
            String arrow = cell.getSortPriority() == 0 ? (cell.isAscending() ? " \u25B4" : " \u25BE") : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            String title = TextDrawing.truncateString(getFont(), column.getName() + arrow, width - 8, SWT.RIGHT);
            gc.setForeground(Colors.getSystemText(false));
            gc.drawString(title, x + 4, (area.height - gc.textExtent(title).y) / 2, true);
            gc.setForeground(Colors.getSystemWidgetNormalShadow());
            gc.drawLine(x + width - 1, 2, x + width - 1, area.height - 3);
            x += width;
        }
        gc.drawLine(0, area.height - 1, area.width, area.height - 1);
    }

    /** The column whose right edge is at x, or null. */
    private Column edgeAt(int x)
    {
        int right = -scroll();
        for (Column column : mOwner.getModel().getVisibleColumns())
        {
            right += mOwner.columnWidth(column);
            if (Math.abs(x - right) <= GRIP)
                return column;
        }
        return null;
    }

    private void mouseDown(Event e)
    {
        if (mOwner == null || e.button != 1)
            return;
        mMoved = false;
        mResizing = edgeAt(e.x);
        if (mResizing != null)
        {
            mResizeStart = e.x;
            mResizeWidth = mOwner.columnWidth(mResizing);
        }
    }

    private void mouseMove(Event e)
    {
        if (mOwner == null)
            return;
        if (mResizing != null)
        {
            mMoved = true;
            mResizing.setWidth(Math.max(8, mResizeWidth + e.x - mResizeStart));
            mOwner.adjustScrollBarsForContent();
            return;
        }
        Column edge = edgeAt(e.x);
        setCursor(edge != null ? getDisplay().getSystemCursor(SWT.CURSOR_SIZEWE) : null);
        Column over = mOwner.overColumn(e.x);
        String tip = over == null ? null : over.getToolTipText();
        if (!Objects.equals(tip, getToolTipText()))
            setToolTipText(tip);
    }

    private void mouseUp(Event e)
    {
        if (mOwner == null || e.button != 1)
            return;
        if (mResizing != null)
        {
            if (mMoved)
                mResizing.setPreferredWidth(mResizing.getWidth());
            mResizing = null;
            return;
        }
        Column column = mOwner.overColumn(e.x);
        if (column != null && column.getHeaderCell().isAllowSort())
        {
            HeaderCell cell = column.getHeaderCell();
            mOwner.setSort(column, cell.getSortPriority() != 0 || !cell.isAscending(), false);
        }
    }
}
