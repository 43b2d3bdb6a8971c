/*
 * Maps the connection controller's current state to one PermissionState and decides from it which
 * debugger operations are allowed right now. getPermissionState is worked out again from
 * mController.getState() on each call, so every query reflects the controller at that moment. Some
 * queries also look at the thread model (all cores, or the current thread) or at the target
 * capability model. A CONNECTED controller is split into an exit state when an application exit is
 * reported, and otherwise into CONSISTENT or INCONSISTENT.
 */
package com.belbelio.debugger.control;

import com.belbelio.debug.core.interfaces.connection.ConnectionCapabilities;
import com.belbelio.debug.core.interfaces.target.capabilities.CapabilityNotFoundException;
import com.belbelio.debug.core.interfaces.target.capabilities.ICapabilityNode;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.util.Collection;

/** Indicates which operations are allowed under the current controller state. */
public class ControllerStatePermissions {

	/**
	 * The controller's CONNECTED state has no value of its own here; it becomes CONSISTENT,
	 * INCONSISTENT, EXIT_CONNECTION or EXIT_APPLICATION.
	 */
	public enum PermissionState { CLOSED, CONNECTING, DISCONNECTING, CONSISTENT, 
		INCONSISTENT, EXIT_CONNECTION, EXIT_APPLICATION };
	
	
	private ConnectionController mController;
		
	public ControllerStatePermissions(ConnectionController controller) {
		mController = controller;
	}
	
	/**
	 * Example: a CONNECTED state with an application exit of type GDB gives EXIT_CONNECTION, while
	 * type HARDWARE gives EXIT_APPLICATION.
	 */
	public PermissionState getPermissionState() {
		ControllerState state = mController.getState();
		switch (state.getState()) {
			case CONNECTING: return PermissionState.CONNECTING;
			case CONNECTED: 
				if (state.isApplicationExit()) {
					switch (state.getApplicationExitType()) {
						case NONE: return PermissionState.EXIT_CONNECTION;
						case GDB: return PermissionState.EXIT_CONNECTION;
						case HARDWARE: return PermissionState.EXIT_APPLICATION;
					}
					// Reached only when the exit type matches none of the three cases; it then
					// falls out of the switch to the log below.
					break;
				} else {
					if (state.isConsistent()) {
						return PermissionState.CONSISTENT;
					} else {
						return PermissionState.INCONSISTENT;
					}
				}
			case DISCONNECTING: return PermissionState.DISCONNECTING;
			case CLOSED: return PermissionState.CLOSED;
		}

		// An unhandled state is logged and treated as EXIT_CONNECTION, which most of the queries
		// below refuse.
		DebuggerPlugin.log("Invalid controller state: " + state.getDisplayState());
		return PermissionState.EXIT_CONNECTION;
	}
	
	/**
	 * Only CONNECTING, CONSISTENT and EXIT_APPLICATION allow this.
	 */
	public boolean canReanimateBreakpoints() {
		switch (getPermissionState()) {
			case CLOSED:
			case DISCONNECTING:
			case INCONSISTENT:
			case EXIT_CONNECTION:
				return false;
			default:
				return true;
		}
	}

	/**
	 * Needs two things: the state must be CONSISTENT or EXIT_APPLICATION, and no core may be
	 * running.
	 */
	public boolean canReadTrace() {

		/* Program cannot be running */
		PermissionState state = getPermissionState();
		if (state != PermissionState.CONSISTENT && state != PermissionState.EXIT_APPLICATION) {
			return false;
		}

		// A single running core is enough to refuse, even when the current thread is stopped.
		Collection<UXThread> cores = mController.getThreadModel().listCores();
		for (UXThread core : cores) {
			if (core.isRunning()) {
				return false;
			}
		}

		/* All clear */
		return true;
	}
	
	/**
	 * Allowed only when the state is CONSISTENT and the given thread is non-null, not running, not
	 * held in reset and not powered down.
	 */
	public boolean canUpdateThread(UXThread xThread) {
		return isThreadReadyAndAccessible(xThread);
	}
	
	public boolean canUpdateCurrentThread() {
		return canUpdateThread(mController.getThreadModel().getCurrentThread());
	}
	
	public boolean canAccessMemory() {
		switch (getPermissionState()) {
			case CONSISTENT:
			case EXIT_APPLICATION:
				return true;
				
			case CLOSED:
			case CONNECTING:
			case DISCONNECTING:
			case EXIT_CONNECTION: 
			case INCONSISTENT: 
				return false;
				
			default: return false;
		}
	}
	
	/**
	 * In CONSISTENT the answer also depends on the current thread being stopped and accessible;
	 * EXIT_APPLICATION allows it without looking at any thread.
	 */
	public boolean canAccessProgramState() {
		switch (getPermissionState()) {
		case CONSISTENT: return canUpdateCurrentThread();
		case EXIT_APPLICATION: return true;
				
		case CLOSED:
		case CONNECTING:
		case DISCONNECTING:
		case EXIT_CONNECTION: 
		case INCONSISTENT: 
			return false;
			
		default: return false;
		}
	}
	
