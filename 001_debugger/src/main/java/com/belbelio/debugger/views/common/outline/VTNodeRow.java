/*
 * Adapts one VTNode to an outline row. It takes column text, images, tooltips, editors and special
 * value cells from the node and its value, and writes edits to the name, value and element count
 * back to the node. Child rows are built lazily from the node's children. A formatter change is
 * stored on the node, and when the parent is an array it is pushed to every element row, passing
 * through element-group nodes. Whether data is unavailable, write-only or writable decides the
 * row's cell, text, image and whether it can expand. Context-menu calls go to the node when it is
 * a contributor.
 */
package com.belbelio.debugger.views.common.outline;

import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.model.BaseValue;
import com.belbelio.debugger.model.VTNode;
import com.belbelio.debugger.model.VTNode.NodeType;
import com.belbelio.debugger.model.ValueUtils;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.text.CNumberFormat;
import com.belbelio.debugger.text.CStringFormat;
import com.belbelio.debugger.text.DataFormatter;
import com.belbelio.debugger.views.common.CountEditor;
import com.belbelio.debugger.views.variables.VariableEditor;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenu;
import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenuContributor;
import com.belbelio.eclipse.toolkit.widget.outline.Cell;
import com.belbelio.eclipse.toolkit.widget.outline.CellEditor;
import com.belbelio.eclipse.toolkit.widget.outline.Column;
import com.belbelio.eclipse.toolkit.widget.outline.Outline;
import com.belbelio.eclipse.toolkit.widget.outline.Row;
import com.belbelio.eclipse.toolkit.widget.outline.TextCell;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Row to display a {@link VTNode}
 */
public class VTNodeRow extends FormattableRow implements NodeTransferSource,ContextMenuContributor
{
    /**
     * These cells are shared by every row; each picks its colors from its arguments, so it holds
     * no per-row state.
     */
    private static TextCell TEXT_CELL=new FreezableTextCell(SWT.CENTER);
    private static TextCell ERROR_CELL=new ErrorTextCell();
    private static TextCell WARNING_CELL=new WarningTextCell();
    private static TextCell WRITE_ONLY_CELL=new WriteOnlyCell();
    private VTNode          mNode;
    /**
     * Stays true until getChildList first runs, so the child rows are built at most once.
     */
    private boolean         mCreateChildren=true;

    public VTNodeRow(VTNode node)
    {
        mNode=node;
        // Only VALUE nodes carry a formatter here; other node types keep the row's default.
        if(mNode.getNodeType()==VTNode.NodeType.VALUE)
        {
            setFormatter(mNode.getFormatter());
        }

        // isWritable is false when data is unavailable and the value is not write-only, so such a
        // row cannot expand even if its node can. The overridden setOpen also calls expandNode, so
        // a row whose data is unavailable marks its node collapsed when built.
        boolean canHaveChildren=mNode.isExpandable()&&isWritable(); // data unavailable children not viewable
        setCanHaveChildren(canHaveChildren);
        setOpen(canHaveChildren&&mNode.isExpanded());
    }

    public VTNode getNode()
    {
        return(mNode);
    }

    @Override
    protected ArrayList<Row> getChildList()
    {
        ArrayList<Row> children=super.getChildList();
        // Children the node gains after this first call never get rows of their own.
        if(mCreateChildren)
        {
            // child rows are created only once, on first access
            mCreateChildren=false;
            for(VTNode child : mNode.getChildren())
            {
                addChild(new VTNodeRow(child));
            }

        }

        return(children);
    }

    @Override
    public boolean setFormatter(DataFormatter formatter)
    {
        // The superclass applies the formatter first. A VTNodeRow parent may then spread it to
        // sibling elements. The node keeps getFormatter(), the row's resulting formatter, rather
        // than the argument.
        boolean setFormatter=super.setFormatter(formatter);
        Row p=getParent();
        if(p instanceof VTNodeRow)
        {
            ((VTNodeRow)p).setChildFormatter(formatter);
        }
        mNode.setFormatter(getFormatter());
        return(setFormatter);
    }

    private void setChildFormatter(DataFormatter formatter)
    {
        // An element group forwards the change to its own parent, so the array above the group
        // handles it. For example, element → group → array: the array records the element
        // formatter and walks down through every group to each element row. Parents that are
        // neither arrays nor groups leave their other children unchanged.
        NodeType n=mNode.getNodeType();
        if(n==NodeType.ELEMENT_GROUP)
        {
            Row p=getParent();
            if(p instanceof VTNodeRow)
            {
                ((VTNodeRow)p).setChildFormatter(formatter);
            }
        }
        else if(mNode.isArray())
        {
            mNode.setElementFormatter(formatter);
            setChildrenFormatter(formatter);
        }
    }

