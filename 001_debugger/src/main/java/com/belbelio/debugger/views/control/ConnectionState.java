/*
 * Holds the run button state for one connection, seeded from the launch configuration's
 * stopAtExpression attribute and changeable later through the setter.
 */
package com.belbelio.debugger.views.control;

import com.belbelio.debugger.control.ConnectionController;

import org.eclipse.core.runtime.CoreException;

public class ConnectionState

{
    private ConnectionController mController;

    /**
     * 0 by default, 1 when the configuration stops at "main", 2 when it stops at "*$ENTRYPOINT";
     * volatile so a value set on one thread is seen by readers on another.
     */
    private volatile int mRunButtonState = 0;

    public ConnectionState (ConnectionController controller)
    {
        mController = controller;

        // A null controller, a missing configuration or a CoreException while reading it all leave
        // the state at 0.
        try {
            if (mController != null && mController.getConfigurationData().hasConfig()) {
                String expression = mController.getConfigurationData().getAttribute("stopAtExpression", (String)null); //$NON-NLS-1$
                if (expression != null) {
                    if (expression.equals("main")) { //$NON-NLS-1$
                        mRunButtonState = 1;
                    }
                    else if (expression.equals("*$ENTRYPOINT")) { //$NON-NLS-1$
                        mRunButtonState = 2;
                    }
                }
            }
        }
        catch (CoreException ex) {
        }
    }

    public int getRunButtonState ()
    {
        return mRunButtonState;
    }

    public void setRunButtonState (final int runButtonState)
    {
        mRunButtonState = runButtonState;
    }
}
