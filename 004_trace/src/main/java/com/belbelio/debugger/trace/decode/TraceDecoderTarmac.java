package com.belbelio.debugger.trace.decode;

import com.belbelio.debugger.trace.decode.exceptions.TraceCorruptedException;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeStopException;
import com.belbelio.debugger.trace.decode.exceptions.TraceErrorCode;
import com.belbelio.eclipse.toolkit.collections.LongObjectBinarySearchMap;

/**
 * Decodes a Tarmac text trace one line per record. A line starts "<decimal timestamp> clk <type>";
 * only type 'I' is parsed, and other types are printed and skipped to the end of the line.
 */
public class TraceDecoderTarmac extends TraceDecoderAbstract
{
	@Override
	public boolean hasOverlappingSyncRegions()
	{
		return false;
	}

	@Override
	protected void addTraceRecord(final TraceRecord record)
	{
	}

	public TraceDecoderTarmac(TraceCallbacks callBacks)
	{
		super(callBacks);
	}

	// process the input, constructing output using methods in superclass
	@Override
	protected void process(boolean findASync)
	{
		// try
		try
		{
			// forever
			while (true)
			{
				// remember start of record
				int recordStart = (int)mIn.getPosition();
				// A corrupt record is reported and decoding goes on; the loop only ends when a
				// read throws TraceDecodeStopException. Seeking back to recordStart and reading
				// the line shows the whole bad line and leaves the stream at the next line.
				try
				{
					// gobble white space
					optionalWhiteSpace();
					
					// '\n' is not white space here, so a blank or space-only line reaches this
					// check and is consumed on its own.
					int ch = mIn.peek();
					if (ch == '\n')
					{										
						mIn.advance();
						continue;
					}
	
					// read a timestamp
					long timeStamp = readTimestamp();
					
					// read white space
					readWhiteSpace();
					
					// read the word "clk"
					readScale();
	
					// read white space
					readWhiteSpace();
	
					// get the record type
					int recordType = mIn.read();
					
					// switch on record type
					switch (recordType)
					{
					case 'I': // instruction
						readInstructionRecord(timeStamp);
						break;
					// Skipping to the '\n' keeps the next pass aligned on a line start.
					default:
						// unknown record type
						System.out.printf("unknown record type %c\n", recordType);
						skipToNextRecord();
					}
				}
				
				// catch trace corrupted
				catch (TraceCorruptedException e)
				{
					// seek to start of record
					mIn.seek(recordStart);
					
					// read the record
					String line = readLine();
					
					// show it to the user
					System.out.printf("%s \"%s\"\n", TraceDecoderTarmac_LS.CORRUPTION, line); 
					
					// show reason to the user
					e.getErrorCode();
				}
			}
		}
		
		// catch trace decode stop
		catch (TraceDecodeStopException e)
		{
			// forget it !
			System.out.println("end of buffer");
		}		
	}
	
	// returns the current line (for error reporting)
	private String readLine() throws TraceDecodeStopException
	{
		// At most 500 bytes are read; a longer line is cut there and its remainder stays unread.
		// When '\n' is found it is consumed but left out of the string, as i stops at its index.
		byte[] tempBuffer = new byte[500];
		
		int i;
		for (i=0; i<tempBuffer.length; i++)
		{
			int ch = mIn.read();
			tempBuffer[i] = (byte)ch;
			if (ch == '\n')
				break;
		}
		
		return new String(tempBuffer,0,i);
	}
	
	// read until '\n'
	private void skipToNextRecord() throws TraceDecodeStopException
	{
		while (mIn.read() != '\n');
	}
	
