/*
 * Decodes a buffer of ITM trace bytes into packet objects and hands them one by one to a receiver.
 * parse first scans for a synchronization pattern. It then reads a header byte, dispatches on its
 * bit pattern to a per-type handler, and loops until the buffer is used up. Every handler reads
 * its own payload through read, so all of them share one cursor, mPosition. Timestamp packets only
 * update the running local and global timestamps, which write attaches to later packets, and
 * extension packets set the stimulus port page used to number instrumentation ports. setData must
 * be called before parse.
 */
package com.belbelio.debugger.events.itm;

import gnu.trove.TIntArrayList;

import java.io.IOException;

public class ITMTraceDecoder {

	private static final boolean RAW_DEBUG = false;
	private static final boolean DEBUG = false;
	
	/**
	 * Raw trace bytes; read returns each one as an unsigned 0-255 value. setData replaces it and
	 * rewinds mPosition to 0.
	 */
	private byte [] mBuffer;
	/**
	 * Index of the next byte to read, advanced by read and moved back one by backup.
	 */
	private int mPosition;
	private ITMPacketReceiver mReceiver;
	/**
	 * When set, write drops instrumentation packets whose port it rejects; packets of any other
	 * type are never filtered.
	 */
	private IITMSourceMatcher mMatcher;
	/**
	 * Number of bytes at the end of mBuffer that read and done treat as absent.
	 */
	private int mEndPadding = 0;
	
	/**
	 * Running sum of local timestamp deltas; parse does not reset it.
	 */
	private long mLocalTimestamp;
	/**
	 * Assembled from two packet kinds: type 1 fills bits 0-25 and type 2 fills bits 26-47.
	 */
	private long mGlobalTimestamp;
	/**
	 * Becomes true only after a type 2 packet. A type 1 packet with bit 5 or 6 of its fourth byte
	 * set clears it, so write stops attaching the global timestamp until the next type 2 packet.
	 */
	private boolean mGlobalTimestampSet = false;
	/**
	 * Reset to 0 by every sync. It is multiplied by 32 and added to the 5-bit header address to
	 * form an instrumentation port number.
	 */
	private int mStimulusPortPageNumber;
	
	private enum PacketType {
		OVERFLOW, LOCAL_TIMESTAMP, GLOBAL_TIMESTAMP_1, GLOBAL_TIMESTAMP_2, SYNC, SOFTWARE_DATA, HARDWARE_DATA, EXTENSION
	}
	
	/**
	 * Numbers packets in debug output only; parse resets it.
	 */
	private int mPacketCount = 0;
	
	public ITMTraceDecoder (ITMPacketReceiver receiver) {
		mReceiver = receiver;
	}
	
	public void setData (byte [] buffer) {
		mBuffer = buffer;
		mPosition = 0;
	}

	/**
	 * Sets the buffer position
	 * @param position
	 */
	public void setPosition (int position) {
		mPosition = position;
	}
	
	private int read () throws IOException {
		// Past the readable end (buffer length minus mEndPadding) this throws instead of returning
		// a sentinel, so callers test done first wherever running out is expected.
		if (mPosition >= (mBuffer.length - mEndPadding)) {
			throw new IOException ();
		}
		byte b = mBuffer [mPosition++];
		// Masking turns the signed byte range -128..-1 into 128..255, so (byte) 0x80 becomes 128.
		int result = b & 0xff;
		return result;
	}
	
	private void backup () {
		// Un-reads one byte so the next read returns it again; it is only meaningful right after a
		// read.
		mPosition--;
	}

	/**
	 * Checks a single bit field for a bit that is set. 
	 * 
	 * @param bit
	 * @param value
	 * @return
	 */
	protected static final boolean bit (int bit, int value) {
		if ((value & (1 << bit)) != 0) {
			return true;
		} 
		return false;
	}
	
	/**
	 * Retrieves a field from a word based on a bit mask.
	 * @param highBit
	 * @param lowBit
	 * @param value
	 * @return
	 */
	protected static final int field (int highBit, int lowBit, int value) {
		// Shifts the range down to bit 0 and keeps highBit-lowBit+1 low bits; field(6, 4, 0x70)
		// gives 7 and field(1, 0, 0x0B) gives 3.
		return (value >> lowBit) & ~(0xffffffff << (highBit - lowBit + 1));
	}
	
