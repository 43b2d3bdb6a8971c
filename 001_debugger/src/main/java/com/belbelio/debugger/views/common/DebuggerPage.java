/*
 * Base for the pages shown in a DebuggerPagedView; each page is anchored to one UXContext and
 * listens to UXContextManager from construction until dispose. createControl builds a fixed frame:
 * a ContextWidget bar above a client composite that has a BusyHelper, and the subclass fills that
 * client area through createPage. Context events are forwarded to the widget on the display
 * thread. Busy state, status and error messages are kept on the page and pushed to the owning
 * view. warnOfContentChange flags the view when the page's content changes while its view is
 * hidden.
 */
package com.belbelio.debugger.views.common;

import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.control.UXContextListener;
import com.belbelio.debugger.control.UXContextManager;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.widget.BusyHelper;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * {@link Page} class used by PageBookView paged views
 */
public abstract class DebuggerPage extends Page implements PageBookViewPage<UXContext>, UXContextListener
{
    private DebuggerPagedView mView;
    
    private UXContext         mContext;
    private Image             mErrorImage       = null;
    private Image             mStatusImage      = null;
    private String            mStatusMessage    = null;
    private String            mErrorMessage     = null;

    private Composite         mControl;
    private ContextWidget     mContextControl;
    private boolean           mAutoOpen = false;
    /**
     * True only for the span of createControl. It is declared volatile because the runnable in
     * warnOfContentChange, executed through UITask, reads it.
     */
    volatile boolean          mCreatingControl = false;
    
    private BusyHelper        mBusyHelper;    

    public DebuggerPage(UXContext context, DebuggerPagedView view)
    {
        super();
        mContext = context;
        mView    = view;
        // Registering here means the page receives context events even before createControl.
        // dispose removes it again, so a page that is never disposed stays referenced by the
        // manager.
        UXContextManager.getInstance().addContextListener(this);
    }

