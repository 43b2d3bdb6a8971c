/*
 * Builds and caches one InstructionRecord per instruction set and address for trace decoding. A
 * lookup first maps a raw address into an address space taken from TraceResults, then returns the
 * cached record or creates one. Creation disassembles a single instruction, reads its opcode in
 * the target's byte order and classifies it through the instruction decoder into branch, barrier,
 * memory-access and conditional flags. Function and source information is attached when found, and
 * TraceFunction objects are shared through a name-plus-address cache. The constructor resolves the
 * thread, trace source and trace capture from the UXContext, and initialize must run before any
 * lookup, because lookups use the services and decoder it sets.
 */
package com.belbelio.debugger.trace;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.settings.SettingsException;
import com.belbelio.debug.core.interfaces.target.abstraction.IAddressSpace;
import com.belbelio.debug.core.interfaces.target.abstraction.IArchitecture;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.dtsl.IARMCoreTraceSource;
import com.belbelio.debug.dtsl.ITraceCapture;
import com.belbelio.debug.dtsl.ITraceSource;
import com.belbelio.debug.icodec.Instruction;
import com.belbelio.debug.icodec.InstructionDecoder;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.IFunction;
import com.belbelio.debug.service.ISourceStatement;
import com.belbelio.debug.service.IStackElement;
import com.belbelio.debug.service.Stack;
import com.belbelio.debug.service.disassembly.IDisassembleService;
import com.belbelio.debug.service.disassembly.IDisassembledInstruction;
import com.belbelio.debug.service.memorymap.IMemoryMapService;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.trace.decode.InstructionDecode;
import com.belbelio.debugger.trace.decode.InstructionRecord;
import com.belbelio.debugger.trace.decode.InstructionSet;
import com.belbelio.debugger.trace.decode.TraceCallbacks;
import com.belbelio.debugger.trace.decode.TraceFunction;
import com.belbelio.debugger.trace.decode.TraceOpCode;
import com.belbelio.eclipse.toolkit.utility.io.BufferUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Base class for trace info commands.
 */
public abstract class AbstractTraceCommand extends AbstractDebugCommand<TraceResults> implements TraceCallbacks
{
	private static final boolean IGNORE_NON_CACHABLE = true;

	/** Cache of TraceFunction objects, keyed by function name and address. */
	protected HashMap<String, TraceFunction> mFunctionCache = new HashMap<String, TraceFunction>();

	/**
	 * Holds the instruction-record cache, keyed by instruction set and address, and supplies the
	 * address spaces that raw addresses are mapped into.
	 */
	protected TraceResults mTraceResults = new TraceResults(null);

	/**
	 * Stays null when there is no controller, the context is a connection, or the core's source is
	 * not an enabled ARM core source; createInstructionRecord reads it when splitting Thumb
	 * branches.
	 */
	protected IARMCoreTraceSource mTraceSource;

	protected ITraceCapture mTraceCapture;

	protected ConnectionController mController;

	/** The initial execution context. */
	protected IExecutionContext mExecutionContext = null;
	
	/**
	 * The initial UX context; may be a connection, or an execution context.
	 */
	protected final UXContext mUXContext;

	/** The debug service. */
	protected IDebugService mService = null;

	/** The disassembly service. */
	protected IDisassembleService mDisassembleService = null;

	private IArchitecture mTargetArchitecture;

	/** The instruction decoder. */
	private InstructionDecoder mDecoder;

    /**
     * When the context has no controller, the execution context, trace source and trace capture
     * all stay null.
     */
    public AbstractTraceCommand(boolean stateChanger, boolean logging, boolean exceptionLogging, UXContext uxContext)
    {
    	super(stateChanger, logging, exceptionLogging);

    	mUXContext = uxContext;
    	
    	mController = uxContext.getController();
    	if (mController != null) {
        	mExecutionContext = getExecutionContext(mUXContext);
        	// The source is resolved before the capture because getTraceCapture looks up the
        	// capture that belongs to that source.
        	mTraceSource = getTraceSource(mUXContext);
        	mTraceCapture = getTraceCapture(mUXContext, mTraceSource);
    	}
    }

