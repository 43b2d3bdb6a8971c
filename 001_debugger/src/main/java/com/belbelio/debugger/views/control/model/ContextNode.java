package com.belbelio.debugger.views.control.model;

import com.belbelio.debug.core.interfaces.target.operatingsystem.ExecutionContextKind;
import com.belbelio.debug.service.IStackElement;
import com.belbelio.debug.service.Stack;
import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.eclipse.toolkit.widget.Colors;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;

/**
 * Abstract class providing group node management for threads - as well as the thread node itself. Data model is based
 * on an HDS thread object.
 */
public abstract class ContextNode extends BaseControlNode
{
    /**
     * Base for nodes backed by one UXThread; text, image, ordering and selection all come from
     * that context. In flat mode or for a core, its children are stack frame nodes. Otherwise they
     * are a StackGroupNode plus child context nodes.
     */
    private final UXThread mContext;
    /**
     * Null until hierarchical mode first needs a group. After that it is reused, and it is cleared
     * again when flat mode or a core takes over.
     */
    private StackGroupNode mStackGroupNode;

    /**
     * Create utility for nodes based on a thread.
     *
     * @param parent parent node
     * @param thread thread model
     * @param type node type
     */
    public ContextNode(IControlNode parent, UXThread thread, NodeType type)
    {
        // The node name joins name and identifier; a thread named worker with identifier 7 gives
        // worker:7.
        super(parent, thread.getName() + ":" + thread.getIdentifier(), thread.getImage(), type);
        mContext = thread;
    }

