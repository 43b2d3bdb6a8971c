/*
 * Paints a one-line status strip for the current debugger connection: a busy indicator, the
 * connection's image, then its name, state, paused flag and VM description from left to right,
 * with running and pending commands right-aligned. setController registers the bar for command and
 * state-change events. Each event for the current controller calls updateUI, which on the UI
 * thread refreshes the tooltip and busy indicator and triggers a repaint through handleEvent and
 * draw. draw records the x position of every segment in fields that getToolTipForLocation later
 * reads to choose a tooltip. The controller reference is guarded by this object's monitor, since
 * both painting and listener callbacks read it.
 */
package com.belbelio.debugger.views.control;

import com.belbelio.debugger.api.IDebugCommand;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ControllerState;
import com.belbelio.debugger.control.ControllerState_LS;
import com.belbelio.debugger.control.ICommandListener;
import com.belbelio.debugger.control.IControllerStateChangeListener;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.control.UXContextManager;
import com.belbelio.debugger.launcher.DebugLaunchConstants;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.utility.text.TextDrawing;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.BusyImage;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.ToolTipTracker;
import com.belbelio.eclipse.toolkit.widget.UpdatingToolTip;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ConnectionStatusBar extends Canvas implements Listener, ToolTipTracker,
                                                    ICommandListener,
                                                    IControllerStateChangeListener, DisposeListener
{
    /**
     * Current controller, or null; in this class it is read and replaced only while holding this
     * object's monitor.
     */
    ConnectionController mController;

    /**
     * Extent used for texts that are empty and therefore not measured.
     */

    private final static Point EMPTY_EXTENT = new Point(0, 0);

    /**
     * Cap on lines in the command tooltip; with 25 queued commands it lists 20 and then a line "5
     * more".
     */
    private final static int MAX_QUEUED_COMMANDS = 20;

    UpdatingToolTip mUpdatingToolTip;

    /**
     * Left x of the right-aligned command text from the last paint; getToolTipForLocation shows
     * the command tooltip at or right of it. It stays 0 until the first paint, so before then any
     * point with non-negative x gets the command tooltip.
     */
    private int mCommandOffset;

    /**
     * The base fields hold the left x of each text segment from the latest paint and are reset to
     * 0 when it starts.
     */
    private int mTitleBase;

    private int mStatusBase;

    private int mPausedBase;

    private int mVMBase;

    BusyImage mBusyImage;

    private Color mBackground;

    /**
     * The busy indicator spans x 2 to 18, just left of the connection image that draw places at x
     * 20.
     */
    public ConnectionStatusBar(Composite parent, int style)
    {
        super(parent, style);

        addListener(SWT.Paint, this);

        mUpdatingToolTip = new UpdatingToolTip(this, this);

        mBackground = Colors.getSystemWidgetBackground();

        mBusyImage = new BusyImage(this, SWT.NONE);

        mBusyImage.setBounds(2, 2, 16, 16);

        mBusyImage.setBackground(mBackground);

        setBackground (mBackground);

        addDisposeListener(this);
    }

    /**
     * Unregisters from the previous controller before registering with the new one, so a replaced
     * controller's events no longer reach this bar; null just detaches it, and updateUI schedules
     * a repaint of the new state.
     */
    public synchronized void setController(ConnectionController controller)
    {
        if (mController != null) {
            mController.removeCommandListener(this);
            mController.getState().removeControllerStateChangeListener(this);
        }

        mController = controller;

        if (mController != null) {
            mController.addCommandListener(this);
            mController.getState().addControllerStateChangeListener(this);
        }

        updateUI();
    }

    public void handleEvent(Event event)
    {
        switch (event.type) {
            case SWT.Paint: {
                draw(event.gc);
                break;
            }
        }
    }

    /**
     * Height is fixed at 21 pixels and the width hint is returned unchanged.
     */
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed)
    {
        int width = wHint;

        int height = 21;

        return new Point(width, height);
    }

    /**
     * Command text is right-aligned; title, status, paused and VM text then start at mTitleBase
     * (20 + 16 + 8 = 44), each a gap after the width actually drawn for the one before. A segment
     * that does not fit before mCommandOffset is truncated to the remaining width, or skipped when
     * that is 4 pixels or less, and the next segment then starts at the same base.
     */
    private void draw(GC gc)
    {
        final int hGap = 5;
        final int hTextGap = 2;
        final int vImageOffset = 2;
        final int hImageOffset = 20;
        final int hImageWidth = 16;
        final int hImageGap = 8;

        mCommandOffset = 0;
        mTitleBase = 0;
        mStatusBase = 0;
        mPausedBase = 0;
        mVMBase = 0;

        int verticalTextOffset = 0;

        Rectangle clipArea = getClientArea();
        Rectangle area = new Rectangle(clipArea.x, clipArea.y, clipArea.width - 1, clipArea.height);

        gc.setBackground(mBackground);
        gc.setForeground(Colors.getSystemWidgetNormalShadow());

        Image image = getConnectionImage();
        String title = getConnectionTitle();
        Point titleExtent = EMPTY_EXTENT;

        if (!title.isEmpty()) {
            titleExtent = TextMeasurer.getExtent(gc.getFont(), title);
        }

        String status = getConnectionStatus();
        Point statusExtent = EMPTY_EXTENT;

        if (!status.isEmpty()) {
            statusExtent = TextMeasurer.getExtent(gc.getFont(), status);
        }

        String paused = getPausedStatus();
        Point pausedExtent = EMPTY_EXTENT;

        if (!paused.isEmpty()) {
            pausedExtent = TextMeasurer.getExtent(gc.getFont(), paused);
        }

        String commands = getCommandStatus();
        Point commandsExtent = EMPTY_EXTENT;

        if (!commands.isEmpty()) {
            commandsExtent = TextMeasurer.getExtent(gc.getFont(), commands);
        }

        String vm = ""; //$NON-NLS-1$
        Point vmExtent = EMPTY_EXTENT;

        synchronized(this) {
            if (mController != null) {
                vm = mController.getVMIDDescription();
            }
        }

        if (vm != null && !vm.isEmpty()) {
            vmExtent = TextMeasurer.getExtent(gc.getFont(), vm);
        }

        mTitleBase = hImageOffset + hImageWidth + hImageGap;

        if (image != null) {
            gc.drawImage(image, 0, 0, hImageWidth, hImageWidth, hImageOffset, vImageOffset, hImageWidth, hImageWidth);
        }

        // The text top is the smallest half of the spare height over all segments, which centres
        // the tallest text; a height of 21 and a 15-pixel font give 3. Empty segments have height
        // 0 and never lower the result.
        verticalTextOffset = area.width;
        verticalTextOffset = Math.min(verticalTextOffset, (area.height - titleExtent.y) / 2);
        verticalTextOffset = Math.min(verticalTextOffset, (area.height - statusExtent.y) / 2);
        verticalTextOffset = Math.min(verticalTextOffset, (area.height - pausedExtent.y) / 2);
        verticalTextOffset = Math.min(verticalTextOffset, (area.height - commandsExtent.y) / 2);
        verticalTextOffset = Math.min(verticalTextOffset, (area.height - vmExtent.y) / 2);

        // Without command text the right boundary sits 2 pixels in from the edge.
        mCommandOffset = area.width - hTextGap;

        if (!commands.isEmpty()) {
            gc.setForeground(Colors.getSystemDarkGray());

            mCommandOffset = area.width - commandsExtent.x - hTextGap;

            // If the command text would start left of the title position, only the command text is
            // drawn, truncated to fit from mTitleBase, and every other segment is left out.
            if (mCommandOffset < mTitleBase) {
                int width = area.width - hTextGap - mTitleBase - hGap;

                if (width > 4) {
                    commands = TextDrawing.truncateString(gc.getFont(), commands, width, SWT.RIGHT);

                    gc.drawText(commands, mTitleBase, verticalTextOffset);
                }

                return;
            }

            gc.drawText(commands, mCommandOffset, verticalTextOffset);
        }

        // previousExtent carries the width drawn for the prior segment, or 0 when it was skipped
        // or empty, so a base only adds a gap after something visible.
        int previousExtent = titleExtent.x;

        if (!title.isEmpty()) {
            gc.setForeground(Colors.getSystemBlack());

            // The title check reserves room for VM text, status and three gaps; title 100, VM 80
            // and status 60 from base 44 need 299, so a command offset of 250 truncates the title
            // to 250 - 44 - 15 - 60 - 80 = 51 pixels.
            if (mTitleBase + titleExtent.x + hGap + vmExtent.x + hGap +
                statusExtent.x + hGap > mCommandOffset) {

                int width = mCommandOffset - mTitleBase - (3 * hGap) - statusExtent.x - vmExtent.x;

                if (width > 4) {
                    title = TextDrawing.truncateString(gc.getFont(), title, width, SWT.RIGHT);

                    gc.setForeground(Colors.getSystemBlack());
                    gc.drawText(title, mTitleBase, verticalTextOffset);

                    previousExtent = width;
                }
                else {
                    previousExtent = 0;
                }
            }
            else {
                gc.drawText(title, mTitleBase, verticalTextOffset);
            }
        }

        mStatusBase = mTitleBase;

        if (previousExtent > 0) {
            mStatusBase += previousExtent + hGap;
        }

        previousExtent = statusExtent.x;

        if (!status.isEmpty()) {
            gc.setForeground(Colors.getSystemBlue());

            if (mStatusBase + statusExtent.x + hGap > mCommandOffset) {
                int width = mCommandOffset - mStatusBase - hGap;

                if (width > 4) {
                    status = TextDrawing.truncateString(gc.getFont(), status, width, SWT.RIGHT);

                    gc.drawText(status, mStatusBase, verticalTextOffset);

                    previousExtent = width;
                }
                else {
                    previousExtent = 0;
                }
            }
            else {
                gc.drawText(status, mStatusBase, verticalTextOffset);
            }
        }

        mPausedBase = mStatusBase;

        if (previousExtent > 0) {
            mPausedBase += previousExtent + hGap;
        }

        previousExtent = pausedExtent.x;

        if (!paused.isEmpty()) {
            gc.setForeground(Colors.getSystemRed());

            if (mPausedBase + pausedExtent.x + hGap > mCommandOffset) {
                int width = mCommandOffset - mPausedBase - hGap;

                if (width > 4) {
                    paused = TextDrawing.truncateString(gc.getFont(), paused, width, SWT.RIGHT);

                    gc.drawText(paused, mPausedBase, verticalTextOffset);

                    previousExtent = width;
                }
                else {
                    previousExtent = 0;
                }
            }
            else {
                gc.drawText(paused, mPausedBase, verticalTextOffset);
            }
        }

        mVMBase = mPausedBase;

        if (previousExtent > 0) {
            mVMBase += previousExtent + hGap;
        }

        previousExtent = vmExtent.x;

        if (vm != null && !vm.isEmpty()) {
            gc.setForeground(Colors.getSystemDarkGray());

            // The VM check also counts the status width, and the VM text is truncated with
            // SWT.LEFT where the other segments use SWT.RIGHT.
            if (mVMBase + vmExtent.x + hGap + statusExtent.x + hGap > mCommandOffset) {
                int width = mCommandOffset - mVMBase - hGap;

                if (width > 4) {
                    vm = TextDrawing.truncateString(gc.getFont(), vm, width, SWT.LEFT);

                    gc.drawText(vm, mVMBase, verticalTextOffset);

                    previousExtent = width;
                }
                else {
                    previousExtent = 0;
                }
            }
            else {
                gc.drawText(vm, mVMBase, verticalTextOffset);
            }
        }
    }

    /**
     * Joins up to MAX_QUEUED_COMMANDS entries from listCurrentCommands with newlines and drops the
     * last newline; with no controller or nothing queued it returns the NO_COMMANDS label.
     */
    public synchronized String getCommandToolTip()
    {
        if (mController == null) {
            return ConnectionStatusBar_LS.NO_COMMANDS;
        }

        if (mController.getNumberOfQueuedCommands() > 0) {
            List<String> commands = mController.listCurrentCommands();

            StringBuilder cc = new StringBuilder();

            int count = 0;

            for (String c : commands) {
                if (++count > MAX_QUEUED_COMMANDS) {
                    cc.append(commands.size() - MAX_QUEUED_COMMANDS + " more\n"); //$NON-NLS-1$

                    break;
                }

                cc.append(c);
                cc.append("\n"); //$NON-NLS-1$
            }

            if (cc.length() > 0) {
                cc.setLength(cc.length() - 1);
            }

            return cc.toString();
        }

        return ConnectionStatusBar_LS.NO_COMMANDS;
    }

    /**
     * The controller is copied under the monitor and the context lookup runs outside it; no
     * context means no image is drawn.
     */
    private Image getConnectionImage()
    {
        Image image = null;

        ConnectionController controller = null;

        synchronized(this) {
            controller = mController;

            if (controller == null) {
                return null;
            }
        }

        UXContext context = UXContextManager.getInstance().findControllerContext(controller);

        if (context != null) {
            image = context.getImage();
        }

        return image;
    }

    /**
     * Yields for example "[Step] [3 pending]" for a running command named Step with three queued,
     * or an empty string when idle or without a controller.
     */
    private synchronized String getCommandStatus()
    {
        if (mController == null) {
            return ""; //$NON-NLS-1$
        }

        StringBuilder status = new StringBuilder();

        IDebugCommand<?> command = mController.getCurrentCommand();

        if (command != null) {
            status.append("[").append(command.getName()).append("] "); //$NON-NLS-1$ //$NON-NLS-2$
        }

        int num = mController.getNumberOfQueuedCommands();

        if (num > 0) {
            status.append("[").append("" + num).append(" pending]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        return status.toString();
    }

    private synchronized String getConnectionTitle()
    {
        if (mController == null) {
            return ConnectionStatusBar_LS.NO_CURRENT_CONNECTION;
        }

        return mController.getName();
    }

    private synchronized String getConnectionStatus()
    {
        if (mController == null) {
            return ""; //$NON-NLS-1$
        }

        ControllerState cState = mController.getState();

        return cState.getDisplayState();
    }

    private synchronized String getPausedStatus()
    {
        if (mController == null) {
            return ""; //$NON-NLS-1$
        }

        ControllerState cState = mController.getState();

        return cState.isPaused() ? ControllerState_LS.PAUSED : ""; //$NON-NLS-1$
    }

    /**
     * Wraps the launch configuration's display name as "( name ) ", or returns an empty string
     * when there is none.
     */
    private synchronized String getConnectionDescription()
    {
        if (mController == null) {
            return ""; //$NON-NLS-1$
        }

        String displayName = DebugLaunchConstants.displayName(mController.getConfigurationData().getConfig());
        StringBuilder ss = new StringBuilder();

        if (displayName != null) {
            ss.append("( ").append(displayName).append(" ) "); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return ss.toString();
    }

    /**
     * Points at or right of the command text get the queued command list; any other point gets
     * title, description, state and command summary joined by spaces.
     */
    public synchronized String getToolTipForLocation(Point location)
    {
        if (location.x >= mCommandOffset) {
            return getCommandToolTip();
        }

        return getConnectionTitle() + " " + //$NON-NLS-1$
               getConnectionDescription() + " " + //$NON-NLS-1$
               getConnectionStatus() + " " + //$NON-NLS-1$
               getCommandStatus();
    }

    public void refresh()
    {
        redraw();
    }

    public void commandAboutToBeExecuted(ConnectionController controller, IDebugCommand<?> command)
    {
        // not used at the moment
    }

    /**
     * Events from a controller other than the current one are ignored.
     */
    public synchronized void commandExecuted(ConnectionController controller, IDebugCommand<?> command)
    {
        if (controller == mController) {
            updateUI();
        }
    }

    /**
     * On the UI thread it refreshes the tooltip and then, while the busy image is alive, shows
     * busy if a command is running or queued or the connection is connecting or disconnecting, and
     * redraws both widgets. The runnable takes the bar's monitor itself, since it runs apart from
     * the synchronized caller.
     */
    private void updateUI()
    {
        final ConnectionStatusBar statusBar = this;

        UITask.callOnUIThread(new Runnable() {
            public void run()
            {
               mUpdatingToolTip.update();

               if (mBusyImage != null && !mBusyImage.isDisposed()) {
                   boolean busy = false;

                   synchronized(statusBar) {
                       if (mController != null) {
                           busy = (mController.getCurrentCommand() != null) ||
                                   (mController.listCurrentCommands().size() > 0);

                           if (!busy) {
                               ControllerState state = mController.getState();

                               busy = state.isConnecting() || state.isDisconnecting();
                           }
                       }
                   }

                   mBusyImage.showBusy(busy);
                   mBusyImage.redraw();
                   statusBar.redraw();
               }
            }
        });
    }

    /**
     * Removing the listeners on dispose stops the controller from calling back into a disposed
     * widget.
     */
    public synchronized void widgetDisposed(DisposeEvent event)
    {
        if (mController != null) {
            mController.removeCommandListener(this);
            mController.getState().removeControllerStateChangeListener(this);
        }
    }

    /**
     * State changes of controllers other than the current one are ignored.
     */
    public synchronized void controllerStateChanged(ControllerState state)
    {
        if (state.getController() == mController) {
            updateUI();
        }
    }
}
