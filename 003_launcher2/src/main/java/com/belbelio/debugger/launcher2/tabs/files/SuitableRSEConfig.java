/*
 * Pairs an RSE subsystem with a display name and an absolute name; toString returns the display
 * name, so widgets that render items through toString show that.
 */
package com.belbelio.debugger.launcher2.tabs.files;

import org.eclipse.rse.core.subsystems.ISubSystem;

public class SuitableRSEConfig {

	private ISubSystem mSs ;
	private String mPrettyName ;
	private String mAbsoluteName ;
	
	public SuitableRSEConfig(ISubSystem ss, String prettyName, String absName) {
		mSs = ss ;
		mPrettyName = prettyName ;
		mAbsoluteName = absName ;
	}
	
	@Override
	public String toString() {
		return mPrettyName ;	
	}
	
	public ISubSystem getSubSystem() {
		return mSs ;
	}

	public String getAbsoluteName() {
		return mAbsoluteName ;
	}	
}
