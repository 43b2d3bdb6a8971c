/* Stand-in for the maker's UI toolkit (not served): workspace helpers. */
package com.belbelio.eclipse.toolkit.utility;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class WorkspaceUtils
{
    /** Refreshes the workspace resources at the file's location (the folders under it too), so new files show. */
    public static void refreshProject(File file) throws CoreException
    {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        File target = file.isDirectory() ? file : file.getAbsoluteFile().getParentFile();
        if (target == null)
            return;
        for (IResource resource : root.findContainersForLocationURI(target.toURI()))
            resource.refreshLocal(IResource.DEPTH_INFINITE, null);
    }
}
