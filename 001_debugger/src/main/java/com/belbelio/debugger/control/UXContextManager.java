/*
 * Keeps the debugger's registry of UI contexts: one connection context per controller and one
 * execution context per thread, plus a fixed default context that follows the current connection
 * and thread, and an empty context used as the "nothing found" result. Connection and thread-model
 * callbacks create or look up contexts, rebind the default context's children and notify
 * listeners, each on another thread. The manager also assigns context colors and maps view ids to
 * contexts. save() writes colors, view bindings and every context with a last-used timestamp as
 * XML to the plugin preference store, and load() restores them from the constructor. The mContexts
 * lock guards both the context list and the color map, while mContextsByView has its own lock.
 */
package com.belbelio.debugger.control;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.IThreadModelListener;
import com.belbelio.debugger.util.SimpleXMLModel;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.eclipse.toolkit.utility.io.XMLNodeType;
import com.belbelio.eclipse.toolkit.utility.io.XMLReader;
import com.belbelio.eclipse.toolkit.utility.io.XMLWriter;
import com.belbelio.eclipse.toolkit.utility.task.Task;
import com.belbelio.eclipse.toolkit.widget.Colors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class UXContextManager implements IConnectionListener, IThreadModelListener
{
	/**
	 * Preference key under which save() stores the XML built by XMLModel and load() reads it back.
	 */
	private static final String M_PREFERENCE_SAVED_CONTEXTS = "UXContextManager.savedContexts";

	public static final RGB RGB_WHITE = new RGB(255, 255, 255);
	
	private RGB mDefaultCoreColor;
	
	private RGB mDefaultThreadColor;
	
	private RGB mDefaultProcessColor;
			
	/**
	 * Connection and execution contexts known to the manager, restored ones included; the default
	 * and empty contexts are never added. Its monitor also guards mContextColorMap.
	 */
	Collection<UXContext> mContexts = new ArrayList<UXContext>();
	
	/**
	 * Shared empty context returned by lookups that find nothing or get a null argument.
	 */
	private UXContext NO_CONTEXT;
	
	/**
	 * Single default context whose child connection and thread contexts are replaced whenever the
	 * current connection or its current thread changes.
	 */
	private UXContext DEFAULT_CONTEXT;
	
	private ConnectionManager mConnectionManager;
	
	/**
	 * Sets the per-kind colors used for execution contexts. It runs in the constructor after
	 * NO_CONTEXT exists, since that object is the map key stored here; the map itself is already
	 * built because field initializers run before the constructor body.
	 */
	void initializeColors()
	{
		mDefaultCoreColor = Colors.lighter(Colors.BLUE, 40);	
		mDefaultThreadColor = new RGB(255, 255, 0);
		mDefaultProcessColor = new RGB(0, 0, 255);
				
		synchronized (mContexts) {
			mContextColorMap.put(NO_CONTEXT, new RGB(255, 255, 255));
		}
	}
	
	/**
	 * Guarded by its own monitor, which the fire methods hold only while scheduling calls.
	 */
	private ArrayList<UXContextListener> mContextListeners = new ArrayList<UXContextListener>();
	
	/**
	 * Colors picked or set per context and written by save(); guarded by the mContexts lock, not
	 * its own.
	 */
	HashMap<UXContext, RGB> mContextColorMap = new HashMap<UXContext, RGB>();
	
	/**
	 * Palette for connection contexts; its length of ten is also the number of unfollowed contexts
	 * cleanupContexts keeps before trimming.
	 */
	static RGB[]sContextColors = new RGB[] {
		new RGB(0, 255, 255),
		new RGB(0, 0, 255),
		new RGB(128, 0, 0),
		new RGB(0, 128, 0),
		new RGB(128, 128, 0),
		new RGB(192, 192, 192),
		new RGB(0, 255, 0),
		new RGB(0, 0, 128),
		new RGB(255, 0, 0),
		new RGB(128, 128, 128),
	};
	
	/**
	 * View id to bound context; the default context is never stored, so a missing key means the
	 * view follows the default.
	 */
	HashMap<String, UXContext> mContextsByView = new HashMap<String, UXContext>();
	
	/**
	 * Returns the context associated with the given view identifier.
	 * A <tt>null</tt> view identifier is associated with the default context.
	 */
	public UXContext getContextByView(String viewId)
	{
		synchronized (mContextsByView) {
			UXContext result = mContextsByView.get(viewId);
			if (result == null) {
				result = getDefaultContext();
			}
			return result;
		}
	}
		
	public void setContextByView(String viewId, UXContext context)
	{
		// Null or empty ids are ignored. Binding a view to null or to the default context removes
		// its entry, and saves only if an entry was actually removed.
		if (viewId == null || viewId.isEmpty()) {
			return;
		}
		synchronized (mContextsByView) {
			if (context == null || context.isDefaultContext()) {
				if (mContextsByView.remove(viewId) != null) {
					save();
				}
				return;
			}
			mContextsByView.put(viewId, context);
			save();
		}
	}
		
	/**
	 * Resets all views to their default context
	 */
	public void resetViewContexts()
	{
		// Suppresses every save() made while views are rebound, so the whole reset costs one save
		// at the end rather than one per view.
		mNoSave = true;
		UXContext contextToSet = UXContextManager.getInstance().getDefaultContext();
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			for (IWorkbenchPage page : window.getPages()) {
				for (IViewReference viewRef : page.getViewReferences()) {
					// getView(false) does not create views that are not yet instantiated; only
					// live DebuggerPagedView instances are rebound, and the map clear below covers
					// the others.
					IViewPart view = viewRef.getView(false);
					if (view instanceof DebuggerPagedView) {
						((DebuggerPagedView)view).setBoundContext(contextToSet);
					}
				}
			}
		}
		synchronized (mContextsByView) {
			mContextsByView.clear();
		}
		mNoSave = false;
		save();
	}
	
	/**
	 * Reaches the manager through the ConnectionManager singleton rather than a static field of
	 * its own.
	 */
	public static UXContextManager getInstance()
	{
		return ConnectionManager.getInstance().getContextManager();
	}
	
	public UXContextManager(ConnectionManager connectionManager)
	{
		// Registers for connection events first, then attaches to the thread model of each
		// existing connection; connections made later are attached in connectionCreated.
		mConnectionManager = connectionManager;
		mConnectionManager.addConnectionListener(this);
		
		DEFAULT_CONTEXT = new UXContext();
		DEFAULT_CONTEXT.makeDefaultContext();
		NO_CONTEXT = new UXContext();
		NO_CONTEXT.makeNoContext();
		
		for (ConnectionController c : mConnectionManager.getAllConnections()) {
			UXThreadModel model = c.getThreadModel();
			model.addThreadModelListener(this);
		}
		
		// Order matters: both fixed contexts must exist before initializeColors keys a color on
		// NO_CONTEXT, and load() runs last with saving suppressed.
		initializeColors();
		
		load();
	}
		
	public void dispose()
	{
		mConnectionManager.removeConnectionListener(this);
		
		for (ConnectionController c : mConnectionManager.getAllConnections()) {
			UXThreadModel model = c.getThreadModel();
			model.removeThreadModelListener(this);
		}
		
		// Each context is disposed before its disposal event is scheduled, so listeners running on
		// other threads receive an already disposed context.
		synchronized (mContexts) {
			for (UXContext c : mContexts) {
				c.dispose();
				fireContextDisposed(c);
			}
		
			mContexts.clear();
		}
		
		UXContext.disposeImages();
	}
	
	public void addContextListener(UXContextListener listener)
	{
		synchronized (mContextListeners) {
			mContextListeners.add(listener);
		}
	}
		
	public void removeContextListener(UXContextListener listener)
	{
		synchronized (mContextListeners) {
			mContextListeners.remove(listener);
		}
	}
	
	/**
	 * @return A pre-made no-context instance
	 */
	public UXContext getEmptyContext()
	{
		return NO_CONTEXT;
	}
	
	/**
	 * Adds and announces the context without checking for an existing one for the same controller;
	 * every caller looks one up first. createThreadContext follows the same pattern.
	 */
	private UXContext createConnectionContext(ConnectionController controller)
	{
		UXContext context = new UXContext();
		context.makeConnectionContext(controller);
		synchronized (mContexts) {
			mContexts.add(context);
		}
		fireContextAdded(context);
		
		save();
		
		return context;
	}
	
	private UXContext createThreadContext(UXThread thread)
	{
		UXContext context = new UXContext();
		context.makeThreadContext(thread);
		synchronized (mContexts) {
			mContexts.add(context);	
		}
		fireContextAdded(context);
		
		save();
		
		return context;
	}
	
	/**
	 * Given a thread context find its connection context
	 */
	UXContext getConnectionContext(UXContext child)
	{
		// A null child gives the empty context, a connection context returns itself, the default
		// context recurses on its current child connection, and an execution context finds or
		// creates the context of its controller.
		if (child == null) {
			return NO_CONTEXT;
		}
		if (child.getType() == UXContext.Type.Connection) {
			return child;
		}
		if (child.getType() == UXContext.Type.Default) {
			return getConnectionContext(child.getChildConnectionContext());
		}
		
		ConnectionController controller = child.getController();
		return getConnectionContext(controller, true);
	}
	
	/**
	 * Returns a new or existing controller context for the given controller
	 */
	UXContext getConnectionContext(ConnectionController controller, boolean create, Object ...followers)
	{
		if (controller == null) {
			return NO_CONTEXT;
		}
		synchronized (mContexts) {
			// Followers are attached whether the context is found or newly created;
			// cleanupContexts never removes a context that has followers.
			for (UXContext c : mContexts) {
				if (c.getType() == UXContext.Type.Connection) {
					if (c.isController(controller)) {
						for (Object f: followers) {
							c.addFollower(f);
						}
						return c;
					}
				}
			}	
			if (create) {
				// Trimming runs before the new context is added, so the context being created can
				// never be the one removed.
				cleanupContexts();
				UXContext ctx = createConnectionContext(controller);
				for (Object f: followers) {
					ctx.addFollower(f);
				}
				return ctx;
			}
		}
		return NO_CONTEXT;
	}
	
	/**
	 * Returns a new or existing execution context for the given thread
	 */
	public UXContext getThreadContext(UXThread thread, boolean create)
	{
		if (thread == null || thread.getController() == null) {
			return NO_CONTEXT;
		}
		synchronized (mContexts) {
			for (UXContext c : mContexts) {
				if (c.getType() == UXContext.Type.ExecutionContext) {
					// A thread matches only within the same controller object and with an equal
					// identifier; a context whose thread is null never matches.
					if (thread.getController() == c.getController()) {
						UXThread ctxThread = c.getThread();
						if (ctxThread != null && ctxThread.getIdentifier() == thread.getIdentifier()) {
							return c;
						}
					}
				}
			}	
			if (create) {
				cleanupContexts();
				return createThreadContext(thread);
			}
		}
		return NO_CONTEXT;
	}
	
	private UXContext getCurrentConnectionContext(ConnectionController controller, boolean create)
	{
		if (controller == null) {
			return NO_CONTEXT;
		}
		// Scans a copy from listContexts without holding the lock; only the create step locks
		// mContexts.
		List<UXContext> contexts = listContexts();
		for (UXContext c : contexts) {
			if (c.getController() == controller) {
				if (c.getType() == UXContext.Type.Connection) {
					return c;
				}
			}
		}
		if (create) {	
			synchronized (mContexts) {
				cleanupContexts();
				return createConnectionContext(controller);
			}
		}
		return NO_CONTEXT;
	}

	private UXContext getCurrentThreadContext(ConnectionController controller, boolean create)
	{
		if (controller == null) {
			return NO_CONTEXT;
		}
		UXThread thread;
		UXThreadModel model = controller.getThreadModel();
		// The current thread may be null, in which case getThreadContext returns the empty context
		// and creates nothing.
		thread = model.getCurrentThread();
		return getThreadContext(thread, create);
	}
	
	void cleanupContexts()
	{
		synchronized (mContexts) {
			ArrayList<UXContext> candidateToRemove = new ArrayList<UXContext>();
			for (UXContext c : mContexts) {
				UXContext def = getDefaultContext();
				boolean isDefaultContextChild = false;
				// Contexts with followers and the default context's current children are never
				// candidates, so the contexts the default context shows are never trimmed.
				if (c.hasFollowers()) {
					continue;
				}
				if (c == def.getChildConnectionContext()) {
					isDefaultContextChild = true;
				}
				if (c == def.getChildThreadContext()) {
					isDefaultContextChild = true;
				}
				if (isDefaultContextChild) {
					continue;
				}
				candidateToRemove.add(c);
			}
			// Unfollowed contexts are kept, with their colors and view bindings, up to one per palette
			// color; beyond that, one candidate is removed per call: the least recently used (first in
			// last-used order)
			if (candidateToRemove.size() > sContextColors.length) {
				Collections.sort(candidateToRemove, UXContext.getLastUsedComparator());
				UXContext removeCandidate = candidateToRemove.get(0); 
				// Removed from the list and color map first, then listeners are notified, the
				// context is disposed and the new state is saved.
				mContexts.remove(removeCandidate);
				mContextColorMap.remove(removeCandidate);
				fireContextDisposed(removeCandidate);
				removeCandidate.dispose();
								
				save();
			}
		}
	}
		
	/**
	 * With create false, a controller that has no context yields the empty context rather than
	 * null; findThreadContext behaves the same way.
	 */
	public UXContext findControllerContext(ConnectionController controller)
	{
		return getConnectionContext(controller, false);
	}
	
	public UXContext findThreadContext(UXThread thread)
	{
		return getThreadContext(thread, false);
	}
		
	public List<UXContext> listContexts()
	{
		// Returns a copy so callers can iterate and fire events without holding mContexts.
		ArrayList<UXContext> result = new ArrayList<UXContext>();
		synchronized (mContexts) {
			result.addAll(mContexts);
		}
		return result;
	}
	
	/**
	 * Returns a sorted list of contexts that have a last-used timestamp.
	 * Invalid contexts are only included when requested.
	 */
	public List<UXContext> listRecentContexts(boolean includeInvalidContexts)
	{
		ArrayList<UXContext> result = new ArrayList<UXContext>();
		
		synchronized (mContexts) {
			for (UXContext context : mContexts) {
				if (!includeInvalidContexts) {
					if (!context.isValid()) {
						continue;
					}
				}	
				// Contexts never used (timestamp zero or less) are left out, and save() relies on
				// this list, so they are not persisted. The result follows UXContext's natural
				// order.
				if (context.getLastUsedTimestamp() <= 0) {
					continue;
				}
				result.add(context);
			}
		}
		
		Collections.sort(result);
		return result;
	}
	
	public UXContext getDefaultContext()
	{
		return DEFAULT_CONTEXT;
	}

	public void connectionCreated(ConnectionController controller)
	{
		// Contexts restored earlier for this controller are told their state changed once the
		// connection exists.
		UXThreadModel model = controller.getThreadModel();
		model.addThreadModelListener(this);
		
		List<UXContext> contexts = listContexts();
		for (UXContext c : contexts) {
			if (c.isController(controller)) {
				fireContextStateChanged(c);
			}
		}
	}

	public void connectionDisposed(ConnectionController controller)
	{
		// Contexts for the disposed controller stay registered and are reported through
		// contextInitialized.
		UXThreadModel model = controller.getThreadModel();
		model.removeThreadModelListener(this);
		
		List<UXContext> contexts = listContexts();
		for (UXContext c : contexts) {
			if (c.isController(controller)) {
				fireContextInitialized(c);
			}
		}
	}

	public void currentConnectionChanged(ConnectionController previousController, ConnectionController currentController)
	{
		// With no current connection the default context loses both children; otherwise it gets
		// the connection context and the context of that connection's current thread, creating
		// them if needed. Listeners hear about it in both cases.
		if (currentController == null) {
			DEFAULT_CONTEXT.setChildContext(null, null);
		} else {
			UXContext cc = getCurrentConnectionContext(currentController, true);
			UXContext tc = getCurrentThreadContext(currentController, true);
			DEFAULT_CONTEXT.setChildContext(cc, tc);
		}
		
		fireDefaultContextChanged(DEFAULT_CONTEXT);
	}
	
	public void connectionModified(ConnectionController controller)
	{
		List<UXContext> contexts = listContexts();
		for (UXContext c : contexts) {
			if (c.isController(controller)) {
				fireContextStateChanged(c);
			}
		}
	}

	public void currentStackElementChanged(ConnectionController controller, UXThread currentElement)
	{
		// With create false an unknown thread yields the empty context, which
		// fireContextStateChanged then ignores.
		UXContext context = getThreadContext(currentElement, false);
		if (context != null) {
			fireContextStateChanged(context);
		}
	}

	public void currentThreadChanged(ConnectionController controller, UXThread currentThread)
	{
		// Only the controller the default context currently follows can rebind it; thread changes
		// on other connections are ignored here.
		if (controller == DEFAULT_CONTEXT.getController()) {
			UXContext cc = getConnectionContext(controller, true);
			UXContext tc = getThreadContext(currentThread, true);
			DEFAULT_CONTEXT.setChildContext(cc, tc);
			fireDefaultContextChanged(DEFAULT_CONTEXT);
		}
	}

	public void threadModelChanged(ConnectionController controller, IWorkManager work)
	{
		if (controller == DEFAULT_CONTEXT.getController()) {
			UXThreadModel model = controller.getThreadModel();
			UXThread currentThread = model.getCurrentThread();
			if (currentThread != null)
			{
				UXContext childContext = DEFAULT_CONTEXT.getChildThreadContext();
				UXThread childThread = childContext.getThread();
				
				// Rebinds only when the default context has no thread child or follows a different
				// identifier, so repeated model updates for the same thread fire no
				// defaultContextChanged.
				if (childContext.isEmptyContext() || (childThread == null) || childThread.getIdentifier() != currentThread.getIdentifier()) {
					UXContext cc = getConnectionContext(controller, true);
					UXContext tc = getThreadContext(currentThread, true);
					DEFAULT_CONTEXT.setChildContext(cc, tc);
					fireDefaultContextChanged(DEFAULT_CONTEXT);
				}
			}
		}
		
		// Every context of this controller gets a state-changed event whether or not the default
		// context was rebound.
		List<UXContext> contexts = listContexts();
		for (UXContext c : contexts) {
			if (c.isController(controller)) {
				fireContextStateChanged(c);
			}
		}
	}

	public void threadsChanged(ConnectionController controller, UXThread threads[])
	{
	}
			
	void fireContextInitialized(final UXContext context)
	{
		// Null and empty contexts produce no events. Each listener call goes through
		// Task.callOnAnotherThread, so listener code runs on another thread and never holds the
		// listener lock.
		if (context == null || context.isEmptyContext()) {
			return;
		}
		synchronized (mContextListeners) {
			for (final UXContextListener listener : mContextListeners) {
				Task.callOnAnotherThread(new Runnable()
				{
					public void run()
					{
						listener.contextInitialized(context);
					}
				});

			}
		}
	}
	
	void fireContextStateChanged(final UXContext context)
	{
		// Same scheduling as fireContextInitialized; used when a connection, thread model or color
		// of the context changes.
		if (context == null || context.isEmptyContext()) {
			return;
		}
		synchronized (mContextListeners) {	
			for (final UXContextListener listener : mContextListeners) {
				Task.callOnAnotherThread(new Runnable()
				{
					public void run()
					{
						listener.contextStateChanged(context);
					}
				});
			}
		}
	}
	
	private void fireDefaultContextChanged(final UXContext context)
	{
		if (context == null || context.isEmptyContext()) {
			return;
		}
		synchronized (mContextListeners) {	
			for (final UXContextListener listener : mContextListeners) {
				Task.callOnAnotherThread(new Runnable()
				{
					public void run()
					{
						listener.defaultContextChanged(context);
					}
				});
			}
		}
	}
	
	void fireContextAdded(final UXContext context)
	{
		if (context == null || context.isEmptyContext()) {
			return;
		}
		synchronized (mContextListeners) {	
			for (final UXContextListener listener : mContextListeners) {
				Task.callOnAnotherThread(new Runnable()
				{
					public void run()
					{
						listener.contextCreated(context);
					}
				});			
			}
		}
	}
	
	private void fireContextDisposed(final UXContext context)
	{
		if (context == null || context.isEmptyContext()) {
			return;
		}
		synchronized (mContextListeners) {	
			for (final UXContextListener listener : mContextListeners) {
				Task.callOnAnotherThread(new Runnable()
				{
					public void run()
					{
						listener.contextDisposed(context);
					}
				});			
			}
		}
	}
			
	/**
	 * Returns the associated context color for this context instance
	 */
	public RGB getContextRGB(UXContext context)
	{
		// Null, default and empty contexts are always white. A cached color wins; otherwise a
		// connection context gets a random palette color that is cached and saved, while an
		// execution context gets the uncached color for its thread kind. For example, a core
		// thread context with no set color shows BLUE lightened by 40.
		if (context == null || context.isDefaultContext() || context.isEmptyContext()) {
			return RGB_WHITE;
		}
		synchronized (mContexts) {
			RGB rgb = mContextColorMap.get(context);
			if (rgb == null) {
				rgb = RGB_WHITE;
				switch (context.getType()) {
					case None:
					case Default:
						rgb = RGB_WHITE;
						break;
					case Connection:
						rgb = findColor(context);
						break;
					case ExecutionContext:
						UXThread thread = context.getThread();
						if (thread != null) {
							switch (thread.getKind()) {
								case CORE:
									rgb = mDefaultCoreColor;
									break;	
								case USER_PROCESS:
									rgb = mDefaultProcessColor;
									break;
								case KERNEL_THREAD:
								case USER_THREAD:
									rgb = mDefaultThreadColor;
									break;
							}
						}
						break;
				}
			}		
			return rgb;
		}
	}
	
	/**
	 * Picks a random color for the context and caches it
	 * 
	 * @param context A connection context (not a thread context)
	 */
	private RGB findColor(UXContext context)
	{
		// A new Random per call, so two connections can receive the same palette color. The caller
		// holds the mContexts lock that guards this map write.
		Random r = new Random();
		RGB rgb = sContextColors[r.nextInt(sContextColors.length)];
		mContextColorMap.put(context, rgb);
		
		save();
		
		return rgb;
	}

	public void setContextColor(UXContext context, RGB rgb)
	{
		// Null arguments are ignored. The color replaces any cached or random one, listeners are
		// told, and the choice is saved.
		if (context == null || rgb == null) {
			return;
		}
		synchronized (mContexts) {
			mContextColorMap.put(context, rgb);
			fireContextStateChanged(context);
			save();
		}
	}
	
	public UXContext getContextByUniqueId(String contextId)
	{
		// Linear search by unique id; null or empty ids and misses return null, unlike the lookups
		// above, which return the empty context.
		if (contextId == null || contextId.isEmpty()) {
			return null;
		}
		synchronized (mContexts) {
			for (UXContext context : mContexts) {
				if (context.getUniqueId().equals(contextId)) {
					return context;
				}			
			}
		}
		return null;
	}
		
	/**
	 * volatile because load, resetViewContexts and save may run on different threads.
	 */
	volatile boolean mNoSave = false;
	
	void save()
	{
		// The flag is checked on the calling thread, but the XML is built later on another thread
		// from the state at that moment; failures are only logged.
		if (mNoSave) {
			return;
		}
		// Save in the background
		Task.callOnAnotherThread(new Runnable() {

			public void run()
			{
				try {
					XMLModel model = new XMLModel();
					String xml = model.saveState();
					DebuggerPlugin plugin = DebuggerPlugin.getInstance();
					if (plugin != null) {
						plugin.getPreferenceStore().setValue(M_PREFERENCE_SAVED_CONTEXTS, xml);
					}
				} catch (Exception ex) {
					DebuggerPlugin.log("Unable to save connection state", ex);
				}			
			}} );
	}

	/**
	 * Restore saved contexts and view bindings from preferences
	 */
	void load()
	{
		try {
			// Set before the plugin check so the finally block clears it on every path, including
			// the early return when no plugin exists. An empty preference string means nothing was
			// saved.
			mNoSave = true;
			DebuggerPlugin plugin = DebuggerPlugin.getInstance();
			if (plugin == null) {
				return;
			}
			String savedState = plugin.getPreferenceStore().getString(M_PREFERENCE_SAVED_CONTEXTS);
			if (!savedState.isEmpty()) {			
				XMLModel model = new XMLModel();
				model.readState(savedState);
			}
		} catch (Exception ex) {
			DebuggerPlugin.log("Unable to restore connection state", ex);
		} finally {
			mNoSave = false;
		}
	}
	
	class XMLModel extends SimpleXMLModel
	{
		private static final String M_ROOT = "contexts";
		
		private static final String M_VIEW = "view";		
		private static final String M_VIEWID_ATTR = "viewId";
		private static final String M_CONTEXTID_ATTR = "contextId";
		
		private static final String M_CONTEXT_TAG = "context";
		private static final String M_CONTEXT_COLOR_ATTR = "color";
						
		public XMLModel()
		{
			super(M_ROOT);
		}
		
		@Override
		protected void readState(XMLReader reader) throws Exception
		{
			// Reads nodes until the reader leaves the root element's region, passing over unknown
			// tags. Context tags come before view tags in saved output, so views can resolve their
			// context ids.
			final String marker = reader.getMarker();
			
			for (;; ) {		
				XMLNodeType nodeType = reader.next();
				if (nodeType == XMLNodeType.START_TAG) {
					final String tagName = reader.getName();
					if (M_CONTEXT_TAG.equals(tagName)) {
						processContextTag(reader);
					}
					else if (M_VIEW.equals(tagName)) {
						processViewTag(reader);
					}
				}
				if (!reader.withinMarker(marker)) {
					break;
				}
			}
		}
		
		private void processContextTag(XMLReader reader) throws Exception
		{
			// The color is packed by fromRGB, and 0, also the default when the attribute is
			// absent, counts as no color, so a saved pure black is not restored. Contexts for
			// which loadFromSavedState returns null are dropped.
			int rgbValue = reader.getAttributeAsInteger(M_CONTEXT_COLOR_ATTR, 0);
			String savedState = reader.readText();
			if (savedState == null || savedState.isEmpty()) {
				return;
			}
			UXContext context = UXContext.loadFromSavedState(savedState);
			if (context != null) {
				synchronized (mContexts) {
					mContexts.add(context);
					if (rgbValue != 0) {
						RGB rgb = toRGB(rgbValue);
						mContextColorMap.put(context, rgb);
					}
				}
				fireContextAdded(context);
			}
		}
		
		private void processViewTag(XMLReader reader)
		{
			String viewId = reader.getAttribute(M_VIEWID_ATTR);
			if (viewId == null || viewId.isEmpty()) {
				return;	
			}
			String contextId = reader.getAttribute(M_CONTEXTID_ATTR);
			if (contextId == null || contextId.isEmpty()) {
				return;	
			}
			// View must match an existing context
			UXContext context = getContextByUniqueId(contextId);
			if (context == null) {
				return;
			}
			synchronized (mContextsByView) {
				mContextsByView.put(viewId, context);
			}
		}
		
		@Override
		protected void saveState(XMLWriter writer) throws Exception
		{
			// Writes each context that has a last-used timestamp, invalid ones included, as a
			// context element with an optional color attribute and its encoded state as text.
			List<UXContext> contexts = listRecentContexts(true);
			for (UXContext context : contexts) {
				writer.startTag(M_CONTEXT_TAG);
				RGB rgb = null;
				synchronized (mContexts) {
					rgb = mContextColorMap.get(context);
				}
				if (rgb != null) {
					int value = fromRGB(rgb);
					writer.writeAttribute(M_CONTEXT_COLOR_ATTR, value);
				}
				writer.finishTag();
				String savedState = context.saveState();
				writer.writeEncodedData(savedState);
				writer.endTagEOL(M_CONTEXT_TAG, false);
			}
			
			// One view element per binding, written after all contexts so load can find them;
			// bindings to the default context are skipped.
			synchronized (mContextsByView) {
				for (String viewId : mContextsByView.keySet()) {
					UXContext context = mContextsByView.get(viewId);
					if (context == null) {
						continue;
					}
					if (context.isDefaultContext()) {
						continue;
					}
					writer.startTag(M_VIEW);
					writer.writeAttribute(M_VIEWID_ATTR, viewId);
					writer.writeAttribute(M_CONTEXTID_ATTR, context.getUniqueId());
					writer.finishTag();
					writer.endTagEOL(M_VIEW, false);		
				}
			}
		}
		
		int fromRGB(RGB rgb)
		{
			// Red goes in the low byte, then green, then blue: RGB(128, 0, 0) gives 128 and RGB(0,
			// 0, 255) gives 16711680.
			return rgb.blue << 16 | rgb.green << 8 | rgb.red;
		}
		
		 RGB toRGB(int rgbValue)
		{
			// Reverses fromRGB using only the low 24 bits: 16711680 decodes to red 0, green 0,
			// blue 255.
			return new RGB(rgbValue & 0xff, (rgbValue >> 8) & 0xff, (rgbValue >> 16) & 0xff);
		}
	}

	public RGB getDefaultCoreColor()
	{
		return mDefaultCoreColor;
	}

	public RGB getDefaultThreadColor()
	{
		return mDefaultThreadColor;
	}

	public RGB getDefaultProcessColor()
	{
		return mDefaultProcessColor;
	}
	
}