	/**
	 * Creates a bit-mask for a bit range of a field. All values between bit high and low are 1. All values outside 0.
	 * @param highBit
	 * @param lowBit
	 * @return
	 */
	protected static final int mask (int highBit, int lowBit) {
		// Builds a run of ones as wide as the range, then shifts it up to lowBit; mask(13, 7) is
		// 0x7F << 7 = 0x3F80.
		return ~(0xffffffff << (highBit - lowBit + 1)) << lowBit;
	}
	
	/**
	 * Skips forward until at least five zero bytes are followed by 0x80, and returns how many
	 * bytes were thrown away. Zeros that lead into the sync are not counted, and neither are zeros
	 * still pending when the buffer ends. For 0x12 00 00 00 00 00 80 it returns 1.
	 */
	private int parseSyncPacket () throws IOException {
		
		int lost = 0;
		int count = 0;
		
		synchronized (mBuffer) {
			
			while (!done ()) {
				
				int b = read ();
				if (b == 0) {
					count++;
				} else if ((b == 0x80) && count >= 5) {
					syncPacket ();
					return lost;
				} else {
					// A byte that breaks the pattern discards itself and the zeros before it; 00
					// 00 80 adds 3, because two zeros are too few.
					lost += count + 1;
					count = 0;
				}
				
			}
			
		}
		
		return lost;
	}
	
	/**
	 * Called after parse reads a 0x00 header, so the zero count starts at 1. The run counts as a
	 * sync only if at least five zeros end in 0x80. Otherwise the ending byte is pushed back so
	 * the main loop decodes it as a header. If the buffer ends during the run, nothing is
	 * reported.
	 */
	private void syncPacket (int b) throws IOException {
		int count = 1;
		while (true) {
			if (done ()) {
				return;
			} else {
				b = read ();
			}
			if (b == 0) {
				count++;
			} else {
				break;
			}
		}
		
		if ((b == 0x80) && count >= 5) {
			debug (mPacketCount++ + ": " + PacketType.SYNC + " bytes=" + count);
			mStimulusPortPageNumber = 0;
		} else {
			backup ();
		}
	}
	
	/**
	 * An IOException from read ends parse when a packet whose handler reads without testing done
	 * is cut off by the end of the buffer.
	 */
	public void parse () throws IOException {

		mPacketCount = 0;
		int lost = parseSyncPacket ();
		// Lost bytes before the first sync are reported as missing when the scan used up the whole
		// buffer, and as delayed when a sync followed some junk.
		if (lost > 0) {
			if (done ()) {
				write (ParseError.missingSyncPacket (lost));
			} else {
				write (ParseError.delayedSyncPacket (lost));
			}
		}
		
		while (!done ()) {
			
			int b = read ();

			// The order of tests matters: 0x00 and 0x70 also fit the single-byte local timestamp
			// pattern, so they must be caught first.
			if (b == 0) syncPacket (b);
			else if (b == 0x70) overflowPacket (b);
			else if (bit (7, b) && bit (6, b) && (field (3, 0, b) == 0)) localMultibyteTimestampPacket (b);
			else if (!bit (7, b) && (field (3, 0, b) == 0)) localSingleByteTimestampPacket (b);
			else if (b == 0x94) globalTimestampPacket1 (b);
			else if (b == 0xB4) globalTimestampPacket2 (b);
			else if (bit (3, b) && !bit (1, b) && !bit (0, b)) extensionPacket (b);
			else if (field (1, 0, b) != 0) sourcePacket (b);
			else {
				// error happened, sync pattern may be broken or corrupted and needs to be recovered
				lost = parseSyncPacket ();
				// Resyncing first lets the error carry the number of bytes skipped before the next
				// sync.
				write (ParseError.malformedPacket (b, lost));
			}
		}
		
		// A final null goes to the receiver after the last packet; write attaches no timestamps to
		// it because both guards test for null.
		write (null);
	}

	/**
	 * Reads a continuation-coded payload: each byte with bit 7 set is followed by another, up to
	 * four bytes. For 0x85 0x03 it returns {0x85, 0x03}. At the buffer end it returns whatever was
	 * read, which can be an empty array.
	 */
	private int [] payload () throws IOException {
		
		TIntArrayList tmp = new TIntArrayList ();
		
		int cnt = 0;
		while (!done ()) {
			int b = read ();
			tmp.add (b);
			cnt++;
			if ((cnt == 4) || !bit (7, b)) break;
		}
		
		int [] data = new int [tmp.size ()];
		for (int i = 0; i < tmp.size (); i++) {
			data [i] = tmp.get (i);
		}
		
		return data;
	}
	
