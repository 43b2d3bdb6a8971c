/*
 * Builds a one-row command bar (label, single-line input, submit button) that hands each non-empty
 * command to the registered listeners and records it in a history walked with the arrow keys.
 * Enter and the button both submit through notifyListeners, and Escape clears the input or closes
 * the completion popup. Up and Down move inside an open popup, otherwise through history. The
 * workbench key bound to content assist is tracked so that the same key opens an AutocompletePopup
 * fed by the controller's completer, and its formatted form is shown as a tooltip and as a
 * watermark painted over the empty input.
 */
package com.belbelio.debugger.views.debugConsole;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.TripleClick;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;

import org.eclipse.jface.bindings.BindingManagerEvent;
import org.eclipse.jface.bindings.IBindingManagerListener;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

/**
 * Editable text box for issuing debugger commands
 */
public class DebugCommandLine extends Composite implements SelectionListener, TraverseListener, KeyListener, PaintListener, IBindingManagerListener
{
    /**
     * Command id whose best active key binding becomes the autocomplete trigger.
     */
    private final static String CONTENT_ASSIST_COMMAND = "org.eclipse.ui.edit.text.contentAssist.proposals"; //$NON-NLS-1$

    /** debugger command text box */
    private Text mInput;

    /** command listeners */
    private HashSet<IDebugCommandListener> mListeners = new HashSet<IDebugCommandListener>();

    /** list of issued commands */
    private ArrayList<String> mHistory = new ArrayList<String>();

    /** current command in the history scroll-through */
    private int mHistoryMarker = 0;

    /** remember what the text was when a scroll-through is started */
    private String mHistorySaveText = ""; //$NON-NLS-1$

    /** position selection point for the mHistorySaveText */
    private Point mHistorySaveSelection = new Point(0, 0);

    /** auto-completion popup */
    private AutocompletePopup mPopupDialog;

    private Label mLabel;

    private Button mGoButton;

    private ConnectionController mController;

    /**
     * Null when there is no binding service or nothing is bound; while null, the popup, the
     * tooltips and the watermark are all off.
     */
    TriggerSequence mAutoCompleteTriggerSequence;

