/*
 * Models one user breakpoint for the debugger views. It holds the user's settings and a list of
 * UXLocation objects that mirror the locations the engine resolved. Instances come from the
 * constructors (from an engine Breakpoint, or from an address, source line or function) or from
 * readState, which rebuilds what saveState wrote to XML. When the breakpoint is set on a target,
 * setEngineBreakpoint caches the engine object and setLocations syncs the locations to it;
 * purgeEngineData collapses them back to the master location. Enablement, images, state text and
 * display strings are all derived from the locations and the cached engine breakpoint, and most
 * members lock on the instance.
 */
package com.belbelio.debugger.views.breakpoints;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.breakpoints.IUserBreakpointLocation.UserBreakpointLocationKind;
import com.belbelio.debug.service.IImage;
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
import com.belbelio.eclipse.toolkit.utility.io.FilePath;
import com.belbelio.eclipse.toolkit.utility.io.XMLNodeType;
import com.belbelio.eclipse.toolkit.utility.io.XMLReader;
import com.belbelio.eclipse.toolkit.utility.io.XMLWriter;
import com.belbelio.eclipse.toolkit.utility.text.NumberUtils;

import gnu.trove.TLongArrayList;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IFunctionDeclaration;
import org.eclipse.cdt.core.model.ISourceRange;
import org.eclipse.cdt.core.model.IWorkingCopy;
import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * A model of breakpoint that can represent all of the engine breakpoints
 */
public class UXBreakpoint extends UXPointObject
{
	/**
	 * Tag for saving data
	 */
	public final static String BREAKPOINT_TAG = "breakpoint"; //$NON-NLS-1$

	/**
	 * The attribute names below are shared by saveState and readState, so renaming one changes the
	 * saved XML format and previously saved breakpoints stop loading that value.
	 */
	private static final String ENABLED_ATTR = "enabled"; //$NON-NLS-1$

	private static final String CONDITION_ATTR = "stop_condition"; //$NON-NLS-1$

	private static final String EXPRESSION_ATTR = "location_expression"; //$NON-NLS-1$

	private static final String IGNORECOUNT_ATTR = "ignorecount"; //$NON-NLS-1$

	private static final String IGNORE_START_ATTR = "ignorecountstart"; //$NON-NLS-1$

	private static final String ACTION_FILE_ATTR = "actionfile"; //$NON-NLS-1$

	private static final String VMID_ATTR = "virtualmachineid"; //$NON-NLS-1$

	private static final String THREAD_ENABLED_ATTR = "threadenabled"; //$NON-NLS-1$

	private static final String CONTINUE_ATTR = "continue"; //$NON-NLS-1$

	private static final String VERBOSE_ENABLED_ATTR = "verboseBreakpoints"; //$NON-NLS-1$

	private static final String KIND_ATTR = "kind"; //$NON-NLS-1$

	private static final String HARDWARE_ATTR = "hardwareBreakpoint"; //$NON-NLS-1$

	private static final String STREAMLINE_ATTR = "streamlineCapture"; //$NON-NLS-1$

	/**
	 * The status words getState returns, chosen from whether an engine breakpoint exists, whether
	 * it is pending, and whether an error was recorded.
	 */
	private static final String ACTIVE_TEXT = "Active"; //$NON-NLS-1$

	private static final String PENDING_TEXT = "Pending"; //$NON-NLS-1$

	private static final String FAILED_TEXT = "Failed"; //$NON-NLS-1$
	
	private static final String NO_CONNECTION_TEXT = "No Connection"; //$NON-NLS-1$

	private static final String DISABLED_TEXT = "Disabled"; //$NON-NLS-1$

	/**
	 * Small fragments joined into the display strings built by toString, print,
	 * printBreakpointData and getDescription.
	 */
	private static final String EMPTY = ""; //$NON-NLS-1$

	private static final String BLANK = " "; //$NON-NLS-1$

	private static final String COLON = ":"; //$NON-NLS-1$

	private static final String COLON_SPACE = ": "; //$NON-NLS-1$

	private static final String PARENS = "()"; //$NON-NLS-1$

	private static final String NL = "\n"; //$NON-NLS-1$

	private static final String HASH = "#"; //$NON-NLS-1$

	private static final String AT_SPACE = "@ "; //$NON-NLS-1$

	/**
	 * Stop conditions for that breakpoint that apply to all the thread ID's it could stop on
	 */
	private String mCondition;

	/**
	 * Expression used to calculate a location
	 */
	private String mExpression;

	/**
	 * The ignore count for this breakpoint
	 */
	private int mIgnoreCount = 0;
	/**
	 * Initial ignore count, while mIgnoreCount holds the hits still to skip; the descriptions show
	 * them as remaining/initial, e.g. 2/5, and only when this start value is above zero.
	 */
	private int mIgnoreCountStart = 0;

	/**
	 * List of concrete locations represented by this user breakpoint.
	 */
	private List<UXLocation> mLocations = new ArrayList<UXLocation>();

	/**
	 * The VM id for where the breakpoint should be set.
	 */
	private Integer mVMID = null;

	/**
	 * List of thread id's to stop on.
	 */
	private TLongArrayList mThreadList = new TLongArrayList();

	/**
	 * Thread based breakpoints enable / disable state
	 */
	private boolean mEnableThreads = false;

	/**
	 * Engine breakpoint backing this breakpoint, null when it is not set on a target.
	 */
	private transient Breakpoint mEngineBreakpoint = null;
	/**
	 * Last failure recorded for this breakpoint; when non-null it adds the error overlay, and
	 * getState reports Failed with the formatted error if there is no engine breakpoint.
	 */
	private transient Throwable mBreakpointError = null;

	/**
	 * Breakpoint should be removed when hit
	 */
	private boolean mTemporaryBreakpoint;

	/**
	 * File of commands to execute on a hit potentially an invalid reference.
	 */
	private File mActionFile = null;

	/**
	 * Continue execution of the target after hitting this breakpoint.
	 */
	private boolean mContinueAfterBreak = false;

	/**
	 * User friendly breakpoints silence notices when hit if false
	 */
	private boolean mVerbose = true;

	/**
	 * The kind of this breakpoint
	 */
	private UserBreakpointLocationKind mKind = null;

	/**
	 * Breakpoint is hardware breakpoint or watchpoint
	 */
	private boolean mHardwareBreakpoint = false;

	/**
	 * Master location used for breakpoints that may be resolved to multiple concrete locations
	 */
	private UXLocation mMasterLocation = null;
	
	/**
	 * Streamline capture type.
	 */
	private StreamlineCapture mStreamlineCapture = StreamlineCapture.NONE;

	/**
	 * Creates a breakpoint without locations. The engine breakpoint stays null until the breakpoint is set on a target,
	 * so the state is read from the local fields.
	 */
	public UXBreakpoint(ConnectionController controller)
	{
		// mKind stays null here; readState assigns it right after construction, and callers must
		// set it before toString, because switching on a null enum throws NullPointerException.
		super(controller);
	}

