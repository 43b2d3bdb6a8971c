/*
 * Answers the script API with fixed no-op results: parameters come back as an empty map and
 * setParameter drops values, resolveFile returns its input unchanged, progress calls do nothing
 * and isCancelled is always false. The streams are the process's standard streams, and memos are
 * never kept, so fetchMemo always returns null. Only the shutdown hook is held, in a
 * package-private field.
 */
package com.belbelio.debugger.control.target;

import com.belbelio.debugger.control.LaunchException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;

import org.python.core.PyObject;

/**
 * This is a dummy implementation of the ITargetControlScriptAPI interface.
 * Apart from the shutdown hook it stores nothing and reports no progress.
 */
public class DummyTargetControlScriptAPI implements ITargetControlScriptAPI {

	@Override
	public Map getParameters() {
		// Collections.emptyMap is immutable, so a caller cannot add parameters through the
		// returned map.
		return Collections.emptyMap();
	}

	@Override
	public void setParameter(String key, String value) {		
	}

	@Override
	public String resolveFile(String abstractPath) throws LaunchException {
		return abstractPath;
	}

	@Override
	public void beginTask(String taskDescription, int workUnits) {					
	}

	@Override
	public void reportWork(int workUnits) {					
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public InputStream getInputStream() {
		return System.in;
	}

	@Override
	public OutputStream getOutputStream() {
		return System.out;
	}

	@Override
	public OutputStream getErrorStream() {
		return System.err;
	}

	@Override
	public void setShutdownHook(PyObject shutdownHook) {
		mShutdownHook = shutdownHook;
	}

	@Override
	public PyObject getShutdownHook() {
		return mShutdownHook;
	}

	@Override
	public void storeMemo(String key, Object value) {
	}

	@Override
	public Object fetchMemo(String key) {
		return null;
	}

	PyObject mShutdownHook;
}
