package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.debugConsole.Autocompleter;
import com.belbelio.debugger.views.debugConsole.CommandCompleter;

import java.util.ArrayList;

public class ConsoleCommand extends AbstractDebugCommand<NullObject>
{
	private static final String SPACE = " "; //$NON-NLS-1$

	/**
	 * Constructs a new command executor for the CLI
	 * @param cmd command text received from the CLI console
	 * @param completer completer used to resolve partial command names
	 */
	public ConsoleCommand(String cmd, CommandCompleter completer)
	{
		super(true);

		mCommand = cmd;

		parseCommand(completer);
	}

	/**
	 * Attempts to extract the command name and whether it is asynchronous or a priority command.
	 * @param completer completer used to resolve partial command names
	 */
	private void parseCommand(CommandCompleter completer)
	{
		// Only the first token is matched, compared in lower case, so "HELP me" is looked up as
		// "help".
		String typedName = mCommand.toLowerCase().trim();

		// Extract the first token
		int index = typedName.indexOf(SPACE);
		if (index >= 0)
		{
			typedName = typedName.substring(0, index);
		}

		String cmdName = parsePartialCommand(typedName, completer);

		if (cmdName == null)
		{
			// With no resolved name, no name or arguments are set, and the command is not marked
			// async or priority.
			return;
		}

		// Is it an asynchronous command?
		for (String name : ASYNC_COMMANDS)
		{
			if (cmdName.equals(name))
			{
				setName(CONSOLE + SPACE + cmdName);
				// The arguments are the text after the first token.
				setArgs(mCommand.substring(typedName.length()));
				setAsyncCommand(true);
				return;
			}
		}

		// Is it an a priority command ?
		for (String name : PRIORITY_COMMANDS)
		{
			if (cmdName.equals(name))
			{
				setName(CONSOLE + SPACE + cmdName);
				setArgs(mCommand.substring(typedName.length()));
				setPriorityCommand(true);
				return;
			}
		}

		// it is a synchronous command
		setName(CONSOLE);
		setArgs(mCommand);
	}

	private String parsePartialCommand(String cmdName, CommandCompleter completer)
	{
		// ask completer for matches to the partial command
		ArrayList<Autocompleter.Proposal> proposals = completer.getCompletions(cmdName, cmdName.length());

		// check for a single proposal, which is likely an exact match
		if (proposals.size() == 1)
		{
			// A single proposal is taken even if it is not exact. For example, "he" resolves to
			// "help" when that is the only proposal.
			return proposals.get(0).mText;
		}
		// otherwise look for an exact match
		else
		{
			// With several proposals, or none, only an exact match is accepted. For example, "q"
			// resolves to "q" when both "q" and "quit" are offered.
			for (Autocompleter.Proposal proposal : proposals)
			{
				String text = proposal.mText;
				if (text.equals(cmdName))
				{
					return text;
				}
			}
		}

		// can't determine what command was intended
		return null;
	}

	@Override
	protected NullObject execute() throws DebugException
	{
		IDebugService service = getService();

		if (service != null)
		{
			// Always sends the full original text, whatever name was parsed.
			service.execute(mCommand);
		}
		else
		{
			// A missing connection is logged, not thrown.
			DebuggerPlugin.log("Unable to issue command: [" + mCommand + "] connection not available"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return NullObject.INSTANCE;
	}

	private String mCommand;

	private static final String[] ASYNC_COMMANDS = { "interrupt", "q", "quit", "exit", "reset", "stop" };
	private static final String[] PRIORITY_COMMANDS = { "h", "help" };
	private static final String CONSOLE = "console"; //$NON-NLS-1$
}
