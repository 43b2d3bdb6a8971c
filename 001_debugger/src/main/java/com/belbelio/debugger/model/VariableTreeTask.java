/*
 * Work item for a variable tree that counts itself in a work manager when constructed and uncounts
 * on dispose, using the key returned by increment. max keeps the task whose type comes later in
 * Type and disposes the other, so ties keep this task.
 */
package com.belbelio.debugger.model;

import com.belbelio.debugger.control.IWorkManager;

public class VariableTreeTask {
	private Type mType;
	private IWorkManager mManager;
	private Object mKey;
	
	public enum Type {
		NODES_COLLAPSED,
		UPDATE_STRUCTURE,
		// exit should be the last in list	
		EXIT,
	};
	
	public VariableTreeTask(Type type, IWorkManager manager){
		mType = type;
		mManager = manager;
		mKey = mManager.increment();
	}

	public VariableTreeTask(Type type){
		mType = type;
		mManager = IWorkManager.NULL_MANAGER;
		mKey = mManager.increment();
	}
	
	VariableTreeTask max(VariableTreeTask other) {
		if (other.mType.ordinal() > mType.ordinal()) {
			dispose();
			return other;
		}
		else {
			other.dispose();
			return this;
		}
	}
	
	public Type getType() {return mType;}
	
	public void dispose() {
		mManager.decrement(mKey);
	};
}