    private void setChildrenFormatter(DataFormatter formatter)
    {
        List<Row> children=getChildren();

        for(Row r : children)
        {
            if(r instanceof VTNodeRow)
            {
                VTNodeRow child=(VTNodeRow)r;
                NodeType nt=child.mNode.getNodeType();
                if(nt==NodeType.ELEMENT_GROUP)
                {
                    child.setChildrenFormatter(formatter);
                }
                else
                {
                    // superSetFormatter is used rather than setFormatter, which would call back
                    // into this parent and recurse.
                    child.superSetFormatter(formatter);
                }
            }
        }
    }

    private void superSetFormatter(DataFormatter formatter)
    {
        DataFormatter oldFormatter=getFormatter();
        // An identity check that skips a formatter already in place; the node's stored formatter
        // is not touched on this path.
        if(oldFormatter!=formatter)
        {
            super.setFormatter(formatter);
        }
    }

    @Override
    protected DataFormatter[] getFormattersInternal()
    {
        if(mNode.getNodeType()==VTNode.NodeType.VALUE)
        {
            // The formatters offered depend on the value; nodes that are not VALUE nodes offer
            // none.
            return(ValueUtils.getFormatters(mNode.getValue()));
        }

        return(new DataFormatter[0]);
    }

    @Override
    public boolean hasSpecialValueCell()
    {
        // True for nodes that are not VALUE nodes, for the default formatter or for unavailable
        // data; getSpecialValueCell then picks the cell.
        if(mNode.getNodeType()!=VTNode.NodeType.VALUE||
                (getFormatter() instanceof DefaultDataFormatter)||dataUnavailable())
        {
            return(true);
        }
        return(false);
    }

    @Override
    public Cell getSpecialValueCell()
    {
        // Order matters: a write-only value also counts as unavailable, so it must be tested
        // before the warning case or it would never get its own cell.
        if(mNode.isErrorMessage())
        {
            return(ERROR_CELL);
        }
        else if(isWriteOnly())
        {
            return(WRITE_ONLY_CELL);
        }
        else if(dataUnavailable())
        {
            return(WARNING_CELL);
        }

        return(TEXT_CELL);
    }

    @Override
    public boolean canEdit(Column column)
    {
        if(mNode.getNodeType()==VTNode.NodeType.VALUE)
        {
            // The column ID is used as an ordinal of ValueTreeColumns; an ID outside the enum's
            // range throws ArrayIndexOutOfBoundsException.
            switch(ValueTreeColumns.values()[column.getID()])
            {
                case NAME:
                    return(mNode.isExpression());
                case VALUE:
                {
                    BaseValue value=mNode.getValue();
                    return(value.isWritable());
                }
                case COUNT:
                    return(mNode.isElementCountModifiable());
                default:
                    break;
            }
        }

        return(false);
    }

    public boolean isErrorMessage(Column column)
    {
        // Only the VALUE column can carry an error. Any other column prints this method's stack
        // frame to standard output and returns false.
        switch(ValueTreeColumns.values()[column.getID()])
        {
            case VALUE:
                return(mNode.isErrorMessage());

            default:
                System.out.println("PING: "+new Throwable().getStackTrace()[0]); //$NON-NLS-1$
                return(false);
        }
    }

    public boolean isWarningMessage()
    {
        return(dataUnavailable());
    }

    private boolean dataUnavailable()
    {
        // Only displayable values are checked. With a C-string formatter only null string bytes
        // count as unavailable. Otherwise null or zero-length raw bytes do; for example, a raw
        // value of length 0 is unavailable. A null or non-displayable value is never reported as
        // unavailable.
        BaseValue v=mNode.getValue();
        if(v!=null)
        {
            if(v.isDisplayable())
            {
                if(getFormatter() instanceof CStringFormat)
                {
                    byte[] bytes=v.getStringBytes();
                    if(bytes==null)
                    {
                        return(true);
                    }
                }
                else
                {
                    byte[] bytes=v.getRawValue();
                    if((bytes==null)||(bytes.length==0))
                    {
                        return(true);
                    }
                }
            }
        }

        return(false);
    }

