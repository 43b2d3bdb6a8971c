/*
 * Builds the standard edit commands (cut, copy, delete, select all, paste, remove and remove all)
 * in two parallel forms, chosen by a TYPE constant: JFace actions through createAction and SWT
 * menu items through the public createMenuItem overload. Each builder takes the Runnable to run on
 * selection, and a null Runnable yields a disabled control that does nothing. Labels come from
 * GlobalActions_LS, and icons come from SharedImages or DebuggerPlugin. Accelerators are built
 * from Platform.getCommandKey or the JFace Delete key code. The action builder and the menu-item
 * builder for a type set the same label and accelerator, so a change to one needs the same change
 * to the other to keep menus and toolbars in step.
 */
package com.belbelio.debugger.util;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.utility.Platform;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A class that provides shared global actions.
 */
public final class GlobalActions
{
    /**
     * Selects what createAction or createMenuItem builds; each switch has one case per constant,
     * so a new constant needs a case in both switches or those methods return null for it.
     */
    public enum TYPE
    {
        CUT,
        COPY,
        DELETE,
        SELECT_ALL,
        PASTE,
        REMOVE,
        REMOVE_ALL
    }

    /**
     * Base for every action here: it stores the Runnable and, when that is null, disables the
     * action at construction so it is shown disabled wherever it is contributed.
     */
    private static class GlobalAction extends Action
    {
        public GlobalAction(final Runnable runnable)
        {
            mRunnable = runnable;

            if (mRunnable == null)
            {
                setEnabled(false);
            }
        }

        /**
         * The null check still matters for a disabled action because run is public and can be
         * called directly; with no Runnable the call does nothing.
         */
        @Override
        public void run()
        {
            if (mRunnable != null)
            {
                mRunnable.run();
            }
        }

        /**
         * Assigned only in the constructor, so the enabled state set there matches it unless a
         * caller later calls setEnabled.
         */
        private Runnable mRunnable;
    }

    private static class CutAction extends GlobalAction
    {
        public CutAction(final Runnable runnable)
        {
            super(runnable);

            // JFace treats the text after '@' as the accelerator part of the label, so the menu
            // shows the localized cut label with the command key text and +X beside it; the
            // working accelerator is set separately on the next line.
            setText(GlobalActions_LS.CUT + "@" + Platform.getCommandKeyText() + "+X"); //$NON-NLS-1$ //$NON-NLS-2$
            // ORs the value from Platform.getCommandKey with the character 'X' into one SWT
            // accelerator value that matches the key text built above.
            setAccelerator(Platform.getCommandKey() | 'X');
            setToolTipText(GlobalActions_LS.CUT);
            setImageDescriptor(SharedImages.getImageDescriptor("IMG_TOOL_CUT")); //$NON-NLS-1$
            setDisabledImageDescriptor(SharedImages.getImageDescriptor("IMG_TOOL_CUT_DISABLED")); //$NON-NLS-1$
        }
    }

    private static class CopyAction extends GlobalAction
    {
        public CopyAction(final Runnable runnable)
        {
            super(runnable);

            setText(GlobalActions_LS.COPY + "@" + Platform.getCommandKeyText() + "+C"); //$NON-NLS-1$ //$NON-NLS-2$
            setToolTipText(GlobalActions_LS.COPY);
            setAccelerator(Platform.getCommandKey() | 'C');
            setImageDescriptor(SharedImages.getImageDescriptor("IMG_TOOL_COPY")); //$NON-NLS-1$
            setDisabledImageDescriptor(SharedImages.getImageDescriptor("IMG_TOOL_COPY_DISABLED")); //$NON-NLS-1$
        }
    }

