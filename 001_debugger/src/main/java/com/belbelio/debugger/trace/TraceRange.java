/*
 * Holds one user-defined address range for trace recording and moves it through a status
 * lifecycle. The constructor or setExpressions marks a range PENDING when it has expressions.
 * evaluateExpressions resolves those expressions to start and end addresses and moves the range to
 * PENDING2, or to ERROR on failure. registerWithSources then hands the addresses to every core
 * trace source and keeps the ID each source returns, so the range can be found and cleared later.
 * disconnect and reconnect return the range to PENDING so its addresses are resolved again. Only
 * the expressions and the enabled flag are persisted as XML.
 */
package com.belbelio.debugger.trace;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.IARMCoreTraceSource;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.variables.Value;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.utility.io.XMLWriter;
import com.belbelio.eclipse.toolkit.utility.text.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.graphics.Image;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A user-defined range of addresses controlling trace recording
 */
public class TraceRange implements Comparable<TraceRange>
{

    /**
     * Element name written by write and the only node name that read accepts.
     */
    static private final String TAG = "TraceRange";

    static final private String ENABLED = "enabled";
    static final private String END_EXPRESSION = "endExpression";
    static final private String START_EXPRESSION = "startExpression";
    static final private String EMPTY_STRING = ""; //$NON-NLS-1$

    /** Whether trace range should be used */
    private boolean mEnabled = true;


    /** we will need an entry for each core in the Trace Sources. */
    static class SourceIDEntry
    {
        IARMCoreTraceSource mSource;
        int mID;

        public SourceIDEntry(IARMCoreTraceSource source, int id)
        {
            mSource = source;
            mID = id;
        }

        /**
         * True only when the source matches and the ID is equal, so the same ID from a different
         * source does not count.
         */
        public boolean matches(IARMCoreTraceSource aSource, int aID)
        {
            return matches(aSource) && (aID == mID);
        }

        /**
         * Checks identity first, then equals. mSource is dereferenced here, so a registered entry
         * is expected to have a non-null source.
         */
        public boolean matches(IARMCoreTraceSource aSource)
        {
            return ((aSource == mSource) || mSource.equals(aSource));
        }

