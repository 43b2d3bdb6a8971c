package com.belbelio.debugger.control.target;

import com.belbelio.debugger.control.LaunchException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.python.core.PyObject;

// This interface contains functionality that is available only via Java
// to the Target Controller Script through Jython.

	public interface ITargetControlScriptAPI
	{
		/** Returns a map of all Target Controller session parameters   */
		Map getParameters();
		/** Sets a value for the given Target Controller session parameter.  */
		void setParameter(String key, String value);
		/** Resolves a file name
		 *  @param abstractPath path to a file name, not necessarily absolute */
		String resolveFile(String abstractPath) throws LaunchException;
		/** Initiates a progress reporting task   */
		void beginTask(String taskDescription, int workUnits);
		/** Reports work units done   */
		void reportWork(int workUnits);
		/** @return true if user canceled the operation   */
		boolean isCancelled();

		/** Provides standard input stream */
		InputStream getInputStream();
		/** Provides standard output stream */
		OutputStream getOutputStream();
		/** Provides standard error stream */
		OutputStream getErrorStream();

		/** Sets the shutdown hook callback  */
		void setShutdownHook(PyObject callback);
		/** Used to fetch set (or empty) shutdown hook()  */
		public PyObject getShutdownHook();

		/** Saves a key/value memo for the internal use */
		void storeMemo(String key, Object value);
		/** Accesses a key/value memo for the internal use */
		Object fetchMemo(String key);
	}