	private boolean done () {
		if (mPosition >= (mBuffer.length - mEndPadding)) {
			return true;
		}
		return false;
	}
	
	// Packet Type Decoding Starts Here
	
	// Sync: %1000 0000 (Header Byte)
	private void syncPacket () {
		debug (mPacketCount++ + ": " + PacketType.SYNC);
		mStimulusPortPageNumber = 0;
	}
	
	// Overflow: %0111 0000 (Header Byte)
	private void overflowPacket (int b) {
		debug (mPacketCount++ + ": " + PacketType.OVERFLOW);
		write (new OverflowPacket ());
	}
	
	// Extension: %0000 1SH0
	private void extensionPacket (int b) throws IOException {
		boolean sh = bit (2, b);
		// With bit 7 and SH clear, the header only selects the stimulus port page used to
		// number later instrumentation ports. A sync resets it to 0.
		if (!bit (7, b) && !sh) {
			// 0000 1SH0 
			// Following the Synchronization support packet, sets the Stimulus port page that following instrumentation packets apply to.
			mStimulusPortPageNumber = field (6, 4, b);
			debug (mPacketCount++ + ": " + PacketType.EXTENSION + " stimulus port page number: " + mStimulusPortPageNumber);
		} else {
			// Any other extension header carries a continuation-coded payload, which is only
			// logged.
			int [] bytes = payload ();
			debug (mPacketCount++ + ": " + PacketType.EXTENSION + " data=" + printBytes (new int [] {field (6, 4, b)}) + " payload=" + printBytes (bytes));
		}
	}
	
	// Global Timestamp Packet (1): %1001 0100 (Header Byte)
	private void globalTimestampPacket1 (int b) throws IOException {
		
		// Carries bits 0-25 of the global timestamp: seven bits in each of the first three bytes
		// and five in the fourth. Each present byte clears and rewrites only its own range, so
		// higher bits from earlier packets are kept. For 0x85 0x03 the low 14 bits become 5 + (3
		// << 7) = 389.
		int [] data = payload ();
		if (data.length == 0) {
			write (ParseError.malformedPacket (b, parseSyncPacket ()));
			return;
		}
				
		if (data.length > 0) {
			// mask returns an int, so ~mask(6, 0) is negative and sign-extends to a long with
			// every upper bit set, leaving bits 7 and up untouched.
			mGlobalTimestamp &= ~mask (6, 0);
			mGlobalTimestamp |= field (6, 0, data [0]);
		}
		
		if (data.length > 1) {
			mGlobalTimestamp &= ~mask (13, 7);
			mGlobalTimestamp |= (field (6, 0, data [1]) << 7);
		}
		
		if (data.length > 2) {
			mGlobalTimestamp &= ~mask (20, 14);
			mGlobalTimestamp |= (field (6, 0, data [2]) << 14);
		}
		
		if (data.length > 3) {
			mGlobalTimestamp &= ~mask (25, 21);
			mGlobalTimestamp |= (field (4, 0, data [3]) << 21);
			if (bit (5, data [3]) || bit (6, data [3])) {
				mGlobalTimestampSet = false;
			}
		}
		
		debug (mPacketCount++ + ": " + PacketType.GLOBAL_TIMESTAMP_1 + " data=" + printBytes (data) + " ts=" + mGlobalTimestamp + " valid=" + mGlobalTimestampSet);
	}
	
	// Global Timestamp Packet (2): %1011 0100 (Header Byte)
	private void globalTimestampPacket2 (int b) throws IOException {
		
		// Exactly four payload bytes are needed; otherwise the packet is reported malformed after
		// resyncing.
		int [] data = payload ();
		if (data.length != 4) {
			write (ParseError.malformedPacket (b, parseSyncPacket ()));
			return;
		}

		mGlobalTimestamp &= ~mask (47,26);
		// Bytes 0-2 fill seven bits each at bits 26, 33 and 40, and bit 0 of byte 3 becomes bit
		// 47. The long cast keeps these shifts from losing bits past bit 31.
		mGlobalTimestamp |= ((long) field (6, 0, data [0]) << 26);
		mGlobalTimestamp |= ((long) field (6, 0, data [1]) << 33);
		mGlobalTimestamp |= ((long) field (6, 0, data [2]) << 40);
		mGlobalTimestamp |= ((long) field (0, 0, data [3]) << 47);
		
		mGlobalTimestampSet = true;
		
		debug (mPacketCount++ + ": " + PacketType.GLOBAL_TIMESTAMP_2 + " data=" + printBytes (data) + " ts=" + mGlobalTimestamp + " valid=" + mGlobalTimestampSet);
	}
	
