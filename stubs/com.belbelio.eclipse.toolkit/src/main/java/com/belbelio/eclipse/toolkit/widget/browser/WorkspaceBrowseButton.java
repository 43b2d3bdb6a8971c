/*
 * Stand-in for the maker's UI toolkit (not served): a push button that picks a workspace file and puts its path
 * (or ${workspace_loc:...} when asked) in a text field or combo.
 */
package com.belbelio.eclipse.toolkit.widget.browser;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class WorkspaceBrowseButton extends Button
{
    private Text mText;
    private Combo mCombo;
    private String mTitle;
    private String mMessage;
    private boolean mUseVariable;
    private ISelectionStatusValidator mValidator;

    public WorkspaceBrowseButton(Composite parent, int style)
    {
        super(parent, SWT.PUSH | style);
        addListener(SWT.Selection, e -> browse());
    }

    public void setTextControl(Text text)
    {
        mText = text;
    }

    public void setComboWidget(Combo combo)
    {
        mCombo = combo;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }

    public void setMessage(String message)
    {
        mMessage = message;
    }

    /** Whether the chosen path is written as ${workspace_loc:/project/path}. */
    public void setUseEclipseWorkspaceVar(boolean useVariable)
    {
        mUseVariable = useVariable;
    }

    /** Checks the selection before OK is allowed. */
    public void setValidtor(ISelectionStatusValidator validator)
    {
        mValidator = validator;
    }

    @Override
    protected void checkSubclass()
    {
    }

    /** Which resources the dialog lists (all; folders only in the directory button). */
    ViewerFilter getFilter()
    {
        return null;
    }

    private void browse()
    {
        ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(), new WorkbenchLabelProvider(),
            new BaseWorkbenchContentProvider());
        dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
        dialog.setAllowMultiple(false);
        if (mTitle != null)
            dialog.setTitle(mTitle);
        if (mMessage != null)
            dialog.setMessage(mMessage);
        if (mValidator != null)
            dialog.setValidator(mValidator);
        if (getFilter() != null)
            dialog.addFilter(getFilter());
        if (dialog.open() != Window.OK || !(dialog.getFirstResult() instanceof IResource))
            return;
        IResource resource = (IResource) dialog.getFirstResult();
        String path;
        if (mUseVariable)
            path = "${workspace_loc:" + resource.getFullPath() + "}"; //$NON-NLS-1$ //$NON-NLS-2$
        else if (resource.getLocation() != null)
            path = resource.getLocation().toOSString();
        else
            return;
        if (mText != null)
            mText.setText(path);
        if (mCombo != null)
            mCombo.setText(path);
    }

    /** Lists folders only. */
    static final ViewerFilter CONTAINERS = new ViewerFilter()
    {
        @Override
        public boolean select(Viewer viewer, Object parent, Object element)
        {
            return element instanceof IContainer;
        }
    };
}
