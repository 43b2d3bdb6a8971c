/*
 * Receives parsed ITM messages as a message factory listener and turns them into table rows plus a
 * map from message index to timestamp, rebuilt under the write lock on each delivery. Getters hand
 * out copies under the read lock, so callers get snapshots. setConfiguration has to be called
 * before messages arrive, since row building reads the character width and per-port encodings from
 * it. Consecutive plain messages on one port with equal timestamps are merged into one byte run
 * before being split into rows.
 */
package com.belbelio.debugger.views.events.itm;

import com.belbelio.debugger.events.itm.EncodedMessage;
import com.belbelio.debugger.events.itm.IMessageFactoryListener;
import com.belbelio.debugger.events.itm.Message;
import com.belbelio.debugger.events.itm.MessageEncodingError;
import com.belbelio.debugger.events.itm.OverflowMessage;
import com.belbelio.debugger.events.itm.ParseError;
import com.belbelio.debugger.events.itm.ParseErrorMessage;
import com.belbelio.debugger.views.events.ChannelSet;
import com.belbelio.debugger.views.events.Configuration;
import com.belbelio.debugger.views.events.IEventRow;

import gnu.trove.TByteArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ITMRowFactory implements IMessageFactoryListener {
	private ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
	List<Message> mMessages = new ArrayList<Message>();
	private List<IEventRow> mRows = new ArrayList<IEventRow>();
	private TreeMap<Integer, Long> mTimestamps = new TreeMap<Integer, Long>();
	/**
	 * Width of one rendered four-byte hex group plus its separating space: 11 characters.
	 */
	private int mChunkSize = "0xFFFFFFFF ".length();
	private Configuration mConfiguration;

	public void setConfiguration(Configuration configuration) {
		mConfiguration = configuration;
	}

	/**
	 * Clear the data model
	 */
	public void clear() {
		mLock.writeLock().lock();
		try {
			mMessages.clear();
			mRows.clear();
			mTimestamps.clear();
		} finally {
			mLock.writeLock().unlock();
		}
	}

	public List<Message> getMessages() {
		mLock.readLock().lock();
		try {
			return new ArrayList<Message>(mMessages);
		} finally {
			mLock.readLock().unlock();
		}
	}

	public List<IEventRow> getRows() {
		mLock.readLock().lock();
		try {
			return new ArrayList<IEventRow>(mRows);
		} finally {
			mLock.readLock().unlock();
		}
	}

	public TreeMap<Integer, Long> getTimestamps() {
		mLock.readLock().lock();
		try {
			return new TreeMap<Integer, Long>(mTimestamps);
		} finally {
			mLock.readLock().unlock();
		}
	}

	public void messagesReady(List<Message> messages) {
		mLock.writeLock().lock();
		try {
			// The delivered list is kept as is rather than copied, so an empty one receives the
			// no-data error message below.
			mMessages = messages;
			mRows.clear();
			mTimestamps.clear();

			// Create the timestamp map
			if ((mMessages != null) && !mMessages.isEmpty()) {
				for (int i = 0; i < mMessages.size(); i++) {
					Message message = mMessages.get(i);
					long ts = message.getTimestamp();
					// Only non-negative timestamps are recorded; for an EncodedMessage the payload
					// timestamp is put afterwards and so replaces the message's own.
					if (ts >= 0) {
						mTimestamps.put(Integer.valueOf(i), Long.valueOf(ts));
					}
					if (message instanceof EncodedMessage) {
						ts = ((EncodedMessage)message).getPayloadTimestamp();
						if (ts >= 0) {
							mTimestamps.put(Integer.valueOf(i), Long.valueOf(ts));
						}
					}
				}
			} else {
				// A null or empty delivery becomes a single no-data parse error, so at least one
				// row is produced.
				if (mMessages == null) {
					mMessages = new ArrayList<Message>();
				}
				ParseErrorMessage message = new ParseErrorMessage(ParseError.noData());
				mMessages.add(message);
			}

			mRows.addAll(createRows(mMessages, mConfiguration.getCharWidth()));
		} finally {
			mLock.writeLock().unlock();
		}
	}

	private List<IEventRow> createRows(List<Message> messages, int numChars) {
		// A row holds as many whole hex groups as fit in the character width, and at least one:
		// width 80 gives 7 groups, so 28 bytes per row, while width 5 still gives 4 bytes.
		int chunks = Math.max(1, numChars/mChunkSize);
		int bytes = chunks * 4;

		ArrayList<IEventRow> rows = new ArrayList<IEventRow>();
		Message savedMessage = null;
		TByteArrayList savedBytes = new TByteArrayList();
		for (Message message : messages) {
			if (message instanceof EncodedMessage) {
				// Any message that is not plain data first flushes the pending chain, so rows stay
				// in message order.
				savedMessage = dumpExistingMessage(savedMessage, savedBytes, rows, bytes, numChars);
				// Split the message in to more manageable chunks for screen rendering
				rows.addAll(EncodedMessageRow.createRows((EncodedMessage)message, bytes, numChars));
			} else if (message instanceof ParseErrorMessage) {
				savedMessage = dumpExistingMessage(savedMessage, savedBytes, rows, bytes, numChars);
				rows.add(new ParseErrorRow((ParseErrorMessage)message));
			} else if (message instanceof OverflowMessage) {
				savedMessage = dumpExistingMessage(savedMessage, savedBytes, rows, bytes, numChars);
				rows.add(new OverflowRow((OverflowMessage)message));
			} else if (message instanceof MessageEncodingError) {
				savedMessage = dumpExistingMessage(savedMessage, savedBytes, rows, bytes, numChars);
				rows.add(new MessageEncodingErrorRow((MessageEncodingError)message));
			} else {
				// Try to follow data packet chains, but only if they share the same timestamps
				if (savedMessage != null) {
					// A chain continues only while port and timestamp both match; otherwise the
					// pending bytes become rows and this message starts a new chain.
					if ((savedMessage.getPort() == message.getPort()) 
							&& (savedMessage.getTimestamp() == message.getTimestamp())) {
						// Same port and timestamp, add to these bytes to the list
						savedBytes.add(message.getBytes());
					} else {
						// Create a row from the previous items and save this one
						savedMessage = dumpExistingMessage(savedMessage, savedBytes, rows, bytes, numChars);
						savedMessage = message;
						savedBytes.add(message.getBytes());
					}
				} else {
					// Save for next pass
					savedMessage = message;
					savedBytes.add(message.getBytes());
				}
			}
		}

		// Flushes the chain still open after the last message.
		if (savedMessage != null) {
			// Create the last row
			ChannelSet.Encoding e = mConfiguration.getEncoding(savedMessage.getPort());
			rows.addAll(MessageRow.createRows(savedMessage, savedBytes.toNativeArray(), bytes, numChars, e));
		}

		return rows;
	}

	/**
	 * Renders a pending chain with the encoding configured for its port, credits the rows to the
	 * chain's first message, then empties the byte buffer. It always returns null, which callers
	 * store to mark that no chain is pending.
	 */
	private Message dumpExistingMessage(Message savedMessage, TByteArrayList savedBytes, ArrayList<IEventRow> rows, int bytes, int numChars) {
		if (savedMessage != null) {
			ChannelSet.Encoding e = mConfiguration.getEncoding(savedMessage.getPort());
			rows.addAll(MessageRow.createRows(savedMessage, savedBytes.toNativeArray(), bytes, numChars, e));
			savedMessage = null;
			savedBytes.clear();
		}
		return savedMessage;
	}
}
