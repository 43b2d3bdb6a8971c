package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.service.memory.IMemoryBlock;
import com.belbelio.debugger.api.AbstractDebugCommand;

import java.util.List;

/**
 * Read some memory from the specified execution context and address.
 */
public class ReadMemory extends AbstractDebugCommand<List<IMemoryBlock>>{
	
	private IAddress mAddress;
	private int      mLength;
	private boolean mUseCache = true;
	private IExecutionContext mContext;

	/**
	 * Construct command.
	 * @param context the execution context to read memory for.
	 * @param address the start address of the read.
	 * @param length the length of the read.
	 * @param useCache true if the cache should be used.
	 */
	public ReadMemory(IExecutionContext context, IAddress address, int length, boolean useCache) {
		super(false);
		mContext = context;
		mAddress = address;
		mLength = length;
		mUseCache = useCache;
		// Only address and length are recorded; the context and the cache flag are left out of the
		// arguments.
		setArgs(address,length);
	}

	@Override
	protected List<IMemoryBlock> execute() throws DebugException {
		// Reads mLength units from mAddress in mContext. The list is returned exactly as the
		// service built it; this method adds no copy and no check, so null passes through.
		List<IMemoryBlock> blocks = getService().getMemoryService().readMemoryBlocks(mContext, mAddress, mLength, 0,mUseCache);
		return blocks;
	}
	

}
