package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;

/** Creates an IAddress object from an object description. */
public class CreateAddress extends AbstractDebugCommand<IAddress>
{

	/**
	 * Constructs a CreateAddress command.
	 * @param address the object description to create an address from
	 */
	public CreateAddress(String address)
	{
		super(true);
		mAddress = address;
		setArgs(address);
	}

	@Override
	protected IAddress execute() throws DebugException
	{
		// The string is passed unparsed; resolving it is left to the service.
		return getService().createAddress(mAddress);
	}

	private String mAddress;
}
