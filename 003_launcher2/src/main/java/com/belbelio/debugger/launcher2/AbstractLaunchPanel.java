/*
 * Provides a base SWT panel for launch configuration pages that forwards dirty-state changes to
 * the listener it was built with. The apply, initialize and enablement hooks do nothing here, and
 * the execution-parameters query returns null, so a panel that does not override them contributes
 * nothing to the configuration.
 */
package com.belbelio.debugger.launcher2;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class AbstractLaunchPanel extends Composite implements IDirtyListener {
    private IDirtyListener mDirtyListener;

    static final int INSET = 3;

    public AbstractLaunchPanel(Composite parent, IDirtyListener listener) {
        super(parent, SWT.NONE);
        mDirtyListener = listener;
    }

    public AbstractLaunchPanel(Composite parent, IDirtyListener listener, int style) {
        super(parent, style);
        mDirtyListener = listener;
    }

    @Override
    public void makeDirty(boolean dirty) {
        // A panel built with a null listener accepts dirty notifications but drops them, so it can
        // be nested without a parent to report to.
        if (mDirtyListener != null)
            mDirtyListener.makeDirty(dirty);

    }

    public void performApply(ILaunchConfigurationWorkingCopy config) {

    }

    public void initializeFrom(ILaunchConfiguration config) throws CoreException {

    }

    public void updateEnablement(IExecutionState executionState) {

    }

    /**
     * Gets the string to be used for the <code>IProcess</code> label.
     * @return the string to be passed to IProcess
     */
    public String getExecutionParameters() {
        return null;
    }
}
