package com.belbelio.debugger.views.debugConsole;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.eclipse.toolkit.utility.task.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Autocomplete for the debug console
 */
public class CommandCompleter extends Autocompleter
{
    private static final boolean DEBUG_NO_HELP = false;

    /**
     * Command information
     */
    public static class Command implements Comparable<Command>
    {
        /** Command name text */
        String mText;
        /** Command help text */
        String mHelpText;
        
        /**
         * Whitespace-separated words of mText, computed once for match.
         */
        private String[] mSplitWords;

        /**
         * Creates an instance of a command
         * @param text the text of the command
         * @param helpText the help text of the command
         */
        public Command(String text, String helpText)
        {
            mText = text;
            mHelpText = helpText;
            mSplitWords = splitWords(text);
        }

        /**
         * Checks whether this command matches the sample input provided
         * @param splitWords the sample input split into words
         * @return true if this command could complete the sample input
         */
        public boolean match(String[] splitWords)
        {
            // A command of n words matches n-1 input words when those equal its leading words, or
            // n input words when the first n-1 are equal and the last is a prefix of its last
            // word. Example: "info break" matches ["info"] and ["info","br"], but not
            // ["info","break","x"]. Words are compared as stored, case-sensitively.
            int minArgs = mSplitWords.length - 1;
            if (splitWords.length == minArgs)
            {
                for (int i = 0; i < minArgs; i++)
                {
                    if (!mSplitWords[i].equals(splitWords[i]))
                    {
                        return false;
                    }
                }
                return true;
            }
            if (splitWords.length != mSplitWords.length)
            {
                return false;
            }
            for (int i = 0; i < minArgs; i++)
            {
                if (!mSplitWords[i].equals(splitWords[i]))
                {
                    return false;
                }
            }
            if (mSplitWords[minArgs].startsWith(splitWords[minArgs]))
            {
                return true;
            }
            return false;
        }

        @Override
        public int compareTo(Command o)
        {
            // Ordering by text also drives TreeSet deduplication: commands with the same text
            // count as one.
            return mText.compareTo(o.mText);
        }
    }

    /**
     * Splits on whitespace; an empty or blank string gives a zero-length array.
     */
    static String[] splitWords(String string)
    {
        int length = string.length();
        boolean addEmpty = (length == 0 || Character.isWhitespace(string.charAt(length - 1)));
        
        addEmpty = false;
        
        StringTokenizer st = new StringTokenizer(string);
        int count = st.countTokens();
        String[] av = new String[count + (addEmpty ? 1 : 0)];
        for (int i = 0; i < count; i++)
        {
            av[i] = st.nextToken();
        }
        if (addEmpty)
        {
            av[count] = "";
        }
        return av;
    }

    
    ConnectionController mController;

    /**
     * Starts empty and is replaced by the background fetch or by each completed gatherCommands;
     * returned whenever a fetch times out.
     */
    Set<Command> mLastCommands = Collections.emptySet();
    