	/**
	 * Wrap up an engine Breakpoint as a UXBreakpoint.
	 */
	@SuppressWarnings("nls")
	public UXBreakpoint(ConnectionController controller, Breakpoint bp)
	{
		super(controller);

		// The high level description supplies the kind and, when the engine resolved nothing, the
		// fallback locations built below.
		HighLevelBreakpointDescription description = bp.getHighLevelBreakpointLocation();
		// Both ignore counts, the condition and the VM id are copied from the engine properties;
		// the engine's silenced flag is inverted into mVerbose.
		mIgnoreCount = bp.getProperties().getCurrentIgnoreCount();
		mIgnoreCountStart = bp.getProperties().getInitialIgnoreCount();
		mCondition = bp.getProperties().getCondition();
		mVerbose = !bp.getProperties().isSilenced();
		mExpression = bp.getHighLevelBreakpointLocation().getExpression();
		mKind = description.getKind();
		String script = bp.getProperties().getScript();
		// A null or empty script means no action file, so getActionFile returns null rather than a
		// File with an empty path.
		mActionFile = (script == null || script.equals(EMPTY)) ? null : new File(script);
		mVMID = bp.getProperties().getVMID();
		// A negative engine id marks the breakpoint read-only; this shows the padlock overlay,
		// hides the #id in descriptions, and stops openPropertiesDialog from pushing changes.
		setReadOnly(bp.getId() < 0);

		// Build the locations from the engine's resolved locations.
		int index = 0;
		// Resolved engine locations win. They are numbered 0, 1, 2 in the engine's own order,
		// unsorted here, and the first one becomes the master.
		if (!bp.getProperties().getLocations().isEmpty())
		{
			for (BreakpointLocation engineLocation : bp.getProperties().getLocations())
			{
				UXLocation location = new UXLocation(this, index++, engineLocation, description);
				mLocations.add(location);
				if (mMasterLocation == null)
				{
					mMasterLocation = location;
				}
			}
		}
		else
		{
			// No resolved locations: fall back to the user breakpoint location information,
			// which may contain one or more locations.
			switch (mKind)
			{
			case RAW_ADDRESS:
			case EXPRESSION:
			{
				// i is never advanced in this loop, so every address location gets index 0, and
				// mMasterLocation ends up as the last address visited in the set's iteration
				// order.
				int i = 0;
				Set<IAddress> addresses = description.getAddresses();
				if (addresses != null)
				{
					for (IAddress address : addresses)
					{
						UXLocation location = new UXLocation(this, i);
						location.setAddress(address);
						mLocations.add(location);
						mMasterLocation = location;
					}
				}
				break;
			}
			case SOURCEPOSITION:
			{
				// With no source location in the description, no location is added and the master
				// stays null.
				SourceLocation sourceLocation = description.getSourceLocation();
				if (sourceLocation != null)
				{
					UXLocation location = new UXLocation(this, 0);
					location.setHostFile(sourceLocation.getFileName().getHostFile());
					location.setDebugFile(sourceLocation.getFileName().getDebugFile());
					location.setLineNumber(sourceLocation.getLineNumber());
					mLocations.add(location);
					mMasterLocation = location;
				}
				break;
			}
			case FUNCTION:
			{
				// One location is always created for a function breakpoint, even when the
				// description's function name or source file is null.
				UXLocation location = new UXLocation(this, 0);
				location.setFunction(description.getFunctionName());
				location.setDebugFile(description.getFunctionSourceFile());
				mLocations.add(location);
				mMasterLocation = location;
				break;
			}
			case VARIABLE:
			default:
				// Variable and unknown kinds are only logged, so this breakpoint is left with no
				// locations and no master.
				DebuggerPlugin.log(UXBreakpoint_LS.UNEXPECTED_BREAKPOINT_TYPE + COLON + BLANK + mKind);
			}
		}

		// The hardware flag is true if any engine location has type HARDWARE, and it decides the
		// image overlay and getType.
		setHardwareBreakpoint(isHardwareBreakpoint(bp));
	}

	/**
	 * Create new breakpoint at raw address, which might be a function.
	 * @param address - IAddress of function.
	 */
	public UXBreakpoint(ConnectionController controller, IAddress address)
	{
		super(controller);
		
		// The address becomes the only location and the master, and it is kept as given;
		// setLocations never overwrites the address of a RAW_ADDRESS breakpoint.
		UXLocation location = new UXLocation(this, 0);
		location.setAddress(address);
		mLocations.add(location);
		mMasterLocation = location;
		mKind = UserBreakpointLocationKind.RAW_ADDRESS;
	}

	/**
	 * Create breakpoint at source and line
	 */
	public UXBreakpoint(ConnectionController controller, File file, int line)
	{
		super(controller);
		
		// The file is stored as the host file, and the line is one-based as getLineNumberOffset
		// expects; the debug file stays unset until the engine fills it in.
		UXLocation location = new UXLocation(this, 0);
		location.setHostFile(file);
		location.setLineNumber(line);
		mLocations.add(location);
		mMasterLocation = location;
		mKind = UserBreakpointLocationKind.SOURCEPOSITION;
	}

	/**
	 * Create breakpoint for function. Uses name and "source" unit.
	 */
	public UXBreakpoint(ConnectionController controller, String function, String compilationUnit)
	{
		super(controller);
		
		// The compilation unit is stored as the debug file, so printFile shows it when no host
		// file is known.
		UXLocation location = new UXLocation(this, 0);
		location.setFunction(function);
		location.setDebugFile(compilationUnit);
		mLocations.add(location);
		mMasterLocation = location;
		mKind = UserBreakpointLocationKind.FUNCTION;
	}

	@Override
	public Type getType()
	{
		// The type depends only on the cached hardware flag, not on the live engine location
		// types.
		return isHardwareBreakpoint() ?
				Type.HARDWARE_BREAKPOINT : Type.SOFTWARE_BREAKPOINT;
	}
	
	/**
	 * Re-populate the location information if this breakpoint has an engine breakpoint with associated locations.
	 * If engineBreakpoint is null then clears the engine references of the current locations and keeps only the master location.
	 * will also set internal enabled cache to users setting if setState is true
	 * 
	 * @param engineBreakpoint - created breakpoint from the engine.
	 * @param setState - true if state should set from engine breakpoint
	 */
	private synchronized void setLocations(Breakpoint engineBreakpoint, boolean setState)
	{
		// deleting so lets clear out refs
		if (engineBreakpoint == null)
		{
			// ui location references are no longer valid
			for (UXLocation location : mLocations)
			{
				// Engine objects and address information are dropped from every location, so
				// nothing keeps describing the deleted engine breakpoint.
				location.setBreakpointLocation(null);
				location.setAddressInformation(null);
			}

			if (mMasterLocation != null)
			{
				// The master takes the current overall enablement before the list collapses to it.
				// isEnabled treats a mixed state as enabled: for example, with three locations and
				// one of them disabled, the master comes out enabled. If there is no master, the
				// old locations stay in place.
				mMasterLocation.setEnabled(isEnabled());
				mLocations.clear();
				mLocations.add(mMasterLocation);
			}
			return;
		}

		// sorted now!
		List<BreakpointLocation> sortedLocations = UXLocation.sort(engineBreakpoint.getProperties().getLocations());
		if (!sortedLocations.isEmpty())
		{
			// same number of locations, update them in place
			if (!mLocations.isEmpty() && mLocations.size() == sortedLocations.size())
			{
				for (int i = 0; i < mLocations.size(); ++i)
				{
					UXLocation uxLocation = mLocations.get(i);
					BreakpointLocation breakpointLocation = sortedLocations.get(i);
					uxLocation.setBreakpointLocation(breakpointLocation);
					uxLocation.setAddressInformation(breakpointLocation.getAddressInformation());
					if (setState)
					{
						uxLocation.setEnabled(breakpointLocation.isEnabled());
					}

					// address didn't change for partial address sync
					if (mKind != UserBreakpointLocationKind.RAW_ADDRESS)
					{
						uxLocation.setAddress(breakpointLocation.getAddress());
					}
				}
			}
			else
			{
				// location count changed, rebuild from the engine locations
				mLocations.clear();

				for (int i = 0; i < sortedLocations.size(); ++i)
				{
					BreakpointLocation breakpointLocation = sortedLocations.get(i);
					UXLocation uxLocation = new UXLocation(this, i, breakpointLocation, engineBreakpoint.getHighLevelBreakpointLocation());
					uxLocation.setEnabled(breakpointLocation.isEnabled());
					mLocations.add(uxLocation);
				}
			}
		}
		else
		{
			// Just update enabled/disabled status.
			for (int i = 0; i < mLocations.size(); ++i)
			{
				UXLocation uxLocation = mLocations.get(i);
				if (setState)
				{
					uxLocation.setEnabled(engineBreakpoint.getProperties().isEnabled());
				}
			}
		}
	}

	/**
	 * @return true if only one location exists
	 */
	public synchronized boolean isSingleLocation()
	{
		// False both for an empty list and for two or more locations.
		if (mLocations.size() == 1)
		{
			return true;
		}
		return false;
	}

	/**
	 * @return the first location if it is the only location, null otherwise.
	 */
	public synchronized UXLocation getFirstLocation()
	{
		// Returns null when there are several locations, so callers such as getSize and findOffset
		// fall back to other handling.
		if (isSingleLocation())
		{
			return mLocations.get(0);
		}
		return null;
	}

	/**
	 * @return list of all known locations
	 */
	public synchronized List<UXLocation> listLocations()
	{
		// A copy, so callers can iterate it while setLocations clears or rebuilds the live list.
		return new ArrayList<UXLocation>(mLocations);
	}

	/**
	 * @return current hits to leave before stopping
	 */
	public synchronized int getIgnoreCount()
	{
		return mIgnoreCount;
	}

	/**
	 * @param ignoreCount - left over ignores
	 */
	public synchronized void setIgnoreCount(int ignoreCount)
	{
		mIgnoreCount = ignoreCount;
	}

	/**
	 * @return initial ignore count
	 */
	public synchronized int getIgnoreCountStart()
	{
		return mIgnoreCountStart;
	}

