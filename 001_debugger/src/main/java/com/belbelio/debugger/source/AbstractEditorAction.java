package com.belbelio.debugger.source;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.IWorkManager;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.control.UXContextListener;
import com.belbelio.debugger.control.UXContextManager;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.IThreadModelListener;

import java.io.File;
import java.lang.reflect.Field;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.actions.ActionDelegate;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Abstract Source->Debugger Interaction action delegate.
 */
public abstract class AbstractEditorAction extends ActionDelegate implements IEditorActionDelegate, IThreadModelListener, UXContextListener
{
    /// Is the action to be available when nothing is selected?
    private boolean mEnabledOnEmptySelection;
    /// Current editor
    private ITextEditor mEditor;
    /// Current source file, if applicable
    private File mFile;
    /// Our current action
    private IAction mAction;
    /// Our last selection
    private ISelection mSelection;
    /// Our current context
    private UXContext mCurrentContext = null;
    
    /**
     * Constructs a new abstract Text Editor Action.
     * 
     * @param enabledOnEmptySelection is the action enabled even when nothing is selected?
     */
    public AbstractEditorAction(final boolean enabledOnEmptySelection)
    {
        super();
        
        // Set before any enablement check, since updateEnablement reads this flag.
        this.mEnabledOnEmptySelection = enabledOnEmptySelection;
        
        // Starts from the default context; defaultContextChanged later replaces it with the child
        // connection context of each new default.
        this.mCurrentContext = UXContextManager.getInstance().getDefaultContext();
        // mAction is still null at this point, so this returns without changing anything.
        // Enablement first takes effect once selectionChanged supplies the action.
        updateEnablement(mCurrentContext.getController());
     }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     * org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection)
    {
        // The action and selection are only cached here; every later enablement update reads these
        // fields.
        this.mAction = action;
        this.mSelection = selection;
        
        updateEnablement(getCurrentController());
    }

    /**
     * Utility method to retrieve the current selections text. This differs
     * from the toString value of the selection which returns the contents of the selection.
     * 
     * @return the not empty selection text or <code>null</code>
     */
    protected String getTextSelection()
    {
        // Returns null for non-text selections, for empty selections and for null or empty text,
        // so callers only need a null check.
        if (this.mSelection instanceof TextSelection)
        {
            // grab the line text
            TextSelection sel = (TextSelection)this.mSelection;
            if (!sel.isEmpty())
            {
                String line_text = sel.getText();
                if (line_text != null && !line_text.isEmpty())
                {
                    // compose the expression
                    return line_text;
                }
            }
        }
        
        return null;
    }

    /**
     * Get the current Cursor position as a line offset. If the current selection is empty, this will be the caret position
     * denoting the character before the cursor is placed. The returned Point is a line number and a character position on
     * the line.
     *
     * Line numbers are in the range 1..n where n equals the number of lines in the editor.
     * Character positions are counted from 0 at the start of the line.
     */
    protected Point getPosition()
    {
        /*
         * The source viewer of a text editor is not publicly reachable, so read
         * the private field by reflection to get the caret position.
         */
        if (mEditor instanceof AbstractTextEditor)
        {
            // Any reflection failure, such as a renamed field or denied access, is logged and
            // falls through to the selection-based path below.
            try
            {
                Field field = AbstractTextEditor.class.getDeclaredField( "fSourceViewer" ); //$NON-NLS-1$
                field.setAccessible( true );
                Object object = field.get( mEditor );
                if (object instanceof ISourceViewer)
                {
                    ISourceViewer viewer = (ISourceViewer)object;
                    StyledText text = viewer.getTextWidget();
                    if (text != null)
                    {
                        // Example: caret offset 25 on widget line 2, which starts at offset 20,
                        // gives Point(3, 5). The line becomes 1-based and the column stays
                        // 0-based.
                        int offset = text.getCaretOffset();
                        int line = text.getLineAtOffset( offset );
                        int lineOffset = text.getOffsetAtLine( line );
                        return new Point( line+1, offset-lineOffset );
                    }
                }
            }
            catch (Exception exception)
            {
                DebuggerPlugin.log(exception);
            }
        }
        
        // we have a text selection
        if (mSelection instanceof TextSelection)
        {
            // grab the line text
            TextSelection sel = (TextSelection)mSelection;
            
            // Only reached when the caret could not be read; the start of the selection stands in
            // for the cursor.
            try
            {                
                /*
                 * Note: getLineOfOffset(int offset) takes absolute offset and returns
                 * the line associated with it, and this line is zero based.
                 * So we increment 1 to have the same behaviour either when cursor added or selected.
                 */
                int line = mEditor.getDocumentProvider().getDocument( mEditor.getEditorInput() ).getLineOfOffset( sel.getOffset() ) + 1;
                
                /*
                 * Note: getLineOffset(int line) takes line (zero based) and returns
                 * its absolute character position in the document so that we can
                 * subtract offset in order to find character position.
                 */
                int lineOffset = mEditor.getDocumentProvider().getDocument( mEditor.getEditorInput() ).getLineOffset( line - 1 );
                
                // Example: selection offset 47 on line 4, whose line starts at offset 40, gives
                // Point(4, 7).
                int position = sel.getOffset() - lineOffset;
                
                // Keeps the column from ever being reported below zero.
                if( position < 0 )
                {
                    position = 0;
                }
                
                return new Point( line, position );
            }
            catch (BadLocationException exception)
            {
                DebuggerPlugin.log(exception);
            }
        }
        
        // Returned when neither the caret nor a text selection yields a position; callers must
        // check for it.
        return null;
    }

    /**
     * Updates the action enablement depending on the current context and debug target state.
     * 
     * @param controller is the current controller or <code>null</code>
     */
    protected void updateEnablement(final ConnectionController controller)
    {
        // With no action cached yet there is nothing to enable or disable.
        if (this.mAction == null)
        {
            return;
        }
        
        // The action is disabled whenever there is no controller or the controller may not update
        // the current thread, whatever the selection.
        if (controller != null && controller.getPermissions().canUpdateCurrentThread())
        {
            if (mEnabledOnEmptySelection)
            {
                mAction.setEnabled(true);
            }
            else if (this.mSelection instanceof TextSelection)
            {
                // check the selection for interpretable text
                TextSelection sel = (TextSelection)this.mSelection;
                // Without empty-selection support, the text selection must hold at least one
                // character. Any other selection type disables the action.
                mAction.setEnabled(sel.getLength() > 0);
            }
            else
            {
                mAction.setEnabled(false);
            }
        }
        else
        {
            mAction.setEnabled(false);
        }
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.actions.ActionDelegate#init(org.eclipse.jface.action.IAction)
     */
    @Override
    public void init(IAction action)
    {
        super.init(action);
        UXContextManager manager = UXContextManager.getInstance();
        // Registers for default-context changes. dispose removes the same listener, so the two
        // must stay paired.
        manager.addContextListener(this);
        
        updateEnablement(getCurrentController());
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.actions.ActionDelegate#dispose()
     */
    @Override
    public void dispose()
    {
        super.dispose();
        UXContextManager manager = UXContextManager.getInstance();
        manager.removeContextListener(this);
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction,
     * org.eclipse.ui.IEditorPart)
     */
    @Override
    public void setActiveEditor(IAction action, IEditorPart targetEditor)
    {
        // An editor that does not adapt to ITextEditor leaves mEditor null.
        this.mEditor = targetEditor == null ? null : targetEditor.getAdapter(ITextEditor.class);
        
        if (mEditor != null)
        {
            IEditorInput input = mEditor.getEditorInput();
            // Only URI-based inputs give a file, and other inputs clear mFile. When there is no
            // text editor at all, mFile keeps its previous value.
            if (input instanceof IURIEditorInput)
            {
                IURIEditorInput uriInput = (IURIEditorInput)input;
                mFile = new File(uriInput.getURI());
            }
            else
            {
                mFile = null;
            }
        }
    }
    
    /**
     * Only default-context changes matter to this action; the other context events are ignored.
     */
    @Override
    public void contextCreated(UXContext context) { /* do nothing */ }
    @Override
    public void contextDisposed(UXContext context) { /* do nothing */ }
    @Override
    public void contextInitialized(UXContext context) { /* do nothing */ }
    @Override
    public void contextStateChanged(UXContext context) { /* do nothing */ }
    
    /* (non-Javadoc)
     * @see com.belbelio.debugger.control.UXContextListener#defaultContextChanged(
     * com.belbelio.debugger.control.UXContext)
     */
    @Override
    public void defaultContextChanged(UXContext context)
    {
        // remove thread listener
        ConnectionController controller = null;
        // Detach from the old controller's thread model first, so it no longer calls back after
        // the switch.
        if (mCurrentContext != null)
        {
            controller = mCurrentContext.getController();
            if (controller != null)
            {
                controller.getThreadModel().removeThreadModelListener(this);
            }
        }
        
        // Tracks the child connection context of the new default. This may be null, which disables
        // the action below.
        mCurrentContext = context.getChildConnectionContext();
        
        // add a thread listener
        if (mCurrentContext != null)
        {
            controller = mCurrentContext.getController();            
            if (controller != null)
            {
                // From now on, thread changes on this controller re-run updateEnablement.
                controller.getThreadModel().addThreadModelListener(this);
            }
        }
        else
        {
            controller = null;
        }

        // update enablement
        updateEnablement(controller);
    }
    
    /* (non-Javadoc)
     * @see com.belbelio.debugger.util.IThreadModelListener#currentStackElementChanged(com.belbelio.debugger.control.ConnectionController,
     * com.belbelio.debugger.control.UXThread)
     */
    @Override
    public void currentStackElementChanged(ConnectionController target, UXThread thread)
    {
    }
    
    /* (non-Javadoc)
     * @see com.belbelio.debugger.util.IThreadModelListener#currentThreadChanged(
     * com.belbelio.debugger.control.ConnectionController,
     * com.belbelio.debugger.control.UXThread)
     */
    @Override
    public void currentThreadChanged(ConnectionController target, UXThread thread)
    {
        // defaultContextChanged registers this listener only while mCurrentContext is non-null.
        updateEnablement(mCurrentContext.getController());
    }
    
    /*  (non-Javadoc)
     * @see com.belbelio.debugger.util.IThreadModelListener#
     *      threadModelChanged(com.belbelio.debugger.control.ConnectionController,
     *      com.belbelio.debugger.control.IWorkManager)
     */
    @Override
    public void threadModelChanged(ConnectionController target,
            IWorkManager manager)
    {
        updateEnablement(mCurrentContext.getController());
    }

    /* (non-Javadoc)
     * @see com.belbelio.debugger.util.IThreadModelListener#threadsChanged(
     * com.belbelio.debugger.control.ConnectionController,
     * com.belbelio.debugger.control.UXThread[])
     */
    @Override
    public void threadsChanged(ConnectionController target, UXThread[] threads)
    {
        updateEnablement(mCurrentContext.getController());
    }

    /**
     * Returns the current file or <code>null</code>
     * 
     * @return the current file or <code>null</code>
     */
    protected File getFile()
    {
        return this.mFile;
    }

    /**
     * Returns the current editor or <code>null</code>
     * 
     * @return the current editor or <code>null</code>
     */
    protected ITextEditor getEditor()
    {
        return this.mEditor;
    }

    /**
     * Returns the current action
     * 
     * @return the current action
     */
    protected IAction getAction()
    {
        return this.mAction;
    }

    /**
     * Returns the current selection
     * 
     * @return the current selection
     */
    protected ISelection getSelection()
    {
        return this.mSelection;
    }
    
    /**
     * Returns the current context.
     * 
     * @return the current context
     */
    protected UXContext getCurrentContext()
    {
        return this.mCurrentContext;
    }

    /**
     * Returns the current controller
     * 
     * @return the current controller
     */
    protected ConnectionController getCurrentController()
    {
        // Null when there is no current context.
        if (mCurrentContext == null) return null;
        else return mCurrentContext.getController();
    }
}
