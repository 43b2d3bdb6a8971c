/*
 * An editor part with no document. init accepts only a SourceNotFoundEditorInput, and
 * createPartControl shows a message that names the debug file, plus a Locate button. The button's
 * file dialog passes the chosen path to the current connection's path substitutions.
 * closeSourceFileSelectionEditors is the static counterpart that removes all such editors at once,
 * and the save methods are empty because the part never becomes dirty.
 */
package com.belbelio.debugger.source;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

/**
 * Shown in place of a source file that the host does not have. The user can locate the file,
 * which adds a path substitution from its debug folder to the chosen folder; the engine then
 * reports the change and the source stepper opens the real file and closes this editor.
 */
public class SourceFileSelectionEditor extends EditorPart
{
    /**
     * Matched against each editor reference's id to find these editors when closing them.
     */
    public static final String ID = "com.belbelio.debugger.source.SourceFileSelectionEditor"; //$NON-NLS-1$

    private Button mLocateButton;

    /**
     * Closes every source file selection editor in every workbench window. Call on the UI thread.
     */
    public static void closeSourceFileSelectionEditors()
    {
        if (!PlatformUI.isWorkbenchRunning())
        {
            return;
        }
        for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows())
        {
            for (IWorkbenchPage page : window.getPages())
            {
                // References are gathered for each page and closed in one call.
                List<IEditorReference> references = new ArrayList<IEditorReference>();
                for (IEditorReference reference : page.getEditorReferences())
                {
                    if (ID.equals(reference.getId()))
                    {
                        references.add(reference);
                    }
                }
                if (!references.isEmpty())
                {
                    // False skips any save prompt, as these editors are never dirty.
                    page.closeEditors(references.toArray(new IEditorReference[references.size()]), false);
                }
            }
        }
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException
    {
        if (!(input instanceof SourceNotFoundEditorInput))
        {
            // Any other input makes the workbench fail to open this editor; createPartControl
            // relies on the input's type.
            throw new PartInitException("Unexpected input: " + input); //$NON-NLS-1$
        }
        setSite(site);
        setInput(input);
        // The tab shows the input's name, and its tooltip shows the input's tooltip text.
        setPartName(input.getName());
        setTitleToolTip(input.getToolTipText());
    }

    @Override
    public void createPartControl(Composite parent)
    {
        final SourceNotFoundEditorInput input = (SourceNotFoundEditorInput) getEditorInput();

        Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.swtDefaults().margins(10, 10).applyTo(composite);

        Label message = new Label(composite, SWT.WRAP);
        message.setText(MessageFormat.format(SourceFileSelectionEditor_LS.SOURCE_NOT_FOUND, input.getDebugFile()));
        // The width hint gives the wrapping label a width to wrap at, so long messages wrap near
        // 400 pixels instead of widening the editor.
        GridDataFactory.fillDefaults().grab(true, false).hint(400, SWT.DEFAULT).applyTo(message);

        mLocateButton = new Button(composite, SWT.PUSH);
        mLocateButton.setText(SourceFileSelectionEditor_LS.LOCATE_FILE);
        mLocateButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                locateFile(input);
            }
        });
    }

    private void locateFile(SourceNotFoundEditorInput input)
    {
        FileDialog dialog = new FileDialog(getSite().getShell(), SWT.OPEN);
        dialog.setText(SourceFileSelectionEditor_LS.LOCATE_FILE);
        // The dialog starts with the missing file's name filled in.
        dialog.setFileName(input.getName());
        String selected = dialog.open();
        // Read when the user confirms, so the substitution goes to whichever connection is current
        // then, not necessarily the one that opened this editor.
        ConnectionController controller = ConnectionManager.getInstance().getCurrentConnection();
        // A cancelled dialog or no current connection changes nothing.
        if (selected == null || controller == null)
        {
            return;
        }
        try
        {
            controller.getSubstitutePath().appendSubstitutePath(input.getDebugFile(), new File(selected));
        }
        catch (IOException e)
        {
            // A substitution that cannot be added is shown as an error titled like the button.
            DebuggerPlugin.showError(SourceFileSelectionEditor_LS.LOCATE_FILE, e.getLocalizedMessage(), e, true);
        }
    }

    @Override
    public void setFocus()
    {
        // May be called before createPartControl has made the button, or after the button is
        // disposed.
        if (mLocateButton != null && !mLocateButton.isDisposed())
        {
            mLocateButton.setFocus();
        }
    }

    @Override
    public void doSave(IProgressMonitor monitor)
    {
    }

    @Override
    public void doSaveAs()
    {
    }

    @Override
    public boolean isDirty()
    {
        // Never dirty, so closing it never asks to save.
        return false;
    }

    @Override
    public boolean isSaveAsAllowed()
    {
        return false;
    }
}
