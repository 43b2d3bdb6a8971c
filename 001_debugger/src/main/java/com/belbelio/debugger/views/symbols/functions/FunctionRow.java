/*
 * Turns one debug symbol into a row of the functions outline, giving each column a number, a text,
 * a tooltip and an icon. The address columns come from the symbol's address ranges, which exist
 * only when the symbol is a block symbol. getFirstRange picks the range with the lowest start, and
 * the start, end and size columns, getSize and isEmpty are all read from that one range. The base
 * address comes from the function symbol instead. That base address is also used to find a
 * breakpoint, which feeds both the name tooltip and the icon.
 */
package com.belbelio.debugger.views.symbols.functions;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.addresses.IAddressRange;
import com.belbelio.debug.core.interfaces.files.IPathString;
import com.belbelio.debug.core.interfaces.sources.ISourceFileName;
import com.belbelio.debug.service.symbols.IBlockSymbol;
import com.belbelio.debug.service.symbols.ICompilationUnitSymbol;
import com.belbelio.debug.service.symbols.IDebugSymbol;
import com.belbelio.debug.service.symbols.IFunctionSymbol;
import com.belbelio.debug.service.symbols.IImageSymbol;
import com.belbelio.debug.service.symbols.IScopeSymbol;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.IMemoryRange;
import com.belbelio.debugger.util.Overlay;
import com.belbelio.debugger.views.breakpoints.BreakpointController;
import com.belbelio.debugger.views.breakpoints.UXPointObject;
import com.belbelio.debugger.views.symbols.AddressRangeComparator;
import com.belbelio.debugger.views.symbols.SymbolRow;
import com.belbelio.eclipse.toolkit.widget.outline.Column;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.swt.graphics.Image;

/**
 * The wrapped symbol node can be a block, scope or function symbol, or none of these, so each
 * accessor below checks the kind it needs and returns null when the check fails.
 */
@SuppressWarnings("restriction")
public class FunctionRow extends SymbolRow implements IMemoryRange
{
    public FunctionRow(ConnectionController aConnection, IDebugSymbol aSymbolNode)
    {
        super(aConnection, aSymbolNode);
    }

    /**
     * Returns null, not an empty collection, for symbols that are not block symbols, so
     * getFirstRange, getToolTipText and containsAddress must all test for null first.
     */
    public Collection<IAddressRange> getAddressRanges()
    {
        IDebugSymbol symbolNode = getSymbolNode();
        if (symbolNode instanceof IBlockSymbol)
        {
            return ((IBlockSymbol)symbolNode).getAddressRanges();
        }

        return null;
    }

    public ICompilationUnitSymbol getCompilationUnitSymbol()
    {
        IDebugSymbol symbolNode = getSymbolNode();
        if (symbolNode instanceof IBlockSymbol)
        {
            return ((IBlockSymbol)symbolNode).getCompilationUnit();
        }

        return null;
    }

    /**
     * Tests IScopeSymbol rather than IBlockSymbol, so a symbol can report an image while having no
     * address ranges or compilation unit.
     */
    public IImageSymbol getImageSymbol()
    {
        IDebugSymbol symbolNode = getSymbolNode();
        if (symbolNode instanceof IScopeSymbol)
        {
            return ((IScopeSymbol)symbolNode).getImage();
        }

        return null;
    }

    public IFunctionSymbol getFunctionSymbol()
    {
        IDebugSymbol symbolNode = getSymbolNode();
        // The null check comes first because isFunctionSymbol is called on the node; the base
        // address, the breakpoint expression and the static test all depend on this method
        // returning non-null.
        if ((symbolNode != null) && symbolNode.isFunctionSymbol())
        {
            return symbolNode.asFunctionSymbol();
        }

        return null;
    }

    public String getBreakpointExpression()
    {
        IFunctionSymbol symbolNode = getFunctionSymbol();
        if (symbolNode != null)
        {
            return symbolNode.getBreakpointExpression();
        }

        return null;
    }

    public String getExpression()
    {
        return getBreakpointExpression();
    }

