package com.belbelio.debugger.control;

import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.Overlay;
import com.belbelio.debugger.util.OverlayImage;
import com.belbelio.debugger.util.SharedImages;
import com.belbelio.debugger.util.UniqueID;
import com.belbelio.eclipse.toolkit.utility.task.UITask;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Representation of a "context", which is a combination of an execution
 * context (an entity for executing instructions) on a connection.
 * A context is any combination of thread/connection/etc which determine what
 * is currently viewed.
 */
public class UXContext implements Comparable<UXContext>
{
	/** Type of context */
	public static enum Type
	{
		Default,
		Connection,
		ExecutionContext,
		None
	};
	
	// Members
	private Type mType;
	private String mConnectionKey = null;
	private UXContext mChildConnectionContext = null;
	private UXContext mChildThreadContext = null;
	private Set<Object> mFollowers = new HashSet<Object>();
	private long mLastUsed = 0;		// Last used in context manager (millis)
	private int mCreated = 0;					// Assigned at created, used to sort
	private static volatile int sNextCreatedIndex = 0;		// Next created index
	private static Comparator<UXContext> sLastUsedComparator = new LastUsedComparator();
	private String mUniqueId = null;				// Save/Restore purposes

	// Context info
	private long mThreadId = -1;		// If not thread context, will be -1
	private String mName;				// Name for the context, retrieved at init
	
	// Image cache
	private static Map<String, Image> sImageCache = Collections.synchronizedMap(new HashMap<String, Image>());

	// ---------------------------------------------------------------------------
	// Ctor(s)
	// ---------------------------------------------------------------------------
	
	UXContext()
	{
		mType = Type.None;
		// ++ on a volatile is not atomic, so the class lock keeps creation indexes unique across
		// threads.
		synchronized (UXContext.class) {
			mCreated = sNextCreatedIndex++;
		}
		
		// Overwritten by the String constructor when a saved id is restored.
		mUniqueId = new UniqueID().toString();
	}
	
	UXContext(String uniqueId)
	{
		this();
		mUniqueId = uniqueId;
	}
	
	/** Unique identifier between sessions */
	public String getUniqueId() {
		return mUniqueId;
	}
	
	// ---------------------------------------------------------------------------
	// Public interface
	// ---------------------------------------------------------------------------
	
	/** Return type of context */
	public Type getType() {
		return mType;
	}
	
	/** Context is valid, with connection/thread still currently active */
	public boolean isValid()
	{
		// If connection/thread no longer in ConnectionManager, then return false;
		switch (mType)
		{
		case Default:
			if (ConnectionManager.getInstance().getCurrentConnection() != null)
				return true;
			return false;
		case Connection:
			if (getController() != null)
				return true;
			return false;
		case ExecutionContext:
			// Need connection + thread
			if ((getController() != null) && (getThread() != null))
				return true;
			return false;
		case None:
			return false;
		}
		return false;
	}
	
	/** Add a context follower */
	public void addFollower(Object follower)
	{
		synchronized (mFollowers) {
			mFollowers.add(follower);
		}
		
		// Adding a follower counts as a use: the timestamp feeds LastUsedComparator, and the
		// manager persists it.
		mLastUsed = System.currentTimeMillis();
		UXContextManager.getInstance().save();
		UXContextManager.getInstance().fireContextStateChanged(this);
	}
	
	/** Remove a context follower */
	public void removeFollower(Object follower)
	{
		boolean removed = false;
		synchronized (mFollowers) {
			removed = mFollowers.remove(follower);
		}
		// Cleanup and notification happen only when the follower was actually present, so a
		// repeated remove is a no-op.
		if (removed) {
			UXContextManager.getInstance().cleanupContexts();			
			UXContextManager.getInstance().fireContextStateChanged(this);
		}
	}
	
	/** Any context followers? */
	public boolean hasFollowers()
	{
		synchronized (mFollowers) {
			return mFollowers.size() > 0;
		}
	}
	
	/** Last used timestamp in millis */
	public long getLastUsedTimestamp() {
		return mLastUsed;
	}
	