    /**
     * Looks up the services, target architecture and instruction decoder used by this command.
     */
	protected void initialize() throws DebugException
    {
		// getService comes from the base command; lookups fail until these fields are set here.
		mService = getService();
		mDisassembleService = mService.getDisassembleService();
		mTargetArchitecture = mService.getTargetArchitecture();
		
		mDecoder = InstructionDecoder.getInstance();
    }

	public IArchitecture getTargetArchitecture() {
		return mTargetArchitecture;
	}
		
	/**
	 * Selects the address space from the state flags and exception level, then looks up or creates
	 * the record. If the raw address cannot be made into an engine address, the error is logged
	 * and the zero address is used, so every such failure shares the record cached at zero.
	 */
	public InstructionRecord getInstructionRecord64b(long address, boolean isAArch64, boolean nonSecure,
			int exceptionLevel, InstructionSet instructionSet) {
		
		IAddressSpace addressSpace = mTraceResults.getAddressSpace(mService, isAArch64, nonSecure, exceptionLevel);
		IAddress engineAddress;
		try {
			engineAddress = addressSpace.createAddress(address);
		} catch (DebugException exception) {
			engineAddress = addressSpace.getZeroAddress();
			DebuggerPlugin.log(exception);
		}
		
		InstructionRecord instructionRecord = mTraceResults.getInstruction(instructionSet, engineAddress);
		if (instructionRecord == null) {
			instructionRecord = createInstructionRecord(instructionSet, engineAddress);
			mTraceResults.putInstruction(instructionSet, engineAddress, instructionRecord);
		}
		return instructionRecord;
	}
	
	/**
	 * The 32-bit form: it forwards with isAArch64 set to false and uses the hypervisor flag
	 * instead of an exception level.
	 */
	public InstructionRecord getInstructionRecord(long address, boolean nonSecure, boolean hypervisor, InstructionSet instructionSet) {
		return getInstructionRecord64b(address, false, nonSecure, hypervisor, instructionSet);
	}
		
	/**
	 * Same lookup-or-create steps as the exception-level overload, but the address space is picked
	 * by the hypervisor flag.
	 */
	public InstructionRecord getInstructionRecord64b(long address, boolean isAArch64, boolean nonSecure, boolean hypervisor, InstructionSet instructionSet) {
		
		IAddressSpace addressSpace = mTraceResults.getAddressSpace(mService, isAArch64, nonSecure, hypervisor);
		IAddress engineAddress;
		try {
			engineAddress = addressSpace.createAddress(address);
		} catch (DebugException exception) {
			engineAddress = addressSpace.getZeroAddress();
			DebuggerPlugin.log(exception);
		}
		
		InstructionRecord instructionRecord = mTraceResults.getInstruction(instructionSet, engineAddress);
		if (instructionRecord == null) {
			instructionRecord = createInstructionRecord(instructionSet, engineAddress);
			mTraceResults.putInstruction(instructionSet, engineAddress, instructionRecord);
		}
		return instructionRecord;
	}

	/**
	 * For callers that already hold an engine address, so no address-space mapping or zero-address
	 * fallback takes place.
	 */
	public InstructionRecord getInstructionRecord(IAddress address, InstructionSet instructionSet) {
		InstructionRecord instructionRecord = mTraceResults.getInstruction(instructionSet, address);
		if (instructionRecord == null) {
			instructionRecord = createInstructionRecord(instructionSet, address);
			mTraceResults.putInstruction(instructionSet, address, instructionRecord);
		}
		return instructionRecord;
	}

