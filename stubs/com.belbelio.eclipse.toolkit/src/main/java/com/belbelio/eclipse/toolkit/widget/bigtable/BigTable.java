/*
 * Stand-in for the maker's UI toolkit (not served): a table drawn straight from its model, which may hold very
 * many rows: only the rows in view are asked for. The vertical scroll bar counts rows; a header row names the
 * columns, whose right edges can be dragged.
 */
package com.belbelio.eclipse.toolkit.widget.bigtable;

import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;

import com.belbelio.eclipse.toolkit.utility.text.TextDrawing;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenu;
import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenuContributor;
import com.belbelio.eclipse.toolkit.widget.selection.ReadOnlyStdSelection;
import com.belbelio.eclipse.toolkit.widget.selection.StdSelection;

public class BigTable extends Canvas
{
    private static final int PAD = 3;
    private static final String COPY = "copy"; //$NON-NLS-1$
    private static final String SELECT_ALL = "selectAll"; //$NON-NLS-1$

    private IBigTableModel mModel;
    private final StdSelection mSelection = new StdSelection(this::redraw);
    private final Map<Integer, Integer> mWidths = new HashMap<>();
    private ContextMenu mContextMenu;
    private boolean mFrozen;
    private int mCursor = -1;
    private int mAnchor = -1;
    private IBigTableColumn mResizing;
    private int mResizeStart;
    private int mResizeWidth;

    public BigTable(Composite parent, int style)
    {
        super(parent, style | SWT.V_SCROLL | SWT.H_SCROLL | SWT.DOUBLE_BUFFERED);
        setBackground(Colors.getSystemListBackground());
        getVerticalBar().addListener(SWT.Selection, e -> redraw());
        getHorizontalBar().addListener(SWT.Selection, e -> redraw());
        addListener(SWT.Paint, e -> paint(e.gc));
        addListener(SWT.Resize, e -> adjust());
        addListener(SWT.MouseDown, this::mouseDown);
        addListener(SWT.MouseMove, this::mouseMove);
        addListener(SWT.MouseUp, e -> mResizing = null);
        addListener(SWT.KeyDown, this::keyDown);
        addListener(SWT.FocusIn, e -> redraw());
        addListener(SWT.FocusOut, e -> redraw());
        addListener(SWT.MouseVerticalWheel, e -> {
            scrollTo(getVerticalBar().getSelection() - e.count);
            e.doit = false;
        });
    }

    public Control getControl()
    {
        return this;
    }

    public IBigTableModel getModel()
    {
        return mModel;
    }

    public void setModel(IBigTableModel model)
    {
        mModel = model;
        mWidths.clear();
        mSelection.set(new BitSet());
        updateFromModel();
    }

    /** The model's rows changed: the selection is kept within them and the table redrawn. */
    public void updateFromModel()
    {
        int rows = rowCount();
        int[] selected = mSelection.getSelectedIndexes();
        BitSet kept = new BitSet();
        for (int row : selected)
            if (row < rows)
                kept.set(row);
        mSelection.set(kept);
        adjust();
        redraw();
    }

    /** The selected row indexes (a copy that does not change). */
    public IStructuredSelection getSelection()
    {
        return mSelection.snapshot();
    }

    /** Selects the rows and scrolls the first into view. */
    public void selectAndScrollIntoView(int[] rows)
    {
        BitSet bits = new BitSet();
        for (int row : rows)
            if (row >= 0 && row < rowCount())
                bits.set(row);
        mSelection.set(bits);
        if (rows.length > 0)
        {
            mCursor = mAnchor = rows[0];
            reveal(rows[0]);
        }
        redraw();
    }

    /** A frozen table shows the frozen background. */
    public void setFrozen(boolean frozen)
    {
        mFrozen = frozen;
        redraw();
    }

