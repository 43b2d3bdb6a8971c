/* Stand-in for Eclipse CDT (not served): the C model of a translation unit as an editor holds it. */
package org.eclipse.cdt.core.model;

public interface IWorkingCopy extends ICElement
{
    /**
     * The function of that name (its definition rather than a declaration), or null.
     */
    ICElement getElement(String name) throws CModelException;
}
