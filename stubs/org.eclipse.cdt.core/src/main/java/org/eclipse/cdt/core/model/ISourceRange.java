/* Stand-in for Eclipse CDT (not served): where an element lies in its source. */
package org.eclipse.cdt.core.model;

public interface ISourceRange
{
    /**
     * The 1-based line the element starts on.
     */
    int getStartLine();
}
