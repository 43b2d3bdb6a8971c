package com.belbelio.debugger.views.common;

import com.belbelio.eclipse.toolkit.plugin.ToolkitPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * A simple action for passing up to workbench page show view.
 */
public class CreateViewAction extends Action {
	private String mViewID;
	/**
	 * Create a simple action to open the passed view ID.
	 * @param title
	 *   The name descriptor of the action.
	 * @param viewID
	 *   ID to pass up to window showView.
	 */
	public CreateViewAction(String title, String viewID) {
		// Uses the workbench's shared new-wizard icon.
		super(title, PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_NEW_WIZARD));
		mViewID = viewID;
	}
	
	@Override
	public void run() {
		// Opens and activates the view. A view that fails to initialise is logged rather than
		// thrown.
		try {
			ViewUtils.showView(mViewID, IWorkbenchPage.VIEW_ACTIVATE);
		} catch (PartInitException e) {
			ToolkitPlugin.log(e);
		}
	}
}
