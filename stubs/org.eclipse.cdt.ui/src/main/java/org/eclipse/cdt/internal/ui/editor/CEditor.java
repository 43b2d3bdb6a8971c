/* Stand-in for Eclipse CDT (not served): the C/C++ editor, a plain text editor that shows the hovers
 * contributed to org.eclipse.cdt.ui.textHovers. */
package org.eclipse.cdt.internal.ui.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.cdt.ui.text.c.hover.ICEditorTextHover;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

public class CEditor extends TextEditor
{
    @Override
    protected void initializeEditor()
    {
        super.initializeEditor();
        setSourceViewerConfiguration(new TextSourceViewerConfiguration(getPreferenceStore())
        {
            private ITextHover mHover;

            @Override
            public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType)
            {
                if (mHover == null)
                {
                    mHover = createHover();
                }
                return mHover;
            }
        });
    }

    public ISourceViewer getViewer()
    {
        return getSourceViewer();
    }

    // Asks each contributed hover in turn.
    private ITextHover createHover()
    {
        List<ICEditorTextHover> hovers = new ArrayList<ICEditorTextHover>();
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(CUIPlugin.PLUGIN_ID, "textHovers"))
        {
            try
            {
                ICEditorTextHover hover = (ICEditorTextHover) element.createExecutableExtension("class");
                hover.setEditor(this);
                hovers.add(hover);
            }
            catch (CoreException | ClassCastException e)
            {
                CUIPlugin.getDefault().getLog().error("Cannot create the hover " + element.getAttribute("class"), e);
            }
        }
        return new ITextHover()
        {
            @Override
            public IRegion getHoverRegion(ITextViewer viewer, int offset)
            {
                for (ICEditorTextHover hover : hovers)
                {
                    IRegion region = hover.getHoverRegion(viewer, offset);
                    if (region != null)
                    {
                        return region;
                    }
                }
                // Else the word at the offset, as CDT's hovers find it.
                IDocument document = viewer.getDocument();
                int start = offset;
                int end = offset;
                try
                {
                    while (start > 0 && Character.isJavaIdentifierPart(document.getChar(start - 1)))
                        start--;
                    while (end < document.getLength() && Character.isJavaIdentifierPart(document.getChar(end)))
                        end++;
                }
                catch (BadLocationException e)
                {
                    return null;
                }
                return new Region(start, end - start);
            }

            @Override
            public String getHoverInfo(ITextViewer viewer, IRegion region)
            {
                for (ICEditorTextHover hover : hovers)
                {
                    String info = hover.getHoverInfo(viewer, region);
                    if (info != null)
                    {
                        return info;
                    }
                }
                return null;
            }
        };
    }
}
