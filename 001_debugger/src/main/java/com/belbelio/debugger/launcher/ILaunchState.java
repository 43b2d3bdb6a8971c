package com.belbelio.debugger.launcher;

/**
 * Interface that defines basic constants describing debugger platform and it's
 * launch options.
 */
public interface ILaunchState
{
	/**
	 * The current debugger launch platform. Currently supported platform are:
	 * <ul>
	 * <li>Model</li>
	 * <li>RVC</li>
	 * <li>GDB gdbserver.</li>
	 * </ul>
	 */
	public static enum Platform
	{
		/**
		 * Constant names and order define valueOf and ordinal values. Renaming or reordering
		 * constants changes anything that stores or compares them by name or position.
		 */
		MODEL, RVC, GDB
	}

	/**
	 * Defines the run type that is requested on debugger launch.
	 */
	public static enum RunType
	{
		/** Connects debugger to the existing program. */
		CONNECT_ONLY,
		/** Runs the program on target. */
		RUN,
		/** Runs the program on target and stops at the entry point. */
		START_AT_ENTRYPOINT,
		/** Runs the program on target and stop execution on main. */
		START_AT_MAIN,
		/** Runs custom debugger script. */
		RUN_SCRIPT
	}

	/**
	 * Get the current launch platform.
	 *
	 * @return the current launch platform.
	 */
	Platform getPlatform();

	/**
	 * Get the current launch platform run type option.
	 *
	 * @return the current launch platform run type option.
	 */
	RunType getRunType();
}
