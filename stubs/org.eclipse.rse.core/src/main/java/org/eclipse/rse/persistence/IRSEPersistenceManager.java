/* Stand-in for Eclipse RSE (not served), whose one host is this machine: the store of hosts kept across restarts. */
package org.eclipse.rse.persistence;

public interface IRSEPersistenceManager
{
    boolean isRestoreComplete();
}
