/* Stand-in for the debugger engine (not served): the images the simulated target holds and what their symbols and line tables tell (functions, variables, source lines, source files). */
package com.belbelio.debug.simulator;

import com.belbelio.debug.core.imagereader.nelf.ELFFile;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.events.DynamicObjectLoadedEvent;
import com.belbelio.debug.core.interfaces.events.DynamicObjectUnloadedEvent;
import com.belbelio.debug.service.ISourceFile;
import com.belbelio.debug.service.SourceLocation;
import com.belbelio.debug.service.dynamicobjects.IDynamicObject;
import com.belbelio.debug.service.dynamicobjects.IDynamicObjectService;
import com.belbelio.debug.service.symbols.ICompilationUnitSymbol;
import com.belbelio.debug.service.symbols.IFunctionSymbol;
import com.belbelio.debug.service.symbols.IImageSymbol;
import com.belbelio.debug.service.symbols.IServiceSymbol;
import com.belbelio.debug.service.symbols.ISymbolService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class Symbols implements ISymbolService, IDynamicObjectService
{
    private final Sim mSim;
    private final List<Image> mImages = new CopyOnWriteArrayList<>();
    private final Map<String, SourceLocation.SourceFile> mSourceFiles = new LinkedHashMap<>();

    Symbols(Sim sim)
    {
        mSim = sim;
    }

    List<Image> images()
    {
        return mImages;
    }

    Image add(File file, long offset, boolean replace) throws DebugException
    {
        Image image = new Image(file, offset);
        if (replace)
        {
            mImages.clear();
        }
        mImages.removeIf(i -> i.mFile.equals(file));
        mImages.add(image);
        synchronized (mSourceFiles)
        {
            mSourceFiles.clear();
        }
        return image;
    }

    void remove(Image image)
    {
        mImages.remove(image);
    }

    Func function(long address)
    {
        for (Image image : mImages)
        {
            Func f = image.functionAt(address);
            if (f != null)
            {
                return f;
            }
        }
        return null;
    }

    /** @return the function of that name; one may be named "file":name, by the source file of its compilation unit */
    Func function(String name)
    {
        String file = null;
        String n = name;
        if (name.startsWith("\"") && name.indexOf("\":") > 0)
        {
            file = name.substring(1, name.indexOf("\":"));
            n = name.substring(name.indexOf("\":") + 2);
        }
        Func local = null;
        for (Image image : mImages)
        {
            for (Func f : image.mFunctions)
            {
                if (f.mName.equals(n) && (file == null || sameSource(file, f.file())))
                {
                    if (f.mGlobal)
                    {
                        return f;
                    }
                    local = local == null ? f : local;
                }
            }
        }
        return local;
    }

    Image.Global global(String name)
    {
        Image.Global local = null;
        for (Image image : mImages)
        {
            for (Image.Global g : image.mGlobals)
            {
                if (g.name().equals(name))
                {
                    if (g.global())
                    {
                        return g;
                    }
                    local = local == null ? g : local;
                }
            }
        }
        return local;
    }

    /** @return the data object holding address, or null */
    Image.Global global(long address)
    {
        for (Image image : mImages)
        {
            for (Image.Global g : image.mGlobals)
            {
                if (address >= g.address() && address < g.address() + Math.max(1, g.size()))
                {
                    return g;
                }
            }
        }
        return null;
    }

    /** @return the image and row index of the line-table row holding address, or null */
    Object[] row(long address)
    {
        for (Image image : mImages)
        {
            int row = image.rowAt(address);
            if (row >= 0)
            {
                return new Object[] { image, row };
            }
        }
        return null;
    }

    Statement statement(Image image, int row)
    {
        ELFFile.LineRow r = image.mRows.get(row);
        long end = row + 1 < image.mRows.size() ? image.mRows.get(row + 1).address() : r.address() + 2;
        return new Statement(sourceFile(r.file()), r.line(), r.column(), r.address(), end);
    }

    /**
     * @return the lowest address of each sequence with code for the line of the file (or, when the line
     *         has none, of the next line that has)
     */
    List<long[]> lineRanges(String file, int line)
    {
        List<long[]> ranges = new ArrayList<>();
        for (int want = line; want < line + 200 && ranges.isEmpty(); want++)
        {
            for (Image image : mImages)
            {
                List<ELFFile.LineRow> rows = image.mRows;
                for (int i = 0; i < rows.size(); i++)
                {
                    ELFFile.LineRow r = rows.get(i);
                    if (!r.endSequence() && r.line() == want && sameSource(file, r.file()))
                    {
                        long end = i + 1 < rows.size() ? rows.get(i + 1).address() : r.address() + 2;
                        ranges.add(new long[] { r.address(), end });
                    }
                }
            }
        }
        ranges.sort((a, b) -> Long.compare(a[0], b[0]));
        return ranges;
    }

    /** Two names of a source file match when one is the other or both have the same leaf and one is relative. */
    static boolean sameFile(String a, String b)
    {
        if (a.equals(b))
        {
            return true;
        }
        String la = new File(a).getName();
        String lb = new File(b).getName();
        return la.equals(lb) && (!a.startsWith("/") || !b.startsWith("/") || a.endsWith("/" + b) || b.endsWith("/" + a));
    }

    /**
     * A file asked for (a name of the debug information or a file on the host) is the debug information's file
     * debugFile when the names match, or when debugFile is located at that file on the host (as named, after the
     * substitute paths, or in the search directories).
     */
    boolean sameSource(String file, String debugFile)
    {
        if (sameFile(file, debugFile))
        {
            return true;
        }
        File host = new File(debugFile).getName().equals(new File(file).getName()) ? sourceFile(debugFile).getHostFile() : null;
        return host != null && host.toPath().normalize().equals(new File(file).toPath().normalize());
    }

    /** Locates every source file afresh on its next use (the substitute paths changed). */
    void forgetSourceFiles()
    {
        synchronized (mSourceFiles)
        {
            mSourceFiles.clear();
        }
    }

    SourceLocation.SourceFile sourceFile(String debugFile)
    {
        synchronized (mSourceFiles)
        {
            return mSourceFiles.computeIfAbsent(debugFile, f -> new SourceLocation.SourceFile(f, mSim.locate(f)));
        }
    }

    List<ISourceFile> sourceFiles()
    {
        List<ISourceFile> files = new ArrayList<>();
        for (Image image : mImages)
        {
            for (Unit u : image.mUnits)
            {
                ISourceFile f = sourceFile(u.mPath);
                if (!files.contains(f))
                {
                    files.add(f);
                }
            }
        }
        return files;
    }

    @Override
    public Collection<IImageSymbol> listImageSymbols() throws DebugException
    {
        return new ArrayList<>(mImages);
    }

    @Override
    public Collection<ICompilationUnitSymbol> listCompilationUnitSymbols(IImageSymbol image) throws DebugException
    {
        return image instanceof Image ? new ArrayList<>(((Image) image).mUnits) : List.of();
    }

    @Override
    public List<IFunctionSymbol> listFunctionSymbols(boolean includeExternal) throws DebugException
    {
        List<IFunctionSymbol> functions = new ArrayList<>();
        for (Image image : mImages)
        {
            functions.addAll(image.mFunctions);
        }
        return functions;
    }

    @Override
    public Collection<IServiceSymbol> listAllGlobalLowLevelSymbols() throws DebugException
    {
        List<IServiceSymbol> symbols = new ArrayList<>();
        for (Image image : mImages)
        {
            for (Func f : image.mFunctions)
            {
                if (f.mGlobal)
                {
                    symbols.add(f);
                }
            }
            for (Image.Global g : image.mGlobals)
            {
                if (g.global())
                {
                    symbols.add(new IServiceSymbol()
                    {
                        @Override
                        public String getName()
                        {
                            return g.name();
                        }

                        @Override
                        public SymbolKind getKind()
                        {
                            return SymbolKind.DATA;
                        }

                        @Override
                        public com.belbelio.debug.core.interfaces.addresses.IAddress getAddress()
                        {
                            return Sim.address(g.address());
                        }
                    });
                }
            }
        }
        return symbols;
    }

    @Override
    public List<IDynamicObject> listDynamicObjects() throws DebugException
    {
        return new ArrayList<>(mImages);
    }

    @Override
    public void loadSymbols(IDynamicObject object, String hostPath) throws DebugException
    {
        Image image = (Image) object;
        if (hostPath != null && !hostPath.isEmpty() && !new File(hostPath).equals(image.mFile))
        {
            mImages.remove(image);
            image = add(new File(hostPath), image.mOffset, false);
        }
        image.mSymbolsLoaded = true;
        mSim.post(new DynamicObjectLoadedEvent(mSim));
    }

    @Override
    public void unloadSymbols(IDynamicObject object) throws DebugException
    {
        ((Image) object).mSymbolsLoaded = false;
        mSim.post(new DynamicObjectUnloadedEvent(mSim));
    }
}
