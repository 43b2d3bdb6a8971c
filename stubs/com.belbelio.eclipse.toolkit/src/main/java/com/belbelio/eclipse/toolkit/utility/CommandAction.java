/* Stand-in for the maker's UI toolkit (not served): an action that passes its command to a target. */
package com.belbelio.eclipse.toolkit.utility;

import org.eclipse.jface.action.Action;

public class CommandAction extends Action
{
    private final String mCommand;
    private final CommandTarget mTarget;

    public CommandAction(String command, CommandTarget target)
    {
        mCommand = command;
        mTarget = target;
    }

    @Override
    public void run()
    {
        mTarget.obeyCommand(mCommand);
    }
}
