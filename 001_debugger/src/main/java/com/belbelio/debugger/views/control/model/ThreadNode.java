package com.belbelio.debugger.views.control.model;

import com.belbelio.debug.core.interfaces.target.operatingsystem.ExecutionContextKind;
import com.belbelio.debugger.control.UXThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A node for one thread or core. The static helpers rebuild a parent's thread children and keep
 * existing nodes whose threads are the very same objects as before.
 */
public class ThreadNode extends ContextNode
{

	protected ThreadNode(IControlNode parent, UXThread context, NodeType type)
	{
		super(parent, context, type);
	}

	protected ThreadNode(IControlNode parent, UXThread context, NodeType type, String id)
	{
		super(parent, context, type, id);
	}

	/**
	 * Is the thread context node match?
	 *
	 * @param node
	 *            probe node
	 * @param newThreads
	 *            of new data
	 * @return <code>true</code> match, <code>false</code> no
	 */
	private static boolean matches(MultiThreadNode node, List<UXThread> newThreads)
	{
		if (newThreads == null)
		{
			return false;
		}

		List<UXThread> nodeThreads = Arrays.asList(node.getContexts());
		// This is a sorted copy, so the list held in the caller's map keeps its order.
		List<UXThread> newThreads2 = new ArrayList<UXThread>(newThreads);

		// The sizes must match, and an empty group never matches.
		if (nodeThreads.size() != newThreads2.size() || nodeThreads.size() < 1)
		{
			return false;
		}

		// compare by identity, not using equals / hashcode
		Collections.sort(nodeThreads);
		Collections.sort(newThreads2);
		// With both lists sorted, the same set of thread objects lines up index by index, whatever
		// order they arrived in.
		for (int i = 0; i < nodeThreads.size(); ++i)
		{
			if (nodeThreads.get(i) != newThreads2.get(i))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Is the thread context node match?
	 *
	 * @param node
	 *            probe node
	 * @param context
	 *            of new data
	 * @return <code>true</code> match, <code>false</code> no
	 */
	private static boolean matches(IControlNode node, UXThread context)
	{
		if (node == null || context == null)
		{
			return false;
		}

		if (context == node.getContext())
		{
			// compare by identity, not using equals / hashcode
			return true;
		}
		return false;
	}

	/**
	 * Create thread related nodes within the given parent based on the given threads
	 *
	 * @param parent
	 *            the parent to contain the thread nodes
	 * @param newThreads
	 *            the threads to present
	 * @return the created nodes
	 */
	public static List<ContextNode> createThreadNodes(BaseControlNode parent, Collection<UXThread> newThreads)
	{
		// first group our contexts based on execution context identifier
		HashMap<Long, List<UXThread>> contextsMap = new HashMap<Long, List<UXThread>>();
		// Threads that share an execution context identifier end up in one list, in the order
		// newThreads yields them.
		for(UXThread thread: newThreads)
		{
			Long id = thread.getExecutionContext().getIdentifier();
			List<UXThread> threads = contextsMap.get(id);
			if (threads == null)
			{
				threads = new ArrayList<UXThread>();
				contextsMap.put(id, threads);
			}
			threads.add(thread);
		}

		// cull the common nodes from the existing tree
		List<IControlNode> oldNodes = parent.getExistingChildNodes();
		for (IControlNode node : oldNodes)
		{
			// This is tested before the ContextNode branch so that a grouped node is compared
			// against the whole thread list for its identifier.
			if (node instanceof MultiThreadNode)
			{
				MultiThreadNode multiNode = (MultiThreadNode)node;
				// Any thread of the group gives the key, since all of them share one identifier.
				Long id = multiNode.getContext().getExecutionContext().getIdentifier();
				List<UXThread> contexts = contextsMap.get(id);
				if (matches(multiNode, contexts))
				{
					// what we've requested and currently have match, update the current node
					multiNode.markDirty();
					// Removing the entry stops a second node being created for this identifier
					// below.
					contextsMap.remove(id);
				}
				else
				{
					// no match, purge the old node
					parent.remove(multiNode);
				}
			}
			else if (node instanceof ContextNode)
			{
				// check the thread object
				Long id = node.getContext().getExecutionContext().getIdentifier();
				List<UXThread> contexts = contextsMap.get(id);
				// A single node survives only if its identifier maps to exactly one thread and
				// that thread is the same object. In flat presentation a shared identifier maps to
				// several threads, so those nodes are rebuilt every time.
				if (contexts == null || contexts.size() != 1
					|| !matches(node, contexts.get(0)))
				{
					// we need a different context, terminate the old one
					parent.remove(node);
				}
				else
				{
					BaseControlNode thisNode = (BaseControlNode)node;
					thisNode.markDirty();
					contextsMap.remove(id);
				}
			}
		}

		// create the new nodes
		ArrayList<ContextNode> result = new ArrayList<ContextNode>();
		// Only unmatched identifiers reach here. HashMap order leaves the result order
		// unspecified, and reused nodes are not in the result.
		for (List<UXThread> contexts : contextsMap.values())
		{
			if (contexts.size() == 1) // single threaded
			{
				UXThread newThread = contexts.get(0);
				// Cores never expand; threads expand on user request.
				if (newThread.getKind() == ExecutionContextKind.CORE)
				{
					ContextNode coreNode = new CoreNode(parent, newThread);
					coreNode.setExpandRule(ExpandRule.NEVER);
					result.add(coreNode);
				}
				else
				{
					ContextNode contextNode = new ThreadNode(parent, newThread, NodeType.ThreadNode);
					contextNode.setExpandRule(ExpandRule.USER);
					result.add(contextNode);
				}
			}
			else // multiple contexts share this identifier
			{
				UXThread newThread = contexts.get(0);
				// The first thread's kind decides for the whole group.
				if(newThread.getKind() == ExecutionContextKind.CORE)
				{
					for (UXThread thread2Add : contexts)
					{
						ContextNode contextNode = new CoreNode(parent, thread2Add);
						contextNode.setExpandRule(ExpandRule.NEVER);
						result.add(contextNode);
					}
				}
				else
				{
					boolean flat = parent.getModel().isFlatThreadPresentation();
					if (flat)
					{
						// flat presentation
						for (UXThread thread2Add : contexts)
						{
							ContextNode contextNode = new ThreadNode(parent, thread2Add, NodeType.ThreadNode);
							contextNode.setExpandRule(ExpandRule.USER);
							result.add(contextNode);
						}
					}
					else
					{
						// grouped presentation
						MultiThreadNode node = new MultiThreadNode(parent, contexts.toArray(new UXThread[contexts.size()]));
						result.add(node);
					}
				}
			}
		}
		return result;
	}
}
