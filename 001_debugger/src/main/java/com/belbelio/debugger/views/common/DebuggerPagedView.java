package com.belbelio.debugger.views.common;

import com.belbelio.debugger.control.ConfigurationData;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.control.UXContextListener;
import com.belbelio.debugger.control.UXContextManager;
import com.belbelio.debugger.plugin.DebuggerHelp;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.utility.io.FilePath;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.widget.BusyTabHelper;
import com.belbelio.eclipse.toolkit.widget.SettableTitleImage;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.PageBook;

/**
 * Paged view whose pages are keyed by UXContext. Each context gets a DummyPart that stands in as
 * the workbench part, so the base paged view can open and close one page per context.
 */
public abstract class DebuggerPagedView extends AbstractPagedView<UXContext> implements SettableTitleImage, UXContextListener
{
	// DESIGN NOTES:
	//
	// Views can be connection oriented 
	//     i.e. the source of information is connection specific (Registers, Symbols, Image Load, Traces, etc).
	//     or execution context oriented (Disassembly, Callstack, Watch, etc).
	// A mechanism should be available to handle both cases.
	//
	// This class extends the handling to include execution oriented
	// views to understand a more detailed context and open tabs on execution context
	// basis.
	//
	// As these things can't be mixed, a mechanism exists to control this.

	private static final String ATTRIBUTE_TAG_SEPERATOR = ":";
	
	public enum ContextType
	{
		CONNECTION_ORIENTED,
		EXECUTION_CONTEXT_ORIENTED,
		BOTH,
	}
	

	/**
	 * Holds one DummyPart per context, so the same context always maps to the same part object.
	 * All access synchronizes on the map itself because context callbacks can arrive on threads
	 * other than the UI thread.
	 */
	HashMap<UXContext, DummyPart> mMap = new HashMap<UXContext, DummyPart>();

	private String mHelpId;

	private BusyTabHelper mBusyHelper;

	private IAction mNewViewAction;
	
	/**
	 * Static, so the set is shared by all views. Each id is auto-opened at most once for the life
	 * of the class, even if the user later closes the view.
	 */
	private static HashSet<String> mAutoOpenedViewIds = new HashSet<String>();

	/**
	 * Static, shared by all views. Each id is auto-activated at most once.
	 */
	private static HashSet<String> mAutoActivateViewIds = new HashSet<String>();
	

	protected DebuggerPagedView(String sDefMsg, Class<? extends DebuggerPage> pageClass, String sHelpId)
	{
		super(sDefMsg, pageClass);
		mHelpId = sHelpId;

		// The listener is registered here and removed again in dispose().
		UXContextManager manager = UXContextManager.getInstance();
		manager.addContextListener(this);
	}

	ContextType mContextType = ContextType.CONNECTION_ORIENTED;
	boolean mIsOpenOnClosedConnection = false;
	

	@Override
	public void setInitializationData(IConfigurationElement cfig, String propertyName, Object data)
	{
		Image img = null;
		String path = cfig.getAttribute("icon");
		if (path != null && !path.isEmpty())
		{
			String leafname = FilePath.getLeafName(path);
			img = DebuggerPlugin.getImage(leafname);
		}
		if (img == null)
		{
			img = DebuggerPlugin.getImage("Debugger.png");
		}

		// The busy helper exists only from here on. Before this, showPageBusy does nothing.
		mBusyHelper = new BusyTabHelper(this, img, 750);
		super.setInitializationData(cfig, propertyName, data);
	}

	@Override
	public void setTitleImage(Image titleImage)
	{
		super.setTitleImage(titleImage);
	}

	@Override
	public void setPartName(String partName)
	{
		super.setPartName(partName);
	}

	// These methods allow this class to get to the view id and name.
	protected abstract String getViewId();

	protected abstract String getViewName();
	
	private final static String[] sEmptyAttributeKeys = new String[0];


