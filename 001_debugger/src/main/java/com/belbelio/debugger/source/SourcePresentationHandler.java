package com.belbelio.debugger.source;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.ITextPresentationListener;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;

/**
 * This class signs up to be a TextPresentationListener and automatically
 * styles the highlighted elements into any TextPresentation which is asked
 * for.
 * <p>
 * The <code> applyTextPresentation </code> method should be called on the
 * GUI thread where the TextWidget lives.
 *
 */
public class SourcePresentationHandler implements ITextPresentationListener {
    
    /* List of all line ranges to be highlighted (with color mPrimaryColor) */
    private List<Point> mPrimaryRanges;
    /* List of all line ranges to be highlighted (with color mSecondaryColor) */
    private List<Point> mSecondaryRanges;
    
    /* Foreground Color to apply to primary source elements */
    private Color mPrimaryColor;
    
    /* Foreground Color to apply to secondary source elements */
    private Color mSecondaryColor;
    
    /**
     * The two lists are never reassigned, which lets them serve as their own locks.
     */
    public SourcePresentationHandler(Color primaryColor, Color secondaryColor) {
        
        mPrimaryRanges = new ArrayList<>();
        mSecondaryRanges = new ArrayList<>();
        
        mPrimaryColor = primaryColor;
        mSecondaryColor = secondaryColor;
    }
    
    /**
     * Call this method to determine the elements that will have the
     * Primary Color applied to them.
     * <p>
     * Any elements previously set will be overwritten.
     * @param ranges A list of ranges that should be colored
     */
    public void setPrimaryHighlightRange(Point... ranges) {
        // Takes the same lock as applyTextPresentation, so a repaint never sees a half-replaced
        // list.
        synchronized (mPrimaryRanges) {
            mPrimaryRanges.clear();
            // The Points are stored, not copied, so changing a caller's Point changes the
            // highlight. Passing no ranges clears all primary highlighting.
            for (Point p : ranges) {
                mPrimaryRanges.add(p);
            }
        }
    }
    
    /**
     * Call this method to determine the elements that will have the
     * Secondary Color applied to them.
     * <p>
     * Any elements previously set will be overwritten.
     * @param ranges A list of ranges that should be colored
     */
    public void setSecondaryHighlightRange(Point... ranges) {
        synchronized (mSecondaryRanges) {
            mSecondaryRanges.clear();
            for (Point p : ranges) {
                mSecondaryRanges.add(p);
            }
        }
    }
    
    /**
     * Override of ITextPresentationListener method.
     */
    @Override
    public void applyTextPresentation(TextPresentation textPresentation) {
        // Each Point is used as x = start offset and y = length. The colour goes into the
        // StyleRange background slot, and the foreground is left null. Primary ranges are merged
        // before secondary ones, so where they overlap the secondary colour, merged last, takes
        // precedence.
        synchronized (mPrimaryRanges) {
            for (Point myRange : mPrimaryRanges) {
                StyleRange style = new StyleRange(myRange.x, myRange.y, null, mPrimaryColor);
                textPresentation.mergeStyleRange(style);
            }
        }
        synchronized (mSecondaryRanges) {
            for (Point myRange : mSecondaryRanges) {
                StyleRange style = new StyleRange(myRange.x, myRange.y, null, mSecondaryColor);
                textPresentation.mergeStyleRange(style);
            }
        }
    }
    
    /**
     * No lock is taken, and the new colour only shows at the next applyTextPresentation.
     */
    public void setPrimaryColor(Color primaryColor) {
        this.mPrimaryColor = primaryColor;
    }
    
    public void setSecondaryColor(Color secondaryColor) {
        this.mSecondaryColor = secondaryColor;
    }
}