	/** Order in which it was created */
	public int getCreationIndex() {
		return mCreated;
	}
	
	/** Is this the default context? */
	public boolean isDefaultContext()
	{
		if (mType == Type.Default)
			return true;
		return false;
	}

	/** Is this the empty context? (i.e. no context) */
	public boolean isEmptyContext()
	{
		if (mType == Type.None)
			return true;
		return false;
	}
	
	/** Make into an empty context */
	public void makeNoContext()
	{
		// The type becomes None and the connection and thread identifiers are cleared.
		mType = Type.None;
		mConnectionKey = null;
		mThreadId = -1;
		mName = UXContext_LS.NAME_NO_CONTEXT;
	}
	
	/** Create context from a connection */
	public void makeConnectionContext(ConnectionController controller)
	{
		// Remember connection identifier
		mType = Type.Connection;
		makeConnectionKey(controller);
		mName = createText();
	}

	/** Create context from a connection and thread */
	public void makeThreadContext(UXThread thread)
	{
		// Remember connection & thread identifiers
		mType = Type.ExecutionContext;
		ConnectionController controller = thread.getController();
		makeConnectionKey(controller);
		mThreadId = thread.getIdentifier();
		mName = createText();
	}
	
	/** Get connection key */
	private void makeConnectionKey(ConnectionController controller) {
		mConnectionKey = null;
		try {
			// On CoreException the key stays null, so getController returns null and isValid
			// reports the context as invalid.
			mConnectionKey = controller.getConfigurationData().getUniqueKey();
		} catch (CoreException e) {
			DebuggerPlugin.log(e);
		}
	}
	
	/** Make a connection context from given parameters */
	private void makeConnectionContext(String consnectionKey, String name)
	{
		mType = Type.Connection;
		mConnectionKey = consnectionKey;
		mName = name;
	}
	
	/** Make a thread context from given parameters */
	private void makeThreadContext(String connectionKey, long threadId, String name)
	{
		mType = Type.ExecutionContext;
		mConnectionKey = connectionKey;
		mThreadId = threadId;
		mName = name;
	}
	
	/** Create linked context. */
	public void makeDefaultContext()
	{
		mType = Type.Default;
		mConnectionKey = null;
		mName = createText();
	}
	
	/** Record the child context if this is defaults. */
	public void setChildContext(UXContext connection, UXContext thread)
	{
		mChildConnectionContext = connection;
		mChildThreadContext = thread;
	}

	/** Get the child connection context of this. */
	public UXContext getChildConnectionContext()
	{
		if (mChildConnectionContext != null)
			return mChildConnectionContext;
		
		// Non-connection type doesn't have a child context so return NO context.
		return UXContextManager.getInstance().getEmptyContext();
	}
	
	/** Get the child thread context of this. */
	public UXContext getChildThreadContext()
	{
		if (mChildThreadContext != null)
			return mChildThreadContext;
		
		// Non-thread type doesn't have a child context so return NO context.
		return UXContextManager.getInstance().getEmptyContext();
	}

	/** Return the connection controller we refer to. */
	public ConnectionController getController()
	{
		switch (mType)
		{
		case Default:
			// A default context has no key of its own, so it resolves through its child contexts
			// and yields null until setChildContext has been called.
			if (mChildConnectionContext != null)
				return mChildConnectionContext.getController();
			return null;
		case Connection:
		case ExecutionContext:
			if (mConnectionKey == null)
				return null;
			return ConnectionManager.getInstance().findControllerByID(mConnectionKey);
		case None:
			return null;
		}
		return null;
	}
	
	/** Return the thread we refer to. */
	public UXThread getThread()
	{
		ConnectionController controller;
		switch (mType)
		{
		case Default:
			if (mChildThreadContext != null)
				return mChildThreadContext.getThread();
			return null;
		case Connection:
			// A connection context follows whichever thread is current on the controller, not a
			// fixed thread.
			controller = ConnectionManager.getInstance().findControllerByID(mConnectionKey);
			if (controller != null)
				return controller.getThreadModel().getCurrentThread();
			return null;
		case ExecutionContext:
			controller = ConnectionManager.getInstance().findControllerByID(mConnectionKey);
			if (controller != null)
				return controller.getThreadModel().findContextById(mThreadId);
			return null;
		}
		return null;
	}
	
