/* Stand-in for Eclipse CDT (not served): the activator of CDT's UI bundle, with its working copy manager. */
package org.eclipse.cdt.ui;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.Charset;

import org.eclipse.cdt.internal.core.model.WorkingCopy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.osgi.framework.BundleContext;

public class CUIPlugin extends AbstractUIPlugin
{
    public static final String PLUGIN_ID = "org.eclipse.cdt.ui";

    private static CUIPlugin sDefault;

    public static CUIPlugin getDefault()
    {
        return sDefault;
    }

    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        sDefault = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        sDefault = null;
        super.stop(context);
    }

    /**
     * Working copies made from the editor's document where an editor holds the input, else from
     * the file.
     */
    public IWorkingCopyManager getWorkingCopyManager()
    {
        // CDT's manager returns the one working copy kept for an input connected to an editor.
        // This one builds a new WorkingCopy from a snapshot of the text on each call, and it also
        // serves file: URIs that no editor holds.
        return input ->
        {
            URI uri = input instanceof IURIEditorInput uriInput ? uriInput.getURI() : null;
            String text = documentText(input);
            if (text == null && uri != null && "file".equals(uri.getScheme()))
            {
                try (InputStream in = uri.toURL().openStream())
                {
                    text = new String(in.readAllBytes(), Charset.defaultCharset());
                }
                catch (IOException e)
                {
                    getLog().error("Cannot read " + uri, e);
                }
            }
            return text == null ? null : new WorkingCopy(input.getName(), uri, text);
        };
    }

    private static String documentText(IEditorInput input)
    {
        IDocumentProvider provider = DocumentProviderRegistry.getDefault().getDocumentProvider(input);
        IDocument document = provider == null ? null : provider.getDocument(input);
        return document == null ? null : document.get();
    }
}
