package com.belbelio.debugger.launcher2.tabs.debugger;

/**
 * Keeps track of the selected run type, when the {@link RunType#STOP_AT_MAIN} configuration is selected the user
 * might wish to select a custom main subroutine name. When the {@link RunType#STOP_AT_ENTRY} configuration is selected
 * it is not appropriate to select a main subroutine name.
 */
enum RunType
{
	/**
	 * Just connect to the target.
	 */
	CONNECT_ONLY,

	/**
	 * Stop at a given entry point (e.g. main or _start).
	 */
	STOP_AT_MAIN,

	/**
	 * Stop at the ELF file entry point.
	 */
	STOP_AT_ENTRY,
}
