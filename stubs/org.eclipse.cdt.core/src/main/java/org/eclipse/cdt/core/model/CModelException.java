/* Stand-in for Eclipse CDT (not served): a failure of the C model. */
package org.eclipse.cdt.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class CModelException extends CoreException
{
    private static final long serialVersionUID = 1L;

    public CModelException(IStatus status)
    {
        super(status);
    }
}
