package com.belbelio.debugger.text;

import com.belbelio.eclipse.toolkit.utility.text.NumberUtils;

import java.math.BigInteger;

/**
 * Data types and helper functions for the C-style number formats.
 */
public abstract class CNumberFormat extends DataFormatter {
	
	/**
	 * Unsigned decimal. The long-based paths keep only the low sizeBits bits. The byte-array paths
	 * go through BigInteger, so they accept sizes up to 1024 bits.
	 */
	static final class UnsignedFormat extends CNumberFormat {

		@Override
		public String format(long n, int sizeBits) {
			n = trimNumberBits(n,sizeBits);
			return NumberUtils.formatUnsignedLong(n);
		}

		@Override
		public boolean isValid(String userText) {
			return NumberUtils.isValidDecimal(userText,false);
		}

		@Override
		public long parse(String userText, int sizeBits) {
			return trimNumberBits(NumberUtils.parseDecimal(userText), sizeBits);
		}

		/**
		 * The all-ones pattern is the largest unsigned value, so its text is the longest. For
		 * example, 8 bits gives "255", length 3.
		 */
		@Override
		public int getMaximumStringLength(int sizeBits) {
			if (sizeBits > 64) return BigInteger.ONE.shiftLeft(sizeBits).subtract(BigInteger.ONE).toString(10).length();
			return format(-1,sizeBits).length();
		}
		
		@Override
		public String toString() {
			return CNumberFormat_LS.UNSIGNED_NAME;
		}

		@Override
		public String getName() {
			return CNumberFormat_LS.UNSIGNED_NAME;
		}

		@Override
		public boolean validSize(int sizeBits) {
			if (sizeBits < 1 || sizeBits > 1024) return false;
			return true;
		}
		
		/**
		 * Reads the whole array as unsigned and ignores sizeBits, so the value is as wide as the
		 * array.
		 */
		public String format(byte[] rawData, int sizeBits) 
		{
			BigInteger number = bytesToUnsignedBigInteger(rawData);
			return number.toString(10);
		}

		@Override
		protected byte[] rawParseToBytes(String data, int sizeBits) {
			if (data==null) return null;
			data = data.trim().toLowerCase();
			
			BigInteger number = new BigInteger(data,10);		// Parse the decimal value
			// trimNumberBits turns a negative input into its low sizeBits two's complement bits.
			// toByteArray may then add a leading zero byte, which fixByteArraySize drops.
			number = trimNumberBits(number,sizeBits);			// Trim off any excessive data
			return fixByteArraySize(
					number.toByteArray(),
					sizeBits,false);							// Throw away as much excess as possible
		}
		
	}
	
	/**
	 * Signed decimal. Values are stored with the bits above sizeBits cleared, and the sign is
	 * restored only when formatting.
	 */
	static final class SignedFormat extends CNumberFormat {

		@Override
		public String format(long n, int sizeBits) {
			// Restores the sign from bit sizeBits-1. For example, 0xFF at 8 bits prints "-1".
			n = signExtend(n, sizeBits);
			return Long.toString(n);
		}

		@Override
		public boolean validSize(int sizeBits) {
			if (sizeBits < 1 || sizeBits > 1024) return false;
			return true;
		}

		@Override
		public boolean isValid(String userText) {
			return NumberUtils.isValidDecimal(userText,true);
		}

		/**
		 * The sign is not kept here. For example, "-1" at 8 bits returns 0xFF, not -1.
		 */
		@Override
		public long parse(String userText, int sizeBits) {
			return trimNumberBits(NumberUtils.parseDecimal(userText), sizeBits);
		}

		/**
		 * 1 << (sizeBits-1) sign-extends to the most negative value, whose text is longest because
		 * of the minus sign. For example, 8 bits gives "-128", length 4.
		 */
		@Override
		public int getMaximumStringLength(int sizeBits) {
			if (sizeBits > 64) return BigInteger.ONE.shiftLeft(sizeBits - 1).negate().toString(10).length();
			return format(1L << (sizeBits - 1),sizeBits).length();
		}
		
