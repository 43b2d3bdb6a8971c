/*
 * Keeps one node of a debugger control tree, loads its children lazily on a background thread and
 * reports structure changes to the ControlModel found up the parent chain. The first getChildren
 * on an unfetched node sets FETCHING, runs fetchChildren on another thread and schedules a 500 ms
 * timeout; if the fetch is still running then, the node becomes PENDING and shows one placeholder
 * child. The children list is also the lock that guards both the list and the state. The node also
 * provides styled cell text, theme-refreshed highlight colors, identity by canonical name, sort
 * order and expansion driven by an ExpandRule and the model.
 */
package com.belbelio.debugger.views.control.model;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.DebuggerColors;
import com.belbelio.eclipse.toolkit.utility.task.Task;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.Fonts;
import com.belbelio.eclipse.toolkit.widget.ThemeResponder;
import com.belbelio.eclipse.toolkit.widget.ThemeTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.TextStyle;

public abstract class BaseControlNode implements IControlNode {

    /**
     * Fetch lifecycle: NOT_FETCHED goes to FETCHING, then to FETCHED or FAILED; FETCHING turns
     * into PENDING if the timeout fires first, and markDirty puts the node back to NOT_FETCHED.
     */
    public static enum State {
        NOT_FETCHED, FETCHING, PENDING, FETCHED, FAILED
    }

    /**
     * Read by expand: USER follows the model's recorded expansion, ALWAYS forces the node open,
     * AUTO also opens the current node when the model auto-expands the selection, and NEVER leaves
     * the viewer untouched and skips the children.
     */
    public static enum ExpandRule {
        USER, ALWAYS, AUTO, NEVER
    }

    /**
     * Scheduled when a fetch starts; the fetch thread cancels it in its finally block, so it can
     * only move the node to PENDING while the fetch is still running.
     */
    class TimeoutRunnable implements Runnable {

        /**
         * Volatile because cancel runs on the fetch thread while run runs on the scheduler thread.
         */
        private volatile boolean mCancelled = false;

        @Override
        public void run() {
            if (!mCancelled) {
                timeoutPending();
            }
        }

        public void cancel() {
            mCancelled = true;
        }
    }

    static {
        // Each theme change rebuilds the shared highlight colors, and the direct call below fills
        // them at class load, since the static fields start out null.
        ThemeTracker.getInstance().register(new ThemeResponder() {

            @Override
            public void themeChanged() {
                updatePreferences();
            }

        });
        updatePreferences();
    }

    /**
     * Called when the UI theme has changed.
     */
    static void updatePreferences() {
        // Each highlight is a base RGB passed through Colors.lighter with amount 60, or 30 for the
        // disconnecting color, and the result is stored in the static fields that all nodes read.
        mAltInstructionHighlight =
                Colors.COLORS.create(Colors.lighter(DebuggerColors.getInstructionHighlight().getRGB(), 60));
        mConnectingHightlight =
                Colors.COLORS.create(Colors.lighter(new RGB(0, 128, 255), 60));
        mDisconnectedHighlight =
                Colors.COLORS.create(Colors.lighter(new RGB(255, 128, 0), 60));
        mDisconnectingHighlight =
                Colors.COLORS.create(Colors.lighter(new RGB(255, 32, 32), 30));
    }

    /**
     * Default styler: black text, a standout font for the current node, and the alternate
     * instruction highlight behind the current node or white behind any other.
     */
    public static class BasicStyler extends StyledString.Styler {

        private IControlNode mNode;

        public BasicStyler(IControlNode node) {
            mNode = node;
        }

        @Override
        public void applyStyles(TextStyle textStyle) {
            textStyle.foreground = getForeground();
            textStyle.background = getBackground();
            if (mNode.isCurrent()) {
                textStyle.font = Fonts.getNormalStandout();
            } else {
                textStyle.font = Fonts.getNormal();
            }
        }

        public Color getForeground() {
            return Colors.getSystemBlack();
        }

        public Color getBackground() {
            return mNode.isCurrent() ? BaseControlNode.getAltInstructionHighlight() : Colors.getSystemWhite();
        }
    }

    /**
     * A null foreground or background falls back to BasicStyler, so getStateStyle, which passes a
     * null background, still shows the highlight behind the current node.
     */
    public static class ColorStyler extends BasicStyler {

