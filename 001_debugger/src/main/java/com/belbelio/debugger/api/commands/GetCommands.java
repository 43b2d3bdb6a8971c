/*
 * Builds the set of console command completions. It asks the debug service for every command name,
 * fetches each command's help text, and pairs the two in a CommandCompleter.Command. When a
 * command has no help, the noHelp text given to the constructor is used instead.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.views.debugConsole.CommandCompleter;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class GetCommands extends AbstractDebugCommand<Set<CommandCompleter.Command>>
{
	private String mNoHelp = null;

	public GetCommands(String noHelp)
    {
		super(false);
		this.mNoHelp = noHelp;
        setName("initialize command help");
	}

	@Override
	protected Set<CommandCompleter.Command> execute() throws DebugException {
		Set<CommandCompleter.Command> commands = new HashSet<CommandCompleter.Command>();
		Set<String> commandList = getService().listCommands();
		TreeSet<String> helpless = new TreeSet<String>();

		for (String command : commandList)
        {
			String help = getService().getCommandHelp(command);
            // A null help text means the service has none for this command, so the fallback string
            // replaces it.
            if (help == null)
            {
				help = mNoHelp;
                helpless.add(command);
            }

            // Replaces CRLF pairs with plain newlines. mNoHelp must be non-null whenever some
            // command lacks help, because replaceAll is called on whichever string was chosen.
            help = help.replaceAll("\r\n", "\n");
			commands.add(new CommandCompleter.Command(command, help));
		}
		
		return commands;
	}

}
