/* Stand-in for the debugger engine (not served): a row of the line table as a source statement. */
package com.belbelio.debug.simulator;

import com.belbelio.debug.service.ISourceFile;
import com.belbelio.debug.service.ISourceStatement;

final class Statement implements ISourceStatement
{
    private final ISourceFile mFile;
    private final int mLine;
    private final int mColumn;
    final long mStart;
    final long mEnd;

    Statement(ISourceFile file, int line, int column, long start, long end)
    {
        mFile = file;
        mLine = line;
        mColumn = column;
        mStart = start;
        mEnd = end;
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
}