	/** Using this context, return the underlying execution context (e.g. the core). */
	public IExecutionContext getExecutionContext()
	{
		switch (mType)
		{
		case Default:
			// A default context prefers its thread child and falls back to its connection child.
			if (mChildThreadContext != null)
				return mChildThreadContext.getExecutionContext();
			else if (mChildConnectionContext != null)
				return mChildConnectionContext.getExecutionContext();
			return null;
		case Connection:
			{
				ConnectionController controller = getController();
				if (controller != null)
					return controller.getCurrentExecutionContext();
			}
			return null;
		case ExecutionContext:
			{
				UXThread thread = getThread();
				if (thread != null)
					return thread.getExecutionContext();
			}
			return null;
		}
		
		return null;
	}

	/** Return the connection context for our controller.
	 * If none, then return empty context.
	 */
	public UXContext getConnectionContext()
	{
		return UXContextManager.getInstance().getConnectionContext(this);
	}
	
	/** Is this controller (represented by the passed in one)? */
	public boolean isController(ConnectionController controller)
	{
		if ((controller != null) && (mConnectionKey != null))
		{
			try {
				if (controller.getConfigurationData().getUniqueKey().equals(mConnectionKey))
					return true;
			} catch (CoreException e) {
				DebuggerPlugin.log(e);
			}
		}
		return false;
	}
	
	/** Is this thread (represented by the passed in one)? */
	public boolean isThread(UXThread thread)
	{
		// A thread id of -1 marks a context that is not a thread context, so it never matches a
		// thread.
		if ((thread != null) && (mThreadId != -1))
		{
			if (isController(thread.getController()))
			{
				if (thread.getIdentifier() == mThreadId)
					return true;
			}
		}
		return false;
	}
	
	/** Return name of the context. */
	public String getText()
	{
		// Thread contexts rebuild their cached name on every call, because the thread's name may
		// have changed since the context was made.
		if ((getType() == Type.ExecutionContext) && (getThread() != null))
			mName = createText();		// In case thread changed name
		
		if (mName != null)
			return mName;
		
		return createText();
	}

	/** Create text to describe the context */
	private String createText()
	{
		if (isDefaultContext())
			return UXContext_LS.LINKED;
		
		StringBuilder builder = new StringBuilder();
		ConnectionController controller = getController();
		if (controller != null)
		{
			builder.append(controller.getName());
			
			if (mType == Type.ExecutionContext)
			{
				UXThread thread = getThread();
				if (thread != null)
					builder.append(":" + thread.getName());
			}
		}
		else {
			builder.append(UXContext_LS.NAME_NO_CONTEXT);
		}
		
		return builder.toString();
	}
	
	/** Return the child context which can be a thread or a connection context
	 * if no thread available. */
	public UXContext getChildThreadOrConnectionContext()
	{
		UXContext child = getChildThreadContext();
		// getChildThreadContext returns the empty context rather than null. In that case the
		// fallback is this context's own connection context, not the child connection context.
		if ((child == null) || (child.isEmptyContext()))
			child = getConnectionContext();
		
		return child;
	}

	/** Return description of the context suitable for tooltips */
	public String getDescription(boolean threadPreference)
	{
		if (isEmptyContext())
			return "(" + UXContext_LS.DESCRIPTION_NO_CONTEXT + ")";
		
		if (isDefaultContext())
		{
			StringBuilder builder = new StringBuilder();
			builder.append(UXContext_LS.LINKED).append(": ");

			UXContext ct = getChildThreadContext();
			UXContext cc = getChildConnectionContext();
			// Child descriptions are asked with false, and neither child is a default context, so
			// this recursion is one level deep.
			if (threadPreference) {
				
				// Prioritize thread
				if (ct.isEmptyContext())
					builder.append(cc.getDescription(false));
				else
					builder.append(ct.getDescription(false));
			}
			else
				builder.append(cc.getDescription(false));
			return builder.toString();
		}
	
		return mName;
	}
	
