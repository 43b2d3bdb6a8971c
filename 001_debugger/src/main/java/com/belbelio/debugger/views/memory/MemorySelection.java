/*
 * Turns a memory panel's field selection into a JFace structured selection, with one
 * MemorySelectionBlock per selected field. getSelection creates an instance, and initialize reads
 * each field's bytes from the panel's memory cache and wraps them in a block together with the
 * formatting options. The resulting block array is served through the IStructuredSelection methods
 * and joined into text by getText.
 */
package com.belbelio.debugger.views.memory;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.abstraction.IAddressSpace;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.text.DataFormatter;
import com.belbelio.eclipse.toolkit.collections.ArrayIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;

public class MemorySelection implements IStructuredSelection
{
    /**
     * Set by initialize to an array that may be empty; the query methods below read it without a
     * null check, so instances should come from getSelection.
     */
    private MemorySelectionBlock[] mBlocks;

    /**
     * Helper which extracts memory from the data cache given a field selection
     */
    public static MemorySelection getSelection(MemoryPanel.FieldSelection fieldSelection,
            MemoryData<Object> data,
            DataFormatter format,
            DataSize dataSize,
            int columns,
            boolean littleEndian,
            boolean includeCharacters)
    {
        // initialize assigns mBlocks on every path before returning, so the selection is ready to
        // query.
        MemorySelection selection = new MemorySelection() ;
        selection.initialize(fieldSelection,  data,  format,  dataSize,  columns,
            littleEndian, includeCharacters);
        return selection;
    }

    private MemorySelection initialize(MemoryPanel.FieldSelection fieldSelection,
                                       MemoryData<Object> data,
                                       DataFormatter format,
                                       DataSize dataSize,
                                       int columns,
                                       boolean littleEndian,
                                       boolean includeCharacters)
    {
        // With no selection, or after a logged failure below, control falls through to the empty
        // block array.
        if ( fieldSelection.hasSelection() )
        {
            // Every element's raw address is placed in the address space of the cache's first
            // address.
            IAddressSpace addressSpace = data.getFirstAddress().getAddressSpace();
            ArrayList< MemorySelectionBlock> blockList = new ArrayList< MemorySelectionBlock>() ;

            try
            {
                MemoryPanel.FieldSelectionElement[] elements = fieldSelection.getElements().toArray(new MemoryPanel.FieldSelectionElement[0]) ;

                for (MemoryPanel.FieldSelectionElement element : elements)
                {
                    IAddress address = addressSpace.createAddress(element.getAddress()) ;
                    // Each block gets its own array of element.getSize() bytes, read from the
                    // cache at the element's address.
                    byte[] bytes = data.getBytes(address, element.getSize()) ;
                    MemorySelectionBlock block = new MemorySelectionBlock(address,
                            element.getSize(), bytes, format,  dataSize,
                            littleEndian, columns, includeCharacters) ;
                    blockList.add(block);
                }

                // mBlocks is assigned only after every element has succeeded, so one failing
                // element discards the whole selection rather than leaving a partial one.
                mBlocks = blockList.toArray(new MemorySelectionBlock[blockList.size()]) ;

                return this;
            }
            catch (DebugException ex)
            {
                // couldn't extract the field selection from the cache so just ignore
                DebuggerPlugin.log(ex);
            }
            catch (InvalidMemoryException ex)
            {
                // just ignore if a particular element from the field selection
                // couldn't be created as an address for whatever reason
                DebuggerPlugin.log(ex);
            }
        }

        // The selection then reports isEmpty as true, size as 0 and getFirstElement as null.
        mBlocks = new MemorySelectionBlock[0] ;

        return this;
    }

    @Override
    public boolean isEmpty()
    {
        if ( mBlocks.length == 0 )
        {
            return true ;
        }

        return false ;
    }

    @Override
    public Object getFirstElement()
    {
        if ( mBlocks.length > 0 )
        {
            return mBlocks[ 0] ;
        }

        return null ;
    }

    @Override
    public Iterator iterator()
    {
        return new ArrayIterator(mBlocks) ;
    }

    @Override
    public int size()
    {
        return mBlocks.length ;
    }

    /**
     * Returns a copy, so changing the returned array does not affect the stored blocks.
     */
    public Object[] toArray()
    {
        return Arrays.copyOf(mBlocks, mBlocks.length) ;
    }

    @Override
    public List<MemorySelectionBlock> toList()
    {
        // Arrays.asList gives a fixed-size list backed by mBlocks itself, so set calls on it write
        // into this selection, unlike toArray.
        return Arrays.asList(mBlocks) ;
    }

    /**
     * records the field selection as a string
     */
    public String getText()
    {
        // Blocks are joined with no separator; each non-empty block text ends with a line break,
        // so every block starts on its own line.
        StringBuilder result = new StringBuilder() ;
        for (MemorySelectionBlock block : mBlocks)
        {
            result.append( block.getText()) ;
        }
        return result.toString() ;
    }

    @Override
    public String toString()
    {
        // Returns the same formatted dump as getText.
        return getText() ;
    }
}
