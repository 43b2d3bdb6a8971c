/* Stand-in for Eclipse CDT (not served): a function declared or defined in a translation unit. */
package org.eclipse.cdt.core.model;

public interface IFunctionDeclaration extends ICElement
{
    ISourceRange getSourceRange() throws CModelException;
}