	/** Get icon */
	public ImageDescriptor getImageDescriptor()
	{
		Image image = getImage();
		if (image == null)
			return null;
		
		return ImageDescriptor.createFromImage(image); 
	}
	
	/** Get the image to represent this context (created on UI thread) */
	public Image getImage() {
		// Make sure on UI thread by doing it this way:
		final Image image[] = new Image[1];
		// Image creation must happen on the SWT UI thread. Off that thread the work is handed to
		// UITask, and the one-element array carries the result back out of the runnable.
		if (Display.getCurrent() == null)
		{
			UITask.callOnUIThread(new Runnable() {
				@Override
				public void run() {
					image[0] = internalGetImage();
				}
			});
		}
		else {
			image[0] = internalGetImage();
		}
		
		return image[0];
	}
	
	/** Get the image to represent this context (that allocates things for UI thread) */
	Image internalGetImage()
	{
		switch (mType)
		{
		case Default:
			return SharedImages.getImage("IMG_ELCL_SYNCED");
		case Connection:
			{
				ConnectionController controller = getController();
				if (controller != null)
					return createConnectionGraphic(this, controller.getState());
				else
					return createConnectionGraphic(this, null);
			}
		case ExecutionContext:
			return createThreadGraphic(this, getThread(), false);
		case None:
			return DebuggerPlugin.getImage("ChipBlack.png");
		}
		
		return DebuggerPlugin.getImage("ChipBlack.png");
	}

	/** Get the RGB color for this context */
	public RGB getRGB() {
		return UXContextManager.getInstance().getContextRGB(this);
	}

	// ---------------------------------------------------------------------------
	// Decoration
	// ---------------------------------------------------------------------------

	/** Create a thread graphic, from colored icon */
	public static Image createThreadGraphic(UXContext ctx, UXThread thread, boolean contextFollowed)
	{
		UXContextManager uxm = UXContextManager.getInstance();
		RGB rgb = UXContextManager.RGB_WHITE;

		// With contextFollowed false, any non-null context is treated as followed, whether or not
		// it has followers.
		boolean followed = ctx != null;
		if (contextFollowed && ctx != null)
			followed = ctx.hasFollowers();
		
		// Choose the graphic depending on the arguments
		if (followed && ctx != null && (!ctx.isEmptyContext()) && !ctx.isDefaultContext()) {
		    // Context supplied, followed, valid and a not 'Linked'
		    // Use it's colour
		    rgb = uxm.getContextRGB(ctx);
		        
		    // Fall back to white if no colour is assigned
		    if (rgb == null)
		        rgb = UXContextManager.RGB_WHITE;
		    
		} else {
		    // Some no-context variation.
		    // Use the appropriate 'source' colour, based on the thread.
		    // If thread not available use default white.
			if (thread != null) {
		        switch (thread.getKind()) {
		            case USER_THREAD:
		            case KERNEL_THREAD:
		                rgb = uxm.getDefaultThreadColor();
		                break;
		            case CORE:
		                rgb = uxm.getDefaultCoreColor();
		                break;
		            case USER_PROCESS:
		                rgb = uxm.getDefaultProcessColor();
		                break;
		        }
			}
		}
		
		// For example, a followed context with RGB(255, 128, 0) gives
		// "UXContext.threadImage.real.{255,128,0}". A null colour yields "null" in the key.
		String key = "UXContext.threadImage." + (followed ? "real" : "default") + "." + getRGBKey(rgb);
		Overlay kernel, execution;
		kernel = Overlay.EMPTY_OVERLAY;
		execution = Overlay.EMPTY_OVERLAY;
		String base = "ChipWhite.png";
		boolean color = false;

		// Identify base image (thread/core/process) and execution handler
		if (thread != null) {
			switch (thread.getKind()) {
				case USER_PROCESS:
					base = "Process.png";
					break;
				case USER_THREAD:
					base = "BlankThread.png";
					color = true;
					break;
				case KERNEL_THREAD:
					base = "BlankThread.png";
					kernel = Overlay.K_BLACK_NW;
					color = true;
					break;
				case CORE:
					color = true;
					// A core in reset or powered down uses the grey chip and skips colourising.
					if (thread.isHeldInReset() || thread.isPoweredDown()) {						
						base = "ChipGrey.png";
						color = false;
					}
					break;
			}
		}
		
		if (thread != null) {
			// Checked in this order, so a running thread shows the play overlay even if other
			// state flags are also set.
			if (thread.isRunning())
				execution = Overlay.GREEN_PLAY_SE;
			else if (thread.isStopped())
				execution = Overlay.RED_BOX_SE;
			else if (thread.isTerminated())
				execution = Overlay.NO_SE;
			else if (thread.isPoweredDown() || thread.isHeldInReset())
				execution = Overlay.BLUE_SLASH;
			else
				execution = Overlay.QUESTION_SE;
		}
		
		// Return based on the color chosen
		if (color) {
			// Colourised bases are cached by key in sImageCache; non-coloured bases go straight to
			// OverlayImage.
			Image base_img = getCachedColorImage(key, base, rgb);
			return OverlayImage.getDebuggerImage(base_img, key, kernel, execution);
		}
		
		// Load non-colorized image
		return OverlayImage.getDebuggerImage(base, kernel, execution);
	}
	
