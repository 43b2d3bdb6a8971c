/* Stand-in for the maker's io library (not served): file helpers. */
package com.belbelio.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.StandardCopyOption;

public class Files
{
    /**
     * Copies a file, making the target's folder and replacing the target if it exists.
     */
    public static void copy(File from, File to) throws IOException
    {
        File parent = to.getAbsoluteFile().getParentFile();
        if (parent != null)
        {
            java.nio.file.Files.createDirectories(parent.toPath());
        }
        java.nio.file.Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