    @Override
    public long getDataAsLong(Column column)
    {
        // Columns are matched by identity against the FunctionColumns constant held as the
        // column's user reference. Any column not matched, and any missing range or address, falls
        // through to 0, so 0 means both "no value" and address zero.
        if (FunctionColumns.START_ADDRESS == column.getUserRef())
        {
            // Only the lowest-starting range is used: for ranges starting at 0x2000 and 0x1000,
            // this column shows 0x1000 and ignores the rest of the function's code.
            IAddressRange addressRange = getFirstRange();
            if (addressRange != null)
            {
                IAddress address = addressRange.getStart();
                if (address != null)
                {
                    return address.getAddress();
                }
            }
        }
        else if (FunctionColumns.END_ADDRESS == column.getUserRef())
        {
            IAddressRange addressRange = getFirstRange();
            if (addressRange != null)
            {
                IAddress address = addressRange.getEnd();
                if (address != null)
                {
                    return address.getAddress();
                }
            }
        }
        else if (FunctionColumns.BASE_ADDRESS == column.getUserRef())
        {
            // The base address comes from the function symbol, not from the ranges, so it can
            // differ from the start-address column.
            IAddress address = getAddress();
            if (address != null)
            {
                return address.getAddress();
            }
        }
        else if (FunctionColumns.SIZE == column.getUserRef())
        {
            return getSize();
        }

        return 0;
    }

    @Override
    public String getToolTipText(Column column)
    {
        StringBuilder stringBuffer = new StringBuilder();

        if (FunctionColumns.NAME == column.getUserRef())
        {
            String unmangledName = getUnmangledName();
            if (unmangledName != null)
            {
                // Any breakpoint description is appended straight after this text with no
                // separator between them.
                stringBuffer.append(getShortName());
            }

            // Get breakpoint associated with this function (if any).
            UXPointObject breakpoint = getBreakpoint();
            if (breakpoint != null)
            {
                stringBuffer.append(breakpoint.getDescription());
            }
        }
        else if (FunctionColumns.COMPILATION_UNIT == column.getUserRef())
        {
            ICompilationUnitSymbol compilationUnitNode = getCompilationUnitSymbol();
            if (compilationUnitNode != null)
            {
                ISourceFileName sourceFileName = compilationUnitNode.getSourceFileName();
                if (sourceFileName != null)
                {
                    IPathString pathString = sourceFileName.getLocalPathName();
                    if (pathString != null)
                    {
                        // Only the local path name is shown, with the literal prefix "local:" in
                        // front of it.
                        stringBuffer.append("local:" + pathString.toString()); //$NON-NLS-1$
                    }
                }
            }
        }
        else if (FunctionColumns.IMAGE == column.getUserRef())
        {
        }
        else if (FunctionColumns.START_ADDRESS == column.getUserRef() ||
            FunctionColumns.END_ADDRESS == column.getUserRef() ||
            FunctionColumns.SIZE == column.getUserRef())
        {
            // Gather up all of the address ranges that are populated by this function.
            Collection<IAddressRange> ranges = getAddressRanges();
            // Sorting happens on a new list, so the symbol's own collection keeps its order; a
            // null collection becomes an empty list and the loop below adds nothing.
            ArrayList<IAddressRange> addressRanges = (ranges != null)
                ? new ArrayList<IAddressRange>(ranges) : new ArrayList<IAddressRange>();

            // Sort the ranges.
            Collections.sort(addressRanges, new AddressRangeComparator());

            // Append all of the ranges to the tool tip text.
            for (IAddressRange addressRange : addressRanges)
            {
                IAddress startAddress = addressRange.getStart();
                IAddress endAddress = addressRange.getEnd();

                // Two full ranges give "start1 - end1\nstart2 - end2"; a range with no start adds
                // only a newline.
                if ((startAddress != null) && (endAddress != null))
                {
                    stringBuffer.append(startAddress).append(" - ").append(endAddress); //$NON-NLS-1$
                }
                else if (startAddress != null)
                {
                    stringBuffer.append(startAddress);
                }
                stringBuffer.append("\n"); //$NON-NLS-1$
            }

            // Remove extra newline character at end.
            if (stringBuffer.length() > 0)
            {
                // Removes the newline added after the last range; when there are no ranges the
                // buffer is empty and nothing is cut.
                stringBuffer.setLength(stringBuffer.length() - 1);
            }
        }
        else if (FunctionColumns.MANGLED_NAME == column.getUserRef())
        {
        }

        else if (FunctionColumns.BASE_ADDRESS == column.getUserRef())
        {
        }

        // Return null if the string is empty.
        if (stringBuffer.length() == 0)
        {
            // The IMAGE, MANGLED_NAME and BASE_ADDRESS columns add nothing here, so they always
            // end up with a null tooltip.
            return null;
        }

        return stringBuffer.toString();
    }

