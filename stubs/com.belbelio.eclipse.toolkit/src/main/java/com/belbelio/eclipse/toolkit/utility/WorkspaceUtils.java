/* Stand-in for the maker's UI toolkit (not served): workspace helpers. */
package com.belbelio.eclipse.toolkit.utility;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class WorkspaceUtils
{
    /** Refreshes the workspace projects that hold the file, so that a file written outside Eclipse shows. */
    public static void refreshProject(File file) throws CoreException
    {
        for (IFile resource : ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(file.getAbsoluteFile().toURI()))
            if (resource.getProject().isAccessible())
                resource.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
    }
}
