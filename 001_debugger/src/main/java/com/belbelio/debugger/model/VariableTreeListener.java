/*
 * Receives notifications from a value tree about renames, structure changes and engine
 * transactions.
 */
package com.belbelio.debugger.model;

public interface VariableTreeListener {
	void nodeNameChange(ValueTree view, VTNode node, String name);
	void treeStructureChanged(ValueTree view);
	void engineTransactionsStarting(ValueTree view);
}
