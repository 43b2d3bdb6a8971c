/* Stand-in for the maker's UI toolkit (not served): Eclipse string variables (${...}) to paths and back. */
package com.belbelio.eclipse.toolkit.utility.text;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.VariablesPlugin;

public class VariableResolver
{
    /** text with its variables substituted; null when one does not resolve. */
    public static String resolve(String text)
    {
        try
        {
            return resolve(text, true);
        }
        catch (CoreException e)
        {
            return null;
        }
    }

    /** text with its variables substituted; reportUndefined makes an unknown variable an error. */
    public static String resolve(String text, boolean reportUndefined) throws CoreException
    {
        if (text == null)
            return null;
        return VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(text, reportUndefined);
    }

    /** A path inside the workspace as ${workspace_loc:/project/...}; any other text unchanged. */
    public static String reverseResolve(String path)
    {
        if (path == null || path.isEmpty() || path.contains("${")) //$NON-NLS-1$
            return path;
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        File file = new File(path).getAbsoluteFile();
        IResource[] found = root.findFilesForLocationURI(file.toURI());
        if (found.length == 0)
            found = root.findContainersForLocationURI(file.toURI());
        for (IResource resource : found)
        {
            if (resource.getType() == IResource.ROOT)
                return "${workspace_loc}"; //$NON-NLS-1$
            if (resource.getProject() != null && resource.getProject().exists())
                return "${workspace_loc:" + resource.getFullPath() + "}"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        return path;
    }
}
