/*
 * Represents one register group as a node in the register tree. A node is built either from an
 * already-resolved UXRegisterGroup or from a saved expression. In the second case the node
 * searches the available register groups depth-first for one whose canonical name matches. If none
 * matches, it falls back to a UXRegisterGroup built from the key and name. updateStructure fetches
 * the group's subgroups and register values and flags whether a pending selection lies beneath it.
 * When the node is expanded, it rebuilds its children through the static update, which reuses
 * existing group nodes by canonical name. gatherSearchItems runs RootRegistersNode.Loader on this
 * group alone.
 */
package com.belbelio.debugger.model;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.registers.RegisterSetKey;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.registers.IRegisterValueService;
import com.belbelio.debug.service.registers.RegisterGroup;
import com.belbelio.debug.service.registers.RegisterValue;
import com.belbelio.debug.service.variables.IValue;
import com.belbelio.debug.service.variables.IValueService;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.common.outline.NodeTransferObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class RegisterGroupNode extends BaseNode {
	/**
	 * Group this node shows; its canonical name is the identity update uses to match this node
	 * against a refreshed group list, and it also feeds the tool tip and getCanonicalName.
	 */
	private UXRegisterGroup mRegisterGroup;
	/**
	 * Set by updateStructure and replaced on each successful refresh; empty when the wrapped group
	 * has no underlying RegisterGroup.
	 */
	private List<UXRegisterGroup> mRegisterGroups;
	private List<RegisterValue> mRegisterValues;
	
	/**
	 * Resolves the expression's canonical name and key against the debug service; a lookup that
	 * fails is logged inside getRootRegisterGroup rather than thrown, so this constructor still
	 * yields a node.
	 */
	public RegisterGroupNode(IExecutionContext context, ValueTree variableTree, IDebugService service, RegisterGroupExpression expression) {
		this(variableTree, getRootRegisterGroup(context, service, expression.getCanonicalName(), expression.getKey()));
	}	
		
	public RegisterGroupNode(ValueTree variableTree, UXRegisterGroup registerGroup) {
		super(variableTree, NodeType.REGISTER_GROUP, registerGroup.getName(), registerGroup.getDescription(), false, registerGroup.getName());

        // Only a group that resolved as valid can be expanded; an invalid one instead shows the
        // failed-lookup text through getAlternateValueString.
        mExpandable = registerGroup.isValidGroup();
				
		mRegisterGroup = registerGroup;
	}
	
	@Override
	public NodeTransferObject getNodeTransferObject() {
		// The expression is built from the wrapped group, so the transfer object carries a string
		// the expression-based constructor can resolve again.
		RegisterGroupExpression expression = new RegisterGroupExpression(mRegisterGroup);
		return new NodeTransferObject(expression.getExpression(), getNodeType());
	}
	
	/**
	 * With a non-empty key, only register sets whose toString equals the key are searched, and the
	 * key is attached to the root groups made there. With a null or empty key, the context's root
	 * groups are searched with no key. This method never returns null: no match or a
	 * DebugException both end in new UXRegisterGroup(key, canonicalName).
	 */
	private static UXRegisterGroup getRootRegisterGroup(IExecutionContext context, IDebugService service, String canonicalName, String key) throws IllegalArgumentException {
		IRegisterValueService registerValueService = service.getRegisterValueService();
		
		try {
			if (key != null && !key.isEmpty()) {
				List<RegisterSetKey> keys = registerValueService.listRegisterSetKeys();
				for (RegisterSetKey rKey : keys) {
					// Comparison is by string form; if a matching set holds no group with the
					// name, the loop moves on to any further set with the same string.
					if (key.equals(rKey.toString())) {
						List<RegisterGroup> groups = registerValueService.listRegisterGroups(rKey);
						UXRegisterGroup group = getRegisterGroupFromGroups(context, service, null, canonicalName, rKey.toString(), groups);
						if (group != null) {
							return group;
						}						
					}
				}
			}
			else {
				List<RegisterGroup> groups = registerValueService.listRegisterGroups(context);				
				UXRegisterGroup group = getRegisterGroupFromGroups(context, service, null, canonicalName, null, groups);
				if (group != null) {
					return group;
				}					
			}
		} catch (DebugException exception) {
			DebuggerPlugin.log("Unable to locate Root Register Group: " + canonicalName, exception);
		}

		return new UXRegisterGroup(key, canonicalName);
	}
	
	/**
	 * Searches the subtree under parent. It returns null when parent has no underlying
	 * RegisterGroup, when nothing matches, or after logging a DebugException.
	 */
	private static UXRegisterGroup getRegisterGroup(IExecutionContext context, IDebugService service, UXRegisterGroup parent, String canonicalName, String key) throws IllegalArgumentException {
		IRegisterValueService registerValueService = service.getRegisterValueService();
		
		try {
			RegisterGroup parentGroup = parent.getRegisterGroup();
			if (parentGroup == null) {
				return null;
			}
			
			List<RegisterGroup> groups = registerValueService.listRegisterGroups(context, parentGroup);
			UXRegisterGroup group = getRegisterGroupFromGroups(context, service, parent, canonicalName, key, groups);
			if (group == null) {
				return null;
			}

			return group;
		} catch (DebugException exception) {
			DebuggerPlugin.log("Unable to locate Register Group: " + canonicalName, exception);
		}
		
		return null;
	}
	
	/**
	 * Depth-first, first match wins: each group is wrapped, compared, then its whole subtree is
	 * searched before the next sibling. Example: groups [A, B], A has child A1, target B. A fails,
	 * A1 fails, so getRegisterGroup returns null and B then matches. Root wrappers carry the key;
	 * nested ones carry their parent instead.
	 */
	private static UXRegisterGroup getRegisterGroupFromGroups(IExecutionContext context, IDebugService service, UXRegisterGroup parent, String canonicalName, String key, List<RegisterGroup> groups) throws IllegalArgumentException {		
		for (RegisterGroup group : groups) {
			UXRegisterGroup uxGroup = null;
			
			if (parent == null) {
				uxGroup = new UXRegisterGroup(group, key);				
			}
			else {
				uxGroup = new UXRegisterGroup(group, parent);
			}
			
			// canonicalName must not be null here, since equals is called on it.
			if (canonicalName.equals(uxGroup.getCannonicalName())) {
				return uxGroup;
			}
			
			uxGroup = getRegisterGroup(context, service, uxGroup, canonicalName, key);
			if (uxGroup != null) {
				return uxGroup;
			}
		}
		
		return null;
	}
	
	/**
	 * Groups and values are fetched first because both the selection search and update read them.
	 * The DebugException handler logs and leaves the node as it was from that point on.
	 */
	public void updateStructure(final IDebugService service)  {
		IRegisterValueService registerValueService = service.getRegisterValueService();

		try {
			RegisterGroup registerGroup = mRegisterGroup.getRegisterGroup();
			if (registerGroup != null) {
				mRegisterGroups = UXRegisterGroup.makeGroups(registerValueService.listRegisterGroups(getContext().getExecutionContext(), registerGroup), mRegisterGroup);
				
				mRegisterValues = registerValueService.listRegisterValues(getContext().getExecutionContext(), registerGroup);				
			}
			else {
				mRegisterGroups = new ArrayList<UXRegisterGroup>();
				mRegisterValues = new ArrayList<RegisterValue>();
			}

            // The search runs whether or not the node is expanded, so a collapsed group can still
            // report that a node to select lies inside it.
            HashSet<String> registersToSelect = mValueTree.getNodesToSelect();
            if (registersToSelect != null) {
				//Does this group need to be expanded?
                boolean match = searchRegisters(mRegisterValues, registersToSelect, service);
                // Groups are searched only when no register in this group matched, which avoids
                // walking nested groups for a direct hit.
                match = match || searchGroups(mRegisterGroups, registersToSelect, registerValueService);               
                setFoundChild(match);
            }
            
            // Collapsed nodes keep their old back children; only expanded ones rebuild.
            if (isExpanded()) {
				mBackChildren = update(mRegisterGroups, mRegisterValues, mFrontChildren, mValueTree, service);
            }
		} catch (DebugException exception) {
			DebuggerPlugin.log(exception);
		}
	}

	/**
	 * A register matches through its children when any comma-separated part of a child's location,
	 * trimmed, is in the set. Example: location "R0, R1" checks "R0" and "R1". A register with no
	 * children, or with only null children, gives false.
	 */
	public static boolean searchRegisterBitfields(IValueService valueService, IValue registerValue, HashSet<String> registersToSelect) throws DebugException {
        int childCount = valueService.getChildCount(registerValue);
        
        if (childCount > 0) {
            List<IValue> children = valueService.getChildren(registerValue);
            for (IValue value : children) {
                if (value != null) {
                    String location = valueService.getLocation(value).getLocationAsString();

                    for (String string : location.split(",")) {
                        string = string.trim();

                        if (registersToSelect.contains(string)) {
                            return true;
                        }
                    }
                }
            }
        }
        
        return false;
    }
	
	/**
	 * Returns true on the first register whose long name is selected or whose bitfield children
	 * match; a null list gives false.
	 */
	private boolean searchRegisters(List<RegisterValue> registerValues, HashSet<String> registersToSelect, IDebugService service) throws DebugException {
        boolean match = false;

        if (registerValues != null) {
            for (RegisterValue registerValue : registerValues) {
                String name = registerValue.getLongName();

                if (registersToSelect.contains(name) == true) {
                    match = true;
                    break;
                }
                
                IValueService valueService = service.getValueService();                
                if (searchRegisterBitfields(valueService, registerValue, registersToSelect)) {
                	return true;
                }
            }
        }
        
        return match;
	}
	
	/**
	 * Checks each group's own canonical name, then everything beneath it via searchGroup, stopping
	 * at the first hit; match is reassigned each pass, but the break keeps a true result.
	 */
	private boolean searchGroups(List<UXRegisterGroup> registerGroups, HashSet<String> registersToSelect, IRegisterValueService registerValueService) throws DebugException {
        boolean match = false;

        if (registerGroups != null) {
            for (UXRegisterGroup registerGroup : registerGroups) {
                String name = registerGroup.getCannonicalName();

                if (registersToSelect.contains(name) == true) {
                    match = true;
                    break;
                }
                
                match = searchGroup(registerGroup, registersToSelect, registerValueService);
                if (match) {
                	break;
                }
            }
        }
        
        return match;
	}
	
	/**
	 * Queries the service for one more level: nested subgroups are searched first (recursively
	 * through searchGroups), then this group's registers. A group without an underlying
	 * RegisterGroup matches nothing. Deep trees cost one service call per group and per register
	 * list.
	 */
	private boolean searchGroup(UXRegisterGroup registerGroup, HashSet<String> registersToSelect, IRegisterValueService registerValueService) throws DebugException {
		RegisterGroup group = registerGroup.getRegisterGroup();
		
		if (group != null) {
			List<RegisterGroup> listRegisterGroups = registerValueService.listRegisterGroups(getContext().getExecutionContext(), group);
			List<UXRegisterGroup> uxGroups = UXRegisterGroup.makeGroups(listRegisterGroups, registerGroup);
						
			if (searchGroups(uxGroups, registersToSelect, registerValueService)) {
				return true;
			}			
		
			List<RegisterValue> registerValues = registerValueService.listRegisterValues(getContext().getExecutionContext(), group);
			if (searchRegisters(registerValues, registersToSelect, registerValueService.getDebugService())) {
				return true;
			}
		}
		
		return false;
	}
	
    /**
     * Shared by this class and the root node to rebuild a child list. The output puts value nodes
     * first and group nodes after them in registerGroups order. A group node already in
     * frontChildren is kept if its canonical name appears again; otherwise a new node is made.
     * Groups missing from the new list are dropped. Each kept or new group node gets
     * updateStructure, so a refresh recurses through the tree.
     */
    public static ArrayList<BaseNode> update(List<UXRegisterGroup> registerGroups, List<RegisterValue> registerValues, ArrayList<BaseNode> frontChildren, ValueTree variableTree, IDebugService service) {
        HashMap<String, BaseNode> childMap = new HashMap<String, BaseNode>();
        ArrayList<BaseNode> otherNodes = new ArrayList<BaseNode>();
        for (BaseNode node : frontChildren) {
            if (node instanceof RegisterGroupNode) {
                RegisterGroupNode rgn = (RegisterGroupNode) node;
                // If two front children share a canonical name, the later one overwrites the
                // earlier one in the map.
                childMap.put(rgn.mRegisterGroup.getCannonicalName(), node);
            } else {
                otherNodes.add(node);
            }
        }

        ArrayList<BaseNode> out = new ArrayList<BaseNode>();
        
        // A null value list, as the root node passes, means the result has group nodes only.
        if (registerValues != null) {
			List<BaseValue> newValues = BaseValue.createList(service, registerValues, variableTree.getContext());
	        ArrayList<BaseNode> valueNodes = updateValueNodesByIndex(service, newValues, frontChildren, variableTree);
	        out.addAll(valueNodes);
        }

        for (UXRegisterGroup registerGroup : registerGroups) {
            BaseNode baseNode = childMap.get(registerGroup.getCannonicalName());
            if (baseNode == null) {
                baseNode = new RegisterGroupNode(variableTree, registerGroup);
            }
            baseNode.updateStructure(service);
            out.add(baseNode);
        }
        
        return out;
    }

    @Override
    public void gatherSearchItems(SearchItemList list) {
		try {
			// Blocks until the loader finishes. The map goes from canonical or long names to
			// display names, and each entry is added as name and key. On interruption or failure,
			// nothing is added.
			Future<HashMap<String, String>> result = mValueTree.getCommands().execute(new RootRegistersNode.Loader(getContext(), mRegisterGroup));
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
    
	public String getCanonicalName() {
		return mRegisterGroup.getCannonicalName();
	}
	
    @Override
	public String getToolTipText() {
        StringBuilder sb = new StringBuilder();
        // The tool tip shows the canonical name, with the description on a second line only when
        // it is non-empty.
        sb.append(mRegisterGroup.getCannonicalName());

        String desc = mRegisterGroup.getDescription();
        if (desc != null && !desc.isEmpty()) {
            sb.append("\n").append(desc);
        }

        return sb.toString();
    }
    
	@Override
	public String getAlternateValueString() {
		if (!mRegisterGroup.isValidGroup()) {
			// The localized FAILED_LOOKUP pattern is formatted with the node's name as its single
			// argument.
			return MessageFormat.format(RegisterGroupNode_LS.FAILED_LOOKUP, getName());
		}
		
		return null;
	}
	
	@Override
    public boolean isErrorMessage() {
		return !mRegisterGroup.isValidGroup();
	}
}
