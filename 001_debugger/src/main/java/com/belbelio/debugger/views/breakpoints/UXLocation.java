/*
 * Represents one location of a user breakpoint in the breakpoints view, either resolved by the
 * debug engine or restored from saved XML. It holds the values that are written to XML: address,
 * enabled flag, host and debug file, line, function name and instruction set. Next to them it
 * keeps the engine's BreakpointLocation and address information, which are neither saved nor
 * copied. Nearly every accessor locks the parent UXBreakpoint, so a breakpoint and all its
 * locations share one monitor, and the parent must be assigned before any other member is used.
 * saveState and readState round-trip the saved values through one XML tag, and the print,
 * description and image methods build the view's text and icons from the engine location when
 * there is one and from the stored values otherwise.
 */
package com.belbelio.debugger.views.breakpoints;

import com.belbelio.debug.core.engine.files.PathString;
import com.belbelio.debug.core.engine.sources.SourceFileName;
import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.breakpoints.IUserBreakpointLocation;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.sources.ISourceFileName;
import com.belbelio.debug.core.interfaces.target.abstraction.IInstructionSet;
import com.belbelio.debug.core.interfaces.target.abstraction.InstructionSets;
import com.belbelio.debug.core.interfaces.target.abstraction.arm.ARMInstructionSets;
import com.belbelio.debug.core.interfaces.target.abstraction.arm.addresses.ARMAddressSpaces;
import com.belbelio.debug.service.IFunction;
import com.belbelio.debug.service.ISourceFile;
import com.belbelio.debug.service.ISourceLocation;
import com.belbelio.debug.service.SourceLocation;
import com.belbelio.debug.service.address.descriptions.IAddressInformation;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debug.service.breakpoints.BreakpointLocation;
import com.belbelio.debug.service.breakpoints.BreakpointType;
import com.belbelio.debug.service.breakpoints.HighLevelBreakpointDescription;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.DebuggerUtils;
import com.belbelio.debugger.util.Overlay;
import com.belbelio.debugger.util.UXAddressFactory;
import com.belbelio.eclipse.toolkit.utility.io.XMLReader;
import com.belbelio.eclipse.toolkit.utility.io.XMLWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class UXLocation extends UXPointObject
{

    public static final String LOCATION_TAG = "location";  //$NON-NLS-1$
    public static final String MASTER_LOCATION_TAG = "master_location"; //$NON-NLS-1$

    private static final String ENABLED_ATTR = "enabled"; //$NON-NLS-1$
    private static final String INDEX_ATTR = "index"; //$NON-NLS-1$
    private static final String ADDRESS_ATTR = "address"; //$NON-NLS-1$
    private static final String VERSION_ATTR = "version"; //$NON-NLS-1$
    private static final String LINE_ATTR = "line"; //$NON-NLS-1$
    private static final String INSTRUCTION_SET_ATTR = "instructionSet"; //$NON-NLS-1$
    private static final String FUNCTION_ATTR = "function"; //$NON-NLS-1$
    private static final String DEBUG_FILE_ATTR = "debugFile";//$NON-NLS-1$
    private static final String HOST_FILE_ATTR = "hostFile";//$NON-NLS-1$
    /**
     * Format marker written by saveState; readState reads an address as a plain number when the
     * attribute is absent, parses it as a string for this value, and leaves the address unset for
     * any other value.
     */
    private static final String VERSION = "2"; //$NON-NLS-1$
    /**
     * Stateless, so a single shared instance serves every call to sort.
     */
    private static BreakpointLocationComparator LOCATION_COMPARATOR = new BreakpointLocationComparator();

    /**
     * Saved value; setAddress ignores null, so once set it can be replaced but not cleared through
     * the setter.
     */
    private IAddress               mAddress;
    private boolean                mEnabled = true;
    private File                   mHostFile;
    private String                 mDebugFile;
    /**
     * Fallback line used when the engine location has no source line; saveState writes it only
     * when positive and readState defaults it to -1.
     */
    private int                    mLineNumber = 0;
    private IInstructionSet        mInstructionSet = null;
    /**
     * Supplied by the engine; not saved by saveState and not carried over by the copy constructor,
     * so it is null in copies and restored locations until set again.
     */
    private transient IAddressInformation mAddressInformation;
    /**
     * Owning breakpoint and the lock object for nearly every accessor here; it is never reassigned
     * after construction.
     */
    private UXBreakpoint           mUXBreakpoint;
    /**
     * Engine-resolved location; null means the engine has not resolved this location, which the
     * image, print and enabled queries treat as the unresolved state.
     */
    private transient BreakpointLocation mBreakpointLocation;
    private String                 mFunction;

    public File getHostFile()
    {
        synchronized(mUXBreakpoint)
        {
            return this.mHostFile;
        }
    }

    public String getDebugFile()
    {
        synchronized(mUXBreakpoint)
        {
            return mDebugFile;
        }
    }

    public String getFunction()
    {
        return mFunction;
    }

    public void setHostFile(File file)
    {
        synchronized(mUXBreakpoint)
        {
            mHostFile = file;
        }
    }

    public void setDebugFile(String file)
    {
        synchronized(mUXBreakpoint)
        {
            mDebugFile = file;
        }
    }

    public void setFunction(String function)
    {
        synchronized(mUXBreakpoint)
        {
            mFunction = function;
        }
    }

    /**
     * Editor-less lookup: with no editor, a FUNCTION location cannot look up its declaration line;
     * a CModelException is logged and the stored line is returned instead.
     */
    public int getLineNumber()
    {
        try
        {
            return getLineNumber(null);
        }
        catch(CModelException e)
        {
            DebuggerPlugin.log(e);
            return mLineNumber;
        }
    }

    
    /**
     * Resolves the line in priority order: the engine source location's line first, then for
     * FUNCTION breakpoints the declaration line found in the editor, then the stored mLineNumber;
     * VARIABLE, unknown kinds or a missing kind log a message and return -1.
     */
    public int getLineNumber(IEditorPart editor) throws CModelException
    {
        synchronized(mUXBreakpoint)
        {
            IUserBreakpointLocation.UserBreakpointLocationKind kind = null;
            UXBreakpoint bp = getUXBreakpoint();
            if (bp != null)
            {
                kind = bp.getKind();
            }
            
            if (kind != null)
            {
                switch (getUXBreakpoint().getKind())
                {
                    case RAW_ADDRESS:
                    case SOURCEPOSITION:
                    case EXPRESSION:
                    {

                        BreakpointLocation breakpointLocation = getBreakpointLocation();
                        if(breakpointLocation != null)
                        {
                            ISourceLocation sourceLocation = breakpointLocation.getSourceLocation();
                            if(sourceLocation != null)
                            {
                                return sourceLocation.getLineNumber();
                            }
                        }
                        return mLineNumber; 
                    }
                    case FUNCTION:
                    {
                        BreakpointLocation breakpointLocation = getBreakpointLocation();
                        if(breakpointLocation != null)
                        {
                            ISourceLocation sourceLocation = breakpointLocation.getSourceLocation();
                            if(sourceLocation != null)
                            {
                                return sourceLocation.getLineNumber();
                            }
                        }
                        // Example: a FUNCTION breakpoint with no engine source location and a null
                        // editor keeps -1 here, so it falls back to mLineNumber, which is 0 if no
                        // line was ever set.
                        int line = -1;
                        if (null != editor)
                        {
                            line = UXBreakpoint.getMethodLineNumber(getFunction(), editor);
                        }
                       
                        // A negative result from the editor lookup is treated as not found, so the
                        // stored line is used instead.
                        if(line < 0)
                        {
                            line = mLineNumber;
                        }
                        return line; 
                    }
                    case VARIABLE:
                    {
                        DebuggerPlugin.log("Unexpected Breakpoint Type: " + getUXBreakpoint().getKind()); //$NON-NLS-1$
                        return -1;  
                    }
                    default:
                    {
                        DebuggerPlugin.log("Unexpected Breakpoint Type: " + getUXBreakpoint().getKind()); //$NON-NLS-1$
                        return -1;   
                    }
                }
            }
            
            DebuggerPlugin.log("Unexpected Breakpoint Type: " + getUXBreakpoint().getKind()); //$NON-NLS-1$
            return -1;
       }
    }
    
    public void setLineNumber(int lineNumber)
    {
        synchronized(mUXBreakpoint)
        {
            mLineNumber = lineNumber;
        }
    }

    public int getIndex()
    {
        synchronized(mUXBreakpoint)
        {
            return super.getIndex();
        }
    }
    
    public void setIndex(int index)
    {
        synchronized(mUXBreakpoint)
        {
            super.setIndex(index);
        }
    }
    
    public BreakpointLocation getBreakpointLocation()
    {
        synchronized(mUXBreakpoint)
        {
            return mBreakpointLocation;
        }
    }

    
    /**
     * Besides storing the engine location, copies its source details into the saved fields so they
     * persist: the debug file is replaced whenever a source file is present, the host file only
     * when non-null, and the line only when positive, so an existing path or line survives an
     * engine location that lacks it.
     */
    public void setBreakpointLocation(BreakpointLocation breakpointLocation)
    {
        synchronized(mUXBreakpoint)
        {
            this.mBreakpointLocation = breakpointLocation;
            if(mBreakpointLocation!=null)
            {
                ISourceLocation location = mBreakpointLocation.getSourceLocation();
                if(location!=null)
                {
                    ISourceFile sourceFile = location.getFileName();
                    if(sourceFile != null)
                    {
                        this.mDebugFile = sourceFile.getDebugFile();
                        if(sourceFile.getHostFile()!=null)
                        {
                            this.mHostFile = sourceFile.getHostFile();
                        }
                    }
                    
                    int line = location.getLineNumber();
                    if(line > 0)
                    {
                        this.mLineNumber = line;
                    }
                }
            }
        }
    }
    
    /**
     * Builds a location from an engine result; location and description must be non-null because
     * both are dereferenced. The host file is first taken from the description's source location
     * and then replaced by the engine source file's host file when that is non-null. Unlike
     * setBreakpointLocation, the line is copied even when zero or negative.
     */
    public UXLocation(UXBreakpoint parent, int index,
                 BreakpointLocation location,
                 HighLevelBreakpointDescription description)
    {
        super(parent.getController());
        synchronized(parent)
        {
            this.mBreakpointLocation = location;
            this.mUXBreakpoint = parent;
            // setIndex locks mUXBreakpoint, so the parent must be assigned on the line above
            // first; the lock is already held through parent, and Java monitors are reentrant.
            setIndex(index);
            mAddress = location.getAddress();

            IAddressInformation addressInformation = location.getAddressInformation();
            if(addressInformation != null)
            {
                IFunction function = addressInformation.getFunction();
                if (function != null)
                {
                    this.mFunction = function.getFullyQualifiedName();
                }
            }

            ISourceLocation bpLocation = description.getSourceLocation();

            if(bpLocation != null)
            {
                this.mHostFile = bpLocation.getFileName().getHostFile();
            }

            ISourceLocation sourceLocation = location.getSourceLocation();

            if(sourceLocation != null)
            {
                this.mLineNumber = sourceLocation.getLineNumber();
                ISourceFile sourceFile = sourceLocation.getFileName();

                if(sourceFile != null)
                {
                    this.mDebugFile = sourceFile.getDebugFile();
                    if(sourceFile.getHostFile()!=null)
                    {
                        this.mHostFile = sourceFile.getHostFile();
                    }
                }
            }

            // Stores the same address information that was read above to find the function name.
            this.setAddressInformation(location.getAddressInformation());
        }
    }
    
    /**
     * Creates an empty location with only parent and index set; readState uses it and then fills
     * in the saved attributes.
     */
    public UXLocation(UXBreakpoint parent, int index)
    {
        super(parent.getController());
        synchronized(parent)
        {
            mUXBreakpoint = parent;
            setIndex(index);
        }
    }

    /**
     * Copies only the persisted address, enabled flag, files, line, function, instruction set and
     * index. The engine location and address information start unset in the copy.
     */
    public UXLocation(UXBreakpoint parent, UXLocation location)
    {
        super(parent.getController());
        synchronized(parent)
        {
            // The parent is assigned before setIndex below, which locks on it.
            mUXBreakpoint = parent;
            mAddress = location.mAddress;
            mEnabled = location.mEnabled;
            mHostFile = location.mHostFile;
            mDebugFile = location.mDebugFile;
            mLineNumber = location.mLineNumber;
            mFunction = location.mFunction;
            mInstructionSet = location.mInstructionSet;
            // Both location.getIndex() and this setIndex lock their own parent's monitor; that is
            // only the same monitor when both share a parent.
            setIndex(location.getIndex());
        }
    }

/**
 * The kind comes from the parent breakpoint's hardware flag, not from the engine location's
 * BreakpointType, which only affects the image overlay.
 */
@Override
    public Type getType()
    {
        if(getUXBreakpoint().isHardwareBreakpoint())
        {
            return Type.HARDWARE_BREAKPOINT_LOCATION;
        }
        
        return Type.SOFTWARE_BREAKPOINT_LOCATION;

    }

    public UXBreakpoint getUXBreakpoint()
    {
        synchronized(mUXBreakpoint)
        {
            return mUXBreakpoint;
        }
    }

/**
 * Reports the parent's engine state, so every location of one breakpoint gives the same answer.
 */
@Override
    public synchronized boolean hasEngineComponent()
    {
        synchronized(mUXBreakpoint)
        {
            return mUXBreakpoint.hasEngineComponent();
        }
    }

    public void setAddress(IAddress address)
    {
        synchronized(mUXBreakpoint)
        {
            if (address != null)
            {
                mAddress = address;
            }
        }
    }

@Override
    public IAddress getAddress()
    {
        synchronized(mUXBreakpoint)
        {
            return mAddress;
        }
    }

    public void setAddressInformation(IAddressInformation info)
    {
        synchronized(mUXBreakpoint)
        {
            mAddressInformation = info;
        }
    }

    public IAddressInformation getAddressInformation()
    {
        synchronized(mUXBreakpoint)
        {
            return mAddressInformation;
        }
    }

    public void setEnabled(boolean enabled)
    {
        synchronized(mUXBreakpoint)
        {
            mEnabled = enabled;
        }
    }

@Override
    public boolean isEnabled()
    {
        synchronized(mUXBreakpoint)
        {
            return mEnabled;
        }
    }

@Override
    public String toString()
    {
        return print();
    }

/**
 * Joins the engine address description, the stored address and the engine suffix, each followed by
 * a space; the final trim removes the trailing space when the suffix is empty. For example, with
 * engine breakpoint id 3 and index 1 the text ends in "[#3.2]".
 */
@Override
    public String print()
    {
        synchronized(mUXBreakpoint)
        {
            StringBuilder sb = new StringBuilder();
            if (mBreakpointLocation != null)
            {
                sb.append(DebuggerUtils.printAddressInformation(mAddressInformation, mBreakpointLocation.getAddress()));
                sb.append(" "); //$NON-NLS-1$
            }
            
            if (mAddress != null)
            {
                sb.append(mAddress).append(" "); //$NON-NLS-1$
            }

            sb.append(getEngineText());

            return sb.toString().trim();
        }
    }

    /**
     * Empty when the parent has no engine breakpoint; otherwise a bracketed suffix holding either
     * the read-only marker or the engine id and this location's index counted from 1.
     */
    private String getEngineText()
    {
        synchronized(mUXBreakpoint)
        {
            StringBuilder sb = new StringBuilder();
            Breakpoint bp = mUXBreakpoint.getEngineBreakpoint();
            if (bp != null)
            {
                sb.append(" ["); //$NON-NLS-1$
                if (mUXBreakpoint.isReadOnly())
                {
                    sb.append(UXBreakpoint_LS.READ_ONLY);
                }
                else
                {
                    sb.append("#").append(bp.getId()).append(".").append(getIndex() + 1); //$NON-NLS-1$ //$NON-NLS-2$
                }
                sb.append("]"); //$NON-NLS-1$
            }
            return sb.toString();
        }
    }

    /**
     * Same text as print but without the engine id suffix.
     */
    public String printShortText()
    {
        synchronized(mUXBreakpoint)
        {
            StringBuilder sb = new StringBuilder();
            if (mBreakpointLocation != null)
            {
                sb.append(DebuggerUtils.printAddressInformation(mAddressInformation, mBreakpointLocation.getAddress()));
                sb.append(" "); //$NON-NLS-1$
            }
            if (mAddress != null)
            {
                sb.append(mAddress).append(" "); //$NON-NLS-1$
            }
            return sb.toString().trim();
        }
    }

/**
 * The external description is fetched before taking the lock; the remaining lines are added under
 * it, one per known value, and the State line comes from the saved flag rather than the engine
 * location.
 */
@Override
    public String getDescription()
    {
        String nl = "\n"; //$NON-NLS-1$
        StringBuilder sb = new StringBuilder();
        sb.append(getExternalDescription());
        sb.append(nl);
        synchronized(mUXBreakpoint)
        {
            if (mBreakpointLocation != null)
            {
                sb.append("Location: ").append(DebuggerUtils.printAddressInformation(mAddressInformation, mBreakpointLocation.getAddress())).append(nl); //$NON-NLS-1$
            }
            if (mAddress != null)
            {
                sb.append("Address: ").append(mAddress).append(nl); //$NON-NLS-1$
            }
            sb.append("State: ").append(isEnabled() ? "Enabled" : "Disabled").append(nl); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    
        }
        return sb.toString().trim();
    }

/**
 * A location of a breakpoint with a single location is described as the breakpoint itself; only
 * sibling locations get their own "Breakpoint Location" heading with id and 1-based index.
 */
@Override
    public String getExternalDescription()
    {
        if (!isSiblingLocation())
        {
            return mUXBreakpoint.getExternalDescription();
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Breakpoint Location "); //$NON-NLS-1$
        synchronized(mUXBreakpoint)
        {
            Breakpoint bp = mUXBreakpoint.getEngineBreakpoint();
            if (bp != null)
            {
                if (mUXBreakpoint.isReadOnly())
                {
                    sb.append(UXBreakpoint_LS.READ_ONLY);
                }
                else
                {
                    sb.append("#");//$NON-NLS-1$
                    sb.append(bp.getId()).append(".");//$NON-NLS-1$
                    sb.append(getIndex() + 1);
                }
            }
        }
        return sb.toString().trim();
    }

/**
 * Picks the icon: orange when the engine has resolved this location, with enabled state taken from
 * the engine location; gray when it has not, with state from the saved flag. The skip-all slash
 * takes precedence over the pending question mark, a hardware engine location adds the H overlay,
 * and caller-supplied overlays are appended last.
 */
@Override
    public Image getImageWithOverlays(Overlay ... externalOverlays)
    {
        String image = null;
        List<Overlay> overlays = new ArrayList<Overlay>();
        // Read before taking the lock, so the skip-all state may differ from the one seen by the
        // rest of this method.
        boolean skipAll = getUXBreakpoint().isSkipAll();
        synchronized(mUXBreakpoint)
        {
            if (mBreakpointLocation != null)
            {
                if (mBreakpointLocation.isEnabled())
                {
                    image = "BreakpointOrange.png"; //$NON-NLS-1$
                    if (skipAll)
                    {
                        overlays.add(Overlay.ORANGE_SLASH);
                    }
                    else
                    if (mUXBreakpoint.getEngineBreakpoint().getProperties().isPending())
                    {
                        overlays.add(Overlay.QUESTION_SW);
                    }
                }
                else
                {
                    image = "BreakpointOrangeDisabled.png"; //$NON-NLS-1$
                    if (skipAll)
                    {
                        overlays.add(Overlay.ORANGE_SLASH);
                    }
                }
                if (mBreakpointLocation.getType() == BreakpointType.HARDWARE)
                {
                    overlays.add(Overlay.H_BLUE_NW);
                }
            }
            else
            {
                if (isEnabled())
                {
                    image = "BreakpointGray.gif"; //$NON-NLS-1$
                }
                else
                {
                    image = "BreakpointGrayDisabled.gif"; //$NON-NLS-1$
                }
            }
        }
        for (Overlay ext : externalOverlays)
        {
            overlays.add(ext);
        }
        return DebuggerPlugin.getOverlayImage(image, overlays.toArray(new Overlay[overlays.size()]));
    }

@Override
    public Image getImage()
    {
        return getImageWithOverlays();
    }

    /**
     * Returns a new sorted list; the given collection is left unchanged.
     */
    public static List<BreakpointLocation> sort(Collection<BreakpointLocation> breakpoints)
    {
        ArrayList<BreakpointLocation> bps = new ArrayList<BreakpointLocation>(breakpoints);
        Collections.sort(bps, LOCATION_COMPARATOR);
        return bps;
    }

    public BreakpointLocation getLocation()
    {
        synchronized(mUXBreakpoint)
        {
            return mBreakpointLocation;
        }
    }

    /**
     * Writes one tag whose attributes are index, enabled and version in every case, plus each
     * optional value only when set; the line is skipped unless positive, and the host file is
     * stored as an absolute path. The tag has no body and is closed straight away.
     */
    public void saveState(XMLWriter writer, String tag)
    {
        synchronized(mUXBreakpoint)
        {
            writer.startTag(tag);
            writer.writeAttribute(INDEX_ATTR, Integer.toString(getIndex()));
            writer.writeAttribute(ENABLED_ATTR, Boolean.toString(mEnabled));
            writer.writeAttribute(VERSION_ATTR, VERSION);
            if (mInstructionSet != null)
            {
                writer.writeAttribute(INSTRUCTION_SET_ATTR, mInstructionSet.getName());
            }
            if (mAddress != null)
            {
                writer.writeAttribute(ADDRESS_ATTR, mAddress.toString());
            }
            if (mDebugFile != null)
            {
                writer.writeAttribute(DEBUG_FILE_ATTR, mDebugFile);
            }
            if (mHostFile != null)
            {
                writer.writeAttribute(HOST_FILE_ATTR, mHostFile.getAbsolutePath());
            }
            if (mLineNumber > 0)
            {
                writer.writeAttribute(LINE_ATTR, mLineNumber);
            }
            if (mFunction != null)
            {
                writer.writeAttribute(FUNCTION_ATTR, mFunction);
            }
            writer.finishTagEOL();
            writer.endTagEOL(tag, true);
        }
    }

    /**
     * Restores a location written by saveState. Example: with no version attribute and address
     * 32768, the number is turned into an ARM virtual address; with version "2" the address string
     * is handed to the address factory instead. A failure to build the address is logged and
     * leaves it null, and missing attributes give defaults: enabled true, index and line -1,
     * others null.
     */
    public static UXLocation readState(XMLReader reader, UXBreakpoint parent)
    {
        synchronized(parent)
        {
            int index = reader.getAttributeAsInteger(INDEX_ATTR, -1);
            // The parent's monitor is already held here, which the constructor and setters lock
            // again reentrantly.
            UXLocation location = new UXLocation(parent, index);
            location.setEnabled(reader.getAttributeAsBoolean(ENABLED_ATTR, true));
            String version = reader.getAttribute(VERSION_ATTR, null);
            if (version == null)
            {
                long address = reader.getAttributeAsLong(ADDRESS_ATTR, -1);
                if (address != -1)
                {
                    try
                    {
                        location.mAddress = UXAddressFactory.getInstance().createAddress(ARMAddressSpaces.VIRTUAL, address);
                    }
                    catch (DebugException e)
                    {
                        DebuggerPlugin.log(e);
                    }
                }
            }
            else if (VERSION.equals(version))
            {
                String address = reader.getAttribute(ADDRESS_ATTR, null);
                if (address != null)
                {

                    try
                    {
                        location.mAddress = UXAddressFactory.getInstance().createAddress(address);
                    }
                    catch (DebugException e)
                    {
                        DebuggerPlugin.log(e);
                    }
                }
            }
            location.mDebugFile = reader.getAttribute(DEBUG_FILE_ATTR, null);
            String path = reader.getAttribute(HOST_FILE_ATTR, null);
            if (path != null)
            {
                location.mHostFile = new File(path);
            }
            location.mLineNumber = reader.getAttributeAsInteger(LINE_ATTR, -1);
            location.mFunction = reader.getAttribute(FUNCTION_ATTR, null);
            String set = reader.getAttribute(INSTRUCTION_SET_ATTR, null);
            // Matches the saved name against the aliases of the three known instruction sets; an
            // unknown name leaves the instruction set null, and if several aliases matched, the
            // last one checked would win.
            if (set != null)
            {
                IInstructionSet[] sets = new IInstructionSet[] { InstructionSets.DATA, ARMInstructionSets.ARM, ARMInstructionSets.THUMB };
                for (IInstructionSet s : sets)
                {
                    for (String name : s.getAliases())
                    {
                        if (name.equals(set))
                        {
                            location.mInstructionSet = s;
                        }
                    }
                }
            }

            return location;
        }
    }

    /**
     * Reports the engine's enabled state, so it is false for a location the engine has not
     * resolved, whatever the saved flag says.
     */
    public boolean isBreakpointLocationEnabled()
    {
        synchronized(mUXBreakpoint)
        {
            if (mBreakpointLocation == null)
                return false;
            return mBreakpointLocation.isEnabled();
        }
    }

    public void setInstructionSet(IInstructionSet instructionSet)
    {
        synchronized(mUXBreakpoint)
        {
            this.mInstructionSet = instructionSet;
        }
    }

    public IInstructionSet getInstructionSet()
    {
        synchronized(mUXBreakpoint)
        {
            return mInstructionSet;
        }
    }

    /**
     * Builds a source location from saved values only: the name is the debug file, or the host
     * path if there is no debug file, and the host path becomes the local path whenever known.
     * Example: debug file "src/a.c" and host /work/a.c give name "src/a.c" with local path
     * /work/a.c at column 0; with neither file, null is returned.
     */
    public ISourceLocation getSourceLocation()
    {
        synchronized(mUXBreakpoint)
        {
            ISourceFileName name = null;
            if (mDebugFile != null)
            {
                name = new SourceFileName(mDebugFile);
            }
            else if (mHostFile != null)
            {
                name = new SourceFileName(mHostFile.getAbsolutePath());
            }
            if (name != null && mHostFile != null)
            {
                name.setLocalPathName(new PathString(mHostFile.getAbsolutePath()));
            }
            if (name != null)
            {
                return new SourceLocation(name, mLineNumber, 0);
            }
            return null;
        }
    }

    /**
     * A sibling is a location of a breakpoint that is not single-location.
     */
    public boolean isSiblingLocation()
    {
        return (mUXBreakpoint.isSingleLocation())?false:true;
    }

@Override
    public String getExpression()
    {
        return mUXBreakpoint.getExpression();
    }

    /**
     * Turns the editor-resolved line into a document position at column 0; a model or document
     * failure is logged and null is returned.
     */
    public Point findOffset(IEditorPart editor)
    {
        try
        {
            return UXBreakpoint.getLineNumberOffset(getLineNumber(editor), 0, editor);
        }
        catch (CModelException e)
        {
            DebuggerPlugin.log(e);
        }
        catch (BadLocationException e)
        {
            DebuggerPlugin.log(e);
        }
        return null;
    }

@Override
    public int compareTo(UXPointObject object2)
    {
        return super.compareToByIndex(object2);
    }
    
    /**
     * Number of bytes covered at the address: 0 with no address, the instruction set's maximum
     * instruction size when the set is known, otherwise 4.
     */
    public long getSize()
    {
        IAddress address = getAddress();
        if(address!=null)
        {
            IInstructionSet instructionSet = getInstructionSet();
            if(instructionSet!=null)
            {
                return instructionSet.getMaximumInstructionSize();
            }
            return 4;
        }
        return 0;
    }

    /**
     * Orders by address, putting locations without an address before those with one; two locations
     * without addresses compare equal.
     */
    public static class BreakpointLocationComparator implements Comparator<BreakpointLocation>
    {
@Override
        public int compare(BreakpointLocation o1, BreakpointLocation o2)
        {
            if(o1.getAddress()!=null && o2.getAddress()!=null)
                return o1.getAddress().compareTo(o2.getAddress());
            else
            if(o1.getAddress()!=null)
            {
                return 1;
            }
            else
            if(o2.getAddress()!=null)
            {
                return -1;
            }
            return 0;
        }
        
    }

    /**
     * Opens the properties dialog for this UXLocation.
     */
    public void openPropertiesDialog()
    {
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        ConnectionController ctx = getController();                
        BreakpointPropertiesDialog dialog = new BreakpointPropertiesDialog(shell, this, ctx);
        // Properties are pushed only when the dialog was confirmed, the controller is connected
        // and this location is not read-only; they are applied to the whole parent breakpoint, not
        // just this location.
        if ((dialog.open() == Dialog.OK) && ctx.isConnected() && !this.isReadOnly())
        {
            // Update breakpoints globally.
            getBreakpointController().setProperties(ctx.commands(), getUXBreakpoint());
        }
    }

}
