/*
 * Renders the stack group node for one thread among several, with the thread's identifier in the
 * label. The label text is passed to StackGroupNode at construction, and update rebuilds the full
 * styled text from the UXThread in mContext on each refresh. That text holds the core execution
 * status and, when the context carries an OS state property, the context's id and any OS state
 * that disagrees with the core status. getContext returns the same thread, so inherited methods
 * such as select and fetchChildren act on it.
 */
package com.belbelio.debugger.views.control.model;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.execution.IExecutionStatus;
import com.belbelio.debug.core.interfaces.properties.PropertyException;
import com.belbelio.debug.core.interfaces.target.operatingsystem.ExecutionContextProperties;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IOSExecutionContextState;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.control.UXThread_LS;
import com.belbelio.eclipse.toolkit.widget.Colors;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;

public class MultiThreadStackGroupNode extends StackGroupNode
{
    /**
     * The thread this node stands for; it is set once in the constructor and read by update and
     * getContext.
     */
    private UXThread mContext;

    public MultiThreadStackGroupNode(IControlNode parent, UXThread context)
    {
        // With identifier 3 the label is STACKNODE followed by " (#3)"; update builds the same
        // text again rather than reading it back.
        super(parent, StackGroupNode_LS.STACKNODE + " (#" + context.getIdentifier() + ")");

        mContext = context;
    }

    @Override
    public void update(ViewerCell cell)
    {
        StyledString ss = new StyledString();

        String text = StackGroupNode_LS.STACKNODE + " (#" + mContext.getIdentifier() + ")";

        // The current thread's node uses the main style and every other node the gray style; the
        // background set at the end follows the same test.
        if (isCurrent())
            ss.append(text, getMainStyle());
        else
            ss.append(text, getGrayStyle());

        IOSExecutionContextState osState = null;

        IExecutionContext executionContext = mContext.getExecutionContext();

        IExecutionStatus status = mContext.getExecutionStatus();

        try
        {
            // The OS state is read only if the context has properties that hold the OS state
            // entry; a PropertyException or DebugException leaves osState null, and the OS part of
            // the label is then left out.
            osState = (executionContext.getContextProperties() != null) && executionContext.getContextProperties().contains(ExecutionContextProperties.OS_EXEC_CONTEXT_STATE) ? (IOSExecutionContextState) executionContext.getContextProperties().getProperty(ExecutionContextProperties.OS_EXEC_CONTEXT_STATE) : null;
        }
        catch (PropertyException e)
        {
        }
        catch (DebugException e)
        {
        }

        // The core status text is always appended after the label, whether or not an OS state was
        // found.
        String coreState = UXThread.printExecutionStatus(mContext.getController(), status);

        String threadState = null;

        if (osState != null)
        {
            // The OS label is lower-cased before it is compared with the OS_STATE constants.
            String rawThreadState = osState.getLabel().toLowerCase();

            // Process the state
            if (status != null)
            {
                // An OS state is shown only when it contradicts the core status: a running thread
                // the OS reports dead, or a stopped thread the OS reports running or dead; every
                // other combination, or a null status, leaves threadState null.
                if (status.isRunning())
                {
                    if (rawThreadState.equals(UXThread.OS_STATE_DEAD))
                        threadState = UXThread_LS.OS_DEAD;
                }
                else if (status.isStopped())
                {
                    if (rawThreadState.equals(UXThread.OS_STATE_RUNNING))
                        threadState = UXThread_LS.OS_RUNNING;
                    else if (rawThreadState.equals(UXThread.OS_STATE_DEAD))
                        threadState = UXThread_LS.OS_DEAD;
                }
            }
        }

        ss.append(" ").append(coreState, getStateStyle());

        if (osState != null)
        {
            ss.append(" (", getGrayStyle());

            String idType = null;

            // A core gets the DEVICE prefix, while kernel threads, user processes and user threads
            // get PID; any other kind shows the bare number.
            switch (executionContext.getKind())
            {
                case CORE:
                    idType = UXThread_LS.DEVICE;
                    break;
                case KERNEL_THREAD:
                case USER_PROCESS:
                case USER_THREAD:
                    idType = UXThread_LS.PID;
                    break;
                default:
                    break;
            }

            if (idType != null)
                ss.append(idType, getGrayStyle()).append(" ");

            // For a stopped user thread with id 1234 that the OS reports running, the gray tail
            // reads " (PID 1234 running)", with the localized PID and running texts in place of
            // those words.
            ss.append(Long.toString(executionContext.getIdentifier()), getGrayStyle());

            if (threadState != null)
                ss.append(" ").append(threadState, getGrayStyle());

            ss.append(")", getGrayStyle());
        }

        // Text and style ranges come from the same StyledString, so each range colors the
        // characters it was appended with.
        cell.setText(ss.toString());
        cell.setStyleRanges(ss.getStyleRanges());
        cell.setImage(getImage());
        cell.setBackground(isCurrent() ? getAltInstructionHighlight() : Colors.getSystemWhite());
    }

    /**
     * Returns the thread given to the constructor, so calls to getContext on this node, including
     * those from inherited methods, use that thread.
     */
    @Override
    public UXThread getContext()
    {
        return mContext;
    }
}