	/** Create a connection graphic, from colored icon */
	private static Image createConnectionGraphic(UXContext ctx, ControllerState toolbarState)
	{
		// Create connection graphic for context
		Overlay symbol;
		RGB color = UXContextManager.getInstance().getContextRGB(ctx);
		String key = "UXContext.connectionImage." + getRGBKey(color);
		symbol = Overlay.EMPTY_OVERLAY;
		Image base_img = getCachedColorImage(key, "DebuggerConnection.png", color);	
		
		// Add an overlay depending on the connection permission state
		if (toolbarState != null) {
			// Only closed and transitional states get an overlay; any other state, or a null
			// state, returns the plain colourised connection image.
			switch (toolbarState.getPermissions().getPermissionState()) {
			case CLOSED:
				symbol = (Overlay.NO_SW);
				return OverlayImage.getDebuggerImage(base_img, key, symbol);
			case CONNECTING:
			case INCONSISTENT:
			case DISCONNECTING:
				symbol = (Overlay.CLOCK_SW);
				return OverlayImage.getDebuggerImage(base_img, key, symbol);
			}
		}
	
		return base_img;
	}
	
	/** Get cached colorized image, from base image and color. */
	private static Image getCachedColorImage(String key, String base, RGB color)
	{
		// Find cached image
		Image image = sImageCache.get(key);
		if (image == null) {
			// Create and cache
			image = DebuggerPlugin.getColorizedImage(base, color);
			// The image is created outside the lock, so two threads can both build one for the
			// same key. The loser disposes its own copy and uses the cached one, so only one image
			// per key is kept and none is leaked.
			synchronized (sImageCache) {
				Image other = sImageCache.get(key);
				if (other == null)
					sImageCache.put(key, image);
				else {
					// Lost the race condition, other has been created
					image.dispose();
					image = other;
				}
			}
		}
		
		return image;
	}
	
	/** Get key based on color */
	private static String getRGBKey(RGB rgb)
	{
		// Returns null for a null colour, which callers concatenate into their keys as the text
		// "null".
		if (rgb == null)
			return null;
		
		StringBuilder builder = new StringBuilder();
		builder.append("{").append(rgb.red).append(",")
			.append(rgb.green).append(",")
			.append(rgb.blue).append("}");
		return builder.toString();		
	}

