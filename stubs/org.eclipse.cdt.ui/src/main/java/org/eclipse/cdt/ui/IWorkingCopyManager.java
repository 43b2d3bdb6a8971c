/* Stand-in for Eclipse CDT (not served): gives the C model of what an editor shows. */
package org.eclipse.cdt.ui;

import org.eclipse.cdt.core.model.IWorkingCopy;
import org.eclipse.ui.IEditorInput;

public interface IWorkingCopyManager
{
    /**
     * The working copy of the input, or null if its text cannot be had.
     */
    IWorkingCopy getWorkingCopy(IEditorInput input);
}