	/**
	 * Every path returns a record: an UNKNOWN opcode with a message as its disassembly text when
	 * disassembly or byte reading fails, or a decoded opcode otherwise. Each record also gets
	 * function and source information through setupAddressInfo.
	 */
	private InstructionRecord createInstructionRecord(InstructionSet instructionSet, IAddress address) {
		
		TraceOpCode opcode = null;
		boolean shouldDisassemble = shouldDisassemble(mService.getMemoryMapService(), address);
		InstructionRecord instructionRecord = null;
		if (shouldDisassemble) {
			IDisassembledInstruction disassembly[] = new IDisassembledInstruction[0];
			try {
				try {
					// Asks for one instruction at the address in the record's core instruction
					// set, using the initial execution context.
					disassembly = mDisassembleService.disassemble(mExecutionContext, address, 1, 0, instructionSet.getCoreInstructionSet(), null, 0, false, true, true);
					if (disassembly == null || disassembly.length < 1) {
						// An empty or null result is turned into an exception so that it takes the
						// same UNKNOWN fallback as a disassembler error, with "Disassembly failed"
						// as its text.
						throw new Exception("Disassembly failed");
					}
				} catch (Exception exception) {
					instructionRecord = new InstructionRecord(address, TraceOpCode.UNKNOWN, instructionSet);
					instructionRecord.setDisassembly(exception.getLocalizedMessage());
					setupAddressInfo(address, instructionRecord);
					return instructionRecord;
				}
				IDisassembledInstruction disassembledInstruction = disassembly[0];
				byte[] bytes = disassembledInstruction.getMemoryAtInstructionAddress();
				int size = disassembledInstruction.getInstructionSize();
				
				// Create the opcode value: must have endianness come out the right way round
				int opcodeVal;
				boolean bLE = !disassembledInstruction.getByteOrder().isBigEndianCode();
				// A 4-byte instruction is read as a 32-bit word; any other size is read as an
				// unsigned 16-bit halfword. For example, the bytes 0x12 0x34 give 0x3412 as
				// little-endian code and 0x1234 as big-endian code.
				if (size == 4) {
					opcodeVal = bLE ? BufferUtils.readLEInt(bytes, 0) : BufferUtils.readInt(bytes, 0);
				} else {
					opcodeVal = bLE ? BufferUtils.readLEUnsignedShort(bytes, 0) : BufferUtils.readUnsignedShort(bytes, 0);
				}
				
				// Pairs the numeric opcode with the disassembler's own opcode value; the number is
				// what decodeInstruction receives below.
				opcode = new TraceOpCode(opcodeVal, disassembledInstruction.getOpcode());
				instructionRecord = new InstructionRecord(address, opcode, instructionSet);
				instructionRecord.setDisassembly(disassembledInstruction.getDisassembly());
			setupAddressInfo(address, instructionRecord);
			} catch (IOException e) {
				instructionRecord = new InstructionRecord(address, TraceOpCode.UNKNOWN, instructionSet);
				instructionRecord.setDisassembly(e.getLocalizedMessage());
				setupAddressInfo(address, instructionRecord);
				return instructionRecord;
			}
		} else {
			instructionRecord = new InstructionRecord(address, TraceOpCode.UNKNOWN, instructionSet);
			instructionRecord.setDisassembly(AbstractTraceCommand_LS.CANNOT_ACCESS_TARGET_MEMORY);
			setupAddressInfo(address, instructionRecord);
			return instructionRecord;
		}
		
		// Instruction sets other than ARM, ARM64, THUMB and THUMBEE leave this empty decode in
		// place.
		InstructionDecode instructionDecode = new InstructionDecode();
		int op = opcode.getOpCode();
		switch (instructionSet)
		{
			case ARM:
			case ARM64:
				instructionDecode = decodeInstruction(instructionSet, op);
				break;
			case THUMB:
			case THUMBEE:
			{
				// Swap the halves of the Thumb opcode before decoding
				int swappedop = swapThumbOpcode(op);
				instructionDecode = decodeInstruction(instructionSet, swappedop);
				break;
			}
		}
		// decodeInstruction returns null when the decoder fails, and an empty decode is put in its
		// place so that the record still receives one.
		if (instructionDecode == null) {
			instructionDecode = new InstructionDecode();
		}
		
		// The record that receives the decode; it is the returned record unless the Thumb split
		// below applies.
		InstructionRecord update = instructionRecord;
		// A 32-bit Thumb direct branch is split when the trace source has no 32-bit Thumb support
		if ( instructionDecode.isBranchDirect() ) {
			switch (instructionSet)
			{
				case THUMB:
				case THUMBEE:
				{
					// Splits only when the source cannot trace 32-bit Thumb and the decoder
					// reported a 32-bit instruction.
					if ( !mTraceSource.has32bitThumb() && instructionDecode.is32Bit() ) {
						// Mark the atom for the first halfword to be discarded
						instructionRecord.setDiscardAtom(true);
						// The decode info goes on a record for the second halfword
						IAddress newAddress = address.addOffset(+2L);
						// This second-halfword record is built from the same opcode, cached, and gets
						// the decode, while the first-halfword record is returned.
						update = new InstructionRecord(newAddress, opcode, instructionSet);
						// Caching the second-halfword record under address plus 2 (for example
						// 0x8000 becomes 0x8002) makes a later lookup of that address return it
						// rather than create a new record.
						mTraceResults.putInstruction(instructionSet, newAddress, update);
					}
					break;
				}
			}
		}

		update.setInstructionDecode(instructionDecode);
		// In the split case the returned record is the first-halfword one, which is given no
		// decode in this call.
		return instructionRecord;
	}

