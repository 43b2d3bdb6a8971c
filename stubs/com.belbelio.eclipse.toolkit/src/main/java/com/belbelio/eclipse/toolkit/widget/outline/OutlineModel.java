/*
 * Stand-in for the maker's UI toolkit (not served): the columns and rows of an outline. Rows are top rows and the
 * children of open rows; they are listed (and indexed, as the selection is) in display order.
 */
package com.belbelio.eclipse.toolkit.widget.outline;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import com.belbelio.eclipse.toolkit.widget.selection.StdSelection;

public class OutlineModel
{
    private final List<Column> mColumns = new ArrayList<>();
    private final List<Row> mTopRows = new ArrayList<>();
    private final List<Row> mRows = new ArrayList<>();
    private final StdSelection mSelection = new StdSelection(this::selectionChanged);
    private boolean mDirty;
    private boolean mRebuilding;
    private int mSortStamp = 1;
    private Object mUserRef;
    Outline mOutline;

    public void addColumn(Column column)
    {
        mColumns.add(column);
        changed();
    }

    public List<Column> getColumns()
    {
        return Collections.unmodifiableList(mColumns);
    }

    public int getColumnCount()
    {
        return mColumns.size();
    }

    public Column getColumnAtIndex(int index)
    {
        return mColumns.get(index);
    }

    public Column getColumnWithID(int id)
    {
        for (Column column : mColumns)
            if (column.getID() == id)
                return column;
        return null;
    }

    public List<Column> getHiddenColumns()
    {
        List<Column> hidden = new ArrayList<>();
        for (Column column : mColumns)
            if (!column.isVisible())
                hidden.add(column);
        return hidden;
    }

    List<Column> getVisibleColumns()
    {
        List<Column> visible = new ArrayList<>();
        for (Column column : mColumns)
            if (column.isVisible())
                visible.add(column);
        return visible;
    }

    public int getVisibleColumnCount()
    {
        return getVisibleColumns().size();
    }

    /** Adds a top row; showChildren false adds it as a leaf. */
    public void addRow(Row row, boolean showChildren)
    {
        row.mOwner = this;
        if (!showChildren)
            row.setCanHaveChildren(false);
        mTopRows.add(row);
        changed();
    }

    public void removeAllRows()
    {
        for (Row row : mTopRows)
            row.mOwner = null;
        mTopRows.clear();
        mSelection.set(new BitSet());
        changed();
    }

    /** The shown rows, in order (a copy). */
    public List<Row> getRows()
    {
        rebuild();
        return new ArrayList<>(mRows);
    }

    public int getRowCount()
    {
        rebuild();
        return mRows.size();
    }

    public Row getRowAtIndex(int index)
    {
        rebuild();
        return index >= 0 && index < mRows.size() ? mRows.get(index) : null;
    }

    /** The index of a shown row, or -1. */
    public int indexOf(Row row)
    {
        rebuild();
        return mRows.indexOf(row);
    }

    public StdSelection getSelection()
    {
        rebuild();
        return mSelection;
    }

    public List<Row> getSelectionAsList()
    {
        rebuild();
        List<Row> rows = new ArrayList<>();
        for (int i = mSelection.firstSelectedIndex(); i >= 0; i = mSelection.nextSelectedIndex(i + 1))
            rows.add(mRows.get(i));
        return rows;
    }

    /** The selected rows; withoutDescendants leaves out rows under another selected row. */
    public List<Row> getSelectionAsList(boolean withoutDescendants)
    {
        List<Row> rows = getSelectionAsList();
        if (!withoutDescendants)
            return rows;
        Set<Row> selected = Collections.newSetFromMap(new IdentityHashMap<>());
        selected.addAll(rows);
        List<Row> result = new ArrayList<>();
        for (Row row : rows)
        {
            Row parent = row.getParent();
            while (parent != null && !selected.contains(parent))
                parent = parent.getParent();
            if (parent == null)
                result.add(row);
        }
        return result;
    }

    /** Selects every shown row. */
    public void select()
    {
        int count = getRowCount();
        if (count > 0)
            mSelection.select(0, count - 1, false);
    }

    /** Selects the row, adding it to the selection when add. */
    public void select(Row row, boolean add)
    {
        mSelection.select(indexOf(row), add);
    }

    public void select(Collection<? extends Row> rows, boolean add)
    {
        rebuild();
        BitSet bits = new BitSet();
        if (add)
            for (int i = mSelection.firstSelectedIndex(); i >= 0; i = mSelection.nextSelectedIndex(i + 1))
                bits.set(i);
        for (Row row : rows)
        {
            int index = mRows.indexOf(row);
            if (index >= 0)
                bits.set(index);
        }
        mSelection.set(bits);
        selectionChanged();
    }

    public void deselect()
    {
        mSelection.deselect();
    }

    /** Sorts the rows by the columns' sort criteria (children as they show). */
    public void sort()
    {
        mSortStamp++;
        Comparator<Row> comparator = comparator();
        if (comparator != null)
            mTopRows.sort(comparator);
        changed();
    }

    public Object getUserRef()
    {
        return mUserRef;
    }

    public void setUserRef(Object userRef)
    {
        mUserRef = userRef;
    }

    /** Rows or columns changed. */
    void changed()
    {
        if (mRebuilding)
            return;
        mDirty = true;
        if (mOutline != null)
            mOutline.modelChanged();
    }

    private void selectionChanged()
    {
        if (mOutline != null && mSelection.canNotify())
            mOutline.fireSelectionChanged();
    }

    private Comparator<Row> comparator()
    {
        List<Column> columns = new ArrayList<>();
        for (Column column : mColumns)
            if (column.getHeaderCell().getSortPriority() >= 0)
                columns.add(column);
        if (columns.isEmpty())
            return null;
        columns.sort(Comparator.comparingInt(c -> c.getHeaderCell().getSortPriority()));
        return (a, b) -> {
            for (Column column : columns)
            {
                int result = column.getRowCell(a).compare(a, b, column);
                if (result != 0)
                    return column.getHeaderCell().isAscending() ? result : -result;
            }
            return 0;
        };
    }

    /** Lists the shown rows again, keeping the selected ones selected. */
    private void rebuild()
    {
        if (!mDirty)
            return;
        mRebuilding = true;
        try
        {
            Set<Row> selected = Collections.newSetFromMap(new IdentityHashMap<>());
            for (int i = mSelection.firstSelectedIndex(); i >= 0 && i < mRows.size(); i = mSelection.nextSelectedIndex(i + 1))
                selected.add(mRows.get(i));
            int count = mSelection.getCount();
            mRows.clear();
            Comparator<Row> comparator = comparator();
            for (Row row : mTopRows)
                list(row, comparator);
            BitSet bits = new BitSet();
            for (int i = 0; i < mRows.size(); i++)
                if (selected.contains(mRows.get(i)))
                    bits.set(i);
            mSelection.set(bits);
            mDirty = false;
            if (bits.cardinality() != count)
                selectionChanged();
        }
        finally
        {
            mRebuilding = false;
        }
    }

    private void list(Row row, Comparator<Row> comparator)
    {
        mRows.add(row);
        if (!row.isOpen() || !row.canHaveChildren())
            return;
        List<Row> children = row.getChildList();
        if (comparator != null && row.mSortStamp != mSortStamp)
        {
            children.sort(comparator);
            row.mSortStamp = mSortStamp;
        }
        for (Row child : children)
            list(child, comparator);
    }
}