	/**
	 * @param ignoreCountStart - initial ignore count to set
	 */
	public synchronized void setIgnoreCountStart(int ignoreCountStart)
	{
		mIgnoreCountStart = ignoreCountStart;
	}

	/**
	 * @return current stop condition
	 */
	public synchronized String getCondition()
	{
		return mCondition;
	}

	/**
	 * @param condition - new stop condition
	 */
	public synchronized void setCondition(String condition)
	{
		mCondition = condition;
	}

	/**
	 * @return raw expression for breakpoint
	 */
	@Override
	public synchronized String getExpression()
	{
		return mExpression;
	}

	/**
	 * @param expression - new raw expression
	 */
	public synchronized void setExpression(String expression)
	{
		mExpression = expression;
	}

	/**
	 * @param ids - list of threads to stop on
	 */
	public synchronized void setStopThreadIDs(TLongArrayList ids)
	{
		// Stores the caller's list object itself, and getStopThreadIDs hands that same object
		// back, so changes made through either reference are shared.
		mThreadList = ids;
	}

	/**
	 * @return list of threads to stop on
	 */
	public synchronized TLongArrayList getStopThreadIDs()
	{
		return mThreadList;
	}

	/**
	 * @param enable - thread beakpoints enabled if true
	 */
	public synchronized void setThreadsEnabled(boolean enable)
	{
		mEnableThreads = enable;
	}

	/**
	 * @return true if thread based enablement is enabled
	 */
	public synchronized boolean areThreadsEnabled()
	{
		return mEnableThreads;
	}

	/**
	 * @param enable - set all breakpoints to enabled
	 */
	public synchronized void setEnabled(boolean enable)
	{
		// Sets every location through a copied list; with no locations nothing changes and
		// getEnablementState reports false.
		for (UXLocation location : listLocations())
		{
			location.setEnabled(enable);
		}
	}

	/**
	 * @return host file breakpoint is in or null if none found
	 */
	public synchronized File getHostFile()
	{
		// Returns the first non-null host file in list order, so the earliest location decides
		// when locations differ.
		for (UXLocation location : mLocations)
		{
			File file = location.getHostFile();
			if (file != null)
			{
				return file;
			}
		}
		return null;
	}

	/**
	 * @return debug file breakpoint is in or null if none found
	 */
	public synchronized String getDebugFile()
	{
		for (UXLocation location : mLocations)
		{
			// Returns the first location that has a debug file; a location without one is skipped,
			// not treated as an answer.
			if (location.getDebugFile() != null)
			{
				return location.getDebugFile();
			}
		}
		return null;
	}
	
	/** Retrieves the line number
	 * 
	 * @return line number from the model or -1 if not known
	 */
	public synchronized int getLineNum()
	{
		for (UXLocation location : mLocations)
		{
			// Only positive line numbers count, because 0 or below means the location has no known
			// line.
			if (location.getLineNumber() > 0)
			{
				return location.getLineNumber();
			}
		}
		return -1;
	}


	/** Retrieves the line number
	 * @param part
	 *            the currently active editor
	 * @return line number from the model or -1 if not known
	 * @throws CModelException
	 *             if there is a problem retrieving a method
	 */
	public synchronized int getLineNum(IEditorPart part) throws CModelException
	{
		for (UXLocation location : mLocations)
		{
			if (location.getLineNumber() > 0)
			{
				// The first location with a known line answers, through its editor-aware
				// getLineNumber variant, which may differ from the stored number.
				return location.getLineNumber(part);
			}
		}
		return -1;
	}

	/**
	 * @return address breakpoint is set on or null if none found
	 */
	@Override
	public synchronized IAddress getAddress()
	{
		// The first non-null address in list order; for a multi-location breakpoint this is the
		// address of the lowest index that has one.
		for (UXLocation location : mLocations)
		{
			IAddress address = location.getAddress();
			if (address != null)
			{
				return address;
			}
		}
		return null;
	}

	/**
	 * @return function the breakpoint is set on or null if none found
	 */
	public synchronized String getFunction()
	{
		for (UXLocation location : mLocations)
		{
			// The first location that names a function decides the result.
			String function = location.getFunction();
			if (function != null)
			{
				return function;
			}
		}
		return null;
	}

	/**
	 * @return short path to the file for display
	 */
	public String printFile()
	{
		// find breakpoint location.
		File hostFile = getHostFile();
		// Uses the host file's absolute path when there is one, otherwise the debug file string as
		// stored, otherwise null.
		String debugFile = getDebugFile();

		// display whatever we've got.
		if (hostFile != null)
		{
			return hostFile.getAbsolutePath();
		}
		else if (debugFile != null)
		{
			return debugFile;
		}
		else
		{
			return null;
		}
	}

	/**
	 * @return one line string generated from breakpoint properties for display on label providers used by source breakpoint page
	 */
	@SuppressWarnings("nls")
	@Override
	public synchronized String toString()
	{
		StringBuilder sb = new StringBuilder();

		// mKind must be non-null here, since the switch throws on null; each kind shows only the
		// fields that identify it.
		switch (mKind)
		{
		case RAW_ADDRESS:
		{
			IAddress addr = getAddress();
			if (addr != null)
			{
				sb.append(addr);
			}
			break;
		}
		case SOURCEPOSITION:
		{
			String file = printFile();
			int lineNum = getLineNum();
			if (file != null)
			{
				sb.append(file);
			}
			// The colon is added only when both the file and the line are present, so an unknown
			// part leaves no dangling separator.
			if (file != null && lineNum > 0)
			{
				sb.append(COLON);
			}
			if (lineNum > 0)
			{
				// The line number is formatted by NumberUtils.formatUnsignedDecimal rather than
				// plain concatenation.
				sb.append(NumberUtils.formatUnsignedDecimal(lineNum, 8));
			}
			break;
		}
		case FUNCTION:
		{
			String function = getFunction();
			String file = printFile();
			if (file != null)
			{
				sb.append(file);
			}
			if (file != null && function != null)
			{
				sb.append(COLON);
			}
			if (function != null)
			{
				sb.append(function);
			}
			break;
		}
		case EXPRESSION:
		{
			String expression = getExpression();
			if (expression != null)
			{
				// Appends the breakpoint-wide expression, not a per-location value.
				sb.append(getExpression());
			}
			break;
		}
		case VARIABLE:
		default:
			// Variable and unknown kinds are logged and contribute no location text; the hardware
			// suffix may still follow.
			DebuggerPlugin.log(UXBreakpoint_LS.UNEXPECTED_BREAKPOINT_TYPE + COLON + BLANK + mKind);
		}
		
		if (isHardwareBreakpoint())
		{
			// Takes the opening and closing brackets from PARENS, giving a blank, then LC_HW in
			// parentheses.
			sb.append(BLANK).append(PARENS.substring(0, 1)).append(UXBreakpoint_LS.LC_HW).append(PARENS.substring(1, 2));
		}

		return sb.toString();
	}

	/**
	 * Save state of our breakpoint to XML.
	 * 
	 * @param writer - XML stream to write to
	 */
	public synchronized void saveState(XMLWriter writer)
	{
		// Writes the breakpoint attributes first, then nested master and location elements, then
		// the closing tag; readState expects this layout.
		writer.startTag(BREAKPOINT_TAG);

		if (mCondition != null)
		{
			writer.writeAttribute(CONDITION_ATTR, mCondition);
		}

		if (mExpression != null)
		{
			writer.writeAttribute(EXPRESSION_ATTR, mExpression);
		}

		// Both ignore counts are always written, even when zero, and readState defaults them to 0
		// when they are absent.
		writer.writeAttribute(IGNORECOUNT_ATTR, mIgnoreCount);

		writer.writeAttribute(IGNORE_START_ATTR, mIgnoreCountStart);

		if (mActionFile != null)
		{
			writer.writeAttribute(ACTION_FILE_ATTR, mActionFile.getAbsolutePath());
		}

		writer.writeAttribute(THREAD_ENABLED_ATTR, mEnableThreads);

		writer.writeAttribute(CONTINUE_ATTR, mContinueAfterBreak);

		writer.writeAttribute(VERBOSE_ENABLED_ATTR, mVerbose);

		// NONE is never written, and readState falls back to NONE when the attribute is missing,
		// so both sides agree on the default.
		switch (mStreamlineCapture)
		{
		case NONE:
			break;
		default:
			writer.writeAttribute(STREAMLINE_ATTR, mStreamlineCapture.name());
			break;
		}

		if (mVMID != null)
		{
			// A null VM id writes nothing, and readState turns the missing attribute, read as -1,
			// back into null.
			writer.writeAttribute(VMID_ATTR, mVMID.intValue());
		}

		if (mKind != null)
		{
			writer.writeAttribute(KIND_ATTR, mKind.name());
		}
		
		// The hardware flag is written only when true, matching the reader's default of false.
		if (mHardwareBreakpoint)
		{
			writer.writeAttribute(HARDWARE_ATTR, mHardwareBreakpoint);
		}

		// The start tag must be closed before the child location elements are written inside it.
		writer.finishTagEOL();

		if (mMasterLocation != null)
		{
			// The master goes out as its own element before the list, so it can be restored even
			// when it is not in mLocations.
			mMasterLocation.saveState(writer, "master_location");
		}

		for (UXLocation location : mLocations)
		{
			// Every current location is saved under the location tag, including the
			// engine-resolved ones.
			location.saveState(writer, "location");
		}

		writer.endTagEOL(BREAKPOINT_TAG, true);
	}

