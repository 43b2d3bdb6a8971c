/*
 * Draws the trace navigation overview: one row per function, with its name, its share of all
 * executed instructions and a strip of fixed-width slots, one per bucket of consecutive
 * instructions, coloured by how many instructions and memory instructions the function ran in that
 * bucket. Bucket data comes from the page's TraceResults through updateBuckets, which must run
 * before sizing or painting because computeSize and paintCanvas read mFunctionBuckets and
 * computeSize also sets the header column positions that painting and hit-testing use. A selection
 * of bucket (column) and function (row) is driven by mouse, keyboard or selectBucket, scrolled
 * into view by showSelection, and mirrored to the TracePanel as an instruction index. The context
 * menu can refocus the rows on one bucket, and trace-engine callbacks rebuild the buckets on the
 * UI thread.
 */
package com.belbelio.debugger.views.trace;

import com.belbelio.debugger.trace.BucketSize;
import com.belbelio.debugger.trace.SingleBucketType;
import com.belbelio.debugger.trace.TraceEngineListener;
import com.belbelio.debugger.trace.TraceFunctionBuckets;
import com.belbelio.debugger.trace.TraceResults;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.utility.text.NumberUtils;
import com.belbelio.eclipse.toolkit.utility.text.TextDrawing;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.AutoScrollArea;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.CompositeUtils;
import com.belbelio.eclipse.toolkit.widget.ConsolidatedUIExec;
import com.belbelio.eclipse.toolkit.widget.Fonts;
import com.belbelio.eclipse.toolkit.widget.LineScrollCanvas;
import com.belbelio.eclipse.toolkit.widget.OriginGraphics;
import com.belbelio.eclipse.toolkit.widget.ThemeResponder;
import com.belbelio.eclipse.toolkit.widget.ThemeTracker;
import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenu;
import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenuContributor;
import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenuSelectionResolver;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Slider;

/** The trace nav panel
 */
