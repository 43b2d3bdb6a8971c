/*
 * Models one trace point in the debugger UI, tied either to a source file and line or to a target
 * address, and of one of three trace kinds. sync fills in whichever side is missing through the
 * debug service: a file and line are mapped to the start of their first address range, and an
 * address, parsed from its text if needed, is mapped back to a file and line. Once the point is
 * enabled and has an address, registerWithSources adds it to each trace source and keeps the
 * returned IDs so that deregisterWithSources can clear them later. A single error or warning
 * message makes the point show as inactive and adds an icon overlay. write and read keep the point
 * as one XML element, and disconnect drops whatever was resolved from the engine so that a later
 * sync starts again.
 */
package com.belbelio.debugger.views.breakpoints;

import com.belbelio.debug.core.engine.sources.SourceFileName;
import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.addresses.IAddressRange;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.IARMCoreTraceSource;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.ISourceFile;
import com.belbelio.debug.service.ISourceStatement;
import com.belbelio.debug.service.SourceLocation;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.Overlay;
import com.belbelio.eclipse.toolkit.utility.io.XMLWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A tracepoint implementation
 */
public class UXTracepoint extends UXPointObject {

    /**
     * The three kinds every constructor accepts; any other Type makes the constructors throw
     * IllegalArgumentException.
     */
    public static final Type[] TYPES = {Type.TRACE_START_POINT, Type.TRACE_STOP_POINT, Type.TRACE_TRIGGER_POINT};
    
    /**
     * Defaults to true; the IAddress constructor never sets it, so points built from an IAddress
     * start enabled.
     */
    private boolean mEnabled = true;

    /**
     * For points created by address this is filled in by sync and cleared again by disconnect.
     */
    private File mFile;

    private int mLineNumber;

    /**
     * The resolved target address, or null until sync, setAddress or the IAddress constructor
     * provides one; hasEngineComponent and registerWithSources both need it.
     */
    private IAddress mAddress;

    /**
     * Address text as given or read back from XML; sync parses it through the service, and it
     * still lets matches and write work after disconnect nulls mAddress.
     */
    private String mAddressString;
    
    /**
     * One field serves both errors and warnings, with mWarning telling them apart; while it is
     * non-null the point counts as inactive for hasEngineComponent and the icon.
     */
    private String mErrorMessage;
    
    private boolean mWarning;

    /**
     * Created lazily; pairs each trace source with the ID it returned on registration, and is null
     * whenever nothing is registered.
     */
    private ArrayList<SourceIDEntry> mSourceIDs = null;