	/**
	 * Read object state from XML
	 * 
	 * @param reader - XML input
	 * @return recreated object unpopulated
	 * @throws IOException if there is a problem reading from stream.
	 */
	public static UXBreakpoint readState(XMLReader reader, ConnectionController controller) throws IOException
	{
		// A missing attribute reads as the default string false.
		String enabled = reader.getAttribute(ENABLED_ATTR, Boolean.FALSE.toString());

		String condition = reader.getAttribute(CONDITION_ATTR, null);

		// Kind and expression have no default here, so an absent kind leaves mKind null.
		String kind = reader.getAttribute(KIND_ATTR);

		String expression = reader.getAttribute(EXPRESSION_ATTR);

		int ignoreCount = reader.getAttributeAsInteger(IGNORECOUNT_ATTR, 0);

		int ignoreCountStart = reader.getAttributeAsInteger(IGNORE_START_ATTR, 0);

		File file = null;
		String filename = reader.getAttribute(ACTION_FILE_ATTR, null);
		if (filename != null)
		{
			file = new File(filename);
		}

		boolean threadEnabled = reader.getAttributeAsBoolean(THREAD_ENABLED_ATTR, false);

		boolean cont = reader.getAttributeAsBoolean(CONTINUE_ATTR, false);

		boolean verbose = reader.getAttributeAsBoolean(VERBOSE_ENABLED_ATTR, true);
		
		boolean hardware = reader.getAttributeAsBoolean(HARDWARE_ATTR, false);
		
		String streamline = reader.getAttribute(STREAMLINE_ATTR, StreamlineCapture.NONE.name());

		// -1 stands for a missing attribute; any negative value, saved or defaulted, becomes a
		// null VM id.
		int temp = reader.getAttributeAsInteger(VMID_ATTR, -1);

		Integer vmid = temp < 0 ? null : Integer.valueOf(temp);

		// The breakpoint is created through the location-free constructor and then filled from the
		// attributes and child elements.
		UXBreakpoint bp = new UXBreakpoint(controller);
		if (kind != null)
		{
			// valueOf throws IllegalArgumentException for a name that is not a
			// UserBreakpointLocationKind constant, which aborts the read.
			bp.mKind = UserBreakpointLocationKind.valueOf(kind);
		}

		// Holds the lock while the fields and location list are filled, so other threads never see
		// a half-built breakpoint.
		synchronized (bp)
		{
			bp.setExpression(expression);

			bp.setCondition(condition);

			bp.setIgnoreCount(ignoreCount);

			bp.setIgnoreCountStart(ignoreCountStart);

			bp.setEnabled(Boolean.parseBoolean(enabled));

			bp.setActionFile(file);

			bp.setThreadsEnabled(threadEnabled);

			bp.setContinueAfterBreak(cont);

			bp.setVerbose(verbose);

			bp.setHardwareBreakpoint(hardware);

			// An unknown streamline name also throws IllegalArgumentException from valueOf.
			bp.setStreamlineCapture(StreamlineCapture.valueOf(streamline));

			bp.setVMID(vmid);

			// The marker records the current element, so the loop reads only this breakpoint's
			// children and stops at its end tag.
			String marker = reader.getMarker();

			do
			{
				XMLNodeType type = reader.next();
				if (type == XMLNodeType.START_TAG)
				{
					String tag = reader.getName();
					if ("master_location".equals(tag))
					{
						// The master is kept as a separate reference and is not added to
						// mLocations here.
						UXLocation location = UXLocation.readState(reader, bp);
						bp.mMasterLocation = location;
					}

					if ("location".equals(tag))
					{
						UXLocation location = UXLocation.readState(reader, bp);
						// this can happen.
						if (location != null)
						{
							bp.mLocations.add(location);
						}
					}
				}
			}
			while (reader.withinMarker(marker));

			// no master saved, use the first location as master
			if (bp.mMasterLocation == null)
			{
				// With no saved master, the first read location becomes the master; if there are
				// none, the master stays null.
				for (UXLocation location : bp.mLocations)
				{
					bp.mMasterLocation = location;
					break;
				}
			}
		}

		return bp;
	}

	/**
	 * @param externalOverlays - any additional overlays required on this image
	 * @return unique image for breakpoint state and any additional overlays you requested OR default if none.
	 */
	@Override
	public Image getImageWithOverlays(Overlay...externalOverlays)
	{
		String image = null;
		List<Overlay> overlays = new ArrayList<Overlay>();
		// Skip-all is read before taking this object's lock, so that check does not run while
		// holding it.
		boolean skipAll = isSkipAll();
		synchronized (this)
		{
			// With an engine breakpoint the coloured image reflects the engine's per-location
			// enablement; without one, a gray image reflects the user's settings.
			if (mEngineBreakpoint != null)
			{
				// null means a mixed state: some engine locations are enabled and some are not,
				// which gives the partial image.
				Boolean enabled = getEngineEnablementState();
				if (enabled == null)
				{
					image = "BreakpointPartial.png";
				}
				else if (enabled)
				{
					image = "Breakpoint.png";
				}
				else
				{
					image = "BreakpointDisabled.png";
				}

				if (!skipAll)
				{
					// The pending question mark is only shown when skip-all is off.
					if (mEngineBreakpoint.getProperties().isPending())
					{
						overlays.add(Overlay.QUESTION_SW);
					}
				}
			}
			else
			{
				Boolean enabled = getEnablementState();
				if (enabled == null)
				{
					image = "BreakpointGrayPartial.gif";
				}
				else if (enabled)
				{
					image = "BreakpointGray.gif";
				}
				else
				{
					image = "BreakpointGrayDisabled.gif";
				}
			}

			// START and STOP both add the clock overlay and differ only in their south-west
			// symbol; NONE adds nothing.
			switch (mStreamlineCapture)
			{
			case START:
				overlays.add(Overlay.CLOCK_NW);
				overlays.add(Overlay.GREEN_PLAY_SW);
				break;
			case STOP:
				overlays.add(Overlay.CLOCK_NW);
				overlays.add(Overlay.RED_BOX_SW);
				break;
			default:
				break;
			}
			if (mTemporaryBreakpoint)
			{
				overlays.add(Overlay.T_BLUE_NW);
			}
			if (mHardwareBreakpoint)
			{
				overlays.add(Overlay.H_BLUE_NW);
			}
			if (mBreakpointError != null)
			{
				overlays.add(Overlay.ERROR_SE);
			}
			// Read-only takes precedence: a read-only breakpoint shows the padlock and never the
			// skip-all slash.
			if (isReadOnly())
			{
				overlays.add(Overlay.PADLOCK_SE);
			}
			else if (skipAll)
			{
				overlays.add(Overlay.RED_SLASH);
			}

			// Caller overlays are appended after the built-in ones.
			for (Overlay ext: externalOverlays)
			{
				overlays.add(ext);
			}
		}

		// The image name plus the ordered overlay list select the composite image.
		return DebuggerPlugin.getOverlayImage(image, overlays.toArray(new Overlay[overlays.size()]));
	}

	/**
	 * @return image for current the current state
	 */
	@Override
	public Image getImage()
	{
		return getImageWithOverlays();
	}

	/**
	 * Based on all known enablement state tells caller actual state.
	 * 
	 * @return true if whole breakpoint is enabled, null if ambiguous and false if no locations are enabled
	 */
	public Boolean getEnablementState()
	{
		// Scans a copy of the locations: all enabled gives true, all disabled gives false, a mix
		// gives null, and no locations gives false. For example, enabled, enabled, disabled gives
		// null.
		boolean someEnabled = false;
		boolean someDisabled = false;
		for (UXLocation location : listLocations())
		{
			if (location.isEnabled())
			{
				someEnabled = true;
			}
			else
			{
				someDisabled = true;
			}
		}

		// mixed state
		if (someEnabled && someDisabled)
		{
			return null;
		}

		if (someEnabled)
		{
			return true;
		}
		
		if (someDisabled)
		{
			return false;
		}
		
		return false;
	}