    private static class DeleteAction extends GlobalAction
    {
        public DeleteAction(final Runnable runnable)
        {
            super(runnable);

            // Looks up the JFace code for the key named Delete once; the same code feeds both the
            // displayed key text and the accelerator so the two cannot disagree.
            final int keyCode = Action.findKeyCode("Delete"); //$NON-NLS-1$

            setText(GlobalActions_LS.DELETE + "@" + Action.findKeyString(keyCode)); //$NON-NLS-1$
            setToolTipText(GlobalActions_LS.DELETE);
            setAccelerator(keyCode);
            setImageDescriptor(SharedImages.getImageDescriptor("IMG_TOOL_DELETE")); //$NON-NLS-1$
            setDisabledImageDescriptor(SharedImages.getImageDescriptor("IMG_TOOL_DELETE_DISABLED")); //$NON-NLS-1$
        }
    }

    /**
     * Sets no image descriptors, unlike the cut, copy, delete and paste actions.
     */
    private static class SelectAllAction extends GlobalAction
    {
        public SelectAllAction(final Runnable runnable)
        {
            super(runnable);

            setText(GlobalActions_LS.SELECT_ALL + "@" + Platform.getCommandKeyText() + "+A"); //$NON-NLS-1$ //$NON-NLS-2$
            setToolTipText(GlobalActions_LS.SELECT_ALL);
            setAccelerator(Platform.getCommandKey() | 'A');
        }
    }

    private static class PasteAction extends GlobalAction
    {
        public PasteAction(final Runnable runnable)
        {
            super(runnable);

            setText(GlobalActions_LS.PASTE + "@" + Platform.getCommandKeyText() + "+V"); //$NON-NLS-1$ //$NON-NLS-2$
            setToolTipText(GlobalActions_LS.PASTE);
            setAccelerator(Platform.getCommandKey() | 'V');
            setImageDescriptor(SharedImages.getImageDescriptor("IMG_TOOL_PASTE")); //$NON-NLS-1$
            setDisabledImageDescriptor(SharedImages.getImageDescriptor("IMG_TOOL_PASTE_DISABLED")); //$NON-NLS-1$
        }
    }

    /**
     * Uses the same Delete key code as DeleteAction for its text and accelerator, but takes its
     * icons from DebuggerPlugin instead of SharedImages.
     */
    private static class RemoveAction extends GlobalAction
    {
        public RemoveAction(final Runnable runnable)
        {
            super(runnable);

            final int keyCode = Action.findKeyCode("Delete"); //$NON-NLS-1$

            setText(GlobalActions_LS.REMOVE + "@" + Action.findKeyString(keyCode)); //$NON-NLS-1$
            setToolTipText(GlobalActions_LS.REMOVE);
            setImageDescriptor(DebuggerPlugin.getImageDescriptor("Remove.gif")); //$NON-NLS-1$
            setDisabledImageDescriptor(DebuggerPlugin.getImageDescriptor("RemoveDisabled.gif")); //$NON-NLS-1$
            setAccelerator(keyCode);
        }
    }

    /**
     * Sets neither an accelerator nor key text, so the label is just the localized string.
     */
    private static class RemoveAllAction extends GlobalAction
    {
        public RemoveAllAction(final Runnable runnable)
        {
            super(runnable);

            setText(GlobalActions_LS.REMOVE_ALL);
            setToolTipText(GlobalActions_LS.REMOVE_ALL);
            setImageDescriptor(DebuggerPlugin.getImageDescriptor("RemoveAll.gif")); //$NON-NLS-1$
            setDisabledImageDescriptor(DebuggerPlugin.getImageDescriptor("RemoveAllDisabled.gif")); //$NON-NLS-1$
        }
    }

    /**
     * This method creates an action of the specified type.
     * 
     * @param type
     *            the type
     * @param runnable
     *            the runnable to be run by the action when it is selected
     * @return the action
     */
    public static Action createAction(final TYPE type,
                                      final Runnable runnable)
    {
        // Each case builds a new action and nothing is cached, so every call returns a distinct
        // instance; a null type makes the enum switch throw NullPointerException.
        switch (type)
        {
            case CUT:
            {
                return ( new CutAction(runnable) );
            }
            case COPY:
            {
                return ( new CopyAction(runnable) );
            }
            case DELETE:
            {
                return ( new DeleteAction(runnable) );
            }
            case SELECT_ALL:
            {
                return ( new SelectAllAction(runnable) );
            }
            case PASTE:
            {
                return ( new PasteAction(runnable) );
            }
            case REMOVE:
            {
                return ( new RemoveAction(runnable) );
            }
            case REMOVE_ALL:
            {
                return ( new RemoveAllAction(runnable) );
            }
        }

        // Reached only when type matches none of the cases above.
        return null;
    }

