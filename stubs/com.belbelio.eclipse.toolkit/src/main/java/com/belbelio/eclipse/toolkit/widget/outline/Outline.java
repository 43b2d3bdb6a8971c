/*
 * Stand-in for the maker's UI toolkit (not served): a tree-table drawn on a scrolled canvas. Rows come from an
 * OutlineModel; the primary column (else the first shown) holds the tree's indent and expanders. Virtual
 * coordinates are the content's: row i lies at y = i * row height, columns side by side from x = 0.
 */
package com.belbelio.eclipse.toolkit.widget.outline;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.Fonts;
import com.belbelio.eclipse.toolkit.widget.OriginGraphics;

public class Outline extends Composite implements DragSourceListener
{
    static final int INDENT = 16;
    private static final int EXPANDER = 9;
    private static final int MIN_WIDTH = 20;
    /** Sizing to fit measures at most this many rows. */
    private static final int MEASURED_ROWS = 2000;

    private final OutlineModel mModel;
    private final boolean mShowIndent;
    private final List<OutlineListener> mListeners = new ArrayList<>();
    private Header mHeader;
    private CellEditor mEditor;
    private boolean mCanEdit = true;
    private boolean mAllowLazyAdjust = true;
    private boolean mLazyPending;
    private boolean mAutoHide;
    private int mCursor = -1;
    private int mAnchor = -1;
    private String mDefaultConfig;
    private Object mToolTipCell;

    /** showIndent draws the tree (indents and expanders) in the primary column. */
    public Outline(Composite parent, OutlineModel model, boolean showIndent)
    {
        super(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.DOUBLE_BUFFERED);
        mModel = model;
        mShowIndent = showIndent;
        model.mOutline = this;
        setBackground(Colors.getSystemListBackground());
        Listener scrolled = e -> scrolled();
        getHorizontalBar().addListener(SWT.Selection, scrolled);
        getVerticalBar().addListener(SWT.Selection, scrolled);
        addListener(SWT.Paint, e -> paint(e.gc));
        addListener(SWT.Resize, e -> adjustScrollBarsForContent());
        addListener(SWT.MouseDown, this::mouseDown);
        addListener(SWT.MouseUp, this::mouseUp);
        addListener(SWT.MouseDoubleClick, this::doubleClick);
        addListener(SWT.MouseMove, this::mouseMove);
        addListener(SWT.KeyDown, this::keyDown);
        addListener(SWT.Traverse, e -> e.doit = e.detail != SWT.TRAVERSE_RETURN);
        addListener(SWT.FocusIn, e -> redraw());
        addListener(SWT.FocusOut, e -> redraw());
    }

    public OutlineModel getModel()
    {
        return mModel;
    }

    /** Puts the header (made by the caller) in charge of this outline's columns. */
    public void setHeader(Header header)
    {
        mHeader = header;
        header.setOwner(this);
    }

    public void addOutlineListener(OutlineListener listener)
    {
        mListeners.add(listener);
    }

    public void removeOutlineListener(OutlineListener listener)
    {
        mListeners.remove(listener);
    }

    public boolean canEdit()
    {
        return mCanEdit;
    }

    /** Whether cell editors may open; turning it off closes the one open. */
    public void setCanEdit(boolean canEdit)
    {
        mCanEdit = canEdit;
        if (!canEdit && mEditor != null)
            setEditor(null);
    }

    public CellEditor getEditor()
    {
        return mEditor;
    }

    /**
     * Shows editor over its cell, closing the one open (null just closes it). The closed editor's control is
     * disposed without its focus-lost handling: editors save their value before they ask to be closed.
     */
    public void setEditor(CellEditor editor)
    {
        CellEditor old = mEditor;
        if (old == editor || (editor != null && !mCanEdit))
            return;
        mEditor = null;
        boolean hadFocus = false;
        if (old != null && old.mControl != null && !old.mControl.isDisposed())
        {
            Control control = old.mControl;
            hadFocus = control.isFocusControl();
            for (Listener listener : control.getListeners(SWT.FocusOut))
                control.removeListener(SWT.FocusOut, listener);
            control.dispose();
        }
        if (editor != null)
        {
            scrollRowsIntoView(mModel.indexOf(editor.getRow()), mModel.indexOf(editor.getRow()), false);
            mEditor = editor;
            editor.mControl = editor.createControl();
            placeEditor();
        }
        else if (hadFocus && !isDisposed())
            setFocus();
        for (OutlineListener listener : new ArrayList<>(mListeners))
            listener.editorChanged(this);
    }