		@Override
		public String format(byte[] rawData, int sizeBits) 
		{
			// The two's complement constructor takes the sign from the top bit of rawData[0] and
			// does not mask by sizeBits. The array length must therefore match the value's width.
			BigInteger number = new BigInteger(rawData);
			
			
            String number_base10;
            number_base10 = number.toString(10); 
			return number_base10;
		}

		@Override
		protected byte[] rawParseToBytes(String data, int sizeBits) {
			if (data==null) return null;
			data = data.trim().toLowerCase();
			BigInteger num = new BigInteger(data,10);
			// Example at 8 bits: "-1" gives -1, then 255, then [00, FF], then [FF].
			num = trimNumberBits(num,sizeBits);
			return fixByteArraySize(num.toByteArray(),sizeBits,false);
		}
		
		@Override
		public String toString() {
			return CNumberFormat_LS.SIGNED_NAME;
		}

		@Override
		public String getName() {
			return CNumberFormat_LS.SIGNED_NAME;
		}
		
	}
	
	static final class HexadecimalFormat extends CNumberFormat {

		private static final String HEX_PREFIX = "0x";
		
		@Override
		public boolean validSize(int sizeBits) {
			if (sizeBits < 1 || sizeBits > 1024) return false;
			return true;
		}

		@Override
		public String format(long n, int sizeBits) {
			n = trimNumberBits(n,sizeBits);
			// One hex digit per started group of 4 bits. For example, 12 bits gives 3 digits and
			// 13 bits gives 4.
			int hexLength = (sizeBits+3)/4;
			return new StringBuilder(HEX_PREFIX).append(zeroPad(Long.toHexString(n).toUpperCase(), hexLength)).toString();
		}

		@Override
		public String format(byte[] rawData, int sizeBits) 
		{
			BigInteger number = bytesToUnsignedBigInteger(rawData);
			number = trimNumberBits(number,sizeBits);
			int hexLength = (sizeBits+3)/4;
			return new StringBuilder(HEX_PREFIX).append(zeroPad(number.toString(16).toUpperCase(),hexLength)).toString();
		}

		@Override
		public boolean isValid(String userText) {
			return NumberUtils.isValidHex(userText,64*4);
		}

		@Override
		public long parse(String userText, int sizeBits) {
			return trimNumberBits(NumberUtils.parseHex(userText), sizeBits);
		}

		@Override
		protected byte[] rawParseToBytes(String data, int sizeBits) {
			if (data==null) return null;
			// Lower-casing lets "0X" match the prefix. Text without the prefix gives null.
			data = data.trim().toLowerCase();
			if (!data.startsWith(HEX_PREFIX)) return null;
			data = data.substring(HEX_PREFIX.length());
			BigInteger number = new BigInteger(data,16);
			number = trimNumberBits(number,sizeBits);
			return fixByteArraySize(number.toByteArray(),sizeBits,false);			
		}

		@Override
		public int getMaximumStringLength(int sizeBits) {
			return (sizeBits+3)/4 + HEX_PREFIX.length();
		}
		
		@Override
		public String toString() {
			return CNumberFormat_LS.HEXADECIMAL_NAME;
		}

		@Override
		public String getName() {
			return CNumberFormat_LS.HEXADECIMAL_NAME;
		}
		
	}
	
	static final class BinaryFormat extends CNumberFormat {
		private static final String BINARY_PREFIX = "0b";
		
		@Override
		public String format(long n, int sizeBits) {
			n = trimNumberBits(n,sizeBits);
			// Padded to exactly sizeBits digits, since the trimmed value has no bits above
			// sizeBits.
			return new StringBuilder(BINARY_PREFIX).append(zeroPad(Long.toBinaryString(n),sizeBits)).toString();
		}

		@Override
		public boolean isValid(String userText) {
			return NumberUtils.isValidBinary(userText);
		}

		@Override
		public long parse(String userText, int sizeBits) {
			return trimNumberBits(NumberUtils.parseBinary(userText),sizeBits);
		}

		@Override
		public int getMaximumStringLength(int sizeBits) {
			return  BINARY_PREFIX.length() + sizeBits;
		}
		
		@Override
		public boolean validSize(int sizeBits) {
			if (sizeBits < 1 || sizeBits > 1024) return false;
			return true;
		}
		