	public boolean canEvaluateExpressions() {
		switch (getPermissionState()) {
			case CONSISTENT: return true;
			case EXIT_APPLICATION: return true;
				
			case CLOSED:
			case CONNECTING:
			case DISCONNECTING:
			case EXIT_CONNECTION: 
			case INCONSISTENT: 
				return false;
				
			default: return false;
		}		
	}

	public boolean canAccessRegisters() {
		switch (getPermissionState()) {
		case CONSISTENT: return true;
		case EXIT_APPLICATION: return true;

		case CLOSED:
		case CONNECTING:
		case DISCONNECTING:
		case EXIT_CONNECTION:
		case INCONSISTENT:
			return false;

		default: return false;
		}
	}
	
	/**
	 * The target capability is checked first: a missing capability, a null node or value, or false
	 * refuses the restart whatever the state.
	 */
	public boolean canApplicationRestart() {
		// is server giving a permission
		try  {
			ICapabilityNode<Boolean> restartPermission = 
					mController.getTargetCapabilityModel().getCapability(ConnectionCapabilities.ALLOW_RESTART);
			if (restartPermission == null || restartPermission.getValue() == null)
				return false;
			if (!restartPermission.getValue()) {
				return false;
			}
		} catch (CapabilityNotFoundException e) {
			return false;
		}

		switch (getPermissionState()) {
			case CONSISTENT: return canUpdateCurrentThread();
			case INCONSISTENT: return false;
				
			case EXIT_APPLICATION:
			// Both exit states allow a restart, although EXIT_CONNECTION refuses memory and
			// register access.
			case EXIT_CONNECTION: return true;
				
			case CLOSED:
			case CONNECTING:
			case DISCONNECTING: return false;

			default : return false;
		}
	}
	
	public boolean isCurrentThreadRunning() {
		if (getPermissionState() == PermissionState.CONSISTENT) {
			UXThread currentThread = mController.getThreadModel().getCurrentThread();
			if (currentThread == null) return false;
			return currentThread.isRunning();
		} else 
			return false;
	}

	/**
	 * A pending controller command makes an interrupt possible in CONSISTENT and in both exit
	 * states; INCONSISTENT always allows it.
	 */
	public boolean canInterrupt() {
		ConnectionController controller = mController;
		switch (getPermissionState()) {
			case CLOSED:
			case CONNECTING:
			case DISCONNECTING: return false;
				
			case CONSISTENT:
				if (controller.getCurrentCommand() != null) return true;
			
				UXThread currentThread = controller.getThreadModel().getCurrentThread();
				if (currentThread != null) {
					// A current thread that is running, powered down or held in reset can be
					// interrupted; a stopped one cannot.
					return currentThread.isRunning() || currentThread.isPoweredDown() || currentThread.isHeldInReset();
				}
				return false;
				
			case INCONSISTENT: return true;
			
			case EXIT_CONNECTION:
			case EXIT_APPLICATION:
				// With no pending command, control falls through to the default and returns false.
				if (controller.getCurrentCommand() != null) return true;
				// falls through
				
			default: return false;
		}
	}
	
	public boolean isConnected() {
		switch (getPermissionState()) {
			case CONSISTENT:
			case INCONSISTENT:
			case EXIT_CONNECTION:
			case EXIT_APPLICATION:				
				return true;
				
			default: return false;
		}
	}
	
	/**
	 * Same states as isConnected, plus CONNECTING.
	 */
	public boolean isNotDead() {
		switch (getPermissionState()) {
			case CONNECTING:
			case CONSISTENT:
			case INCONSISTENT:
			case EXIT_CONNECTION:
			case EXIT_APPLICATION:
				return true;
		
			default: return false;
		}
	}
	
	/**
	 * The state is read only once for the whole check; an empty array returns false.
	 */
	public boolean isStateIn(PermissionState[] states) {
		PermissionState state = getPermissionState();
		for (PermissionState s : states) if (s == state) return true;
		return false;
	}
	
	private boolean isThreadReadyAndAccessible(UXThread xThread) {
		switch (getPermissionState()) {
			case CONSISTENT: 
				if (xThread != null) 
					return !(xThread.isRunning() || xThread.isHeldInReset() || xThread.isPoweredDown());
				else
					return false;
				
			case CLOSED:
			case CONNECTING:
			case DISCONNECTING:
			case EXIT_APPLICATION: 
			case EXIT_CONNECTION: 
			case INCONSISTENT: 
				return false;
				
			default: return false;
		}

	}
	
	@Override
	public String toString() {
		return getPermissionState().toString();
	}
}