	/**
	 * Based on all LOCATION enablement state tells caller actual state.
	 * 
	 * usually this is the same as getEnablementState() unless any of the breakpoint locations failed during set.
	 * 
	 * @return true if whole breakpoint is enabled, null if ambiguous and false if no locations are enabled.
	 */
	public Boolean getEngineEnablementState()
	{
		boolean someEnabled = false;
		boolean someDisabled = false;
		// Same rule, applied to the engine-side enabled flag of each location instead of the
		// user's setting.
		for (UXLocation location : listLocations())
		{
			if (location.isBreakpointLocationEnabled())
			{
				someEnabled = true;
			}
			else
			{
				someDisabled = true;
			}
		}

		// mixed state
		if (someEnabled && someDisabled)
		{
			return null;
		}

		if (someEnabled)
		{
			return true;
		}
		
		if (someDisabled)
		{
			return false;
		}
		
		return false;
	}

	/**
	 * Turns a location into a string suitable for display as breakpoint data.
	 * 
	 * @param location
	 * @return the string for display
	 */
	@SuppressWarnings("nls")
	private synchronized String printBreakpointData(UXLocation location)
	{
		// Builds the one-line text for a single location, choosing the fields by the breakpoint
		// kind.
		StringBuilder sb = new StringBuilder();

		// getting the add, file, and line of this location.
		String fileSeperator = EMPTY;
		String fileName = EMPTY;
		String address = EMPTY;
		String lineNumber = BLANK;
		String lineNumberWithSeperator = BLANK;
		String function = BLANK;
		String functionWithSeperator = BLANK;

		// Variables to read location data that can be frequently over written.
		IAddress locationAddress = location.getAddress();
		File locationHostFile = location.getHostFile();
		String locationDebugFile = location.getDebugFile();
		int locationLineNumber = location.getLineNumber();
		String locationFunction = location.getFunction();

		// set the address string.
		if (locationAddress != null)
		{
			// Each piece carries its own trailing blank, so the joined result may end with a
			// space.
			address = locationAddress + BLANK;
		}

		// setting the file name and the seperator.
		if (locationHostFile != null)
		{
			// Only the bare name of the host file is shown, or else the leaf of the debug path;
			// the colon is set only when some file is known.
			fileName = locationHostFile.getName();
			fileSeperator = COLON;
		}
		else if (locationDebugFile != null)
		{
			fileName = FilePath.getLeafName(locationDebugFile);
			fileSeperator = COLON;
		}

		// checking to see if line number should be displayed.
		if (locationLineNumber > 0)
		{
			lineNumber = locationLineNumber + BLANK;
			lineNumberWithSeperator = fileSeperator + lineNumber;
		}

		if (locationFunction != null)
		{
			// Example: function foo in main.c gives main.c:foo() with a trailing blank.
			function = locationFunction + PARENS + BLANK;
			functionWithSeperator = fileSeperator + function;
		}

		switch (getKind())
		{
		case RAW_ADDRESS:
			// Engine & no engine
			sb.append(address);
			break;
		case SOURCEPOSITION:
			// Engine & no engine
			sb.append(fileName);
			sb.append(lineNumberWithSeperator);
			break;
		case FUNCTION:
			// Engine & no engine
			sb.append(fileName);
			sb.append(functionWithSeperator);
			break;
		case EXPRESSION:
			// Tersely describe the expression.
			sb.append(getExpression());
			break;
		case VARIABLE:
		default:
			DebuggerPlugin.log(UXBreakpoint_LS.UNEXPECTED_BREAKPOINT_TYPE + COLON + BLANK + getKind());
		}

		return sb.toString();
	}

	/**
	 * Information required for hover blobs.
	 * 
	 * @return Human readable description of breakpoint (this is appended to other info sometimes)
	 */
	@SuppressWarnings("nls")
	@Override
	public synchronized String print()
	{
		// pb collects the bracketed details, each added one separated by a comma and a space; sb
		// gets the location text inserted at the front at the end.
		StringBuilder sb = new StringBuilder();
		StringBuilder pb = new StringBuilder();
		
		// If the breakpoint has an engine component, print the breakpoint id and type.
		if (mEngineBreakpoint != null)
		{
			if (pb.length() > 0)
			{
				pb.append(", ");
			}
			// A read-only breakpoint shows the read-only word instead of its engine id.
			if (isReadOnly())
			{
				pb.append(UXBreakpoint_LS.READ_ONLY).append(BLANK);
			}
			else
			{
				// ID and type
				pb.append(HASH).append(mEngineBreakpoint.getId()).append(BLANK);
			}
			pb.append(getTypeAndInstructionSetAsString());
		}

		// Ignore count
		if (mIgnoreCountStart > 0)
		{
			if (pb.length() > 0)
			{
				pb.append(", ");
			}
			// With an engine breakpoint the live engine counts are shown; otherwise the local ones
			// are, e.g. 3/5.
			pb.append(UXBreakpoint_LS.IGNORE).append(" = ").append(mEngineBreakpoint == null ? mIgnoreCount + "/" + mIgnoreCountStart : mEngineBreakpoint.getProperties().getCurrentIgnoreCount() + "/" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ mEngineBreakpoint.getProperties().getInitialIgnoreCount());
		}

		// Hit count
		if (mEngineBreakpoint != null)
		{
			int hits = mEngineBreakpoint.getProperties().getHitCount();
			if (hits > 0)
			{
				if (pb.length() > 0)
				{
					pb.append(", ");
				}
				// Only a hit count above zero is shown; 1 uses the singular word and anything
				// higher the plural.
				pb.append(hits).append(BLANK);
				if (hits > 1)
				{
					pb.append(UXBreakpoint_LS.HITS);
				}
				else
				{
					pb.append(UXBreakpoint_LS.HIT);
				}
			}
		}

		// Stop condition
		if (mCondition != null && !mCondition.isEmpty())
		{
			if (pb.length() > 0)
			{
				pb.append(", ");
			}
			// The stop condition is shown wrapped in parentheses taken from PARENS.
			pb.append(PARENS.substring(0, 1)).append(mCondition).append(PARENS.substring(1, 2));
		}
		
		if (pb.length() > 0)
		{
			// Example result: main.c:42 [#3 SW, 2 hits].
			sb.append(" [").append(pb.toString()).append("]");
		}

		int locSize = mLocations.size();
		if (locSize > 0)
		{
			// Only the first location's text is shown, even for multi-location breakpoints.
			UXLocation location = mLocations.get(0);
			StringBuilder fb = new StringBuilder();
			fb.append(printBreakpointData(location));

			// The resolved detail after the @ is added only for a single location that has an
			// engine component, because with several locations one detail would mislead.
			if (locSize == 1 && location.hasEngineComponent())
			{
				switch (getKind())
				{
				case RAW_ADDRESS:
					// Engine & no engine
					IAddressInformation info = location.getAddressInformation();
					if (info != null)
					{
						fb.append(AT_SPACE).append(DebuggerUtils.printAddressInformation(info, null));
					}
					break;
				case SOURCEPOSITION:
					// Engine & no engine
					fb.append(AT_SPACE).append(location.printShortText());
					break;
				case FUNCTION:
					// Engine & no engine
					IAddress addr = location.getAddress();
					if (addr != null)
					{
						fb.append(AT_SPACE).append(addr).append(BLANK);
					}
					break;
				case EXPRESSION:
					fb.append(AT_SPACE).append(location.printShortText());
					break;
				case VARIABLE:
				default:
					break;
				}
			}
			
			// Inserting at 0 puts the location text before the bracketed details.
			sb.insert(0, fb);
		}
		else if (mExpression != null)
		{
			// Without any locations, the raw expression leads the text instead.
			sb.insert(0, mExpression);
		}

		return sb.toString();
	}
	
	/**
	 * @return - text that can be presented to the user in any context where they can't guess the type of breakpoint
	 */
	@SuppressWarnings("nls")
	@Override
	public String getExternalDescription()
	{
		StringBuilder sb = new StringBuilder();
		// Not synchronized, unlike getDescription; it reads mEngineBreakpoint once for the id and
		// hides the id for read-only breakpoints.
		sb.append(getTypeInstructionSetAndKindAsString());

		if (mEngineBreakpoint != null && !isReadOnly())
		{
			sb.append(BLANK).append(HASH).append(mEngineBreakpoint.getId());				
		}

		return sb.toString();
	}