    /** Adjusts scroll bars and redraws soon, unless that is turned off. */
    public void setAllowLazyAdjust(boolean allow)
    {
        mAllowLazyAdjust = allow;
    }

    /** Adjusts the scroll bars and redraws everything on the next pass of the event loop. */
    public void lazyAdjust()
    {
        if (!mAllowLazyAdjust || mLazyPending || isDisposed())
            return;
        mLazyPending = true;
        getDisplay().asyncExec(() -> {
            mLazyPending = false;
            if (!isDisposed())
            {
                adjustScrollBarsForContent();
                redrawAll();
            }
        });
    }

    public void redrawAll()
    {
        redraw();
        if (mHeader != null && !mHeader.isDisposed())
            mHeader.redraw();
    }

    public void setAutoHideScrollBars(boolean autoHide)
    {
        mAutoHide = autoHide;
        adjustScrollBarsForContent();
    }

    /** Sets the scroll bars for the rows and columns shown. */
    public void adjustScrollBarsForContent()
    {
        if (isDisposed())
            return;
        int width = contentWidth();
        int height = mModel.getRowCount() * getRowHeight();
        for (int pass = 0; pass < 2; pass++)
        {
            Rectangle area = getClientArea();
            getHorizontalBar().setVisible(!mAutoHide || width > area.width);
            getVerticalBar().setVisible(!mAutoHide || height > area.height);
        }
        Rectangle area = getClientArea();
        setRange(getHorizontalBar(), width, area.width, 8);
        setRange(getVerticalBar(), height, area.height, getRowHeight());
        placeEditor();
        redrawAll();
    }

    /** Sizes each shown column to its content and title, or to the width the user chose for it. */
    public void sizeColumnsToFit()
    {
        List<Row> rows = mModel.getRows();
        Column tree = treeColumn();
        for (Column column : mModel.getVisibleColumns())
        {
            int width = column.getPreferredWidth();
            if (width <= 0)
            {
                width = TextMeasurer.getExtent(Fonts.getNormal(), column.getName()).x + 16;
                for (int i = 0; i < rows.size() && i < MEASURED_ROWS; i++)
                {
                    Row row = rows.get(i);
                    int cell = column.getRowCell(row).getPreferredSize(row, column).x;
                    if (column == tree)
                        cell += indent(row);
                    width = Math.max(width, cell);
                }
            }
            column.setWidth(Math.max(MIN_WIDTH, width));
        }
        adjustScrollBarsForContent();
    }

    /** Sorts by column (ascending or not): it becomes the first criterion, or the last when add. */
    public void setSort(Column column, boolean ascending, boolean add)
    {
        int last = -1;
        for (Column other : mModel.getColumns())
        {
            HeaderCell cell = other.getHeaderCell();
            if (other == column || cell.getSortPriority() < 0)
                continue;
            if (add)
                last = Math.max(last, cell.getSortPriority());
            else
                cell.setSortCriteria(cell.getSortPriority() + 1, cell.isAscending());
        }
        column.getHeaderCell().setSortCriteria(add ? last + 1 : 0, ascending);
        mModel.sort();
        redrawAll();
    }

    /**
     * The column layout as text: for each column "id:visible:width:sortPriority:ascending", separated by ","; the
     * width is the one the user chose (-1: sized to fit).
     */
    public String getConfig()
    {
        StringBuilder config = new StringBuilder();
        for (Column column : mModel.getColumns())
        {
            HeaderCell cell = column.getHeaderCell();
            if (config.length() > 0)
                config.append(',');
            config.append(column.getID()).append(':').append(column.isVisible() ? 1 : 0).append(':')
                .append(column.getPreferredWidth()).append(':').append(cell.getSortPriority()).append(':')
                .append(cell.isAscending() ? 1 : 0);
        }
        return config.toString();
    }

