/*
 * Placeholder leaf that shows a gray pending text under a parent node. It has no children, does
 * nothing when selected, and forwards getController and getContext to its parent. Disposal only
 * drops the parent reference, and isDisposed reads it back. Equality and hashing use a cached
 * canonical name built from the parent's canonical name, so two pending nodes under the same
 * parent compare equal.
 */
package com.belbelio.debugger.views.control.model;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.Overlay;
import com.belbelio.eclipse.toolkit.widget.Colors;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;

/**
 * An internal tree node indicating a currently pending update.
 */
public class PendingNode implements IControlNode
{
    private IControlNode             mParent;
    /**
     * getExistingChildNodes returns this empty list, whereas getChildren returns null.
     */
    private List<IControlNode>       mEmpty = new ArrayList<>();

    /**
     * Created lazily on the first update rather than in the constructor.
     */
    private StyledString.Styler      mGrayStyle;
    /**
     * Cache for getCanonicalName; once built it is kept, even after dispose clears the parent.
     */
    private String                   mCanonicalName;

    private Image                    mImage;

    //--------------------------------------------------------------------------
    // Pseudo tree node
    //--------------------------------------------------------------------------

    public PendingNode(IControlNode parent, String baseImage)
    {
        mParent = parent;

        // With a null base image, mImage stays null and the node shows no image.
        if (baseImage != null)
            mImage = DebuggerPlugin.getOverlayImage(baseImage, Overlay.CLOCK_SW);
    }

    @Override
    public String getText()
    {
        return PendingNode_LS.PENDING;
    }

    @Override
    public String getName()
    {
        return PendingNode_LS.PENDING;
    }

    @Override
    public Image getImage()
    {
        return mImage;
    }

    @Override
    public IControlNode getParent()
    {
        return mParent;
    }

    @Override
    public boolean isCurrent()
    {
        return false;
    }

    @Override
    public ConnectionController getController()
    {
        // Reads the parent directly, so it must not be called after dispose, when mParent is null.
        return getParent().getController();
    }

    @Override
    public boolean hasChildren()
    {
        return false;
    }

    @Override
    public IControlNode[] getChildren()
    {
        return null;
    }

    @Override
    public void dispose()
    {
        mParent = null;
    }

    @Override
    public boolean isDisposed()
    {
        if (mParent == null)
            return true;

        return false;
    }

    @Override
    public void update(ViewerCell cell)
    {
        if (mGrayStyle == null)
            mGrayStyle = new BaseControlNode.ColorStyler(this, Colors.getSystemDarkGray(), null);

        StyledString ss = new StyledString();
        ss.append(PendingNode_LS.PENDING, mGrayStyle);

        cell.setText(ss.toString());
        cell.setStyleRanges(ss.getStyleRanges());
        cell.setBackground(Colors.getSystemWhite());
    }

    @Override
    public UXThread getContext()
    {
        // Unlike getController, this checks for a disposed node and returns null in that case.
        if (mParent != null)
            return mParent.getContext();

        return null;
    }

    @Override
    public void setShouldExpand(boolean shouldExpand)
    {
    }

    @Override
    public boolean isShouldExpand()
    {
        return false;
    }

    @Override
    public List<IControlNode> getExistingChildNodes()
    {
        return mEmpty;
    }

    @Override
    public void select()
    {

    }

    @Override
    public void expand(TreeViewer viewer)
    {
        viewer.expandToLevel(this, 0);
    }

    protected final String getCanonicalName()
    {
        if (mCanonicalName == null)
        {
            StringBuilder sb = new StringBuilder();

            IControlNode parent = getParent();

            // Only a BaseControlNode parent adds a prefix: a parent named "X" gives
            // "X.PendingNode[<pending text>]", and any other parent gives just
            // "PendingNode[<pending text>]".
            if (parent instanceof BaseControlNode)
                sb.append(((BaseControlNode) parent).getCanonicalName()).append(".");

            sb.append(getClass().getSimpleName()).append("[").append(getName()).append("]");
            mCanonicalName = sb.toString();
        }

        return mCanonicalName;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;

        int result = 1;

        // The hash uses only the canonical name, which matches what equals compares.
        result = prime * result + getCanonicalName().hashCode();

        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        // The exact class is compared, so an instance of a subclass never equals a PendingNode.
        if (getClass() != obj.getClass())
            return false;

        PendingNode other = (PendingNode) obj;

        return getCanonicalName().equals(other.getCanonicalName());
    }

    @Override
    public int compareTo(IControlNode other)
    {
        // Against any node that isn't a BaseControlNode, including another PendingNode, this node
        // sorts first.
        if (!(other instanceof BaseControlNode))
            return -1;

        // Against a base node, the result is the difference of the NodeType ordinals, so ordering
        // follows the enum's declaration order.
        return NodeType.PendingNode.ordinal() - ((BaseControlNode) other).getNodeType().ordinal();
    }
}