	// Subclasses of this can override this and provide a set of attribute keys 
	// used to store per view instance persistent object attributes.
	// Upon closing a view, we will then cleanup any of these attributes.
	// e.g. view position, datatype, etc.
	protected String[] getPerViewAttributeKeys()
	{
		return sEmptyAttributeKeys;
	}

	
	// This is how client find this tag.
	public final String getPerViewAttributeTag(String attributeKey)
	{
		// Make sure the caller is using a valid key.
		boolean validKey = validKey(attributeKey);
		if (!validKey)
		{
			System.out.println("Missing attribute key in DebuggerPagedView subclass.  Please fix before shipping.");
			System.out.println("Subclass = " + getClass().getName());
			System.out.println("Missing Key = " + attributeKey);
		}
		
		// Find unique view id
		String viewId = getViewId();
		
		// Build full attribute tag
		IViewSite site = getViewSite();
		String viewInstId = site.getSecondaryId();
		
		String fullAttributeName;
		if (viewInstId == null)
		{
			fullAttributeName = viewId + ATTRIBUTE_TAG_SEPERATOR + attributeKey;
		}
		else
		{
			fullAttributeName = viewId + ATTRIBUTE_TAG_SEPERATOR + attributeKey + ATTRIBUTE_TAG_SEPERATOR + viewInstId;
		}
		
		return fullAttributeName;
	}


	/**
	 * The key must be listed by getPerViewAttributeKeys(). A null key throws NullPointerException
	 * if any keys are declared.
	 */
	private boolean validKey(String attributeKey)
	{
		String[] keys = getPerViewAttributeKeys();
		for (String key : keys)
		{
			if (attributeKey.equals(key))
			{
				return true;
			}
		}
		
		// Didn't find it.
		return false;
	}

	
	/**
	 * Nothing is cleared while the workbench is shutting down, so the attributes persist. Only
	 * secondary instances (non-null secondary id) are cleared, and only in the current
	 * connection's configuration data.
	 */
	private void cleanupPerViewAttributeData()
	{
		boolean isClosing = PlatformUI.getWorkbench().isClosing();
		if (!isClosing)
		{
			try
			{
				IViewSite site = getViewSite();
				String viewInstId = site.getSecondaryId();
				if (viewInstId != null)
				{
					ConnectionManager cmgr = ConnectionManager.getInstance();
					ConnectionController controller = cmgr.getCurrentConnection();
					if (controller != null)
					{
						ConfigurationData configurationData = controller.getConfigurationData();
						if (configurationData != null)
						{
							String[] keys = getPerViewAttributeKeys();
							for (String key : keys)
							{
								String fullKey = getPerViewAttributeTag(key);
								configurationData.setAttribute(fullKey, (String) null);
							}
						}
					}
				}
			}
			catch (CoreException e)
			{
				DebuggerPlugin.log(e);
			}
		}
	}
	

	// We store the context; the page itself is only opened once the UI is available.
	public void setBoundContext(UXContext context)
	{
		UXContextManager manager = UXContextManager.getInstance();
		String name = getPartName();
		
		// Only take action if the context is actually changing.
		UXContext oldContext = manager.getContextByView(name);
		if (oldContext != context)
		{
			if (oldContext != null)
			{
				oldContext.removeFollower(this);
			}
			if (context != null)
			{
				context.addFollower(this);
			}
			manager.setContextByView(name, context);
		}
		updateContext();
	}


	/**
	 * Looked up by part name. Returns null when nothing is bound.
	 */
	public UXContext getBoundContext()
	{
		UXContextManager manager = UXContextManager.getInstance();
		String name = getPartName();
		UXContext context = manager.getContextByView(name);
		return context;
	}

	
	public void setContextType(ContextType contextOrientation)
	{
		mContextType = contextOrientation;
	}
	

	public ContextType getContextType()
	{
		return mContextType;
	}


	public void setOpenOnClosedConnection(boolean openOnClosedConnection)
	{
		mIsOpenOnClosedConnection = openOnClosedConnection;
	}


	public boolean isOpenOnClosedConnection()
	{
		return mIsOpenOnClosedConnection;
	}


	/**
	 * A null or invalid context never opens a page.
	 */
	boolean shouldOpen(UXContext ctx)
	{
		if (ctx != null && ctx.isValid())
		{
			ConnectionController controller = ctx.getController();
			return shouldOpen(controller);
		}
		else
		{
			// Can't allow the views to open up if we don't have
			// a valid context/controller.
			return false;
		}
		
	}
	
