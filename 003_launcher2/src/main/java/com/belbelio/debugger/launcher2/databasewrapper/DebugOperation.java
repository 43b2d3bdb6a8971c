/*
 * Links a database activity to a platform type and to the execution environments registered for
 * it. The activity's name, description, RDDI info, core and scripts are returned by delegation.
 * Package code adds environments by name through addExecutionEnvironment. The getParameters
 * methods merge environment parameters with the activity's own.
 */
package com.belbelio.debugger.launcher2.databasewrapper;

import com.belbelio.debug.configdatabase.interfaces.IActivity;
import com.belbelio.debug.configdatabase.interfaces.ICoreDefinition;
import com.belbelio.debug.configdatabase.interfaces.IExecutionEnvironment;
import com.belbelio.debug.configdatabase.interfaces.IParameter;
import com.belbelio.debug.configdatabase.interfaces.IPlatform;
import com.belbelio.debug.configdatabase.interfaces.IRDDIInfo;
import com.belbelio.debug.configdatabase.interfaces.IScript;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DebugOperation
{
	/**
	 * Keyed by environment name in a HashMap, so iteration order is unspecified.
	 */
	private Map<String, IExecutionEnvironment> executionEnvironmentsMap;
	private final IActivity	activity;
	private final IPlatform.TypeID platformType;
	
	DebugOperation(IActivity activity, IPlatform.TypeID platformType)
	{
		this.activity = activity;
		this.platformType = platformType;
		this.executionEnvironmentsMap = new HashMap<String, IExecutionEnvironment>();
	}
	
	/**
	 * Returns the map's live key view, so environments added later show up in it.
	 */
	public Set<String> getExecutionEnvironments()
	{
		return executionEnvironmentsMap.keySet();
	}
	
	public IExecutionEnvironment getExecutionEnvironment(String name)
	{
		return executionEnvironmentsMap.get(name);
	}
	
	/**
	 * An environment whose name is already present replaces the earlier one.
	 */
	void addExecutionEnvironment(IExecutionEnvironment env)
	{
		executionEnvironmentsMap.put(env.getName(), env);
	}

    public String getName()
    {
    	return activity.getName();
    }
    
    public String getDescription()
    {
    	return activity.getDescription();
    }
    
    public IRDDIInfo getRddiInfo()
    {
    	return activity.getRDDIInfo();
    }
    
    public IActivity.TypeID getTypeID()
    {
    	return activity.getID();
    }
    
	/**
	 * Collects every environment's parameters, then the activity's parameters, into a list that
	 * keeps duplicates. Order across environments follows map iteration, and a null activity
	 * parameter list is skipped.
	 */
	public Iterable<IParameter<?>> getParameters()
	{
		List<IParameter<?>> params = new ArrayList<IParameter<?>>();
		for (IExecutionEnvironment execEnv : executionEnvironmentsMap.values())
		{
			for (IParameter<?> parameter : execEnv.getParameters())
			{
				params.add(parameter);
			}
		}
		if (activity.getParameters() != null)
		{
			for (IParameter<?> parameter : activity.getParameters())
			{
				params.add(parameter);
			}
		}
		return params;
	}
	
	/**
	 * The name must be a registered environment, because the environment is used without a null
	 * check. The LinkedHashSet keeps the first position of each parameter and drops later
	 * duplicates, with environment parameters placed before the activity's.
	 */
	public Iterable<IParameter<?>> getParameters(String name)
	{
		Set<IParameter<?>> params = new LinkedHashSet<IParameter<?>>();
		IExecutionEnvironment env = executionEnvironmentsMap.get(name);
		for (IParameter<?> parameter : env.getParameters())
		{
			params.add(parameter);
		}
		if (activity.getParameters() != null)
		{
			for (IParameter<?> parameter :activity.getParameters())
			{
				params.add(parameter);
			}
		}
		return params;
	}
	
	public IPlatform.TypeID getPlatformType()
	{
		return platformType;
	}
	
	public IScript getSetupScript()
	{
		return activity.getSetupScript();
	}
	
	/**
	 * Returns the activity's Android package query script.
	 */
	public IScript getQueryScript()
    {
    	return activity.getAndroidPackageQueryScript();
    }
    
    public IScript getTeardownScript()
    {
    	return activity.getTeardownScript();
    }
    
    public IScript getLaunchScript()
    {
    	return activity.getLaunchScript();
    }
    
    public IScript getBrowseScript()
    {
    	return activity.getBrowseScript();
    }
    
    public IScript getBrowseDetailsScript()
    {
    	return activity.getBrowseDetailsScript();
    }
    
    public ICoreDefinition getCore()
    {
        return activity.getCoreDefinition();
    }
}