    /**
     * @param menu
     * @param style
     * @param runnable
     * @return the new menu item
     */
    private static MenuItem createMenuItem(final Menu menu,
                                           final int style,
                                           final Runnable runnable)
    {
        final MenuItem result;

        // Creating the item with menu as its parent appends it to that menu at once, so items
        // appear in the order these methods are called.
        result = new MenuItem(menu, style);

        // A null runnable gives a disabled item with no listener, the menu-item counterpart of how
        // GlobalAction handles a null Runnable.
        if (runnable == null)
        {
            result.setEnabled(false);
        }
        else
        {
            // Runs the Runnable on each selection; the event itself is not passed on.
            result.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    runnable.run();
                }
            });
        }

        return result;
    }

    /**
     * @param menu
     * @param style
     * @param runnable
     * @return the new Cut menu item
     */
    private static MenuItem createCutMenuItem(final Menu menu,
                                              final int style,
                                              final Runnable runnable)
    {
        final MenuItem result;

        result = createMenuItem(menu, style, runnable);

        // SWT shows the text after the tab character as the accelerator label of a menu item,
        // which is why menu items use '\t' where the actions use '@'.
        result.setText(GlobalActions_LS.CUT + "\t" + Platform.getCommandKeyText() + "+X"); //$NON-NLS-1$ //$NON-NLS-2$
        // Uses the same command-key value as CutAction so the menu item and the action react to
        // the same keys.
        result.setAccelerator(Platform.getCommandKey() | 'X');
        // Menu items take an Image from SharedImages.getImage, not a descriptor, and get no
        // separate disabled image.
        result.setImage(SharedImages.getImage("IMG_TOOL_CUT")); //$NON-NLS-1$

        return result;
    }

    /**
     * @param menu
     * @param style
     * @param runnable
     * @return the new Copy menu item
     */
    private static MenuItem createCopyMenuItem(final Menu menu,
                                               final int style,
                                               final Runnable runnable)
    {
        final MenuItem result;

        result = createMenuItem(menu, style, runnable);

        result.setText(GlobalActions_LS.COPY + "\t" + Platform.getCommandKeyText() + "+C"); //$NON-NLS-1$ //$NON-NLS-2$
        result.setAccelerator(Platform.getCommandKey() | 'C');
        result.setImage(SharedImages.getImage("IMG_TOOL_COPY")); //$NON-NLS-1$

        return result;
    }

    /**
     * @param menu
     * @param style
     * @param runnable
     * @return the new Delete menu item
     */
    private static MenuItem createDeleteMenuItem(final Menu menu,
                                                 final int style,
                                                 final Runnable runnable)
    {
        final MenuItem result;
        final int keyCode;

        result = createMenuItem(menu, style, runnable);

        // Same Delete key lookup as DeleteAction, used for both the key text and the accelerator.
        keyCode = Action.findKeyCode("Delete"); //$NON-NLS-1$

        result.setText(GlobalActions_LS.DELETE + "\t" + Action.findKeyString(keyCode)); //$NON-NLS-1$
        result.setImage(SharedImages.getImage("IMG_TOOL_DELETE")); //$NON-NLS-1$
        result.setAccelerator(keyCode);

        return result;
    }

    /**
     * @param menu
     * @param style
     * @param runnable
     * @return the new Select All menu item
     */
    private static MenuItem createSelectAllMenuItem(final Menu menu,
                                                    final int style,
                                                    final Runnable runnable)
    {
        final MenuItem result;

        result = createMenuItem(menu, style, runnable);

        // Like SelectAllAction, this item gets no image.
        result.setText(GlobalActions_LS.SELECT_ALL + "\t" + Platform.getCommandKeyText() + "+A"); //$NON-NLS-1$ //$NON-NLS-2$
        result.setAccelerator(Platform.getCommandKey() | 'A');

        return result;
    }

    /**
     * @param menu
     * @param style
     * @param runnable
     * @return the new Paste menu item
     */
    private static MenuItem createPasteMenuItem(final Menu menu,
                                                final int style,
                                                final Runnable runnable)
    {
        final MenuItem result;

        result = createMenuItem(menu, style, runnable);

        result.setText(GlobalActions_LS.PASTE + "\t" + Platform.getCommandKeyText() + "+V"); //$NON-NLS-1$ //$NON-NLS-2$
        result.setAccelerator(Platform.getCommandKey() | 'V');
        result.setImage(SharedImages.getImage("IMG_TOOL_PASTE")); //$NON-NLS-1$

        return result;
    }

    /**
     * @param menu
     * @param style
     * @param runnable
     * @return the new Remove menu item
     */
    private static MenuItem createRemoveMenuItem(final Menu menu,
                                                 final int style,
                                                 final Runnable runnable)
    {
        final MenuItem result;
        final int keyCode;

        result = createMenuItem(menu, style, runnable);

        // Remove shares the Delete key with the Delete item; only the label and the DebuggerPlugin
        // icon differ.
        keyCode = Action.findKeyCode("Delete"); //$NON-NLS-1$

        result.setText(GlobalActions_LS.REMOVE + "\t" + Action.findKeyString(keyCode)); //$NON-NLS-1$
        result.setImage(DebuggerPlugin.getImage("Remove.gif")); //$NON-NLS-1$
        result.setAccelerator(keyCode);

        return result;
    }

    /**
     * @param menu
     * @param style
     * @param runnable
     * @return the new Remove All menu item
     */
    private static MenuItem createRemoveAllMenuItem(final Menu menu,
                                                    final int style,
                                                    final Runnable runnable)
    {
        // No accelerator or key text is set, matching RemoveAllAction.
        final MenuItem result = createMenuItem(menu, style, runnable);

        result.setText(GlobalActions_LS.REMOVE_ALL);
        result.setImage(DebuggerPlugin.getImage("RemoveAll.gif")); //$NON-NLS-1$
        
        return result;
    }

    /**
     * This method creates a menu item of the specified type.
     * 
     * @param type
     *            the type
     * 
     * @param menu
     *            the menu to which to add the item
     * 
     * @param style
     *            the style of the menu item
     * 
     * @param runnable
     *            the runnable to be run by the menu item when it is selected
     * 
     * @return the menu item
     */
    public static MenuItem createMenuItem(final TYPE type,
                                          final Menu menu,
                                          final int style,
                                          final Runnable runnable)
    {
        // Dispatches to one private builder per type; each builder adds the item to menu before it
        // sets the text, accelerator and image.
        switch (type)
        {
            case CUT:
            {
                return ( createCutMenuItem(menu, style, runnable) );
            }
            case COPY:
            {
                return ( createCopyMenuItem(menu, style, runnable) );
            }
            case DELETE:
            {
                return ( createDeleteMenuItem(menu, style, runnable) );
            }
            case SELECT_ALL:
            {
                return ( createSelectAllMenuItem(menu, style, runnable) );
            }
            case PASTE:
            {
                return ( createPasteMenuItem(menu, style, runnable) );
            }
            case REMOVE:
            {
                return ( createRemoveMenuItem(menu, style, runnable) );
            }
            case REMOVE_ALL:
            {
                return ( createRemoveAllMenuItem(menu, style, runnable) );
            }
        }

        // Reached only when type matches none of the cases above.
        return null;
    }

    /**
     * This method adds a separator to the specified menu.
     * 
     * @param menu
     *            the menu to which to add the separator
     * 
     * @return the menu item
     */
    public static MenuItem createSeparator(final Menu menu)
    {
        // A separator takes no text, image or runnable here; like the other items it is appended
        // to the end of menu.
        return ( new MenuItem(menu, SWT.SEPARATOR) );
    }
}
