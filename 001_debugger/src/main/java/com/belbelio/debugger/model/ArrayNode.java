package com.belbelio.debugger.model;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.variables.IValue;
import com.belbelio.debug.service.variables.IValueService;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.text.DataFormatter;

import java.util.List;

/**
 * Represents an array value in the view / model.<br>
 * Specialisation of the {@link ValueNode} class for arrays/pointer to array.
 */
public class ArrayNode extends ValueNode
{    
    /** The key to access the 'element formatter' node property. */
    private static final String ELEMENT_FORMATTER = "element formatter"; //$NON-NLS-1$
    /** The key to access the 'element count' node property. */
    private static final String ELEMENT_COUNT = "element count"; //$NON-NLS-1$

    /** Indicates if this node has an element count modifier/property. */
    private boolean mHasElementCount = false;

    /** Indicates whether the element count of this node can be modified. */
    private boolean mElementCountModifiable = false;

    /** The front element count as defined by the user. */
    private long mFrontElementCount;

    /** The back element count as defined by the user. */
    private long mBackElementCount;

    /** The front formatter to use to format the elements. */
    private DataFormatter mElementFormatter;

    /** Indicates if this node represents a pointer to struct. */
    private final boolean mPointerToStruct;

    
    /**
     * Constructor for the node.
     * 
     * @param variableTree the value tree
     * @param value the value which this node represents.
     * @param formatter the formatter to use to format the node, can be <code>null</code>
     */
    ArrayNode(ValueTree variableTree, BaseValue value, DataFormatter formatter)
    {
        super(variableTree, value, formatter);
        
        boolean isVoidPointer = value.isVoidPointer();
        // A void pointer has no element type, so it can never be expanded and its element count is
        // fixed at zero.
        mExpandable = !isVoidPointer;
        mPointerToStruct = value.isStructPointer();
        mHasElementCount = true;
        
        if (isVoidPointer)
        {
            mFrontElementCount = 0;
        }
        else
        {
            final int childCount = mValue.getChildCount();
            
            // A child count of -1 marks a value without a fixed length, such as a pointer, so the
            // count has to come from the stored node property instead.
            if (childCount == -1)
            {
                // the element count of a function pointer cannot be changed
                if (!value.isFunctionPointer())
                {
                    // Only such pointers that are not function pointers let the user edit the
                    // count; fixed-size arrays and void pointers never do.
                    mElementCountModifiable = true;
                }
                
                // element count comes from the node property, defaulting to 1
                mFrontElementCount = getPropertyLong(ELEMENT_COUNT, 1);
            }
            else
            {
                 // For a fixed-size array the count always matches the engine's child count.
                 mFrontElementCount = childCount;
            }
        }
        
        // Front and back counts start equal; changeElementCount changes only the back count, and
        // propagateToFront copies it to the front.
        mBackElementCount = mFrontElementCount;
        mElementFormatter = DataFormatter.getFormatter(getProperty(ELEMENT_FORMATTER));
    }
    
