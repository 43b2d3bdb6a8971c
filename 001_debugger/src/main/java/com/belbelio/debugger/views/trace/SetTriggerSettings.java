/*
 * A debug command that applies a new post-trigger capture size to the current trace capture, then
 * sets or clears a trigger address on the current trace source. It returns null when there is no
 * connection or no capture. Otherwise it returns the same settings object it was given, updated
 * with any new trigger ID.
 */
package com.belbelio.debugger.views.trace;

import com.belbelio.debug.dtsl.IARMCoreTraceSource;
import com.belbelio.debug.dtsl.ITraceCapture;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.trace.AbstractTraceCommand;
import com.belbelio.text.FormattedException;

/**
 * Command for modifying trigger settings for a current trace capture source.
 */
public class SetTriggerSettings extends AbstractDebugCommand<TraceSettings> {

    /**
     * Creates an instance.
     *
     * @param context UX context
     * @param newSettings settings
     */
    public SetTriggerSettings(UXContext context, TraceSettings newSettings)
    {
        super(true, true, true);

        mUXContext   = context;
        // The controller is captured at construction; execute uses it only to check for a
        // connection.
        mController  = context.getController();
        mNewSettings = newSettings;
    }

    /**
     * Executes the command.
     */
    @Override
    protected TraceSettings execute() throws FormattedException, NoConnection
    {
        if (!mController.isConnected())
            return null;

        ITraceCapture traceCapture = AbstractTraceCommand.getTraceCapture(mUXContext);
        if (traceCapture == null)
            return null;

        IARMCoreTraceSource traceSource = AbstractTraceCommand.getTraceSource(mUXContext);
        // Without a trace source, nothing is changed on the capture, but the settings are still
        // returned as given.
        if (traceSource != null) {
            traceCapture.setPostTriggerCaptureSize (mNewSettings.mPostTriggerCaptureSize);

            if (mNewSettings.mTriggerSet) {
                // The ID from the source is written back into the caller's settings object, so a
                // later clear can name this trigger.
                mNewSettings.mTriggerID = traceSource.addTriggerAddress(mNewSettings.mTriggerAddress);
            }
            else {
                traceSource.clearTrigger(mNewSettings.mTriggerID);
            }
        }

        return mNewSettings;
    }

    private final ConnectionController mController;
    private final TraceSettings        mNewSettings;
    private final UXContext            mUXContext;
}