    /** The layout as it was when first asked for (the first call records it). */
    public String getDefaultConfig()
    {
        if (mDefaultConfig == null)
            mDefaultConfig = getConfig();
        return mDefaultConfig;
    }

    /**
     * Applies a layout from getConfig: visibility and sorting, and the widths when applyWidths (as widths the
     * user chose). The rows are sorted again; redraw redraws at once.
     */
    public void applyConfig(String config, boolean redraw, boolean applyWidths)
    {
        if (config == null || config.isEmpty())
            return;
        for (String entry : config.split(",")) //$NON-NLS-1$
        {
            String[] fields = entry.split(":"); //$NON-NLS-1$
            try
            {
                Column column = mModel.getColumnWithID(Integer.parseInt(fields[0]));
                if (column == null || fields.length < 5)
                    continue;
                boolean visible = "1".equals(fields[1]); //$NON-NLS-1$
                if (column.isVisible() != visible)
                    column.setVisible(visible);
                int width = Integer.parseInt(fields[2]);
                if (applyWidths && width > 0)
                {
                    column.setWidth(width);
                    column.setPreferredWidth(width);
                }
                column.getHeaderCell().setSortCriteria(Integer.parseInt(fields[3]), "1".equals(fields[4])); //$NON-NLS-1$
            }
            catch (NumberFormatException e)
            {
                // a malformed entry is skipped
            }
        }
        mModel.sort();
        if (redraw)
            adjustScrollBarsForContent();
        else
            lazyAdjust();
    }

    /** The column under x (control coordinates), or null. */
    public Column overColumn(int x)
    {
        int virtualX = x + getHorizontalBar().getSelection();
        int left = 0;
        for (Column column : mModel.getVisibleColumns())
        {
            int width = columnWidth(column);
            if (virtualX >= left && virtualX < left + width)
                return column;
            left += width;
        }
        return null;
    }

    /** The cell's bounds in virtual coordinates, without the tree's indent; null when not shown. */
    public Rectangle getAdjustedCellBounds(Row row, Column column)
    {
        int index = mModel.indexOf(row);
        if (index < 0 || !column.isVisible())
            return null;
        int left = 0;
        for (Column visible : mModel.getVisibleColumns())
        {
            if (visible == column)
                break;
            left += columnWidth(visible);
        }
        int indent = column == treeColumn() ? indent(row) : 0;
        return new Rectangle(left + indent, index * getRowHeight(), Math.max(0, columnWidth(column) - indent), getRowHeight());
    }

    /** Moves p from virtual to control coordinates (in place). */
    public void fromVirtual(Point p)
    {
        p.x -= getHorizontalBar().getSelection();
        p.y -= getVerticalBar().getSelection();
    }

    /** The selected rows as a structured selection. */
    public ISelection getSelection()
    {
        return new StructuredSelection(mModel.getSelectionAsList());
    }

    /** The selected rows, one a line, the shown columns' texts separated by tabs. */
    public String getSelectionAsText()
    {
        StringBuilder text = new StringBuilder();
        List<Column> columns = mModel.getVisibleColumns();
        for (Row row : mModel.getSelectionAsList())
        {
            for (int i = 0; i < columns.size(); i++)
            {
                if (i > 0)
                    text.append('\t');
                String data = row.getDataAsText(columns.get(i));
                text.append(data == null ? "" : data); //$NON-NLS-1$
            }
            text.append('\n');
        }
        return text.toString();
    }

    /** Scrolls the first selected row into view (centred when centre and it was out of view). */
    public void scrollSelectionIntoView(boolean centre)
    {
        int first = mModel.getSelection().firstSelectedIndex();
        if (first >= 0)
            scrollRowsIntoView(first, first, centre);
    }

