/* Stand-in for the maker's Arm assembler editor (not served): a plain text editor. */
package com.belbelio.eclipse.cdt.asmeditor;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.editors.text.TextEditor;

public class ARMAssemblerEditor extends TextEditor
{
    public ISourceViewer getViewer()
    {
        return getSourceViewer();
    }
}
