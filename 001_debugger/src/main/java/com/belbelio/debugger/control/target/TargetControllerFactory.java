package com.belbelio.debugger.control.target;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * The {@link ITargetController} factory class.
 */
public abstract class TargetControllerFactory
{

	/**
	 * Creates NULL target controller instance that does nothing on target.
	 *
	 * @param config the launch config
	 * @param cdbHelper configDB helper instance
	 * @return NULL target controller instance.
	 */
	private static ITargetController createNullTargetController(ILaunchConfiguration config, ConfigDBHelper cdbHelper)
	{
		// A controller whose setup does nothing. All other behaviour comes from
		// AbstractTargetController.
		return new AbstractTargetController(config, cdbHelper)
		{

			@Override
			public void doTargetSetup(ChildProcessNotifier notifier, IProgressMonitor monitor)
			{
				// Do nothing, target is not controlled
			}
		};

	}

	/**
	 * This factory method creates proper {@link ITargetController} impl. for the platform.
	 * @param config - the launch config,
	 * @param cdbHelper - configDB helper instance
	 * @return implementation of target controller
	 */
	static ITargetController createGDBTargetController(ILaunchConfiguration config, ConfigDBHelper cdbHelper) throws CoreException,
			TargetControllerException
	{
		// The branch order decides the result when several checks match. Android wins over an
		// existing connection, and an existing connection wins over RSE.
		if (cdbHelper.isAndroid())
		{
			return new AndroidTargetController(config, cdbHelper);
		}
		else if(GDBTargetController.isConnectToExisting(cdbHelper))             // Use existing connection
		{
			if(GDBTargetController.isModelConnection(cdbHelper))                // Existing connection is to a model, connect to it
			{
				// An existing model connection still gets a model controller. Only existing
				// connections that are not to a model get the null controller.
				return new RTSMGDBTargetController(config, cdbHelper, false);
			}
			else                                                                // Existing connection is not to a model, do nothing
			{
				return createNullTargetController(config, cdbHelper);
			}
		}
		else if (GDBTargetController.isRSE(cdbHelper))
		{
			return new RSEGDBTargetController(config, cdbHelper);
		}
		else                                                                // Create new connection
		{
			return new RTSMGDBTargetController(config, cdbHelper, true);
		}
	}

	/**
	 * This factory method creates proper {@link ITargetController} impl. for the platform.
	 * @param config - the launch config,
	 * @param cdbHelper - configDB helper instance
	 * @return implementation of target controller
	 */
	public static ITargetController createTargetController(ILaunchConfiguration config, ConfigDBHelper cdbHelper)
			throws CoreException, TargetControllerException
	{
		// Only GDB server configurations get a controller that acts on the target. All others get
		// one that leaves the target alone.
		if (cdbHelper.isGDBServer())
		{
			return createGDBTargetController(config, cdbHelper);
		}
		else
		{
			return createNullTargetController(config, cdbHelper);
		}
	}

}