    @Override
    public void createControl(Composite parent)
    {
        mCreatingControl = true;
        
        mControl = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(mControl);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(mControl);

        mContextControl = new ContextWidget(mControl, SWT.NONE);
        mContextControl.setView(mView);
        // Narrows the context widget by the view's context type: connection-oriented views offer
        // only connection contexts, execution-context-oriented views only execution contexts, and
        // other types leave it unrestricted.
        switch(mView.getContextType())
        {
        case CONNECTION_ORIENTED:
            mContextControl.setConnectionContextsOnly(true);
            break;
        case EXECUTION_CONTEXT_ORIENTED:
            mContextControl.setExecutionContextsOnly(true);
            break;
        default:
            break;        	
        }
        GridDataFactory.fillDefaults().grab(true, false).applyTo(mContextControl);
        // Fills the widget with the view's bound context straight away instead of waiting for the
        // next context event.
        internalUpdateContext();

        Composite clientComposite = new Composite(mControl, SWT.NONE);
        // The BusyHelper is created only here. Until createControl has run, setBusyControl,
        // addBusyControl and setBusyState leave busy state unchanged, getBusyState returns null
        // and isBusy returns false.
        mBusyHelper = new BusyHelper(clientComposite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(clientComposite);
        GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(clientComposite);

        createPage(clientComposite);

        mCreatingControl = false;
    }

    public void setBusyControl(Control control)
    {
        if (mBusyHelper!=null)
            mBusyHelper.setControl(control);
    }
    
    public void addBusyControl(Control control)
    {
        if (mBusyHelper!=null)
            mBusyHelper.addControl(control);
    }

    public abstract void createPage(Composite parent);
    
    public abstract void updateActionEnablement();

    @Override
    public void contextCreated(UXContext context)
    {
        // Ignore event
    }

    @Override
    public void contextDisposed(UXContext context)
    {
        // Ignore event
    }

    @Override
    public void contextInitialized(UXContext context)
    {
        updateContext();
    }

    @Override
    public void contextStateChanged(UXContext context)
    {
        updateContext();
    }

    @Override
    public void defaultContextChanged(UXContext context)
    {
        updateContext();
    }


    /**
     * The widget update is queued on the workbench display with asyncExec, so it runs on the UI
     * thread whichever thread delivered the event. With no running workbench the event is dropped.
     */
    private void updateContext()
    {
        if (!PlatformUI.isWorkbenchRunning()) return;
        
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                internalUpdateContext();
            }
        });
    }


    void internalUpdateContext()
    {
    	// Covers both the time before createControl and the time after the widget is disposed,
    	// since a queued update can run after the page is gone.
    	if (mContextControl!=null && !mContextControl.isDisposed())
    		mContextControl.setContext(getView().getBoundContext());
    }
    
    public Control getControl()
    {
        return mControl;
    }

    /**
     * Set busy state for the page. If page is active in a view, also update
     * page busy state in the view.
     */
    public void setBusyState(BusyHelper.BusyState state)
    {
        if (mBusyHelper!=null)
            mBusyHelper.setState(state);

        // Only the page currently shown in the view changes the view's busy indicator, so a busy
        // page that is not shown does not mark the view busy.
        if (mView != null && mView.getCurrentPage()==this)
        {
            mView.showPageBusy(state==BusyHelper.BusyState.BUSY);
        }
    }

    public BusyHelper.BusyState getBusyState()
    {
        BusyHelper.BusyState state = null;
        if (mBusyHelper!=null)
            state = mBusyHelper.getState();
        return state;
    }

    
    /** 
     * Return the context this page is anchored to.
     * 
     * @return The context for this page.
     */
    @Override
    public UXContext getAnchor()
    {
        return mContext;
    }

    
    public IExecutionContext getExecutionContext()
    {
        return mContext.getExecutionContext();
    }

    
    public DebuggerPagedView getView()
    {
        return mView;
    }

    public boolean isBusy()
    {
        if (mBusyHelper!=null)
            return (mBusyHelper.getState()==BusyHelper.BusyState.BUSY);
        else
            return false;
    }
    
    @Override
    public void dispose()
    {
        // The listener is removed and the view reference cleared after Page.dispose. setStatus,
        // setErrorStatus and setFocus use the view, so they must not be called after dispose.
        super.dispose();
        UXContextManager.getInstance().removeContextListener(this);
        mView = null;
    }


    /**
     * Returns the view ID for the page. This is the secondary ID for multi-instance views or
     * the main ID for other views. Returns null if the page has no view.
     */
    public String getViewID()
    {
        if (mView == null) return null;
        IViewSite viewSite = mView.getViewSite();
        String id = viewSite.getSecondaryId();
        if (id != null) return id;
        return viewSite.getId();
    }

    public void setStatus(Image image, String message )
    {
        // Keeps the status so that setFocus can restore it, then shows it in the view at once.
        mStatusImage = image;
        mStatusMessage = message;
        
        mView.setStatus(mStatusImage, mStatusMessage);
    }
    
    public void setErrorStatus(Image image, String message)
    {
        mErrorImage = image;
        mErrorMessage = message;
        
        mView.setErrorStatus(mErrorImage, mErrorMessage);
    }

    public void setFocus()
    {
        // Reapplies this page's stored status and error message, replacing whatever another page
        // of the same view last set.
        mView.setStatus(mStatusImage, mStatusMessage);
        mView.setErrorStatus(mErrorImage, mErrorMessage);
        
        mControl.setFocus();
    }

    
    public void setAutoOpen(boolean autoOpen)
    {
        mAutoOpen = autoOpen;
    }

    public boolean isAutoOpen()
    {
        return mAutoOpen;
    }
    
    protected void warnOfContentChange()
    {
        final IPageSite site = getSite();
        if (site==null) return;
        Runnable run = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The warning is given only when the view is hidden and, for an auto-open
                    // page, autoActivate returned null. Because the condition short-circuits,
                    // autoActivate is tried only for a hidden, auto-open page outside
                    // createControl.
                    if (getSite().getPage().isPartVisible(getView()) == false
                        && mCreatingControl == false  // Don't warn if we are creating the control. Otherwise a warning might pop up immediately if a page is open but inactive.
                        && (isAutoOpen() == false
                        || (DebuggerPagedView.autoActivate(getViewID(), getSite().getPage()) == null) ))
                    {
                        IWorkbenchSiteProgressService service = site.getService(IWorkbenchSiteProgressService.class);
                        if (service!=null)
                            service.warnOfContentChange();
                    }
                }
                catch (PartInitException e)
                {
                    // A PartInitException from the visibility check or autoActivate is logged, and
                    // no warning is given.
                    DebuggerPlugin.log(e);
                }
            }
        };

        // The check runs through a UITask named after the concrete page class. The site is read
        // before this, so a page without a site returns without scheduling anything.
        new UITask(run, getClass().getCanonicalName()).execute();
    }
}