	// Local Timestamp Packet (single byte): %0XXX 0000 (Header Byte)
	private void localSingleByteTimestampPacket (int b) throws IOException {
		
		// Bits 6-4 hold the delta itself, so 0x30 adds 3 to the local timestamp; the values 0 and
		// 7 are reported as malformed.
		int control = field (6, 4, b);
		
		switch (control) {
		case 0: // 0b000
			write (ParseError.malformedPacket (b, parseSyncPacket ()));
			break;
		case 7: // 0b111
			write (ParseError.malformedPacket (b, parseSyncPacket ()));
			break;
		default:
			mLocalTimestamp += control;
			debug (mPacketCount++ + ": " + PacketType.LOCAL_TIMESTAMP + " synchronous to ITM" + 
				   " data=" + control + " timestamp=" + mLocalTimestamp);
			break;
		}
		
	}
	
	// Local Timestamp Packet (multi byte): %11XX 0000 (Header Byte)
	private void localMultibyteTimestampPacket (int b) throws IOException {
		
		// Bits 6-4 only select the label for debug output; every control value reads the same
		// continuation-coded delta.
		int control = field (6, 4, b);
		
		String tmstype = null;
		
		switch (control) {
		case 0: case 1: case 2: case 3: // 0b00xx
			tmstype = "reserved";
			break;
		case 4:
			tmstype = "synchronous to ITM";
			break;
		case 5:
			tmstype = "delayed to ITM";
			break;
		case 6:
			tmstype = "packet delayed";
			break;
		case 7:
			tmstype = "packet and timestamp delayed";
			break;
		}
		
		int [] ts = payload ();
		long time = 0;
		
		for (int i = 0; i < ts.length; i++) {
			int t = ts [i];
			// The delta is built from little-endian 7-bit groups: 0x81 0x01 gives 1 + (1 << 7) =
			// 129.
			time += (field (6, 0, t) << (7 * i));
		}
		
		mLocalTimestamp += time;
		
		debug (mPacketCount++ + ": " + PacketType.LOCAL_TIMESTAMP + " " + 
			   tmstype + " " + printBytes (ts) + "data=" + time + 
			   " timestamp=" + mLocalTimestamp);
	}
	