	// ---------------------------------------------------------------------------
	// Comparison
	// ---------------------------------------------------------------------------
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return mName;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(UXContext context) {
		// Comparisons with the default context go by enum ordinal, so Default (ordinal 0) sorts
		// before every other type. Other contexts sort newest first: indexes 3 and 5 give -1 * (3
		// - 5) = 2, so the older one comes later.
		if (context == null)
			return 1;
		else if (context == this)
			return 0;
		else if (isDefaultContext() || context.isDefaultContext())
			return getType().ordinal() - context.getType().ordinal();
		else 
			return -1 * (getCreationIndex() - context.getCreationIndex());
	}

	/** Static comparator that is based on last used, then creation index.
	 * Larger number (newer) means it is more used. */
	public static class LastUsedComparator implements Comparator<UXContext>
	{
		@Override
		public int compare(UXContext c1, UXContext c2) {
			if (c1 == c2)
				return 0;
			else if (c1 == null)
				return -1;
			else if (c2 == null)
				return 1;
			
			// Compare by timestamp
			int delta = Long.compare(c1.getLastUsedTimestamp(), c2.getLastUsedTimestamp());
			if (delta != 0)
				return delta;
			
			// Last resort is to use the creation index (bigger is newer)
			return c1.getCreationIndex() - c2.getCreationIndex();
		}
	}

	/** Static comparator based on last used order. The greater the higher the number.
	 * Less means it is less used. */
	public static Comparator<UXContext> getLastUsedComparator() {
		return sLastUsedComparator;
	}
	
	// ---------------------------------------------------------------------------
	// Save/Restore
	// ---------------------------------------------------------------------------

	/** Save the state of this context */
	public String saveState()
	{
		StringBuilder builder = new StringBuilder();
		// The field order here must match the indexes read back in loadFromSavedState: type,
		// unique id, last-used millis, then the type-specific fields.
		builder.append(mType.name()).append("|").
				append(mUniqueId).append("|").
				append(mLastUsed).append("|");
		
		switch (mType) {
		case Default:
			// Nothing except save the timestamp
			builder.append("Default");
			break;
		case Connection:
			builder.append(mConnectionKey);
			builder.append("|");
			builder.append(mName);
			break;
		case ExecutionContext:
			builder.append(mConnectionKey);
			builder.append("|");
			builder.append(mThreadId);
			builder.append("|");
			builder.append(mName);
			break;
		case None:
			// Nothing except save the timestamp
			builder.append("None");
			break;
		}
		
		return builder.toString();
	}
	
	/** Reinitialize context from given saved state. */
	public static UXContext loadFromSavedState(String state)
	{
		// Read data
		String data[] = state.split("\\|");
		if ((data == null) || (data.length < 5))
			return null;
		
		// Choose path to initialize context
		UXContext.Type type = UXContext.Type.valueOf(data[0]);
		if (type == null)
			return null;
		
		UXContext context;
		switch (type) {
		// Default and None states restore the manager's shared instances, not new contexts, so
		// their saved id and timestamp are not applied.
		case Default:
			// Return default context
			return UXContextManager.getInstance().getDefaultContext();
		case Connection:
			// Create and initialize a connection context
			context = new UXContext(data[1]);
			context.mLastUsed = Long.parseLong(data[2]);
			context.makeConnectionContext(data[3], data[4]);
			return context;
		
		case ExecutionContext:
			// Create and initialize a thread context
			context = new UXContext(data[1]);
			context.mLastUsed = Long.parseLong(data[2]);
			context.makeThreadContext(data[3], Long.parseLong(data[4]), data[5]);
			return context;
		
		case None:
			// Return the empty context
			return UXContextManager.getInstance().getEmptyContext();
		}
		
		return null;
	}
	
	/** Called when context is being disposed */
	public void dispose()
	{
	}

	/** Dispose images maintained by context */
	public static void disposeImages() {
		// Holds the same lock as the insert in getCachedColorImage, so no image can be added
		// between disposal and clear.
		synchronized (sImageCache) {
			for (Image image : sImageCache.values())
				image.dispose();
			sImageCache.clear();
		}		
	}
	
}
