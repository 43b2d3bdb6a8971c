/*
 * Provides the "All Registers" root node, whose children are the root register groups of each
 * register set key for the current thread. Keys come from the thread's execution status when it
 * has one, otherwise from the register service. Each key's root groups are cached in
 * mRegisterGroupsMap. updateStructure hands the groups to RegisterGroupNode.update without
 * register values, so the root shows only groups. Loader is a debug command that walks groups
 * recursively to build a name map for search, either for every register set or for one group's
 * subtree.
 */
package com.belbelio.debugger.model;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.execution.IExecutionStatus;
import com.belbelio.debug.core.interfaces.registers.RegisterSetKey;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.registers.IRegisterValueService;
import com.belbelio.debug.service.registers.RegisterGroup;
import com.belbelio.debug.service.registers.RegisterValue;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.ControllerStatePermissions;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class RootRegistersNode extends BaseNode {
	/**
	 * The result map holds group canonical names mapped to a localized group label, and register
	 * long names mapped to short names. Both kinds share one map, so a later put with the same
	 * name overwrites an earlier one.
	 */
	static class Loader extends AbstractDebugCommand<HashMap<String, String>> {
        UXRegisterGroup mRegisterGroup = null;
		private UXContext mContext;

        public Loader(UXContext context) {
            super(true);
            mContext = context;
        }

        /**
         * Restricts loading to the subtree of rg; the one-argument constructor leaves it null,
         * which means every register set of the context.
         */
        public Loader(UXContext context, UXRegisterGroup rg) {
            super(true);
            mRegisterGroup = rg;
            mContext = context;
        }

		@Override
		protected HashMap<String, String> execute()
				throws DebugException, NoConnection {
			HashMap<String, String> out = new HashMap<String, String>();
			IDebugService service = getService();
			IRegisterValueService registerValueService = service.getRegisterValueService();
			if (mRegisterGroup == null) {
			    // Unlike listCurrentRegisterGroups, keys here always come from the service for the
			    // context's execution context, not from a thread's execution status.
			    List<RegisterSetKey> keys = registerValueService.listRegisterSetKeys(mContext.getExecutionContext());
		        for( RegisterSetKey key : keys){
		        	List<RegisterGroup> listRegisterGroups = registerValueService.listRegisterGroups(key);
		            List<UXRegisterGroup> registerGroups = UXRegisterGroup.makeRootGroups(listRegisterGroups, key.toString());
		            for (UXRegisterGroup group : registerGroups) {
						processGroup(out, registerValueService, group);
		            }
		        }
		        return out;
			}

            processGroup(out, registerValueService,  mRegisterGroup);
            return out;
		}

        /**
         * Depth-first: the group's own entry is added first, then its registers, then each
         * subgroup in turn. A group without an underlying RegisterGroup contributes only its own
         * entry and whatever its subgroup listing returns.
         */
        private void processGroup(HashMap<String, String> out, IRegisterValueService registerValueService, UXRegisterGroup registerGroup) throws DebugException {
            // The localized GROUP pattern is formatted with the group's name.
            out.put(registerGroup.getCannonicalName(), MessageFormat.format(RootRegistersNode_LS.GROUP, registerGroup.getName()));
            RegisterGroup group = registerGroup.getRegisterGroup();
            if (group != null) {
    			List<RegisterValue> registerValues = registerValueService.listRegisterValues(mContext.getExecutionContext(), group);
    			
                for (RegisterValue value : registerValues) {
                    out.put(value.getLongName(), value.getShortName());
                }
            }
			List<UXRegisterGroup> subgroups = UXRegisterGroup.makeGroups(registerValueService.listRegisterGroups(mContext.getExecutionContext(), registerGroup.getRegisterGroup()), registerGroup);
            for (UXRegisterGroup subgroup : subgroups) {
                processGroup(out, registerValueService, subgroup);
            }
        }
	}

    /**
     * Root groups per register set key; entries are added once and never removed by this class, so
     * each key's groups are built only once for the life of this node.
     */
    private HashMap<RegisterSetKey, List<UXRegisterGroup>> mRegisterGroupsMap = new HashMap<RegisterSetKey, List<UXRegisterGroup>>();

	public RootRegistersNode(ValueTree variableTree) {
		super(variableTree, NodeType.REGISTER_ROOT,  "All Registers", "All Registers", true, null);
        mExpandable = true;
	}

    /**
     * Returns an empty list when there is no context, no thread or no keys. If listing groups for
     * a key fails, it is logged and nothing is cached, so the next update tries again.
     */
    private List<UXRegisterGroup> listCurrentRegisterGroups(IDebugService service) {
        IExecutionStatus status;
		ArrayList<UXRegisterGroup> groups = new ArrayList<UXRegisterGroup>();
		IRegisterValueService registerValueService = service.getRegisterValueService();

        List<RegisterSetKey> keys = null;
        status = null;
        
        UXContext uxContext = getContext();
        if (uxContext != null) {        
			UXThread thread = uxContext.getThread();
			if (thread != null) {
		        status = thread.getExecutionStatus();
		        // The execution status's keys are preferred; the service is asked only when the
		        // thread has no status.
		        if (status != null) {
		        	keys = status.getRegisterSetKeys();
		        }
		        else {
		        	try {
		        		keys = service.getRegisterValueService().listRegisterSetKeys(thread.getExecutionContext());
		        	} catch (DebugException exception) {
		        		DebuggerPlugin.log(exception);
		        	}
		        }
		
		        if (keys != null) {
		        	for (RegisterSetKey key : keys) {
		        		List<UXRegisterGroup> keyGroup = mRegisterGroupsMap.get(key);
		
		        		if (keyGroup == null) {
		        			try {
		        				keyGroup = UXRegisterGroup.makeRootGroups(registerValueService.listRegisterGroups(key), key.toString());
		        				mRegisterGroupsMap.put(key, keyGroup);
		        			} catch (Exception exception) {
		        				DebuggerPlugin.log(exception);
		        			}
		        		}
		
		        		if (keyGroup != null) {
		        			for (UXRegisterGroup group : keyGroup) {
		        				groups.add(group);
		        			}
		        		}
		        	}
		        }
			}
		}
                
        return groups;
    }
	
	public void updateStructure(IDebugService service) {
		// Passing null values means the root lists groups only; existing group children are
		// matched by canonical name and kept.
		mBackChildren = RegisterGroupNode.update(listCurrentRegisterGroups(service), null, mFrontChildren, mValueTree,
				service);
	}

	@Override
	public void gatherSearchItems(SearchItemList list) {
		try {
			// A loader without a group covers every register set of the context; the call blocks
			// until the loader finishes.
			Future<HashMap<String, String>> result = mValueTree.getCommands().execute(new Loader(getContext()));
			HashMap<String, String> map = result.get();
			
			for (Map.Entry<String, String> entry : map.entrySet()) {
				list.add(entry.getValue(), entry.getKey());
			}
		} catch (InterruptedException exception) {
			DebuggerPlugin.log(exception);
		} catch (ExecutionException exception) {
			DebuggerPlugin.log(exception);
		}
	}
	
	/**
	 * The tree refreshes this node only when the controller permits register access.
	 */
	public boolean shouldUpdate(ControllerStatePermissions permissions) {
		return permissions.canAccessRegisters();
	}

}
