/*
 * Menu action that switches the control view's thread presentation, using its own label text as
 * the value passed to the view.
 */
package com.belbelio.debugger.views.control.actions;

import com.belbelio.debugger.views.control.ControlView;

import org.eclipse.jface.action.Action;

public class ThreadPresentationAction extends Action {
	
	private ControlView mView;
	private String mPresentationText;


	public ThreadPresentationAction(String text, ControlView view) {
		super(text, 32);
		this.mView = view;
		this.mPresentationText = text;
	}
	
	@Override
	public void run() {
		mView.setThreadPresentation(mPresentationText);
	}
}
