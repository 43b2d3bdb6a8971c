/*
 * Wraps a debug-engine watchpoint for the breakpoints view. It keeps the user's side of the
 * watchpoint (address or expression, access type, enabled flag, VM id) alongside the engine's
 * object once one is attached, and shows both as text and icons. Engine state arrives through the
 * first constructor or setEngineWatchpoint and is dropped by purgeEngineData, while the user-side
 * fields stay so the entry can still be shown and saved. saveState and readState turn those
 * user-side fields into one XML tag and back, and the engine reference and error are guarded by
 * the object lock, which getImageWithOverlays also takes.
 */
package com.belbelio.debugger.views.breakpoints;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.breakpoints.BreakpointResolutionException;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.abstraction.arm.addresses.ARMAddressSpaces;
import com.belbelio.debug.service.address.descriptions.IAddressInformation;
import com.belbelio.debug.service.breakpoints.Watchpoint;
import com.belbelio.debug.service.breakpoints.WatchpointLocation;
import com.belbelio.debug.service.breakpoints.WatchpointType;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.DebuggerUtils;
import com.belbelio.debugger.util.Overlay;
import com.belbelio.debugger.util.UXAddressFactory;
import com.belbelio.eclipse.toolkit.utility.io.XMLReader;
import com.belbelio.eclipse.toolkit.utility.io.XMLWriter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class UXWatchpoint extends UXPointObject {
	public static final String WATCHPOINT_TAG = "watchpoint";
	public static final String TYPE_ATTR = "type";
	public static final String ADDRESS_ATTR = "address";
	public static final String ENABLED_ATTR = "enabled";
	public static final String KIND_ATTR = "kind";
	public static final String EXPRESSION_ATTR = "expression";
	/**
	 * Written into every saved tag; readState parses the address as text only when the tag carries
	 * this exact value, and as a bare number when the version attribute is absent.
	 */
	public static final String VERSION = "2";
	public static final String VERSION_ATTR = "version";
	/**
	 * Holds the VM id, written only when one is set.
	 */
	private static final String VMID_ATTR = "virtualmachineid";

	public enum Kind {
		ADDRESS,
		EXPRESSION,
		UNKNOWN,
	}
	// The engine's watchpoint object, if any; it is not persisted.
	// The "kind" field tells whether the watchpoint is set on an address
	// or on an expression, or UNKNOWN when neither is available.
	private transient Watchpoint mEngineWatchpoint = null;
	
	// The watchpoint error is used in the Icon decoration and tooltip and
	// a non-null instance means we have a watchpoint error to display to the
	// user.
	private Throwable mWatchpointError;
	/**
	 * For an EXPRESSION watchpoint this stays null until an engine location with an address is
	 * attached through setEngineWatchpoint with setState true, or readState puts a saved address
	 * back.
	 */
	private IAddress mAddress;
	/**
	 * Only set and read through setDeleted and isDeleted; nothing else in this class consults it.
	 */
	private boolean mDeleted;
	private WatchpointType mWatchpointType;
	private boolean mEnabled;
	private String mExpression;
	private Kind mKind;
	
	/**
	 * Null means no VM id; readState maps a missing or negative stored value to null, and
	 * saveState leaves the attribute out when null.
	 */
	private Integer mVMID = null;
	
	/**
	 * Builds from an engine answer, deriving the kind with the expression first: a non-empty
	 * expression gives EXPRESSION even if the location has an address, an empty or null expression
	 * with an address gives ADDRESS, and neither gives UNKNOWN. A null location leaves mAddress
	 * null.
	 */
	public UXWatchpoint(ConnectionController controller, Watchpoint wp) {
		super(controller);
		mEngineWatchpoint = wp;
		WatchpointLocation location = wp.getLocation();
		if (location != null) {
			mAddress = location.getAddress();
		}
		mWatchpointType = wp.getProperties().getType();
		mEnabled = wp.getProperties().isEnabled();
		mExpression = wp.getProperties().getExpression();
		if (mExpression != null && !mExpression.isEmpty()) {
			mKind = Kind.EXPRESSION;
		}
		else {
			if (mAddress != null) {
				mKind = Kind.ADDRESS;
			}
			else {
				mKind = Kind.UNKNOWN;
			}
		}
		mVMID = wp.getProperties().getVMID();
	}
	
	/**
	 * User-created address watchpoint with no engine part yet; it starts enabled and the VM id
	 * stays null.
	 */
	public UXWatchpoint(ConnectionController controller, IAddress address, WatchpointType type) {
		super(controller);
		mAddress = address;
		mWatchpointType = type;
		mEnabled = true;
		mKind = Kind.ADDRESS;
	}
	
	/**
	 * User-created expression watchpoint; mAddress stays null until an engine location or
	 * readState supplies one.
	 */
	public UXWatchpoint(ConnectionController controller, String expression, WatchpointType type) {
		super(controller);
		mExpression = expression;
		mWatchpointType = type;
		mEnabled = true;
		mKind = Kind.EXPRESSION;
	}
	
	@Override
	public com.belbelio.debugger.views.breakpoints.UXPointObject.Type getType() {
		return Type.WATCHPOINT;
	}

	public Kind getKind() {
		return mKind;
	}

	/**
	 * Builds a one-line label from the target, the type, the resolved symbol when the engine gave
	 * location info, the engine id in brackets, then any error suffix. For example address A, type
	 * WRITE, engine id 5 resolved to symbol foo gives "A WRITE @ foo  [#5 ] ".
	 */
	@Override
	public String print() {
		StringBuilder sb = new StringBuilder();
		StringBuilder pb = new StringBuilder();
		if (mEngineWatchpoint != null) {
			if (pb.length() > 0) {
				pb.append(", ");
			}
			pb.append("#").append(mEngineWatchpoint.getId()).append(" ");
		}
	
		switch (getKind()) 
		{
			case ADDRESS: {
				sb.append(mAddress).append(" ");
				break;
			}
			case EXPRESSION: {
				sb.append(mExpression).append(" ");
				break;			
			}
			case UNKNOWN: {
				sb.append("invalid watchpoint");
				break;			
			}
		}
		sb.append(mWatchpointType).append(" ");
		
		if (hasEngineComponent()) {
			WatchpointLocation loc = mEngineWatchpoint.getLocation();
			if (loc != null) {
				sb.append("@ ");
				IAddressInformation info = loc.getAddressInformation();
				if (info != null)
					sb.append(info.getSymbolicAddress()).append(" ");
			}
		}
			
		if (pb.length() > 0) {
			sb.append(" [").append(pb.toString()).append("] ");
		}
	
		// Does the watchpoint have an error?
		if (mWatchpointError != null) {
			// A resolution failure gets a fixed short text instead of the formatted throwable;
			// other errors are shown only when formatThrowable returns non-null.
			if (mWatchpointError instanceof BreakpointResolutionException) {
				sb.append(" not resolved");
			} else {
				String error = DebuggerUtils
						.formatThrowable(mWatchpointError);
				if (error != null)
				{
					sb.append(" ").append(error);
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Short heading: the type followed by " Watchpoint" and, once the engine has answered, its id
	 * such as " #7"; getDescription uses it as its first line.
	 */
	@Override
	public String getExternalDescription() {
		StringBuilder sb = new StringBuilder();
		
		sb.append(mWatchpointType).append(" Watchpoint");
		if ( mEngineWatchpoint != null ) {
			sb.append(" #").append(mEngineWatchpoint.getId());
		}
		
		return sb.toString();
	}

	@Override
	public String getDescription() {
		
		String nl = "\n";
		StringBuilder sb = new StringBuilder();
		sb.append(getExternalDescription()).append(nl);

		// UNKNOWN has no case here, so such a watchpoint gets no target line.
		switch (getKind()) 
		{
			case ADDRESS: {
				sb.append("Address: ").append(mAddress).append(nl);
				break;
			}
			case EXPRESSION: {
				sb.append("Expression: ").append(mExpression).append(nl);
				break;			
			}
		
		}
			if (mEngineWatchpoint != null) {
				WatchpointLocation location = mEngineWatchpoint.getLocation();

				if (location != null) {
					IAddressInformation info = location.getAddressInformation();

					if (info != null) {
						String symbolicAddress = info.getSymbolicAddress();
						IAddress address = location.getAddress();

						if (address != null) {
							String strAddress = address.toString();

							// The raw address is added only when its text differs from the
							// symbolic form, so identical texts are not printed twice.
							if (!strAddress.equals(symbolicAddress)) {
								sb.append("Location: ").append(symbolicAddress)
										.append(" ").append(strAddress).append(
												nl);
							} else {
								sb.append("Location: ").append(symbolicAddress)
										.append(nl);
							}
						} else {
							sb.append("Location: ").append(symbolicAddress)
									.append(nl);
						}
					}
				}

			}

		// State precedence: an error wins, then Pending when the engine object exists but has no
		// location, then the local enabled flag.
		if (mWatchpointError != null) {
			if (mWatchpointError instanceof BreakpointResolutionException) {
				sb.append("State: not resolved").append(nl);
			} else {
				String error = DebuggerUtils
						.formatThrowable(mWatchpointError);

				if (error != null) {
					sb.append("State: ").append(error).append(nl);
				}
			}
		} else {
			if (mEngineWatchpoint != null
					&& mEngineWatchpoint.getLocation() == null) {
				sb.append("State: Pending");
			} else {
				sb.append("State: ").append(
						mEnabled ? "Enabled" : "Disabled")
						.append(nl);
			}
		}

		// trim drops the trailing newline of the last line.
		return sb.toString().trim();
	}
	
	public WatchpointType getWatchpointType() {
		return mWatchpointType;
	}
	
	@Override
	public IAddress getAddress() {
		return mAddress;
	}

	@Override
	public String getExpression() {
		return mExpression;
	}
	
	/**
	 * With setState false only the reference changes, as purgeEngineData uses it. With setState
	 * true the enabled flag is copied from the engine, and the address is replaced only when the
	 * engine location carries one, so a pending engine watchpoint keeps the stored address.
	 */
	public synchronized void setEngineWatchpoint(Watchpoint engineWatchpoint, boolean setState) {
		mEngineWatchpoint = engineWatchpoint;
		
		if (mEngineWatchpoint != null && setState) {		
			mEnabled = mEngineWatchpoint.getProperties().isEnabled();
			WatchpointLocation location = mEngineWatchpoint.getLocation();
			
			if (location != null) {
				IAddress address = location.getAddress();
				if (address != null) {
					mAddress = address;
				}
			}
		}
	}
	
	public synchronized Watchpoint getEngineWatchpoint() {
		return mEngineWatchpoint;
	}

	/**
	 * Returns true if the watchpoint has an associated answer from
	 * the engine to the request to add a watchpoint.
	 */
	@Override
	public synchronized boolean hasEngineComponent() {
		if (mEngineWatchpoint != null) {
			return true;
		}
		return false;
	}

	/**
	 * Called when the watchpoint has a <i>problem</i> resolving. If this
	 * is called with a non-null value there would be a non-null return value
	 * when {@link #getWatchpointError()} is used.
	 * 
	 * @param error
	 */
	public synchronized void setWatchpointError(Throwable error) {
		mWatchpointError = error;
	}
	
	/**
	 * The watchpoint error is null if there was no error,
	 * non-null if there was.
	 * @return the mWatchpointError
	 */
	public synchronized Throwable getWatchpointError() {
		return mWatchpointError;
	}

	/**
	 * Drops the engine object and any error together while keeping address, expression, kind, type
	 * and enabled flag, so the icon and text fall back to their engine-less forms afterwards.
	 */
	public synchronized void purgeEngineData() {
		setEngineWatchpoint(null, false);
		setWatchpointError(null);
	}
	
	/**
	 * Rebuilds a watchpoint from one saved tag; missing attributes default to disabled, WRITE and
	 * UNKNOWN kind. Returns null when the kind is UNKNOWN and neither a non-empty expression nor
	 * an address could be read.
	 */
	public static UXWatchpoint readState(XMLReader reader, ConnectionController controller) {
		boolean enabled = reader.getAttributeAsBoolean(ENABLED_ATTR, false);
		String type     = reader.getAttribute(TYPE_ATTR, WatchpointType.WRITE.name());
		String version  = reader.getAttribute(VERSION_ATTR, null);
		Kind kind       = Kind.valueOf(reader.getAttribute(KIND_ATTR, Kind.UNKNOWN.name())); 
		String expression = reader.getAttribute(EXPRESSION_ATTR, null);
		String addrs;
		long addr;
		UXWatchpoint wp = null;
		IAddress address = null;
		if (version == null) {
			// no version attribute: the address is stored as a plain virtual address number
			addr = reader.getAttributeAsLong(ADDRESS_ATTR, 0L);
			// Zero means no address: a stored 4096 gives a virtual address 4096, while a missing
			// attribute defaults to 0 and leaves address null.
			if (addr != 0L) {
				try {
					address = UXAddressFactory.getInstance().createAddress(ARMAddressSpaces.VIRTUAL, addr);
				} catch (DebugException exception) {
					// A factory failure is logged and the address stays null instead of aborting
					// the load.
					DebuggerPlugin.log(exception);
				}
			}
		}
		else if (VERSION.equals(version)) {
			// saveState writes mAddress.toString() here, which is handed back to the factory's
			// string form; a tag with any other version value leaves address null.
			addrs = reader.getAttribute(ADDRESS_ATTR, null);
			if (addrs != null) {
				try {
					address = UXAddressFactory.getInstance().createAddress(addrs);
				} catch (DebugException exception) {
					DebuggerPlugin.log(exception);
				}
			}
		}
		
		int temp = reader.getAttributeAsInteger(VMID_ATTR, -1);
		// A stored 3 gives 3; the default -1 gives null.
		Integer vmid = (temp < 0) ? null : temp;
		
		switch (kind) {
			case ADDRESS:
				wp = new UXWatchpoint(controller, address, WatchpointType.valueOf(type));
				break;
			
			case EXPRESSION:
				wp = new UXWatchpoint(controller, expression, WatchpointType.valueOf(type));
				break;
				
			// Same precedence as the engine constructor: a non-empty expression before an address.
			case UNKNOWN:
				if (expression != null && !expression.isEmpty()) {
					wp = new UXWatchpoint(controller, expression, WatchpointType.valueOf(type));		
				}
				else if (address != null) {
					wp = new UXWatchpoint(controller, address, WatchpointType.valueOf(type));
				}
				break;
		}
		if (wp == null)
			return null;
		wp.setEnabled(enabled);
		// An expression watchpoint saved with a resolved address gets that address back here,
		// since the expression constructor leaves mAddress null.
		if(address != null && wp.getAddress() == null )
		{
			wp.setAddress(address);
		}
	
		wp.setVMID(vmid);
		return wp;
	}

	private void setAddress(IAddress addr) {
		mAddress = addr;
	}
	
	public void setDeleted(boolean deleted) {
		mDeleted = deleted;
	}
	
	public boolean isDeleted() {
		return mDeleted;
	}

	/**
	 * Writes one tag from the user-side fields; the version is always VERSION, so readState takes
	 * the text branch on reload. A null expression, address or VM id leaves its attribute out.
	 */
	public void saveState(XMLWriter writer) {
		writer.startTag(WATCHPOINT_TAG);
		writer.writeAttribute(KIND_ATTR, mKind.name());
		writer.writeAttribute(ENABLED_ATTR, Boolean.toString(mEnabled));
		writer.writeAttribute(TYPE_ATTR, mWatchpointType.name());
		writer.writeAttribute(VERSION_ATTR, VERSION);
		if (mExpression != null) {
			writer.writeAttribute(EXPRESSION_ATTR, mExpression);
		}
		if (mAddress != null)
			writer.writeAttribute(ADDRESS_ATTR, mAddress.toString());
		if (mVMID != null)
			writer.writeAttribute(VMID_ATTR, mVMID.intValue());
			
		writer.finishTagEOL();
		writer.endTagEOL(WATCHPOINT_TAG, true);
	}
	
	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	@Override
	public boolean isEnabled() {
		return mEnabled;
	}

	@Override
	public Image getImageWithOverlays(Overlay... externalOverlays) {
		String image = null;
		// Overlays go in this order: access type, unresolved marker, error, skip-all slash, then
		// the caller's overlays.
		List<Overlay> overlays = new ArrayList<Overlay>();
		// Fields are read under the object lock so the synchronized setters of the engine
		// reference and error cannot change them midway; the image lookup runs after the lock is
		// released.
		synchronized (this) {
			// Overlay for the watchpoint type
			switch (mWatchpointType)
			{
				case READ: {
					overlays.add(Overlay.R_BLUE_NW);
					break;
				}
				case WRITE: {
					overlays.add(Overlay.W_BLUE_NW);
					break;
				}
				case ACCESS: {
					overlays.add(Overlay.A_BLUE_NW);
					break;
				}
			}
			boolean skipAll = isSkipAll();
			
			// Once an engine object is attached the base icon follows its enabled flag, otherwise
			// the gray variants follow the local flag.
			if (mEngineWatchpoint != null) {
				boolean enabled = mEngineWatchpoint.getProperties().isEnabled();

				if (enabled) {
					image = "Breakpoint.png"; //$NON-NLS-1$
				} else {
					image = "BreakpointDisabled.png"; //$NON-NLS-1$
				}

				// not skipped and not yet resolved to a location
				if (!skipAll && (mEngineWatchpoint.getLocation() == null)) {
					overlays.add(Overlay.QUESTION_SW);
				}
			} else {
				if (mEnabled) {				
					image = "BreakpointGray.gif"; //$NON-NLS-1$
				} else {
					image = "BreakpointGrayDisabled.gif"; //$NON-NLS-1$
				}
			}


			if (mWatchpointError != null) {
				overlays.add(Overlay.ERROR_SE);
			}

			if (skipAll) {
				overlays.add(Overlay.RED_SLASH);
			}


			for (Overlay ext : externalOverlays)
				overlays.add(ext);
		}

		return DebuggerPlugin.getOverlayImage(image, overlays.toArray(new Overlay[overlays.size()]));
	}

	@Override
	public Image getImage() {
		return getImageWithOverlays();
	}
	
	public static Image getStaticImage() {
		return DebuggerPlugin.getImage("Watchpoint.png"); //$NON-NLS-1$
	}

	public void setWatchpointType(WatchpointType type) {
		mWatchpointType = type;
	}

	@Override
	public String toString() {
		return print();
	}

	/**
	 * Once an engine object is attached its location decides, even if mAddress is set, so a
	 * pending engine watchpoint reports 0; without one the stored address decides.
	 */
	@Override
	public long getSize() {
		Watchpoint engineWatchpoint = getEngineWatchpoint();
		// a watchpoint with a known address covers 4 bytes
		if (engineWatchpoint != null) {
			WatchpointLocation location = engineWatchpoint.getLocation();
			if (location != null) {
				IAddress address = location.getAddress();
				if (address != null) {
					return 4;
				}
				return 0;
			}
			return 0;
		} else {
			IAddress address = getAddress();
			if (address != null) {
				return 4;
			}
			return 0;
		}
	}
	
	public void setVMID(Integer vmid) {
		mVMID = vmid;
	}
	
	public Integer getVMID() {
		return mVMID;
	}

	/**
	 * Takes the shell of the active workbench window; setProperties is called only when the dialog
	 * returns OK, the connection is live and the watchpoint is not read-only, so cancelling sends
	 * nothing to the target.
	 */
	@Override
	public void openPropertiesDialog() {
		Shell shell;
		shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		ConnectionController controller = getController();
		WatchpointPropertiesDialog dialog = new WatchpointPropertiesDialog(shell, this, controller);
		int result = dialog.open();
		
		if (result == Window.OK) {
			if (controller.isConnected() && !isReadOnly()) {
				getBreakpointController().setProperties(controller.commands(), this);
			}
		}
	}
}
