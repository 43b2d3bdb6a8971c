/*
 * Presents, as an editor input, a source statement whose file could not be opened. The name,
 * tooltip, equality and hash all come from the statement's debug file path. Equality ignores
 * everything but that path, so two statements in the same file give equal inputs. Nothing is
 * persisted or adapted, and exists() is false, so the workbench cannot restore this input and
 * leaves it out of its recent list.
 */
package com.belbelio.debugger.source;

import com.belbelio.debug.service.ISourceStatement;

import java.text.MessageFormat;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Input of the source file selection editor: a source statement whose file the debugger names
 * but the host does not have. Inputs for the same debug file are equal, so the workbench reuses
 * one editor for them.
 */
public class SourceNotFoundEditorInput implements IEditorInput
{
    private final ISourceStatement mStatement;

    public SourceNotFoundEditorInput(ISourceStatement statement)
    {
        mStatement = statement;
    }

    public ISourceStatement getStatement()
    {
        return mStatement;
    }

    /**
     * @return the path of the file as the debug information gives it
     */
    public String getDebugFile()
    {
        return mStatement.getFileName().getDebugFile();
    }

    @Override
    public boolean exists()
    {
        return false;
    }

    @Override
    public ImageDescriptor getImageDescriptor()
    {
        return null;
    }

    @Override
    public String getName()
    {
        String debugFile = getDebugFile();
        // Debug paths may use either separator, whatever the host.
        return debugFile.substring(Math.max(debugFile.lastIndexOf('/'), debugFile.lastIndexOf('\\')) + 1);
    }

    @Override
    public IPersistableElement getPersistable()
    {
        return null;
    }

    @Override
    public String getToolTipText()
    {
        return MessageFormat.format(SourceNotFoundEditorInput_LS.TOOLTIP_TEXT, getDebugFile());
    }

    @Override
    public <T> T getAdapter(Class<T> adapter)
    {
        return null;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof SourceNotFoundEditorInput
                && getDebugFile().equals(((SourceNotFoundEditorInput) obj).getDebugFile());
    }

    @Override
    public int hashCode()
    {
        // Hashes the same path that equals compares, which keeps the two consistent.
        return getDebugFile().hashCode();
    }
}