    public DebugCommandLine(Composite parent, ConnectionController controller)
    {
        super(parent, SWT.BORDER);
        GridLayout layout = new GridLayout(4, false);
        layout.horizontalSpacing = 1;
        layout.verticalSpacing = 0;
        layout.marginHeight = 1;
        layout.marginWidth = 1;
        layout.marginLeft = 2;
        setLayout(layout);

        mLabel = new Label(this, SWT.NONE);
        mLabel.setText(DebugCommandLine_LS.COMMAND_TITLE);

        mInput = TripleClick.createText(this, SWT.BORDER | SWT.SINGLE);

        mGoButton = new Button(this, SWT.NONE);
        mGoButton.setText(DebugCommandLine_LS.SUBMIT);
        mGoButton.setToolTipText(DebugCommandLine_LS.SUBMIT_TOOLTIP);

        mGoButton.addSelectionListener(this);
        mInput.addTraverseListener(this);
        mInput.addKeyListener(this);
        mInput.addPaintListener(this);

        mController = controller;

        mLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.HORIZONTAL_ALIGN_BEGINNING));
        // Only the input grabs spare horizontal space, so the label and button keep their natural
        // widths.
        mInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        mGoButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.HORIZONTAL_ALIGN_CENTER));

        // The binding service can be absent; the trigger then stays null and autocomplete is
        // unavailable.
        IBindingService bindingService = PlatformUI.getWorkbench().getAdapter(IBindingService.class);
        if (bindingService != null)
        {
            bindingService.addBindingManagerListener(this);
            mAutoCompleteTriggerSequence = bindingService.getBestActiveBindingFor(CONTENT_ASSIST_COMMAND);
            // Removed once the widget is disposed, directly or through its parent when the view
            // closes (which does not call dispose()). Any late callback finds isDisposed() true.
            addDisposeListener(event -> bindingService.removeBindingManagerListener(this));
        }

        // Sets the initial tooltips from the trigger read above.
        updateToolTips();
    }

    void updateToolTips()
    {
        // Binding callbacks can arrive after disposal, so widgets are touched only while this
        // composite is alive.
        if (!isDisposed())
        {
            if (mAutoCompleteTriggerSequence != null)
            {
                String text = DebugCommandLine_LS.AUTO_COMPLETE_WATERMARK.replace("{0}", mAutoCompleteTriggerSequence.format()); //$NON-NLS-1$
                mLabel.setToolTipText(text);
                mInput.setToolTipText(text);
            }
            else
            {
                mLabel.setToolTipText(null);
                mInput.setToolTipText(null);
            }

            // Forces paintControl to run again so the watermark shows the new key or disappears.
            mInput.redraw();
        }
    }

    @Override
    public void bindingManagerChanged(final BindingManagerEvent event)
    {
        // Binding events are not assumed to come on the UI thread, and SWT widgets must be updated
        // there.
        UITask.callOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                mAutoCompleteTriggerSequence = event.getManager().getBestActiveBindingFor(CONTENT_ASSIST_COMMAND);
                updateToolTips();
            }
        });
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e)
    {
        notifyListeners(e);
    }

    private void notifyListeners(SelectionEvent e)
    {
        // A null event means Enter from keyTraversed; otherwise only a selection on the Go button
        // submits.
        if (e == null || e.widget.equals(mGoButton))
        {
            String command = mInput.getText();
            // Selecting all lets the next typed command replace the old one; this happens even
            // when the command is empty.
            mInput.selectAll();

            if (!command.isEmpty())
            {
                // don't add consecutive duplicates
                int s = mHistory.size();
                // With history [a, b], submitting b leaves it unchanged, while submitting a gives
                // [a, b, a]; listeners are notified either way.
                if (s == 0 || !mHistory.get(s - 1).equals(command))
                {
                    mHistory.add(command);
                }
                // One past the last entry marks "not walking history", so the next Up saves the
                // current text first.
                mHistoryMarker = mHistory.size();

                for (IDebugCommandListener debugCommandListener : mListeners)
                {
                    debugCommandListener.commandIssued(command);
                }
            }
        }
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        notifyListeners(e);
    }

    public void addDebugCommandListener(IDebugCommandListener newListener)
    {
        mListeners.add(newListener);
    }

    @Override
    public void keyTraversed(TraverseEvent event)
    { // NOSONAR required for the API
        // Setting doit false keeps Return and Escape from traversing out of the field or
        // triggering a default button.
        switch (event.detail)
        {
        case SWT.TRAVERSE_RETURN:
        {
            if (mPopupDialog != null && mPopupDialog.isOpen())
            {
                // Return with the popup open completes from it and closes it instead of
                // submitting.
                mPopupDialog.finish();
                mPopupDialog.close();
                mPopupDialog = null;
            }
            else
            {
                notifyListeners(null);
            }

            event.doit = false;
            break;
        }
        case SWT.TRAVERSE_ESCAPE:
        {
            if (mPopupDialog != null && mPopupDialog.isOpen())
            {
                mPopupDialog.close();
                mPopupDialog = null;
            }
            else
            {
                mInput.setText(""); //$NON-NLS-1$
                mInput.setSelection(0);
            }

            event.doit = false;
            break;
        }
        case SWT.TRAVERSE_ARROW_PREVIOUS:
        case SWT.TRAVERSE_ARROW_NEXT:
        {
            // Up and Down are consumed here; other arrow traversals fall through to default
            // handling.
            switch (event.keyCode)
            {
            case SWT.ARROW_UP:
            {
                historyUp();
                event.doit = false;
                return;
            }
            case SWT.ARROW_DOWN:
            {
                historyDown();
                event.doit = false;
                return;
            }
            }
            break;
        }
        default:
            break;
        }
    }

    private void historyUp()
    {
        // An open popup takes the arrow key instead of the history.
        if (mPopupDialog != null && mPopupDialog.isOpen())
        {
            mPopupDialog.up();
            return;
        }

        if (mHistory.size() == 0)
        {
            return;
        }

        // At or past the end a new walk starts, so the typed text and selection are saved for
        // historyDown to restore.
        if (mHistoryMarker >= mHistory.size())
        {
            // don't save it if we are walking it
            mHistorySaveText = mInput.getText();
            mHistorySaveSelection = mInput.getSelection();
        }

        mHistoryMarker--;
        // Clamping keeps Up at the oldest entry instead of going negative.
        if (mHistoryMarker < 0)
        {
            mHistoryMarker = 0;
        }

        String s = mHistory.get(mHistoryMarker);

        // skip an entry that equals the saved text
        if (s.equals(mHistorySaveText))
        {
            mHistoryMarker--;
            if (mHistoryMarker < 0)
            {
                mHistoryMarker = 0;
            }

            s = mHistory.get(mHistoryMarker);
        }

        mInput.setText(s);
        mInput.setSelection(s.length());
    }

    private void historyDown()
    {
        if (mPopupDialog != null && mPopupDialog.isOpen())
        {
            mPopupDialog.down();
            return;
        }

        if (mHistory.size() == 0)
        {
            return;
        }

        // Not walking history, so there is nothing newer to show.
        if (mHistoryMarker >= mHistory.size())
        {
            return;
        }

        mHistoryMarker++;
        if (mHistoryMarker > mHistory.size())
        {
            mHistoryMarker = mHistory.size();
        }

        // Stepping past the newest entry restores the text and selection saved when the walk
        // began.
        if (mHistoryMarker >= mHistory.size())
        {
            mInput.setText(mHistorySaveText);
            mInput.setSelection(mHistorySaveSelection);
        }
        else
        {
            String s = mHistory.get(mHistoryMarker);
            mInput.setText(s);
            mInput.setSelection(s.length());
        }
    }

    @Override
    public void keyPressed(KeyEvent event)
    {
        // Keep the up and down arrow keys for history.
        if (event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.ARROW_DOWN)
        {
            event.doit = false;
            return;
        }

        // See if we've got a binding for auto completion
        if (mAutoCompleteTriggerSequence != null)
        {
            // Convert the key event to a key sequence for comparison.
            KeySequence keySequence = KeySequence.getInstance(SWTKeySupport.convertAcceleratorToKeyStroke(SWTKeySupport
                    .convertEventToUnmodifiedAccelerator(event)));

            if (keySequence.equals(mAutoCompleteTriggerSequence))
            {
                // Show the current debug command completions
                if (mPopupDialog == null || !mPopupDialog.isOpen())
                {
                    // With no completer the trigger key is still consumed, but no popup opens.
                    CommandCompleter completer = mController.getCommandCompleter();
                    if (completer != null)
                    {
                        mPopupDialog = new AutocompletePopup(getShell());
                        mPopupDialog.open(mInput, completer);
                        // If the popup did not end up open, the reference is dropped so later keys
                        // treat it as closed.
                        if (!mPopupDialog.isOpen())
                        {
                            mPopupDialog = null;
                        }
                    }
                }
                // The trigger key is consumed even when the popup is already open, so it never
                // reaches the text.
                event.doit = false;
            }
            
        }
    }

    @Override
    public void keyReleased(KeyEvent e)
    {
        // Release of the arrows is consumed too, matching keyPressed.
        if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN)
        {
            e.doit = false;
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    { // NOSONAR api
        // Called during teardown as well, so the composite and each child are checked for disposal
        // separately.
        if (isDisposed())
        {
            return;
        }

        if (!mGoButton.isDisposed())
        {
            mGoButton.setEnabled(enabled);
        }

        if (!mInput.isDisposed())
        {
            mInput.setEnabled(enabled);
        }

        super.setEnabled(enabled);
    }

    @Override
    public void paintControl(PaintEvent e)
    {
        // The hint is drawn only while the input is empty and a trigger key is known, in the
        // shadow colour at x=5 with a transparent background.
        if (e.getSource().equals(mInput) && mInput.getText().isEmpty() && mAutoCompleteTriggerSequence != null)
        {
            String text = DebugCommandLine_LS.AUTO_COMPLETE_WATERMARK.replace("{0}", mAutoCompleteTriggerSequence.format()); //$NON-NLS-1$
            e.gc.setForeground(Colors.getSystemWidgetNormalShadow());
            e.gc.drawText(text, 5, 0, true);
        }
    }

    public void pasteFiles(String[] files, boolean replace)
    {
        for (String file : files)
        {
            // In replace mode each file replaces the whole text with a source command, so with
            // several files only the last one remains.
            if (replace)
            {
                pasteText("source \"" + file + "\"", true); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else
            {
                // Otherwise each name is inserted at the current caret.
                pasteText(file, false);
            }
        }
    }

    public void pasteText(String text, boolean replace)
    {
        // Null or empty text leaves the input untouched.
        if (text == null || text.isEmpty())
        {
            return;
        }

        // Strip off any remaining lines (single line widget)
        StringTokenizer stok = new StringTokenizer(text, "\r\n"); //$NON-NLS-1$
        if (stok.hasMoreTokens())
        {
            text = stok.nextToken();
        }

        if (replace == true)
        {
            mInput.setText(text);
        }
        else
        {
            // Inserts at the caret without replacing any selection: with "abc" and the caret at 2,
            // pasting "X" gives "abXc".
            int position = mInput.getCaretPosition();
            StringBuilder sb = new StringBuilder();
            sb.append(mInput.getText().substring(0, position));
            sb.append(text);
            sb.append(mInput.getText().substring(position));
            mInput.setText(sb.toString());
        }
    }

    /**
     * During a drag, hover over a potential drop region to move the cursor to the correct location.
     */
    public void hover(int x, int y)
    {
        // Maps display coordinates (null source) into the input's own coordinates before
        // measuring.
        Point fixed = Display.getDefault().map(null, mInput, new Point(x, y));

        int offset = TextMeasurer.getCharOffset(mInput.getFont(), mInput.getText(), fixed.x);
        // An offset outside 0 to the text length leaves the caret and focus as they were.
        if (offset >= 0 && offset <= mInput.getText().length())
        {
            mInput.setSelection(offset, offset);
            mInput.setFocus();
        }
    }

    public Text getTextWidget()
    {
        return mInput;
    }
};
