/*
 * Shows a growing log of text lines in a single-column SWT table and keeps the lines themselves in
 * a list. add stores a line, widens the column when the line is wider than any before, appends a
 * row and scrolls to it unless scroll lock is on. The label provider then maps each row's index
 * back to its stored text. Selected rows can be read as text, dragged out as plain text, or
 * exposed as an ITextSelection built fresh on each getSelection call. Stored lines and table rows
 * must stay in step.
 */
package com.belbelio.debugger.views.history;

import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Table view backed by a list of strings. The class is its own content and label provider, so each
 * row's element is an Integer index into mStorage, and the row text is looked up from that index.
 */
public class HistoryList implements IHistoryList, IStructuredContentProvider, ITableLabelProvider, ISelectionProvider
{

    private TableViewer mTableViewer;
    /**
     * Every line ever added, in order; a row's Integer element is its position here.
     */
    ArrayList<String> mStorage = new ArrayList<String>();
    Table mTable;
    private boolean mScrollLock = false;
    /**
     * Parent that holds only the table, carrying the TableColumnLayout that sets the column width.
     */
    private Composite mTableComposite;
    /**
     * Column width in pixels. It starts at 1000 and only grows as wider lines arrive, so the
     * horizontal scrollbar covers the longest line.
     */
    private int mWidth = 1000;

    public HistoryList( Composite control )
    {
        // The table gets its own composite because a TableColumnLayout lays out the single table
        // it contains.
        mTableComposite = new Composite( control, SWT.NONE );
        mTableViewer = new TableViewer( mTableComposite, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI );
        mTableViewer.setContentProvider(this);
        mTableViewer.setLabelProvider(this);
        mTable = mTableViewer.getTable();
        TableColumnLayout tableColumnLayout = new TableColumnLayout();
        // This is the only column ever created, so getColumn(0) in add always finds it.
        TableColumn singleColumn = new TableColumn(mTableViewer.getTable(), SWT.NONE);
        // A fixed pixel width rather than a weight, so rows wider than the view scroll
        // horizontally.
        tableColumnLayout.setColumnData( singleColumn, new ColumnPixelData( mWidth, true, true ) );
        mTableComposite.setLayout( tableColumnLayout );
        // Enable drag support on the table
        Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
        // The listener reads the table directly, so a drag carries the selection as it stands when
        // the drag starts and the data is requested.
        DragSourceListener listener = new DragSourceListener() {
            
            @Override
            public void dragStart( DragSourceEvent event )
            {
                // Only start the drag if there's a selection
                if ( mTable.getSelectionCount() == 0 ) event.doit = false;
            }
            
            @Override
            public void dragSetData( DragSourceEvent event )
            {
                // The drop target receives the same text getSelectionText returns, with one
                // separator after each selected line.
                String text = getSelectionText();
                event.data = text;
            }
            
            // Nothing happens after the drop, because a copy leaves the source rows untouched.
            @Override
            public void dragFinished( DragSourceEvent event )
            {
            }
        };
        // Drags only copy, and the payload is the selected lines as plain text.
        mTableViewer.addDragSupport( DND.DROP_COPY, types, listener );

    }

    /**
     * The menu is attached to the inner table, so it appears over the rows.
     */
    public void setMenu( Menu menu )
    {
        mTable.setMenu( menu );
    }

    /**
     * Registers with the table viewer's own selection events, not with the list that
     * addSelectionChangedListener fills.
     */
    public void addSelectionListener(ISelectionChangedListener listener )
    {
        mTableViewer.addSelectionChangedListener( listener );
    }
    
    @Override
    public void add( String string )
    {
        String lineSeparator = System.getProperty("line.separator");
        // A trailing platform line separator is stripped, because the selection text adds its own
        // separator after every line. The separator is used as a regex; "\n" and "\r\n" contain no
        // special characters.
        string = string.replaceAll(lineSeparator + "$", "");
        mStorage.add(string);
        // The new row's element is the index the line was stored at, for example 0 for the first
        // line and 4 for the fifth.
        Integer item = mStorage.size() - 1;
        // The line is always stored, but rows are only added while the table exists. Lines added
        // after disposal never become rows.
        if(mTableViewer.getControl() != null && !mTableViewer.getControl().isDisposed()) {
            // Adds 30 pixels of padding. A 640-pixel line gives a 670-pixel column, which is
            // applied only if it exceeds the current width.
            int width = TextMeasurer.getExtent(mTable.getFont(), string).x + 30;
            if(width > mWidth) {
                mWidth = width;
                // This is the layout set on the table's composite in the constructor.
                TableColumnLayout layout = (TableColumnLayout)mTableComposite.getLayout();
                layout.setColumnData(mTable.getColumn(0), new ColumnPixelData(width, true, true));
                // Relayout so the new width applies before the row is added and revealed.
                mTableComposite.layout( true );
            }
            mTableViewer.add(item);
            // With scroll lock on, lines are still added but the view stays where the user left
            // it.
            if(!mScrollLock) {
                mTableViewer.reveal(item);
            }
        }
    }

    @Override
    public void setBackground(Color color)
    {
        // Colors, fonts and focus are applied only while the table is alive; calls after disposal
        // are silently dropped.
        if(mTable != null && !mTable.isDisposed()) {
            mTable.setBackground(color);
        }
    }

    @Override
    public void setForeground(Color color)
    {
        if(mTable != null && !mTable.isDisposed()) {
            mTable.setForeground(color);
        }
    }
    
    @Override
    public void setFont(Font font)
    {
        if(mTable != null && !mTable.isDisposed()) {
            mTable.setFont(font);
        }
    }

    @Override
    public void setFocus()
    {
        if(mTable != null && !mTable.isDisposed()) {
            mTable.setFocus();
        }
    }

