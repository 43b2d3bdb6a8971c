/*
 * Decodes STM trace for the events view. process reads a block of captured bytes and feeds it byte
 * by byte into a nibble queue. It then runs the STM object generator, which pushes decoded objects
 * into an STMObjectFilter. The filter collects them as rows through an STMRowFactory. Its
 * postProcess then splits the rows into skipped, shown and trailing ones, using paging counters
 * inherited from Pager.EventFilter, and hands the shown rows to an STMEventModel.
 */
package com.belbelio.debugger.views.events;

import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.decoders.stm.STMObjectGenerator;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.ISTMObjectReceiver;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMObject;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMTimestamp;
import com.belbelio.debug.dtsl.decoders.stm.stpprotocol.STPNibbleQueue;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.views.events.stm.STMEventModel;
import com.belbelio.debugger.views.events.stm.STMObjectWrapper;
import com.belbelio.debugger.views.events.stm.STMRowFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class STMEventProcessor
    extends EventProcessor
{
    public STMEventProcessor(EventTraceSourceData eventTraceSourceData,
                             Configuration configuration)
    {
        super(eventTraceSourceData, configuration);
    }
    
    /**
     * Returns without output when no block is read, when the target is disconnected, or when the
     * monitor is cancelled; nothing reaches the receiver in those cases.
     */
    @Override
    protected void process(long startByte,
                           Pager.EventFilter receiver,
                           int numberOfBytesToRead,
                           IProgressMonitor monitor) throws DTSLException
    {
        /* Read data to process */
        DataBlock block = readBytes(startByte, numberOfBytesToRead, monitor);
        if (block == null)
            return;
        
        /* Abort if target disconnected */
        ConnectionController controller = getConfiguration().getController().getController();
        // Checked after the read, so a disconnect or cancel during readBytes stops decoding.
        if (!controller.isConnected() || monitor.isCanceled())
            return;
        
        /* Build up a nibble queue of data */
        STPNibbleQueue nibbleQueue = new STPNibbleQueue();
        for (byte b : block.getBytes())
        {
            // A fresh one-byte array per byte keeps the queue fed in stream order.
            byte[] data = new byte[1];
            data[0] = b;
            nibbleQueue.appendData(data);
        }
        
        /* Feed the nibble queue through the STM object generator */
        STMObjectGenerator m = new STMObjectGenerator(nibbleQueue, getConfiguration());
        // The receiver must be the STMObjectFilter built by getEventFilter; any other filter type
        // makes this cast throw ClassCastException.
        m.generate((STMObjectFilter)receiver);
        // Must follow generate, because the rows it walks are built during generate's write calls.
        receiver.postProcess();
    }
    
    @Override
    protected Pager.EventFilter getEventFilter()
    {
        return new STMObjectFilter(getConfiguration());
    }
    
    /**
     * Acts as both the generator's object sink and the pager's filter, so decoding and paging
     * share one object.
     */
    public static class STMObjectFilter
        extends Pager.EventFilter
        implements ISTMObjectReceiver
    {
        /**
         * Accumulates rows over all write calls until clear is called.
         */
        private STMRowFactory mFactory;
        
        private List<IEventRow> mDisplayedRows = new ArrayList<IEventRow>();
        /**
         * Holds one wrapper per run of consecutive shown rows backed by the same object.
         */
        private List<STMObjectWrapper> mDisplayedData = new ArrayList<STMObjectWrapper>();
        
        public STMObjectFilter(Configuration configuration)
        {
            mFactory = new STMRowFactory();
            mFactory.setConfiguration(configuration);
        }
        
        @Override
        public void clear()
        {
            // Resets the inherited state and then the factory and both lists, so a new pass starts
            // empty.
            super.clear();
            mFactory.clear();
            mDisplayedRows.clear();
            mDisplayedData.clear();
        }
        
        public List<STMObjectWrapper> getDisplayedData()
        {
            return mDisplayedData;
        }
        
        public List<IEventRow> getDisplayedRows()
        {
            return mDisplayedRows;
        }
        
        @Override
        public boolean write(STMObject stmObject)
        {
            mFactory.write(stmObject);
            // Always true, so every decoded object reaches the factory.
            return true;
        }

        /**
         * For example, with 2 rows to skip first, 3 to show, 1 to skip after and 8 rows: rows 0-1
         * are skipped, 2-4 shown, 5 post-skipped, and 6-7 counted as 2 extra post records.
         */
        @Override
        public void postProcess()
        {
            STMObjectWrapper lastObjectAdded = null;
            
            for (IEventRow row : mFactory.getRows())
            {
                if (mPreceedingRecordsSkipped < mPreceedingSkippedRecords)
                {
                    mPreceedingRecordsSkipped++;
                }
                else
                if (mRecordsShown < mRecordsToShow)
                {
                    STMObjectWrapper data = (STMObjectWrapper)row.getObject();
                    if (data != null)
                    {
                        STMTimestamp timestamp = data.mTimestamp;
                        if (timestamp != null)
                        {
                            // A value of 0 marks the first timestamp as unset, so only the first
                            // timestamped shown row sets it, while the last one always updates
                            // mLastTimestamp.
                            if (mFirstTimestamp == 0)
                            {
                                mFirstTimestamp = timestamp.getTime();
                            }
                            mLastTimestamp = timestamp.getTime();
                        }
                    }
                    
                    // Without a destination model the rows are only counted, not stored, so paging
                    // counters still advance.
                    if (mDestinationModel != null)
                    {
                        mDisplayedRows.add(row);
                        // Compares by reference, so a decoded object spanning several rows is
                        // added once; the same object shown again after a different one is added
                        // again.
                        if ((data != null) && ((lastObjectAdded == null) || (lastObjectAdded != data)))
                        {
                            mDisplayedData.add(data);
                            lastObjectAdded = data;
                        }
                    }
                    mRecordsShown++;
                }
                else
                {
                    if (mPostRecordsSkipped < mPostRecordsToSkip)
                        mPostRecordsSkipped++;
                    else
                        mExtraPostRecords++;
                }
            }
            
            // Only an STMEventModel destination receives the lists; other models get nothing from
            // this method.
            if (mDestinationModel instanceof STMEventModel)
                ((STMEventModel)mDestinationModel).setData(mDisplayedData, mDisplayedRows);
        }
    }
}
