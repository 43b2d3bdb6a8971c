/* Stand-in for Eclipse CDT (not served): an element of the C model (a translation unit or a function). */
package org.eclipse.cdt.core.model;

import java.net.URI;

public interface ICElement
{
    int C_UNIT = 60;

    String getElementName();

    /**
     * This element if it is of the type, else its nearest enclosing element of the type, else null.
     */
    ICElement getAncestor(int ancestorType);

    URI getLocationURI();
}