    @Override
    public String getDataAsText(Column column)
    {
        StringBuilder stringBuffer = new StringBuilder();

        if (FunctionColumns.NAME == column.getUserRef())
        {
            String unmangledName = getUnmangledName();
            // The NAME column prefers the unmangled name and falls back to the short name, which
            // the MANGLED_NAME column shows as it is.
            if (unmangledName == null)
            {
                stringBuffer.append(getShortName());
            }
            else
            {
                stringBuffer.append(unmangledName);
            }
        }
        else if (FunctionColumns.START_ADDRESS == column.getUserRef())
        {
            IAddressRange addressRange = getFirstRange();
            if (addressRange != null)
            {
                IAddress address = addressRange.getStart();
                if (address != null)
                {
                    stringBuffer.append(address.toString());
                }
            }
        }
        else if (FunctionColumns.END_ADDRESS == column.getUserRef())
        {
            IAddressRange addressRange = getFirstRange();
            if (addressRange != null)
            {
                IAddress address = addressRange.getEnd();
                if (address != null)
                {
                    stringBuffer.append(address.toString());
                }
            }
        }
        else if (FunctionColumns.SIZE == column.getUserRef())
        {
            // The size is appended as a number even when it is 0, so this column shows "0" rather
            // than null for a function without ranges.
            stringBuffer.append(getSize());
        }
        else if (FunctionColumns.COMPILATION_UNIT == column.getUserRef())
        {
            ICompilationUnitSymbol compilationUnitNode = getCompilationUnitSymbol();
            if (compilationUnitNode != null)
            {
                stringBuffer.append(compilationUnitNode.getShortName());
            }
        }
        else if (FunctionColumns.IMAGE == column.getUserRef())
        {
            IImageSymbol imageNode = getImageSymbol();
            if (imageNode != null)
            {
                stringBuffer.append(imageNode.getShortName());
            }
        }
        else if (FunctionColumns.MANGLED_NAME == column.getUserRef())
        {
            stringBuffer.append(getShortName());
        }

        else if (FunctionColumns.BASE_ADDRESS == column.getUserRef())
        {
            IAddress address = getAddress();
            if (address != null)
            {
                // Returns at once instead of going through the buffer; a missing base address
                // falls through to the empty-buffer check and gives null.
                return address.toString();
            }
        }

        // Return null if the string is empty.
        if (stringBuffer.length() == 0)
        {
            return null;
        }

        return stringBuffer.toString();
    }


    @Override
    public Image getImage(Column column)
    {
        // Columns whose user reference is not a FunctionColumns value never get an image.
        Object reference = column.getUserRef();

        // Only the leftmost visible function column gets an image.
        if (reference instanceof FunctionColumns)
        {
            FunctionColumns thisColumn = (FunctionColumns)reference;

            int ordinal = thisColumn.ordinal();

            // values() returns a new array on every call, so nulling hidden entries here does not
            // touch the enum itself.
            FunctionColumns[] columns = FunctionColumns.values();
            
            for (Column hiddenColumn : getOwner().getHiddenColumns())
            {
                Object hiddenReference = hiddenColumn.getUserRef();

                if (hiddenReference instanceof FunctionColumns)
                {
                    FunctionColumns hiddenFunctionColumn = (FunctionColumns)hiddenReference;

                    int index = hiddenFunctionColumn.ordinal();

                    // Mark hidden columns so they are skipped below.
                    columns[index] = null;
                }
            }

            // The check follows the enum's declaration order. For example, with ordinal 0 hidden,
            // asking for ordinal 1 finds only null entries to its left and gets the image; asking
            // for ordinal 2 finds ordinal 1 still set and gets null.
            for (int i = 0; i < columns.length && i < ordinal; ++i)
            {
                // If there is one of the columns to the left that isn't hidden,
                // we don't give an image out.
                if (columns[i] != null)
                {
                    return null;
                }
            }

            return getImage();
        }

        return null;
    }

    /***
     * Check to see if a breakpoint exists for this function.
     * 
     * @return UXPointObject The breakpoint (if any) associated with this function.
     */
    private UXPointObject getBreakpoint()
    {
        // Get breakpoint address and see if there is a breakpoint at this location.
        IAddress breakpointAddress = getAddress();
        // The breakpoint is looked up at the function's base address, not at the start of its
        // first range. The result is null when there is no base address or no breakpoint
        // controller for this row's controller.
        if (breakpointAddress != null)
        {
            BreakpointController breakpointController =
                BreakpointController.getController(getController());
            if (breakpointController != null)
            {
                Collection<UXPointObject> breakpoints =
                    breakpointController.findByAddress(breakpointAddress, 1);
                // Several matches are cut down to one using the breakpoint sort order, so the icon
                // and tooltip reflect just that one.
                UXPointObject breakpoint =
                    UXPointObject.getFirst(breakpoints, UXPointObject.Type.BREAKPOINT_SORT_ORDER);

                return breakpoint;
            }
        }

        return null;
    }

