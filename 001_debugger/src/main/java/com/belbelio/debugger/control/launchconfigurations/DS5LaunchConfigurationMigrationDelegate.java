package com.belbelio.debugger.control.launchconfigurations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationMigrationDelegate;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.osgi.framework.Version;

/**
 * A {@link ILaunchConfigurationMigrationDelegate} that is used to upgrade
 * launch configuration that were created in previous versions of DS5.
 *
 */
public class DS5LaunchConfigurationMigrationDelegate implements
		ILaunchConfigurationMigrationDelegate {

	/**
	 * A TreeMap, so that migrate and needsUpgrading walk the buckets in ascending source version
	 * order.
	 */
	private Map<Version, List<ILaunchConfigurationUpgrader>> upgraders = new TreeMap<Version, List<ILaunchConfigurationUpgrader>>();
	
	/**
	 * Orders {@link ILaunchConfigurationUpgrader} objects so that generic
	 * version number upgraders run after target-specific ones.
	 */
	private static final class UpgraderSorter implements Comparator<ILaunchConfigurationUpgrader>{

		/**
		 * Every pair not covered below compares equal. Because Collections.sort is stable, those
		 * upgraders keep their registration order.
		 */
		@Override
		public int compare(ILaunchConfigurationUpgrader o1, ILaunchConfigurationUpgrader o2) {
			// The important rule here is that is we ever have a target-specific upgrader and a generic (version 
			// number) upgrader then the target-specific one should run before the generic one.
			// In the case that you have two generically typed upgraders then order does not matter. Do not rely
			// on anything in particular (eg overlapping attribute modifications) as this is undefined.
			
			if (o1 instanceof VersionUpgraderFactory.VersionNumberUpgrader && !(o2 instanceof VersionUpgraderFactory)){
				return 1;
			}
			if (o2 instanceof VersionUpgraderFactory.VersionNumberUpgrader && !(o1 instanceof VersionUpgraderFactory)){
				return -1;
			}
			return 0;
		}		
	}

	
	/**
	 * Create a new {@link ILaunchConfigurationMigrationDelegate} and register
	 * the {@link ILaunchConfigurationUpgrader} objects that describe the
	 * launch config changes to migrate.
	 */
	public DS5LaunchConfigurationMigrationDelegate() {
		// Within one source version, this registration order is the run order for all upgraders
		// that the sorter ties.
		Collection<ILaunchConfigurationUpgrader> toRegister = new ArrayList<ILaunchConfigurationUpgrader>();
		toRegister.addAll(PandaBoardMigrationToDTSLOptions.getUpgraders());
		toRegister.addAll(CalaoSnowballBoardMigrationToDTSLOptions.getUpgraders());
		toRegister.addAll(GenericPlatformPurger.getUpgraders());
		toRegister.addAll(VECortexA9x4BoardMigrationToDTSLOptions.getUpgraders());		
		toRegister.addAll(VECortexA5x2BoardMigrationToDTSLOptions.getUpgraders());
		toRegister.addAll(VECortexA15BoardMigrationToDTSLOptions.getUpgraders());
		toRegister.addAll(VECortexA15x2BoardMigrationToDTSLOptions.getUpgraders());
		toRegister.addAll(VECortexA15x2_A7x3BoardMigrationToNestedDtslOptions.getUpgraders());		
		toRegister.addAll(CalaoSnowballMigrationToNestedDtslOptions.getUpgraders());		
		toRegister.addAll(KeilMCBSTM32EActivityUpgrader.getUpgraders());		
		
		for (ILaunchConfigurationUpgrader migrator : toRegister) {
			registerMigrationDelegate(migrator);
		}
	}

	/**
	 * Register an instance of {@link ILaunchConfigurationUpgrader} objects so
	 * that the {@link #isCandidate(ILaunchConfiguration)} and
	 * {@link #migrate(ILaunchConfiguration)} can make use of it to decide what
	 * changes to apply to {@link ILaunchConfiguration} objects.
	 * 
	 * @param migrator
	 *            upgrader to register
	 */
	protected void registerMigrationDelegate(ILaunchConfigurationUpgrader migrator) {
		Version thisVersion = migrator.sourceVersion();
		List<ILaunchConfigurationUpgrader> list = upgraders.get(thisVersion);
		if (list == null) {
			list = new ArrayList<ILaunchConfigurationUpgrader>();
			upgraders.put(thisVersion, list);
		}
		list.add(migrator);
		
		// sort all elements so that the right one runs first
		Collections.sort(list, new UpgraderSorter());
		
	}

	/**
	 * Checks to see if this {@link ILaunchConfiguration} should be upgraded
	 * 
	 * @param cfg
	 *            configuration to be checked
	 * @see ILaunchConfigurationMigrationDelegate#isCandidate(ILaunchConfiguration)
	 */
	@Override
	public boolean isCandidate(ILaunchConfiguration cfg) throws CoreException {
		// Should only care if it IS upgradeable
		return needsUpgrading(cfg);
	}

	/**
	 * Perform the migration of the {@link ILaunchConfiguration}
	 * 
	 * @param original
	 *            config to be upgraded
	 * @see ILaunchConfigurationMigrationDelegate#migrate(ILaunchConfiguration)
	 */
	@Override
	public void migrate(ILaunchConfiguration original) throws CoreException {

		ILaunchConfigurationWorkingCopy launchConfigurationCopy = null;
		try {
			// The copy is removed in the finally block even if an upgrader throws. The upgraders
			// are checked and applied against original.
			launchConfigurationCopy = original.copy(original.getName() + "_copy"); //$NON-NLS-1$
			for (Map.Entry<Version, List<ILaunchConfigurationUpgrader>> upgraderPair : upgraders.entrySet()){
				for (ILaunchConfigurationUpgrader upgrader : upgraderPair.getValue()){
					// Checked just before its own apply, so it sees whatever earlier upgraders in
					// this loop did.
					if (upgrader.isApplicable(original)){
						upgrader.apply(original);
					}
				}
			}
		} finally {
			// clean-up the working copy
			if (launchConfigurationCopy != null){
				launchConfigurationCopy.delete();
			}
		}
	}

	/**
	 * Determines if the given {@link ILaunchConfiguration} needs upgrading.
	 * 
	 * @param config
	 *            configuration to be checked
	 * @return <code>true</code> if upgrading is required, <code>false</code>
	 *         otherwise
	 */
	private boolean needsUpgrading(ILaunchConfiguration config) {
		// Stops at the first applicable upgrader. With nothing registered, this returns false.
		for (List<ILaunchConfigurationUpgrader> upgrader : upgraders.values()){
			for (ILaunchConfigurationUpgrader upg : upgrader){
				if (upg.isApplicable(config)){
					return true;
				}
			}
		}
		return false;
	}
}
