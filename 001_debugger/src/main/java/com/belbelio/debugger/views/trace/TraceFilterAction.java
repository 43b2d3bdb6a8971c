/*
 * Adds a toolbar action that opens a filter dialog prefilled with the page's current trace
 * filters. If the user presses OK, the set read from the dialog's panel replaces the page's
 * filters. If the user cancels, the page is left unchanged. The dialog creates its panel when its
 * content area is built and reads the panel's state just before it closes.
 */
package com.belbelio.debugger.views.trace;

import com.belbelio.debugger.plugin.DebuggerImages;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.trace.decode.TraceFilter;

import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Lets the user choose which kinds of trace record the page shows.
 */
public class TraceFilterAction extends Action
{
    private TracePage mPage;

    public TraceFilterAction(TracePage tracePage)
    {
        // The action shares its label with the dialog's translation strings and uses the plugin's
        // filter image.
        super(TraceFilterDialog_LS.TITLE, DebuggerPlugin.getImageDescriptor(DebuggerImages.FILTER));
        mPage = tracePage;
    }

    @Override
    public void run()
    {
        // The dialog is parented on the page's shell and starts from the page's current filter
        // set.
        TraceFilterDialog dialog = new TraceFilterDialog(mPage.getSite().getShell(), mPage.getFilters());
        if (dialog.open() == Window.OK)
        {
            // The page is updated only on OK. On cancel, getFilters would still be null.
            mPage.setFilters(dialog.getFilters());
        }
    }

    /**
     * The filter panel in a dialog. The chosen filters are read when OK is pressed, while the
     * panel still exists.
     */
    private static class TraceFilterDialog extends TitleAreaDialog
    {
        /**
         * These are the filters shown when the panel is created. This set is not the result.
         */
        private final Set<TraceFilter> mStartingFilters;
        /**
         * The panel is null until createDialogArea runs.
         */
        private FilterPanel mPanel;
        /**
         * This field stays null unless OK is pressed.
         */
        private Set<TraceFilter> mFilters;

        TraceFilterDialog(Shell parent, Set<TraceFilter> startingFilters)
        {
            super(parent);
            mStartingFilters = startingFilters;
            // The resize flag is added to the default style, so the user can enlarge the filter
            // list.
            setShellStyle(getShellStyle() | SWT.RESIZE);
        }

        @Override
        protected Control createDialogArea(Composite parent)
        {
            Composite area = (Composite) super.createDialogArea(parent);
            getShell().setText(TraceFilterDialog_LS.DIALOG_TITLE);
            getShell().setImage(DebuggerPlugin.getImage(DebuggerImages.FILTER));
            setTitle(TraceFilterDialog_LS.DIALOG_TITLE);
            // The message type NONE shows the message without an icon.
            setMessage(TraceFilterDialog_LS.MESSAGE, IMessageProvider.NONE);
            mPanel = new FilterPanel(area, mStartingFilters);
            return area;
        }

        @Override
        protected void okPressed()
        {
            // The filters are read before super.okPressed closes the dialog and disposes the
            // panel's widgets. Swapping these two lines would read a disposed panel.
            mFilters = mPanel.getCurrentFilters();
            super.okPressed();
        }

        Set<TraceFilter> getFilters()
        {
            return mFilters;
        }
    }
}
