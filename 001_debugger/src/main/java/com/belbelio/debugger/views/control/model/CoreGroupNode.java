/*
 * Groups the core nodes of a connection that belong to no cluster, for use when clusters exist
 * alongside unclustered cores. fetchChildren reconciles the existing children with the thread
 * model's cores, keeping matching ones and adding CoreNodes for new unclustered cores. isCurrent
 * does not look at children: it is true when this connection is current and its current thread is
 * a core.
 */
package com.belbelio.debugger.views.control.model;

import com.belbelio.debug.core.interfaces.target.connection.IExecutionContextCluster;
import com.belbelio.debug.core.interfaces.target.operatingsystem.ExecutionContextKind;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.control.UXThreadModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An {@link IControlNode} that represents a group of CoreNodes
 *
 */
public class CoreGroupNode extends GroupNode
{
	public CoreGroupNode(IControlNode parent)
	{
		// The default name comes from the localized resource class.
		this(parent, CoreGroupNode_LS.DEFAULT_NAME);
		setExpandRule(ExpandRule.AUTO);
	}
	
	public CoreGroupNode(IControlNode parent, String name)
	{
		super(parent, name, NodeType.CoreGroupNode);
		setExpandRule(ExpandRule.AUTO);
	}

	@Override
	public void fetchChildren()
	{
		createCoreNodes();
	}
	
	private void createCoreNodes()
	{
		// Existing children that are ContextNodes for a current core are kept and marked dirty,
		// and all other children are removed. What is left in cores is then the set of cores
		// without a node.
		UXThreadModel model = getController().getThreadModel();
					
		Set<UXThread> cores = new HashSet<UXThread>(model.listCores());
		List<IControlNode> existingNodes = getExistingChildNodes();
		for (IControlNode node : existingNodes)
		{
			if (node instanceof ContextNode && cores.contains(node.getContext()))
			{
				((ContextNode)node).markDirty();
				cores.remove(node.getContext());
			}
			else
			{
				remove(node);
			}
		}

		List<IExecutionContextCluster> clusters = model.getController().getThreadModel().listClusters();
		for (UXThread core : cores)
		{
			boolean found = false;
			
			// The labelled break stops the search at the first cluster context whose identifier
			// matches the core. Only cores found in no cluster get a new CoreNode.
			outer:
			for (IExecutionContextCluster cluster : clusters)
			{
				for (IExecutionContext clusterContext : cluster.listExecutionContexts())
				{
					if (UXThread.getIdentifier(clusterContext) == UXThread.getIdentifier(core.getExecutionContext()))
					{
						found = true;
						break outer;
					}
				}
			}
			if (!found)
			{
				new CoreNode(this, core).setExpandRule(ExpandRule.AUTO);
			}
		}
	}
	
	@Override
	public boolean isCurrent()
	{	
		// A disposed node is never current, which skips the controller lookup.
		if (isDisposed()) return false;
		
		ConnectionController controller = getController();
				
		if (controller != null && ConnectionManager.getInstance().getCurrentConnection() == controller)
		{
			UXThreadModel model = controller.getThreadModel();
			if (model != null)
			{
				UXThread context = model.getCurrentThread();
				if (context != null)
				{
					// Any core being the current thread makes this group current, whichever core
					// it is.
					if (context.getKind() == ExecutionContextKind.CORE)
					{
						return true;
					}
				}
			}			
		}		
		return false;
	}
}
