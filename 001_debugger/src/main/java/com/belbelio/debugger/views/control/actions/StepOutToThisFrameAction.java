/*
 * Runs the target back out to the frame picked in a stack tree. The action listens to the viewer's
 * selection and enables itself only while one undisposed frame, not at position 0, is selected.
 * The stopped-state rules set in the constructor must also hold. On run it asks that frame's
 * controller to resume to the frame's stack element. The listener added in the constructor is
 * removed again in dispose.
 */
package com.belbelio.debugger.views.control.actions;

import com.belbelio.debugger.control.AbstractDebugAction;
import com.belbelio.debugger.control.ControllerStatePermissions;
import com.belbelio.debugger.plugin.DebuggerImages;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.control.model.UXStackNode;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Runs until execution returns to the stack frame selected in the viewer. Enabled for one
 * selected frame below the top one while the target is stopped.
 */
public class StepOutToThisFrameAction extends AbstractDebugAction implements ISelectionChangedListener {

	private final TreeViewer mViewer;

	public StepOutToThisFrameAction(TreeViewer viewer) {
		super(StepOutToThisFrameAction_LS.STEP_OUT_TO_THIS_FRAME, DebuggerPlugin.getImageDescriptor(DebuggerImages.DROP_TO_STACK_FRAME));
		mViewer = viewer;
		mViewer.addSelectionChangedListener(this);
		setEnablement(ControllerStatePermissions.PermissionState.CONSISTENT);
		setExecutionStateEnablement(ExecutionState.STOPPED);
		setEnabledDuringSemihosting(false);
		setDisabledWhenQueueNonEmpty(true);
	}

	/**
	 * @return the selected frame below the top of its stack, or null
	 */
	private UXStackNode getSelectedFrame() {
		// Called from the constructor of the superclass, before the viewer is set.
		if (mViewer == null || mViewer.getControl().isDisposed()) {
			return null;
		}
		IStructuredSelection selection = mViewer.getStructuredSelection();
		if (selection.size() == 1 && selection.getFirstElement() instanceof UXStackNode) {
			UXStackNode frame = (UXStackNode) selection.getFirstElement();
			// Only positions above 0 qualify. A node that is already disposed is rejected even
			// while it is still selected.
			if (frame.getPosition() > 0 && !frame.isDisposed()) {
				return frame;
			}
		}
		return null;
	}

	@Override
	public void run() {
		// The selection is read again at run time. A frame that was deselected or disposed since
		// the last enablement update makes run do nothing.
		UXStackNode frame = getSelectedFrame();
		if (frame != null) {
			frame.getController().commands().resumeToHere(frame.getStackElement());
		}
	}

	@Override
	protected void updateEnablement() {
		super.updateEnablement();
		// The superclass checks connection and execution state first. The selection can only
		// narrow that result and never enables the action on its own.
		if (isEnabled() && getSelectedFrame() == null) {
			setEnabled(false);
		}
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		updateEnablement();
	}

	@Override
	public void dispose() {
		mViewer.removeSelectionChangedListener(this);
		super.dispose();
	}
}