    public void scrollRowsIntoView(List<? extends Row> rows, boolean centre)
    {
        int first = Integer.MAX_VALUE;
        int last = -1;
        for (Row row : rows)
        {
            int index = mModel.indexOf(row);
            if (index >= 0)
            {
                first = Math.min(first, index);
                last = Math.max(last, index);
            }
        }
        if (last >= 0)
            scrollRowsIntoView(first, last, centre);
    }

    /** Scrolls rows first..last into view, as many as fit from first (centred when centre and out of view). */
    public void scrollRowsIntoView(int first, int last, boolean centre)
    {
        if (first < 0 || isDisposed())
            return;
        adjustScrollBarsForContent();
        int height = getRowHeight();
        int page = getClientArea().height;
        ScrollBar bar = getVerticalBar();
        int top = bar.getSelection();
        int start = first * height;
        int end = Math.min((last + 1) * height, start + page);
        if (start >= top && end <= top + page)
            return;
        if (centre)
            bar.setSelection(Math.max(0, (start + end) / 2 - page / 2));
        else
            bar.setSelection(start < top ? start : end - page);
        scrolled();
    }

    /** The background of row lineNumber; the cursor row is the keyboard's. */
    public Color getBackground(int lineNumber, boolean isCursorRow, boolean isFocused)
    {
        return getBackground();
    }

    @Override
    public void dragStart(DragSourceEvent event)
    {
        event.doit = mEditor == null && !mModel.getSelection().isEmpty();
    }

    @Override
    public void dragSetData(DragSourceEvent event)
    {
        if (TextTransfer.getInstance().isSupportedType(event.dataType))
            event.data = getSelectionAsText();
    }

    @Override
    public void dragFinished(DragSourceEvent event)
    {
    }

    /** The model's rows changed. */
    void modelChanged()
    {
        if (!isDisposed())
        {
            lazyAdjust();
            redraw();
        }
    }

    void fireSelectionChanged()
    {
        if (isDisposed())
            return;
        redraw();
        for (OutlineListener listener : new ArrayList<>(mListeners))
            listener.selectionChanged(this);
    }

    int getRowHeight()
    {
        int font = Math.max(TextMeasurer.getHeight(getFont()), TextMeasurer.getHeight(Fonts.getSource()));
        return Math.max(18, font + 4);
    }

    int columnWidth(Column column)
    {
        return column.getWidth() > 0 ? column.getWidth() : 80;
    }

    int contentWidth()
    {
        int width = 0;
        for (Column column : mModel.getVisibleColumns())
            width += columnWidth(column);
        return width;
    }

    /** The column that holds the tree. */
    Column treeColumn()
    {
        List<Column> visible = mModel.getVisibleColumns();
        for (Column column : visible)
            if (column.isPrimary())
                return column;
        return visible.isEmpty() ? null : visible.get(0);
    }

    private int indent(Row row)
    {
        return mShowIndent ? (row.getDepth() + 1) * INDENT : 0;
    }

    private void scrolled()
    {
        placeEditor();
        redrawAll();
    }

    private void placeEditor()
    {
        if (mEditor == null || mEditor.mControl == null || mEditor.mControl.isDisposed())
            return;
        Rectangle bounds = mEditor.getVirtualBounds();
        mEditor.mControl.setVisible(bounds != null);
        if (bounds != null)
            mEditor.mControl.setBounds(bounds.x - getHorizontalBar().getSelection(),
                bounds.y - getVerticalBar().getSelection(), bounds.width, bounds.height);
    }

    private static void setRange(ScrollBar bar, int content, int page, int increment)
    {
        int thumb = Math.max(1, Math.min(page, content));
        int maximum = Math.max(content, 1);
        int selection = Math.max(0, Math.min(bar.getSelection(), maximum - thumb));
        bar.setValues(selection, 0, maximum, thumb, increment, Math.max(1, page));
    }

    private boolean hasFocus()
    {
        for (Control focus = getDisplay().getFocusControl(); focus != null; focus = focus.getParent())
            if (focus == this)
                return true;
        return false;
    }

