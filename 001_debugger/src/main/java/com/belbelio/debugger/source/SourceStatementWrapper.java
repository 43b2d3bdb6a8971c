package com.belbelio.debugger.source;

import com.belbelio.debug.service.ISourceLocation;
import com.belbelio.debug.service.ISourceStatement;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.IEditorPart;

/**
 * This class specifies a set of source statements. This entity is associated
 * with editor parts. In Debugger editor part, this class is used to describe
 * address intervals in particular positions on this editor.
 *
 */
public class SourceStatementWrapper {
    
    /**
     * Set contains all debug files which represented by files on host
     *
     */
    private static Map<String, File>    mDebugFileCache         = new HashMap<String, File>();
    /**
     * The most recently used key sits at index 0 and eviction takes from the end, so the list
     * stays at MAX_CACHE (50) entries or fewer. Both this list and the map are guarded by the
     * map's lock.
     */
    private static List<String>         mDebugFileCachePriority = new ArrayList<String>();
    private static final int            MAX_CACHE               = 50;
    
    /**
     * A set of source statements associated with editor part by entity of
     * this class.
     */
    private List<ISourceStatement>      mSourceStatements;
    
    /**
     * Editor part associated with set of statements by entity of this class.
     */
    private IEditorPart                 mEditorPart;

    /**
     * The basic constructor initializes the statement set and target editor.
     *
     * @param part editor part associated with source statement set via this class
     * @param statements set of source statements associated with editor part via this class
     */
    public SourceStatementWrapper(IEditorPart part, List<ISourceStatement> statements) {
        mEditorPart = part;
        mSourceStatements = statements;
    }

    public List<ISourceStatement> getSourceStatements() {
        return mSourceStatements;
    }

    public void setSourceStatements(List<ISourceStatement> sourceStatements) {
        this.mSourceStatements = sourceStatements;
    }

    public IEditorPart getEditorPart() {
        return mEditorPart;
    }

    public void setEditorPart(IEditorPart editorPart) {
        this.mEditorPart = editorPart;
    }
    
    /**
     * Method return pseudo path from <code>ISourceStatement</code>
     * @return
     */
    public String findDebugFile() {
        String fileName = null;
        // The loop does not stop early. It returns the first non-null debug file name, or null
        // when there are no statements.
        for (ISourceStatement tempStatement : getSourceStatements()) {
            if (fileName == null) {
                fileName = tempStatement.getFileName().getDebugFile();
            }
        }
        return fileName;
    }
    
    /**
     * Finds file on host by provided <code>ISourceLocation</code>
     * @param location
     * @return
     */
    public static File findFile(ISourceLocation location) {
        /*
         * No file -- no debug file.
         */
        if (location == null) {
            return null;
        }
        /*
         * Try to locate the file on the hard disk.
         */
        File file = null;
        /*
         * If debug file is set, check host file
         */
        file = location.getFileName().getHostFile();
        // A host file already known is returned without checking that it exists.
        if (file != null) {
            return file;
        }
        /*
         * If host file is not set, then update the host file.
         */
        String key = location.getFileName().getDebugFile();
        synchronized (mDebugFileCache) {
            file = mDebugFileCache.get(key);
            if (file != null) {
                String matchedKey = null;
                // Removes every copy of the key, then puts one copy back at the front, marking it
                // most recently used.
                Iterator<String> it = mDebugFileCachePriority.iterator();
                while (it.hasNext()) {
                    String priorityKey = it.next();
                    if (priorityKey.equals(key)) {
                        it.remove();
                        matchedKey = priorityKey;
                    }
                }
                if (matchedKey != null) {
                    mDebugFileCachePriority.add(0, matchedKey);
                }
            } else {
                // The debug name is tried directly as a local path. Only paths that exist are
                // cached, so a miss is retried on every call.
                file = new File(key);
                if (file.exists()) {
                    mDebugFileCache.put(key, file);
                    mDebugFileCachePriority.add(0, key);
                    // When a 51st entry is added, the oldest entry is dropped from both list and
                    // map.
                    if (mDebugFileCachePriority.size() > MAX_CACHE) {
                        mDebugFileCache
                        .remove(mDebugFileCachePriority
                                .remove(mDebugFileCachePriority.size() - 1));
                    }
                }
            }
        }
        // The file is never null here, since it comes either from the cache or from new File. A
        // cached file that has since been deleted still gives null, but it stays in the cache.
        Assert.isNotNull(file);
        if(!file.exists()) {
            return null;
        }
        return file;
    }

    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[").append(mSourceStatements.size()).append(" statements]");
        
        return builder.toString();
    }
}