        @Override
        public String toString()
        {
            return new StringBuilder("Source:").append(mSource.toString()).append(" ID:").append(mID).toString(); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Resolved end address. It stays null until evaluateExpressions succeeds, and is cleared again
     * by setExpressions or by a failed evaluation.
     */
    private IAddress mEnd = null;

    private String mEndExpression = EMPTY_STRING;

    /**
     * Resolved start address, with the same lifetime as mEnd; registration and the hex part of
     * getText both need the two addresses together.
     */
    private IAddress mStart = null;

    private String mStartExpression = EMPTY_STRING;

    /** When created by debugger interface rather than user */
    private boolean mNonuser = false;

    /**
     * Owning model. It supplies order values and is notified through rangeModified after
     * user-visible changes.
     */
    private final TraceRangeModel mModel;

    /**
     * Trace range IDs assigned by each trace source.
     */
    private ArrayList<SourceIDEntry> mSourceIDs = null;

    private TraceStatus mStatus = TraceStatus.NEW;

    /**
     * Message attached by setError or setWarning. getStatusString only shows it for the ERROR or
     * WARNING status.
     */
    private String mErrorMessage;

    /**
     * Sort key used by compareTo, taken from the model when the range is constructed and again
     * each time it is re-enabled.
     */
    private int mOrder;

    private TraceRange()
    {
        this(null, null, null, true);
    }

    /**
     * Constructor initialises an empty range
     *
     * @param model
     *            model containing the range
     */
    public TraceRange(TraceRangeModel model)
    {
        this(model, null, null, true);
    }

    /**
     * Constructor initialises the range
     *
     * @param model
     *            model containing the range
     * @param startExpression
     * @param endExpression
     * @param enabled if the trace is enabled initially
     */
    public TraceRange(TraceRangeModel model, String startExpression,
        String endExpression, boolean enabled)
    {
        if (model == null)
        {
            throw new IllegalArgumentException();
        }

        mModel = model;
        // The order is fixed here, before any expressions are applied, so every new range gets its
        // position from the model at creation.
        mOrder = mModel.getNextOrder();

        if (startExpression != null)
        {
            mStartExpression = startExpression;
        }

        if (endExpression != null)
        {
            mEndExpression = endExpression;
        }

        mEnabled = enabled;

        // A range starts as NEW unless both expressions are non-empty. Null arguments were turned
        // into empty strings above, so a range read with a missing attribute stays NEW.
        if ((mStartExpression.length() > 0) && (mEndExpression.length() > 0))
        {
            setStatus(TraceStatus.PENDING);
        }
    }

    public String getEndExpression()
    {
        return mEndExpression;
    }

    /**
     * Returns a marker image only for ERROR and WARNING; every other status shows no image.
     */
    public Image getImage()
    {
        switch (getStatus())
        {
            case ERROR:
            {
                return DebuggerPlugin.getImage("TraceError.png"); //$NON-NLS-1$
            }

            case WARNING:
            {
                return DebuggerPlugin.getImage("TraceWarning.png"); //$NON-NLS-1$
            }

            default:
            {
                return null;
            }
        }

    }

    public String getStartExpression()
    {
        return mStartExpression;
    }

    public TraceStatus getStatus()
    {
        return mStatus;
    }

    public String getText()
    {
        // For example, expressions "main" and "exit" resolved to 0x8000 and 0x8100 give "main -
        // exit (0x00008000 - 0x00008100)". The hex part is only added once both addresses are
        // known.
        String tmp = String.format("%s - %s", mStartExpression, mEndExpression); //$NON-NLS-1$
        String format = " (0x%08X - 0x%08X)"; //$NON-NLS-1$

        if ((mStart != null) && (mEnd != null))
        {
            tmp += String.format(format, mStart.getAddress(), mEnd.getAddress());
        }

        return tmp;
    }

    public boolean isEnabled()
    {
        return mEnabled;
    }

    public void setEnabled(boolean enabled)
    {
        if (mEnabled != enabled)
        {
            mEnabled = enabled;

            if (enabled)
            {
                // Re-enabling takes a fresh order value from the model, so the range's position
                // under compareTo changes.
                mOrder = mModel.getNextOrder();

                // CONNECTED is dropped back to PENDING2 because registerWithSources does nothing
                // for a range that is already CONNECTED; this lets the next registration run
                // again.
                if (getStatus() == TraceStatus.CONNECTED)
                {
                    setStatus(TraceStatus.PENDING2);
                }
            } else
            {
                // Disabling clears an ERROR or WARNING by going back to the furthest state the
                // range had reached. It becomes PENDING2 if the addresses are resolved, PENDING if
                // only the expressions are set, and NEW otherwise. A CONNECTED range keeps its
                // status here.
                if ((getStatus() == TraceStatus.WARNING)
                    || (getStatus() == TraceStatus.ERROR))
                {
                    if ((mStartExpression.length() > 0)
                        && (mEndExpression.length() > 0))
                    {
                        if ((mStart != null) && (mEnd != null))
                        {
                            setStatus(TraceStatus.PENDING2);
                        } else
                        {
                            setStatus(TraceStatus.PENDING);
                        }
                    } else
                    {
                        setStatus(TraceStatus.NEW);
                    }
                }
            }

            notifyModel(true);
        }
    }

    private void notifyModel(boolean updateTrace)
    {
        mModel.rangeModified(this, updateTrace);
    }

    public void setExpressions(String startExpression, String endExpression)
    {
        // Setting expressions directly marks the range as user-owned again, whatever created it.
        setNonuser(false);

        mStartExpression = startExpression;
        mEndExpression = endExpression;
        // The status becomes PENDING even if either string is empty, unlike the constructor, and
        // the old addresses are discarded so stale values are never registered.
        setStatus(TraceStatus.PENDING);
        mStart = null;
        mEnd = null;

        notifyModel(true);
    }

    /**
     * Update trace range with actual addresses
     */
    public boolean evaluateExpressions(IDebugService debugService, IExecutionContext context)
    {
        // Only a PENDING range is evaluated. The result is true only when both addresses were
        // resolved in this call, and false for any other status or for a failure.
        boolean addressChange = false;

        if (getStatus() == TraceStatus.PENDING)
        {
            try
            {
                // convert start and end expressions to addresses
                Value s_expV = debugService.evaluateExpression(context,
                    mStartExpression, false);
                IAddress s_expV_adr = debugService.getValueService().getValueAsAddress(
                    context, s_expV);

                // mStart is stored before the end expression is evaluated; if either evaluation
                // throws, both addresses are cleared and the status becomes ERROR.
                mStart = s_expV_adr;

                Value e_expV = debugService.evaluateExpression(context,
                    mEndExpression, false);
                IAddress e_expV_adr = debugService.getValueService().getValueAsAddress(
                    context, e_expV);

                mEnd = e_expV_adr;

                setStatus(TraceStatus.PENDING2);
                addressChange = true;
            } catch (DebugException e)
            {
                mStart = null;
                mEnd = null;
                setException(e);
            }
        }

        return addressChange;
    }

    public void registerWithSources(ArrayList<IARMCoreTraceSource> traceSources)
    {
        // Nothing happens unless the range is enabled and both addresses are resolved; the status
        // does not have to be PENDING2.
        if (mEnabled && (mStart != null) && (mEnd != null))
        {
            // The message is cleared before any new warning or error is set, so a successful
            // registration leaves no old message behind.
            mErrorMessage = null;

            if (traceSources.isEmpty())
            {
                this.setWarning(TraceRange_LS.NO_TRACE_SOURCES);
            }
            else
            {
                if (mStatus != TraceStatus.CONNECTED)
                {
                    // Any earlier registrations are cleared first, so each source ends up with
                    // exactly one ID for this range.
                    deregisterWithSources();
                    // CONNECTED is set before the loop so that a failure inside it, which sets
                    // ERROR, is the status left in place.
                    setStatus(TraceStatus.CONNECTED); // assume OK

                    for (IARMCoreTraceSource source : traceSources)  // not empty
                    {
                        try
                        {
                            int id = source.addTraceRange(mStart.getAddress(),
                                mEnd.getAddress());
                            addSourceID(source, id);
                        } catch (DTSLException e)
                        {
                            // On the first failing source the status becomes ERROR, every source
                            // already registered in this pass is cleared, and the remaining
                            // sources are skipped.
                            setException(e);
                            deregisterWithSources();
                            break;
                        }
                    }
                }
            }
        }
    }

    private void setException(Exception e)
    {
        // The exception's localized message becomes the error text, and the status becomes ERROR.
        setError(e.getLocalizedMessage());
    }

    public String getErrorMessage()
    {
        return mErrorMessage;
    }

    public void setError(String string)
    {
        mErrorMessage = string;
        setStatus(TraceStatus.ERROR);
    }

    public void setWarning(String string)
    {
        mErrorMessage = string;
        setStatus(TraceStatus.WARNING);
    }

    /** Deregister from sources */
    public void deregisterWithSources()
    {
        if (mSourceIDs != null)
        {
            for (SourceIDEntry entry : mSourceIDs)
            {
                try
                {
                    entry.mSource.clearTraceRange(entry.mID);
                } catch (DTSLException e)
                {
                	// only log, and carry on with the remaining sources
                	DebuggerPlugin.log(e);
                }
            }

            // The list is dropped even when some clearTraceRange calls failed, so later
            // registration always starts from an empty set.
            mSourceIDs.clear();
            mSourceIDs = null;
        }
    }

    /**
     * Disconnect so will reconnect to trace source
     */
    public void disconnect()
    {
        // Every status except NEW and DISCONNECTED moves to DISCONNECTED. Source registrations and
        // resolved addresses are left as they are.
        switch (getStatus())
        {
            case CONNECTED:
            case DELETED:
            case ERROR:
            case PENDING:
            case PENDING2:
            case WARNING:
            {
                // disconnect
                setStatus(TraceStatus.DISCONNECTED);
                mErrorMessage = null;

                // Passes false as the model's updateTrace flag, unlike the other notifying
                // methods.
                notifyModel(false);
                break;
            }

            default:
            {
                break;
            }
        }
    }

    /**
     * Reconnect to a trace source
     */
    public void reconnect()
    {
        if (getStatus() == TraceStatus.DISCONNECTED)
        {
            // Going back to PENDING makes the next evaluateExpressions call resolve the addresses
            // again, before the range can be registered once more.
            setStatus(TraceStatus.PENDING);
            notifyModel(true);
        }
    }

    /**
     * Forgets the source IDs without calling clearTraceRange on the sources.
     */
    public void clearSources()
    {
        if (mSourceIDs != null)
        {
            mSourceIDs.clear();
            mSourceIDs = null;
        }
    }

    /**
     * Copies every attribute of the node into a name-to-value map; names that are not present
     * return null from the map.
     */
    private static HashMap<String, String> getAttributes(Node node)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        NamedNodeMap nodeAttributes = node.getAttributes();
        int nodeMapLen = nodeAttributes.getLength();

        for (int i = 0; i < nodeMapLen; ++i)
        {
            Node item = nodeAttributes.item(i);
            String key = item.getNodeName();
            String value = item.getNodeValue();
            map.put(key, value);
        }

        return map;
    }