	boolean shouldOpen(ConnectionController controller)
	{
		// Open a tab if the connection is connected, or if this view
		// opens on closed connections.

		if (controller != null)
		{
			boolean isConnected = controller.isConnected();
			if (isOpenOnClosedConnection() || isConnected)
			{
				return true;
			}
		}
		
		// We don't have a connection controller, or the connection is not
		// connected and this view doesn't open on closed connections.
		// Don't create the tab.
		return false;
	}


	@Override
	public void dispose()
	{
		// Cleanup runs first, while the view site is still usable. The bound context is also
		// resolved before super.dispose().
		cleanupPerViewAttributeData();
		UXContextManager.getInstance().removeContextListener(this);
		if (mBusyHelper != null)
		{
			mBusyHelper.dispose();
		}
		UXContext context = getBoundContext();
		if (context != null)
		{
			context.removeFollower(this);
		}
		super.dispose();
	}

	@Override
	protected UXContext getAnchorFromPart(IWorkbenchPart part)
	{
		if (part instanceof DummyPart)
		{
			DummyPart dPart = (DummyPart) part;
			UXContext anchor = dPart.mContext;
			return anchor;
		}
		return null;
	}

	@Override
	protected IWorkbenchPart getBootstrapPart()
	{
		UXContext boundContext = getBoundContext();
		UXContext context = getActualContext(boundContext);
		boolean shouldOpen = shouldOpen(context);
		if (shouldOpen)
		{
			// Shares mMap with openPage, so bootstrapping and later opening reuse the same part
			// for a context.
			DummyPart result = null;
			synchronized (mMap)
			{
				result = mMap.get(context);
				if (result == null)
				{
					result = new DummyPart(context, this);
					mMap.put(context, result);
				}
			}
			return result;
		}
		else
		{
			return super.getBootstrapPart();
		}
	}

	@Override
	protected boolean isImportant(IWorkbenchPart part)
	{
		return part instanceof DummyPart;
	}

	void removePage(final DummyPart part)
	{
		// Closing must happen on the UI thread. The busy indicator is cleared before the page is
		// closed.
		UITask.callOnUIThread(new Runnable()
		{
			@Override
			public void run()
			{
				showPageBusy(false);
				partClosed(part);
			}
		});
	}

	@Override
	public void partActivated(IWorkbenchPart part)
	{
		super.partActivated(part);

		// The busy indicator follows whichever page is now current.
		IPage currentPage = getCurrentPage();
		if (currentPage instanceof DebuggerPage)
		{
			DebuggerPage page = (DebuggerPage) currentPage;
			showPageBusy(page.isBusy());
		}
		else
		{
			showPageBusy(false);
		}
	}

	@Override
	public void partDeactivated(IWorkbenchPart part)
	{
		super.partDeactivated(part);
		showPageBusy(false);
	}

	/**
	 * This method is called when the view is created
	 */
	@Override
	public void createPartControl(Composite parent)
	{
		IViewSite site = getViewSite();
		if (site != null)
		{
			// Set first because the bound context is keyed by part name.
			setPartName(ViewUtils.createPartName(site));
		}

		// This will create the tab if data is available for the default context.
		updateContext();
		createActions();
		createToolBar();
		createMenuBar();

		// Set the title image from the view's icon and register the help context.
		IConfigurationElement cfgElem = getConfigurationElement();
		// Unlike setInitializationData, this has no fallback image when the icon attribute is
		// missing.
		String largeIcon = cfgElem.getAttribute("icon");
		String iconFileName = FilePath.getLeafName(largeIcon);
		setTitleImage(DebuggerPlugin.getImage(iconFileName));
		DebuggerHelp.register(parent, mHelpId);

		super.createPartControl(parent);
	}

	private void createToolBar()
	{
	}

	private void createActions()
	{
		// The label comes from a localized pattern with the view name as argument {0}.
		mNewViewAction = new CreateViewAction(MessageFormat.format(DebuggerPagedView_LS.CREATE_VIEW, getViewName()), getViewId());
	}

	protected void createMenuBar()
	{
		IViewSite site = getViewSite();
		IActionBars actionBars = site.getActionBars();
		IMenuManager menu = actionBars.getMenuManager();

		menu.add(mNewViewAction);
		menu.add(new Separator());
		menu.update(true);
	}