    /** Copy, Select All and Find of the workbench act on this table while it has focus. */
    public void hookGlobalActions(IActionBars actionBars)
    {
        Action copy = new Action()
        {
            @Override
            public void run()
            {
                if (canCopyToClipboard())
                    copyToClipboard();
            }
        };
        Action selectAll = new Action()
        {
            @Override
            public void run()
            {
                selectAll();
            }
        };
        Action find = new Action()
        {
            @Override
            public void run()
            {
                search();
            }
        };
        addListener(SWT.FocusIn, e -> {
            actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), copy);
            actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), selectAll);
            actionBars.setGlobalActionHandler(ActionFactory.FIND.getId(), find);
            actionBars.updateActionBars();
        });
        addListener(SWT.FocusOut, e -> {
            actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), null);
            actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), null);
            actionBars.setGlobalActionHandler(ActionFactory.FIND.getId(), null);
            actionBars.updateActionBars();
        });
    }

    /** Adds to the table's context menu, which already offers Copy and Select All. */
    public void addContextMenuContributor(ContextMenuContributor contributor)
    {
        if (mContextMenu == null)
        {
            mContextMenu = new ContextMenu(this);
            mContextMenu.add(new StandardItems());
        }
        mContextMenu.add(contributor);
    }

    /** Find was asked for; the base table has no search. */
    public void search()
    {
    }

    /** The selected rows, one a line, the cells' texts separated by tabs. */
    public String getSelectionAsText()
    {
        StringBuilder text = new StringBuilder();
        for (int row : mSelection.getSelectedIndexes())
        {
            for (IBigTableColumn column : mModel.getColumns())
            {
                String cell = mModel.getRenderer(column, row).getText(column, row);
                text.append(cell == null ? "" : cell).append('\t'); //$NON-NLS-1$
            }
            text.append('\n');
        }
        return text.toString();
    }

    protected void copyToClipboard()
    {
        String text = getSelectionAsText();
        if (text == null || text.isEmpty())
            return;
        Clipboard clipboard = new Clipboard(getDisplay());
        clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
        clipboard.dispose();
    }

    public boolean canCopyToClipboard()
    {
        return !mSelection.isEmpty();
    }

    /** Whether the table can cut, paste, delete or open its selection; the base table cannot. */
    public boolean canCutToClipboard()
    {
        return false;
    }

    public boolean canClipboardPaste()
    {
        return false;
    }

    public boolean canDeleteSelection()
    {
        return false;
    }

    public boolean canOpenSelection()
    {
        return false;
    }

    private void selectAll()
    {
        if (rowCount() > 0)
            mSelection.select(0, rowCount() - 1, false);
    }

    private int rowCount()
    {
        return mModel == null ? 0 : mModel.getRows();
    }

    private List<IBigTableColumn> columns()
    {
        return mModel == null ? List.of() : mModel.getColumns();
    }

    private int rowHeight()
    {
        return Math.max(18, TextMeasurer.getHeight(getFont()) + 4);
    }

    private int width(IBigTableColumn column)
    {
        return mWidths.computeIfAbsent(column.getId(), id -> Math.max(column.getMinimumWidth(), column.getDefaultSize()));
    }

    private int pageRows()
    {
        return Math.max(1, (getClientArea().height - rowHeight()) / rowHeight());
    }

    private void adjust()
    {
        if (isDisposed())
            return;
        int width = 0;
        for (IBigTableColumn column : columns())
            width += width(column);
        Rectangle area = getClientArea();
        ScrollBar h = getHorizontalBar();
        h.setValues(Math.min(h.getSelection(), Math.max(0, width - area.width)), 0, Math.max(1, width),
            Math.max(1, Math.min(area.width, width)), 8, Math.max(1, area.width));
        int rows = rowCount();
        int page = pageRows();
        ScrollBar v = getVerticalBar();
        v.setValues(Math.min(v.getSelection(), Math.max(0, rows - page)), 0, Math.max(1, rows),
            Math.max(1, Math.min(page, rows)), 1, page);
    }

    private void scrollTo(int firstRow)
    {
        getVerticalBar().setSelection(Math.max(0, firstRow));
        redraw();
    }

    private void reveal(int row)
    {
        int first = getVerticalBar().getSelection();
        int page = pageRows();
        if (row < first)
            scrollTo(row);
        else if (row >= first + page)
            scrollTo(row - page + 1);
    }

    private void paint(GC gc)
    {
        Rectangle area = getClientArea();
        boolean focus = isFocusControl();
        gc.setBackground(mFrozen ? Colors.getFrozenBackground() : getBackground());
        gc.fillRectangle(area);
        int height = rowHeight();
        int x0 = -getHorizontalBar().getSelection();
        int first = getVerticalBar().getSelection();
        int rows = rowCount();
        boolean widened = false;
        for (int row = first, y = height; row < rows && y < area.height; row++, y += height)
        {
            boolean selected = mSelection.isSelected(row);
            if (selected)
            {
                gc.setBackground(Colors.getSystemSelection(focus));
                gc.fillRectangle(0, y, area.width, height);
            }
            int x = x0;
            for (IBigTableColumn column : columns())
            {
                int width = width(column);
                Rectangle cell = new Rectangle(x, y, width, height);
                IBigTableCellRenderer renderer = mModel.getRenderer(column, row);
                gc.setClipping(cell.intersection(area));
                if (renderer instanceof IBigTableGraphicsCellRenderer)
                {
                    IBigTableGraphicsCellRenderer graphics = (IBigTableGraphicsCellRenderer) renderer;
                    Color background = graphics.getBackground(column, row);
                    if (background != null && !selected)
                    {
                        gc.setBackground(background);
                        gc.fillRectangle(cell);
                    }
                    graphics.draw(gc, cell, this, column, row, selected, focus);
                }
                else if (renderer != null)
                {
                    String text = renderer.getText(column, row);
                    if (text != null)
                    {
                        int needed = gc.textExtent(text).x + 2 * PAD;
                        if (column.isAutoSizeColumn() && needed > width)
                        {
                            mWidths.put(column.getId(), needed);
                            widened = true;
                        }
                        gc.setForeground(Colors.getSystemText(selected && focus));
                        gc.drawString(TextDrawing.truncateString(getFont(), text, width - 2 * PAD, SWT.RIGHT), x + PAD,
                            y + (height - gc.getFontMetrics().getHeight()) / 2, true);
                    }
                }
                gc.setClipping((Rectangle) null);
                x += width;
            }
        }
        paintHeader(gc, area, x0, height);
        if (widened)
            getDisplay().asyncExec(() -> {
                if (!isDisposed())
                {
                    adjust();
                    redraw();
                }
            });
    }

    private void paintHeader(GC gc, Rectangle area, int x, int height)
    {
        gc.setBackground(Colors.getSystemWidgetBackground());
        gc.fillRectangle(0, 0, area.width, height);
        for (IBigTableColumn column : columns())
        {
            int width = width(column);
            gc.setForeground(Colors.getSystemText(false));
            gc.setClipping(new Rectangle(x, 0, width, height).intersection(area));
            gc.drawString(column.getName() == null ? "" : column.getName(), x + PAD, //$NON-NLS-1$
                (height - gc.getFontMetrics().getHeight()) / 2, true);
            gc.setClipping((Rectangle) null);
            gc.setForeground(Colors.getSystemWidgetNormalShadow());
            gc.drawLine(x + width - 1, 2, x + width - 1, height - 3);
            x += width;
        }
        gc.drawLine(0, height - 1, area.width, height - 1);
    }

    /** The column at control x, and whether x is on its right edge. */
    private IBigTableColumn columnAt(int x, boolean edge)
    {
        int right = -getHorizontalBar().getSelection();
        for (IBigTableColumn column : columns())
        {
            int left = right;
            right += width(column);
            if (edge ? Math.abs(x - right) <= 3 : x >= left && x < right)
                return column;
        }
        return null;
    }

    private void mouseDown(Event e)
    {
        setFocus();
        if (e.y < rowHeight())
        {
            mResizing = e.button == 1 ? columnAt(e.x, true) : null;
            if (mResizing != null)
            {
                mResizeStart = e.x;
                mResizeWidth = width(mResizing);
            }
            return;
        }
        int row = getVerticalBar().getSelection() + (e.y - rowHeight()) / rowHeight();
        if (row >= rowCount())
            return;
        if (e.button == 1 && (e.stateMask & SWT.MOD1) != 0)
            mSelection.toggle(row);
        else if (e.button == 1 && (e.stateMask & SWT.SHIFT) != 0 && mAnchor >= 0)
            mSelection.select(Math.min(mAnchor, row), Math.max(mAnchor, row), false);
        else if (e.button == 1 || !mSelection.isSelected(row))
            mSelection.select(row, false);
        if ((e.stateMask & SWT.SHIFT) == 0)
            mAnchor = row;
        mCursor = row;
    }

    private void mouseMove(Event e)
    {
        if (mResizing != null)
        {
            mWidths.put(mResizing.getId(), Math.max(mResizing.getMinimumWidth(), Math.max(8, mResizeWidth + e.x - mResizeStart)));
            adjust();
            redraw();
            return;
        }
        setCursor(e.y < rowHeight() && columnAt(e.x, true) != null ? getDisplay().getSystemCursor(SWT.CURSOR_SIZEWE) : null);
        IBigTableColumn column = columnAt(e.x, false);
        String tip = null;
        if (column != null && e.y < rowHeight())
            tip = column.getToolTip();
        else if (column != null)
        {
            int row = getVerticalBar().getSelection() + (e.y - rowHeight()) / rowHeight();
            if (row < rowCount())
            {
                IBigTableCellRenderer renderer = mModel.getRenderer(column, row);
                if (renderer instanceof IBigTableGraphicsCellRenderer)
                    tip = ((IBigTableGraphicsCellRenderer) renderer).getToolTipText(column, row);
                else if (renderer != null)
                {
                    String text = renderer.getText(column, row);
                    if (text != null && TextMeasurer.getExtent(getFont(), text).x + 2 * PAD > width(column))
                        tip = text;
                }
            }
        }
        if (!Objects.equals(tip, getToolTipText()))
            setToolTipText(tip);
    }

    private void keyDown(Event e)
    {
        int rows = rowCount();
        int target;
        switch (e.keyCode)
        {
            case SWT.ARROW_UP: target = mCursor - 1; break;
            case SWT.ARROW_DOWN: target = mCursor + 1; break;
            case SWT.PAGE_UP: target = mCursor - pageRows(); break;
            case SWT.PAGE_DOWN: target = mCursor + pageRows(); break;
            case SWT.HOME: target = 0; break;
            case SWT.END: target = rows - 1; break;
            default:
                if ((e.stateMask & SWT.MOD1) != 0 && (e.character == 1 || e.keyCode == 'a'))
                    selectAll();
                else if ((e.stateMask & SWT.MOD1) != 0 && (e.character == 3 || e.keyCode == 'c') && canCopyToClipboard())
                    copyToClipboard();
                return;
        }
        if (rows == 0)
            return;
        target = Math.max(0, Math.min(rows - 1, target));
        if ((e.stateMask & SWT.SHIFT) != 0 && mAnchor >= 0)
            mSelection.select(Math.min(mAnchor, target), Math.max(mAnchor, target), false);
        else
        {
            mSelection.select(target, false);
            mAnchor = target;
        }
        mCursor = target;
        reveal(target);
    }

    /** Copy and Select All in the context menu. */
    private class StandardItems implements ContextMenuContributor
    {
        @Override
        public int getPriority()
        {
            return 0;
        }

        @Override
        public void prepareMenu(ContextMenu menu)
        {
            menu.createMenuItem(this, BigTable_LS.COPY, COPY, canCopyToClipboard());
            menu.createMenuItem(this, BigTable_LS.SELECT_ALL, SELECT_ALL, rowCount() > 0);
        }

        @Override
        public void handleCommand(ContextMenu menu, MenuItem item, String menuID, String commandID)
        {
            if (COPY.equals(commandID))
                copyToClipboard();
            else if (SELECT_ALL.equals(commandID))
                selectAll();
        }

        @Override
        public void cleanup(ContextMenu menu)
        {
        }
    }
}