    /**
     * Creates a new tracepoint for the specified source line.
     * 
     * @param controller
     * @param file
     * @param lineNumber
     * @param type
     */
    public UXTracepoint(ConnectionController controller, File file, int lineNumber, Type type, boolean enabled) {
        super(controller);
        if (file == null)
            throw new IllegalArgumentException();
        // Lines are counted from 1, so 0 is rejected here as well as negatives.
        if (lineNumber < 1)
            throw new IllegalArgumentException();

        switch (type) {
        case TRACE_START_POINT:
        case TRACE_STOP_POINT:
        case TRACE_TRIGGER_POINT:
            mType = type;
            // A false value makes write store the file and line, and makes disconnect keep them
            // while dropping any address text.
            mCreatedByAddress = false;
            mFile = file;
            mLineNumber = lineNumber;
            mEnabled = enabled;
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Creates a new tracepoint for the specified address.
     * 
     * @param controller
     * @param addressString
     * @param type
     */
    public UXTracepoint(ConnectionController controller, String addressString, Type type, boolean enabled) {
        super(controller);
        if (addressString == null)
            throw new IllegalArgumentException();

        switch (type) {
        case TRACE_START_POINT:
        case TRACE_STOP_POINT:
        case TRACE_TRIGGER_POINT:
            mType = type;
            // mAddress stays null until sync asks the service to parse mAddressString.
            mCreatedByAddress = true;
            mAddressString = addressString;
            mEnabled = enabled;
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Creates a new tracepoint for the specified address.
     * 
     * @param controller
     * @param address
     * @param type
     */
    public UXTracepoint(ConnectionController controller, IAddress address, Type type) {
        super(controller);
        if (address == null)
            throw new IllegalArgumentException();

        switch (type) {
        case TRACE_START_POINT:
        case TRACE_STOP_POINT:
        case TRACE_TRIGGER_POINT:
            mType = type;
            mCreatedByAddress = true;
            mAddress = address;
            // Keeping the text form means write and matches(IAddress) still work after disconnect
            // sets mAddress to null.
            mAddressString = address.toString();
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    @Override
    public Type getType() {
        return mType;
    }

    @Override
    public String getExpression() {
        return null;
    }

    @Override
    public String print() {
        return getDescriptionString();
    }

    private String getDescriptionString() {
        String name = "";

        if (mFile != null)
            name += " " + mFile.getName() + ":" + mLineNumber;

        // The resolved address takes precedence over the text it was parsed from.
        if (mAddress != null)
            name += " " + mAddress;
        else if (mAddressString != null)
            name += " " + mAddressString;

        return name.trim();
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enable) {
        mEnabled = enable;

        // Clearing the error on disable stops an old failure from leaving an overlay on a point
        // that is switched off.
        if (!enable) {
            clearError();
        }
    }
    
    @Override
    public boolean hasEngineComponent() {
        // The same three conditions pick the active icon in getBaseImageName, so the icon and the
        // engine state agree.
        return mEnabled && mAddress != null && mErrorMessage == null;
    }

    @Override
    public IAddress getAddress() {
        return mAddress;
    }

    @Override
    public Image getImage() {
        return getImageWithOverlays();
    }
    
    private String getBaseImageName() {
        boolean activated = mEnabled && mAddress != null && mErrorMessage == null;
        switch(mType) {
        case TRACE_START_POINT:
            return activated ? "TraceStartPoint.png" : "TraceStartPointDisabled.png";
        case TRACE_STOP_POINT:
            return activated ? "TraceStopPoint.png" : "TraceStopPointDisabled.png";
        case TRACE_TRIGGER_POINT:
            return activated ? "TraceTriggerPoint.png" : "TraceTriggerPointDisabled.png";
        default:
            return null;
        }
    }
    @Override
    public Image getImageWithOverlays(Overlay... externalOverlays) {
        // The error or warning overlay is added after any caller overlays and goes onto the active
        // or disabled base icon.
        ArrayList<Overlay> overlays = Overlay.toArrayList(externalOverlays);
 
        if (mErrorMessage != null) {
            if (mWarning) {
                overlays.add(Overlay.WARNING_SE);
            } else {
                overlays.add(Overlay.ERROR_SE);
            }
        }
        
        return DebuggerPlugin.getOverlayImage(getBaseImageName(),
                                              Overlay.toArray(overlays));
    }

    @Override
    public String getDescription() {
        String name = getDescriptionString();

        if (mErrorMessage != null) {
            // The error text goes on its own line below the file, line and address summary.
            name += "\n" + mErrorMessage;
        }

        return name;
    }

    @Override
    public long getSize() {
        return 0;
    }

    public File getFile() {
        return mFile;
    }

    public int getLineNumber() {
        return mLineNumber;
    }

    /**
     * File.equals compares abstract pathnames, so the same file reached through a different path
     * does not match.
     */
    public boolean matches(File file, int line) {
        if (mFile == null)
            return false;

        if (mFile.equals(file) && mLineNumber == line)
            return true;

        return false;
    }

    /**
     * Before sync has resolved an address, the candidate's toString is compared with the stored
     * text instead.
     */
    public boolean matches(IAddress address) {
        if (mAddress != null) {
            if (mAddress.equals(address))
                return true;
        } else if (mAddressString != null) {
            if (address.toString().equals(mAddressString))
                return true;
        }

        return false;
    }

    private void setException(Exception e) {
        setError(e.getLocalizedMessage());
    }
    
    public void setAddress(IAddress address) {
        // Any error message is left in place, so hasEngineComponent can stay false after this
        // call.
        mAddress = address;
    }
    
    public void setError(String errorMessage) {
        this.mErrorMessage = errorMessage;
        mWarning = false;
    }

    public void setWarning(String errorMessage) {
        this.mErrorMessage = errorMessage;
        mWarning = true;
    }

    public void clearError() {
        this.mErrorMessage = null;
        mWarning = false;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public boolean isWarning() {
        return mWarning;
    }

    /**
     * Updates this tracepoint based on the supplied debug service.
     * 
     * @param service
     * @return true if the tracepoint changed as a result
     */
    public boolean sync(IDebugService service) {
        // File-based point that has not been resolved yet: map the line to an address.
        if (mFile != null && mAddress == null) {
            try {
                List<ISourceFile> list = service.listSourceFiles();
                // findSourceFile may ask the engine to locate host files as a side effect.
                ISourceFile sourceFile = findSourceFile(mFile, list, service);

                if (sourceFile == null) {
                    setError(UXTracepoint_LS.FILE_NOT_LOADED);
                    return false;
                }

                SourceLocation location = new SourceLocation(new SourceFileName(sourceFile.getDebugFile()), getLineNumber(), 0);
                List<IAddressRange> ranges = service.sourceToAddressRanges(location);
                // Only the start of the first range is used; any other ranges for the line are
                // ignored.
                if (ranges.size() > 0) {
                    IAddressRange range = ranges.get(0);
                    IAddress address = range.getStart();
                    setAddress(address);

                    List<ISourceStatement> sourceStatements = service.getSourceLines(address);
                    ISourceStatement statement = findBestSourceLine(sourceStatements, sourceFile, getLineNumber());
                    if (statement != null && statement.getLineNumber() != mLineNumber) {
                        mLineNumber = statement.getLineNumber();
                        return true;
                    }

                } else {
                    // An empty range list means the line has no code, so no address is set.
                    setError(UXTracepoint_LS.LINE_NOT_MAPPED);
                    return false;
                }
            } catch (DebugException e) {
                setException(e);
                return false;
            }
        }
        else if (mFile == null) {
            if (mAddress == null && mAddressString != null) {
                try {
                    mAddress = service.createAddress(mAddressString);
                } catch (DebugException e) {
                    // When parsing fails the error is recorded and mAddress stays null, so the
                    // lookup below is skipped.
                    setException(e);
                }
            }
            if (mAddress != null) {
                try {
                    List<ISourceStatement> sourceStatements = service.getSourceLines(mAddress);
                    // The first statement supplies the file and line; after this both mFile and
                    // mAddress are set, so later calls skip both branches and return false until
                    // disconnect.
                    if (sourceStatements.size() > 0) {
                        ISourceStatement sourceStatement = sourceStatements.get(0);
                        mFile = sourceStatement.getFileName().getHostFile();
                        mLineNumber = sourceStatement.getLineNumber();
                        return true;
                    }
                } 
                catch (DebugException e) {
                    // A lookup failure here returns false without recording an error.
                    return false;
                }
            }
        }

        return false;
    }

    private ISourceStatement findBestSourceLine(List<ISourceStatement> list, ISourceFile sourceFile, int lineNumber) {
        int bestDiff = Integer.MAX_VALUE;
        ISourceStatement bestLine = null;
        for(ISourceStatement line : list) {
            if (line.getFileName().equals(sourceFile)) {
                int line2 = line.getLineNumber();
                int diff = Math.abs(lineNumber - line2);

                if (diff == 0) {
                    bestLine = line;
                    break;
                }
                
                if (diff < bestDiff) {
                    bestDiff = diff;
                    bestLine = line;
                }
            }
        }

        return bestLine;
    }

    /**
     * Looks for the specified file in the specified list of files, asking the engine
     * to locate any file whose host file is not yet known.
     *  
     * @param file
     * @param list
     * @param service
     * 
     * @return An ISourceFile object or null if the file was not found
     */
    private ISourceFile findSourceFile(File file, List<ISourceFile> list, IDebugService service) {
        // An exact host-path match returns at once; a match on name alone is used only if exactly
        // one file has that name, so two util.c files in different folders give null.
        if (file == null)
            return null;

        ISourceFile nameMatch = null;
        int matchCount = 0;

        for(ISourceFile sourceFile : list) {
            File hostFile = sourceFile.getHostFile();

            // A failure to locate the file is logged, and the file is skipped if it still has no
            // host file.
            if (hostFile == null) {
                try {
                    service.locateSourceFile(sourceFile);
                } catch (DebugException e) {
                    DebuggerPlugin.log(e);
                }
            }

            hostFile = sourceFile.getHostFile();

            if (hostFile != null) {
                if (file.equals(hostFile))
                    return sourceFile;
                else if (file.getName().equals(hostFile.getName())) {
                    nameMatch = sourceFile;
                    matchCount++;
                }
            }
        }

        return (nameMatch != null && matchCount == 1) ? nameMatch : null;
    }

    @Override
    public String getExternalDescription() {
        // Same layout as getDescriptionString, but it starts with the type's title.
        String name = mType.getTitle();

        if (mFile != null)
            name += " " + mFile.getName() + ":" + mLineNumber;

        if (mAddress != null)
            name += " " + mAddress;
        else if (mAddressString != null)
            name += " " + mAddressString;

        return name.trim();
    }

    /**
     * The type and enabled flag are always written; address-created points store the address,
     * preferring the resolved form, and file points store the path and line.
     */
    public void write(XMLWriter xml) {
        xml.startTag(TAG);
        xml.writeAttribute(TYPE, mType.name());
        xml.writeAttribute(ENABLED, Boolean.toString(mEnabled));
        if (mCreatedByAddress) {
            if (mAddress != null)
                xml.writeAttribute(ADDRESS, mAddress.toString());
            else if (mAddressString != null)
                xml.writeAttribute(ADDRESS, mAddressString);
        } else if (mFile != null) {
            xml.writeAttribute(FILE, mFile.getPath());
            xml.writeAttribute(LINE_NUMBER, mLineNumber);
        }
        xml.finishEmptyTagEOL();
    }

    /**
     * Returns null for any other tag and for a record that has neither a file nor an address.
     */
    public static UXTracepoint read(ConnectionController controller, Node node) {
        String tag = node.getNodeName();

        if (tag.equals(TAG)) {
            HashMap<String, String> attributes = getAttributes(node);

            Type type = Type.TRACE_START_POINT;
            
            // The legacy boolean can only express start or stop, and it overrides any type
            // attribute.
            if (attributes.containsKey(START_POINT)) {
                // legacy attribute
                boolean startPoint = toBoolean(attributes.get(START_POINT));
                if (startPoint)
                    type = Type.TRACE_START_POINT;
                else
                    type = Type.TRACE_STOP_POINT;
            }
            else {
                // A missing type attribute makes Enum.valueOf throw NullPointerException, and an
                // unknown name throws IllegalArgumentException.
                type = Type.valueOf(attributes.get(TYPE));
            }

            // A record without an enabled attribute is read as disabled.
            boolean enabled = toBoolean(attributes.get(ENABLED));

            // create actual trace point
            String filePath = attributes.get(FILE);
            File file = (filePath == null) ? null : new File(filePath);
            // Integer.parseInt(null) throws NumberFormatException, so a missing attribute also
            // gives 0, which the file constructor then rejects.
            int lineNumber = toInteger(attributes.get(LINE_NUMBER), 0);
            String address = attributes.get(ADDRESS);

            // A file takes precedence when both file and address are present.
            if (file != null) {
                return new UXTracepoint(controller, file, lineNumber, type, enabled);
            } else if (address != null) {
                return new UXTracepoint(controller, address, type, enabled);
            }
        }

        return null;
    }

    private static boolean toBoolean(String text) {
        if (text == null)
            return false;
        // "yes" is accepted in any case; otherwise Boolean.parseBoolean returns true only for
        // "true" in any case.
        if (text.equalsIgnoreCase("yes")) //$NON-NLS-1$
            return true;
        return Boolean.parseBoolean(text);
    }

    private static int toInteger(String text, int defaultValue) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
        }
        return defaultValue;
    }

    private static HashMap<String, String> getAttributes(Node node) {
        HashMap<String, String> map = new HashMap<String, String>();
        NamedNodeMap attrs = node.getAttributes();
        for(int i=0, n=attrs.getLength(); i<n; i++) {
            Node item = attrs.item(i);
            String name = item.getNodeName();
            String value = item.getNodeValue();
            map.put(name, value);
        }
        return map;
    }

    /**
     * Forgets the engine-derived state: the address and error for every point, the file and line
     * for address-created points, and the address text for file-created ones.
     */
    public void disconnect() {
        mErrorMessage = null;
        mAddress = null;

        if (mCreatedByAddress) {
            mFile = null;
            mLineNumber = 0;
        } else {
            mAddressString = null;
        }
    }

    /**
     * Always gives the active icon without overlays, as used for menu entries by type.
     */
    public static Image getTracepointImage(Type type) {
        switch(type) {
        case TRACE_START_POINT:
            return DebuggerPlugin.getImage("TraceStartPoint.png");
        case TRACE_STOP_POINT:
            return DebuggerPlugin.getImage("TraceStopPoint.png");
        case TRACE_TRIGGER_POINT:
            return DebuggerPlugin.getImage("TraceTriggerPoint.png");
        default:
            return null;
        }
    }
    
    public static String getTracepointMenuTitle(Type type) {
        switch(type) {
        case TRACE_START_POINT:
            return UXTracepoint_LS.TOGGLE_TRACE_START_POINT;
        case TRACE_STOP_POINT:
            return UXTracepoint_LS.TOGGLE_TRACE_STOP_POINT;
        case TRACE_TRIGGER_POINT:
            return UXTracepoint_LS.TOGGLE_TRACE_TRIGGER_POINT;
        default:
            return null;
        }
    }
    
    /**
     * True when this point lies in [address, address + size) in the same address space; with a
     * start of 100 and size 4, a point at 102 gives offset 2 and matches, while one at 104 does
     * not.
     */
    public boolean matches(IAddress address, int size) {
        if (mAddress == null)
            return false;
        
        if (mAddress.getAddressSpace().equals(address.getAddressSpace())) {
            // check if this tracepoint is within the specified range
            long offset = mAddress.getAddress() - address.getAddress();
            if (offset >= 0 && offset < size) {
                return true;
            }
        }            

        return false;
    }

    public void addSourceID(IARMCoreTraceSource source, int id) {
        // Created on first use so that deregisterWithSources can treat null as nothing registered.
        if (mSourceIDs == null) {
            mSourceIDs = new ArrayList<SourceIDEntry>();
        }
        mSourceIDs.add(new SourceIDEntry(source, id));
    }

    public void registerWithSources(ArrayList<IARMCoreTraceSource> sources) {
        // Disabled or unresolved points register nothing and keep their current message.
        if (mAddress == null || !mEnabled)
            return;
        
        long address = this.mAddress.getAddress();
        clearError();
        
        // With no trace sources the point gets a warning, which also marks it inactive.
        if (sources.isEmpty()) {
            setWarning(UXTracepoint_LS.NO_TRACE_POINTS);
        }
        else {
            for(IARMCoreTraceSource source : sources) {
                try {
                    switch(mType) {
                    case TRACE_START_POINT:
                        addSourceID(source, source.addTraceStartPoint(address));
                        break;
                    case TRACE_STOP_POINT:
                        addSourceID(source, source.addTraceStopPoint(address));
                        break;
                    case TRACE_TRIGGER_POINT:
                        addSourceID(source, source.addTriggerAddress(address));
                        break;
                    }
                } catch (DTSLException e) {
                    // On the first failure the error is recorded, everything registered so far,
                    // including earlier sources in this loop, is cleared, and the remaining
                    // sources are skipped.
                    setException(e);
                    deregisterWithSources();
                    break;
                }
            }
        }
    }

    /**
     * The clear call is chosen from the current mType, so this must run before the type changes;
     * one failure is logged and the other entries are still cleared.
     */
    public void deregisterWithSources() {
        if (mSourceIDs != null) {
            for (SourceIDEntry entry : mSourceIDs) {
                try {
                    switch(mType) {
                    case TRACE_START_POINT:
                        entry.mSource.clearTraceStartPoint(entry.mID);
                        break;
                    case TRACE_STOP_POINT:
                        entry.mSource.clearTraceStopPoint(entry.mID);
                        break;
                    case TRACE_TRIGGER_POINT:
                        entry.mSource.clearTrigger(entry.mID);
                        break;
                    }
                } catch (DTSLException e) {
                    DebuggerPlugin.log(e);
                }
            }

            mSourceIDs.clear();
            mSourceIDs = null;
        }
    }

    /**
     * One registration: the trace source and the ID it returned, which is needed to clear it.
     */
    static class SourceIDEntry {
        IARMCoreTraceSource mSource;
        int mID;
        public SourceIDEntry(IARMCoreTraceSource source, int id) {
            mSource = source;
            mID = id;
        }
    }
    
    /**
     * Set by every constructor; it decides what write stores and what disconnect clears.
     */
    private final boolean mCreatedByAddress;
    
    /**
     * XML attribute names shared by write and read; renaming one stops saved points from loading.
     */
    private static final String ENABLED = "enabled"; //$NON-NLS-1$

    // Trace point identification attributes
    private static final String ADDRESS = "address"; //$NON-NLS-1$

    private static final String FILE = "file"; //$NON-NLS-1$

    private static final String LINE_NUMBER = "lineNumber"; //$NON-NLS-1$

    /**
     * Only read, for older records; write never emits it.
     */
    private static final String START_POINT = "startPoint"; //$NON-NLS-1$
    
    private static final String TYPE = "type"; //$NON-NLS-1$
    
    private static final String TAG = "tracepoint"; //$NON-NLS-1$
    
    /**
     * Set only by the constructors after their type check.
     */
    Type mType;

    @Override
    public void openPropertiesDialog() {
        // The dialog opens over the shell of the active workbench window.
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        TracepointPropertiesDialog dialog = new TracepointPropertiesDialog(shell, this);
        dialog.open();
    }

}
