/* Stand-in for the debugger engine's source location (not served): a file, line and column. */
package com.belbelio.debug.service;

import com.belbelio.debug.core.interfaces.sources.ISourceFileName;

import java.io.File;

public class SourceLocation implements ISourceLocation
{
    private final ISourceFile mFile;
    private final int mLine;
    private final int mColumn;

    public SourceLocation(ISourceFileName fileName, int line, int column)
    {
        this(new SourceFile(fileName.toString(), null), line, column);
    }

    public SourceLocation(ISourceFile file, int line, int column)
    {
        mFile = file;
        mLine = line;
        mColumn = column;
    }

    @Override
    public ISourceFile getFileName()
    {
        return mFile;
    }

    @Override
    public int getLineNumber()
    {
        return mLine;
    }

    @Override
    public int getColumnNumber()
    {
        return mColumn;
    }

    @Override
    public String toString()
    {
        return mFile.getDebugFile() + ":" + mLine;
    }

    /** A source file by its name in the debug information and, when found, on the host. */
    public static class SourceFile implements ISourceFile
    {
        private final String mDebugFile;
        private File mHostFile;

        public SourceFile(String debugFile, File hostFile)
        {
            mDebugFile = debugFile;
            mHostFile = hostFile;
        }

        @Override
        public String getDebugFile()
        {
            return mDebugFile;
        }

        @Override
        public File getHostFile()
        {
            return mHostFile;
        }

        public void setHostFile(File hostFile)
        {
            mHostFile = hostFile;
        }

        @Override
        public boolean equals(Object o)
        {
            return o instanceof SourceFile && mDebugFile.equals(((SourceFile) o).mDebugFile);
        }

        @Override
        public int hashCode()
        {
            return mDebugFile.hashCode();
        }

        @Override
        public String toString()
        {
            return mDebugFile;
        }
    }
}
