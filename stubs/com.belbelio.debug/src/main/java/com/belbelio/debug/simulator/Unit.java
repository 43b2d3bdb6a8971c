/* Stand-in for the debugger engine (not served): a compilation unit, named by its line program. */
package com.belbelio.debug.simulator;

import com.belbelio.debug.core.engine.sources.SourceFileName;
import com.belbelio.debug.core.interfaces.sources.ISourceFileName;
import com.belbelio.debug.service.ICompilationUnit;
import com.belbelio.debug.service.ISourceFile;
import com.belbelio.debug.service.SourceLocation;
import com.belbelio.debug.service.symbols.ICompilationUnitSymbol;

import java.io.File;

final class Unit implements ICompilationUnit, ICompilationUnitSymbol
{
    final Image mImage;
    final String mPath;
    final String mDirectory;
    private final SourceLocation.SourceFile mSource;

    Unit(Image image, String path, String directory)
    {
        mImage = image;
        mPath = path;
        mDirectory = directory;
        mSource = new SourceLocation.SourceFile(path, null);
    }

    @Override
    public ISourceFile getSourceFile()
    {
        return mSource;
    }

    @Override
    public String getShortName()
    {
        return new File(mPath).getName();
    }

    @Override
    public String getLongName()
    {
        return mPath;
    }

    @Override
    public ISourceFileName getSourceFileName()
    {
        SourceFileName name = new SourceFileName(mPath);
        if (mSource.getHostFile() != null)
        {
            name.setLocalPathName(new com.belbelio.debug.core.engine.files.PathString(mSource.getHostFile().getPath()));
        }
        return name;
    }

    @Override
    public String toString()
    {
        return mPath;
    }
}