	/**
	 * Swap halves of a Thumb opcode
	 */
	private int swapThumbOpcode(int op) {
		// Masking after the shift keeps sign extension from >> out of the low half; for example,
		// 0xABCD1234 becomes 0x1234ABCD.
		return ((op & 0x0000FFFF) << 16) | (((op >> 16) & 0x0000FFFF));
	}

	/**
	 * Maps the decoder's generic instruction into an InstructionDecode, covering memory access,
	 * width, condition and the branch, barrier and waypoint kinds. It returns null if the decoder
	 * throws DebugException.
	 */
	private InstructionDecode decodeInstruction(InstructionSet instructionSet, int opcode)
	{
		try {
			InstructionDecode out = new InstructionDecode();
			
			// Masking with 0xffffffffL widens the opcode as unsigned, so an int with its top bit
			// set, such as -1, is passed as 0xFFFFFFFF and not sign-extended.
			Instruction instruction1 = mDecoder.decode(opcode & 0xffffffffL, mTargetArchitecture, instructionSet.getCoreInstructionSet());
			
			com.belbelio.debug.icodec.swig.GenericInstruction genericInstruction = instruction1.getInstruction();
			
			// Are we a memory operation?
			boolean memoryAccess = genericInstruction.memoryReadSize() != 0 || genericInstruction.memoryWriteSize() != 0;
			out.setMemoryAccess(memoryAccess);
			
			// Is the instruction 32-bit?
			boolean is32Bit = (genericInstruction.width() == com.belbelio.debug.icodec.swig.GenericWidth.giw_W);
			out.set32Bit(is32Bit);
			
			// If not always, it's conditional
			com.belbelio.debug.icodec.swig.GenericConditionalExecution conditionExec = genericInstruction.condex();
			// Any condition other than "always" makes the instruction conditional.
			boolean isAway = (conditionExec != com.belbelio.debug.icodec.swig.GenericConditionalExecution.gice_al);
			if (isAway) {
				out.setConditional();
			}
			
			// Now let's do the "interesting" things
			com.belbelio.debug.icodec.swig.GenericInstructionMajorOpcode majorOpcode = genericInstruction.majorOpcode();
			// An ISB sets the ISB flag; every other barrier minor opcode is counted as a data
			// barrier.
			if (majorOpcode == com.belbelio.debug.icodec.swig.GenericInstructionMajorOpcode.gimop_barrier) {
				com.belbelio.debug.icodec.swig.GenericBarrierOperation minorOpcode = com.belbelio.debug.icodec.swig.GenericBarrierOperation.swigToEnum(genericInstruction.minorOpcode());
				if (minorOpcode == com.belbelio.debug.icodec.swig.GenericBarrierOperation.giop_isb) {
					out.setISB(true);
				} else {
					out.setDataBarrier(true);
				}
			} else if (majorOpcode == com.belbelio.debug.icodec.swig.GenericInstructionMajorOpcode.gimop_proc_state) {
				com.belbelio.debug.icodec.swig.GenericProcStateOperation minorOpcode = com.belbelio.debug.icodec.swig.GenericProcStateOperation.swigToEnum(genericInstruction.minorOpcode());
				// Only worried about v8 Special Waypoints: leave everything else for processing "as normal"
				if (minorOpcode == com.belbelio.debug.icodec.swig.GenericProcStateOperation.giop_leavex ||
						minorOpcode == com.belbelio.debug.icodec.swig.GenericProcStateOperation.giop_enterx) {
					out.setSpecialWaypoint(true);
				}
			} else if (majorOpcode == com.belbelio.debug.icodec.swig.GenericInstructionMajorOpcode.gimop_branch_imm) {
				long immediate = genericInstruction.signedImmediate();
				// The decoder's signed immediate is narrowed to int and stored as the
				// direct-branch offset.
				out.setBranchDirect((int)immediate);
				com.belbelio.debug.icodec.swig.GenericBranchImmOperation minorOpcode = com.belbelio.debug.icodec.swig.GenericBranchImmOperation.swigToEnum(genericInstruction.minorOpcode());
				// Every immediate-branch form other than a plain b counts as linking; only the two
				// blx immediate forms also count as exchanging.
				boolean isLink = (minorOpcode != com.belbelio.debug.icodec.swig.GenericBranchImmOperation.giop_b);
				out.setLink(isLink);
				boolean isExchange = (minorOpcode == com.belbelio.debug.icodec.swig.GenericBranchImmOperation.giop_blx_imm ||
						minorOpcode == com.belbelio.debug.icodec.swig.GenericBranchImmOperation.giop_blx_imm_h2);
				out.setExchange(isExchange);
			} else if (majorOpcode == com.belbelio.debug.icodec.swig.GenericInstructionMajorOpcode.gimop_compare_branch) {
				long immediate = genericInstruction.signedImmediate();
				out.setBranchDirect((int)immediate);
				// Compare-and-branch is always marked conditional, whatever the condition field
				// reported.
				out.setConditional();
			} else if (majorOpcode == com.belbelio.debug.icodec.swig.GenericInstructionMajorOpcode.gimop_test_and_branch) {
				long immediate = genericInstruction.signedImmediate();
				out.setBranchDirect((int)immediate);
				// Test-and-branch is handled like compare-and-branch: direct and always
				// conditional.
				out.setConditional();
			} else if (majorOpcode == com.belbelio.debug.icodec.swig.GenericInstructionMajorOpcode.gimop_branch_table) {
				out.setBranchIndirect();
			} else if (majorOpcode == com.belbelio.debug.icodec.swig.GenericInstructionMajorOpcode.gimop_handler_branch) {
				// Handler branches are indirect, and only the hbl and hblp forms set the link
				// flag.
				out.setBranchIndirect();
				com.belbelio.debug.icodec.swig.GenericHandlerBranchOperation minorOpcode = com.belbelio.debug.icodec.swig.GenericHandlerBranchOperation.swigToEnum(genericInstruction.minorOpcode());
				if (minorOpcode == com.belbelio.debug.icodec.swig.GenericHandlerBranchOperation.giop_hbl) {
					out.setLink(true);
				} else if (minorOpcode == com.belbelio.debug.icodec.swig.GenericHandlerBranchOperation.giop_hblp) {
					out.setLink(true);
				}
			} else if (majorOpcode == com.belbelio.debug.icodec.swig.GenericInstructionMajorOpcode.gimop_branch_reg) {
				// Register branches are all indirect; br and ret leave both the link and exchange
				// flags unset.
				out.setBranchIndirect();
				com.belbelio.debug.icodec.swig.GenericBranchRegOperation minorOpcode = com.belbelio.debug.icodec.swig.GenericBranchRegOperation.swigToEnum(genericInstruction.minorOpcode());
				if (minorOpcode == com.belbelio.debug.icodec.swig.GenericBranchRegOperation.giop_bx) {
					out.setExchange(true);
				} else if (minorOpcode == com.belbelio.debug.icodec.swig.GenericBranchRegOperation.giop_blx_reg) {
					out.setLink(true);
					out.setExchange(true);
				} else if (minorOpcode == com.belbelio.debug.icodec.swig.GenericBranchRegOperation.giop_bxj) {
					out.setExchange(true);
				} else if (minorOpcode == com.belbelio.debug.icodec.swig.GenericBranchRegOperation.giop_br) {
					// no-op
				} else if (minorOpcode == com.belbelio.debug.icodec.swig.GenericBranchRegOperation.giop_blr) {
					out.setLink(true);
				} else if (minorOpcode == com.belbelio.debug.icodec.swig.GenericBranchRegOperation.giop_ret) {
					// no-op 
				} 
			}
			
			// If it's clearly something we are not familiar with, but the icodec knows that it's a branch, make sure we flag it that way        		
			if (genericInstruction.isBranch(com.belbelio.debug.icodec.swig.GenericRegisterModel.grm_aarch32) && !out.isBranch()) {
				out.setBranchIndirect();
			}
			return out;
		} catch (DebugException exception) {
			DebuggerPlugin.log(exception);
			return null;
		}
	}