    private void paint(GC gc)
    {
        Rectangle area = getClientArea();
        int x0 = getHorizontalBar().getSelection();
        int y0 = getVerticalBar().getSelection();
        OriginGraphics og = new OriginGraphics(gc, x0, y0);
        gc.setBackground(getBackground());
        gc.fillRectangle(area);
        int height = getRowHeight();
        int count = mModel.getRowCount();
        boolean focus = hasFocus();
        List<Column> columns = mModel.getVisibleColumns();
        Column tree = treeColumn();
        int width = Math.max(contentWidth(), x0 + area.width);
        Rectangle clip = gc.getClipping();
        for (int i = Math.max(0, y0 / height); i < count && i * height < y0 + area.height; i++)
        {
            Row row = mModel.getRowAtIndex(i);
            boolean selected = mModel.getSelection().isSelected(i);
            int y = i * height;
            og.setBackground(selected ? Colors.getSystemSelection(focus) : getBackground(i, i == mCursor, focus));
            og.fillRectangle(x0, y, width - x0, height);
            int left = 0;
            for (Column column : columns)
            {
                int cellWidth = columnWidth(column);
                if (left < x0 + area.width && left + cellWidth > x0)
                {
                    int indent = column == tree ? indent(row) : 0;
                    Rectangle bounds = new Rectangle(left + indent, y, Math.max(0, cellWidth - indent), height);
                    gc.setClipping(new Rectangle(left - x0, y - y0, cellWidth, height).intersection(clip));
                    if (indent > 0 && row.canHaveChildren())
                        drawExpander(og, left + indent - INDENT / 2 - 1, y + height / 2, row.isOpen(), selected && focus);
                    Cell cell = column.getRowCell(row);
                    gc.setFont(getFont());
                    cell.drawBackground(og, bounds, row, column, selected, focus, getDisplay());
                    gc.setFont(getFont());
                    cell.drawCell(og, bounds, row, column, selected, focus);
                    gc.setClipping(clip);
                }
                left += cellWidth;
            }
            if (i == mCursor && focus)
            {
                og.setForeground(Colors.getSystemGray());
                og.drawWithinRectangle(x0, y, area.width, height);
            }
        }
        og.setForeground(Colors.getOutlineDivider());
        int left = 0;
        for (Column column : columns)
        {
            left += columnWidth(column);
            og.drawLine(left - 1, y0, left - 1, y0 + area.height);
        }
    }

    /** A boxed plus (closed) or minus (open) centred on (x, y). */
    private void drawExpander(OriginGraphics gc, int x, int y, boolean open, boolean onSelection)
    {
        int half = EXPANDER / 2;
        gc.setForeground(onSelection ? Colors.getSystemText(true) : Colors.getSystemDarkGray());
        gc.drawWithinRectangle(x - half, y - half, EXPANDER, EXPANDER);
        gc.drawLine(x - half + 2, y, x + half - 2, y);
        if (!open)
            gc.drawLine(x, y - half + 2, x, y + half - 2);
    }

    private int rowAt(int y)
    {
        int index = (y + getVerticalBar().getSelection()) / getRowHeight();
        return y >= 0 && index < mModel.getRowCount() ? index : -1;
    }

    private void mouseDown(Event e)
    {
        if (e.button != 1 && e.button != 3)
            return;
        setFocus();
        int index = rowAt(e.y);
        if (index < 0)
        {
            if (e.button == 1 && (e.stateMask & SWT.MODIFIER_MASK) == 0)
                mModel.deselect();
            return;
        }
        Row row = mModel.getRowAtIndex(index);
        Point where = new Point(e.x + getHorizontalBar().getSelection(), e.y + getVerticalBar().getSelection());
        Column column = overColumn(e.x);
        if (e.button == 1 && column != null && column == treeColumn() && mShowIndent && row.canHaveChildren())
        {
            Rectangle bounds = getAdjustedCellBounds(row, column);
            if (where.x >= bounds.x - INDENT && where.x < bounds.x)
            {
                row.setOpen(!row.isOpen());
                return;
            }
        }
        StdSelectionAction.apply(mModel, index, e.button, e.stateMask, mAnchor);
        if ((e.stateMask & SWT.SHIFT) == 0)
            mAnchor = index;
        mCursor = index;
        if (e.button == 1 && column != null && (e.stateMask & SWT.MODIFIER_MASK) == 0)
        {
            Cell cell = column.getRowCell(row);
            Rectangle bounds = getAdjustedCellBounds(row, column);
            if (cell != null && bounds != null)
                cell.handleClick(this, where, e.stateMask, e.count, bounds, row, column);
        }
    }

