/*
 * Routes the workbench's global cut, copy, paste, delete and select-all commands to actions
 * supplied for one Text widget while that widget has focus. Five ActionHandler delegates, one per
 * command, share an index with the mActions array. Focus-in and focus-out events install or remove
 * them as global handlers on the action bars, and key releases and mouse clicks refresh their
 * enabled state from the target actions. A target set while the widget already has focus reaches
 * the action bars only at the next focus change.
 */
package com.belbelio.debugger.util;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;

/**
 * A text action handler invokes actions on the text widget included in this
 * bundled control.
 */
public class TextActionHandler implements Listener
{
    private IActionBars mActionBars;
    Text                mText;
    volatile boolean    mHasFocus;
    /**
     * Indices shared by mHandlers and mActions: handler i forwards to mActions[i].
     */
    private int         CUT_ACTION       = 0;
    private int         COPY_ACTION      = 1;
    private int         PASTE_ACTION     = 2;
    private int         DELETE_ACTION    = 3;
    private int         SELECTALL_ACTION = 4;

    // Actions
    private ActionHandler[] mHandlers        = new ActionHandler[5];

    IAction[]               mActions         = new IAction[5];

    /**
     * Delegate registered with the action bars; it starts disabled and forwards to the target
     * action at its index.
     */
    private class ActionHandler extends Action
    {
        int mNumber;

        public ActionHandler(String name, String id, int number)
        {
            super(name);
            setId(id);
            setEnabled(false);
            mNumber = number;
        }

        @Override
        public void runWithEvent(Event event)
        {
            // Does nothing unless the widget is still set, undisposed and focused, so a command
            // cannot reach the text after focus moves away or the widget goes.
            if (mText == null || !mHasFocus || mText.isDisposed())
            {
                return;
            }

            IAction action = mActions[mNumber];
            if (action != null)
            {
                action.runWithEvent(event);
                return;
            }

            // With no target action, this only refreshes enabled state, which disables this
            // handler.
            updateActionsEnableState();
        }

        public void updateEnabledState()
        {
            IAction action = mActions[mNumber];
            if (action != null)
            {
                // Enabled exactly when the target reports itself handled.
                setEnabled(action.isHandled());
            }
            else
            {
                setEnabled(false);
            }
        }
    }

    /**
     * The selection can change by mouse or keyboard without a focus change, so both refresh
     * enabled state after the event.
     */
    private MouseAdapter mouseAdapter = new MouseAdapter()
                                      {
                                          @Override
                                          public void mouseUp(MouseEvent e)
                                          {
                                              updateActionsEnableState();
                                          }
                                      };

    private KeyAdapter   keyAdapter   = new KeyAdapter()
                                      {
                                          @Override
                                          public void keyReleased(KeyEvent e)
                                          {
                                              updateActionsEnableState();
                                          }
                                      };

    /**
     * Create a text action handler attached to the widgets and action bars
     * specified.
     */
    public TextActionHandler(IActionBars actionBars, Text text)
    {
        mActionBars = actionBars;
        mText = text;

        // create the delegate global actions
        mHandlers[CUT_ACTION] = new ActionHandler(IDEWorkbenchMessages.Cut, ActionFactory.CUT.getId(), CUT_ACTION);
        mHandlers[COPY_ACTION] = new ActionHandler(IDEWorkbenchMessages.Copy, ActionFactory.COPY.getId(), COPY_ACTION);
        mHandlers[PASTE_ACTION] = new ActionHandler(IDEWorkbenchMessages.Paste, ActionFactory.PASTE.getId(),
                PASTE_ACTION);
        mHandlers[DELETE_ACTION] = new ActionHandler(IDEWorkbenchMessages.Delete, ActionFactory.DELETE.getId(),
                DELETE_ACTION);
        mHandlers[SELECTALL_ACTION] = new ActionHandler("Select All", ActionFactory.SELECT_ALL.getId(),
                SELECTALL_ACTION);

        // Focus events arrive through handleEvent, which installs or clears the global handlers.
        mText.addListener(SWT.FocusIn, this);
        mText.addListener(SWT.FocusOut, this);
        mText.addKeyListener(keyAdapter);
        mText.addMouseListener(mouseAdapter);

        if (mHasFocus)
        {
            updateActionsEnableState();
        }
    }

    public void setCutAction(IAction action)
    {
        mActions[CUT_ACTION] = action;
    }

    public void setCopyAction(IAction action)
    {
        mActions[COPY_ACTION] = action;
    }

    public void setPasteAction(IAction action)
    {
        mActions[PASTE_ACTION] = action;
    }

    public void setDeleteAction(IAction action)
    {
        mActions[DELETE_ACTION] = action;
    }

    public void setSelectAllAction(IAction action)
    {
        mActions[SELECTALL_ACTION] = action;
    }

    /*
     * @see Listener#handleEvent
     */
    @Override
    public void handleEvent(Event event)
    {

        switch (event.type)
        {
        case SWT.FocusIn:
            mHasFocus = true;
            updateActionBars();
            updateActionsEnableState();
            break;
        case SWT.FocusOut:
            mHasFocus = false;
            updateActionBars();
            updateActionsEnableState();
            break;
        }
    }

    /**
     * Update the action bars
     */
    public void updateActionBars()
    {
        for (ActionHandler handler : mHandlers)
        {
            int number = handler.mNumber;
            // A handler is installed only when the widget exists, has focus and its target is set;
            // otherwise null clears any earlier registration for that id.
            if (mText != null && mHasFocus && mActions[number] != null)
            {
                mActionBars.setGlobalActionHandler(handler.getId(), handler);
            }
            else
            {
                mActionBars.setGlobalActionHandler(handler.getId(), null);
            }
        }
        // Refreshes the bars so menu and toolbar items pick up the new handlers.
        mActionBars.updateActionBars();
    }

    void updateActionsEnableState()
    {
        for (ActionHandler handler : mHandlers)
        {
            // After dispose every handler slot is null, so this loop then does nothing.
            if (handler != null)
            {
                handler.updateEnabledState();
            }
        }
    }

    public void dispose()
    {
        for(int i = 0; i< mHandlers.length; ++i)
        {
            mHandlers[i] = null;
        }
        for(int i = 0; i < mActions.length; ++i)
        {
            mActions[i] = null;
        }

        // Listeners are removed only while the widget reference is set, so a second dispose only
        // clears the arrays and returns.
        if (mText == null)
        {
            return;
        }

        mText.removeListener(SWT.FocusIn, this);
        mText.removeListener(SWT.FocusOut, this);
        mText.removeMouseListener(mouseAdapter);
        mText.removeKeyListener(keyAdapter);
        // With mText null, any delegate still held by the action bars ignores runWithEvent.
        mText = null;

        updateActionsEnableState();
    }
}
