package com.belbelio.debugger.views.control.model;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.service.IStackElement;
import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.DebuggerUtils;

/**
 * Stack frame tree node
 */
public class UXStackNode extends BaseStackNode
{
	/**
	 * Guarded by this object's lock in getText and the accessors.
	 */
	private IStackElement	mStackElement;
	private int				mPosition;

	/**
	 * Constructor for UXStackNode
	 *
	 * @param parent
	 * @param stackElement
	 * @param position
	 */
	public UXStackNode(IControlNode parent, IStackElement stackElement, int position)
	{
		super(parent, Integer.toString(position),
			  DebuggerPlugin.getImage("StackFrame.gif"), NodeType.UXStackNode); //$NON-NLS-1$
		setExpandRule(ExpandRule.NEVER);
		mPosition = position;
		mStackElement = stackElement;
		Object obj = stackElement;
		obj.toString();
	}

	/**
	 * Get the stack position / level associated with this frame
	 * @return thread frame level, 0 = top
	 */
	public int getPosition()
	{
		return mPosition;
	}

	/**
	 * Get the text for the frame
	 *
	 * @see com.belbelio.debugger.views.control.model.IControlNode#getText()
	 */
	@Override
	public synchronized String getText()
	{
		return getText(mStackElement);
	}

	/**
	 * Get the textual representation of a stack element
	 * @param element to print
	 * @return the string for the element
	 */
	public static String getText(IStackElement element)
	{
		String text = DebuggerUtils.printAddressInformation(element.getExecutionAddressInformation(),
				element.getProgramAddress());
		return text;
	}

	public synchronized IStackElement getStackElement()
	{
		return mStackElement;
	}

	/**
	 * Method setStackElement.
	 * @param element The stackElement to set.
	 */
	public synchronized void setStackElement(IStackElement element)
	{
		mStackElement = element;
	}

	@Override
	public boolean hasChildren()
	{
		return false;
	}

	@Override
	public void fetchChildren() throws Exception
	{
	}

	@Override
	public boolean isCurrent()
	{
		if (isDisposed())
		{
			return false;
		}

		IStackElement element = getStackElement();
		UXThread context = getContext();

		// A frame is current only when its thread is current and its connection is the one
		// ConnectionManager holds as current. The connection is compared by identity.
		if (context != null && context.isCurrentThread() &&
				getController() == ConnectionManager.getInstance().getCurrentConnection() )
		{
			return context.isCurrentStackElement(element);
		}

		return false;
	}

	/**
	 * Selects this frame.
	 */
	@Override
	public void select()
	{
		IStackElement element = getStackElement();
		UXThread context = getContext();

		if (context != null)
		{
			ConnectionController controller = getController();

			// The order is connection, then execution context, then stack level, because each
			// later command acts on what the earlier step made current.
			if(ConnectionManager.getInstance().getCurrentConnection() != controller)
			{
				ConnectionManager.getInstance().setCurrentConnection(controller, false);
			}

			Commands commands = controller.commands();
			if (!context.isCurrentThread())
			{
				commands.setCurrentExecutionContext(context.getExecutionContext());
			}

			if (controller.getPermissions().canUpdateCurrentThread())
			{
				// select the frame number of the current thread
				int level = context.getStackLevel(element);
				// A negative level is never sent.
				if (level >= 0)
				{
					commands.setCurrentStackLevel(level);
				}
			}
		}
	}

	// -- extra methods to handle re-sorting

	@Override
	public int compareTo(IControlNode other)
	{
		if (other instanceof UXStackNode)
		{
			UXStackNode that = (UXStackNode) other;
			// Frames are ordered by position, with the top frame 0 first; for example, positions 2
			// and 5 give -3.
			return this.mPosition - that.mPosition;
		}
		else
		{
			return super.compareTo(other);
		}
	}

	// ---------------------

	private static boolean nullCheckFailed(Object o1, Object o2)
	{
		if (o1 == null && o2 == null)
		{
			return false;
		}


		if ((o1 != null && o2 == null) || (o1 == null && o2 != null))
		{
			return true;
		}

		return false;
	}

	private static boolean notNull(Object o1, Object o2)
	{
		if (o1 != null && o2 != null)
		{
			return true;
		}

		return false;
	}

	// -- static methods

	/**
	 * Are these elements deemed equal?
	 *
	 * @param n1 element 1
	 * @param n2 element 2
	 * @return <code>true</code> elements are matched
	 */
	public static boolean elementsEqual(IStackElement n1, IStackElement n2)
	{
		// This also covers the case where both are null. Two frames are equal when both the
		// program and stack addresses match; any other fields are ignored.
		if (n1 == n2)
		{
			return true;
		}

		if (nullCheckFailed(n1, n2))
		{
			return false;
		}

		if (!addressesEqual(n1.getProgramAddress(), n2.getProgramAddress()))
		{
			return false;
		}

		if (!addressesEqual(n1.getStackAddress(), n2.getStackAddress()))
		{
			return false;
		}

		return true;
	}

	private static boolean addressesEqual(IAddress a1, IAddress a2)
	{
		// Two null addresses count as equal; a single null does not.
		if (nullCheckFailed(a1, a2))
		{
			return false;
		}

		if (notNull(a1, a2) )
		{
			if ( a1.getAddress() != a2.getAddress())
			{
				return false;
			}
		}

		return true;
	}
}