    private void mouseUp(Event e)
    {
        int index = rowAt(e.y);
        // a plain click on a row of a multiple selection (that did not start a drag) selects it alone
        if (e.button == 1 && index >= 0 && (e.stateMask & SWT.MODIFIER_MASK) == 0
            && mModel.getSelection().getCount() > 1 && mModel.getSelection().isSelected(index))
            mModel.getSelection().select(index, false);
    }

    private void doubleClick(Event e)
    {
        int index = rowAt(e.y);
        if (e.button != 1 || index < 0)
            return;
        Row row = mModel.getRowAtIndex(index);
        for (OutlineListener listener : new ArrayList<>(mListeners))
            listener.openSelectionRequested(this);
        if (mEditor == null && row.canHaveChildren())
            row.setOpen(!row.isOpen());
    }

    private void mouseMove(Event e)
    {
        int index = rowAt(e.y);
        Column column = overColumn(e.x);
        Row row = index < 0 ? null : mModel.getRowAtIndex(index);
        Object cell = row == null || column == null ? null : List.of(row, column);
        if (Objects.equals(cell, mToolTipCell))
            return;
        mToolTipCell = cell;
        String text = null;
        if (cell != null)
        {
            text = row.getToolTipText(column);
            Rectangle bounds = getAdjustedCellBounds(row, column);
            if (text == null && bounds != null && column.getRowCell(row).getPreferredSize(row, column).x > bounds.width)
                text = row.getToolTipTextWhenTruncated(column);
        }
        setToolTipText(text);
    }

    private void keyDown(Event e)
    {
        int count = mModel.getRowCount();
        int page = Math.max(1, getClientArea().height / getRowHeight());
        int target = -1;
        Row row = mModel.getRowAtIndex(mCursor);
        switch (e.keyCode)
        {
            case SWT.ARROW_UP: target = mCursor - 1; break;
            case SWT.ARROW_DOWN: target = mCursor + 1; break;
            case SWT.PAGE_UP: target = mCursor - page; break;
            case SWT.PAGE_DOWN: target = mCursor + page; break;
            case SWT.HOME: target = 0; break;
            case SWT.END: target = count - 1; break;
            case SWT.ARROW_LEFT:
                if (row != null && row.isOpen())
                    row.setOpen(false);
                else if (row != null && row.getParent() != null)
                    target = mModel.indexOf(row.getParent());
                break;
            case SWT.ARROW_RIGHT:
                if (row != null && row.canHaveChildren() && !row.isOpen())
                    row.setOpen(true);
                break;
            case SWT.CR:
            case SWT.KEYPAD_CR:
                for (OutlineListener listener : new ArrayList<>(mListeners))
                    listener.openSelectionRequested(this);
                return;
            case SWT.DEL:
                for (OutlineListener listener : new ArrayList<>(mListeners))
                    listener.deleteSelectionRequested(this);
                return;
            default:
                if ((e.stateMask & SWT.MOD1) != 0 && (e.character == 1 || e.keyCode == 'a'))
                    mModel.select();
                return;
        }
        if (target < 0 && e.keyCode != SWT.ARROW_UP && e.keyCode != SWT.PAGE_UP)
            return;
        target = Math.max(0, Math.min(count - 1, target));
        if (count == 0)
            return;
        if ((e.stateMask & SWT.SHIFT) != 0 && mAnchor >= 0)
            mModel.getSelection().select(Math.min(mAnchor, target), Math.max(mAnchor, target), false);
        else
        {
            mModel.getSelection().select(target, false);
            mAnchor = target;
        }
        mCursor = target;
        scrollRowsIntoView(target, target, false);
    }
}
