/*
 * Groups core nodes for one execution-context cluster. Each fetch reconciles the children with the
 * cores from the controller's thread model that belong to the cluster, and the group counts as
 * current when the selected core is in the cluster.
 */
package com.belbelio.debugger.views.control.model;

import com.belbelio.debug.core.interfaces.target.connection.IExecutionContextCluster;
import com.belbelio.debug.core.interfaces.target.operatingsystem.ExecutionContextKind;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.control.UXThreadModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClusterGroupNode extends GroupNode {

    private IExecutionContextCluster mCluster;

    public ClusterGroupNode(IControlNode parent, IExecutionContextCluster cluster) {
        super(parent, cluster.getName(), NodeType.ClusterGroupNode);
        mCluster = cluster;
        // AUTO lets the group open by itself when it holds the current core.
        setExpandRule(ExpandRule.AUTO);
    }

    @Override
    public void fetchChildren() {
        createCoreNodes();
    }

    /**
     * Existing core nodes are kept and refreshed, every other child is removed, and new nodes are
     * made for the cores that remain.
     */
    private void createCoreNodes() {
        // Create core nodes for this cluster
        UXThreadModel model = getController().getThreadModel();
		Set<UXThread> cores = new HashSet<>(model.listCores());
        List<IControlNode> existingNodes = getExistingChildNodes();
        // Cleanup and mark existing
        for (IControlNode node : existingNodes) {
            if (node instanceof ContextNode && cores.contains(node.getContext())) {
                // Mark dirty and remove from list
                ((ContextNode) node).markDirty();
                // Taking the core out of the set stops a second node being created for it below.
                cores.remove(node.getContext());
            } else {
                // Remove this node
                remove(node);
            }
        }
        // Create new core nodes for this cluster
        for (UXThread core : cores) {
            // A core belongs to this cluster when its identifier matches that of one of the
            // cluster's execution contexts.
            for (IExecutionContext clusterContext : mCluster.listExecutionContexts()) {
                if (UXThread.getIdentifier(clusterContext) == UXThread.getIdentifier(core.getExecutionContext())) {
                    // Create new core node
                    CoreNode coreNode = new CoreNode(this, core);
                    coreNode.setExpandRule(ExpandRule.AUTO);
                }
            }
        }
    }

    @Override
    public boolean isCurrent() {
        if (isDisposed()) {
            return false;
        }
        // Get the current execution context
        UXThreadModel model = getController().getThreadModel();
        UXThread context = model.getCurrentThread();
        // Only a selected context of kind CORE can make the group current.
        if (context != null && context.getKind() == ExecutionContextKind.CORE) {
            // Context selected, find core
            for (IExecutionContext clusterContext : mCluster.listExecutionContexts()) {
                if (UXThread.getIdentifier(context.getExecutionContext()) == UXThread.getIdentifier(clusterContext)) {
                    return true;
                }
            }
        }
        return false;
    }
}