	/**
	 * @return Long text description of breakpoint for properties / hover blob.
	 */
	@SuppressWarnings("nls")
	@Override
	public synchronized String getDescription()
	{
		StringBuilder sb = new StringBuilder();

		if (mEngineBreakpoint != null)
		{
			if (isReadOnly())
			{
				sb.append(getTypeInstructionSetAndKindAsString()).append(NL);
				// For read-only breakpoints the engine's own description follows the type line, in
				// place of the id.
				sb.append(mEngineBreakpoint.getProperties().getDescription());
			}
			else
			{
				sb.append(getTypeInstructionSetAndKindAsString());
				sb.append(BLANK).append(HASH).append(mEngineBreakpoint.getId());				
			}
		}
		else
		{
			sb.append(getTypeInstructionSetAndKindAsString());
		}

		sb.append(NL);

		// remember the master.
		List<UXLocation> locations = listLocations();
		if (locations.size() > 0)
		{
			UXLocation location = locations.get(0);

			// getting the add, file, and line of this location.
			String fileSeperator = EMPTY;
			String fileName = EMPTY;
			String address = EMPTY;
			String lineNumber = BLANK;
			String lineNumberWithSeperator = BLANK;
			String function = BLANK;
			String functionWithSeperator = BLANK;

			// Variables to read location data that can be frequently over written.
			IAddress locationAddress = location.getAddress();
			File locationHostFile = location.getHostFile();
			String locationDebugFile = location.getDebugFile();
			int locationLineNumber = location.getLineNumber();
			String locationFunction = location.getFunction();

			// set the address string.
			if (locationAddress != null)
			{
				// The field values are derived the same way as in printBreakpointData, but every
				// kind here ends its line with a newline.
				address = locationAddress + BLANK;
			}

			// setting the file name and the separator.
			if (locationHostFile != null)
			{
				fileName = locationHostFile.getName();
				fileSeperator = COLON;
			}
			else if (locationDebugFile != null)
			{
				fileName = FilePath.getLeafName(locationDebugFile);
				fileSeperator = COLON;
			}

			// checking to see if line number should be displayed.
			if (locationLineNumber > 0)
			{
				lineNumber = locationLineNumber + BLANK;
				lineNumberWithSeperator = fileSeperator + lineNumber;
			}
			
			if (locationFunction != null)
			{
				function = locationFunction + PARENS + BLANK;
				functionWithSeperator = fileSeperator + function;
			}

			switch (getKind())
			{
			case RAW_ADDRESS:
				// Engine & no engine
				sb.append(UXBreakpoint_LS.ADDRESS).append(COLON_SPACE).append(address);
				sb.append(NL);
				break;
			case SOURCEPOSITION:
				// Engine & no engine
				sb.append(fileName);
				sb.append(lineNumberWithSeperator);
				sb.append(NL);
				break;
			case FUNCTION:
				// Engine & no engine
				sb.append(fileName);
				sb.append(functionWithSeperator);
				sb.append(NL);
				break;
			case EXPRESSION:
				// Full expression no size restraint.
				sb.append(UXBreakpoint_LS.EXPRESSION).append(COLON_SPACE).append(mExpression).append(NL);
				break;
			case VARIABLE:
			default:
				DebuggerPlugin.log(UXBreakpoint_LS.UNEXPECTED_BREAKPOINT_TYPE + COLON + BLANK + getKind());
			}
			
			// The image line shows only the leaf of the image name, and is skipped when that leaf
			// is empty.
			IAddressInformation info = location.getAddressInformation();
			if (info != null)
			{
				IImage image = info.getImage();
				if (image != null)
				{
					String name = FilePath.getLeafName(image.getName());
					if (name != null && !name.isEmpty())
					{
						sb.append(UXBreakpoint_LS.IMAGE).append(COLON).append(BLANK).append(name).append(NL);
					}
				}
			}

		}

		// spew out locations.
		boolean multiple = locations.size() > 1;
		// Only engine-backed locations are listed. With several, each uses its full print; a
		// single one uses its short text.
		for (UXLocation location : locations)
		{
			if (location.hasEngineComponent())
			{
				String locationString = null;
				if (multiple)
				{
					locationString = location.print();
				}
				else
				{
					locationString = location.printShortText();
				}
				if (locationString != null && !locationString.isEmpty())
				{
					sb.append(UXBreakpoint_LS.LOCATION).append(COLON_SPACE).append(locationString).append(NL);
				}
			}
		}

		// print stop condition
		String stop = getCondition();
		if (stop != null && !stop.isEmpty())
		{
			sb.append(UXBreakpoint_LS.STOP_CONDITION).append(COLON_SPACE).append(stop).append(NL);
		}

		if (mIgnoreCountStart > 0)
		{
			// Uses the same remaining/initial form as print, preferring the engine counts when an
			// engine breakpoint exists.
			sb.append(UXBreakpoint_LS.IGNORE_COUNT).append(" = ").append(mEngineBreakpoint == null ? mIgnoreCount + "/" + mIgnoreCountStart : mEngineBreakpoint.getProperties().getCurrentIgnoreCount() + "/" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ mEngineBreakpoint.getProperties().getInitialIgnoreCount()).append(NL);
		}

		File action = getActionFile();
		if (action != null)
		{
			sb.append(UXBreakpoint_LS.BREAK_SCRIPT).append(COLON_SPACE).append(action.getName()).append(NL);
		}

		if (mContinueAfterBreak)
		{
			sb.append(UXBreakpoint_LS.CONTINUE_AFTER_BREAK).append(NL);
		}

		// The state line always appears, with the silent word added when hits are not reported.
		sb.append(UXBreakpoint_LS.STATE).append(COLON_SPACE).append(getState()).append(isVerbose() ? EMPTY : ", " + UXBreakpoint_LS.SILENT) //$NON-NLS-1$
				.append(NL);

		if (isTemporaryBreakpoint())
		{
			sb.append(UXBreakpoint_LS.TEMPORARY_BREAKPOINT).append(NL);
		}

		if (mEngineBreakpoint != null)
		{
			// Hit count
			int hits = mEngineBreakpoint.getProperties().getHitCount();
			if (hits > 0)
			{
				sb.append(hits).append(BLANK);
				if (hits > 1)
				{
					sb.append(UXBreakpoint_LS.HITS);
				}
				else
				{
					sb.append(UXBreakpoint_LS.HIT);
				}
				sb.append(NL);
			}

		}

		// Remove last new line.
		return sb.toString().trim();
	}

	/** Returns a bit more info on the breakpoint type and instruction set. The
	 * returned string is suitable for the Instruction column
	 * 
	 * @return
	 *         the String for the column or an empty string if it can't retrieve
	 *         an associated breakpoint
	 */
	public String getTypeAndInstructionSetAsString()
	{
		// Only the first location decides. No locations gives the pending text, and no engine
		// location or another type gives an empty string.
		String type = EMPTY;

		// There might be an engine breakpoint
		if (mLocations.size() > 0)
		{
			UXLocation location = mLocations.get(0);
			BreakpointLocation breakpointLocation = location.getBreakpointLocation();
			if (breakpointLocation != null)
			{
				if (breakpointLocation.getType() == BreakpointType.HARDWARE)
				{
					type = UXBreakpoint_LS.HW;
				}
				else if (breakpointLocation.getType() == BreakpointType.SOFTWARE)
				{
					if (breakpointLocation.getInstructionSet() == null)
					{
						type = UXBreakpoint_LS.SW;
					}
					else
					{
						// A software breakpoint with a known instruction set shows that set's
						// display name instead of the generic software word.
						type = breakpointLocation.getInstructionSet().getDisplayName();
					}
				}
			}
		}
		else
		{
			type = UXBreakpoint_LS.PENDING;
		}

		return type;
	}