    /***
     * Check to see if this is a static function.
     * 
     * @return returns True if this is a static function, else false.
     */
    private boolean isStaticFunction()
    {
        // "Static" here means the row has a function symbol that is not marked external; a row
        // with no function symbol counts as not static.
        if ((getFunctionSymbol() != null) && (!getFunctionSymbol().isExternal()))
        {
            return true;
        }

        return false;
    }

    /***
     * Get the image to associate with this function.
     * 
     * @return returns the image
     */
    private Image getImage()
    {
        // Get breakpoint associated with this function (if any).
        UXPointObject breakpoint = getBreakpoint();

        // Four icons are possible: the breakpoint's image, with or without the blue static
        // overlay, or the blue dot, with or without the same overlay.
        if (breakpoint != null)
        {
            if (isStaticFunction())
            {
                return breakpoint.getImageWithOverlays(Overlay.S_BLUE_NE);
            }
            else
            {
                return breakpoint.getImage();
            }
        }

        // If a breakpoint doesn't exist, simply draw a blue dot image, but also see whether the 
        // function is static or not.
        if (isStaticFunction())
        {
            return DebuggerPlugin.getOverlayImage("BlueDot.gif", Overlay.S_BLUE_NE); //$NON-NLS-1$
        }
        else
        {
            return DebuggerPlugin.getImage("BlueDot.gif"); //$NON-NLS-1$
        }
    }

    /***
     * Get the range that this function will be used for.
     * 
     * @return The range for the function.
     */
    private IAddressRange getFirstRange()
    {
        // Get the Address Ranges for this function.
        IAddressRange firstRange = null;

        // The ranges are scanned every time it is called, since nothing is cached; getDataAsLong,
        // getDataAsText and getSize each call it again.
        Collection<IAddressRange> ranges = getAddressRanges();
        if (ranges != null)
        {
            // Select the lowest range.
            for (IAddressRange range : ranges)
            {
                if (firstRange == null)
                {
                    firstRange = range;
                }
                else if (firstRange.getStart().compareTo(range.getStart()) > 0)
                {
                    firstRange = range;
                }
            }
        }

        return firstRange;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belbelio.debugger.util.IMemoryRange#getAddress()
     */
    @Override
    public IAddress getAddress()
    {
        IFunctionSymbol functionNode = getFunctionSymbol();
        if (functionNode != null)
        {
            return functionNode.getBaseAddress();
        }

        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belbelio.debugger.util.IMemoryRange#getSize()
     */
    @Override
    public long getSize()
    {
        // Stays 0 when there is no range or either end of the first range is missing.
        long size = 0;
        IAddressRange range = getFirstRange();

        if (range != null)
        {
            IAddress start = range.getStart();
            IAddress end = range.getEnd();

            if ((start != null) && (end != null))
            {

                // The end is treated as inclusive, so a range from 0x1000 to 0x10FF gives 0x100,
                // that is 256 bytes.
                size = (end.getAddress() - start.getAddress()) + 1L;
            }
        }
        return size;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belbelio.debugger.util.IMemoryRange#isEmpty()
     */
    @Override
    public boolean isEmpty()
    {
        // Check whether there are no addresses in the range.
        if (getFirstRange() == null)
            return true;
        // Non-empty as soon as any range exists, even one whose missing start or end makes getSize
        // return 0.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belbelio.debugger.util.IMemoryRange#isFloatingPoint()
     */
    @Override
    public boolean isFloatingPoint()
    {
        // Function rows always describe code, never floating-point data.
        return false;
    }

    /***
     * Check whether this function contains the address.
     * 
     * @param a_address The address to check.
     * @return returns True if the range contains the address, else false.
     */
    public boolean containsAddress(IAddress a_address)
    {
        // Unlike the column values, this check covers every range of the function, not just the
        // lowest one.
        if (a_address == null)
        {
            return false;
        }

        Collection<IAddressRange> ranges = getAddressRanges();
        if (ranges == null)
        {
            return false;
        }

        for (IAddressRange rangeToProcess : getAddressRanges())
        {
            // The containment rule, inclusive or exclusive of the end, is whatever
            // IAddressRange.contains defines; the first range that matches ends the search.
            if (rangeToProcess.contains(a_address))
            {
                return true;
            }
        }

        return false;
    }
}