    public boolean isWriteOnly()
    {
        // Write-only means no data could be shown and the value is writable but not readable.
        if(dataUnavailable())
        {
            BaseValue v=mNode.getValue();
            if(v!=null)
            {
                return(v.isWritable()&&!v.isReadable());
            }
        }

        return(false);
    }

    @Override
    public CellEditor createCellEditor(Outline outline,Column column)
    {
        // Only VALUE and COUNT columns get an editor; any other column yields null, and canEdit
        // keeps those from being edited.
        switch(ValueTreeColumns.values()[column.getID()])
        {
            case VALUE:
                return(new VariableEditor(outline,this,column));
            case COUNT:
                return(new CountEditor(outline,this,column));
            default:
                break;
        }

        return(null);
    }

    @Override
    public int getBitSize()
    {
        if(mNode.getNodeType()==VTNode.NodeType.VALUE)
        {
            BaseValue value=mNode.getValue();
            return((int)value.getSize());
        }

        return(0);
    }

    @Override
    public byte[] getBytes()
    {
        if(mNode.getNodeType()==VTNode.NodeType.VALUE)
        {
            BaseValue value=mNode.getValue();
            // The byte source follows the same formatter rule that dataUnavailable uses, so both
            // look at the same bytes.
            if(getFormatter() instanceof CStringFormat)
            {
                return(value.getStringBytes());
            }
            return(value.getRawValue());
        }

        return(null);
    }

    @Override
    public boolean isReadingBytes()
    {
        return(false);
    }

    @Override
    protected void setExpression(String expr)
    {
        if(mNode.getNodeType()==VTNode.NodeType.VALUE)
        {
            mNode.setExpression(expr);
        }
    }

    @Override
    public boolean wasUpdated()
    {
        if(mNode.getNodeType()==VTNode.NodeType.VALUE)
        {
            return(mNode.getValue().isChanged());
        }

        return(false);
    }

    @Override
    public String getToolTipText(Column column)
    {
        // NAME and GUI_NAME share the node's tooltip. TYPE, ACCESS and SIZE return an empty string
        // instead of the superclass tooltip. Any remaining column defers to the superclass.
        if(column.getID()==ValueTreeColumns.NAME.ordinal())
        {
            return(mNode.getToolTipText());
        }
        else if(column.getID()==ValueTreeColumns.GUI_NAME.ordinal())
        {
            return(mNode.getToolTipText());
        }
        else if(column.getID()==ValueTreeColumns.TYPE.ordinal())
        {
            return(""); //$NON-NLS-1$
        }
        else if(column.getID()==ValueTreeColumns.ACCESS.ordinal())
        {
            return(""); //$NON-NLS-1$
        }
        else if(column.getID()==ValueTreeColumns.SIZE.ordinal())
        {
            return(""); //$NON-NLS-1$
        }
        else if(column.getID()==ValueTreeColumns.VALUE.ordinal())
        {
            String tooltip=mNode.getValueToolTip();
            if(tooltip!=null)
            {
                return(tooltip);
            }
            return(""); //$NON-NLS-1$
        }

        return(super.getToolTipText(column));
    }

    @Override
    public String getDataAsText(Column column)
    {
        BaseValue nodeValue=mNode.getValue();

        ValueTreeColumns vtc=ValueTreeColumns.values()[column.getID()];

        switch(vtc)
        {
            case NAME:
                return(mNode.getName());

            case VALUE:
            {
                // A non-null alternate string outranks everything else. When there is no value,
                // the alternate string is returned even if it is null.
                String alternateStr=mNode.getAlternateValueString();

                if(nodeValue==null)
                {
                    return(alternateStr);
                }
                if(alternateStr!=null)
                {
                    return(alternateStr);
                }
                // Write-only is tested before unavailable because every write-only value also
                // counts as unavailable.
                if(isWriteOnly())
                {
                    return(VTNodeRow_LS.WRITE_ONLY);
                }
                if(dataUnavailable())
                {
                    return(VTNodeRow_LS.UNAVAILABLE);
                }
                if(nodeValue.isDisplayable())
                {
                    return(getFormattedValue());
                }

                // A value that has data but is not displayable shows an empty cell.
                return(""); //$NON-NLS-1$
            }

            default:
                // Other columns are filled only for VALUE nodes. COUNT without an element count,
                // and every column of other node types, fall through to the empty string.
                if(mNode.getNodeType()==VTNode.NodeType.VALUE)
                {
                    BaseValue value=nodeValue;

                    switch(vtc)
                    {
                        case GUI_NAME:
                            return(value.getDisplayName());
                        case TYPE:
                            return(value.getTypeName());
                        case COUNT:
                            if(mNode.hasElementCount())
                            {
                                return(Long.toString(mNode.getElementCount()));
                            }
                            break;
                        case SIZE:
                            return(Integer.toString(getBitSize()));
                        case LOCATION:
                            return(value.getFormattedLocation());
                        case ACCESS:
                            return(value.getAccess());
                        default:
                            break;
                    }
                }
                break;
        }

        return(""); //$NON-NLS-1$
    }