	// Hardware Source: %AAAA A1SS (Header Byte)
	// Software Source: %AAAA A0SS (Header Byte)	
	private void sourcePacket (int b) throws IOException {
		int ss = field (1,0,b);
		
		if (ss == 0) {
			write (ParseError.malformedPacket (b, parseSyncPacket ()));
			return;
		}
		
		if (bit (2, b)) {
			// Hardware
			
			int discriminator = field (7,3,b);
			
			switch (discriminator) {
			case 0: // 0b00000
				// Event Counter
				{
					int p = read ();
					// Only the low six bits of the payload byte are kept.
					write (new EventCounterPacket (field (5, 0, p)));
				}
				break;
			case 1: // 0b00001
				// Exception trace
				{
					int p0 = read ();
					int p1 = read ();
					// The exception number is 9 bits: all of p0, plus bit 0 of p1 as bit 8. Bits
					// 5-4 of p1 are the function. With p0 = 0x10 and p1 = 0x11, the exception is
					// 0x110 and the function is 1.
					int exception = field (7, 0, p0);
					exception |= (field (0, 0, p1) << 8);
					int function = field (5, 4, p1);
					write (new ExceptionPacket (function, exception));
				}
				break;
			case 2: // 0b00010
				if (ss == 1) {
					// PC Sampling without a PC value
					{
						// A packet cut off here returns without sending anything.
						if (done ()) return;
						int payload = read ();
						if (payload != 0) {
							write (ParseError.malformedPacket (b, parseSyncPacket ()));
							return;
						}
						write (new PCSamplingPacket ());
					}
				} else if (ss == 3) {
					// PC Sampling with a 4 byte PC value
					long pc = dataPayload (4);
					write (new PCSamplingPacket (pc));
				} else {
					write (ParseError.malformedPacket (b, parseSyncPacket ()));
				}
				break;
			default:
				// Data value and address offset
				int packetType = field (7, 6, b);
				int comp = field (5, 4, b);
				if (packetType == 1) {
					// PC value or address offset
					if (bit(3, b)) {
						// Bit 3 chooses a 2-byte offset over a 4-byte PC; ss is not consulted in
						// this branch.
						long offset = dataPayload (2);
						write (new AddressOffsetPacket ((int) offset, comp));
					} else {
						long pc = dataPayload (4);
						write (new PCValuePacket ((int) pc, comp));
					}
				} else if (packetType == 2) {
					// Data value
					int payloadSize = (ss == 1 ? 1 : (ss == 2 ? 2 : 4));
					long data = dataPayload (payloadSize);
					write (new DataValuePacket ((int) data, comp, bit (3, b)));
				} else {
					write (ParseError.malformedPacket (b, parseSyncPacket ()));
				}
			}
		} else {
			// Software
			
			// Instrumentation Packet: %AAAA A0SS (Header Byte)
			int [] bytes = new int [4]; 
			int address = field (7, 3, b);
			// On page 1, header 0x09 (address 1, ss 1) gives port 33 with one payload byte.
			int port = mStimulusPortPageNumber*32 + address;
			int payloadSize = ss == 1 ? 1 : (ss == 2 ? 2 : 4);
			int cnt = 0;
			// Slots of the 4-entry array that are not filled stay 0, both for shorter sizes and
			// when the buffer ends early.
			while (!done () && (payloadSize-- != 0)) {
				bytes [cnt++] = read ();
			}
			write (new ITMDataPacket (port, bytes));
		}
	}

	/**
	 * Reads a little-endian value of 1 to 16 bytes, so 0x34 0x12 gives 0x1234. A count outside
	 * that range is reported as malformed, with the count in place of a header byte. Running out
	 * of data returns 0, and the bytes already read stay consumed.
	 */
	private long dataPayload (int bytes) throws IOException {
		if (bytes < 1 || bytes > 16) {
			write (ParseError.malformedPacket (bytes, parseSyncPacket ()));
			return 0;
		}
		long value = 0;
		for (int i = 0; i < bytes; i++) {
			if (done ()) return 0;
			int b = read ();
			value |= ((long) field (7, 0, b) << (i * 8));
		}
		return value;
	}

	
	/**
	 * Passes each packet to the receiver unless there is no receiver or the matcher rejects an
	 * instrumentation port. A timestamp is attached only when it is positive, and the global one
	 * only while mGlobalTimestampSet holds.
	 */
	private void write (ITMPacket packet) {
		if (mReceiver != null) {
			boolean matched = true;
			if (mMatcher != null && packet instanceof ITMDataPacket) {
				matched = mMatcher.matches (((ITMDataPacket) packet).getPort());
			}
			if (matched) {
				if (packet != null && mGlobalTimestampSet && mGlobalTimestamp > 0) {
					packet.setGlobalTimestamp(mGlobalTimestamp);
				}
				if (packet != null && mLocalTimestamp > 0) {
					packet.setLocalTimestamp(mLocalTimestamp);
				}
				mReceiver.write (packet);
			}
		}
	}
	
	private void debug (String msg) {
		if (DEBUG) {
			System.err.println(msg);
		}
	}

	/**
	 * Print an array of 8 bit integers in hex form.
	 */
	private String printBytes (int [] bytes) {
		// Pads single hex digits with a leading 0. An empty array leaves only the prefix, so an
		// empty string is returned instead of a bare 0x.
		StringBuilder sb = new StringBuilder ("0x");
		for (int b : bytes) {
			String s = Integer.toHexString (b);
			if (s.length () < 2) {
				sb.append ("0");
			}
			sb.append (s);			
		}
		
		if (sb.length () > 2) {
			return sb.toString ();
		}
		return "";
	}
	
	public void setSourceMatcher (IITMSourceMatcher matcher) {
		mMatcher = matcher;
	}
	
}