    @Override
    public Object[] getElements( Object inputElement )
    {
        // Elements are the indices 0..size-1, matching the Integers that add passes to the viewer.
        int size = mStorage.size();
        Integer[] elements = new Integer[size];
        for(int i = 0;i < size;i++) {
            elements[i] = i;
        }
        return elements;
    }

    @Override
    public void dispose()
    {
    }

    @Override
    public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
    {
    }

    @Override
    public Image getColumnImage( Object element, int columnIndex )
    {
        return null;
    }

    @Override
    public String getColumnText( Object element, int columnIndex )
    {
        // There is only one column, so the index is ignored, and the element, an Integer row
        // index, picks the stored line.
        return mStorage.get((Integer)element);
    }

    @Override
    public void addListener( ILabelProviderListener listener )
    {
    }

    @Override
    public boolean isLabelProperty( Object element, String property )
    {
        // Returning false means no property change ever forces a row label to be refreshed.
        return false;
    }

    @Override
    public void removeListener( ILabelProviderListener listener )
    {
    }
    
    @Override
    public int[] getSelectionIndices()
    {
        if(mTable != null && !mTable.isDisposed()) {
            return mTable.getSelectionIndices();
        }
        // Returns an empty array, not null, once the table is gone.
        return new int[0];
    }
    
    public String getSelectionText()
    {
        // Sorted so the text follows list order, not click order. Every line, the last included,
        // ends with the platform separator, and an empty selection gives "".
        int[] array = mTable.getSelectionIndices();
        Arrays.sort( array );
        StringBuilder sb = new StringBuilder();
        for ( int index : array )
        {
            sb.append( mStorage.get( index ) );
            sb.append( System.getProperty("line.separator") );
        }
        String text = sb.toString();
        return text;
    }
    
    public String getAllText()
    {
        // Counts table rows, not stored lines, and joins them with "\n" rather than the platform
        // separator.
        int receiverCount = (mTable.getItemCount());
        // With rows a, b and c, the result is a, b and c, each followed by a newline character,
        // the last one included.
        int[] array = new int[receiverCount];
        for ( int i = 0; i < receiverCount; i++ )
        {
            array[i]= i;
        }

        StringBuilder sb = new StringBuilder();
        for ( int index : array )
        {
            sb.append( mStorage.get( index ) );
            sb.append( "\n" );
        }
        String text = sb.toString();
        return text;
    }

    public void setScrollLock( boolean scrollLock )
    {
        mScrollLock = scrollLock;
    }

    public void clear()
    {
        // Storage and rows are emptied together so row indices keep matching positions in
        // mStorage.
        mStorage.clear();
        if(mTable != null && !mTable.isDisposed()) {
            mTable.removeAll();
        }
    }
    
    public Control getControl()
    {
        // Returns the table itself rather than the composite around it.
        return mTable;
    }

    /**
     * Listeners added through the ISelectionProvider methods; access is synchronized on the list
     * itself.
     */
    private ArrayList<ISelectionChangedListener> mSelectionChangedListeners = new ArrayList<>();
    
    @Override
    public void addSelectionChangedListener( ISelectionChangedListener listener )
    {
        synchronized ( mSelectionChangedListeners )
        {
            mSelectionChangedListeners.add(listener);
            
        }
    }
    
    @Override
    public ISelection getSelection()
    {
        // Takes a fresh snapshot of the current table selection on every call.
        return new MyList2TextSelection();
    }
    
    @Override
    public void removeSelectionChangedListener( ISelectionChangedListener listener )
    {
        synchronized ( mSelectionChangedListeners )
        {
            mSelectionChangedListeners.remove(listener);
        }
    }
    
    @Override
    public void setSelection( ISelection selection )
    {
    }
    
    public void selectAll()
    {
        // Selects every row directly on the table; SWT raises no selection event for this
        // programmatic call.
        mTable.selectAll();
    }
    
    /**
     * Snapshot of the table selection taken when it is built. Its text and its first and last row
     * do not follow later selection changes.
     */
    public class MyList2TextSelection implements ITextSelection
    {

        /**
         * Selected lines joined in row order, each followed by the platform separator.
         */
        private String mText;
        /**
         * First and last selected row indices, or -1 when nothing is selected. Rows between them
         * need not all be selected.
         */
        private int startLine = -1;
        private int endLine = -1;

        /**
         * Built on every getSelection call, so each snapshot reads mTable and mStorage as they are
         * at that moment. Row indices index straight into mStorage.
         */
        public MyList2TextSelection()
        {
            int[] array = mTable.getSelectionIndices();
            // With selected rows [4, 2, 7], the sort gives [2, 4, 7]. startLine is then 2 and
            // endLine 7, even though rows 3, 5 and 6 are not selected.
            Arrays.sort( array );
            StringBuilder sb = new StringBuilder();
            for ( int index : array )
            {
                if ( startLine < 0 ) startLine = index;
                endLine = index;
                sb.append( mStorage.get( index ) );
                sb.append( System.getProperty("line.separator") );
            }
            mText = sb.toString();
        }

        @Override
        public int getEndLine()
        {
            return endLine;
        }

        @Override
        public int getLength()
        {
            // Counts characters, including one separator per line.
            return mText.length();
        }

        @Override
        public int getOffset()
        {
            // There's no similar concept for MyList
            return -1;
        }

        @Override
        public int getStartLine()
        {
            return startLine;
        }

        @Override
        public String getText()
        {
            return mText;
        }

        @Override
        public boolean isEmpty()
        {
            // A selection made only of empty lines is not empty here, because each line still
            // contributes a separator. Only a selection with no rows gives true.
            if(mText == null || mText.isEmpty()) return true;
            return false;
        }
        
    }

}
