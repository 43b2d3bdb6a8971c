package com.belbelio.debugger.views.common;

import java.util.ArrayList;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.MessagePage;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;

/**
 * A PageBookView whose pages are keyed by an anchor of type T taken from editor parts. Parts that
 * share an anchor share one page.
 */
public abstract class AbstractPagedView<T> extends PageBookView
{
	/** Default message to show on the page view when theres nothing to show. */
	private String mDefMsg;
	
	/** List of all pages */
	private ArrayList<PageBookViewPage<T>> mPages = new ArrayList<PageBookViewPage<T>>();
	
	/** The class used to instantiate pages */
	private Class<? extends PageBookViewPage<T>> mPageClass;
	
	/**
	 * Constructor
	 * @param defMessage the default message to show (see {@link MessagePage#setMessage}).
	 * @param pageClass the class used to instantiate pages (which should derive from {@link PageBookViewPage}). 
	 */
	protected AbstractPagedView(String defMessage, Class<? extends PageBookViewPage<T>> pageClass)
	{ 
		mDefMsg = defMessage; 
		mPageClass = pageClass;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.PageBookView#createDefaultPage(org.eclipse.ui.part.PageBook)
	 */
	@Override
	protected IPage createDefaultPage(PageBook book)
	{
		MessagePage page = new MessagePage();
		initPage(page);
		page.createControl(book);
		page.setMessage(mDefMsg);
		return page;
	}
	
	/**
	 * @return the default message set in the constructor.
	 */
	public String getDefaultMessage()
	{
	    return mDefMsg;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.PageBookView#doCreatePage(org.eclipse.ui.IWorkbenchPart)
	 */
	@Override
	protected PageRec doCreatePage(IWorkbenchPart part)
	{
		T anchor = getAnchorFromPart(part);
		if (anchor != null)
		{
			// Return an existing page if possible
			for (PageBookViewPage<T> page : mPages)
			{
				// The anchor match uses identity (==), not equals(). A reused page can end up in
				// several PageRecs.
				if (mPageClass.isInstance(page) && page.getAnchor() == anchor)
					return new PageRec(part, page);
			}
	
			// Create a new page from the referenced part
			PageBookViewPage<T> newPage = (PageBookViewPage<T>) part.getAdapter(mPageClass);
			if (newPage != null)
			{
				initPage(newPage);
				newPage.createControl(getPageBook());
				mPages.add(newPage);
				return new PageRec(part, newPage);
			}
		}
		// Source wasn't good enough
		return null;
	}
	
	@Override
	protected void doDestroyPage(IWorkbenchPart part, PageRec pageRecord)
	{
		mPages.remove(pageRecord.page);
		pageRecord.page.dispose();
		pageRecord.dispose();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.PageBookView#getBootstrapPart()
	 */
	@Override
	protected IWorkbenchPart getBootstrapPart()
	{
		IWorkbenchPage page = getSite().getPage();
		// The view starts from the active editor. With no workbench page there is no bootstrap
		// part.
		return page != null ? page.getActiveEditor() : null;
	}
	
	/**
	 * Extract the anchor of the page from a part. 
	 * @param part the part with the information
	 * @return the anchor, or <code>null</code> if the part doesn't provide one.
	 */
	protected abstract T getAnchorFromPart(IWorkbenchPart part);
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.PageBookView#isImportant(org.eclipse.ui.IWorkbenchPart)
	 */
	@Override
	protected boolean isImportant(IWorkbenchPart part)
	{
		// Only editors drive page switching; activating other views leaves the current page.
		return part instanceof IEditorPart;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.IPartListener#partBroughtToTop(org.eclipse.ui.IWorkbenchPart)
	 */
	@Override
	public void partBroughtToTop(IWorkbenchPart part)
	{
		// Treats bringing a part to the top as activating it, so the page follows the visible
		// editor.
		partActivated(part);
	}
	
	/**
	 * @return list of pages created by this page book view
	 */
	public ArrayList<PageBookViewPage<T>> getPages()
	{
		// Returns the live list, not a copy.
		return mPages;
	}
	
	/**
	 * @return the class used to instantiate pages
	 */
	public Class<? extends PageBookViewPage<T>> getPageClass()
	{
		return mPageClass;
	}
	
	/**
	 * Asks the syncable pages of all open paged views with the given identifier to synchronise with their anchors.
	 * @param viewID - the view identifier
	 */
	public static void syncAllPages(String viewID)
	{
		for (IViewPart viewPart : ViewUtils.getAllOpenViewsWithID(viewID))
		{
			if (viewPart instanceof AbstractPagedView<?>)
			{
				AbstractPagedView<?> pagedView = (AbstractPagedView<?>) viewPart;
				
				for (IPageBookViewPage viewPage : pagedView.getPages())
				{
					// Pages that are not SyncablePage are skipped.
					if (viewPage instanceof SyncablePage)
					{
						((SyncablePage) viewPage).syncWithAnchor();
					}
				}
			}
		}
	}
}