	/**
	 * Attaches the enclosing function as a cached TraceFunction, and only the first source
	 * statement when there are several.
	 */
	private void setupAddressInfo(IAddress address, InstructionRecord instructionRecord) {
		try {
			IFunction function = mService.findFunction(address);
			if (function != null) {
				instructionRecord.setFunction(getFunction(function));
			}
			List<ISourceStatement> locs = mService.getSourceLines(address);
			if ( !locs.isEmpty() ) {
	    		instructionRecord.setSourceLocation(locs.get(0));
			}
		} catch (DebugException exception) {
			// Function and source information is optional; lookup failures are ignored
		}
	}

    /**
     * Check if the target memory can be disassembled. Currently always true.
     *
     * @param memoryMapService the memory map service
     * @param instructionAddress the address of the instruction
     * @return true if the target memory can be used for disassembly
     */
    @SuppressWarnings("unused")
	private boolean shouldDisassemble(IMemoryMapService memoryMapService, IAddress instructionAddress)
    {
    	return true;
    }

	/**
	 * Get the trace function object for the given function.
	 * 
	 * @param function the function
	 * @return a TraceFunction object, possibly from the cache
	 */
	private TraceFunction getFunction(IFunction function) {
		TraceFunction tf;
		// Adding the address to the key keeps functions that share a name but sit at different
		// addresses in separate entries.
		String key = function.getFullyQualifiedName() + function.getAddress().getAddress();

		tf = mFunctionCache.get(key);
		if (tf == null) {
			tf = new TraceFunction(function);
			mFunctionCache.put(key, tf);
		}
		return tf;
	}