	// read a tarmac instruction record
	private void readInstructionRecord(long timeStamp) throws TraceDecodeStopException, TraceCorruptedException
	{
		// get taken/skipped
		int takenSkipped = mIn.read();
		boolean baken_skipped;
		// Only 'T' (taken) or 'S' (skipped) are accepted; anything else makes the line corrupt.
		switch (takenSkipped)
		{
		case 'T': baken_skipped = true; break;
		case 'S': baken_skipped = false; break;
		default: throw new TraceCorruptedException(TraceErrorCode.TARMAC_BAD_TAKEN_SKIPPED_CODE);
		}
		readWhiteSpace();
		
		// read '('
		if (mIn.read() != '(')
			throw new TraceCorruptedException(TraceErrorCode.TARMAC_MISSING_PAREN);
			
		// read inst_id digits
		long inst_id = readDecimal();
		
		// read ')'
		if (mIn.read() != ')')
			throw new TraceCorruptedException(TraceErrorCode.TARMAC_MISSING_PAREN);
		readWhiteSpace();
		
		// read address
		long address = readHex();
		readWhiteSpace();

		// read opcode
		long opcode = readHex();
		readWhiteSpace();
		
		// read ARM/Thumb/ThumbEE
		int instructionSetCode = mIn.read();
		readWhiteSpace();
		
		// read mode
		TarmacModeCodes modeCode = readModeCode();
		
		// skip to end of line
		skipToNextRecord();
		
		// Address and opcode print as at least 8 hex digits, zero padded.
		System.out.printf("%d clk I%c (%d) %08x %08x %c %s : \n", timeStamp,
				baken_skipped ?'T' : 'S',
						inst_id, address, opcode, instructionSetCode, modeCode);

		
		// set instruction set type
		mNonSecure = (modeCode != null) && modeCode.isNonSecure();
		mHypervisorMode = (modeCode != null) && modeCode.isHypervisor();
		// An unrecognised instruction set letter gives UNKNOWN instead of rejecting the line.
		switch (instructionSetCode)
		{
		case 'A':
			mInstructionSet = InstructionSet.ARM;
			break;
		case 'T':
			mInstructionSet = InstructionSet.THUMB;
			break;
		case 'X':
			mInstructionSet = InstructionSet.THUMBEE;
			break;
		default:
			mInstructionSet = InstructionSet.UNKNOWN;
			break;
		}
		
		// get instruction record
		InstructionRecord instructionRecord = getInstructionRecord(address);
		
		// add trace item
		TraceInstructionRecord traceRecord = new TraceInstructionRecord();
		traceRecord.setInstruction(instructionRecord);
		addTraceRecord(traceRecord);
	}

	// returns the mode code for the next field
	LongObjectBinarySearchMap<TarmacModeCodes> mModeCodeMap = TarmacModeCodes.getMap();
	/**
	 * mModeCodeMap must be keyed by the same hash readFieldHashCode builds, or no mode will match.
	 */
	private TarmacModeCodes readModeCode() throws TraceDecodeStopException
	{
		// read the field as a code
		int code =  readFieldHashCode();
		
		// return it
		return mModeCodeMap.get(code);
	}
	
	// read a mode field (2 or 5 characters), convert to integer.
	private int readFieldHashCode() throws TraceDecodeStopException
	{
		// init
		int code = 0;
		
		// The hash is code*31 + ch over the field's characters, the same recurrence and int
		// wraparound as String.hashCode; "ab" gives 97*31 + 98 = 3105. An empty field gives 0.
		int ch;
		while (true)
		{
			// peek at next char
			ch = mIn.peek();
			
			// if its white space, then we're done
			if (isWhiteSpace(ch))
				return code;
			
			// shift old code and add next char
			code = (code * 0x1f) + ch;
			
			// advance
			mIn.advance();
		}
	}

	// read a mode code (2 or 5 characters), convert to long int.
	private long readCode() throws TraceDecodeStopException
	{
		// init
		long code = 0;
		
		int ch;
		while (true)
		{
			// peek at next char
			ch = mIn.peek();
			
			// if its white space, then we're done
			if (isWhiteSpace(ch))
				return code;
			
			// shift old code and add next char
			code = (code << 8) | ch;
			
			// advance
			mIn.advance();
		}
	}
			
	// returns hex value read from stream
	private long readHex() throws TraceDecodeStopException, TraceCorruptedException
	{
		// init
		long value = 0;
		
		// read first digit
		int hex = mIn.peek();
		// At least one hex digit is required; reading stops at the first non-hex character, which
		// is left unread. Beyond 16 digits only the low 64 bits remain.
		if (isHexDigit(hex))
			value = decodeHexDigit(hex);
		else
			throw new TraceCorruptedException(TraceErrorCode.TARMAC_MISSING_HEXIDECIMAL_VALUE);

		// advance
		mIn.advance();
		
		// read following continuation digits
		while (true)
		{
			// get next hex digit
			hex = mIn.peek();
			
			// if not hex digit then stop
			if (!isHexDigit(hex))
				break;
			
			// shift value left 4 bits
			value = value*16 + decodeHexDigit(hex);
			
			// advance
			mIn.advance();
		}
		
		// return the converted value
		return value;
	}
	
	// test for hex digit
	private boolean isHexDigit(int hex)
	{
		boolean isHexDigit = ((hex >= '0') && (hex <= '9')) ||
				((hex >= 'a') && (hex <= 'f')) ||
				((hex >= 'A') && (hex <= 'F'));
		return isHexDigit;
	}

	// decode hex digit
	private int decodeHexDigit(int hex)
	{
		// Only valid for characters isHexDigit accepted: digits have bit 0x40 clear, letters have
		// it set and gain 9, so 'f' (0x66) gives 6 + 9 = 15.
		hex = ((hex & 0x0000000f)+                  // '1' --> 0x1 ; 'A' --> 0x1 ; 'a' --> 0x1. 
			      (((hex & 0x00000040) >> 6) * 0x9));  // 'A' (0x41) --> 0xa ; 'a' (0x61) --> 0xa. 
		return hex;
	}
	
