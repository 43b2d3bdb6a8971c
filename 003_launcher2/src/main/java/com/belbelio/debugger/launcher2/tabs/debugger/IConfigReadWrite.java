package com.belbelio.debugger.launcher2.tabs.debugger;

/**
 * Combines read and write access to a launch configuration.
 */
public interface IConfigReadWrite extends IConfigRead, IConfigWrite {

}