	/**
	 * Public accessor for the trace source associated with this command
	 */
	public IARMCoreTraceSource getTraceSource() {
		return mTraceSource;
	}

	/**
	 * Any failure gives false; settings errors are dropped silently, while other debug errors are
	 * logged.
	 */
	public boolean isSemihostingEnabled() {
		try {
			return getService().isSemihostingActive();
		} catch (SettingsException e) {
			return false;
		} catch (DebugException e) {
			DebuggerPlugin.log(e);
			return false;
		}
	}
	
	/**
	 * Get the enabled IARMCoreTraceSource appropriate for the given context.
	 * 
	 * @param context the current context
	 * @return the appropriate trace source for the given context, or null
	 */
	public static IARMCoreTraceSource getTraceSource(UXContext context)
	{
		// Tries the controller's source for the core first, then the default capture's source for
		// that core. A null core ID, controller or capture gives null.
		String coreID = getCoreID(context);
		if (coreID == null)
			return null;

		ConnectionController controller = context.getController();
		if (controller == null)
			return null;

		ITraceSource traceSource = controller.getTraceSourceForDevice(coreID);
		if (traceSource == null) {
			ITraceCapture traceCapture = controller.getTraceCapture();

			if (traceCapture == null)
				return null;

			traceSource = traceCapture.getDeviceTraceSource(coreID);
		}

		// A source that is not an ARM core source, or is not enabled, gives null even when one was
		// found.
		if (traceSource instanceof IARMCoreTraceSource && traceSource.isEnabled()) {
			return (IARMCoreTraceSource) traceSource;
		}

		return null;
	}
	
