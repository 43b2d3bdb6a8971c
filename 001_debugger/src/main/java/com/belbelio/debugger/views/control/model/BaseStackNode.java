/*
 * Base for stack entries: a node that is not current is drawn in gray on white, and a current node
 * uses the main style on the alternate instruction highlight.
 */
package com.belbelio.debugger.views.control.model;

import com.belbelio.eclipse.toolkit.widget.Colors;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;

public abstract class BaseStackNode extends BaseControlNode {

    public BaseStackNode(IControlNode parent, String name, Image image, NodeType nodeType) {
        super(parent, name, image, nodeType);
    }

    @Override
    public void update(ViewerCell cell) {
        StyledString ss = new StyledString();
        if (isCurrent()) {
            ss.append(getText(), getMainStyle());
        } else {
            ss.append(getText(), getGrayStyle());
        }
        cell.setText(ss.toString());
        cell.setStyleRanges(ss.getStyleRanges());
        cell.setImage(getImage());
        cell.setBackground(isCurrent() ? getAltInstructionHighlight() : Colors.getSystemWhite());
    }

    /**
     * By default no stack node is current, so every node is drawn gray unless a subclass overrides
     * this.
     */
    @Override
    public boolean isCurrent() {
        return false;
    }
}