    /**
     * Writes one empty element holding the expressions and the enabled flag. Status, addresses,
     * order and source IDs are not persisted.
     */
    public void write(XMLWriter xmlWriter)
    {
        xmlWriter.startTag(TAG);
        xmlWriter.writeAttribute(START_EXPRESSION, mStartExpression);
        xmlWriter.writeAttribute(END_EXPRESSION, mEndExpression);
        xmlWriter.writeAttribute(ENABLED, Boolean.toString(mEnabled));
        xmlWriter.finishEmptyTagEOL();
    }

    static public TraceRange read(TraceRangeModel model, Node node)
    {
        String nodeName = node.getNodeName();

        // Returns null for any node whose name is not TAG. Otherwise the new range gets a fresh
        // order, and becomes PENDING if both expressions are present.
        if (nodeName.equals(TAG))
        {
            HashMap<String, String> attributes = getAttributes(node);
            String startExpression = attributes.get(START_EXPRESSION);
            String endExpression = attributes.get(END_EXPRESSION);
            String string = attributes.get(ENABLED);
            boolean enabled = NumberUtils.getBoolean(string);

            return new TraceRange(model, startExpression, endExpression,
                enabled);
        }

        return null;
    }

    public String getStatusString()
    {
        String str = getStatus().toString();

        // For example, an ERROR status with message "bad address" gives the status name followed
        // by ": bad address". Other statuses show only the status name.
        if ((getStatus() == TraceStatus.ERROR) || (getStatus() == TraceStatus.WARNING))
        {
            if (mErrorMessage != null)
            {
                str += ": " + mErrorMessage; //$NON-NLS-1$
            }
        }

        return str;
    }