        private Color mForeground;
        private Color mBackground;

        public ColorStyler(IControlNode node, Color fg, Color bg) {
            super(node);
            mForeground = fg;
            mBackground = bg;
        }

        @Override
        public Color getForeground() {
            if (mForeground == null) {
                return super.getForeground();
            }
            return mForeground;
        }

        @Override
        public Color getBackground() {
            if (mBackground == null) {
                return super.getBackground();
            }
            return mBackground;
        }
    }

    /**
     * Children of this node; the list is also the monitor for mState, so every read and change of
     * state or children synchronizes on it.
     */
    List<IControlNode> mElements = new ArrayList<IControlNode>();
    private IControlNode mParent;
    private volatile boolean mIsDisposed;

    private Image mImage;
    private String mName;

    volatile State mState = State.NOT_FETCHED;
    private static Color mConnectingHightlight;
    private static Color mDisconnectedHighlight;
    private static Color mDisconnectingHighlight;
    private static Color mAltInstructionHighlight;

    /**
     * Built once and cached, so dispose, which clears the parent, does not change it; hashCode and
     * equals depend on it.
     */
    private String mCanonicalName = null;

    private NodeType mNodeType;

    private volatile ExpandRule mExpansionRule = ExpandRule.USER;

	/**
	 * The node registers itself with a BaseControlNode parent before its name and image are set; a
	 * disposed parent ignores the add, and a parent of any other type gets no child.
	 */
	public BaseControlNode(IControlNode parent, String name, Image image, NodeType nodeType) {
        mParent = parent;
        mNodeType = nodeType;
        if (mParent instanceof BaseControlNode) {
            ((BaseControlNode) mParent).add(this);
        }
        mName = name;
        mImage = image;
    }

    /**
     * Walks up the parents; the result is null when the chain ends at null or at a node of another
     * type, and markDirty, setShouldExpand and the fetch thread use it without a null check.
     */
    public ControlModel getModel() {
        IControlNode parent = getParent();
        if (parent instanceof BaseControlNode) {
            return ((BaseControlNode) parent).getModel();
        }
        return null;
    }

    @Override
    public boolean isDisposed() {
        return mIsDisposed;
    }

    @Override
    public void dispose() {
        if (mIsDisposed) {
            return;
        }
        // clear must run before the flag is set, because clear returns at once on a disposed node;
        // it disposes the whole subtree.
        clear();
        mIsDisposed = true;
        mParent = null;
    }

    @Override
    public Image getImage() {
        return mImage;
    }

    @Override
    public String getText() {
        return mName;
    }

    @Override
    public final String getName() {
        return mName;
    }

    /**
     * Example: a node of class CoreNode named "c1" under a root of class GroupNode named "g" gets
     * "GroupNode[g].CoreNode[c1]".
     */
    protected final String getCanonicalName() {
        if (mCanonicalName == null) {
            StringBuilder sb = new StringBuilder();
            IControlNode parent = getParent();
            if (parent instanceof BaseControlNode) {
                sb.append(((BaseControlNode) parent).getCanonicalName()).append(".");
            }
            sb.append(getClass().getSimpleName()).append("[").append(getName()).append("]");
            mCanonicalName = sb.toString();
        }
        return mCanonicalName;
    }

    @Override
    public String toString() {
        return getCanonicalName();
    }

