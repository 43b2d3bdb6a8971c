package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.addresses.IAddressRange;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.expressions.ByteOrder;
import com.belbelio.debug.core.interfaces.target.abstraction.IInstructionSet;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.service.IFunction;
import com.belbelio.debug.service.ISourceStatement;
import com.belbelio.debug.service.disassembly.IDisassembleService;
import com.belbelio.debug.service.disassembly.IDisassembledInstruction;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.disassembly.Disassembly;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Disassemble extends AbstractDebugCommand<Disassembly>
{
	private static final String DELIM = ":"; //$NON-NLS-1$

	/**
	 * Constructs a new Disassemble Command
	 * Parameters:
	 * 
	 * @param exeCntxt
	 *            Execution context to disassemble
	 * @param address
	 *            Address to start disassembly from
	 * @param numForwardOpcodes
	 *            Number of opcodes/instructions forward be to requested in
	 *            addition to the one starting at the specified address
	 * @param numBackwardOpcodes
	 *            Number of opcodes/instructions backwards to disassemble. This
	 *            is a heuristic approach and certain backward opcode counts may
	 *            have fewer accurate opcodes than requested.
	 * @param instructionSet
	 *            disassemble using this defined instruction set
	 * @param order
	 *            OPTIONAL. Disassemble using this byte order.
	 * @param accessWidth
	 *            OPTIONAL. Disassemble using this access width.
	 * @param enableAdditionalInformation
	 *            whether to request additional information
	 * @param useCache
	 *            whether the disassembly service may use its cache
	 */
	public Disassemble(IExecutionContext exeCntxt, IAddress address,
			int numForwardOpcodes, int numBackwardOpcodes, IInstructionSet instructionSet,
			ByteOrder order, int accessWidth, boolean enableAdditionalInformation,
			boolean useCache)
	{
		super(false);
		mExecutionContext = exeCntxt;
		mAddress = address;
		mNumOpCodesBackward = numBackwardOpcodes;
		mNumOpCodesForward = numForwardOpcodes;
		mInstrSet = instructionSet;
		mEndianness = order;
		mAccessWidth = accessWidth;
		mRequestAdditionalInformation = enableAdditionalInformation;
		mUseCache = useCache;

		// Built from the same parameters as the request, so two commands with identical parameters
		// share one rescheduling key.
		setReschedulingKey(getKey());

		setName("disassemble"); //$NON-NLS-1$
		setArgs(address, "forward=" + numForwardOpcodes, "backward=" + numBackwardOpcodes, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				instructionSet, order, "width=" + accessWidth, "info=" + enableAdditionalInformation, //$NON-NLS-1$ //$NON-NLS-2$
				"usecache=" + useCache); //$NON-NLS-1$
	}

	/**
	 * Joins every request parameter except the execution context, each followed by ":". For
	 * example, backward 2, forward 10, width 4, info true and no cache gives
	 * "<address>:2:10:<instruction set>:<byte order>:4:true:false:". Null values appear as "null".
	 */
	private String getKey()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(mAddress);
		builder.append(DELIM);
		builder.append(mNumOpCodesBackward);
		builder.append(DELIM);
		builder.append(mNumOpCodesForward);
		builder.append(DELIM);
		builder.append(mInstrSet);
		builder.append(DELIM);
		builder.append(mEndianness);
		builder.append(DELIM);
		builder.append(mAccessWidth);
		builder.append(DELIM);
		builder.append(mRequestAdditionalInformation);
		builder.append(DELIM);
		builder.append(mUseCache);
		builder.append(DELIM);
		return builder.toString();
	}

	@Override
	protected Disassembly execute() throws DebugException
	{
		IDisassembledInstruction[] newDetails = null;
		Map<IAddress, IFunction> newFunctions = new HashMap<IAddress, IFunction>();
		String errorMsg = null;

		// Any exception is caught and kept as an error message, so a Disassembly is always
		// returned. On failure its instruction array may be null and its function map may be
		// partly filled.
		try
		{
			IDisassembleService service = getService().getDisassembleService();

			newDetails = service.disassemble(
					mExecutionContext,
					mAddress,
					mNumOpCodesForward,
					mNumOpCodesBackward,
					mInstrSet,
					mEndianness,
					mAccessWidth,
					mRequestAdditionalInformation,
					false,
					mUseCache);

			// Null instructions and instructions without an address are skipped. Only addresses
			// that resolve to a function get an entry.
			for (IDisassembledInstruction inst : newDetails)
			{
				if (inst != null)
				{
					IAddress add = inst.getDisassembledInstructionAddress();
					if (add != null)
					{
						IFunction func = getService().findFunction(add);
						if (func != null)
							newFunctions.put(add, func);
					}
				}
			}
		}
		catch (Exception ex)
		{
			errorMsg = ex.getLocalizedMessage();
		}

		// Computed even when disassembly failed, because it depends only on the start address.
		Set<IAddressRange> newSourceAddress = createSourceAddressSet(mAddress);

		return new Disassembly(newDetails, newFunctions, mAddress, newSourceAddress, errorMsg);
	}

	/** Attempts to Create a Set of address ranges from the a given address. */
	Set<IAddressRange> createSourceAddressSet(IAddress address)
	{

		Set<IAddressRange> newSourceAddress = new HashSet<IAddressRange>();

		try
		{
			// Source locations for the initial address

			// Generate a set of address ranges corresponding to the source
			// statements on these lines to highlight
			if (address != null)
			{
				List<ISourceStatement> statements = getService().getSourceLines(address);

				for (ISourceStatement statement : statements)
				{
					List<IAddressRange> addressRanges = getService()
							.sourceToAddressRanges(statement);

					newSourceAddress.addAll(addressRanges);
				}
			}
		}
		catch (Exception e)
		{
			DebuggerPlugin.log(e);
			// On any failure the result is emptied, so callers get either all the ranges or none.
			newSourceAddress.clear();
		}
		return newSourceAddress;
	}

	private IExecutionContext mExecutionContext;
	private IAddress mAddress;
	private int mNumOpCodesBackward;
	private int mNumOpCodesForward;
	private ByteOrder mEndianness;
	private int mAccessWidth;
	private IInstructionSet mInstrSet;
	private boolean mRequestAdditionalInformation = false;
	private boolean mUseCache;
}