	/** Returns a bit more info on the breakpoint type, instruction set and kind.
	 * The returned string is suitable for the Instruction column
	 * @return
	 *         the String for the column or an empty string if it can't retrieve
	 *         an associated breakpoint
	 */
	public String getTypeInstructionSetAndKindAsString()
	{
		// Words are joined in the order kind, read-only, streamline, then type, each followed by a
		// blank.
		String type = EMPTY;

		// There might be an engine breakpoint
		if (mLocations.size() > 0)
		{
			// First deal with level.
			UserBreakpointLocationKind kind = getKind();

			if (kind == null)
			{
				// kind is null here, so this logs the null value and no kind word is added.
				DebuggerPlugin.log(UXBreakpoint_LS.UNEXPECTED_BREAKPOINT_TYPE + COLON + BLANK + kind);
			}
			else
			{
				switch (kind)
				{
				case RAW_ADDRESS:
					// Engine & no engine
					type = UXBreakpoint_LS.ADDRESS_LEVEL +  BLANK;
					break;
				case SOURCEPOSITION:
					// Engine & no engine
					type = UXBreakpoint_LS.SOURCE_LEVEL + BLANK;
					break;
				case FUNCTION:
					// Engine & no engine
					type = UXBreakpoint_LS.FUNCTION_LEVEL + BLANK;
					break;
				case EXPRESSION:
					// Tersely describe the expression.
					type = UXBreakpoint_LS.EXPRESSION_LEVEL + BLANK;
					break;
				case VARIABLE:
				default:
					DebuggerPlugin.log(UXBreakpoint_LS.UNEXPECTED_BREAKPOINT_TYPE + COLON + BLANK + mKind);
					break;
				}
			}

			UXLocation location = mLocations.get(0);
			BreakpointLocation breakpointLocation = location.getBreakpointLocation();

			if (isReadOnly())
			{
				type += UXBreakpoint_LS.READ_ONLY + BLANK;
			}
			
			switch (mStreamlineCapture)
			{
			case START:
				type +=  UXBreakpoint_LS.STREAMLINE_CAPTURE_START + BLANK;
				break;
			case STOP:
				type +=  UXBreakpoint_LS.STREAMLINE_CAPTURE_STOP + BLANK;
				break;
			default:
				break;
			}

			if (breakpointLocation != null)
			{
				switch (breakpointLocation.getType())
				{
				case HARDWARE:
					type += UXBreakpoint_LS.HARDWARE_BREAKPOINT + BLANK;
					break;
				case SOFTWARE:
					type += UXBreakpoint_LS.SOFTWARE_BREAKPOINT + BLANK;
					if (breakpointLocation.getInstructionSet() != null)
					{
						type += "[" + breakpointLocation.getInstructionSet().getDisplayName() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
					}
					break;
				case AUTO:
					type += UXBreakpoint_LS.AUTO + BLANK;
					break;
				case WATCHPOINT_HARDWARE_R:
					type += UXBreakpoint_LS.HARDWARE_READ_WATCHPOINT + BLANK;
					break;
				case WATCHPOINT_HARDWARE_W:
					type += UXBreakpoint_LS.HARDWARE_WRITE_WATCHPOINT + BLANK;
					break;
				case WATCHPOINT_HARDWARE_RW:
					type += UXBreakpoint_LS.HARDWARE_READ_WRITE_WATCHPOINT + BLANK;
					break;
				default:
					type += UXBreakpoint_LS.UNKNOWN + BLANK;
				}
			}
			else
			{
				// Without an engine location, trailing blanks are trimmed and a generic breakpoint
				// word is appended, e.g. the source level word plus the breakpoint word.
				type = type.trim() + BLANK + UXBreakpoint_LS.BREAKPOINT;
			}
		}
		else
		{
			// No locations at all yields only the pending text.
			type = UXBreakpoint_LS.PENDING;
		}

		return type;
	}

	/**
	 * @return Type of breakpoint as a string.
	 */
	public String getTypeAsString()
	{
		String type = UXBreakpoint_LS.UNKNOWN;

		// There might be an engine breakpoint
		if (mLocations.size() > 0)
		{
			UXLocation location = mLocations.get(0);
			BreakpointLocation breakpointLocation = location.getBreakpointLocation();
			if (breakpointLocation != null)
			{
				// The enum constant name of the first location's engine type, or the unknown text
				// when it has none.
				type = breakpointLocation.getType().name();
			}
		}

		return type;
	}