    /*
     * (non-Javadoc)
     * @see com.belbelio.debugger.model.BaseNode#updateStructure(com.belbelio.debug.service.IDebugService)
     */
    @Override
    public void updateStructure(IDebugService dbg)
    {
        // Collapsed nodes rebuild nothing, so their children stay as they are.
        if (isExpanded() == true)
        {
            BaseValue value = getValueBeingUpdated();              
        
            //
            // if this is just a pointer to struct and the count is 1 then show the struct 
            // rather than an array
            //
            if (mPointerToStruct == false || mBackElementCount != 1)
            {
                //
                //  If 100 elements or more then need to split into element groups.
                //  For example: [0..99], [100..199] ...
                //  Multiply the grouping by 100 until count / grouping < 100
                //
                int grouping = 1;
                // The grouping grows by factors of 100 until fewer than 100 groups remain: 250
                // elements give grouping 100 and groups [0..99], [100..199], [200..249], while
                // 25000 give grouping 10000 and three groups. Up to 99 elements keep grouping 1
                // and are shown directly.
                while (((int)mBackElementCount / grouping) >= 100)
                {
                    grouping *= 100;
                }
        
                // A pointer to struct whose front count is still 1 is showing struct members, so
                // those nodes must not be reused as array elements.
                boolean flush = (mPointerToStruct && mFrontElementCount == 1);
        
                updateElementGroupings(dbg, grouping, 0, (int)mBackElementCount,
                    value, mElementFormatter, flush);
            }
            else    
            {
                //
                // get the struct the pointer points to and show its members
                //
                IValueService vs = dbg.getValueService();
        
                try
                {
                    // Child 0 of the pointer is the pointed-to struct; its members become this
                    // node's children.
                    IValue pointerChild = vs.getChild(value.getEngineValue(), 0);
                    
                    UXContext context = mValueTree.getContext();
                    BaseValue baseValue = new BaseValue(dbg, pointerChild, false, context);
        
                    try
                    {
                        // we use the element formatter
                        final List<IValue> children = vs.getChildren(pointerChild);
                        
                        final List<BaseValue> baseValues = BaseValue.createList(dbg, children, context);
                        
                        // If the front count is not 1, the front children are array elements and
                        // are not reused as struct members.
                        updateEngineValues(dbg, baseValues, mElementFormatter, (mFrontElementCount != 1));
                    }
                    catch (DebugException e)
                    {
                        // pointer child no longer valid
                        DebuggerPlugin.log(e);
                        // One unavailable node is added per struct member, so the member rows keep
                        // their places.
                        addUnavailableNodes(baseValue.getChildCount());
                    }
                }
                catch (DebugException e)
                {
                    // If the pointer's target cannot be read, the back children are not rebuilt
                    // here.
                    DebuggerPlugin.log(e);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.belbelio.debugger.model.ValueNode#expand()
     */
    @Override
    protected void expand()
    {
        super.expand();
        // One placeholder is added per child from the front count: 5 elements give 5 and 1234 give
        // 12.
        this.addPendingNodesToFront(calcChildCount());
    }

    /*
     * (non-Javadoc)
     * @see com.belbelio.debugger.model.BaseNode#propagateToFront()
     */
    @Override
    public void propagateToFront()
    {
        super.propagateToFront();
        // The front count changes together with the front children, so getElementCount always
        // reports the count behind the children on screen.
        mFrontElementCount = mBackElementCount;
    }   

    /**
     * Calculates the children count for this array.<br>
     * The count is: mFrontElementCount divided by 100 until we are left with a count inferior to 100.
     * 
     * @return the children count
     */
    private int calcChildCount()
    {
        //  If 100 elements or more then they are split into element groups.
        //  For example: [0..99], [100..199] ...
        //  Divide the count by 100 until it is < 100
        long grouping = mFrontElementCount;
        while (grouping >= 100)
        {
            grouping /= 100;
        }
        return (int)grouping;
    }
    
    /*
     * (non-Javadoc)
     * @see com.belbelio.debugger.model.BaseNode#changeElementCount(long)
     */
    @Override
    public void changeElementCount(long elementCount)    
    {
        // The request is ignored for fixed-size arrays, void pointers and function pointers.
        if (mElementCountModifiable)
        {
            // Zero or negative counts are clamped to a single element.
            if (elementCount < 1) 
            {
                elementCount = 1;
            }
            
            // With default "1", a count of 1 removes the stored property, and the constructor then
            // falls back to its own default of 1.
            setProperty(ELEMENT_COUNT, Long.toString(elementCount), "1"); //$NON-NLS-1$
    
            mBackElementCount = elementCount;
            // Only the back count changes here; updateTree rebuilds the children, and the front
            // follows on propagateToFront.
            mValueTree.updateTree(false);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.belbelio.debugger.model.BaseNode#getElementCount()
     */
    @Override
    public long getElementCount()
    {
        return mFrontElementCount;
    }
    
    /*
     * (non-Javadoc)
     * @see com.belbelio.debugger.model.BaseNode#hasElementCount()
     */
    @Override
    public boolean hasElementCount()
    {
        return mHasElementCount;    
    }


    /*
     * (non-Javadoc)
     * @see com.belbelio.debugger.model.BaseNode#isElementCountModifiable()
     */
    @Override
    public boolean isElementCountModifiable()
    {        
        return mElementCountModifiable;
    }

    /*
     * (non-Javadoc)
     * @see com.belbelio.debugger.model.BaseNode#isArray()
     */
    @Override
    public boolean isArray()
    {
        // A pointer to struct never reports itself as an array, even when its element count is
        // above 1.
        return !mPointerToStruct;
    }

    /*
     * (non-Javadoc)
     * @see com.belbelio.debugger.model.BaseNode#setElementFormatter(com.belbelio.debugger.text.DataFormatter)
     */
    @Override
    public void setElementFormatter(DataFormatter formatter)
    {
        mElementFormatter = formatter;
        // The formatter is stored under the node key, so a node rebuilt with the same key gets it
        // back in its constructor.
        setProperty(ELEMENT_FORMATTER, mElementFormatter.toString());      
        
        // Only the current front children are reformatted; the back children are left as they are.
        for (BaseNode node : mFrontChildren)
        {
            node.setFormatter(formatter);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.belbelio.debugger.model.VTNode#getElementFormatter()
     */
    @Override
    public DataFormatter getElementFormatter()
    {
        return mElementFormatter;
    }
}