		@Override
		public String format(byte[] rawData, int sizeBits) 
		{
			BigInteger number = bytesToUnsignedBigInteger(rawData);
			number = trimNumberBits(number,sizeBits);
			return new StringBuilder(BINARY_PREFIX).append(zeroPad(number.toString(2).toUpperCase(),sizeBits)).toString();
		}

		@Override
		protected byte[] rawParseToBytes(String data, int sizeBits) {
			if (data==null) return null;
			data = data.trim().toLowerCase();
			if (!data.startsWith(BINARY_PREFIX)) return null;
			data = data.substring(BINARY_PREFIX.length());
			BigInteger number = new BigInteger(data,2);
			number = trimNumberBits(number,sizeBits);
			return fixByteArraySize(number.toByteArray(),sizeBits,false);	
		}
		

		@Override
		public String toString() {
			return CNumberFormat_LS.BINARY_NAME;
		}

		@Override
		public String getName() {
			return CNumberFormat_LS.BINARY_NAME;
		}
		
		
	}
	
	static final class OctalFormat extends CNumberFormat {
		private static final String ZERO = "0";
		
		@Override
		public String format(long n, int sizeBits) {
			n = trimNumberBits(n,sizeBits);
			// The leading "0" marks octal, C style. Zero prints as a single "0" rather than "00".
			if (n == 0) return ZERO;
			return new StringBuilder(ZERO).append(Long.toOctalString(n)).toString();
		}

		@Override
		public boolean isValid(String userText) {
			return NumberUtils.isValidOctal(userText);
		}

		@Override
		public long parse(String userText, int sizeBits) {
			return trimNumberBits(NumberUtils.parseOctal(userText),sizeBits);
		}

		/**
		 * The all-ones pattern has the most octal digits. For example, 8 bits gives "0377", length
		 * 4.
		 */
		@Override
		public int getMaximumStringLength(int sizeBits) {
			if (sizeBits > 64) return ZERO.length() + BigInteger.ONE.shiftLeft(sizeBits).subtract(BigInteger.ONE).toString(8).length();
			return format(-1,sizeBits).length();
		}
		
		@Override
		public boolean validSize(int sizeBits) {
			if (sizeBits < 1 || sizeBits > 1024) return false;
			return true;
		}
		
		@Override
		public String format(byte[] rawData, int sizeBits) 
		{
			BigInteger number = bytesToUnsignedBigInteger(rawData);
			number = trimNumberBits(number,sizeBits);
			if (BigInteger.ZERO.equals(number)) return ZERO;
			return new StringBuilder(ZERO).append(number.toString(8).toUpperCase()).toString();
		}

		@Override
		protected byte[] rawParseToBytes(String data, int sizeBits) {
			if (data==null) return null;
			data = data.trim().toLowerCase();
			// Octal text must start with "0", otherwise the result is null. "0" alone leaves an
			// empty string, which BigInteger would reject, so it is mapped to zero below.
			if (!data.startsWith(ZERO)) return null;
			data = data.substring(ZERO.length());
			BigInteger number;
			if (data.length()==0) {
				number = BigInteger.ZERO;
			} else {
				number = new BigInteger(data,8);
			}
			number = trimNumberBits(number,sizeBits);			
			return fixByteArraySize(number.toByteArray(),sizeBits,false);	
		}
		

		@Override
		public String toString() {
			return CNumberFormat_LS.OCTAL_NAME;
		}

		@Override
		public String getName() {
			return CNumberFormat_LS.OCTAL_NAME;
		}
		
	}

	/**
	 * Returns an array of exactly ceil(sizeBits/8) bytes, or null if bytes is null. A longer array
	 * keeps its last, least significant bytes, and a shorter one is left-padded with zeros. An
	 * array that already has the right length is returned as the same instance.
	 */
	public static byte[] fixByteArraySize(byte[] bytes, int sizeBits, boolean requireExactSize) {
		if (bytes==null) return null;
		int size = (sizeBits+7) / 8;
		if (bytes.length == size) return bytes;
		// requireExactSize rejects only arrays that are too long. Short arrays are still padded.
		if (requireExactSize && bytes.length > size) return null;

		byte[] result = new byte[size];
		// A positive offset skips leading bytes and a negative one pads. For example, [00, FF] at
		// 8 bits gives [FF], and [7F] at 16 bits gives [00, 7F].
		int offset = bytes.length - size;
		for (int i = 0; i < size; i++) {
			int read = i + offset;
			if (read < 0) {
				result[i] = 0;
			} else {
				result[i] = bytes[read];
			}
		}
		
		return result;
	}
	