    /**
     * Returns the live list for NOT_FETCHED, FETCHING and FETCHED, a new one-element placeholder
     * list for PENDING, and null when the node is FAILED or disposed; getChildren copies the
     * result under the same lock.
     */
    private final List<IControlNode> getElementsAsList() {
        if (mIsDisposed) {
            return null;
        }
        synchronized (mElements) {
            switch (getState()) {
            case NOT_FETCHED:
                // The state changes under the lock before the worker starts, so a second call sees
                // FETCHING and does not start another fetch.
                setState(State.FETCHING);
                final TimeoutRunnable timeout = new TimeoutRunnable();
                Task.scheduleOnAnotherThread(timeout, null, 500, TimeUnit.MILLISECONDS);
                Task.callOnAnotherThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isDisposed()) {
                                return;
                            }
                            // Runs outside the lock; fetchChildren adds children through add,
                            // which takes the lock for each change.
                            fetchChildren();
                            setState(State.FETCHED);
                        } catch (Exception exception) {
                            setState(State.FAILED);
                            DebuggerPlugin.log(exception);
                        } finally {
                            // Runs on success, failure or an early return: it stops the timeout
                            // and, unless the node was disposed in the meantime, asks the model to
                            // refresh this node so the new children show.
                            timeout.cancel();
                            if (!isDisposed()) {
                                getModel().updateNodeStructure(BaseControlNode.this);
                            }
                        }
                    }
                });
                // Returns at once with whatever the list holds now, possibly empty or stale; the
                // real children appear after updateNodeStructure.
                return mElements;
            case FETCHED:
                return mElements;
            case FETCHING:
                return mElements;
            case FAILED:
                return null;
            case PENDING:
                List<IControlNode> nodes = new ArrayList<IControlNode>();
                nodes.add(new PendingNode(this, null));
                return nodes;
            default:
                return null;
            }
        }
    }

    /**
     * Reset the node. This causes a lazy refetch of the node's
     * children.
     */
    public void markDirty() {
        if (mIsDisposed) {
            return;
        }
        setState(State.NOT_FETCHED);
        getModel().updateNodeStructure(this);
    }

    /**
     * Matches what getChildren would show: 1 for the PENDING placeholder and 0 for FAILED;
     * NOT_FETCHED counts existing children without starting a fetch.
     */
    public int getSize() {
        synchronized (mElements) {
            switch (getState()) {
            case FAILED:
                return 0;
            case FETCHED:
                return mElements.size();
            case FETCHING:
                return mElements.size();
            case NOT_FETCHED:
                return mElements.size();
            case PENDING:
                return 1;
            default:
                return 0;
            }
        }
    }

    public void add(IControlNode child) {
        if (mIsDisposed) {
            return;
        }
        if (child == null) {
            return;
        }
        synchronized (mElements) {
            mElements.add(child);
        }
    }

    public void clear() {
        if (mIsDisposed) {
            return;
        }
        synchronized (mElements) {
            for (final IControlNode node : mElements) {
                node.dispose();
            }
            mElements.clear();
        }
    }

    public void remove(IControlNode node) {
        if (mIsDisposed) {
            return;
        }
        if (node == null) {
            return;
        }
        synchronized (mElements) {
            // The node is disposed even if it was not in the list.
            mElements.remove(node);
            node.dispose();
        }
    }

    /**
     * Called on a background thread; any exception makes the node FAILED and is logged.
     */
    public abstract void fetchChildren() throws Exception;

    /**
     * Taking the list lock makes each state change atomic with the state checks in
     * getElementsAsList, getSize and timeoutPending.
     */
    public void setState(State state) {
        synchronized (mElements) {
            mState = state;
        }
    }

    State getState() {
        synchronized (mElements) {
            return mState;
        }
    }

    @Override
    public IControlNode getParent() {
        return mParent;
    }

    @Override
    public void setShouldExpand(boolean expand) {
        if (mIsDisposed) {
            return;
        }
        getModel().setExpanded(this, expand);
    }

    @Override
    public boolean isShouldExpand() {
        if (mIsDisposed) {
            return false;
        }
        return getModel().isExpanded(this);
    }

    @Override
    public abstract boolean hasChildren();

    /**
     * Copies under the lock, then sorts the copy with compareTo outside it; null means the node is
     * failed or disposed.
     */
    @Override
    public final IControlNode[] getChildren() {
        List<IControlNode> nodes = getElementsAsList();
        if (nodes == null) {
            return null;
        }
        List<IControlNode> elements;
        synchronized (mElements) {
            elements = new ArrayList<IControlNode>(nodes);
        }
        Collections.sort(elements);
        return elements.toArray(new IControlNode[elements.size()]);
    }

    @Override
    public List<IControlNode> getExistingChildNodes() {
        synchronized (mElements) {
        	return new ArrayList<IControlNode>(mElements);
        }
    }

    /**
     * Draws the text as one run in the main style and sets the same background on the whole cell.
     */
    @Override
    public void update(ViewerCell cell) {
        StyledString ss = new StyledString();
        ss.append(getText(), getMainStyle());
        cell.setText(ss.toString());
        cell.setStyleRanges(ss.getStyleRanges());
        cell.setImage(getImage());
        cell.setBackground(getBackground());
    }

    protected Color getForeground() {
        return Colors.getSystemBlack();
    }

    protected Color getBackground() {
        return isCurrent() ? getAltInstructionHighlight() : Colors.getSystemWhite();
    }

    protected StyledString.Styler getMainStyle() {
        return new ColorStyler(this, getForeground(), getBackground());
    }

    protected StyledString.Styler getStateStyle() {
        return new ColorStyler(this, Colors.getSystemBlue(), null);
    }

    protected StyledString.Styler getPausedStyle() {
        return new ColorStyler(this, Colors.getSystemRed(), null);
    }

    protected StyledString.Styler getGrayStyle() {
        return new ColorStyler(this, Colors.getSystemDarkGray(), null);
    }

    protected Color getConnectingHighlightColor() {
        return mConnectingHightlight;
    }

    protected Color getDisconnectedHighlightColor() {
        return mDisconnectedHighlight;
    }

    protected Color getDisconnectingHighlightColor() {
        return mDisconnectingHighlight;
    }

    public static Color getAltInstructionHighlight() {
        return mAltInstructionHighlight;
    }

    @Override
    public UXThread getContext() {
        IControlNode parent = getParent();
        if (parent != null) {
            return parent.getContext();
        }
        return null;
    }

    /**
     * Only a running fetch moves to PENDING; the model is notified after the lock is released.
     */
    void timeoutPending() {
        boolean stateChanged = false;
        synchronized (mElements) {
            if (mIsDisposed) {
                return;
            }
            switch (getState()) {
            case FETCHING:
                setState(State.PENDING);
                stateChanged = true;
                break;
            case FAILED:
            case FETCHED:
            case NOT_FETCHED:
            case PENDING:
                // Do nothing
                break;
            }
        }
        if (stateChanged) {
            getModel().updateNodeStructure(this);
        }
    }

    @Override
    public boolean isCurrent() {
        return false;
    }

    @Override
    public void select() {
        // To override
    }

    @Override
    public ConnectionController getController() {
        IControlNode parent = getParent();
        if (parent != null) {
            return parent.getController();
        }
        return null;
    }
    /**
     * Equals 31 + the canonical name's hash, so it agrees with equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + getCanonicalName().hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The canonical name already contains the simple class name, and this also requires the
        // exact same runtime class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        BaseControlNode other = (BaseControlNode) obj;
        return getCanonicalName().equals(other.getCanonicalName());
    }

    /**
     * Recurses only into children that already exist, so expanding never starts a fetch.
     */
    @Override
    public void expand(TreeViewer viewer) {
        if (mIsDisposed) {
            return;
        }
        boolean willExpand = false;
        switch (mExpansionRule) {
        case USER:
            willExpand = isShouldExpand();
            break;
        case ALWAYS:
            willExpand = true;
            break;
        case AUTO:
            willExpand = isShouldExpand() || (isCurrent() && getModel().isAutoExpandSelection());
            break;
        case NEVER:
            return;
        }
        // The viewer is changed only when its state differs from the wanted one.
        boolean isExpanded = viewer.getExpandedState(this);
        if (willExpand != isExpanded) {
            viewer.setExpandedState(this, willExpand);
        }
        for (IControlNode child : getExistingChildNodes()) {
            child.expand(viewer);
        }
    }

    protected NodeType getNodeType() {
        return mNodeType;
    }

    /**
     * Orders by NodeType ordinal, then by name: ordinals 2 and 5 give -3, so this node sorts
     * first; any other IControlNode type gives 1 and sorts before this one.
     */
    @Override
    public int compareTo(IControlNode other) {
        if (other instanceof BaseControlNode) {
            int ord = mNodeType.ordinal() - ((BaseControlNode) other).mNodeType.ordinal();
            if (ord != 0) {
                return ord;
            }
            return getName().compareTo(other.getName());
        }
        return 1;
    }

    public void setExpandRule(ExpandRule rule) {
        // mExpansionRule is volatile, so expand running on another thread sees the new rule.
        mExpansionRule = rule;
    }

    public ExpandRule getExpandRule() {
        return mExpansionRule;
    }

}
