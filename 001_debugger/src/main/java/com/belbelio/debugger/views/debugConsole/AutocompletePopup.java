/*
 * Shows completion proposals from an Autocompleter in a list under or over the caret of a Text
 * input, and writes the chosen proposal back into that input. open(Text, Autocompleter) takes the
 * current text and caret, asks the completer for proposals, and returns without showing anything
 * if there are none. Otherwise it opens the dialog, which fills the list and records the caret
 * position, then selects the first entry. Each selection change shows or hides a HelpPopup for
 * that proposal's help text. Enter or a default selection runs finish and then close, and Escape
 * closes the popup. Focus loss outside this shell and the help shell closes it, edits to the input
 * reopen it with fresh proposals, and moving or resizing the parent shell shifts it by the same
 * amount.
 */
package com.belbelio.debugger.views.debugConsole;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.debugConsole.Autocompleter.Proposal;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows autocomplete options for some text input and allows selection and completing.
 */
public class AutocompletePopup extends PopupDialog implements ControlListener, ModifyListener, SelectionListener
{
    /**
     * Cap in pixels on the popup height, applied by adjustBounds whether the popup sits above or
     * below the caret.
     */
    private static final int MAX_HEIGHT = 300;
    
    private List mList;
    private Shell mParent;
    /**
     * Caret top-left in display coordinates, captured in createDialogArea; adjustBounds anchors
     * the popup to it.
     */
    private Point mCarteTop;
    private int mCaretHeight;
    /**
     * Set by open(Text, Autocompleter) before the dialog is created and cleared in close; it gates
     * parent tracking, up/down navigation, help updates and modifyText.
     */
    private boolean mOpen;
    private Autocompleter mCompleter;
    private Text mInput;
    /**
     * Input text at open time; modifyText compares against it to tell a real edit from a repeated
     * event.
     */
    private String mText;
    private int mCaretPosition;
    /**
     * Kept in the same order as the list items, so a list selection index also indexes this list.
     */
    private ArrayList<Proposal> mProposals;
    /**
     * Parent bounds at the last tracking step; trackParentShell moves the popup by the difference
     * from these.
     */
    private Rectangle mParentBounds;
    
    private HelpPopup mHelpPopup;

    private FocusListener mFocusListener = new MyFocusListener();
    private FocusListener mListFocusListener = new ListFocusListener();
    private TraverseListener mTraverseListener = new MyTraverseListener();
    
    private final class MyTraverseListener implements TraverseListener
    {
        @Override
        public void keyTraversed(TraverseEvent event)
        {
            // Setting doit to false consumes the key, so SWT performs no traversal of its own for
            // Escape or Return.
            switch (event.detail)
            {
            case SWT.TRAVERSE_ESCAPE:
                if (isOpen())
                {
                    AutocompletePopup.this.close();
                }
                event.doit = false;
                break;

            case SWT.TRAVERSE_RETURN:
                if (isOpen())
                {
                    // finish must run before close, because it reads the selected list item and
                    // close disposes the dialog.
                    AutocompletePopup.this.finish();
                    AutocompletePopup.this.close();
                }
                event.doit = false;
                break;
            }
        }
    }

    /**
     * Attached to the list; MyFocusListener has the same logic and is attached to the input.
     */
    private final class ListFocusListener implements FocusListener
    {
        @Override
        public void focusLost(FocusEvent e)
        {
            Shell autocompleteShell = AutocompletePopup.this.getShell();
            if (autocompleteShell == null || autocompleteShell.isDisposed())
            {
                return;
            }
            
            // We only want to close down this autocomplete window if one of the questionables is no
            // longer in focus group, and to determine which of us currently has focus, we need to
            // do some extra work
            Runnable runnable = new Runnable()
                {
                    public void run()
                    {
                        if (!AutocompletePopup.this.inFocusGroup())
                        {
                            AutocompletePopup.this.close();
                        }
                    }
                };
            // Deferred with asyncExec because the control gaining focus may not be reported yet
            // while focusLost runs; the check runs after the current event is handled.
            autocompleteShell.getDisplay().asyncExec(runnable);
        }

        @Override
        public void focusGained(FocusEvent e)
        {
        }
    }

    private final class MyFocusListener implements FocusListener
    {
        @Override
        public void focusLost(FocusEvent e)
        {
            Shell autocompleteShell = AutocompletePopup.this.getShell();
            if (autocompleteShell == null || autocompleteShell.isDisposed())
            {
                return;
            }

            // We only want to close down this autocomplete window if one of the questionables is no
            // longer in focus group, and to determine which of us currently has focus, we need to
            // do some extra work
            Runnable runnable = new Runnable()
                {
                    public void run()
                    {
                        if (!AutocompletePopup.this.inFocusGroup())
                        {
                            AutocompletePopup.this.close();
                        }
                    }
                };
            autocompleteShell.getDisplay().asyncExec(runnable);
        }