	/**
	 * @param bp - engine breakpoint to check, may be null
	 * @return true if any location of the engine breakpoint is a hardware breakpoint
	 */
	public static boolean isHardwareBreakpoint(Breakpoint bp)
	{
		// A null breakpoint counts as not hardware; otherwise a single HARDWARE location among
		// many is enough to return true.
		if (bp != null)
		{
			for (BreakpointLocation location : bp.getProperties().getLocations())
			{
				if (location.getType() == BreakpointType.HARDWARE)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @return Instruction set as a string
	 */
	public String getInstructionSetAsString()
	{
		String type = UXBreakpoint_LS.UNKNOWN;

		// There might be an engine breakpoint
		if (mLocations.size() > 0)
		{
			UXLocation location = mLocations.get(0);
			BreakpointLocation breakpointLocation = location.getBreakpointLocation();

			if ((breakpointLocation != null) && (breakpointLocation.getInstructionSet() != null))
			{
				// Uses the instruction set's toString, not its display name as the type strings
				// do.
				type = breakpointLocation.getInstructionSet().toString();
			}
		}

		return type;
	}

	/**
	 * Set the cached engine breakpoint
	 * 
	 * @param engineBreakpoint
	 *            the breakpoint to set, null to clear
	 * @param setState
	 *            - sets enablement information which is used by hoverblob and such.
	 */
	public synchronized void setEngineBreakpoint(Breakpoint engineBreakpoint, boolean setState)
	{
		// The field is set before the locations are synced, and both happen under the same lock,
		// so readers see the engine breakpoint and its locations together.
		mEngineBreakpoint = engineBreakpoint;
		setLocations(engineBreakpoint, setState);
	}

	/** Get the cached engine breakpoint
	 * @return the cached engine breakpoint or null if there isn't a cached copy
	 */
	public synchronized Breakpoint getEngineBreakpoint()
	{
		return mEngineBreakpoint;
	}

	/**
	 * @return true if this breakpoint has an engine breakpoint
	 */
	@Override
	public synchronized boolean hasEngineComponent()
	{
		// Reports only whether an engine breakpoint is cached; it says nothing about individual
		// locations.
		if (mEngineBreakpoint != null)
		{
			return true;
		}
		return false;
	}

	/** Set the breakpoint error to display to the user
	 * 
	 * @param breakpointError
	 *            either an exception or null to clear the error
	 */
	public synchronized void setBreakpointError(Throwable breakpointError)
	{
		mBreakpointError = breakpointError;
	}

	/** Get the breakpoint error info to display to the user
	 * @return the breakpoint error or null if there isn't one
	 */
	public synchronized Throwable getBreakpointError()
	{
		return mBreakpointError;
	}

	/**
	 * Set host file of breakpoint, updates all existing locations if there is more than one.
	 * 
	 * @param file - host file this breakpoint is in
	 */
	public synchronized void setHostFile(File file)
	{
		for (UXLocation location : mLocations)
		{
			location.setHostFile(file);
		}
	}

	/**
	 * Clear engine breakpoint + state from the ui model
	 */
	public synchronized void purgeEngineData()
	{
		// Passes setState false, so the locations collapse to the master without taking engine
		// enablement; the error is then cleared as well.
		setEngineBreakpoint(null, false);
		setBreakpointError(null);
	}

	/**
	 * @param temporaryBreakpoint
	 */
	public void setTemporaryBreakpoint(boolean temporaryBreakpoint)
	{
		// The setters and getters from here on are not synchronized, unlike the accessors above.
		mTemporaryBreakpoint = temporaryBreakpoint;
	}

	/**
	 * @return true if this breakpoint will be removed when it hits
	 */
	public boolean isTemporaryBreakpoint()
	{
		return mTemporaryBreakpoint;
	}

	/**
	 * @param kind 
	 *
	 */
	public void setKind(UserBreakpointLocationKind kind)
	{
		mKind = kind;
	}

	/**
	 * @return User breakpoint location kind.
	 */
	public UserBreakpointLocationKind getKind()
	{
		return mKind;
	}
	
	/**
	 * @return actionfile commands are read from upon breakpoint hit, or null.
	 */
	public File getActionFile()
	{
		return mActionFile;
	}

	/**
	 * File of commands to execute on a hit, can be null.
	 * 
	 * @param actionFile
	 */
	public void setActionFile(File actionFile)
	{
		mActionFile = actionFile;
	}

	/**
	 * @return true if execution should continue after the breakpoint has been hit
	 */
	public boolean getContinueAfterBreak()
	{
		return mContinueAfterBreak;
	}

	/**
	 * @param continueAfterBreak
	 */
	public void setContinueAfterBreak(boolean continueAfterBreak)
	{
		mContinueAfterBreak = continueAfterBreak;
	}

	/**
	 * @return false if hits of this breakpoint are silenced
	 */
	public boolean isVerbose()
	{
		return mVerbose;
	}

	/**
	 * Sets whether hits of this breakpoint are reported or silenced.
	 * 
	 * @param verbose
	 */
	public void setVerbose(boolean verbose)
	{
		mVerbose = verbose;
	}

	/**
	 * @return text suitable for display to suggest state of overall breakpoint not particular locations.
	 */
	public String getState()
	{
		// No engine breakpoint gives Failed (with the error) or No Connection; an engine
		// breakpoint gives Pending, or else Active or Disabled.
		String status = "";

		if (mEngineBreakpoint == null)
		{
			if (mBreakpointError != null)
			{
				status = FAILED_TEXT;
				String error = DebuggerUtils.formatThrowable(getBreakpointError());
				if (error != null)
				{
					status += " (" + error + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			else
			{
				status = NO_CONNECTION_TEXT;
			}
		}
		else
		{
			if (mEngineBreakpoint.getProperties().isPending())
			{
				status = PENDING_TEXT;
			}
			else
			{
				// isEnabled counts a mixed state as enabled, so a partly disabled breakpoint
				// reports Active.
				status = isEnabled() ? ACTIVE_TEXT : DISABLED_TEXT;
			}
		}

		return status;
	}

	/**
	 * Convert function to a name, if we are unable to get a name then use source file path.
	 * 
	 * @param function - variable for declaration.
	 * @return gathered name or null
	 */
	public static String getDebugFile(IFunctionDeclaration function)
	{
		// Prefers the compilation unit's element name and falls back to its canonical file path;
		// both are null when there is no enclosing unit.
		String name = findCompilationUnitName(function);
		if (name == null)
		{
			name = findCompilationUnitFile(function);
		}
		return name;
	}

	/**
	 * tries to walk up element from element until it finds enclosing compilation unit, or null if it doesnt have one. might be the same element.
	 * 
	 * @return the element for searching or null
	 */
	private static ICElement findCompilationUnit(ICElement element)
	{
		// getAncestor may return the element itself when it is already a compilation unit.
		return element.getAncestor(ICElement.C_UNIT);
	}

	/**
	 * @return compilation unit name
	 */
	private static String findCompilationUnitName(IFunctionDeclaration function)
	{
		ICElement compilationUnit = findCompilationUnit(function);
		if (compilationUnit != null)
		{
			return compilationUnit.getElementName();
		}

		return null;
	}

	/**
	 * find the compilation units full path
	 * 
	 * @param element - element we want to convert
	 * @return path to file or null
	 */
	@SuppressWarnings("nls")
	private static String findCompilationUnitFile(ICElement element)
	{
		ICElement compilationUnit = findCompilationUnit(element);
		if (compilationUnit != null)
		{
			URI uri = compilationUnit.getLocationURI();
			if (uri != null)
			{
				try
				{
					// A canonical path that cannot be resolved is logged and the method returns
					// null.
					return (new File(uri)).getCanonicalPath();
				}
				catch (IOException exception)
				{
					DebuggerPlugin.log(exception);
				}
			}
		}

		return null;
	}

	/**
	 * @param editor - current editor to use to route events to
	 * @return offset and length of the breakpoint's line, or null
	 */
	public Point findOffset(IEditorPart editor)
	{
		// A single location works out its own offset; otherwise the first known line of any
		// location is used, starting at column 0.
		if (isSingleLocation())
		{
			return getFirstLocation().findOffset(editor);
		}

		try
		{
			return getLineNumberOffset(getLineNum(editor), 0, editor);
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

	/**
	 * compute the offset of the line in the editor
	 */
	public static Point getLineNumberOffset(int lineNumber, int column, IEditorPart editor) throws BadLocationException
	{
		// Without a source viewer for the editor, there is no document to measure, so the result
		// is null.
		ISourceViewer viewer = DebuggerUtils.getViewerFromEditorPart(editor);
		if (viewer == null)
		{
			return null;
		}
		IDocument doc = viewer.getDocument();
		// line range is on 0..n-1
		lineNumber--;
		column--;
		// just catching the wrongs
		if (lineNumber < 0)
		{
			lineNumber = 0;
		}
		if (column < 0)
		{
			column = 0;
		}
		// check that is in range of docs line numbers, if not we will return null
		if (lineNumber >= 0 && lineNumber < viewer.getDocument().getNumberOfLines())
		{
			// JFace getLineLength includes the line delimiter, so subtracting one drops a
			// one-character delimiter; the Point holds the offset and length, not x and y.
			int offset = doc.getLineOffset(lineNumber) + column; // start offset of the line
			int size = doc.getLineLength(lineNumber) - column - 1; // length of the line
			return new Point(offset, size);
		}

		return null;
	}

	/**
	 * Retrieves the line number of a method
	 * 
	 * @param name
	 *            The name of the method
	 * @param part
	 *            The currently active editor
	 * @return line number or -1
	 * @throws CModelException
	 *             if there is a problem retrieving the method
	 */
	public static int getMethodLineNumber(String name, IEditorPart part) throws CModelException
	{
		// Gets the CDT working copy for the editor input and finds the element by name; only a
		// function declaration yields its start line.
		IWorkingCopy unit = CUIPlugin.getDefault().getWorkingCopyManager().getWorkingCopy(part.getEditorInput());
		if (unit != null)
		{
			ICElement ce = unit.getElement(name);
			if (ce instanceof IFunctionDeclaration)
			{
				IFunctionDeclaration fd = (IFunctionDeclaration) ce;
				ISourceRange sr = fd.getSourceRange();
				return sr.getStartLine();
			}
		}

		return -1;
	}

	/**
	 * @param hardwareBreakpoint - true if this breakpoint is hardware
	 */
	public void setHardwareBreakpoint(boolean hardwareBreakpoint)
	{
		mHardwareBreakpoint = hardwareBreakpoint;
	}

	/**
	 * @return true if this breakpoint is a hardware breakpoint
	 */
	public boolean isHardwareBreakpoint()
	{
		return mHardwareBreakpoint;
	}

	@Override
	public boolean isEnabled()
	{
		// Only a definite false disables; a mixed state counts as enabled. An empty location list
		// gives false, because getEnablementState returns false for it.
		Boolean enabledState = getEnablementState();
		if (enabledState != null && !enabledState)
		{
			return false;
		}
		return true;
	}	
	
	public static Image getStaticImage()
	{
		return DebuggerPlugin.getImage("Breakpoint.png");
	}

	public static Image getStaticHardwareImage()
	{
		return DebuggerPlugin.getImage("HardwareBreakpoint.png");
	}

	public static Image getStaticStreamlineStartImage()
	{
		return DebuggerPlugin.getOverlayImage("Breakpoint.png", Overlay.CLOCK_NW, Overlay.GREEN_PLAY_SW);
	}

	public static Image getStaticStreamlineStopImage()
	{
		return DebuggerPlugin.getOverlayImage("Breakpoint.png", Overlay.CLOCK_NW, Overlay.RED_BOX_SW);
	}
	
	/**
	 * @return size of data for using a size based type. Simply delegates to object that is safe to call this method on.
	 */
	@Override
	public long getSize()
	{
		// Only a single-location breakpoint reports a size; none or several return 0.
		UXLocation location = getFirstLocation();
		if (location != null)
		{
			return location.getSize();
		}
		return 0;
	}

	/**
	 * @return streamline capture type
	 */
	public StreamlineCapture getStreamlineCapture()
	{
		return mStreamlineCapture;
	}

	/**
	 * Set streamline capture type
	 * 
	 * @param type - capture status for this breakpoint
	 */
	public void setStreamlineCapture(StreamlineCapture type)
	{
		mStreamlineCapture = type;
	}

	/**
	 * @param vmid - sets virtual machine id that the breakpoint should be getting added to
	 */
	public void setVMID(Integer vmid)
	{
		mVMID = vmid;		
	}
	
	/**
	 * @return current virtual machine id. breakpoint will be or is set to
	 */
	public Integer getVMID()
	{
		return mVMID;
	}

	/**
	 * Opens properties dialog for this breakpoint.
	 */
	@Override
	public void openPropertiesDialog()
	{
		// Uses the active workbench window's shell as the dialog parent.
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		ConnectionController controller = getController();
        BreakpointPropertiesDialog dlg = new BreakpointPropertiesDialog(shell, this, controller);
		if (dlg.open() == Window.OK)
		{
			// Properties are sent to the engine only after OK, and only while connected and not
			// read-only; otherwise nothing is sent to the engine.
			if (controller.isConnected() && !isReadOnly())
			{
				getBreakpointController().setProperties(controller.commands(), this);
			}
		}
	}

	/**
	 * Streamline capture type.
	 */
	public static enum StreamlineCapture
	{
		/**
		 * NONE is the default and is never saved; START and STOP add image overlays and words in
		 * the type string.
		 */
		START,
		STOP,
		NONE;
	}
}
