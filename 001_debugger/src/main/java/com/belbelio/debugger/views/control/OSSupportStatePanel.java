/*
 * Shows, as two labels, the operating-system name and support state of whichever connection is
 * current. It follows the connection manager's current-connection changes and moves its listener
 * registration to that connection's support-state manager. Every refresh after construction is
 * posted to the UI thread and skipped once the panel is disposed.
 */
package com.belbelio.debugger.views.control;

import com.belbelio.debug.core.interfaces.target.operatingsystem.OSSupportStateChangedEvent;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.IConnectionListener;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.widget.Colors;

import java.text.MessageFormat;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * This widget shows the OS support state, coloured red when disabled, blue
 * when enabled and dark grey otherwise, along with the name of the OS, or a
 * placeholder name if it's not provided.
 */
public class OSSupportStatePanel extends Composite implements OSSupportStateManager.IOSSupportStateListener,
		IConnectionListener {

	/**
	 * mOSName holds the name followed by ": ", and mState holds the state text, which is the label
	 * that gets coloured.
	 */
	private Label mOSName, mState;
	/**
	 * The manager of the current connection, or null; the panel is registered as a listener only
	 * on this one.
	 */
	private OSSupportStateManager mStateManager;

	public OSSupportStatePanel(Composite parent) {
		super(parent, SWT.NONE);

		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(this);
		mOSName = new Label(this, SWT.NONE);
		GridDataFactory.fillDefaults().applyTo(mOSName);
		mState = new Label(this, SWT.NONE);
		GridDataFactory.fillDefaults().applyTo(mState);

		// The panel subscribes before reading the current connection, so a switch that happens
		// after the read is still delivered through currentConnectionChanged.
		ConnectionManager connectionManager = ConnectionManager.getInstance();
		connectionManager.addConnectionListener(this);
		ConnectionController controller = connectionManager.getCurrentConnection();
		if (controller != null) {
			mStateManager = controller.getOSSupportStateManager();
			if (mStateManager != null)
				mStateManager.addSupportStateListener(this);
		}
		// Closing the view disposes this panel through its parent, so both registrations end then.
		addDisposeListener(event -> {
			connectionManager.removeConnectionListener(this);
			setStateManager(null);
		});
		// Called directly because SWT widgets are built on the UI thread, so the constructor is
		// already there.
		updateLabels();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// The height is fixed at 16 pixels, and the width simply echoes the caller's hint.
		return new Point(wHint, 16);
	}

	/**
	 * Unregisters from the old manager first so the panel never listens to two managers, then
	 * posts a refresh, since connection callbacks may arrive off the UI thread.
	 */
	private void setStateManager(OSSupportStateManager stateManager) {
		if (mStateManager != null) {
			mStateManager.removeSupportStateListener(this);
		}
		mStateManager = stateManager;
		if (mStateManager != null) {
			mStateManager.addSupportStateListener(this);
		}
		updateLabelsInUIThread();
	}

	/**
	 * Must run on the UI thread because it touches the labels directly.
	 */
	void updateLabels() {
		OSSupportStateChangedEvent.OSSupportState state = null;
		String osName = null;
		// state is assigned only when a manager exists; a null manager or null state shows the
		// placeholder text with an empty state label.
		if (mStateManager == null
				|| (state = mStateManager.getOSSupportState()) == null) {
			mOSName.setText(OSSupportStatePanel_LS.NO_OS_STATE);
			mState.setText("");
			mOSName.setToolTipText(OSSupportStatePanel_LS.NO_STATE_TOOLTIP);
			mState.setToolTipText(OSSupportStatePanel_LS.NO_STATE_TOOLTIP);
		} else {
			osName = mStateManager.getOsName();
			String osText;
			// A null or empty name shows the placeholder name, while the tooltip below is still
			// formatted with the raw name.
			if (osName == null || osName.isEmpty()) {
				osText = OSSupportStatePanel_LS.NO_OS_NAME + ": ";
			} else {
				osText = osName + ": ";
			}
			mOSName.setText(osText);
			mOSName.setToolTipText(MessageFormat.format(
					OSSupportStatePanel_LS.NAME_TOOLTIP, osName));
			mState.setText(state.toString());
			mState.setToolTipText(MessageFormat.format(
					OSSupportStatePanel_LS.STATE_TOOLTIP, state.toString()));
			switch (state) {
			case DISABLED:
				mState.setForeground(Colors.getSystemRed());
				break;
			case ENABLED:
				mState.setForeground(Colors.getSystemBlue());
				break;
			default:
				mState.setForeground(Colors.getSystemDarkGray());
			}
		}
		// Relays out the panel because the label texts, and so their widths, have just changed.
		layout();
	}

	@Override
	public void osSupportStateChanged() {
		updateLabelsInUIThread();
	}

	private void updateLabelsInUIThread() {
		UITask.callOnUIThread(new Runnable() {
			public void run() {
				// The panel may be disposed before the posted runnable runs, and updating a
				// disposed widget would fail.
				if (!OSSupportStatePanel.this.isDisposed())
					updateLabels();
			}
		});
	}

	@Override
	public void connectionCreated(ConnectionController controller) {
	}

	@Override
	public void connectionDisposed(ConnectionController controller) {
	}

	@Override
	public void currentConnectionChanged(ConnectionController previous,
			ConnectionController next) {
		// A null next connection clears the manager, which leaves the panel showing its
		// placeholder text.
		if (next != null){
			setStateManager(next.getOSSupportStateManager());
		}
		else{
			setStateManager(null);
		}
	}

	@Override
	public void connectionModified(ConnectionController controller) {
	}
}
