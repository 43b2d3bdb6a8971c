/*
 * Outline widget for debugger views that adds drag support and a frozen display state. When a drag
 * starts it publishes the current selection in two forms: as a local selection, and as node
 * transfer objects taken from the selected rows that can supply one. Freezing paints the widget
 * and every row with the frozen colour, and unfreezing restores the background captured at
 * construction.
 */
package com.belbelio.debugger.views.common.outline;

import com.belbelio.debugger.views.common.Freezable;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.outline.Outline;
import com.belbelio.eclipse.toolkit.widget.outline.OutlineModel;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

import java.util.ArrayList;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

public class DebugOutline extends Outline implements Freezable
{
    private final LocalSelectionTransfer mlocalSelectionTransfer = LocalSelectionTransfer.getTransfer();
    private final NodeTransfer mNodeTransfer = NodeTransfer.getInstance();
    public static final String DEBUG_OUTLINE_COLUMN_STATE_ATTR = ":DebugOutlineColumnState";
    private boolean mFrozen;
    private Color mNormalBackground;

    public DebugOutline(Composite composite, OutlineModel model, boolean showIndent)
    {
        super(composite, model, showIndent);
        setAutoHideScrollBars(true);

        // Captured once here so that setFrozen(false) can restore it, and background changes made
        // later elsewhere are not picked up.
        mNormalBackground = getBackground();
    }

    @Override
    public void dragStart(DragSourceEvent event)
    {
        // The base class handles the drag first, and the transfers are primed after it.
        super.dragStart(event);

        // set the local transfer's selection to the current selection
        mlocalSelectionTransfer.setSelection(getSelection());

        // record the time of the drag event
        mlocalSelectionTransfer.setSelectionSetTime(event.time & 0xFFFF);

        mNodeTransfer.setTransferObjects(getSelectionAsExpressionTransfer());
    }

    @Override
    public void dragSetData(DragSourceEvent event)
    {
        // The local selection type is served first, and the other types are only checked when it
        // does not match.
        if (mlocalSelectionTransfer.isSupportedType(event.dataType))
        {
            event.data = mlocalSelectionTransfer.getSelection();
            return;
        }
        if (mNodeTransfer.isSupportedType(event.dataType))
        {
            NodeTransferObject[] expressions = getSelectionAsExpressionTransfer();
            // Node data is only offered when at least one selected row yields an object, and
            // otherwise the base class supplies the data.
            if (expressions != null && expressions.length > 0)
            {
                event.data = expressions;
                return;
            }
        }
        super.dragSetData(event);
    }

    @Override
    public void dragFinished(DragSourceEvent event)
    {
        super.dragFinished(event);

        // remove selection from local transfer system
        mlocalSelectionTransfer.setSelection(null);
    }

    /**
     * Rows that do not implement NodeTransferSource, or that return null, are skipped, so the
     * array is never null but may be empty.
     */
    public NodeTransferObject[] getSelectionAsExpressionTransfer()
    {
        ArrayList<NodeTransferObject> expressions = new ArrayList<NodeTransferObject>();
        for (Row row : getModel().getSelectionAsList(false))
        {
            if (row instanceof NodeTransferSource)
            {
                NodeTransferObject ex = ((NodeTransferSource) row).getNodeTransfer();
                if (ex != null)
                {
                    expressions.add(ex);
                }
            }
        }
        return expressions.toArray(new NodeTransferObject[expressions.size()]);
    }

    @Override
    public Color getBackground(int lineNumber, boolean isCursorRow, boolean isFocused)
    {
        // While frozen, every line uses the frozen colour whatever the cursor or focus state.
        if (mFrozen)
        {
            return Colors.getFrozenBackground();
        }

        return super.getBackground(lineNumber, isCursorRow, isFocused);
    }

    @Override
    public boolean isFrozen()
    {
        return mFrozen;
    }

    @Override
    public void setFrozen(boolean frozen)
    {
        mFrozen = frozen;

        if (mFrozen)
        {
            setBackground(Colors.getFrozenBackground());
        }
        else
        {
            setBackground(mNormalBackground);
        }
    }

}
