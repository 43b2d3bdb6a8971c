/* Stand-in for Eclipse CDT (not served): a hover of the C editor, contributed to the extension point
 * org.eclipse.cdt.ui.textHovers (elements with a "class" attribute). */
package org.eclipse.cdt.ui.text.c.hover;

import org.eclipse.jface.text.ITextHover;
import org.eclipse.ui.IEditorPart;

public interface ICEditorTextHover extends ITextHover
{
    void setEditor(IEditorPart editor);
}
