package com.belbelio.debugger.views.debugConsole;

import java.util.ArrayList;

/**
 * Strategy used by AutocompletePopup: getCompletions supplies the list entries, and finish turns
 * the chosen entry into new input text and a caret position. An empty proposal list keeps the
 * popup closed.
 */
public abstract class Autocompleter
{
    /**
     * mText serves both as the list label and as the replacementText passed back to finish.
     */
    public static class Proposal
    {
        /** The text to show for this autocomplete entry */
        public String mText;
        /** The help text to show in the supplementary information window for this autocomplete entry */
        public String mHelpText;
        
        public Proposal(String text, String helpText)
        {
            super();
            mText = text;
            mHelpText = helpText;
        }
    }
    
    /**
     * mNewCaretPosition is applied with Text.setSelection, so it must be an offset into mNewText.
     */
    public static class Result
    {
        /** The text the autocompleter is transforming the input to */ 
        public String mNewText;
        /** The new position for the caret after autocompletion */
        public int mNewCaretPosition;

        public Result(String newText, int newCaretPosition)
        {
            super();
            mNewText = newText;
            mNewCaretPosition = newCaretPosition;
        }
    }
    
    /**
     * Returns a list of proposals for autocomplete entries
     * @param text in the input field
     * @param caretPosition the position of the caret in the input
     * @return a arraylist of Proposal objects containing text and possibly help text
     */
    public abstract ArrayList<Proposal> getCompletions(String text, int caretPosition);

    /**
     * Gets the text and resulting caret position after user selects, completing their input
     * @param text the current text as entered by the user
     * @param caretPosition the current position of the user caret
     * @param replacementText the text of the selected autocomplete entry
     * @return results for the autocompleted text and resulting position of the caret
     */
    public abstract Result finish(String text, int caretPosition, String replacementText);
}
