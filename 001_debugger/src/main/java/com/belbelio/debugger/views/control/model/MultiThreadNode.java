/*
 * Shows several threads as one tree node, named by their common prefix, with one stack group node
 * per thread and optional child thread nodes. The first thread serves as the node's context and
 * image source. isCurrent and setStackDirty check every wrapped thread, while fetchChildren
 * creates or refreshes the stack groups. Unless the presentation is flat, it then builds child
 * thread nodes from the union of all the threads' children.
 */
package com.belbelio.debugger.views.control.model;

import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.eclipse.toolkit.widget.Colors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;

/**
 * A thread node that stands for several {@link UXThread}s at once, shown
 * under a single name with one stack group per thread.
 *
 */
public class MultiThreadNode extends ThreadNode
{
	private UXThread[] mContexts;
	private List<MultiThreadStackGroupNode> mStackGroupNodes = new ArrayList<MultiThreadStackGroupNode>();
	private String mName;
	
	/**
	 * Create a new ThreadNode that has more than 1 {@link UXThread}
	 * 
	 * @param parent
	 * @param contexts
	 */
	protected MultiThreadNode(IControlNode parent, UXThread[] contexts)
	{
		// The array must have at least one element because contexts[0] is passed as the primary
		// thread. The identifier combines a fixed prefix with the generated name.
		super(parent, contexts[0], NodeType.ThreadNode, "multithread_node"+makeName(contexts));
		mName = makeName(contexts);
		mContexts = contexts;
	}
	
	/*
	 * Makes a name out of the threadContextList names
	 */
	private static String makeName(UXThread[] contexts)
	{
		// Duplicate thread names collapse in the set before the prefix is computed.
		HashSet<String> names = new HashSet<String>();
		for (UXThread context : contexts)
		{
			names.add(context.getName());			
		}
		return makeName(names);
	}
	
	private static String makeName(Collection<String> names)
	{
		switch(names.size())
		{
		case 0:
			return "";
		// A single distinct name is returned as is, and the loop returns on its only element.
		case 1:
			for (String name : names)
			{
				return name;
			}
		}
		// Use the common prefix of all names
		String shortName = null;
		for (String name : names)
		{
			if (shortName == null)
			{
				shortName = name;
			}
			else
			{
				// Once the prefix is under two characters, further comparison is stopped.
				if (shortName.length() < 2)
				{
					break;
				}
				for (int i = 0; i < name.length(); i++)
				{
					if (i > shortName.length() - 1) break;
					char c1 = shortName.charAt(i);
					char c2 = name.charAt(i);
					if (c1 != c2)
					{
						shortName = shortName.substring(0, i);
						break;
					}
				}
			}
		}
		// If no useful prefix of two or more characters remains, one name from the set, whichever
		// iteration gives first, is shown with a trailing ellipsis.
		if (shortName == null || shortName.length() < 2)
		{
			for (String name : names)
			{
				return name + "...";
			}
		}
		return shortName+"...";
	}
	
	@Override
	public String getText()
	{
		return mName;
	}
	
	UXThread[] getContexts()
	{
		return mContexts;
	}
	
	@Override
	public void update(ViewerCell cell)
	{
		StyledString ss = new StyledString();
		ss.append(mName, getMainStyle());
		cell.setText(ss.toString());
		cell.setImage(getImage());
		cell.setStyleRanges(ss.getStyleRanges());
		cell.setBackground(isCurrent() ? getAltInstructionHighlight() : Colors.getSystemWhite());
	}
	
	public Image getImage()
	{
		return mContexts[0].getImage();
	}
	
	public UXThread getContext()
	{
		return mContexts[0];
	}
	
	public boolean hasChildren()
	{
		return true;
	}
	
	public void fetchChildren()
	{
		createStackGroupNodes();
		if (!getModel().isFlatThreadPresentation())
		{
			// The set removes child threads shared by several wrapped threads, so each gets one
			// node.
			HashSet<UXThread> set = new HashSet<UXThread>();
			for (UXThread context : getContexts())
			{
				set.addAll(context.getChildThreads());
			}
			createChildThreadNodes(set);
		}
		else
		{
			removeChildThreadNodes();
		}
	}
	
	protected void removeStackGroupNodes()
	{
		for (StackGroupNode node : mStackGroupNodes)
		{
			remove(node);
		}
		mStackGroupNodes.clear();
	}
	
	protected void createStackGroupNodes()
	{
		// Stack group nodes are created once per thread, and later fetches only mark them dirty.
		if (mStackGroupNodes.isEmpty())
		{
			for (UXThread context : mContexts)
			{			
				MultiThreadStackGroupNode node = new MultiThreadStackGroupNode(this, context);
				mStackGroupNodes.add(node);			
			}				
		}
		else
		{
			for (StackGroupNode node : mStackGroupNodes)
			{
				node.markDirty();
			}
		}
	}
	
	@Override
	public StackGroupNode getStackGroupNode()
	{
		if (!mStackGroupNodes.isEmpty())
		{
			// The first stack group, for contexts[0], stands for the whole node, and null is
			// returned before the first fetch.
			return mStackGroupNodes.get(0);
		}
		return null;
	}
	
	public boolean setStackDirty()
	{		
		for (UXThread context : mContexts)
		{
			// The node's stack elements are marked dirty as soon as any thread has a fetched
			// stack, and that call's result is returned. Otherwise false is returned.
			if (context.getStackState() == UXThread.StackState.FETCHED)
			{
				return setStackElementsDirty(this); 
			}
		}
		return false;
	}
	
	@Override
	public boolean isCurrent()
	{
		// A node under a connection other than the current one is never current.
		if (getController() != ConnectionManager.getInstance().getCurrentConnection())
		{
			return false;
		}
		for (UXThread context : mContexts)
		{
			if (context.isCurrentThread())
			{
				return true;
			}
		}
		return false;
	}
}