    /**
     * @return a text representation of the range
     */
    @Override
    public String toString()
    {
        return getText() + " " + getStatusString() + " " + mOrder; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Maintain current trace order
     */
    public int compareTo(TraceRange t)
    {
        // Orders by mOrder ascending. For example, ranges with orders 3 and 5 compare as 3 - 5 =
        // -2, so the first one sorts earlier.
        return mOrder - t.mOrder;
    }

    /**
     * Looks for an entry registered with this exact source and ID pair; the result is false when
     * the range is not registered at all.
     */
    public boolean matches(IARMCoreTraceSource source, int id)
    {
        if (mSourceIDs != null)
        {
            for (SourceIDEntry entry : mSourceIDs)
            {
                if (entry.matches(source, id))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Compares both expressions exactly, so neither case nor whitespace is ignored.
     */
    public boolean matches(String start, String end)
    {
        if (mStartExpression.equals(start) && mEndExpression.equals(end))
        {
            return true;
        }

        return false;
    }

    public boolean hasSource(IARMCoreTraceSource source)
    {
        if (mSourceIDs != null)
        {
            for (SourceIDEntry entry : mSourceIDs)
            {
                if (entry.matches(source))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Duplicates are not checked; registerWithSources avoids them by deregistering before it adds
     * any IDs.
     */
    public void addSourceID(IARMCoreTraceSource source, int id)
    {
        if (mSourceIDs == null)
        {
            mSourceIDs = new ArrayList<SourceIDEntry>();
        }

        mSourceIDs.add(new SourceIDEntry(source, id));
    }

    public void setStatus(TraceStatus newState)
    {
        mStatus = newState;
    }

    public boolean isNonuser()
    {
        return mNonuser;
    }

    public void setNonuser(boolean nonuser)
    {
        mNonuser = nonuser;
    }
}