	static final class CharacterFormat extends CNumberFormat {

		/**
		 * Returns null for any size other than 8, 16 or 32.
		 */
		@Override
		public String format(long n, int sizeBits) {
			switch(sizeBits) {
				case 8:
				case 16:
				case 32:
					n = trimNumberBits(n,sizeBits);
					return NumberUtils.formatUnicodeAsCharLiteral((int)n,sizeBits);
			}
			return null;
		}

		@Override
		public boolean isValid(String userText) {
			return NumberUtils.isValidUnicode(userText);
		}

		@Override
		public long parse(String userText, int sizeBits) {
			return trimNumberBits(NumberUtils.getUnicodeAsInt(userText, 0), sizeBits);
		}

		/**
		 * A fixed 12 characters for every size: the length of a quoted \U escape with eight hex
		 * digits.
		 */
		@Override
		public int getMaximumStringLength(int sizeBits) {
			return "'\\U12345678'".length();
		}
		
		@Override
		public String toString() {
			return CNumberFormat_LS.CHARACTER_NAME;
		}

		@Override
		public String getName() {
			return CNumberFormat_LS.CHARACTER_NAME;
		}

		@Override
		public boolean validSize(int sizeBits) {
			switch (sizeBits) {
				case 8: case 16: case 32: 
					return true;
			}
			return false;
		}
		
	}
	
	public static final class FloatFormat extends CNumberFormat {

		/**
		 * Bits are read as IEEE single at 32 and double at 64. Sizes not listed give null.
		 */
		@Override
		public String format(long n, int sizeBits) {
			switch (sizeBits) {
				case 8: 	return Float.toString(new FloatingPoint((byte)n).asFloat());
				case 16: 	return Float.toString(new FloatingPoint((short)n).asFloat());
				case 32: 	return Float.toString(Float.intBitsToFloat((int)n));
				case 64: 	return Double.toString(Double.longBitsToDouble(n));
			}
			return null;
		}

		@Override
		public boolean isValid(String userText) {
			userText = checkForInf(userText);
			try {
				Double.parseDouble(userText);
			} catch (NumberFormatException nfe) {
				return false;
			}
			return true;
		}

		// Returns a string suitable for parseDouble
		private String checkForInf(String userText) {
			String lowerCase = userText.trim().toLowerCase();
			if (lowerCase.equals("nan")) {
				userText = "NaN";
			}
			else if (lowerCase.equals("infinity") || lowerCase.equals("inf"))
			{
				userText = "Infinity";
			} 
			else if (lowerCase.equals("-infinity") || lowerCase.equals("-inf"))
			{
				userText = "-Infinity";
			}
			return userText;
		}
		
		@Override
		public long parse(String userText, int sizeBits) {
			userText = checkForInf(userText);
			
			// Both bad text and an unsupported size return 0, which is also the bit pattern of
			// +0.0.
			try {
				switch (sizeBits) {
					case 8: return new FloatingPoint(Float.parseFloat(userText)).asByte();
					case 16: return new FloatingPoint(Float.parseFloat(userText)).asShort();
					case 32: return Float.floatToRawIntBits(Float.parseFloat(userText));
					case 64: return Double.doubleToRawLongBits(Double.parseDouble(userText));
				}
			} catch (NumberFormatException nfe) {
				return 0;
			}
			
			return 0;
		}

		@Override
		public int getMaximumStringLength(int sizeBits) {
			// Size 8 is not listed, so it falls to default and gets 24.
			switch (sizeBits) {
				default:
				case 64: return 24;
				case 32:
				case 16: return 14;
			}
		}
		
		@Override
		public boolean isFloatingPointType() {
			return true;
		}
		