public class TraceNavPanel extends LineScrollCanvas implements ContextMenuContributor, 
                                                               ContextMenuSelectionResolver, AutoScrollArea, 
                                                               KeyListener, FocusListener, 
                                                               MouseListener, MouseTrackListener, MouseMoveListener,
                                                               Runnable, TraceEngineListener, ThemeResponder
{
    /**
     * Upper limit on the function-name column in pixels; both the width calculation and the name
     * truncation during painting use it, so long names never push the graph off screen.
     */
    public static final int MAX_NAME_WIDTH   = 300;                 // px

    /**
     * Page attribute key under which the chosen bucket size is stored, so a new panel for the same
     * page starts with the last size used.
     */
    static final String     BUCKET_SIZE_KEY  = "BUCKET_SIZE";       //$NON-NLS-1$

    /**
     * Command ids that link the two context-menu items created in prepareMenu to their branches in
     * handleCommand.
     */
    private static final String ID_FOCUS_HERE = "FocusHere";        //$NON-NLS-1$
    private static final String ID_UNFOCUS    = "Unfocus";          //$NON-NLS-1$

    /**
     * Horizontal gap in pixels used around the name and percentage columns and before the graph.
     */
    private static final int    HMARGIN      = 4;
    /**
     * Each bucket occupies this many pixels horizontally; all pixel-to-bucket and bucket-to-pixel
     * conversions divide or multiply by it.
     */
    private static final int    SLOT_WIDTH   = 5;                   // px

    /**
     * Hue range, in the HSB degrees taken by the SWT RGB float constructor, that
     * getRGBForPercentage walks from low to high percentages.
     */
    private static final float  HUE_START    = 50f;
    private static final float  HUE_END      = 10f;

    /**
     * Stays null until setTracePanel is called; every sync of the selected instruction checks for
     * null first.
     */
    private TracePanel          mTracePanel  = null;

    /**
     * Current bucket granularity; the constructor overrides this default with the page attribute.
     */
    private BucketSize          mBucketSize  = BucketSize.PER_100;
    /**
     * Row list in display order; replaced wholesale by updateBuckets and indexed by
     * mSelectedFunction and the vertical slider.
     */
    private ArrayList<TraceFunctionBuckets> mFunctionBuckets;

    /** The x position in the virtual frame from where the percentage display starts */
    private int                 mPercentageLeft;
    /** The x position in the virtual frame where the percentage display ends */
    private int                 mPercentageRight;

    /**
     * Selected bucket column index, -1 when no column is selected; setBucketSize rescales it so it
     * keeps pointing at the same instructions.
     */
    private int                 mSelectedBucket   = -1;
    /**
     * Selected row index into mFunctionBuckets, -1 when no row is selected.
     */
    private int                 mSelectedFunction = -1;

    /** The bucket index to focus on, or -1 */
    private int                 mFocusOn          = -1;

    /**
     * True between mouseDown and mouseUp, so mouse movement only changes the selection while the
     * button is held.
     */
    private boolean             mInClick;
    /**
     * Source of the trace results, the frozen state and the stored bucket size.
     */
    private final TracePage     mPage;

    /** Create a new trace nav panel
     *
     * @param parent    the parent
     * @param page      the page we're in
     */
    public TraceNavPanel(Composite parent, TracePage page)
    {
        // The superclass must be built before any slider or client-area call below.
        super(parent);

        mPage = page;
        // Read before updateBuckets, because updateBuckets hands mBucketSize to the trace results.
        mBucketSize = page.getAttribute(BUCKET_SIZE_KEY, BucketSize.PER_100);
        setAutoHideScrollBars(true);
        // Fills mFunctionBuckets, which computeSize relies on.
        updateBuckets(page.getTraceResults());
        setBackground(Colors.getSystemWhite());

        addMouseListener(this);
        addMouseMoveListener(this);
        addMouseTrackListener(this);
        addFocusListener(this);
        addKeyListener(this);

        // Registers for theme changes, which re-run the sizing through themeChanged.
        ThemeTracker.getInstance().register(this);

        // Queues a refocus so slider increments and ranges are set up for the initial contents.
        updateSizes();
        // Attaches a context menu with this panel as its contributor; the selection it sees comes
        // from getSelection.
        new ContextMenu(this).add(this);
    }

    /** Get the bucket size
     *
     * @return the bucket size
     */
    public BucketSize getBucketSize()
    {
        return mBucketSize;
    }

    /** Set the bucket size
     *
     * @param bucketSize the new bucket size
     */
    public void setBucketSize(BucketSize bucketSize)
    {
        // Setting the same size again does nothing, which also makes zoom a no-op at either end of
        // the size list.
        if (mBucketSize != bucketSize)
        {
            if (mSelectedBucket >= 0)
            {
                // Multiplies by the old size before dividing by the new one so the column keeps
                // covering the same instructions: bucket 5 at size 100 is instruction 500, which
                // at size 10 becomes bucket 50.
                mSelectedBucket *= mBucketSize.getSize();
                mSelectedBucket /= bucketSize.getSize();
            }
        
            mBucketSize = bucketSize;
            // Stores the size on the page so the constructor restores it next time.
            mPage.setAttribute(BUCKET_SIZE_KEY, mBucketSize);
            updateBuckets(mPage.getTraceResults());
            // Bucket count has changed, so slider ranges must be recomputed before the selection
            // is centred.
            refocus();
            // Passes true so the rescaled bucket is centred rather than only scrolled into view.
            showSelection(true);
            // The trace panel is told the first instruction of the rescaled bucket, bucket times
            // size.
            if ((mSelectedBucket >= 0) && (mTracePanel != null))
            {
                mTracePanel.selectInstructionIndex(
                                mSelectedBucket * mBucketSize.getSize());
            }
        }
    }

    /** Zoom in or out
     *
     * @param in    <code>true</code> to zoom in, <code>false</code> to zoom out
     */
    public void zoom(boolean in)
    {
        // Zooming steps through the BucketSize constants in declaration order: zooming in moves to
        // the next constant and zooming out to the previous one, each clamped at the ends.
        BucketSize[] sizes = BucketSize.values();
        
        for (int i = 0; i < sizes.length; i++)
        {
            // Finds the position of the current size; the loop exits after the first match.
            if (mBucketSize != sizes[i])
                continue;
            
            // Clamping to the last or first index means setBucketSize receives the current size at
            // either end and returns early.
            if (in)
                i = (i + 1 < sizes.length ? i + 1 : sizes.length - 1);
            else
                i = (i - 1 >= 0 ? i - 1 : 0);

            setBucketSize(sizes[i]);
            break;
        }
    }

    /**
     * Returns a size counted in bucket columns and function rows, not in pixels; as a side effect
     * it recomputes mPercentageLeft and mPercentageRight from the widest name and percentage text.
     */
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed)
    {
        Font font = Fonts.getNormal();
        int nameWidth = 0;
        int percentageWidth = 0;
        int count = mPage.getTraceResults().getInstructionCount();

        for (TraceFunctionBuckets bucket : mFunctionBuckets)
        {
            int width;
            
            // Both measurements use the normal font, the same one paintCanvas draws with.
            width = TextMeasurer.getExtent(font, bucket.getFunction().getName()).x;
            if (width > nameWidth)
                nameWidth = width;

            // Each row's percentage is its total instructions against the whole trace, e.g. 250 of
            // 1000 instructions is 25.
            width = TextMeasurer.getExtent(font, NumberUtils.formatPercentage(
                                (bucket.getTotalInstructions() * 100.0) / count)).x;
            if (width > percentageWidth)
                percentageWidth = width;
        }
        
        // Only the name column is capped; percentage text is short enough to take its full width.
        if (nameWidth > MAX_NAME_WIDTH)
            nameWidth = MAX_NAME_WIDTH;
        
        // Name column runs from HMARGIN to mPercentageLeft, and the right-aligned percentage ends
        // at mPercentageRight.
        mPercentageLeft = HMARGIN + nameWidth + HMARGIN;
        mPercentageRight = mPercentageLeft + HMARGIN + percentageWidth;

        // Ceiling division gives the number of buckets: 1000 instructions at size 100 gives
        // 999/100+1 = 10 columns.
        return new Point(((count - 1) / mBucketSize.getSize()) + 1,
                         mFunctionBuckets.size());
    }

    /**
     * Visible page in columns and rows: the width left after the header and its divider is split
     * into SLOT_WIDTH slots, e.g. 500 px with mPercentageRight at 200 gives (500-205)/5 = 59
     * columns, never negative.
     */
    @Override
    protected Point getPageSize()
    {
        Rectangle bounds = getClientArea();
        
        // Subtracts the same header width that paintCanvas uses for graphLeft, so both agree on
        // where the graph starts.
        return new Point(Math.max((bounds.width - 
                                   (mPercentageRight + HMARGIN + 1)) / 
                                   SLOT_WIDTH, 0),
                         bounds.height / getLineHeight());
    }

    /**
     * One pixel above the font height gives room for the divider line drawn at the bottom of each
     * row.
     */
    private int getLineHeight()
    {
        return TextMeasurer.getHeight(Fonts.getNormal()) + 1;
    }

    /**
     * Paints rows from the vertical slider position and columns from the horizontal slider
     * position, skipping rows above the clip and stopping at its bottom and right edges.
     */
    @Override
    protected void paintCanvas(OriginGraphics gc)
    {
        Rectangle clipping = gc.getClipping();
        // The virtual position of the client origin anchors the header, so the name and percentage
        // columns stay fixed while the sliders pick which rows and buckets are shown.
        Point zero = toVirtual(new Point(0, 0));
        int headerLeft = zero.x;
        int maxRight = clipping.x + clipping.width;
        int maxBottom = clipping.y + clipping.height;
        int graphLeft = headerLeft  + mPercentageRight + HMARGIN + 1;

        // Clears the clip with the current background, then repaints the header in widget colour,
        // and also the graph area when the page is frozen.
        gc.fillRectangle(clipping);
        gc.setBackground(mPage.isFrozen() ? Colors.getFrozenBackground() : 
                                            Colors.getSystemWidgetBackground());
        gc.fillRectangle(headerLeft, clipping.y, graphLeft - headerLeft, 
                         clipping.height);
        if (mPage.isFrozen())
        {
            gc.fillRectangle(graphLeft, clipping.y, clipping.width, clipping.height);
        }
        
        Font font = Fonts.getNormal();

        gc.setFont(font);

        int height = getLineHeight();
        int count = mPage.getTraceResults().getInstructionCount();
        // Index of the last bucket rather than a count, so the slot loop below runs with an
        // inclusive upper bound.
        int slots = (count - 1) / mBucketSize.getSize();
        int y = zero.y;
        int bucketSize = mBucketSize.getSize();
        final SingleBucketType[] sbt = SingleBucketType.values();
        final ArrayList<TraceFunctionBuckets> functionBuckets = mFunctionBuckets;
        final int maxBuckets = functionBuckets.size();
        // Focus decides whether the selection is drawn in the active or inactive selection colour.
        boolean isActive = CompositeUtils.isFocus(this);
        Color highlightColor = Colors.getSystemSelection(isActive);
        // First bucket drawn in the graph; slot x positions are relative to it.
        int start = getHorizontalSlider().getSelection();

        // Rows above the clip still advance y so later rows land at their right position.
        loop:
        for (int bi = getVerticalSlider().getSelection(); bi < maxBuckets; bi++)
        {
            TraceFunctionBuckets bucket = functionBuckets.get(bi);

            // Only rows whose bottom passes the top of the clip are drawn.
            if ((y + height) > clipping.y)
            {
                double percentage = (bucket.getTotalInstructions() * 100.0) / 
                                        count;
                String name = TextDrawing.truncateString(font, 
                                         bucket.getFunction().getName(), 
                                         MAX_NAME_WIDTH, SWT.RIGHT);
                String percentString = NumberUtils.formatPercentage(percentage);
                // Starting lastValue at -1 keeps the first visible slot from getting a leading
                // white edge.
                int value, lastValue = -1;

                // Stops at the last bucket or at the first slot that would begin past the clip's
                // right edge.
                for (int i = start; i <= slots; i++)
                {
                    int x = graphLeft + (i - start) * SLOT_WIDTH;
                    
                    // Slots beyond the visible width are not drawn, so the cost stays bounded by
                    // the window width.
                    if (x >= maxRight)
                        break;

                    value = bucket.getInstructionsForBucket(i);
                    
                    // Empty buckets draw nothing, leaving the background showing.
                    if (value != 0)
                    {
                        Color color;
                        
                        // At the SINGLE granularity the value is an index into SingleBucketType
                        // and picks that type's colour directly.
                        if (mBucketSize == BucketSize.SINGLE)
                        {
                            color = sbt[value].getColor();
                        }
                        else
                        {
                            // Otherwise the value packs two counts: memory instructions in the
                            // upper 16 bits and total instructions in the lower 16.
                            int memoryInstructions = value >>> 16, 
                                totalInstructions = value & 0xffff;
                            // Memory share of the bucket picks the hue, e.g. 40 memory
                            // instructions in a bucket of 100 is 40 percent.
                            double perc = (memoryInstructions * 100.0) / bucketSize;
                            RGB rgb = getRGBForPercentage(perc);
                            
                            // Sparser buckets are drawn paler: 100 of 100 instructions lightens by
                            // 0, 20 of 100 lightens by 40.
                            perc = 50.0 - ((totalInstructions * 50.0) / bucketSize);
                            rgb = Colors.lighter(rgb, (int)Math.floor(perc));
                            color = Colors.COLORS.create(rgb);
                        }

                        // A white point at the top and bottom of a bar's first pixel column
                        // separates a run of filled slots from the empty slot before it.
                        drawGradientBar(gc, color, x, y, height);
                        if (lastValue == 0)
                        {
                            gc.setForeground(Colors.getSystemWhite());
                            gc.drawPoint(x, y);
                            gc.drawPoint(x, y + height - 2);
                        }
                    }
                    else if (lastValue > 0)
                    {
                        // When a run of filled slots ends, the white marks go on the last pixel
                        // column of the previous slot.
                        gc.setForeground(Colors.getSystemWhite());
                        gc.drawPoint(x - 1, y);
                        gc.drawPoint(x - 1, y + height - 2);
                    }
                    // Remembers this slot's value so the next slot can tell where runs start and
                    // end.
                    lastValue = value;
                }

                // Highlights only the name column of the selected row, up to mPercentageLeft.
                if (bi == mSelectedFunction)
                {
                    gc.setBackground(highlightColor);
                    gc.fillRectangle(headerLeft, y, mPercentageLeft, height);
                }
                
                gc.setForeground(Colors.getSystemText(isActive && 
                                             (bi == mSelectedFunction)));
                gc.drawString(name, headerLeft + HMARGIN, y, true);
                // Percentage cell background uses the same hue scale as the bars, based on the
                // row's overall share.
                gc.setBackground(Colors.COLORS.create(getRGBForPercentage(percentage)));
                gc.fillRectangle(headerLeft + mPercentageLeft, y, 
                                 mPercentageRight - mPercentageLeft + HMARGIN, 
                                 height);
                gc.setForeground(Colors.getSystemBlack());
                // Right-aligns the percentage so its right end sits at mPercentageRight.
                gc.drawString(percentString, 
                              headerLeft + mPercentageRight - 
                                TextMeasurer.getExtent(font, percentString).x, 
                              y, 
                              true);
                // The divider goes on the last pixel line of the row, the extra pixel from
                // getLineHeight.
                y += height;
                gc.setForeground(bi == mSelectedFunction ? highlightColor :
                                                           Colors.getOutlineDivider());
                gc.drawLine(clipping.x, y - 1, clipping.x + clipping.width, y - 1);
            }
            else
            {
                y += height;
            }
            // Rows below the clip are never visited.
            if (y >= maxBottom)
                break loop;
        }

        // The selected column is overlaid across the whole clip height, not just the drawn rows.
        if (mSelectedBucket != -1)
        {
            int x = graphLeft + (mSelectedBucket - start) * SLOT_WIDTH;

            if ((x >= graphLeft) && (x < maxRight))
            {
                // A faint fill with stronger edge lines keeps the bars under the selection
                // readable.
                gc.setAlpha(64);
                gc.setBackground(highlightColor);
                gc.fillRectangle(x, clipping.y, SLOT_WIDTH, clipping.height);
                gc.setAlpha(196);
                gc.setForeground(highlightColor);
                gc.drawLine(x, 
                            clipping.y, 
                            x, 
                            clipping.y + clipping.height - 1);
                gc.drawLine(x + SLOT_WIDTH - 1, 
                            clipping.y, 
                            x + SLOT_WIDTH - 1, 
                            clipping.y + clipping.height - 1);
                // Restores full opacity so the divider and later painting are not translucent.
                gc.setAlpha(255);
            }
        }
        
        // Vertical divider one pixel left of the graph, between the header and the bucket slots.
        gc.setForeground(Colors.getOutlineDivider());
        gc.drawLine(graphLeft - 1, 
                    clipping.y, 
                    graphLeft - 1, 
                    clipping.y + clipping.height);
    }

    /**
     * Fills one slot with a solid colour, then a top third fading from a lighter shade into it and
     * a bottom third fading from it into a darker shade, e.g. a 16 px row gets 5 px gradients; a
     * null colour draws nothing.
     */
    private void drawGradientBar(OriginGraphics gc, Color color, int x, int y, 
                                 int height)
    {
        if (color != null)
        {
            int slope = height / 3;
            gc.setBackground(color);
            gc.fillRectangle(x, y, SLOT_WIDTH, height);
            // Vertical gradients run from the foreground to the background colour, so each is set
            // before the fill.
            gc.setForeground(Colors.COLORS.createLighter(color, 70));
            gc.fillGradientRectangle(x, y, SLOT_WIDTH, slope, true);
            gc.setForeground(color);
            gc.setBackground(Colors.COLORS.createDarker(color, 30));
            gc.fillGradientRectangle(x, y + height - slope, SLOT_WIDTH, slope, 
                                     true);
        }
    }

    /**
     * Maps a percentage to a colour: values up to 0.9 get the start hue blended with white, and
     * larger values step the hue from HUE_START towards HUE_END in ten steps.
     */
    private RGB getRGBForPercentage(double percentage)
    {
        // Smaller values blend more: 0.5 gives floor(0.5*80) = 40 and 0 gives 80.
        if (percentage <= 0.9)
        {
            return Colors.blend(new RGB(HUE_START, 1f, 1f),
                                Colors.WHITE, 
                                (int)Math.floor((1.0 - percentage) * 80.0));
        }
        
        // Whole percentages choose the step, capped at 9 so all values of 9 and above share one
        // colour.
        int index = Math.min((int)Math.floor(percentage), 9);

        // Each step moves the hue by (10-50)/10 = -4 degrees, e.g. 3.7 gives step 3 and hue 38, 25
        // gives step 9 and hue 14.
        return new RGB(HUE_START + 
                        (index * (HUE_END-HUE_START) / 10f), 1f, 1f);
    }

    /* (non-Javadoc)
     * @see com.belbelio.eclipse.toolkit.widget.ThemeResponder#themeChanged()
     */
    @Override
    public void themeChanged()
    {
        // Theme changes can arrive after the widget is disposed, so those are ignored.
        if (!isDisposed())
            updateSizes();
    }

    /**
     * Hands this panel as the Runnable to ConsolidatedUIExec, so the work done is run(), which
     * refocuses.
     */
    private void updateSizes()
    {
        ConsolidatedUIExec.exec(this, null, this, false);
    }

    /**
     * Runs the refocus only while the widget is still alive.
     */
    @Override
    public void run()
    {
        if (!isDisposed())
            refocus();
    }

    /** Keeps the vertical scroll position within range and redraws
     *  
     */
    void refocus()
    {
        // Horizontal scrolling moves 10 buckets per step, vertical scrolling one row per step.
        getHorizontalSlider().setIncrement(10);

        Slider vs = getVerticalSlider();
        
        vs.setIncrement(1);
        // Sliders are adjusted first so the maximum read below reflects the current row count.
        adjustSliders();

        Slider slider = vs;
        // After the row list shrinks, the old vertical position may lie past the new maximum and
        // is clamped to it.
        int max = slider.getMaximum();
        int pos = Math.min(slider.getSelection(), max);

        // The scroll notification and second adjustment run only when the position actually moved.
        if (pos != slider.getSelection())
        {
            slider.setSelection(pos);
            wasScrolled();
            adjustSliders();
        }

        redraw();
    }

    /**
     * Rebuilds the row list at the current bucket size, refocused on mFocusOn when that bucket
     * exists in the trace, and the plain list otherwise.
     */
    void updateBuckets(TraceResults trace)
    {
        // Hands the size to the trace first so the bucket lists it returns match mBucketSize.
        trace.setBucketSize(mBucketSize);

        int bucketSize = mBucketSize.getSize();

        // mFocusOn must be a valid bucket index: with 1000 instructions and size 100 that is 0 to
        // 9; out-of-range values fall back to the plain list but stay stored.
        if ((mFocusOn >= 0) && 
            (mFocusOn <= ((trace.getInstructionCount() - 1) / bucketSize)))
        {
            mFunctionBuckets = trace.getRefocusedFunctionBuckets(mFocusOn);
        }
        else
            mFunctionBuckets = trace.getFunctionBuckets();
    }
    
    // TraceEngineListener

    @Override
    public void traceUpdating()
    {
        //空实现
    }

    /**
     * Both update and disconnect rebuild from the page's current results.
     */
    @Override
    public void traceUpdated()
    {
        traceUpdated(mPage.getTraceResults());
    }

    /**
     * Carries a results snapshot to the UI thread, then rebuilds and refocuses unless the widget
     * was disposed meanwhile.
     */
    private class TraceUpdate implements Runnable
    {
        private TraceResults mTraceResults;

        TraceUpdate(TraceResults results)
        {
            mTraceResults = results;
        }

        @Override
        public void run()
        {
            // The panel can be disposed between queuing and running, so the check happens at run
            // time.
            if (!isDisposed())
            {
                updateBuckets(mTraceResults);
                refocus();
            }
        }
    }

    /**
     * Engine callbacks may arrive off the UI thread, so the rebuild goes through
     * UITask.callOnUIThread.
     */
    private void traceUpdated(TraceResults trace)
    {
        UITask.callOnUIThread(
                        new TraceUpdate(trace));
    }


    /**
     * Disconnection refreshes the display from whatever results the page holds.
     */
    @Override
    public void traceDisconnected()
    {
        traceUpdated(mPage.getTraceResults());
    }

    @Override
    public void mouseDoubleClick(MouseEvent event)
    {
        //空实现
    }

    /**
     * Takes focus so keyboard navigation works after a click, and starts a drag selection.
     */
    @Override
    public void mouseDown(MouseEvent event)
    {
        setFocus();
        // Set before adjustSelection so later mouse moves keep updating the selection until
        // mouseUp.
        mInClick = true;
        adjustSelection(event.x, event.y, true);
    }

    /**
     * Ends the drag begun in mouseDown.
     */
    @Override
    public void mouseUp(MouseEvent event)
    {
        mInClick = false;
    }

    @Override
    public void mouseMove(MouseEvent event)
    {
        trackMouse(event);
    }

    @Override
    public void mouseEnter(MouseEvent event)
    {
        trackMouse(event);
    }

    @Override
    public void mouseExit(MouseEvent event)
    {
        //空实现
    }

    @Override
    public void mouseHover(MouseEvent event)
    {
        trackMouse(event);
    }

    /**
     * Dragging with the button held scrubs the selection and syncs the trace panel; movement
     * without a button press changes nothing.
     */
    private void trackMouse(MouseEvent event)
    {
        if (mInClick)
            adjustSelection(event.x, event.y, true);
    }

    /**
     * Selection colours depend on focus, so a redraw is needed only when something is selected.
     */
    @Override
    public void focusGained(FocusEvent event)
    {
        if ((mSelectedBucket != -1) || (mSelectedFunction != -1))
            redraw();
    }

    @Override
    public void focusLost(FocusEvent event)
    {
        if ((mSelectedBucket != -1) || (mSelectedFunction != -1))
            redraw();
    }

    /**
     * Selects a bucket from outside and scrolls it into view without calling
     * selectInstructionIndex on the trace panel.
     */
    public void selectBucket(int bucketIndex)
    {
        if (mSelectedBucket != bucketIndex)
        {
            mSelectedBucket = bucketIndex;
            showSelection(false);
        }
    }

    /**
     * Hit-tests a point in panel coordinates, stores the bucket and row under it (either may be
     * -1), and when the selection changed scrolls to it and optionally syncs the trace panel.
     */
    private void adjustSelection(int panelX, int panelY, boolean syncTracePanel)
    {
        int oldBucket = mSelectedBucket;
        int oldFunction = mSelectedFunction;
        // The hit-test helpers work on virtual coordinates.
        Point loc = toVirtual(new Point(panelX, panelY));

        mSelectedBucket = getBucketIndexAt(loc.x);
        mSelectedFunction = getFunctionIndexAt(loc.y);

        // Re-clicking or dragging over the same cell causes no scroll, redraw or sync.
        if ((mSelectedBucket != oldBucket) || (mSelectedFunction != oldFunction))
        {
            showSelection(false);
            // The trace panel receives the first instruction of the bucket, bucket index times
            // bucket size.
            if (syncTracePanel && (mSelectedBucket >= 0) && (mTracePanel != null))
            {
                mTracePanel.selectInstructionIndex(mSelectedBucket * 
                                                            mBucketSize.getSize());
            }
        }
    }

    /**
     * Turns a virtual x into a bucket index by measuring from the graph's left edge, adding the
     * horizontal scroll offset and rejecting positions beyond the last bucket.
     */
    private int getBucketIndexAt(int virtualX)
    { 
        // The graph's left edge, known in panel coordinates, is converted to virtual ones so it
        // matches virtualX.
        int bucket = (virtualX - toVirtual(
                        new Point(mPercentageRight + HMARGIN + 1, 0)).x) /
                        SLOT_WIDTH;

        // Points left of the graph, in the header, map to -1.
        if (bucket < 0)
            return -1;

        // Slot 0 on screen is the bucket at the horizontal slider position.
        bucket += getHorizontalSlider().getSelection();
        
        final TraceResults trace = mPage.getTraceResults();
        
        // Without a bucket size on the trace there are no buckets, so -1 is returned.
        if ((trace.getBucketSize() == null) || ((bucket) > ((trace.getInstructionCount() - 1) / 
                                                 trace.getBucketSize().getSize())))
        {
            return -1;
        }
        
        return bucket;
    }

    /**
     * Turns a virtual y into a row index: rows measured from the top, plus the vertical scroll
     * offset, with -1 above the first row or past the last.
     */
    private int getFunctionIndexAt(int virtualY)
    {
        // Each row is getLineHeight pixels tall, matching the painting.
        int i = (virtualY - toVirtual(new Point(0, 0)).y) / getLineHeight();

        if (i < 0)
            return -1;
        
        // Row 0 on screen is the row at the vertical slider position.
        i += getVerticalSlider().getSelection();

        if (i >= mFunctionBuckets.size())
            return -1;
        
        return i;
    }

    /**
     * Handles navigation keys and Ctrl zoom keys; event.doit is cleared to claim the key and set
     * back for any key this method does not use.
     */
    @Override
    public void keyPressed(KeyEvent event)
    {
        // Keys already claimed elsewhere are ignored.
        if (event.doit)
        {
            // Claimed by default; only the unhandled branches give the key back.
            event.doit = false;

            int newBucket = mSelectedBucket;
            int newFunction = mSelectedFunction;
            Rectangle bounds = getClientArea();
            int firstBucket = getHorizontalSlider().getSelection();
            // Last fully visible bucket, computed like getPageSize: visible columns plus the
            // scroll offset, minus one.
            int lastBucket = ((bounds.width - 
                               (mPercentageRight + HMARGIN + 1)) / SLOT_WIDTH) 
                              + firstBucket - 1;
            // One less than the visible column count, e.g. 59 columns page by 58.
            int bucketPageSize = lastBucket - firstBucket; 
            // Last valid bucket index and last valid row index; moves outside these are rejected
            // below.
            final int maxBuckets = (mPage.getTraceResults().getInstructionCount() - 1) /
                                    mBucketSize.getSize();
            final int maxFunctions = mFunctionBuckets.size() - 1;
            
            switch (event.keyCode)
            {
                case SWT.ARROW_UP:
                {
                    // With no row selected, Up starts at the last row and Down at the first.
                    if (newFunction == -1)
                        newFunction = maxFunctions;
                    else
                        newFunction -= 1;
                    break;
                }
                case SWT.ARROW_DOWN:
                {
                    if (newFunction == -1)
                        newFunction = 0;
                    else
                        newFunction += 1;
                    break;
                }
                case SWT.ARROW_LEFT:
                {
                    // With no column selected, Left starts at the last bucket and Right at the
                    // first.
                    if (newBucket == -1)
                        newBucket = maxBuckets;
                    else
                        newBucket -= 1;
                    break;
                }
                case SWT.ARROW_RIGHT:
                {
                    if (newBucket == -1)
                        newBucket = 0;
                    else
                        newBucket += 1;
                    break;
                }
                // Page keys clamp to the first or last bucket instead of being rejected.
                case SWT.PAGE_UP:
                {
                    newBucket -= bucketPageSize;
                    if (newBucket < 0)
                        newBucket = 0;
                    break;
                }
                // From no selection, -1 plus a page lands on a valid bucket.
                case SWT.PAGE_DOWN:
                {
                    newBucket += bucketPageSize;
                    if (newBucket > maxBuckets)
                        newBucket = maxBuckets;
                    break;
                }
                case SWT.HOME:
                {
                    newBucket = 0;
                    break;
                }
                case SWT.END:
                {
                    newBucket = maxBuckets;
                    break;
                }
                default:
                {
                    // Ctrl with plus or equals zooms in, with minus or underscore zooms out, so
                    // the keys work with or without Shift.
                    if ((event.stateMask & SWT.CTRL) == SWT.CTRL)
                    {
                        switch (event.character)
                        {
                            case '+':
                            case '=':
                            {
                                zoom(true);
                                break;
                            }
                            case '-':
                            case '_':
                            {
                                zoom(false);
                                break;
                            }
                            default:
                            {
                                // Other Ctrl combinations are given back to other listeners.
                                event.doit = true;
                                break;
                            }
                        }
                    }
                    else
                    {
                        event.doit = true;
                    }
                    // Returns here so zooming and unhandled keys skip the selection update below.
                    return;
                }
            }

            // Out-of-range moves keep the current selection instead of wrapping or clamping.
            if ((newFunction < 0) || (newFunction > maxFunctions))
                newFunction = mSelectedFunction;
            if ((newBucket < 0) || (newBucket > maxBuckets))
                newBucket = mSelectedBucket;
            
            // Arrow moves at an edge fall through here with nothing changed.
            if ((mSelectedBucket != newBucket) || (mSelectedFunction != newFunction))
            {
                boolean bucketChanged = mSelectedBucket != newBucket;

                mSelectedFunction = newFunction;
                mSelectedBucket = newBucket;
                showSelection(false);

                // Only a bucket change syncs the trace panel; moving between rows keeps the same
                // instruction.
                if (bucketChanged && (mSelectedBucket >= 0) && (mTracePanel != null))
                {
                    mTracePanel.selectInstructionIndex(
                                    mSelectedBucket * 
                                    mBucketSize.getSize());
                }
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent event)
    {
    }

    /**
     * Links the trace panel that receives instruction indexes for selected buckets.
     */
    void setTracePanel(TracePanel tracePanel)
    {
        mTracePanel = tracePanel;
    }

    /**
     * Scrolls so the selected bucket and row are visible, or with centerBucket puts the bucket in
     * the middle, then always redraws.
     */
    private void showSelection(boolean centerBucket)
    {
        Rectangle bounds = getClientArea();
        Slider horizontalSlider = getHorizontalSlider();
        int ohs = horizontalSlider.getSelection();
        int hs = ohs;
        Slider verticalSlider = getVerticalSlider();
        int ovs = verticalSlider.getSelection();
        int vs = ovs;
        final int maxBucket = (mPage.getTraceResults().getInstructionCount() - 1) /
                               mBucketSize.getSize();

        if ((mSelectedBucket >= 0) && (mSelectedBucket <= maxBucket))
        {
            int lastBucket = ((bounds.width - 
                               (mPercentageRight + HMARGIN + 1)) / SLOT_WIDTH) + 
                              hs - 1;
            
            // Centring puts the selection half a page from the left: 59 visible columns give
            // halfPage 29, so bucket 100 scrolls to 71.
            if (centerBucket)
            {
                int halfPage = (lastBucket - hs) / 2;
                
                hs = Math.min(Math.max(mSelectedBucket - halfPage, 0), maxBucket);
            }
            else if (mSelectedBucket < hs)
            {
                // A bucket left of the view becomes the first visible column.
                hs = mSelectedBucket;
            }
            else if (mSelectedBucket > lastBucket)
            {
                // A bucket right of the view becomes the last visible column, e.g. 59 visible and
                // bucket 120 scroll to 62.
                hs = Math.max(mSelectedBucket - (lastBucket - hs), 0);
            }
        }

        if ((mSelectedFunction >= 0) && (mSelectedFunction < mFunctionBuckets.size()))
        {
            // Rows scroll the same minimal way: to the top row, or so the row becomes the last
            // visible one.
            if (mSelectedFunction < vs)
            {
                vs = mSelectedFunction;
            }
            else
            {
                // Last row that fits in the client height at the current scroll position.
                int lastFunction = bounds.height / getLineHeight() + vs - 1;
                
                if (mSelectedFunction > lastFunction)
                    vs = Math.max(mSelectedFunction - (lastFunction - vs), 0);
            }
        }

        // Only moved sliders are set, and scrolling is notified only when something moved.
        if ((hs != ohs) || (vs != ovs))
        {
            if (hs != ohs)
                horizontalSlider.setSelection(hs);
            if (vs != ovs)
                verticalSlider.setSelection(vs);
            // The scroll notification comes before slider adjustment, as in refocus.
            wasScrolled();
            adjustSliders();
        }
        
        // Redraws even without scrolling so the new selection highlight appears.
        redraw();
    }

    // AutoScrollArea

    @Override
    public Rectangle getAutoScrollArea()
    {
        // Auto-scrolling covers the whole client area, and any mouse-down inside it counts.
        return getClientArea();
    }

    @Override
    public boolean isAutoScrollMouseDown(int x, int y)
    {
        return getAutoScrollArea().contains(x, y);
    }

    // ContextMenuSelectionResolver
    
    @Override
    public ISelection getSelection(Control control, Point where)
    {
        // The context-menu selection is the bucket index under the click as an Integer, -1 outside
        // the graph.
        Point loc = toVirtual(new Point(where.x, where.y));
        
        return new StructuredSelection(Integer.valueOf(
                                                getBucketIndexAt(loc.x)));
    }

    // ContextMenuContributor

    private int getFocusOnFromSelection(ISelection selection)
    {
        // Reads the bucket index back from the context-menu selection; anything not an Integer
        // yields -1.
        if (selection instanceof StructuredSelection)
        {
            Object element = ((StructuredSelection)selection).
                                getFirstElement();

            if (element instanceof Integer)
                return ((Integer)element).intValue();
        }
        
        return -1;
    }

    /**
     * Priority is 0.
     */
    @Override
    public int getPriority()
    {
        return 0;
    }

    @Override
    public void prepareMenu(ContextMenu cm)
    {
        // Focus Here is enabled only when the click hit a bucket, Unfocus only while a focus is
        // set.
        int focusOn = getFocusOnFromSelection(cm.getSelection());

        cm.createMenuItem(this, TraceNavPanel_LS.FOCUS_HERE, 
                          ID_FOCUS_HERE, focusOn != -1);
        cm.createMenuItem(this, TraceNavPanel_LS.UNFOCUS, 
                          ID_UNFOCUS, mFocusOn != -1);
    }

    @Override
    public void handleCommand(ContextMenu cm, MenuItem menuItem, 
                              String menuID, String commandID)
    {
        // Focusing stores the clicked bucket and rebuilds the rows refocused on it.
        if (ID_FOCUS_HERE.equals(commandID))
        {
            int focusOn = getFocusOnFromSelection(cm.getSelection());
            
            if (focusOn != -1)
            {
                mFocusOn = focusOn;
                updateBuckets(mPage.getTraceResults());
                redraw();
            }
        }
        else if (ID_UNFOCUS.equals(commandID))
        {
            // Unfocusing clears the focus bucket and rebuilds the plain row list.
            mFocusOn = -1;
            updateBuckets(mPage.getTraceResults());
            redraw();
        }
    }

    /**
     * No menu state is kept, so there is nothing to release.
     */
    @Override
    public void cleanup(ContextMenu cm)
    {
    }
}