	/**
	 * Get the appropriate trace capture for a given context and trace source.
	 * 
	 * @param context the current context
	 * @param traceSource the trace source
	 * @return the appropriate trace capture for the given context and trace source.
	 */
	public static ITraceCapture getTraceCapture(UXContext context, ITraceSource traceSource)
	{
		ConnectionController connectionController = context.getController();
		if (connectionController == null)
			return null;

		ITraceCapture traceCapture = null;
		traceCapture = connectionController.getTraceCaptureForSource(traceSource);

		return traceCapture;
	}
	
	/**
	 * Get the appropriate trace capture for a given context.
	 * 
	 * @param context the current context
	 * @return the appropriate trace capture for the given context, or null
	 */
	public static ITraceCapture getTraceCapture(UXContext context)
	{
		// Prefers the capture tied to the core's own trace source and falls back to the
		// controller's default capture.
		String coreID = getCoreID(context);
		if (coreID == null)
			return null;

		ConnectionController connectionController = context.getController();
		if (connectionController == null)
			return null;
		
		ITraceSource traceSource = connectionController.getTraceSourceForDevice(coreID);
		if (traceSource != null) {
			return connectionController.getTraceCaptureForSource(traceSource);
		}

		// Return default trace capture instead
		ITraceCapture traceCapture = connectionController.getTraceCapture();
		if (traceCapture != null) {
			return traceCapture;
		}

		return null;
	}
	
	private static String getCoreID(UXContext context) {
		UXThread thread = getUXThread(context);
		if (thread == null)
			return null;
		
		return thread.getTraceIdentifier();
	}

	private static IExecutionContext getExecutionContext(UXContext context)
	{
		UXThread thread = getUXThread(context);
		if (thread == null)
			return null;
		
		return thread.getExecutionContext();
	}

	/**
	 * Get a thread from a UX Context
	 * 
	 * @param context a UX context
	 * @return the thread that the context represents, or null
	 */
	private static UXThread getUXThread(UXContext context) {
		// Only execution-context contexts yield a thread; connection contexts give null, which
		// makes the core ID and execution context null as well.
		UXContext.Type type = context.getType();
		switch (type) {
		case Connection:
			return null;
		case ExecutionContext:
			return context.getThread();
		}
		return null;
	}
	
	/**
	 * Fetches a one-frame stack and returns its top element's program address, or null when there
	 * is no execution context, no stack or an empty stack.
	 */
	protected IAddress findCurrentInstruction(UXContext context) throws DebugException {
		IExecutionContext executionContext = getExecutionContext(context);
		if (executionContext != null) {
    		Stack stack = mService.getStack(executionContext, 1);
    		if (stack != null && !stack.getElements().isEmpty()) {
    			IStackElement topmost = (IStackElement) stack.getElements().get(0);
    			if (topmost != null) {
    				return topmost.getProgramAddress();
    			}
    		}
		}
		return null;
	}
}