	// returns decimal value read from stream
	private long readDecimal() throws TraceDecodeStopException, TraceCorruptedException
	{
		// init
		long value = 0;
		
		// read first digit
		int digit = mIn.peek();
		// At least one digit is required; the first non-digit is left unread for the caller.
		if (isDigit(digit))
			value = digit - '0';
		else
			throw new TraceCorruptedException(TraceErrorCode.TARMAC_MISSING_DECIMAL_VALUE);

		// advance
		mIn.advance();
		
		// read following continuation digits
		while (true)
		{
			// get next decimal digit
			digit = mIn.peek();
			
			// if not decimal digit then stop
			if (!isDigit(digit))
				break;
			
			// multiply value by 10 and add digit
			value = value*10 + (digit - '0');
			
			// advance
			mIn.advance();
		}
		
		// return the converted value
		return value;
	}
	
	// read the word "clk"
	private void readScale() throws TraceCorruptedException, TraceDecodeStopException
	{
		if (mIn.read() != 'c')
			throw new TraceCorruptedException(TraceErrorCode.TARMAC_BAD_SCALE);
		if (mIn.read() != 'l')
			throw new TraceCorruptedException(TraceErrorCode.TARMAC_BAD_SCALE);
		if (mIn.read() != 'k')
			throw new TraceCorruptedException(TraceErrorCode.TARMAC_BAD_SCALE);
	}
	
	// returns timestamp, read from stream
	private long readTimestamp() throws TraceDecodeStopException, TraceCorruptedException
	{
		// get timestamp
		long timeStamp;
		// The generic missing-decimal error is replaced so the report names the timestamp field.
		try
		{
			timeStamp = readDecimal();
		}
		
		// catch
		catch (TraceCorruptedException e)
		{
			// fix up code and pass
			throw new TraceCorruptedException(TraceErrorCode.TARMAC_MISSING_TIMESTAMP);
		}
		
		return timeStamp;
	}
	
	// reads white space
	private void readWhiteSpace() throws TraceDecodeStopException, TraceCorruptedException
	{
		// At least one white-space character is required here; optionalWhiteSpace accepts none.
		if (!isWhiteSpace(mIn.peek()))
			throw new TraceCorruptedException(TraceErrorCode.TARMAC_MISSING_WHITESPACE);
		
		// advance
		mIn.advance();
		
		// read following white space
		while (true)
		{						
			// stop at next non white space
			if (!isWhiteSpace(mIn.peek()))
				break;
			
			// advance
			mIn.advance();
		}
	}
	
	// reads white space
	private void optionalWhiteSpace() throws TraceDecodeStopException
	{
		// read white space
		while (true)
		{			
			// peek
			int ch = mIn.peek();
			
			// break if done
			if (!isWhiteSpace(ch))
				break;
			
			// advance
			mIn.advance();
		}
	}
	
	// test for white-space
	private final boolean isWhiteSpace(int ch)
	{
		// '\n' is excluded because it ends a record; '\r' is included so CRLF lines parse like LF
		// lines.
		if ((ch == ' ') || (ch == '\t') || (ch == '\r'))
			return true;
		return false;
	}

	// test for digit
	private final boolean isDigit(int ch)
	{
		if ((ch >= '0') && (ch <= '9'))
			return true;
		return false;
	}

	// clear to reset state
	@Override
	protected void clearDecodeState()
	{
		super.clearDecodeState();
	}

	// finish decoding, tie off any loose ends
	@Override
	protected void flush()
	{
	}
	
	// find blocks of ARM instructions
	@Override
	protected void findISyncs(boolean findASync)
	{
		// soak up all the lines
		// find every 64th line, and use that as an I-SYNC position.
		int i=0;
		// A position is taken just after the 1st, 65th, 129th ... '\n', so each sync point is a
		// line start; position 0 is not recorded. The mask test works only because LINES_PER_SYNC
		// is a power of two.
		try
		{
			// forever
			while (true)
			{			
				// read next line
				int ch = mIn.read();
				
				// accumulate
				if (ch == '\n')
				{
					// every 64th line
					if ((i & (LINES_PER_SYNC-1)) == 0)
					{
						// add position
						int position = (int)mIn.getPosition();
						mISyncPositions.add(position);
					}
					
					i++;
				}
			}
		}
		
		// catch trace decode stop
		catch (TraceDecodeStopException e)
		{
			// fall through
		}
	}

	@Override
	public String toString()
	{
		// The position is restored in finally, so showing this object never moves the decoder,
		// even at end of file.
		int pos = (int)mIn.getPosition();
		try
		{
			return readLine();
		}
		catch (TraceDecodeStopException e)
		{
			return "<end of file>";
		}
		finally
		{
			mIn.seek(pos);
		}
	}

	/**
	 * Must stay a power of two for the mask test in findISyncs.
	 */
	private static final int LINES_PER_SYNC = 64;
	private static final boolean DEBUG = false;
}
