/*
 * Menu action for one instruction set: running it tells the owning disassembly page to switch to
 * that set, and its label comes from displayName.
 */
package com.belbelio.debugger.views.disassembly;

import com.belbelio.debug.core.interfaces.target.abstraction.IInstructionSet;
import com.belbelio.debug.core.interfaces.target.abstraction.InstructionSets;

import org.eclipse.jface.action.Action;

public class InstructionSetAction extends Action
{
    private IInstructionSet mItem;
    private DisassemblyPage mPage;

    public InstructionSetAction(IInstructionSet item, DisassemblyPage page)
    {
        super(displayName(item), 32);
        mItem = item;
        mPage = page;
    }

    @Override
    public void run()
    {
        mPage.setInstructionSet(mItem);
    }
    
    public IInstructionSet getInstructionSet()
    {
        return mItem;
    }
    
    public static String displayName(IInstructionSet instructionSet)
    {
    	// The DATA set is labelled [Auto] rather than by its own name; otherwise a name of zero or
    	// one character is upper-cased, e.g. "t" becomes "T", and longer names pass unchanged.
    	if (InstructionSets.DATA.equals(instructionSet))
    		return "[Auto]";
    	String res = instructionSet.getDisplayName();
    	if (res.length() <= 1)
    		res = res.toUpperCase();
    	return res;
    }
}