    public double getDataAsDouble(Column column)
    {
        return(0);
    }

    @Override
    public long getDataAsLong(Column column)
    {
        // Raw bytes are turned into a long by CNumberFormat.bytesToLong; null or empty bytes, or a
        // node that is not a VALUE node, give 0.
        if(mNode.getNodeType()==VTNode.NodeType.VALUE)
        {
            byte[] bytes=mNode.getValue().getRawValue();

            if(bytes!=null&&bytes.length>0)
            {
                return(com.belbelio.debugger.text.CNumberFormat.bytesToLong(bytes));
            }
        }
        return(0);
    }

    @Override
    public void setData(Column column,Object data)
    {
        // Data is cast to String for every handled column; the outline is expected to pass editor
        // text.
        ValueTreeColumns vtc=ValueTreeColumns.values()[column.getID()];

        switch(vtc)
        {
            case NAME:
                if(mNode.isExpression())
                {
                    mNode.changeName((String)data);
                }
                break;

            case VALUE:
                if(mNode.getNodeType()==VTNode.NodeType.VALUE)
                {
                    setValue((String)data);
                }
                break;

            case COUNT:
                if(mNode.getNodeType()==VTNode.NodeType.VALUE&&mNode.isElementCountModifiable())
                {
                    String text=(String)data;

                    // Count text that fails unsigned validation is dropped and the node's element
                    // count stays as it was.
                    if(CNumberFormat.UNSIGNED.isValid(text))
                    {
                        mNode.changeElementCount(CNumberFormat.UNSIGNED.parse(text,63));
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void setOpen(boolean open)
    {
        // The node's expansion state is updated before the row's, so the model matches the row
        // state this call sets. This also applies to the call made from the constructor.
        mNode.expandNode(open);
        super.setOpen(open);
    }

    @Override
    public Image getImage(Column column)
    {
        if(column.getID()==ValueTreeColumns.NAME.ordinal())
        {
            // A watchpoint image for this node on the current connection takes priority over every
            // other NAME image.
            Image wpImage=ConnectionManager.getInstance().getWatchpointModel().getWatchpointImageFor(
                    ConnectionManager.getInstance().getCurrentConnection(),mNode);

            if(wpImage!=null)
            {
                return(wpImage);
            }

            BaseValue value=mNode.getValue();
            if(value!=null)
            {
                // A node with a value gets a double dot if expandable and a single dot if not. The
                // disabled variant is used when the row is not writable.
                if(mNode.isExpandable())
                {
                    if(isWritable())
                    {
                        return(DebuggerPlugin.getImage("GreenDotX2.png")); //$NON-NLS-1$
                    }
                    return(DebuggerPlugin.getImage("GreenDotX2Disabled.png")); //$NON-NLS-1$
                }

                if(isWritable())
                {
                    return(DebuggerPlugin.getImage("GreenDot.gif")); //$NON-NLS-1$
                }
                return(DebuggerPlugin.getImage("GreenDotDisabled.png")); //$NON-NLS-1$
            }

            // Nodes without a value are drawn by node type; any type not listed gets the folder
            // image.
            switch(mNode.getNodeType())
            {
                case COMPILATION_UNIT:
                    return(DebuggerPlugin.getImage("File.gif")); //$NON-NLS-1$
                case ELEMENT_GROUP:
                case PENDING:
                case NEW_EXPRESSION:
                case UNAVAILABLE:
                    return(DebuggerPlugin.getImage("GreenDot.gif")); //$NON-NLS-1$
                case EXPRESSION_ERROR:
                    return(DebuggerPlugin.getImage("TraceError.png")); //$NON-NLS-1$
                default:
                    return(DebuggerPlugin.getImage("Folder.gif")); //$NON-NLS-1$
            }
        }

        return(super.getImage(column));
    }

    private boolean isWritable()
    {
        // False only when data is unavailable and the value is not write-only. Readable,
        // non-displayable and write-only values all count as writable.
        if(dataUnavailable()&&!isWriteOnly())
        {
            return(false);
        }
        return(true);
    }

    public boolean hasExpressionTransfer()
    {
        // A transfer exists for any node with a value, and also for expression-error and
        // register-group nodes that have no value.
        BaseValue nodeValue=mNode.getValue();
        if(nodeValue!=null)
        {
            return(true);
        }

        switch(mNode.getNodeType())
        {
            case EXPRESSION_ERROR:
                return(true);
            case REGISTER_GROUP:
                return(true);
            default:
                break;
        }

        return(false);
    }

    @Override
    public NodeTransferObject getNodeTransfer()
    {
        return(mNode.getNodeTransferObject());
    }

    //
    // ContextMenuContributor support
    //

    @Override
    public void cleanup(ContextMenu cm)
    {
        // Every contributor call is forwarded to the node only when the node itself implements
        // ContextMenuContributor; otherwise the row adds nothing.
        if(mNode instanceof ContextMenuContributor)
        {
            @SuppressWarnings("hiding")
            ContextMenuContributor cmc=(ContextMenuContributor)mNode;
            cmc.cleanup(cm);
        }
    }

    public int getPriority()
    {
        return(0);
    }

    @Override
    public void handleCommand(ContextMenu cm,MenuItem item,String menuID,String commandID)
    {
        if(mNode instanceof ContextMenuContributor)
        {
            @SuppressWarnings("hiding")
            ContextMenuContributor cmc=(ContextMenuContributor)mNode;
            cmc.handleCommand(cm,item,menuID,commandID);
        }
    }

    @Override
    public void prepareMenu(ContextMenu cm)
    {
        if(mNode instanceof ContextMenuContributor)
        {
            @SuppressWarnings("hiding")
            ContextMenuContributor cmc=(ContextMenuContributor)mNode;
            cmc.prepareMenu(cm);
        }
    }

    private static final class ErrorTextCell extends FreezableTextCell
    {
        ErrorTextCell()
        {
            super(SWT.CENTER);
        }

        @Override
        public Color getForegroundColor(Device device,boolean isSelected,boolean hasFocus,Row row,Column column)
        {
            // Unselected error text is red; selected text uses the system text color, which
            // depends on focus.
            if(!isSelected)
            {
                return(Colors.getSystemRed());
            }

            return(Colors.getSystemText(isSelected&&hasFocus));
        }
    }

    private static final class WarningTextCell extends FreezableTextCell
    {
        WarningTextCell()
        {
            super(SWT.CENTER);
        }

        @Override
        public Color getForegroundColor(Device device,boolean isSelected,boolean hasFocus,Row row,Column column)
        {
            // Unavailable data is drawn in dark gray when not selected, which sets it apart from
            // normal values.
            if(!isSelected)
            {
                return(Colors.getSystemDarkGray());
            }

            return(Colors.getSystemText(isSelected&&hasFocus));
        }
    }

    private static final class WriteOnlyCell extends FreezableTextCell
    {
        WriteOnlyCell()
        {
            super(SWT.CENTER);
        }

        @Override
        public Color getForegroundColor(Device device,boolean isSelected,boolean hasFocus,Row row,Column column)
        {
            if(!isSelected)
            {
                return(Colors.getSystemDarkGray());
            }

            return(Colors.getSystemText(isSelected&&hasFocus));
        }

        @Override
        public Color getNonFrozenBackgroundColor(Device device,boolean isSelected,boolean hasFocus,Row row,
                Column column)
        {
            // Unselected write-only cells get a white background; selected ones return null.
            if(!isSelected)
            {
                return(Colors.getSystemWhite());
            }

            return(null);
        }

        public boolean handleClick(Outline outline,Point where,int modifiers,int action,Rectangle bounds,Row row,
                Column column)
        {
            // Action 1 on a FormattableRow puts that row's editor for the column into the outline
            // right away, so a write-only value with nothing to show can still be entered.
            // Returning true reports the click as handled.
            if(row instanceof FormattableRow)
            {
                if(action==1)
                {
                    FormattableRow fr=(FormattableRow)row;

                    outline.setEditor(fr.createCellEditor(outline,column));
                    return(true);
                }
            }

            return(false);
        }
    }
}