	public void showBusy(boolean busy)
	{
		// Busy state is shown per page through showPageBusy; this method always throws.
		throw new UnsupportedOperationException();
	}

	public void showPageBusy(boolean busy)
	{
		if (mBusyHelper != null)
		{
			mBusyHelper.showBusy(busy);
		}
	}

	public void setStatus(Image statusicon, String message)
	{
		IViewSite site = getViewSite();
		IActionBars actionBars = site.getActionBars();
		IStatusLineManager status = actionBars.getStatusLineManager();
		status.setMessage(statusicon, message);
	}

	public void setErrorStatus(Image statusicon, String message)
	{
		IViewSite site = getViewSite();
		IActionBars actionBars = site.getActionBars();
		IStatusLineManager status = actionBars.getStatusLineManager();
		status.setErrorMessage(statusicon, message);
	}

	@Override
	public void contextCreated(UXContext context)
	{
		// This is strickly informational at this time.
	}

	@Override
	public void contextDisposed(UXContext context)
	{
		DummyPart part = null;
		// The mapping is removed under the lock. The page is closed on the UI thread only if the
		// page book still exists.
		synchronized (mMap)
		{
			part = mMap.remove(context);
		}
		if (part != null && isAvailable())
		{
			removePage(part);
		}
	}

	@Override
	public void contextInitialized(final UXContext context)
	{
		// Closes the page for the context and drops its part. contextStateChanged also uses this
		// to close a page.
		UITask.callOnUIThread(new Runnable()
		{
			@Override
			public void run()
			{
				DummyPart part = null;
				synchronized (mMap)
				{
					part = mMap.remove(context);
					if (isAvailable())
					{
						showPageBusy(false);
						partClosed(part);
					}
				}
			}
		});
	}
	
	@Override
	public void defaultContextChanged(UXContext context)
	{
		// Only views bound to the default context follow a change of default.
		UXContext bound = getBoundContext();
		if (bound != null && bound.isDefaultContext())
		{
			updateContext();
		}
	}

	protected void updateContext()
	{
		// Posted to the UI thread. The bound context is resolved when the task runs, not when it
		// is posted, and nothing happens if the page book is missing or disposed.
		UITask.callOnUIThread(new Runnable()
		{
			@Override
			public void run()
			{
				UXContext bound = getBoundContext();
				UXContext realContext = getActualContext(bound);
				if (isAvailable())
				{
					openPage(realContext);
				}
			}
		});
	}

	@Override
	public void contextStateChanged(UXContext context)
	{
		// Only need to handle it if this is the bound context.
		if (isAvailable() && isActualBoundContext(context))
		{
			if (shouldOpen(context))
			{
				updateContext();
			}
			else
			{
				// Close the page for this context.
				contextInitialized(context);
			}
		}
	}

	
	private boolean isActualBoundContext(UXContext context)
	{
		UXContext realContext = getActualContext(context);
		UXContext realBoundContext = getActualContext(getBoundContext());
		if (realContext == realBoundContext)
		{
			return true;
		}
		return false;
	}
	

	// Translates the default global context (which the manager returns) to the
	// child context matching this view's context type, to be used as the anchor context.
	// Other contexts are returned unchanged.
	// The callers must do further checking to determine if what is returned is valid.
	UXContext getActualContext(UXContext rawContext)
	{
		UXContext context = rawContext;
		
		if (context != null && context.isDefaultContext())
		{
			switch (mContextType)
			{
				case BOTH:
					context = context.getChildThreadOrConnectionContext();
					break;
	
				case CONNECTION_ORIENTED:
					context = context.getChildConnectionContext();
					break;
					
				case EXECUTION_CONTEXT_ORIENTED:
					context = context.getChildThreadContext();
					break;
			}
		}
		
		return context;
	}
	
	

	@Override
	protected IPage createDefaultPage(PageBook book)
	{
		UXContextManager manager = UXContextManager.getInstance();
		UXContext empty = manager.getEmptyContext();

		// Create a message page.
		DebuggerMessagePage page = new DebuggerMessagePage(empty, this);
		initPage(page);
		page.createControl(book);
		page.setMessage(getDefaultMessage());

		return page;
	}

