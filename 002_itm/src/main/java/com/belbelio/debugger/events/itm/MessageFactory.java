/*
 * Turns a stream of ITM packets, fed one at a time through write, into a list of Message objects
 * that listeners receive as a snapshot when complete is called. Data packets are handled by their
 * port's encoding: RAW ports, the default, give one message per packet, and ENCODED ports build
 * messages through an EncodedMessageWrapper opened by a 0x7E header packet. Overflow and
 * parse-error packets become their own messages, and data trace packets are dropped. A null packet
 * ends the stream and flushes any partly built encoded messages, and the next non-null packet
 * clears the old results and starts a new capture.
 */
package com.belbelio.debugger.events.itm;

import gnu.trove.TIntObjectHashMap;
import gnu.trove.TObjectProcedure;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Processes {@link ITMPacket} instances into {@link Message} objects.
 * 
 * Data packets are processed according to the encoding of their port.
 * 
 */
public class MessageFactory implements ITMPacketReceiver {
	

	public enum Encoding {
		RAW,
		ENCODED;
	}

	public enum EncodingType {
		ANALOG,
		TEXT,
		EVENT,
		OTHER;
	}

	/**
	 * Whether packets are currently being parsed; cleared when the end of the
	 * stream (a null packet) is written.
	 */
	private volatile boolean mParsing = true;

	/**
	 * Also the lock that guards both this list and mEncodedMessagePorts.
	 */
	ArrayList<Message> mMessages = new ArrayList<Message>();

	/**
	 * Ports that have received a header and are still gathering payload, keyed by port.
	 */
	private TIntObjectHashMap<EncodedMessageWrapper> mEncodedMessagePorts = new TIntObjectHashMap<EncodedMessageWrapper>();

	private HashSet<IMessageFactoryListener> mListeners = new HashSet<IMessageFactoryListener>();

	private TIntObjectHashMap<Encoding> mEncodingMap = new TIntObjectHashMap<Encoding>();

	public MessageFactory() {
	}

	public void setPortEncoding(int port, Encoding encoding) {
		mEncodingMap.put(port, encoding);
	}

	public void clearPortEncoding() {
		mEncodingMap.clear();
	}

	/**
	 * A port with no encoding set is treated as RAW.
	 */
	public Encoding getPortEncoding(int port) {
		Encoding encoding = mEncodingMap.get(port);
		if (encoding == null) encoding = Encoding.RAW;
		return encoding;
	}

	public void addMessageFactoryListener(IMessageFactoryListener listener) {
		synchronized (mListeners) {
			mListeners.add(listener);
		}
	}

	public void removeMessageFactoryListener(IMessageFactoryListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	/**
	 * The snapshot is taken first, so messages added later do not change what listeners receive.
	 */
	private void fireMessagesReady() {
		ArrayList<Message> copy = null;
		synchronized (mMessages) {
			copy = new ArrayList<Message>(mMessages);
		}
		synchronized (mListeners) {
			for (IMessageFactoryListener listener : mListeners) {
				listener.messagesReady(copy);
			}
		}
	}

	@Override
	public void write(ITMPacket packet) {

		if (packet != null) {
			// The first packet after the end of a stream wipes the earlier results and any pending
			// wrappers.
			if (!mParsing) {
				reset();
				mParsing = true;
			}

			processPacket(packet);

		} else {
			mParsing = false;

			synchronized (mMessages) {
				// Partly built messages are kept on flush, and returning true makes the iteration
				// visit every port.
				mEncodedMessagePorts.forEachValue(new TObjectProcedure<EncodedMessageWrapper>() {

					@Override
					public boolean execute(EncodedMessageWrapper wrapper){
						Message message = wrapper.getMessage();
						if (message != null) {
							mMessages.add(message);
						}
						return true;
					}
				});
				mEncodedMessagePorts.clear();
			}
		}
	}

	private void reset() {
		synchronized (mMessages) {
			mMessages.clear();
			mEncodedMessagePorts.clear();
		}
	}

	public List<Message> getMessages() {
		ArrayList<Message> messages = null;
		synchronized (mMessages) {
			messages = new ArrayList<Message>(mMessages);
		}
		return messages;
	}

	private void processPacket(ITMPacket packet) {

		synchronized (mMessages) {
			if (packet instanceof ITMDataPacket) {
				ITMDataPacket messagePacket = (ITMDataPacket)packet;
				int port = messagePacket.getPort();
				long timestamp = messagePacket.getTimestamp();
				int[] payload = messagePacket.getPayload();

				switch (getPortEncoding(port)) {
				case ENCODED:

					EncodedMessageWrapper wrapper = mEncodedMessagePorts.get(port);

					// A header needs at least four payload entries: the type is bits 6..0 of entry
					// 1, and the length joins two 7-bit fields, for example entry 3 = 0x01 and
					// entry 2 = 0x05 give (1 << 7) + 5 = 133.
					if (wrapper == null && (payload[0] & 0xFF) == 0x7E) {
						int type = Utils.field(6, 0, payload[1]);
						int length = (Utils.field(6, 0, payload[3]) << 7) +
								Utils.field(6, 0, payload[2]);

						wrapper = new EncodedMessageWrapper(type, port, length);
						mEncodedMessagePorts.put(port, wrapper);

					} else if (wrapper != null) {

						// Once the wrapper is complete it is removed, so the next packet on this
						// port must be a new 0x7E header.
						EncodedMessage newMessage = wrapper.setData(payload, timestamp);
						if (newMessage != null) {
							mMessages.add(newMessage);

							if (wrapper.isComplete()) {
								mEncodedMessagePorts.remove(port);
							}
						}
					} else {
						// Records the expected and the found first byte; toHexString does not pad,
						// so 0x03 shows as "0x3".
						mMessages.add(new MessageEncodingError(port, "0x7E",  "0x" + Integer.toHexString(payload[0] & 0xFF)));
					}
					break;
				default:
					// default to taking the raw data as a text stream
					Message message = new Message(port);
					message.setTimestamp(timestamp);
					message.addBytes(payload);
					mMessages.add(message);

				}
			} else if (packet instanceof OverflowPacket) {
				Message message = new OverflowMessage();
				message.setTimestamp(packet.getTimestamp());
				mMessages.add(message);
			} else if (packet instanceof DataTracePacket) {
				// data trace packets produce no message
			} else if (packet instanceof ParseError) {
				mMessages.add(new ParseErrorMessage((ParseError)packet));
			}
		}
	}

	/**
	 * Does not check whether the stream has ended; it sends whatever has been collected so far.
	 */
	public void complete() {
		fireMessagesReady();
	}

}
