/*
 * Gives Target Control scripts their API by delegating to the target controller and the progress
 * monitor. Script parameters come from a map that is built lazily and cached. It merges three
 * sources in order, each overriding the last: the controller's configuration-database parameter
 * defaults, the launch configuration attributes, and the session parameters. String values are
 * passed through Eclipse variable substitution each time they are read. Memos are held in a static
 * map, so every instance in the class loader shares them.
 */
package com.belbelio.debugger.control.target;

import com.belbelio.debug.configdatabase.interfaces.IParameter;
import com.belbelio.debugger.control.LaunchException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.python.core.PyObject;

/**
 * Implements API that will be available from the Target Control Scripts.
 * 
 * 
 */
public class TargetControlScriptAPI implements ITargetControlScriptAPI {
	
	
	private final AbstractTargetController mTargetController;
    private final ILaunchConfiguration mLaunchConfig;
    private final IProgressMonitor mProgressMonitor;
    /**
     * Stored by a script through setShutdownHook; TargetControlScriptRunner.runShutdownHook reads
     * it through getShutdownHook and calls it.
     */
    PyObject mShutdownHook;
    private Map<Object, Object> mParameterMap;
    
    TargetControlScriptAPI(AbstractTargetController targetController, ILaunchConfiguration config, IProgressMonitor progress)
    {
        mTargetController = targetController;
        mLaunchConfig = config;
        mProgressMonitor = progress;
        mShutdownHook = null;
        mParameterMap = null;
    }
    
    /**
     * Keeps raw values and resolves variables only in get, so a value that cannot be resolved
     * (CoreException) is returned unchanged. When the variables plugin is not running, no
     * substitution is done.
     */
    static class VariableResolvingMap extends HashMap<Object, Object>
    {
    	final IStringVariableManager variableManager;
    	
    	VariableResolvingMap()
    	{
    		VariablesPlugin plugin = VariablesPlugin.getDefault();
    		if (plugin != null)
    		{
    			variableManager = plugin.getStringVariableManager();
    		}
    		else
    		{
    			variableManager = null;
    		}
    	}
    	
    	/**
    	 * Only get is overridden; entrySet, values and iteration still return the unresolved
    	 * strings.
    	 */
    	@Override
    	public Object get(Object key)
    	{
    		Object res = super.get(key);
    		if (res instanceof String)
    		{
    			try
    			{
    				if (variableManager != null)
    				{
    					res = variableManager.performStringSubstitution((String) res);
    				}
    			}
    			catch (CoreException e)
    			{
    			}
    		}
    		return res;
    	}
    };
    
    @Override
    public Map getParameters()
    {
        Map m = getParameterMap();
        if (m != null)
        {
        	return m;
        }

        // The map could not be built, so an immutable empty map is returned; the next call tries
        // to build it again.
        return (Map) Collections.emptyMap();
    }
    
    @Override
    public void setParameter(String key, String value) {
    	// The session parameter is always set, even when no cached map is available to update.
    	mTargetController.setSessionParameter(key, value);
    	Map<Object, Object> params = getParameterMap();
    	if ( params != null )
    	{
    		// Keeps the cache consistent so later getParameters calls see the value without
    		// rebuilding.
    		params.put(key, value);
    	}
    }
    
    private Map<Object, Object> getParameterMap()
    {
    	// Built once per instance; if getAttributes throws, the field stays null and a later call
    	// retries.
    	if (mParameterMap == null)
    	{
        	Map<Object, Object> map;
        	
    		try
    		{
	        	// Later puts win: with CDB default "1", launch attribute "2" and session value "3"
	        	// for the same key, get returns "3".
	        	map = new VariableResolvingMap();

	            if (mTargetController != null)
	            {
	                Map<String,IParameter<?>> pmap = mTargetController.getCDBHelper().getParameterMap();
	                for (Map.Entry<String, IParameter<?>> e : pmap.entrySet())
	                {
	                	// Defaults that are not Strings are stored and returned without
	                	// substitution.
	                	map.put(e.getKey(), e.getValue().getDefaultValue());
	                }
	            }
	            
	            map.putAll(mLaunchConfig.getAttributes());
	            
	            if (mTargetController != null)
	            {
            	    map.putAll(mTargetController.getSessionParameters());
	            }
	            mParameterMap = map;
    		}
    		catch (CoreException e)
    		{
    		}
    	}

    	return mParameterMap;
    }
    
    @Override
    public String resolveFile(String path) throws LaunchException
    {
    	return mTargetController.resolveFile(path);
    }
    
    @Override
    public void beginTask(String task, int totalWork)
    {
    	mProgressMonitor.beginTask(task, totalWork);
    }
    
    @Override
    public void reportWork(int work)
    {
    	mProgressMonitor.worked(work);
    }
    
    @Override
    public boolean isCancelled()
    {
    	return mProgressMonitor.isCanceled();
    }
    
    @Override
    public InputStream getInputStream() {
    	// Each stream is taken from the controller's target pipes on every call, not cached here.
    	return mTargetController.getTargetPipes().getInputPipe().getInputStream();
    }
    
    @Override
    public OutputStream getOutputStream() {
    	return mTargetController.getTargetPipes().getOutputPipe().getOutputStream();
    }
    
    @Override
    public OutputStream getErrorStream() {
    	return mTargetController.getTargetPipes().getErrorPipe().getOutputStream();
    }

    @Override
    public void setShutdownHook(PyObject hook)
    {
        mShutdownHook = hook;
    }
    
    @Override
    public PyObject getShutdownHook()
    {
        return mShutdownHook;
    }
    
    /**
     * ConcurrentHashMap rejects null keys and values with NullPointerException, so storeMemo needs
     * non-null arguments, and fetchMemo returns null for an absent key.
     */
    private static Map<String, Object> memos = new ConcurrentHashMap<String,Object>();
	@Override
	public void storeMemo(String key, Object memo) {
		memos.put(key, memo);
	}
	@Override
	public Object fetchMemo(String key) {
		return memos.get(key);
	}
}