	/**
	 * Runs on the UI thread. It creates or reuses the part, and activating it makes the base view
	 * show that context's page.
	 */
	void openPage(UXContext context)
	{
		DummyPart part = null;
		synchronized (mMap)
		{
			part = mMap.get(context);
			if (part == null)
			{
				part = new DummyPart(context, this);
				mMap.put(context, part);
			}
		}
		partActivated(part);
	}

	/**
	 * False before the page book is created and after it is disposed.
	 */
	boolean isAvailable()
	{
		if (getPageBook() == null || getPageBook().isDisposed())
		{
			return false;
		}
		return true;
	}


	/**
	 * Minimal IWorkbenchPart: every method is a no-op or returns null. Only its context and
	 * getAdapter matter.
	 */
	class DummyPart implements IWorkbenchPart
	{
		UXContext mContext;

		private DebuggerPagedView mView;

		DummyPart(UXContext context, DebuggerPagedView view)
		{
			mContext = context;
			mView = view;
		}

		public DebuggerPagedView getView()
		{
			return mView;
		}

		@Override
		public void addPropertyListener(IPropertyListener listener)
		{}

		@Override
		public void createPartControl(Composite parent)
		{}

		@Override
		public void dispose()
		{}

		@Override
		public IWorkbenchPartSite getSite()
		{
			return null;
		}

		@Override
		public String getTitle()
		{
			return null;
		}

		@Override
		public Image getTitleImage()
		{
			return null;
		}

		@Override
		public String getTitleToolTip()
		{
			return null;
		}

		@Override
		public void removePropertyListener(IPropertyListener listener)
		{}

		@Override
		public void setFocus()
		{}

		@Override
		public Object getAdapter(Class adapter)
		{
			DebuggerPagedView view = DebuggerPagedView.this;
			// Returns null when this view should not open for the context, so no page is provided.
			boolean shouldOpen = view.shouldOpen(mContext);
			
			// We are not connected.  Return null instead of a valid page.
			if (!shouldOpen)
			{
				return null;
			}
			
			Object result = Platform.getAdapterManager().getAdapter(this, adapter);
			return result;
		}

		@Override
		public String toString()
		{
			return mContext.toString();
		}
	}


	@Override
	public String toString()
	{
		Class<?> pageClass = getPageClass();
		String simpleName = pageClass.getSimpleName();
		return String.format("DebuggerPagedView for %s", simpleName);
		
	}
	
	/**
	 * The id is recorded only after showView succeeds, so a failed attempt can be retried.
	 * VIEW_CREATE creates the view without activating it. Returns true only on the first open.
	 */
	public static boolean autoOpen(String viewId, IWorkbenchPage page) throws PartInitException
	{
		synchronized(mAutoOpenedViewIds)
		{
			if (!mAutoOpenedViewIds.contains(viewId))
			{
				int mode = IWorkbenchPage.VIEW_CREATE;
				page.showView(viewId, (String)null, mode);
				mAutoOpenedViewIds.add(viewId);
				return true;
			}
			return false;
		}
	}


	public static boolean autoOpen(String viewId) throws PartInitException
	{
		// Uses the active page of the active workbench window.
		IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = win.getActivePage();
		return autoOpen(viewId, page);
	}


	/**
	 * A null id returns null. VIEW_ACTIVATE brings the view to the front, and later calls for the
	 * same id return null.
	 */
	public static IViewPart autoActivate(String viewId, IWorkbenchPage page) throws PartInitException
	{
		if (viewId != null)
		{
			synchronized(mAutoActivateViewIds)
			{
				if (!mAutoActivateViewIds.contains(viewId))
				{
					int mode = IWorkbenchPage.VIEW_ACTIVATE;
					IViewPart part = page.showView(viewId, (String)null, mode);
					mAutoActivateViewIds.add(viewId);
					return part;
				}
				return null;
			}
		}
		return null;
	}


	public static IViewPart autoActivate(String viewId) throws PartInitException
	{
		IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = win.getActivePage();
		return autoActivate(viewId, page);
	}
	

}
