/*
 * Receives one text line with its stream type from EngineTextProvider.
 */
package com.belbelio.debugger.control;

public interface IEngineTextListener {
	
	void logLine(STD type, String text);
}