    /**
     * Create utility for nodes based on a thread.
     *
     * @param parent parent node
     * @param thread thread model
     * @param type node type
     * @param name node name
     */
    public ContextNode(IControlNode parent, UXThread thread, NodeType type, String name)
    {
        super(parent, name, thread.getImage(), type);
        mContext = thread;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.belbelio.debugger.views.control.model.IControlNode#getText()
     */
    @Override
    public String getText()
    {
        return mContext.getText();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.belbelio.debugger.views.control.model.BaseControlNode#update(org.eclipse.jface.viewers.ViewerCell)
     */
    @Override
    public void update(ViewerCell cell)
    {
        StyledString ss = new StyledString();

        // print the thread label
        mContext.print(ss, getMainStyle(), getGrayStyle(), getStateStyle(), false, null);

        // write the final result out and a thread state icon
        cell.setText(ss.toString());

        cell.setImage(getImage());
        cell.setStyleRanges(ss.getStyleRanges());
        // Only the current context on the current connection gets the highlight. Every other node
        // is set back to white, so an earlier highlight does not linger.
        cell.setBackground(isCurrent() ? getAltInstructionHighlight() : Colors.getSystemWhite());
    }

    /*
     * (non-Javadoc)
     *
     * @see com.belbelio.debugger.views.control.model.BaseControlNode#getImage()
     */
    @Override
    public Image getImage()
    {
        return mContext.getImage();
    }

    /*
     * (non Javadoc)
     *
     * @see com.belbelio.debugger.views.control.model.BaseControlNode#getContext()
     */
    @Override
    public UXThread getContext()
    {
        return mContext;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.belbelio.debugger.views.control.model.BaseControlNode#hasChildren()
     */
    @Override
    public boolean hasChildren()
    {
        // Always true, so the tree offers expansion before any stack or child thread has been
        // fetched.
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.belbelio.debugger.views.control.model.BaseControlNode#fetchChildren()
     */
    @Override
    public void fetchChildren()
    {
        // if doing a flat presentation or dealing with a core (we cant get child threads
        // for a core) just create stack nodes directly as if we were a thread
        if (getContext().getKind() == ExecutionContextKind.CORE || getModel().isFlatThreadPresentation())
        {
            // Clear out what hierarchical mode left behind before frames go directly under this
            // node. A core has no child threads to list.
            removeStackGroupNode();
            removeChildThreadNodes();
            fetchStackNodes(this, mContext);
        }
        else
        {
            // destroy any existing stack nodes and fetch stack group (and create if necessary)
            // then fetch the threads based on the owning controller and context
            removeStackNodes(this);
            // removeStackNodes leaves the StackGroupNode in place, so an existing group is reused
            // and only marked dirty here.
            createStackGroupNode();
            createChildThreadNodes(getContext().getChildThreads());
        }
    }

    /**
     * Destroy the stack group node.
     */
    protected void removeStackGroupNode()
    {
        if (mStackGroupNode != null)
        {
            remove(mStackGroupNode);
            mStackGroupNode = null;
        }
    }

    /**
     * Create/reuse the stack group node
     *
     * @return the stack group node ready to be used
     */
    protected StackGroupNode createStackGroupNode()
    {
        // The same group object is kept across fetches; a repeat call only marks it dirty.
        if (mStackGroupNode == null)
            mStackGroupNode = new StackGroupNode(this);
        else
            mStackGroupNode.markDirty();

        return mStackGroupNode;
    }

    /**
     * Destroy all child threads.
     */
    protected void removeChildThreadNodes()
    {
        List<IControlNode> existingNodes = getExistingChildNodes();

        for (IControlNode node : existingNodes)
        {
            // Only context nodes are removed; stack, group and other children stay.
            if (node instanceof ContextNode)
                remove(node);
        }
    }

    /**
     * Reuse or create context nodes matching the names of the input list
     *
     * @param childThreads threads to map to nodes
     */
    protected void createChildThreadNodes(Collection<UXThread> childThreads)
    {
        ThreadNode.createThreadNodes(this, childThreads);
    }

    /**
     * Common getter for stack utility class.
     *
     * @return the created stack group node if one exists
     */
    public StackGroupNode getStackGroupNode()
    {
        return mStackGroupNode;
    }

    /**
     * Tear down all stack elements (IT and Standard) from a particular parent.
     *
     * @param parent the parent node
     */
    public static void removeStackNodes(BaseControlNode parent)
    {
        List<IControlNode> existingNodes = parent.getExistingChildNodes();

        for (IControlNode node : existingNodes)
        {
            // The group node is itself a BaseStackNode, so it is excluded explicitly to keep it
            // for reuse.
            if (node instanceof BaseStackNode && !(node instanceof StackGroupNode))
                parent.remove(node);
        }
    }

    /**
     * Boots a stack fetch on the input thread and builds the stack nodes under the parent.
     *
     * @param parent the node to hold the stack nodes
     * @param context the thread whose stack is shown
     */
    public synchronized static void fetchStackNodes(BaseControlNode parent, UXThread context)
    {
        // Static and synchronized on the class, so stack rebuilding is serialized across all
        // context nodes. A null context leaves the children untouched.
        if (context == null)
            return;

        // fetch if not fetched, false indicates failure to boot request (magic)
        if (context.requestStack(false, true))
        {
            // A false result means the request could not be started; the else branch then replaces
            // the frames with an unavailable node.
            switch (context.getStackState())
            {
                // Still pending: existing frame nodes are left as they are until a later pass sees
                // FETCHED.
                case NOT_FETCHED:
                case FETCHING:
                case OBSOLETE:
                    /*
                     * Determine how to display when stack is still being fetched or is fetching. This state should
                     * probably have its own node.
                     */
                    break;

                case FETCHED:
                {
                    Stack stack = context.getStack();

                    // A FETCHED state with no stack object changes nothing.
                    if (stack != null)
                    {
                        List<IStackElement> list = stack.getElements();

                        // Keeps at most requestedStackCount - 1 elements. With 16 requested and 20
                        // returned, indices 15 and up are dropped, leaving 15 frames.
                        int requestedStackCount = context.getRequestedStackCount();
                        while (list.size() >= requestedStackCount)
                            list.remove(requestedStackCount - 1);

                        // Existing UXStackNodes are reused by position, so frame i keeps its node
                        // and just gets the new element. Reused nodes are taken out of this list.
                        // Every child left over, including an earlier extension or unavailable
                        // node, is then removed. A fresh extension node is added when the stack is
                        // only partly fetched.
                        List<IControlNode> existingNodes = parent.getExistingChildNodes();

                        int i = 0;
                        for (IStackElement element : list)
                        {
                            UXStackNode foundNode = null;

                            for (IControlNode node : existingNodes)
                            {
                                if (node instanceof UXStackNode)
                                {
                                    UXStackNode stackNode = (UXStackNode)node;
                                    // Position is the frame index the node was created with, so a
                                    // reused node shows whatever element now sits at that index.
                                    if (stackNode.getPosition() == i)
                                    {
                                        foundNode = (UXStackNode)node;
                                        foundNode.setStackElement(element);
                                        foundNode.markDirty();

                                        break;
                                    }
                                }
                            }

                            if (foundNode == null)
                                new UXStackNode(parent, element, i);
                            else
                                existingNodes.remove(foundNode);

                            ++i;
                        }

                        // now destroy any remaining nodes (i.e. not used beyond new element end)
                        for (IControlNode node : existingNodes)
                            parent.remove(node);

                        // add a stack extension node if there are frames not fetched
                        if (!stack.isFullStackFetched())
                            new StackExtensionNode(parent);
                    }
                }

                    break;

                // FAILED and any unexpected state both replace all frames with one unavailable
                // node.
                case FAILED:
                    removeStackNodes(parent);
                    new StackUnavailableNode(parent);
                    break;

                default:
                    removeStackNodes(parent);
                    new StackUnavailableNode(parent);
                    break;
            }
        }
        else
        {
            // couldn't boot for some reason, destroy stack and show a footnote
            removeStackNodes(parent);
            new StackUnavailableNode(parent);
        }
    }

    /**
     * Iterate through all stack nodes and re-set their internal text.
     *
     * @return true if stack elements were marked dirty
     */
    public boolean setStackDirty()
    {
        // Frames are only refreshed once the stack is FETCHED; otherwise nothing is marked and
        // false is returned.
        if (getContext().getStackState() == UXThread.StackState.FETCHED)
            return setStackElementsDirty(this);
        else
            return false;
    }

    /**
     * Internal mechanism for marking stack elements dirty.
     * 
     * @param parent parent with the elements to be marked
     * @return true if some elements were marked
     */
    protected static boolean setStackElementsDirty(IControlNode parent)
    {
        boolean changed = false;
        List<IControlNode> nodes = parent.getExistingChildNodes();

        for (IControlNode node : nodes)
        {
            if (node instanceof UXStackNode)
            {
                ((UXStackNode)node).markDirty();
                changed = true;
            }

            // Descends into the group, so frames shown under a StackGroupNode in hierarchical mode
            // are marked too.
            if (node instanceof StackGroupNode)
            {
                boolean c = setStackElementsDirty(node);
                if (c)
                    changed = true;
            }
        }

        return changed;
    }

    /**
     * Return the stack element representing the current selected element.
     *
     * @return the selected stack element
     */
    public synchronized IControlNode getCurrentStackElementNode()
    {
        // The level is zero-based and counts only UXStackNodes, in child order.
        int level = getContext().getCurrentStackLevel();
        return findStackElement(this, level);
    }

    /**
     * Find a stack level recursively.
     * 
     * @param parent parent node to search
     * @param level desired stack level
     * @return a stack element node or null if the level is invalid with respect to the node list.
     */
    private static IControlNode findStackElement(IControlNode parent, int level)
    {
        List<IControlNode> nodes = parent.getExistingChildNodes();

        // The count restarts at zero inside a StackGroupNode, so level n matches the nth frame
        // under this node or under its group. Returns null when the level is negative or past the
        // frames present.
        int c = 0;
        for (IControlNode node : nodes)
        {
            if (node instanceof UXStackNode)
            {
                if (c == level)
                    return node;

                ++c;
            }

            if (node instanceof StackGroupNode)
            {
                IControlNode retval = findStackElement(node, level);
                if (retval != null)
                    return retval;
            }
        }

        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.belbelio.debugger.views.control.model.BaseControlNode#isCurrent()
     */
    @Override
    public boolean isCurrent()
    {
        // we need to indicate that we're current only if our context is and so is our controller
        if (getContext().isCurrentThread() &&
            getController() == ConnectionManager.getInstance().getCurrentConnection())
            return true;
        else
            return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.belbelio.debugger.views.control.model.BaseControlNode#select()
     */
    @Override
    public void select()
    {
        UXThread thread = getContext();

        ConnectionController controller = getController();
        // Without a controller, selection does nothing. The current connection is switched only
        // when it differs, then this context becomes the controller's current execution context.
        if (controller != null)
        {
            // make this our current connection and select the current context
            if (ConnectionManager.getInstance().getCurrentConnection() != controller)
                ConnectionManager.getInstance().setCurrentConnection(controller, false);

            Commands commands = controller.commands();
            commands.setCurrentExecutionContext(thread.getExecutionContext());
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.belbelio.debugger.views.control.model.BaseControlNode#compareTo(com.belbelio.debugger.views.control.model.IControlNode)
     */
    @Override
    public int compareTo(IControlNode other)
    {
        // NOTE if we always use context then situations with multiple connections and
        // single threaded gets something we can actually sort them, so use this instead.
        if (other instanceof ContextNode)
            return getContext().compareTo(other.getContext());

        // ContextNodes are ordered by their contexts; anything else falls back to the base
        // ordering.
        return super.compareTo(other);
    }
}
