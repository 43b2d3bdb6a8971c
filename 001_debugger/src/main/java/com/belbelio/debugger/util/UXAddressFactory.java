/*
 * Keeps one shared set of ARM address spaces, filled with fifteen spaces when the singleton is
 * created, and turns text into addresses by matching each space's prefix; text that matches no
 * prefix is read in the NORMAL space.
 */
package com.belbelio.debugger.util;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.abstraction.IAddressFactory;
import com.belbelio.debug.core.interfaces.target.abstraction.IAddressSpace;
import com.belbelio.debug.core.interfaces.target.abstraction.arm.addresses.ARMAddressSpaces;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.util.Set;
import java.util.TreeSet;

public class UXAddressFactory implements IAddressFactory {

	/**
	 * A TreeSet with no comparator orders the spaces by their natural ordering and drops any
	 * element that compares equal to one already held; that order decides which prefix is tried
	 * first.
	 */
	private final Set<IAddressSpace> mAddressSpaces = new TreeSet<IAddressSpace>();
	private static UXAddressFactory INSTANCE = new UXAddressFactory();

	/*
	 * Factory method
	 */
	public static UXAddressFactory getInstance() {
		return INSTANCE;
	}
	
	private UXAddressFactory() {
		
		// A DebugException from any add is logged and stops the remaining adds; the instance is
		// still created.
		try {
			addAddressSpace(ARMAddressSpaces.NORMAL);
			addAddressSpace(ARMAddressSpaces.EL1_NORMAL64);
			addAddressSpace(ARMAddressSpaces.NORMAL_PHYSICAL);
			addAddressSpace(ARMAddressSpaces.NORMAL_PHYSICAL64);
			addAddressSpace(ARMAddressSpaces.PHYSICAL);
			addAddressSpace(ARMAddressSpaces.PHYSICAL64);
			addAddressSpace(ARMAddressSpaces.SECURE);
			addAddressSpace(ARMAddressSpaces.EL1_SECURE64);
			addAddressSpace(ARMAddressSpaces.SECURE_PHYSICAL);
			addAddressSpace(ARMAddressSpaces.SECURE_PHYSICAL64);
			addAddressSpace(ARMAddressSpaces.HYPERVISOR);
			addAddressSpace(ARMAddressSpaces.EL2_64);
			addAddressSpace(ARMAddressSpaces.EL3_64);
			
			addAddressSpace(ARMAddressSpaces.VIRTUAL);
			addAddressSpace(ARMAddressSpaces.VIRTUAL64);
			
		} catch (DebugException e) {
			DebuggerPlugin.log(e);
		}
	}
	
	public IAddress createAddress(IAddressSpace addressSpace, long address) throws DebugException {
		// A null space gives a null address rather than an exception.
		if (addressSpace == null)
			return null;
		return addressSpace.createAddress(address);
	}
	
	public IAddress createAddress(String address) throws DebugException {
		
		for (IAddressSpace space : mAddressSpaces) {
			String prefix = space.getAddressPrefix();
			// The first matching space gets the text with its prefix removed.
			if (address.startsWith(prefix))
				return space.createAddress(address.substring(prefix.length()));
		}
		return ARMAddressSpaces.NORMAL.createAddress(address);
	}
	
	/**
	 * The execution context is not used; parsing depends only on the text.
	 */
	public IAddress createAddress(IExecutionContext executionContext, String text) throws DebugException {
		return createAddress(text);
	}
	
	public IAddress getZeroAddress(IAddressSpace addressSpace) {
		return addressSpace.getZeroAddress();
	}

	public IAddress getMaxAddress(IAddressSpace addressSpace) {
		return addressSpace.getMaxAddress();
	}

	public void addAddressSpace(IAddressSpace space) throws DebugException {
		mAddressSpaces.add(space);
	}
	
	public void removeAddressSpace(IAddressSpace space) throws DebugException {
		mAddressSpaces.remove(space);
	}

	/**
	 * Callers get the set used for lookups, not a copy.
	 */
	public Set<IAddressSpace> getAddressSpaces() {
		return mAddressSpaces;
	}

}
