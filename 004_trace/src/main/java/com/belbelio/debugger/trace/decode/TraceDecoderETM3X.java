/*
 * Decodes an ETM version 3.x trace byte stream into instruction, exception, info, warning and
 * data-trace records. The constructor turns one of two static bit-pattern tables (cycle-accurate
 * or not) into a 256-entry map from header byte to packet kind. process optionally resynchronises,
 * then processRecords reads headers in a loop: until an I-sync header appears, each packet is
 * stepped over by skip, which emits nothing; from then on read decodes every packet. Atoms emit
 * records for the current instruction, and branch and I-sync packets choose the next current
 * instruction from mBranchAddress and mInstructionSet. A corrupted packet yields an error record,
 * clears the decode state and returns the loop to skip mode until the next I-sync.
 */
package com.belbelio.debugger.trace.decode;

import com.belbelio.debug.dtsl.IETMTraceSource;
import com.belbelio.debugger.trace.decode.exceptions.TraceCorruptedException;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeEndOfBufferException;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeStopException;
import com.belbelio.debugger.trace.decode.exceptions.TraceErrorCode;

public class TraceDecoderETM3X
  extends TraceDecoderAbstract
{
  private static final boolean DEBUG = false;
  /**
   * Last instruction record emitted by addRecord; branchPacket marks it canceled when a branch
   * carries the cancel flag, and process resets it to null so a cancel cannot reach a record from
   * an earlier pass.
   */
  private TraceInstructionRecord mPreviousInstructionRecord;
  private long mDebugInstructionCount;
  
  // ETM header types
  private static final byte jPHeaderFmt1ECAPacket=1;
  /**
   * Packet kinds stored in mETMHeaderType and switched on by read and skip; each must be distinct
   * and fit in a byte, while jReservedPacket is shared by every reserved encoding.
   */
  private static final byte jPHeaderFmt1NCAPacket=2;
  private static final byte jPHeaderFmt1ENCAPacket=3;
  private static final byte jPHeaderFmt2EECAPacket=4;
  private static final byte jPHeaderFmt2ENCAPacket=5;
  private static final byte jPHeaderFmt2NECAPacket=6;
  private static final byte jPHeaderFmt2NNCAPacket=7;
  private static final byte jPHeaderFmt3ECAPacket=8;
  private static final byte jPHeaderFmt3WCAPacket=9;
  private static final byte jPHeaderFmt4ECAPacket=10;
  private static final byte jPHeaderFmt4NCAPacket=11;
  private static final byte jPHeaderFmt1EPacket=12;
  private static final byte jPHeaderFmt1NPacket=13;
  private static final byte jPHeaderFmt1ENPacket=14;
  private static final byte jPHeaderFmt2EEPacket=15;
  private static final byte jPHeaderFmt2ENPacket=16;
  private static final byte jPHeaderFmt2NEPacket=17;
  private static final byte jPHeaderFmt2NNPacket=18;
  /**
   * Branch headers are recognised by bit 0 being set, so this kind covers half of all header byte
   * values.
   */
  private static final byte jBranchPacket=19;
  private static final byte jASyncPacket=22;
  private static final byte jISyncPacket=23;
  private static final byte jISyncCycleCountPacket=24;
  private static final byte jContextPacket=26;
  private static final byte jIgnorePacket=27;
  private static final byte jReservedPacket=28;
  private static final byte jTimestampPacket=29;
  private static final byte jVMIDPacket=30;
  private static final byte jTriggerPacket=31;
  private static final byte jExceptionEntry=32;
  private static final byte jExceptionExit=33;
  private static final byte jNormalData=34;
  private static final byte jOutOfOrderData=35;
  private static final byte jOutOfOrderPlaceholder=36;
  private static final byte jStoreFailed=37;
  private static final byte jDataSuppressed=38;
  private static final byte jValueNotTraced=39;
  private static final byte jCycleCount=40;
  
  // Exception numbers
  private static final int NO_EXCEPTION=0;
  /**
   * Exception numbers compared with the value built in branchPacket; NO_EXCEPTION means no
   * exception record is added, and a reset-class EEE field yields PROCESSOR_RESET plus three
   * address bits, so 8 to 15 are reachable that way.
   */
  private static final int HALTEXCP=1;
  private static final int SECUREMON=2;
  private static final int HYPERVISOR_ENTRY=3;
  private static final int ASYNC_DATA_ABORT=4;
  private static final int JAZELLE_OR_THUMBEE=5;
  private static final int PROCESSOR_RESET=8;
  private static final int UNDEF=9;
  private static final int SWIEXCP=10;
  private static final int PABORT=11;
  private static final int DABORT=12;
  private static final int IMPRECISE=13;
  private static final int IRQ=14;
  private static final int FIQ=15;

  /**
   * Passed to the inherited findASync when process is asked to resynchronise before decoding.
   */
  private static final int ASYNC_ZERO_COUNT=5;
  
  /**
   * Indexed by the raw header byte 0 to 255; filling it once in the constructor lets read and skip
   * classify a header with one array lookup instead of pattern matching.
   */
  private final byte[] mETMHeaderType = new byte[256];
  /**
   * Timestamp and VMID headers are treated as reserved unless the minor version is exactly 5, and
   * only then does an I-sync update the hypervisor flag.
   */
  private final boolean mETMv35;
  /**
   * From minor version 3 onward the I-sync information byte carries the alternative instruction
   * set bit; before that the flag is forced false.
   */
  private final boolean mETMv33andLater;
  /**
   * When set, a branch byte before the fifth that ends the packet carries six address bits plus an
   * exception-info flag in bit 6, and skipBranchPacket accepts exception bytes after any packet
   * longer than one byte.
   */
  private final boolean mAlternativeBranchPacketEncoding;
  /**
   * Set from I-sync information bytes or branch exception bytes; after each branch it turns THUMB
   * into THUMBEE, or THUMBEE back into THUMB when clear.
   */
  private boolean mAlternateInstructionSet=false;
  
  /** Current data address */
  private int mDataAddress;
  /** True if the data address is big endian. */
  private boolean mBigEndianData;
  /** Access index for future out of order packets */
  private int mDataAccessIndex = 0;
  
  /**
   * Shared by all instances and built once in the static block; the constructor picks one table
   * according to mCycleAccurate.
   */
  private static BitPatternList mCycleAccuratePHeaders = new BitPatternList();
  private static BitPatternList mNonCycleAccuratePHeaders = new BitPatternList();

  /**
   * Configuration read from the trace source: whether data packets carry addresses, whether they
   * carry values, and whether I-syncs omit the instruction address.
   */
  private boolean mDataAddressTraceEnabled;
  private boolean mDataValueTraceEnabled;
  private boolean mDataOnlyMode;
  
  static
  {
    // Patterns are written most significant bit first after the leading b; these header encodings
    // mean the same thing in both tables, which then add their own P-header encodings.
    BitPatternList commonHeaders = new BitPatternList();
    commonHeaders.add("bCxxxxxx1", jBranchPacket);
    commonHeaders.add("b00000000", jASyncPacket);
    commonHeaders.add("b00000100", jCycleCount);
    commonHeaders.add("b00001000", jISyncPacket);
    commonHeaders.add("b00001100", jTriggerPacket);
    commonHeaders.add("b0TT0SS00", jOutOfOrderData);
    commonHeaders.add("b01010000", jStoreFailed);
    commonHeaders.add("b01110000", jISyncCycleCountPacket);
    commonHeaders.add("b01A1TT00", jOutOfOrderPlaceholder);
    commonHeaders.add("b00x1xx10", jReservedPacket);
    commonHeaders.add("b0001xx00", jReservedPacket);
    commonHeaders.add("b00110x00", jReservedPacket);
    commonHeaders.add("b00111100", jVMIDPacket);
    commonHeaders.add("b0011x000", jReservedPacket);
    commonHeaders.add("b00A0SS10", jNormalData);
    commonHeaders.add("b0101xx10", jReservedPacket);
    commonHeaders.add("b01000x10", jTimestampPacket);
    commonHeaders.add("b010x1x10", jReservedPacket);
    commonHeaders.add("b01100010", jDataSuppressed);
    commonHeaders.add("b01100110", jIgnorePacket);
    commonHeaders.add("b011A1010", jValueNotTraced);
    commonHeaders.add("b01101110", jContextPacket);
    commonHeaders.add("b01110110", jExceptionExit);
    commonHeaders.add("b01111110", jExceptionEntry);
    commonHeaders.add("b01110010", jReservedPacket);
    
    // In this table the 1-format headers carry a four-bit E count in bits 5 to 2, so header 0x80
    // maps to a P-header with zero E atoms.
    mNonCycleAccuratePHeaders.addAll(commonHeaders);
    mNonCycleAccuratePHeaders.add("b10EEEE00", jPHeaderFmt1EPacket);
    mNonCycleAccuratePHeaders.add("b11000000", jPHeaderFmt1NPacket);
    mNonCycleAccuratePHeaders.add("b11EEEE00", jPHeaderFmt1ENPacket);
    mNonCycleAccuratePHeaders.add("b10000010", jPHeaderFmt2EEPacket);
    mNonCycleAccuratePHeaders.add("b10000110", jPHeaderFmt2ENPacket);
    mNonCycleAccuratePHeaders.add("b10001010", jPHeaderFmt2NEPacket);
    mNonCycleAccuratePHeaders.add("b10001110", jPHeaderFmt2NNPacket);
    mNonCycleAccuratePHeaders.add("b1001xx10", jReservedPacket);
    mNonCycleAccuratePHeaders.add("b101xxx10", jReservedPacket);
    mNonCycleAccuratePHeaders.add("b11xxxx10", jReservedPacket);

    // In this table the E count is three bits wide, and the format 3 and 4 headers that add wait
    // cycles exist.
    mCycleAccuratePHeaders.addAll(commonHeaders);
    mCycleAccuratePHeaders.add("b10000000", jReservedPacket);
    mCycleAccuratePHeaders.add("b11000000", jPHeaderFmt1NCAPacket); // Weak execution not implemented - same as 1NCA
    mCycleAccuratePHeaders.add("b100EEE00", jPHeaderFmt1ECAPacket);
    mCycleAccuratePHeaders.add("b110EEE00", jPHeaderFmt1ENCAPacket);
    mCycleAccuratePHeaders.add("b10000010", jPHeaderFmt2EECAPacket);
    mCycleAccuratePHeaders.add("b10000110", jPHeaderFmt2ENCAPacket);
    mCycleAccuratePHeaders.add("b10001010", jPHeaderFmt2NECAPacket);
    mCycleAccuratePHeaders.add("b10001110", jPHeaderFmt2NNCAPacket);
    mCycleAccuratePHeaders.add("b101WWW00", jPHeaderFmt3WCAPacket);
    mCycleAccuratePHeaders.add("b111WWW00", jPHeaderFmt3ECAPacket);
    mCycleAccuratePHeaders.add("b10010010", jPHeaderFmt4ECAPacket);
    mCycleAccuratePHeaders.add("b10010110", jPHeaderFmt4NCAPacket);
    mCycleAccuratePHeaders.add("b10011x10", jReservedPacket);
    mCycleAccuratePHeaders.add("b101xxx10", jReservedPacket);
    mCycleAccuratePHeaders.add("b11xxxx10", jReservedPacket);
  }

  
  public TraceDecoderETM3X(TraceCallbacks callbacks)
  {
    super(callbacks);
    // With assertions disabled, a source of another type fails at the cast below with
    // ClassCastException instead.
    assert mTraceSource instanceof IETMTraceSource;
    IETMTraceSource etmTraceSource = (IETMTraceSource) mTraceSource;
    mAlternativeBranchPacketEncoding = etmTraceSource.hasAlternativeBranchPacketEncoding();
    mDataAddressTraceEnabled = etmTraceSource.dataAddressTraceEnabled();
    mDataValueTraceEnabled = etmTraceSource.dataValueTraceEnabled();
    mDataOnlyMode = etmTraceSource.dataOnlyModeEnabled();

    assert 3 == mMajorVersion;
    mETMv35 = 3 == mMajorVersion && 5 == mMinorVersion;
    mETMv33andLater = 3 == mMajorVersion && 3 <= mMinorVersion;

    // mCycleAccurate and the version fields are inherited and must already be set by the
    // superclass constructor.
    BitPatternList headers = mCycleAccurate?mCycleAccuratePHeaders:mNonCycleAccuratePHeaders;
    // Every one of the 256 byte values gets a kind: unmatched bytes become reserved, so read
    // rejects them with RESERVED_PACKET. For example 0x3C matches the VMID pattern, but unless the
    // version is 3.5 it is stored as reserved too.
    for(int code=0; code<256; code++)
    {
      int key = headers.findKey(code);
      switch(key)
      {
      case -1:
        key = jReservedPacket;
        break;
      case jVMIDPacket:
      case jTimestampPacket:
        if(!mETMv35)
          key = jReservedPacket;
        break;
      }
      // All kinds are below 128, so the byte cast keeps each value unchanged.
      mETMHeaderType[code] = (byte)key;
    }
  }

  @Override
  protected void process(boolean findASync) throws TraceDecodeStopException
  {
    // Resynchronising before the record loop means decoding starts at a known packet boundary
    // rather than mid-packet.
    if(findASync)
      findASync(ASYNC_ZERO_COUNT);
    mPreviousInstructionRecord = null;
    
    try
    {
      // processRecords never returns normally; the finally block runs flush whichever exception
      // ends it.
      processRecords();
    }
    finally
    {
      flush();
    }
  }
  
  private void processRecords() throws TraceDecodeStopException
  {
    // Stays false until the first I-sync header, which is itself decoded by read because the flag
    // is set before the dispatch below.
    boolean read = false;
    while(true)
    {
      try
      {
        // The byte returned by read indexes a 256-entry array, so it must lie in 0 to 255.
        int header = mIn.read();
        byte headerType = mETMHeaderType[header];
        switch(headerType)
        {
        case jISyncPacket:
        case jISyncCycleCountPacket:
          read = true;
          break;
        }

        if(read)
          read(header);
        else
          skip(header);
      }
      catch(TraceCorruptedException e)
      {
        // The error text carries the ordinal of the error code; clearing the decode state and
        // dropping back to skip mode means decoding resumes only at the next I-sync header.
        flush();
        String s = String.format("%s (%d)", TraceDecoderETM3X_LS.CORRUPTION, e.getErrorCode().ordinal());
        addTraceRecord(new TraceErrorRecord(s));
        clearDecodeState();
        read = false;
      }
    }
  }
  
  public void read(int header) throws TraceCorruptedException, TraceDecodeStopException
  {
    // Holds the E-atom count taken from bits of the header for the 1-format P-headers.
    int ecnt;
    switch (mETMHeaderType[header])
    {
      case jPHeaderFmt1ECAPacket: /* 1 E … E (CA) */
        // For example header 0x94 (binary 10010100) gives (0x94 >> 2) & 7 = 5, so five E atoms
        // each preceded by one cycle.
        ecnt = (header >> 2) & 0x7;
        while (ecnt > 0) { ecnt--; addCycles(1); atomE(); }
        break;

      case jPHeaderFmt1NCAPacket: /* 1 N (CA) */
        addCycles(1);
        atomN();
        break;

      case jPHeaderFmt1ENCAPacket: /* 1 E … E N (CA) */
        ecnt = (header >> 2) & 0x7;
        while (ecnt > 0) { ecnt--; addCycles(1); atomE(); }
        addCycles(1);
        atomN();
        break;

      case jPHeaderFmt2EECAPacket: /* 1 E E (CA) */
        addCycles(1);
        atomE();
        atomE();
        break;

      case jPHeaderFmt2ENCAPacket: /* 1 E N (CA) */
        addCycles(1);
        atomE();
        atomN();
        break;

      case jPHeaderFmt2NECAPacket: /* 1 N E (CA) */
        addCycles(1);
        atomN();
        atomE();
        break;

      case jPHeaderFmt2NNCAPacket: /* 1 N N (CA) */
        addCycles(1);
        atomN();
        atomN();
        break;

      case jPHeaderFmt3ECAPacket: /* W … W E (CA) */
        // The three W bits give one less than the cycle count: header 0xAC gives (0xAC >> 2) & 7 =
        // 3, so addCycles(4) and then one E atom.
        addCycles(((header >> 2) & 0x7) + 1);
        atomE();
        break;

      case jPHeaderFmt3WCAPacket: /* W … W (CA) */
        addCycles(((header >> 2) & 0x7) + 1);
        break;

      case jPHeaderFmt4ECAPacket: /* E (CA) */
        atomE();
        break;
        
      case jPHeaderFmt4NCAPacket: /* N (CA) */
        atomN();
        break;

      case jPHeaderFmt1EPacket: /* 1 E … E */
        // Four-bit count in the non-cycle-accurate encoding: header 0x8C gives (0x8C >> 2) & 0xF =
        // 3 E atoms, and 0x80 gives none.
        ecnt = (header >> 2) & 0xF;
        while (ecnt > 0) { ecnt--; atomE(); }
        break;

      case jPHeaderFmt1NPacket: /* 1 N */
        atomN();
        break;

      case jPHeaderFmt1ENPacket: /* 1 E … E N */
        ecnt = (header >> 2) & 0xF;
        while (ecnt > 0) { ecnt--; atomE(); }
        atomN();
        break;

      case jPHeaderFmt2EEPacket: /* 1 E E */
        atomE();
        atomE();
        break;

      case jPHeaderFmt2ENPacket: /* 1 E N */
        atomE();
        atomN();
        break;

      case jPHeaderFmt2NEPacket: /* 1 N E */
        atomN();
        atomE();
        break;

      case jPHeaderFmt2NNPacket: /* 1 N N */
        atomN();
        atomN();
        break;

      case jBranchPacket:
        branchPacket(header);
        break;
      
      case jASyncPacket: /* A-sync packet */
        // Either way read ends here; when the A-sync pattern is absent only the header byte has
        // been consumed.
        if(! asyncPacket())
          return;
        break;
        
      case jISyncPacket: /* i-Sync packet */
        isyncPacket();
        break;

      case jISyncCycleCountPacket:
        isyncCycleCountPacket();
        break;
        
      case jContextPacket:
        readContextID();
        break;
        
      case jIgnorePacket:
        break;

      case jReservedPacket:
        // Thrown out to processRecords, which records the error and switches back to skip mode.
        throw new TraceCorruptedException(TraceErrorCode.RESERVED_PACKET);

      case jTimestampPacket:
        timeStampPacket();
        break;
        
      case jVMIDPacket:
        // The VMID is the single byte following the header.
        setVMID(mIn.read());
        break;
        
      case jTriggerPacket:
        setTrigger();
        break;
        
      case jExceptionEntry:
        // Exception entry and exit packets carry no payload, so only a marker record is added.
        flush();
        addTraceRecord(new TraceInfoRecord(TraceDecoderETM3X_LS.EXCEPTION_ENTRY));
        break;
        
      case jExceptionExit:
        flush();
        addTraceRecord(new TraceInfoRecord(TraceDecoderETM3X_LS.RETURN_FROM_EXCEPTION));
        break;

      case jNormalData:
        normalDataPacket(header, true/* process */);
        break;
        
      case jOutOfOrderData:
        outOfOrderData(header, true/* process */);
        break;
        
      case jOutOfOrderPlaceholder:
        outOfOrderPlaceholder(header, true/* process */);
        break;

      case jStoreFailed:
        // Store-failed and suppressed packets have no payload and produce a text data record.
        addDataTraceRecord(TraceDecoderETM3X_LS.DATA_STORE_FAILED, false/* empty */);
        break;

      case jDataSuppressed:
        addDataTraceRecord(TraceDecoderETM3X_LS.DATA_SUPPRESSED, false/* empty */);
        break;
      
      case jValueNotTraced:
        valueNotTraced(header, true/* process */);
        break;

      case jCycleCount:
        // The cycle count value is consumed but not applied.
        skipCycleCount();
        break;

      default:
        // Raised for any kind that has no case above.
        throw new TraceCorruptedException(TraceErrorCode.UNKNOWN_PACKET); 
    }
  }

  
  private void addRecord() throws TraceDecodeStopException
  {
    // Callers check for a current instruction before calling, so reaching this throw means a
    // caller broke that rule.
    if(mCurrentInstruction == null)
      throw new NullPointerException();
    // Records are filled in place: atomN marks mTraceRecord failed before this call, and the
    // instruction is attached only now.
    mTraceRecord.setInstruction(mCurrentInstruction);
    flush();
    addTraceRecord(mTraceRecord);
    // Kept so a later branch with the cancel flag can mark this already emitted record.
    mPreviousInstructionRecord = mTraceRecord;
    // A fresh record is started so flags set for the next atom do not touch the one just added.
    mTraceRecord = new TraceInstructionRecord();
  }
  
  private void totalInstrs(int count)
  {
  }
  
  private void atomE() throws TraceCorruptedException, TraceDecodeStopException
  {
    // An atom with no current instruction cannot be attributed, so it is reported as corruption
    // and decoding resynchronises.
    if(mCurrentInstruction == null)
      throw new TraceCorruptedException(TraceErrorCode.ATOM_E_ON_UNKNOWN_INSTRUCTION);
    // Instructions flagged to discard atoms emit no record, but pass is still called below.
    if(!mCurrentInstruction.isDiscardAtom())
      addRecord();
    pass();
  }
  
  private void atomN() throws TraceCorruptedException, TraceDecodeStopException
  {
    // An N atom with no known instruction means the stream has lost sync.
    if(mCurrentInstruction == null)
      throw new TraceCorruptedException(TraceErrorCode.ATOM_E_ON_UNKNOWN_INSTRUCTION);
    // An N atom always emits a record, marked failed before it is added, then calls fail.
    mTraceRecord.setFailed();
    addRecord();
    fail();
  }
  
  private void indirect(int address)
  {
    // The instruction at the target becomes current; the following atoms are attributed to it.
    mCurrentInstruction = getInstructionRecord(address);
  }
  
  @Override
  protected void findISyncs(boolean findASync)
  {
    // When no A-sync search is wanted the scan starts at once in packet mode; otherwise it first
    // slides one byte at a time to the A-sync pattern.
    boolean async = !findASync;
    try
    {
      while(true)
      {
        if(async)
        {
          int header = mIn.read();
          // skip steps over each packet and reports I-sync headers through foundISync, so this
          // loop visits every I-sync in the buffer.
          skip(header);
        }
        else
        {
          // The pattern is five zero bytes from the current position followed by 0x80 at offset 5.
          if( mIn.peek(5)==0x80 &&
              mIn.peek(4)==0    &&
              mIn.peek(3)==0    &&
              mIn.peek(2)==0    &&
              mIn.peek(1)==0    &&
              mIn.peek(0)==0        )
          {
            async = true;
            // 0x80 plus 5 0x00's
            mIn.advance(6);
          }
          else
            mIn.advance();
        }
      }
    }
    catch(TraceDecodeStopException e)
    {
      // End of the trace data
    }
  }
  
  public void skip(int header) throws TraceDecodeStopException
  {
    // Consumes a packet's payload without emitting records or raising corruption; kinds without a
    // case below, such as reserved, trigger or exception entry headers, occupy just the header
    // byte.
    int jtype = mETMHeaderType[header];
    switch (jtype)
    {
      case jPHeaderFmt1ECAPacket:
      {
        int ecnt = (header >> 2) & 0x7;
        totalInstrs(ecnt);
        break;
      }

      case jPHeaderFmt1ENCAPacket:
        // Fmt1 E N packets count the E atoms plus one N atom, so header 0xCC gives 3 + 1 = 4.
        totalInstrs(((header >> 2) & 0x7) + 1);
        break;

      case jPHeaderFmt2EECAPacket: /* FALLTHROUGH */
      case jPHeaderFmt2ENCAPacket: /* FALLTHROUGH */
      case jPHeaderFmt2NECAPacket: /* FALLTHROUGH */
      case jPHeaderFmt2NNCAPacket:
        totalInstrs(2);
        break;

      case jPHeaderFmt1NCAPacket: /* FALLTHROUGH */
      case jPHeaderFmt4ECAPacket: /* FALLTHROUGH */
      case jPHeaderFmt4NCAPacket:
        totalInstrs(1);
        break;

      // Format 3 W packets have no case, so wait-only headers count no instructions here.
      case jPHeaderFmt3ECAPacket:
        totalInstrs(1);
        break;
        
      case jPHeaderFmt1EPacket:
      {
        int ecnt = (header >> 2) & 0xF;
        totalInstrs(ecnt);
        break;
      }

      case jPHeaderFmt1NPacket:
        totalInstrs(1);
        break;
        
      case jPHeaderFmt1ENPacket:
        totalInstrs(((header >> 2) & 0xF) + 1);
        break;
        
      case jPHeaderFmt2EEPacket:
      case jPHeaderFmt2ENPacket:
      case jPHeaderFmt2NEPacket:
      case jPHeaderFmt2NNPacket:
        totalInstrs(2);
        break;

      case jBranchPacket:
        skipBranchPacket(header);
        break;
        
      case jASyncPacket: // A-sync packet
      {
        // A-sync is identified by the 0x80 following the zero bytes
        if (mIn.peek(4)==0x80 && mIn.peek(3)==0 && mIn.peek(2)==0 && mIn.peek(1)==0)
          mIn.advance(5);
        break;
      }
      case jTimestampPacket:
        skipTimeStampPacket();
        break;
        
      case jISyncPacket:
        // foundISync is called before the payload is skipped, while the reader is just past the
        // header.
        foundISync();
        skipISync();
        break;

      case jISyncCycleCountPacket:
        foundISync();
        // The cycle count comes between the header and the I-sync body, matching
        // isyncCycleCountPacket.
        skipCycleCount();
        skipISync();
        break;

      case jContextPacket:
        skipContextID();
        break;
        
      case jVMIDPacket:
        mIn.advance(1);
        break;
        
      case jNormalData:
        // Data packets are parsed with process false: payload bytes are consumed and
        // mDataAccessIndex is still updated, but no records are emitted and the data address is
        // left alone.
        normalDataPacket(header, false/* process */);
        break;
        
      case jOutOfOrderData:
        outOfOrderData(header, false/* process */);
        break;
        
      case jOutOfOrderPlaceholder:
        outOfOrderPlaceholder(header, false/* process */);
        break;
      
      case jValueNotTraced:
        valueNotTraced(header, false/* process */);
        break;

      case jCycleCount:
        skipCycleCount();
        break;
        
    }
  }
  
  public int skipBranchPacket(int header) throws TraceDecodeStopException
  {
    // Consumes bytes while bit 7 is set, up to five in all, and returns the last byte read so its
    // flag bits can be tested.
    int byteCount = 1;
    while (bit(7, header) && byteCount < 5)
    {
      header = mIn.read();
      byteCount++;
    }

    // Exception bytes follow when the final byte has bit 7 clear and bit 6 set, and the packet
    // either filled all five bytes or, with the alternative encoding, had more than one; for
    // example a three-byte packet ending in 0x40 under the alternative encoding.
    if (((mAlternativeBranchPacketEncoding && byteCount > 1) || byteCount == 5) &&
        !bit(7, header) && bit(6, header))
    {
      // Exception info present
      ExceptionBytes.skip(mIn);
    }
    return header;
  }

  private void skipISync() throws TraceDecodeStopException
  {
    // Mirrors isyncPacket: context ID, information byte, a four-byte address unless in data-only
    // mode, then a load/store address when bit 7 of the information byte is set.
    skipContextID();
    int cbyte = mIn.read();
    boolean loadStoreInProgress = bit(7, cbyte);
    if (! mDataOnlyMode)
      mIn.advance(4);
    
    if (loadStoreInProgress)
      skipBranchAddress();
  }
  
  private void skipCycleCount() throws TraceDecodeStopException
  {
    // A cycle count spans one to five bytes, with bit 7 of each but the fifth marking another
    // byte; the value is discarded.
    int c = mIn.read();
    if (bit(7,c))
    {
      c = mIn.read();
      if (bit(7,c))
      {
        c = mIn.read();
        if (bit(7,c))
        {
          c = mIn.read();
          if (bit(7,c))
          {
            c = mIn.read();
          }
        }
      }
    }
  }
  
  private void skipBranchAddress() throws TraceDecodeStopException
  {
    // Uses the same one-to-five byte continuation scheme as the cycle count, discarding the value.
    int c = mIn.read();
    if (bit(7,c))
    {
      c = mIn.read();
      if (bit(7,c))
      {
        c = mIn.read();
        if (bit(7,c))
        {
          c = mIn.read();
          if (bit(7,c))
          {
            c = mIn.read();
          }
        }
      }
    }
  }

  protected void jumpToNextIsync() throws TraceDecodeStopException
  {
    clearDecodeState();

    // The list is scanned from the end and stops at the first position not after the current one,
    // so with ascending positions the result is the earliest I-sync past here: positions 10, 50,
    // 90 and current 40 give 50.
    final int oldPosition = (int)mIn.getPosition();
    int newPosition = -1;
    for(int i=mISyncPositions.size()-1; i>=0; i--)
    {
      final int position = mISyncPositions.get(i+0);
      if(position <= oldPosition)
        break;
      
      // More recent ISync
      newPosition = position;
    }
    
    // No recorded I-sync lies beyond the current position, so decoding of this buffer ends.
    if(newPosition < 0)
      throw new TraceDecodeEndOfBufferException();
    
    mIn.seek(newPosition);
  }

  private void branchPacket(int header) throws TraceDecodeStopException, TraceCorruptedException
  {
     int exceptionNumber = NO_EXCEPTION;
     boolean cancel = false;
     boolean containsExceptionInfoBytes = false;
     int byteCount = 1;
     // The first byte supplies address bits 6 to 1 as the low six bits of the offset, and bit 7
     // says whether another byte follows.
     int address = field(6, 1, header);
     int bits = 6;
     boolean cbit = bit(7, header);
     
     // Every byte comprises a continuation marker in bit 7 and address bits below it;
     // the fifth byte also carries the instruction set state or exception information.
     while (cbit && byteCount < 5)
     {
       header = mIn.read(); // Read next byte
       cbit = bit(7, header);
       byteCount++;
       if (byteCount != 5)
       {
         // Under the alternative encoding a byte that ends the packet holds six address bits, and
         // its bit 6 signals exception bytes.
         if (!cbit && mAlternativeBranchPacketEncoding)
         {
           address |= field(5, 0, header) << bits;
           bits += 6;
           containsExceptionInfoBytes = bit(6, header);
         }
         else
         {
           address |= field(6, 0, header) << bits;
           bits += 7;
         }
       }
       else if (cbit)
       {
         // ARM address bits with cancel flag and exception in EEE
         mInstructionSet = InstructionSet.ARM;
         address |= field(2, 0, header) << bits;
         bits += 3;
         cancel = bit(6, header);
         int eee = field(5, 3,  header);
         switch (eee)
         {
         // Uses the low three bits of the offset, which came from header bits 3 to 1: bits 011
         // give 8 + 3 = 11, which is PABORT.
         case 0x0: exceptionNumber = PROCESSOR_RESET + (address & 7); break;
         case 0x1: exceptionNumber = IRQ;             break;
         case 0x2: throw new TraceCorruptedException(TraceErrorCode.RESERVED_EEE_FIELD);
         case 0x3: throw new TraceCorruptedException(TraceErrorCode.RESERVED_EEE_FIELD);
         case 0x4: throw new TraceCorruptedException(TraceErrorCode.JAZELLE_TRACE_NOT_IMPLEMENTED);
         case 0x5: exceptionNumber = FIQ; break;
         case 0x6: exceptionNumber = DABORT;  break;
         case 0x7: exceptionNumber = HALTEXCP;          break;
         }
       }
       else
       {
         // A fifth byte with bit 7 clear selects the state: bit 5 Jazelle with five address bits,
         // else bit 4 Thumb with four, else bit 3 ARM with three, and all clear is rejected.
         containsExceptionInfoBytes = bit(6, header);
         if (bit(5, header))
         {
           mInstructionSet = InstructionSet.JAZELLE;
           address |= field(4, 0, header) << bits;
           bits += 5;
         }
         else if (bit(4, header))
         {
           mInstructionSet = InstructionSet.THUMB;
           address |= field(3, 0, header) << bits;
           bits += 4;
         }
         else
         {
           if (!bit(3, header))
             throw new TraceCorruptedException(TraceErrorCode.RESERVED_EXCEPTION_INFO_FIELD);
           mInstructionSet = InstructionSet.ARM;
           address |= field(2, 0, header) << bits;
           bits += 3;
         }
       }
     }
     
     // Packets shorter than five bytes keep the previous instruction set, whose alignment decides
     // the shift: a full ARM packet gives 6 + 21 + 3 + 2 = 32 bits, Thumb 6 + 21 + 4 + 1 = 32,
     // Jazelle 6 + 21 + 5 = 32.
     switch (mInstructionSet)
     {
     case ARM:
       bits += 2;
       address <<= 2;
       break;
     case THUMB:
       // Deliberate fall-through
     case THUMBEE:
       bits += 1;
       address <<= 1;
       break;
     case JAZELLE:
       break;
    default:
      // Unexpected processor state when processing branch packet
      throw new TraceCorruptedException(TraceErrorCode.UNEXPECTED_PROCESSOR_STATE);
     }
     
     // Only the bits the packet carried replace those of the previous branch address: one-byte
     // header 0x09 in ARM state gives offset 4, shifted to 0x10 with an 8-bit mask, turning
     // 0x80001234 into 0x80001210.
     int mask = -1 >>> (32 - bits);
     address = (mBranchAddress & ~mask) | (address & mask);
     mBranchAddress = address;
     
     if (containsExceptionInfoBytes)
     {
       // The hypervisor flag is passed in so it stays as it was unless the exception bytes carry a
       // new value.
       ExceptionBytes read = ExceptionBytes.read(mIn, mHypervisorMode);
       mAlternateInstructionSet = read.mAltIS;
       exceptionNumber = read.mType;
       cancel = read.mCancel;
       mNonSecure = read.mNonSecure;
       mHypervisorMode = read.mHypervisor;
     }
     
     if (mAlternateInstructionSet)
     {
       if (mInstructionSet == InstructionSet.THUMB)
         mInstructionSet = InstructionSet.THUMBEE;
     }
     else
     {
       if (mInstructionSet == InstructionSet.THUMBEE)
         mInstructionSet = InstructionSet.THUMB;
     }
     
     ITraceException exception = getTraceException(exceptionNumber);
     // The cancel flag marks the previously emitted instruction record, not the branch target.
     if (cancel && mPreviousInstructionRecord != null)
       mPreviousInstructionRecord.setCanceled();
     flush();
     if (exceptionNumber != NO_EXCEPTION)
       addTraceRecord(new TraceRecordException(exception));

     // A halt exception with target zero gives no instruction lookup; the current instruction
     // becomes the non-profiled placeholder and the state unknown.
     if ((exceptionNumber == HALTEXCP) && (address == 0))
     {
       // 'Address' of zero might not be an illegal address if it indicates an exception
       mCurrentInstruction = mNonprofiled;
       mInstructionSet = InstructionSet.UNKNOWN;
     }
     else
       indirect(address);
  }
  
  private boolean asyncPacket() throws TraceDecodeStopException
  {
    // A-sync is identified by the 0x80 following the zero bytes
    if( mIn.peek(4)==0x80 &&
        mIn.peek(3)==0    &&
        mIn.peek(2)==0    &&
        mIn.peek(1)==0    &&
        mIn.peek(0)==0    &&
        mIn.peek(-1)==0       ) // Previous byte must be 0
    {
      mIn.advance(5); // 0x80 plus 4 0x00's
      return true; // A-sync detected
    }
    return false; // A-sync not detected
  }
  
  private void isyncCycleCountPacket() throws TraceDecodeStopException, TraceCorruptedException
  {
    // The cycle count comes before the I-sync body and is discarded.
    skipCycleCount();
    isyncPacket();
  }
  
  /** I-Sync packet */
  private void isyncPacket() throws TraceDecodeStopException, TraceCorruptedException
  {
    // The context ID precedes the information byte and is not applied here.
    skipContextID();
    
    // Information byte
    // bit 7 flags a load/store in progress; its branch-style address follows and is skipped here
    // bits 6:5 are the reason:
    //
    //          0 = periodic - this i-sync is a periodic i-sync
    //          1 = tracing_enabled - the reason for it being traced is that tracing was just enabled
    //          2 = oflow - the reason for it being traced is that TraceEnable was deasserted for some period and was just reasserted
    //          3 = restart_exit_debug - the reason for it being traced is that a return from Debug state has just taken place
    // bits 4:1 are the J bit, non-secure, alternative instruction set and hypervisor flags
    // bit 0 must be set
    int address = 0;
    int cbyte = mIn.read();
    boolean loadStoreInProgress = bit(7, cbyte);
    int reason = field(6, 5, cbyte);

    // The J bit, alternative-set bit and the T bit from the address are combined by
    // setInstructionSet below.
    boolean jBit = bit(4, cbyte);
    mNonSecure = bit(3, cbyte);
    if (mETMv33andLater)
      mAlternateInstructionSet = bit(2, cbyte);
    else
      mAlternateInstructionSet = false;
    // Before version 3.5 the hypervisor flag keeps its previous value.
    if (mETMv35)
      mHypervisorMode = bit(1, cbyte);
    if (!bit(0, cbyte))
      throw new TraceCorruptedException(TraceErrorCode.UNEXPECTED_ISYNC_INFO_BIT_0);

    if (! mDataOnlyMode)
    {
      // Bit 0 of the address is the T bit; it is cleared so the address is halfword aligned.
      address = mIn.readInt();
      boolean tbit = bit(0, address);
      address &= ~0x1;
      setInstructionSet(jBit, mAlternateInstructionSet, tbit);
      // Stored as the base that later branch packets overwrite only in their low bits.
      mBranchAddress = address;
    }

    // The load/store address uses the branch-style continuation format and is discarded.
    if (loadStoreInProgress)
      skipBranchAddress();

    // Generate markers into the trace display for tracing enabled, fifo overflow and exit from debug.
    switch(reason)
    {
    // Periodic I-syncs (reason 0) add no record.
    case 1:
      addTraceRecord(new TraceInfoRecord(TraceDecoderETM3X_LS.TRACING_ENABLED));
      break;
    case 3:
      addTraceRecord(new TraceInfoRecord(TraceDecoderETM3X_LS.EXIT_FROM_DEBUG));
      break;
    case 2:
      addTraceRecord(new TraceWarningRecord(TraceDecoderETM3X_LS.FIFO_OVERRUN));
      break;
    }  

    // In data-only mode no address was read, so the current instruction is left unchanged.
    if (! mDataOnlyMode)
      indirect(address);
  }
  
  private void setInstructionSet(boolean jBit, boolean alternateInstructionSet, boolean tBit)
  throws TraceCorruptedException
  {
    // J set is rejected whatever the other bits; T set gives THUMBEE with the alternative bit or
    // THUMB without; T clear gives ARM, unless the alternative bit is set, which is a reserved
    // encoding.
    if (jBit)
    {
      if (alternateInstructionSet)
        throw new TraceCorruptedException(TraceErrorCode.RESERVED_INSTRUCTION_SET_ENCODING_2);
      else
        throw new TraceCorruptedException(TraceErrorCode.JAZELLE_TRACE_NOT_IMPLEMENTED);
    }
    else
    {
      if (tBit)
      {
        if (alternateInstructionSet)
          mInstructionSet = InstructionSet.THUMBEE;
        else
          mInstructionSet = InstructionSet.THUMB;
      }
      else
      {
        if (alternateInstructionSet)
          throw new TraceCorruptedException(TraceErrorCode.RESERVED_INSTRUCTION_SET_ENCODING_1);
        else
          mInstructionSet = InstructionSet.ARM;
      }
    }
  }
  
  private void processDataAddress(boolean process)
  throws TraceDecodeStopException
  {
    // Collects seven bits per byte while bit 7 is set; four bytes give 28 bits, and a fifth lifts
    // the count past 32, where the read stops.
    boolean readMoreAddressBytes = true;
    int dataAddress = 0;
    boolean bigEndianValue = false;
    int bitsRead = 0;
    // Every byte comprises a marker in bit 7 and information in the
    // lower 7 bits; except the last which has only four information bits.
    while (true)
    {
      if (readMoreAddressBytes)
      {
        int b = mIn.read();
        // For a fifth byte the shift is 28, so only its low four bits land in the int and the E
        // bit in bit 4 is pushed out.
        dataAddress = dataAddress | (field(6, 0, b) << bitsRead);
        bitsRead += 7;
        if (bitsRead >= 32)
        {
          // It is expected that the E bit is byte 5
          bitsRead = 32;
          readMoreAddressBytes = false;
          bigEndianValue = bit(4, b);
        }
        else
          readMoreAddressBytes = bit(7, b);
      }
      else
        break;
    }
    if (process)
    {
      // Partial addresses replace only the low bits: two bytes give 14 bits, mask 0x3FFF, so the
      // upper 18 bits of mDataAddress are kept.
      int mask = (int)(0xFFFFFFFFl >>> (32-bitsRead));
      mDataAddress = (mDataAddress & ~mask) | (dataAddress & mask);
      
      // It is expected that the E bit is byte 5
      // Only set big endian on full address
      if (bitsRead == 32)
        mBigEndianData = bigEndianValue;
    }
  }

  private void normalDataPacket(int header, boolean process)
  throws TraceDecodeStopException
  {
    // The address flag is bit 5, but an address is read only when address tracing is on.
    boolean hasAddressBit = bit(5, header);
    boolean hasAddress = hasAddressBit && mDataAddressTraceEnabled;
    int sizeCode = field(3, 2, header);
    // Size codes 0, 1, 2, 3 give 0, 1, 2 and 4 value bytes.
    int size = (1<<sizeCode)>>1;
    
    // Set access index, required for out of order packets and addressless data packets
    if(hasAddressBit)
      mDataAccessIndex = 0;
    else
      ++mDataAccessIndex;
    
    if (hasAddress)
      processDataAddress(process);
    
    if (mDataValueTraceEnabled)
    {
      // In skip mode the value bytes are stepped over without being assembled.
      if (!process)
        mIn.advance(size);
      else
      {
        // NYI - signed value
        int dataValue = readDataValueInt(size);
        if (hasAddress)
        {
          flush();
          TraceRecordDataTrace.DataAddress dataAddress = new TraceRecordDataTrace.DataAddress(mDataAddress, mBigEndianData ? TraceDecoderETM4XData.Endian.BIG : TraceDecoderETM4XData.Endian.LITTLE);
          addTraceRecord(dataAddress);
          addTraceRecord(new TraceRecordDataTrace.DataValue(dataValue, mDataAccessIndex));
        }
        else
        {
          flush();
          addTraceRecord(new TraceRecordDataTrace.DataValue(dataValue, mDataAccessIndex));
        }
      }
    }
    else
    {
      if (process)
      {
        if (hasAddress)
        {
          flush();
          TraceRecordDataTrace.DataAddress dataAddress = new TraceRecordDataTrace.DataAddress(mDataAddress, mBigEndianData ? TraceDecoderETM4XData.Endian.BIG : TraceDecoderETM4XData.Endian.LITTLE);
          addTraceRecord(dataAddress);
          // With value tracing off the data record carries only the access index.
          addTraceRecord(new TraceRecordDataTrace.DataValue(mDataAccessIndex));
        }
        else
        {
          flush();
          addTraceRecord(new TraceRecordDataTrace.DataValue(mDataAccessIndex));
        }
      }
    }
  }
  
  private int readDataValueInt(final int size) throws TraceDecodeStopException
  {
    // Assembles bytes least significant first: 0x78, 0x56, 0x34, 0x12 give 0x12345678, and size 0
    // gives 0.
    int data = 0;
    for (int i = 0; i < size; i++)
    {
      final int bytei = mIn.read(); 
      data = data | bytei << (i*8);
    }
    return data;
  }
  
  private void outOfOrderPlaceholder(int header, boolean process) throws TraceDecodeStopException
  {
    boolean hasAddressBit = bit(5, header);
    boolean hasAddress = hasAddressBit && mDataAddressTraceEnabled;
    // Tag bits 3 to 2 link this placeholder to the out-of-order data packet that later supplies
    // the value.
    int tag = field(3, 2, header);
    
    // Set access index, required for out of order packets and addressless data packets
    if(hasAddressBit)
      mDataAccessIndex = 0;
    else
      ++mDataAccessIndex;
    
    if (hasAddress)
      processDataAddress(process);
    
    if (process)
    {
      if (hasAddress)
      {
        flush();
        TraceRecordDataTrace.DataAddress dataAddressRecord = new TraceRecordDataTrace.DataAddress(mDataAddress, 32, 
                                                                                                  mBigEndianData ? TraceDecoderETM4XData.Endian.BIG : TraceDecoderETM4XData.Endian.LITTLE,
                                                                                                  -1, tag, mDataAccessIndex); 
        addTraceRecord(dataAddressRecord);
      }
      else
      {
        flush();
        // Without an address the record carries only the tag and access index.
        TraceRecordDataTrace.DataAddress dataAddressRecord = new TraceRecordDataTrace.DataAddress(-1, tag, mDataAccessIndex); 
        addTraceRecord(dataAddressRecord);
      }
    }
  }
  
  private void outOfOrderData(int header, boolean process) throws TraceDecodeStopException
  {
    // Tag is in bits 6 to 5 and size code in bits 3 to 2, unlike normal data packets; no address
    // is read and the access index is unchanged.
    int tag = field(6, 5, header);
    int sizeCode = field(3, 2, header);
    int size = (1<<sizeCode)>>1;

    // With value tracing off no payload bytes are read for this packet.
    if (mDataValueTraceEnabled)
    {
      if (!process)
        mIn.advance(size);
      else
      {
        // NYI - signed value
        int dataValue = readDataValueInt(size);
        flush();
        addTraceRecord(new TraceRecordDataTrace.DataValue(dataValue, tag, 32));          
      }
    }
  }
  
  private void valueNotTraced(int header, boolean process) throws TraceDecodeStopException
  {
    // The address flag here is bit 4, as fixed by this packet's header pattern.
    boolean hasAddressBit = bit(4, header);
    boolean hasAddress = hasAddressBit && mDataAddressTraceEnabled;
        
    // Set access index, required for out of order packets and addressless data packets
    if(hasAddressBit)
      mDataAccessIndex = 0;
    else
      ++mDataAccessIndex;

    if (hasAddress)
      processDataAddress(process);

    // The record carries the address, if any, and the access index but no value.
    if (process)
    {
      if (hasAddress)
      {
        flush();
        TraceRecordDataTrace.DataAddress dataAddress = new TraceRecordDataTrace.DataAddress(mDataAddress, mBigEndianData ? TraceDecoderETM4XData.Endian.BIG : TraceDecoderETM4XData.Endian.LITTLE);
        addTraceRecord(dataAddress);
        addTraceRecord(new TraceRecordDataTrace.DataValue(mDataAccessIndex));
      }
      else
      {
        flush();
        addTraceRecord(new TraceRecordDataTrace.DataValue(mDataAccessIndex));
      }
    }
  }
  
  private void addDataTraceRecord(final String text, final boolean empty)
      throws TraceDecodeStopException
  {
    // Both callers pass empty as false.
    flush();
    addTraceRecord(new TraceRecordDataTrace(text, empty));
  }
  
  @Override
  protected void flush()
  {
  }
  
  /* ----------------------------------------------------------------------------- */
  /** Helper class for exception bytes. */
  private static class ExceptionBytes
  {
    /**
     * Fields decoded from the exception bytes of a branch packet; branchPacket copies all but
     * mResume into decoder state.
     */
    boolean mNonSecure = false;
    int mType = NO_EXCEPTION;
    boolean mCancel = false;
    boolean mAltIS;
    boolean mHypervisor = false;
    int mResume = 0;
    
    public ExceptionBytes(boolean hypervisorMode)
    {
      // Starting from the decoder's current hypervisor mode means the flag changes only when a
      // second byte carries it.
      mHypervisor = hypervisorMode;
    }
    
    /**
     * Reads the bytes at the reader's current position, just after the branch address bytes.
     */
    static ExceptionBytes read(TraceReader in, boolean hypervisorMode)
    throws TraceDecodeStopException
    {
      ExceptionBytes out = new ExceptionBytes(hypervisorMode);
      out.read2(in);
      return out;
    }
    
    static void skip(TraceReader in) throws TraceDecodeStopException
    {
      // Packet header
      int ch = in.read();
      // Up to three bytes, each with bit 7 marking another; values are ignored.
      if (bit(7,ch))
      {
        // There was one more byte (at least)
        ch = in.read();
        if (bit(7,ch))
        {
          // There was yet another byte (to make up the 3)
          ch = in.read();
        }
      }
    }
    
    private void read2(TraceReader in) throws TraceDecodeStopException
    {
      // Packet header
      int ch = in.read();
      // First byte: bit 0 non-secure, bits 4 to 1 low exception type, bit 5 cancel, bit 6
      // alternative instruction set, bit 7 more bytes; 0x14 gives type 10, which is SWIEXCP, with
      // no further bytes.
      mNonSecure = bit(0, ch);
      mType = field(4, 1, ch);
      mCancel = bit(5, ch);
      mAltIS = bit(6, ch);
      boolean moreIdentifiers = bit(7, ch);
      
      if (moreIdentifiers)
      {
        ch = in.read();
        // A second byte with bit 6 set holds the resume value in bits 3 to 0 and ends the
        // sequence.
        if (bit(6,ch))
        {
          mResume = field(3, 0, ch);
          assert (!bit(7,ch));
        }
        else
        {
          // Otherwise bits 4 to 0 supply type bits 8 to 4, bit 5 the hypervisor flag, and bit 7
          // whether a resume byte follows.
          mType |= field(4, 0, ch) << 4;

          mHypervisor = bit(5, ch);
          moreIdentifiers = bit(7, ch);
          if (moreIdentifiers)
          {
            ch = in.read();
            // These asserts are checked only when assertions are enabled; otherwise the byte is
            // taken as a resume byte regardless.
            assert bit(6, ch);
            mResume = field(3, 0, ch);
          }
        }
      }
    }
  }
}