		@Override
		public String toString() {
			return CNumberFormat_LS.FLOAT_NAME;
		}

		@Override
		public String getName() {
			return CNumberFormat_LS.FLOAT_NAME;
		}

		@Override
		public boolean validSize(int sizeBits) {
			switch(sizeBits) {
			case 8:
			case 16:
			case 32:
			case 64:
				return true;
			}
			return false;
		}
		
	}
	
	public static final CNumberFormat HEXADECIMAL = new HexadecimalFormat();
	public static final CNumberFormat SIGNED = new SignedFormat();
	public static final CNumberFormat UNSIGNED = new UnsignedFormat();
	public static final CNumberFormat OCTAL = new OctalFormat();
	public static final CNumberFormat BINARY = new BinaryFormat();
	public static final CNumberFormat FLOAT = new FloatFormat();
	public static final CNumberFormat CHARACTER = new CharacterFormat();
	
	/**
	 * Every format shown overrides this range.
	 */
	@Override
	public boolean validSize(int sizeBits) {
		if (sizeBits < 1 || sizeBits > 64) return false;
		return true;
	}

	/**
	 * Parse the value of the given string into a N-bit number.  The result is
	 * returned as a long, but bits above the N-1 bit will always be zeros.  If the 
	 * input value has tries to set the N bit to 1 (e.g. parsing an unsigned int,
	 * which is given a value of 0xFFFFFFFF) then the result will be overflow -- i.e. 
	 * 0xFFFFFFFF, when parsed as an unsigned int, will have the value of
	 * 		0x00000000FFFFFFFF
	 * 
	 * The results are undefined if this function is run on an invalid string
	 * 
	 * @param userText The string to parse
	 * @param sizeBits The size in bits of the result, 0 < sizeBits <= 64
	 * @return The value, represented as a long
	 */
	public abstract long parse(String userText, int sizeBits);
	
	public String format(byte[] rawData, int sizeBits) 
	{
		String output = null;
		// A long holds only 64 bits, so wider data gives null here unless a subclass overrides
		// this method.
		if (sizeBits <= 64) {
			long n = bytesToLong(rawData);
			output = format(n,sizeBits);
		}
		return output;
	}
	
	/**
	 * Prints the number using the given size.  The numeric value of the
	 * string is determined by taking the low-order sizeBits bits of 
	 * the input number, producing a value 0 to (2^sizeBits-1).  How
	 * this value is actually formatted depends on the format type being used.
	 */
	public abstract String format(long n, int sizeBits);

	/**
	 * Converts a byte array into a long, with the left-most byte being
	 * shifted into the high bits of the long.  e.g. given
	 * 
	 * 		[00, 0A, 3D, FF]	->	0x00 0A 3D FF
	 * 
	 * @param number An array of 8-bit bytes
	 * @return A long of the input value
	 */
	public static long bytesToLong(byte[] number) {
		// rawData[0] is sign-extended, so a short array with its top bit set gives a negative
		// long. For example, [FF] gives -1, and format then trims it. An empty array throws. Bytes
		// beyond the last eight are shifted out.
		long r = number[0];
		for (int i = 1; i < number.length; i++) {
			r <<= 8;
			r |= (0xFF & number[i]);
		}		
		return r;
	}
	
	/**
	 * Starts from 0, so there is no sign extension: [FF] gives 255 and an empty array gives 0.
	 */
	public static long bytesToLongUnsigned(byte[] number) {
		long r = 0;
		for (byte b : number) {
			r <<= 8;
			r |= (0xFF & b);
		}		
		return r;
	}

	/**
	 * Reverses bytesToLong -- taking a N-bit long and converts it into an
	 * byte array.  sizeBits is used to determine the length of the byte array:
	 * it's the smallest value such that (bytes.length*8) >= sizeBits
	 * 
	 * @param number
	 * @param sizeBits
	 * @return The bytes of the number, most significant first
	 */
	public static byte[] longToBytes(long number, int sizeBits) {
		// Big-endian, ceil(sizeBits/8) bytes. For example, 0x1234 at 12 bits gives [12, 34]. Bits
		// above bytelen*8 are dropped.
		int bytelen = (sizeBits + 7) / 8;
		byte[] retval = new byte[bytelen];
		for (int i = 0; i < bytelen; i++) {
			int shift = ((bytelen - 1) - i) * 8;
			retval[i] = (byte) (number >> shift);
		}
		return retval;
	}
	