        @Override
        public void focusGained(FocusEvent e)
        {
        }
    }

    /**
     * Checks whether one of our dialog components is currently in focus
     * @return true if one of our components is currently in focus group
     */
    boolean inFocusGroup()
    {
        Shell autocompleteShell = getShell();
        if (autocompleteShell != null)
        {
            Control focusControl = autocompleteShell.getDisplay().getFocusControl();
            if (focusControl != null)
            {
                if (focusControl.getShell() == autocompleteShell)
                {
                    return true;
                }
                // Focus in the help popup also counts, so moving into the help text does not close
                // the list.
                if (mHelpPopup != null && mHelpPopup.getShell() == focusControl.getShell())
                {
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * 
     * @param parent the parent shell - remembered so the popup can follow it when it is moved or resized
     */
    public AutocompletePopup(Shell parent)
    {
        // NO_FOCUS together with takeFocusOnOpen false leaves keyboard focus in the input when the
        // popup appears.
        super(parent,
              SWT.NO_FOCUS | SWT.ON_TOP | SWT.TOOL,
              false,                                 // takeFocusOnOpen
              false,                                 // persistSize
              true,                                  // persistLocation
              false,                                 // showDialogMenu
              false,                                 // showPersistActions
              null,                                  // titleText
              null);                                 // infoText
        
        mParent = parent;
        parent.addControlListener(this);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        mList = new List(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.RESIZE);
        mList.addSelectionListener(this);
        mList.addFocusListener(mListFocusListener);
        
        // Relies on mProposals and mInput already being set by open(Text, Autocompleter), which
        // calls open() only after filling them.
        for (Proposal proposal : mProposals)
        {
            mList.add(proposal.mText);
        }
        
        // The caret location is relative to the input and is converted to display coordinates; the
        // line height serves as the caret height.
        mCarteTop = mInput.toDisplay(mInput.getCaretLocation());
        mCaretHeight = mInput.getLineHeight();
        
        return mList;
    }

    public void controlMoved(ControlEvent e)
    {
        trackParentShell();
    }

    private void trackParentShell()
    {
        if (mOpen)
        {
            Rectangle newBounds = mParent.getBounds();

            // Example: the parent moves from x=100 to x=130, so deltaX is 30 and the popup keeps
            // its size but moves 30 pixels right.
            int deltaX = newBounds.x - mParentBounds.x;
            int deltaY = newBounds.y - mParentBounds.y;

            mParentBounds = newBounds;

            Shell shell = getShell();
            if (shell != null && ! shell.isDisposed())
            {
                Rectangle bounds = shell.getBounds();
                shell.setBounds(bounds.x + deltaX,
                                bounds.y + deltaY,
                                bounds.width,
                                bounds.height);                
            }
        }
    }
    
    public void controlResized(ControlEvent e)
    {
        trackParentShell();
    }

    /**
     * Adjust bounds for proximity to bottom of display
     */
    @Override
    protected void adjustBounds()
    {
        Shell shell = getShell();
        Display display = shell.getDisplay();
        
        Rectangle displayBounds = display.getBounds();
        
        int maxHeight = MAX_HEIGHT;
        // Example with a display at y=0 and height 1000, caret top 900 and caret height 20:
        // spaceBelow is 1000-900+20=120 and spaceAbove is 900, so the popup goes above.
        int spaceBelow = (displayBounds.y + displayBounds.height) - mCarteTop.y + mCaretHeight;
        int spaceAbove = mCarteTop.y - displayBounds.y;
        if (spaceBelow <= MAX_HEIGHT && spaceBelow <= spaceAbove)
        {
            Rectangle bounds = shell.getBounds();
            
            // adjust the height if the popup will extend past the top of the display
            int height = Math.min(MAX_HEIGHT, mCarteTop.y - displayBounds.y);
            if (bounds.height > height)
            {
                bounds.height = height;
            }
            
            bounds.x = mCarteTop.x;
            // The popup's bottom edge is placed at the caret's top.
            bounds.y = mCarteTop.y - bounds.height;

            shell.setBounds(bounds);
        }
        else
        {
            Rectangle bounds = shell.getBounds();
            
            bounds.x = mCarteTop.x;
            // Below the caret line, so the popup does not cover the text being typed.
            bounds.y = mCarteTop.y + mCaretHeight;
            
            // adjust the height if the popup will extend past the bottom of the display
            int height = Math.min(maxHeight, (displayBounds.y + displayBounds.height) - bounds.y);
            if (bounds.height > height)
            {
                bounds.height = height;
            }
            
            shell.setBounds(bounds);
        }
    }
    
    public void open(Text input, Autocompleter completer)
    {
        mInput = input;
        mInput.addModifyListener(this);
        mInput.addFocusListener(mFocusListener);
        mCompleter = completer;
        mText = mInput.getText();
        mCaretPosition = mInput.getCaretPosition();
        try
        {
            // Any exception from the completer is logged and handled as an empty proposal list.
            mProposals = mCompleter.getCompletions(mText, mCaretPosition);
        }
        catch (Exception e)
        {
            DebuggerPlugin.log(e);
            mProposals = new ArrayList<Proposal>();
        }
        // With no proposals no dialog is created and mOpen is left as it was.
        if (mProposals.size() == 0)
        {
            return;
        }
        mOpen = true;

        open();

        // Baseline for trackParentShell, taken once the dialog is open.
        mParentBounds = mParent.getBounds();
                
        // add TraverseListener after list is created in createDialogArea
        mList.addTraverseListener(mTraverseListener);

        // Selects the first proposal, which also shows its help text if it has any.
        changeSelection(0);
    }

    @Override
    public boolean close()
    {
        if (!mInput.isDisposed())
        {
            mInput.removeFocusListener(mFocusListener);
            mInput.removeTraverseListener(mTraverseListener);
        }
        
        if (!mList.isDisposed())
        {
            mList.removeFocusListener(mListFocusListener);
            mList.removeTraverseListener(mTraverseListener);
            mList.removeSelectionListener(this);
        }
        
        // The help popup belongs to this popup and closes with it.
        closeHelpPopup();
        
        mOpen = false;
        return super.close();
    }

    private void closeHelpPopup()
    {
        if (mHelpPopup != null)
        {
            mHelpPopup.close();
            mHelpPopup = null;
        }
    }
    
    public boolean isOpen()
    {
        return mOpen;
    }
    
    public void setOpen(boolean isOpen)
    {
        mOpen = isOpen;
    }
    
    public void up()
    {
        if (!mOpen)
        {
            return;
        }
        
        // Wraps from the first item to the last; with no selection the index is -1, giving -2,
        // which also wraps to the last item.
        int newStart = mList.getSelectionIndex() - 1;
        if (newStart < 0)
        {
            newStart = mList.getItemCount() - 1;
        }
        changeSelection(newStart);
    }
    
    public void down()
    {
        if (!mOpen)
        {
            return;
        }
        
        // Wraps from the last item to the first; with no selection, -1 + 1 selects item 0.
        int newStart = mList.getSelectionIndex() + 1;
        if (newStart >= mList.getItemCount())
        {
            newStart = 0;
        }
        changeSelection(newStart);
    }
    
    private void changeSelection(int newSelection)
    {
        mList.setSelection(newSelection);
        selectionChanged(newSelection);
    }

    private void selectionChanged(int selectionIndex)
    {
        if (isOpen())
        {
            // The index must be valid in mProposals; this holds because the list items were built
            // from it in the same order.
            Proposal proposal = mProposals.get(selectionIndex);
            String helpText = proposal.mHelpText;
            
            if (helpText != null)
            {
                // Created on first use and reused; a proposal without help text closes it and
                // drops the reference.
                if (mHelpPopup == null)
                {
                    mHelpPopup = new HelpPopup(getShell(), this);
                }
                mHelpPopup.setText(helpText);
                mHelpPopup.open();
            }
            else
            {
                closeHelpPopup();
            }
        }
    }
    
    public String getReplacementText()
    {
        String[] selection = mList.getSelection();
        // Returns an empty string when nothing is selected.
        return (selection.length > 0 ? selection[0] : "");
    }
    
    public void modifyText(ModifyEvent e)
    {
        if (mOpen)
        {
            // A real edit closes and reopens the popup, which recomputes proposals for the new
            // text and caret and may leave it closed if none match.
            if (!mInput.getText().equals(mText))
            {
                close();
                open(mInput, mCompleter);
            }
        }
    }
    
    /**
     * To be called if the user hits enter, and the completion list is showing
     */
    public void finish()
    {
        // The selected range is cut out before delegating. Example: text "abcdef" with selection
        // (2,4) gives header "ab", footer "ef", newText "abef", and caret 2 is passed to the
        // completer.
        String newText = "";
        String header = "";
        String footer = "";
        
        String oldText = mInput.getText();
        Point selection = mInput.getSelection(); 
        if (selection.x != 0)
        {
            header = oldText.substring(0, selection.x);
        }
        if (selection.y != oldText.length())
        {
            footer = oldText.substring(selection.y);
        }
        newText = header + footer;

        Autocompleter.Result result = mCompleter.finish(newText, selection.x, getReplacementText());

        // The completer's Result decides both the final text and the caret placement.
        mInput.setText(result.mNewText);
        mInput.setSelection(result.mNewCaretPosition);
    }
    
    public void widgetDefaultSelected(SelectionEvent e)
    {
        // A default selection, such as a double-click on an item, updates help, applies the
        // completion and closes the popup.
        selectionChanged(mList.getSelectionIndex());
        
        finish();
        
        close();
    }

    public void widgetSelected(SelectionEvent e)
    {
        selectionChanged(mList.getSelectionIndex());
    }
}
