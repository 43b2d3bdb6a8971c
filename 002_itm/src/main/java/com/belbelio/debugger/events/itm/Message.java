/*
 * Holds the bytes gathered for one port together with the timestamp of the first byte, and renders
 * them as hex or as text. addBytes grows the byte array by copying it on each call. Both printText
 * and printBytes leave out zero bytes.
 */
package com.belbelio.debugger.events.itm;

import java.io.UnsupportedEncodingException;

/**
 * A message contains a string or printed bytes.
 * 
 */
public class Message {

	/**
	 * 0 doubles as the unset marker that setTimestamp tests.
	 */
	private long mTimestamp = 0;
	/**
	 * Stays -1 when the message is created without a port.
	 */
	private int mPort = -1;
	protected byte [] mBytes = new byte [0];

	public Message () {}
	
	public Message (int port) {
		mPort = port;
	}
	
	public byte [] getBytes () {
		return mBytes;
	}
	
	/**
	 * Sets the time stamp if one isn't already set
	 * 
	 * @param timestamp
	 */
	public void setTimestamp (long timestamp) {
		// Only the first non-zero timestamp is kept; later calls are ignored.
		if (mTimestamp == 0) {
			mTimestamp = timestamp;
		}
	}
	
	/**
	 * @return the time stamp of the first byte received.
	 */
	public long getTimestamp () {
		return mTimestamp;
	}


	public int getPort () {
		return mPort;
	}
	
	public void addBytes (int [] payload) {
		
		byte [] newBytes = new byte [mBytes.length + payload.length];
		System.arraycopy (mBytes, 0, newBytes, 0, mBytes.length);
		
		for (int i = 0; i < payload.length; i++) {
			// Keeps the low 8 bits of each int, so 0x1FF becomes (byte) 0xFF.
			newBytes [mBytes.length + i] = (byte) (payload[i] & 0xff); 
		}
		
		mBytes = newBytes;
	}
	
	public static String printText (byte [] bytes) {
		String encoding = "ASCII";
		String s = null;
		try {
			s = new String (strip (bytes), encoding);
		} catch (UnsupportedEncodingException e) {
			s = "Unsupported Encoding: "+encoding;
		}
		return s;
	}

	// removes zero bytes
	private static byte [] strip (byte [] bytes) {
		// Zeros are counted first so the result can be sized exactly; with no zeros, the input
		// array itself is returned.
		int z = 0;
		for (byte b : bytes) {
			if (b == 0) {
				z++;
			}
		}
		if (z > 0) {
			byte [] stripped = new byte [bytes.length - z];
			int c = 0;
			for (int i = 0; i < bytes.length; i++) {
				if (bytes [i] != 0) {
					stripped [c] = bytes [i];
					c++;
				}
			}
			return stripped;
		}	
		return bytes;
	}
	
	public String getMessageAsText () {
		return Message.printText (mBytes);
	}
	
	public String getMessageAsData () {
		return Message.printBytes (mBytes);
	}
	
	/**
	 * Print the non-zero bytes of an array in hex form, grouped by four.
	 */
	public static String printBytes (byte [] bytes) {
		StringBuilder sb = new StringBuilder ();
		int c = 0;
		for (byte b : bytes) {
			if (b != 0) {
				// A 0x prefix starts each group of four non-zero bytes, so bytes 01 to 05 print as
				// 0x01020304 0x05, and {0x41, 0x00, 0x42} prints as 0x4142.
				if (c % 4 == 0) {
					if (c != 0) {
						sb.append (" ");
					}
					sb.append ("0x");
				}
				int unsigned = b & 0xff;
				String s = Integer.toHexString (unsigned);
				if (s.length () < 2) {
					sb.append ("0");
				}
				sb.append (s);
				c++;
			}			
		}
		
		// With no non-zero bytes the builder stays empty, so an empty string results.
		if (sb.length () > 2) {
			return sb.toString ();
		}
		return "";
	}
	
	public int getSize () {
		return mBytes.length;
	}
	
	public String toString () {
		return "Message: port=" + mPort + ", len=" + mBytes.length + ", bytes=" + getMessageAsData () + ", text=[" + getMessageAsText () + "], ts=" + getTimestamp ();
	}
	
}
