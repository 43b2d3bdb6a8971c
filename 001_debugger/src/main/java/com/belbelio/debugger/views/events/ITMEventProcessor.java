/*
 * Decodes a block of ITM trace bytes into messages and turns them into rows for the events view.
 * process reads the bytes and sets each configured master's port encodings on a MessageFactory. It
 * then runs an ITMTraceDecoder over the data, and the factory hands decoded messages to the
 * ITMMessageFilter, which builds rows through an ITMRowFactory. postProcess then applies the
 * pager's skip and show counts and pushes the displayed messages, rows and timestamps into an
 * ITMEventModel.
 */
package com.belbelio.debugger.views.events;

import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.events.itm.IMessageFactoryListener;
import com.belbelio.debugger.events.itm.ITMTraceDecoder;
import com.belbelio.debugger.events.itm.Message;
import com.belbelio.debugger.events.itm.MessageFactory;
import com.belbelio.debugger.views.events.itm.ITMEventModel;
import com.belbelio.debugger.views.events.itm.ITMRowFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;

public class ITMEventProcessor extends EventProcessor
{
	public ITMEventProcessor(EventTraceSourceData traceData, Configuration configuration)
    {
	    super(traceData, configuration);
    }
	
	protected void process(long startPos, Pager.EventFilter passOn, int size, IProgressMonitor monitor) throws DTSLException
	{
		DataBlock dataBlock = readBytes(startPos, size, monitor);
		// Nothing is decoded when the read yields no block, and the filter's postProcess is not
		// run.
		if (dataBlock == null) {
			return;
		}
		
		MessageFactory factory = new MessageFactory();
		for (MasterChannelSet masterSet : getConfiguration().listMasters()) {
			for (int port : masterSet.listPorts()) {
				// BINARY and TEXT both map to RAW, and TAE maps to ENCODED; an encoding not listed
				// leaves null for that port.
				com.belbelio.debugger.events.itm.MessageFactory.Encoding encoding = null;
				switch (masterSet.getEncoding()) {
    				case BINARY: encoding = com.belbelio.debugger.events.itm.MessageFactory.Encoding.RAW; break;
    				case TEXT: encoding = com.belbelio.debugger.events.itm.MessageFactory.Encoding.RAW; break;
    				case TAE: encoding = com.belbelio.debugger.events.itm.MessageFactory.Encoding.ENCODED; break;
				}
				factory.setPortEncoding(port, encoding);
			}
		}
		// Registering the filter routes decoded messages into its row factory; a filter that is
		// not a listener still gets postProcess but sees no messages.
		if (passOn instanceof IMessageFactoryListener) {
			factory.addMessageFactoryListener((IMessageFactoryListener)passOn);
		}
		ConnectionController controller = getConfiguration().getController().getController();
		// This check comes after the read, so a disconnect or cancel at this point drops the block
		// unparsed.
		if (controller.isConnected() == false || monitor.isCanceled()) {
			return;
		}
		try {
			ITMTraceDecoder decoder = new ITMTraceDecoder(factory);
			decoder.setSourceMatcher(getConfiguration());
			decoder.setData(dataBlock.getBytes());
			decoder.parse();
			// complete runs after parse and before postProcess, so rows are counted only after the
			// factory is told the data has ended.
			factory.complete();
			passOn.postProcess();
		} catch (Exception e) {
			// Any failure while decoding, runtime exceptions included, surfaces as a DTSLException
			// carrying the localized parse error.
			throw new DTSLException(ITMEventProcessor_LS.PARSE_ERROR, e);
		}	
	}
	
	@Override
	protected Pager.EventFilter getEventFilter()
	{
		return new ITMMessageFilter(getConfiguration());
	}

	/**
	 * Filter for ITM messages.
	 */
	public static class ITMMessageFilter extends Pager.EventFilter implements IMessageFactoryListener
	{		
		private ITMRowFactory mFactory;
		private List<IEventRow> mDisplayedRows = new ArrayList<IEventRow>();
		private List<Message> mDisplayedMessages = new ArrayList<Message>();
		
		public ITMMessageFilter(Configuration configuration)
		{
			mFactory = new ITMRowFactory();
			mFactory.setConfiguration(configuration);
		}
		
		public void clear()
		{
			super.clear();
			
			mDisplayedRows.clear();
			mDisplayedMessages.clear();
			mFactory.clear();
		}
		
		public void messagesReady(List<Message> messages)
		{
			mFactory.messagesReady(messages);
		}
	
		public void postProcess()
		{
			Message message;
			Message lastDisplayedMessage = null;
			// Timestamps by index of the displayed messages, which the model's indices address.
			TreeMap<Integer, Long> timestamps = new TreeMap<Integer, Long>();
			List<IEventRow> rows = mFactory.getRows();
			for (IEventRow row : rows) {
				// Rows pass through four stages in order: skipped before the page, shown, skipped
				// after, then counted as extra. With 2 to skip, 3 to show, 1 post-skip and 8 rows,
				// rows 0-1 are skipped, 2-4 shown, 5 post-skipped, and 6-7 add 2 extras.
				if (mPreceedingRecordsSkipped >= mPreceedingSkippedRecords) {
					if (mRecordsShown < mRecordsToShow) {
						message = (Message)row.getObject();
						if (message != null) {
							long timestamp = message.getTimestamp();
							if (timestamp != 0) {
								// Zero timestamps are ignored; the first non-zero one fixes the
								// start and each later one moves the end.
								if (mFirstTimestamp == 0) {
									mFirstTimestamp = timestamp;
								}
								mLastTimestamp = timestamp;
							}
						}
						if (mDestinationModel != null) {
							mDisplayedRows.add(row);
							if (message != null) {
								// Consecutive rows from the same message object add it once, keyed
								// in timestamps by its list position with the first such row's
								// timestamp.
								if (lastDisplayedMessage == null || lastDisplayedMessage != message) {
									mDisplayedMessages.add(message);
									timestamps.put(mDisplayedMessages.size() - 1, row.getTimestamp());
									lastDisplayedMessage = message;
								}
							}
						}
						mRecordsShown++;
					} else if (mPostRecordsSkipped < mPostRecordsToSkip) {
						mPostRecordsSkipped++;
					} else {
						mExtraPostRecords++;
					}
				} else {
					mPreceedingRecordsSkipped++;
				}
			}
			if (mDestinationModel != null && (mDestinationModel instanceof ITMEventModel)) {
				((ITMEventModel)mDestinationModel).setData(mDisplayedMessages, mDisplayedRows, timestamps);
			}
		}
	}
}