    public CommandCompleter(ConnectionController controller)
    {
        mController = controller;

        final Set<Command> tempCommands = Collections.synchronizedSet(new TreeSet<Command>());
        // Fetches in the background so construction does not block; until this finishes, a
        // timed-out gatherCommands returns the empty set.
        Task.callOnAnotherThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        tempCommands.addAll(controller.commands(false, false).getCommandHelpAndWait(CommandCompleter_LS.NO_HELP));
                        mLastCommands = tempCommands;
                    }
                    catch (InterruptedException e)
                    {
                    }
                    catch (ExecutionException e)
                    {
                    }
                }
            });
    }
    
    /** 
     * Gathers list of available commands
     * 
     * NB: fetches commands with help text; if that times out, returns the last fetched set
     * 
     * @param controller the control to gather the commands from [in]
     * @return a set of commands
     */
    Set<Command> gatherCommands(ConnectionController controller)
    {
        Set<Command> commands = Collections.synchronizedSet(new TreeSet<Command>());
        
        try
        {
            // get all the commands
            Future<Set<Command>> helpFuture = controller.commands(false, false).getCommandHelp(CommandCompleter_LS.NO_HELP);
            
            // really don't want to hang the UI for too long - if this returns before the timeout expires,
            //   we'll get true commands and proceed, else we return the last fetched commands
            try
            {
                // A 70 ms cap keeps the UI thread from waiting long; on timeout the previous set
                // is returned instead.
                Set<Command> helpCommands = helpFuture.get(70, TimeUnit.MILLISECONDS);
                commands.addAll(helpCommands);
    
                // collect up the commands we didn't get help for and give them a placeholder help text
                TreeSet<String> missedHelp = new TreeSet<String>();
                for (Command command : commands)
                {
                    // Commands without help get their name followed by the NO_HELP text on a new
                    // line as help.
                    if (CommandCompleter_LS.NO_HELP.equals(command.mHelpText))
                    {
                        missedHelp.add(command.mText);
                        command.mHelpText = command.mText + "\n" + CommandCompleter_LS.NO_HELP;
                    }
                }
            }
            catch (TimeoutException e)
            {
                return mLastCommands;
            }
        }
        catch (InterruptedException e)
        {
        }
        catch (ExecutionException e)
        {
        }
        
        // After an interruption or execution failure, commands is still empty and replaces the
        // previous set.
        mLastCommands = commands;
        return mLastCommands;

    }

    /**
     * Get Command completions
     * 
     * @param text the current command [in]
     * @param caretPosition the position of the caret for the insertion of the completion [in]
     * @return a list of Autocompleter.Proposal objects for possible completions
     */
    @Override
    public ArrayList<Proposal> getCompletions(String text, int caretPosition)
    {
        // Only the text before the caret is matched, lowercased; caretPosition must lie within
        // 0..text.length().
        String substring = text.substring(0, caretPosition);
        substring = substring.toLowerCase();
        String[] sub = splitWords(substring);
        Set<Command> commands = gatherCommands(mController);
        ArrayList<Proposal> proposals = new ArrayList<Proposal>();
        // A synchronizedSet must be locked by hand while iterating it.
        synchronized(commands)
        {
            for (Command command : commands)
            {
                if (command.match(sub))
                {
                    Proposal proposal = new Proposal(command.mText, command.mHelpText);
                    proposals.add(proposal);
                }
            }
        }
        
        // With a single match, its full text is matched again, so the list shows that command plus
        // commands extending it by one word. Example: "info br" matches only "info break";
        // matching again also lists "info break all".
        if (proposals.size() == 1)
        {
            String[] sub2 = splitWords(proposals.get(0).mText);
            proposals.clear();
            synchronized(commands)
            {
                for (Command command : commands)
                {
                    if (command.match(sub2))
                    {
                        Proposal proposal = new Proposal(command.mText, command.mHelpText);
                        proposals.add(proposal);
                    }
                }
            }
        }
        return proposals;
    }

    @Override
    public Result finish(String text, int caretPosition, String replacementText)
    {
    	int replaceStart = 0;

        // always replace from the start of the input
        StringBuffer sb = new StringBuffer(text.substring(0, replaceStart));
        sb.append(replacementText);
        sb.append(text.substring(caretPosition));
        // Example: text "info br", caret 7, replacement "info break" gives "info break" with the
        // caret at 10.
        int newCaretPosition = replaceStart + replacementText.length();
        

        return new Result(sb.toString(), newCaretPosition);
    }

    private static boolean isWord(char ch)
    {
        return Character.isJavaIdentifierPart(ch);
    }

    private static boolean isNonWord(char ch)
    {
        return ! isWord(ch);
    }

    
    private static boolean isAtEndOfWord(String text, int offset)
    {
        if (offset < 1)
        {
            return false;
        }
        if (text == null)
        {
            return true;
        }
        
        if (offset >= text.length())
        {
            return true;
        }
        else if (isNonWord(text.charAt(offset)))
        {
            if (isWord(text.charAt(offset - 1)))
            {
                return true;
            }
        }

        return false;
    }

    private static int getWordEnd(String text, int charOffset)
    {
        if (text == null)
        {
            return 0;
        }
        
        int length = text.length();
        if (charOffset == length)
        {
            return charOffset;
        }
        while (! isAtEndOfWord(text, charOffset))
        {
            charOffset++;
        }
        return charOffset;
    }

    private static int getWordStart(String text, int charOffset)
    {
        while (! isAtStartOfWord(text, charOffset))
        {
            charOffset--;
        }
        return charOffset;
    }

    private static boolean isAtStartOfWord(String text, int charOffset)
    {
        if (charOffset < 1)
        {
            return true;
        }
        else if (charOffset == text.length())
        {
            return isNonWord(text.charAt(charOffset - 1));
        }
        
        if (charOffset > text.length())
        {
            return false;
        }
        else if (isNonWord(text.charAt(charOffset - 1)))
        {
            if (isWord(text.charAt(charOffset)))
            {
                return true;
            }
        }

        return false;
    }

}