	/**
	 * Text and size are checked before the subclass parser runs. Either failing returns null, and
	 * final keeps subclasses from skipping the checks.
	 */
	public final byte[] parseToBytes(String data, int sizeInBits) {
		if (!isValid(data)) return null;
		if (!validSize(sizeInBits)) return null;
		return rawParseToBytes(data,sizeInBits);
	}

	protected byte[] rawParseToBytes(String data, int sizeInBits) {
		// parse returns a long, so only sizes up to 64 bits fit.
		if (sizeInBits>64) return null;
		return longToBytes(parse(data,sizeInBits),sizeInBits);
	}
	
	public static final BigInteger bytesToUnsignedBigInteger(byte[] value) {
		BigInteger number = null;
		// With the sign bit set, the value is read as a magnitude. For example, [FF] gives 255,
		// not -1. Otherwise the two's complement reading is already non-negative. An empty array
		// throws.
		if (value[0] < 0) {
            number = new BigInteger(1, value);
		} else {
	        number = new BigInteger(value);
		}
		return number;
	}
	
	/**
	 * Given a reference variable number <tt>in</tt>, mask out all bits
	 * above sizeBits.
	 * @param in
	 * @param sizeBits
	 * @return The adjusted value of <tt>in</tt>.
	 */
	public final static BigInteger trimNumberBits(BigInteger in, int sizeBits) {
		// The mask is 2^sizeBits - 1. ANDing a negative BigInteger yields its two's complement low
		// bits. For example, -1 at 8 bits gives 255.
		BigInteger mask = BigInteger.ONE.shiftLeft(sizeBits).subtract(BigInteger.ONE);
		return in.and(mask);
	}
	
	/**
	 * Left-pads with zeros up to minimumLength. Longer values are returned unchanged, not cut.
	 */
	static String zeroPad(String value, int minimumLength) {
	  StringBuilder builder = new StringBuilder(minimumLength);
	  for (int i = value.length(); i < minimumLength; i++) {
		builder.append('0');
	  }
	  builder.append(value);
	  return builder.toString();
	}
	
	/**
	 * Takes only the lowest sizeBits bits in n.  For example, 
	 * if sizeBits=32 and n = 0xFF00000000000001, the result would be 0x00000001
	 */
	static long trimNumberBits(long n, int sizeBits) {
		// Shifting left then right with zero fill clears the high bits. For example, 0x1FF at 8
		// bits: p=56 gives 0xFF. This holds for 1..64. Java takes the shift distance mod 64, so 64
		// leaves n as it is.
		int p = (64-sizeBits);
		return (n << p) >>> p;
	}
	
	/**
	 * takes a sizeBits-long number, and sign extends it over all 64 bits.  An example:
	 * if sizeBits is 32, and n = 0x C000 0001, the result would be
	 * 0xFFFFFFFF C0000001, because bit 31 is set and is propagated to the left.
	 * 
	 * This function does not perform any masking before sign-extending, so usually
	 * it's a good idea to do something like this:
	 * 
	 * n = signExtend(trimNumberBits(n,sizeBits),sizeBits);
	 */
	static long signExtend(long n, int sizeBits) {
		int p = (64-sizeBits);
		// The arithmetic shift copies bit sizeBits-1 upward. For example, 0x80 at 8 bits gives
		// -128.
		return (n << p) >> p;
	}

	/**
	 * Returns this shared array itself, so a change to it is seen by every caller.
	 */
	public static CNumberFormat[] values() {
		return VALUES;
	}

	/**
	 * Must stay after the constants above. Static fields initialise in order, so moving it earlier
	 * would fill it with nulls.
	 */
	private static final CNumberFormat[] VALUES = new CNumberFormat[]{
		HEXADECIMAL,
		SIGNED,
		UNSIGNED,
		OCTAL,
		BINARY,
		FLOAT,
		CHARACTER
	};
}
