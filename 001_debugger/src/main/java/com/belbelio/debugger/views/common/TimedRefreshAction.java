/*
 * Drives a toolbar action from a TimedRefresh model. The model's state picks the action's icon and
 * tooltip, and while the model is counting down, a fixed-rate task re-runs update() to redraw a
 * pie-style clock that shows how much of the interval has passed. The action registers itself as
 * the model's refresh listener, so each refresh() rebuilds icon and tooltip, and update() cancels
 * any pending animation task before deciding whether to schedule another. Pressing the action, or
 * its Start or Stop item, calls runStop on the model. The drop-down menu also sets the interval
 * and when updates happen, and can open TimedRefreshDialog.
 */
package com.belbelio.debugger.views.common;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.ITimedRefreshListener;
import com.belbelio.debugger.util.Overlay;
import com.belbelio.debugger.util.TimedRefresh;
import com.belbelio.eclipse.toolkit.utility.task.FixedRateTask;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.utility.text.NumberUtils;
import com.belbelio.eclipse.toolkit.widget.Colors;

import java.text.MessageFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;

/**
 * An action that starts and stops a timed refresh, showing its countdown as a clock icon.
 */
public class TimedRefreshAction extends Action implements IMenuCreator, ITimedRefreshListener
{
    /**
     * Shared with every menu and dialog handler, which read and change state only through it; this
     * action stays registered as its listener until dispose().
     */
    TimedRefresh mRefreshModel;
    /**
     * Pending animation-frame task. It is non-null only after an update() that saw COUNTING, and
     * it is cancelled at the start of every update(), so at most one exists at a time.
     */
    private FixedRateTask mRefreshTask;
    /**
     * One Runnable reused for every scheduled frame.
     */
    private Runnable mRefresher = new Refresher();
    /**
     * Clock image drawn by this class and owned by it; the overlay icons for the other states are
     * never stored here, so only this image is disposed by this class.
     */
    private Image mCurrentImage = null;

    public TimedRefreshAction(TimedRefresh model)
    {
        mRefreshModel = model;
        // Registering before the first update() means model changes are heard from the start.
        mRefreshModel.addRefreshListener(this);

        // Supplying a menu creator gives the action a drop-down menu, built by getMenu(Control).
        setMenuCreator(this);
        // Sets the first icon and tooltip from the model's current state, and starts the animation
        // if the model is already counting.
        update();
    }

    @Override
    public void run()
    {
        // Same model call as the Start and Stop menu items; the icon changes only when update()
        // runs again.
        mRefreshModel.runStop();
    }

    /**
     * Rebuilds icon and tooltip from the model's state. It is called from the constructor, from
     * refresh() and from each animation frame, so it must leave no earlier frame task running.
     */
    void update()
    {
        // Cancel first: each frame reschedules itself below, and a leftover task would animate in
        // parallel or keep running after the state leaves COUNTING.
        if (mRefreshTask != null)
        {
            mRefreshTask.cancel();
            mRefreshTask = null;
        }

        switch (mRefreshModel.getState())
        {
            case DISABLED:
            {
                // A stock overlay icon, not drawn here, replaces the clock, so the owned clock
                // image is no longer needed and is freed.
                Image image = DebuggerPlugin.getOverlayImage("Refresh.gif", Overlay.CLOCK_SE);
                setImageDescriptor(ImageDescriptor.createFromImage(image));

                if (mCurrentImage != null)
                {
                    mCurrentImage.dispose();
                    mCurrentImage = null;
                }
                break;
            }
            case COUNTING:
            {
                long interval = mRefreshModel.getInterval();
                long nextUpdate = mRefreshModel.getNextUpdateTime();
                long now = System.currentTimeMillis();
                long timeRemaining = nextUpdate - now;
                // Fraction of the interval already passed. For example, an interval of 10000 ms
                // with 7500 ms left gives 1 - 0.75 = 0.25, a quarter-filled clock.
                double percentUsed = 1.0 - ((double) timeRemaining / interval);

                // Get the value for the system widget background. TODO: This works OK, but
                // a more refined solution could make it transparent somehow.
                Image oldImage = mCurrentImage;
                mCurrentImage = drawClockImage(
                                PlatformUI.getWorkbench().getDisplay(),
                                Colors.getSystemWidgetBackground().getRGB(),
                                percentUsed, 16, 16);
                setImageDescriptor(ImageDescriptor.createFromImage(mCurrentImage));

                // Schedule the next animation frame.
                final long delay = Math.max(interval / 200, 50);
                // The delay is one two-hundredth of the interval but at least 50 ms: 10000 ms
                // gives 50, 60000 ms gives 300, and 1000 ms gives 5, which is raised to 50.
                // Because update() cancels this task and schedules a new one on every frame, the
                // clock keeps advancing until the state changes.
                mRefreshTask = FixedRateTask.scheduleAtFixedRate(mRefresher, true, delay, delay);

                // Dispose the old one only after setting the new, else it can disappear then
                // reappear.
                if (oldImage != null)
                    oldImage.dispose();
                break;
            }
            // No frame task is scheduled here, so this clock stays fixed until the model reports a
            // new state.
            case UPDATING:
            {
                // Get the value for the system widget background. TODO: This works OK, but
                // a more refined solution could make it transparent somehow.
                Image oldImage = mCurrentImage;
                mCurrentImage = drawClockImage(
                                PlatformUI.getWorkbench().getDisplay(),
                                Colors.getSystemWidgetBackground().getRGB(),
                                100.0, 16, 16);
                setImageDescriptor(ImageDescriptor.createFromImage(mCurrentImage));
                if (oldImage != null)
                    oldImage.dispose();
                break;
            }
            case BLOCKED:
            {
                // Same stock icon as DISABLED but with a different overlay; the owned clock image
                // is likewise freed.
                Image image = DebuggerPlugin.getOverlayImage("Refresh.gif", Overlay.NO_SE);
                setImageDescriptor(ImageDescriptor.createFromImage(image));

                if (mCurrentImage != null)
                {
                    mCurrentImage.dispose();
                    mCurrentImage = null;
                }
                break;
            }
            default:
                break;
        }

        // The tooltip is rebuilt on every call, so while counting it shows a fresh remaining time
        // each frame.
        updateToolTipText();
    }

    /**
     * Builds the tooltip from the same state that update() uses; an unlisted state falls back to
     * the disabled text.
     */
    private void updateToolTipText()
    {
        String text = null;
        switch (mRefreshModel.getState())
        {
            case DISABLED:
            {
                text = TimedRefreshAction_LS.DISABLED_TOOLTIP;
                break;
            }
            case COUNTING:
            {
                String time = null;
                long nextUpdate = mRefreshModel.getNextUpdateTime();
                if (nextUpdate <= 0)
                {
                    time = NumberUtils.formatMillisecondsNoDays(0);
                }
                // Milliseconds left until the model's next update time; NumberUtils formats the
                // value, and it fills the single argument of the localized COUNTING pattern.
                long remains = nextUpdate - System.currentTimeMillis();
                time = NumberUtils.formatMillisecondsNoDays(remains);
                text = MessageFormat.format(TimedRefreshAction_LS.COUNTING_TOOLTIP, time);
                break;
            }
            case UPDATING:
            {
                text = TimedRefreshAction_LS.UPDATING_TOOLTIP;
                break;
            }
            case BLOCKED:
            {
                text = TimedRefreshAction_LS.BLOCKED_TOOLTIP;
                String reason = mRefreshModel.getBlockedReason();
                // An optional reason from the model is appended after a colon and a space.
                if (reason != null)
                {
                    text += ": " + reason;
                }
                break;
            }
            default:
                text = TimedRefreshAction_LS.DISABLED_TOOLTIP;
                break;
        }
        setToolTipText(text);
    }

    @Override
    public void refresh()
    {
        // Model callback: every notification redraws the icon and the tooltip.
        update();
    }

    /**
     * Detaches from the model, stops the animation and frees the owned clock image; the overlay
     * images obtained from DebuggerPlugin are not disposed here.
     */
    public void dispose()
    {
        if (mRefreshModel != null)
            mRefreshModel.removeRefreshListener(this);

        if (mRefreshTask != null)
        {
            mRefreshTask.cancel();
            mRefreshTask = null;
        }

        if (mCurrentImage != null)
            mCurrentImage.dispose();
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
     */
    public Menu getMenu(Menu parent)
    {
        // No entries are offered when this action is shown inside another menu; only the Control
        // drop-down below has items.
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
     */
    public Menu getMenu(final Control parent)
    {
        // A fresh menu is built on every call, so check marks and enabled flags reflect the model
        // at the moment it opens. intervalChosen records whether one of the presets matched the
        // current interval.
        boolean intervalChosen = false;
        final long interval = mRefreshModel.getInterval();

        // Main menu.
        //
        final Menu menu = new Menu(parent);
        // Each call creates a new Menu, so disposing it on hide keeps menus from piling up under
        // the parent control.
        menu.addMenuListener(new MenuListener()
        {
            public void menuShown(MenuEvent e)
            {
                // Do nothing.
            }

            public void menuHidden(MenuEvent e)
            {
                if (!menu.isDisposed())
                {
                    UITask.callOnUIThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            menu.dispose();
                        }
                    });
                }
            }
        });

        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(TimedRefreshAction_LS.MENU_START);
        mRefreshModel.getState();
        // Start is enabled only in DISABLED and Stop in every other state; both call runStop.
        item.setEnabled(mRefreshModel.getState() == TimedRefresh.State.DISABLED);
        item.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                mRefreshModel.runStop();
            }
        });

        item = new MenuItem(menu, SWT.PUSH);
        item.setText(TimedRefreshAction_LS.MENU_STOP);
        item.setEnabled(mRefreshModel.getState() != TimedRefresh.State.DISABLED);
        item.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                mRefreshModel.runStop();
            }
        });

        item = new MenuItem(menu, SWT.SEPARATOR);

        // Update interval.
        {
            // Interval submenu: five presets at 1 s, 5 s, 10 s, 1 min and 5 min, each checked when
            // it equals the model's interval exactly, then an extra checked entry for any other
            // value, then Other.
            item = new MenuItem(menu, SWT.CASCADE);
            item.setText(TimedRefreshAction_LS.MENU_UPDATE_INTERVAL);

            Menu submenu = new Menu(menu);
            item.setMenu(submenu);

            item = new MenuItem(submenu, SWT.CHECK);
            item.setText(TimedRefreshAction_LS.MENU_UPDATE_INTERVAL_ONE_SECOND);
            if (interval == 1000)
            {
                item.setSelection(true);
                intervalChosen = true;
            }
            item.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    mRefreshModel.setInterval(1000);
                }
            });

            item = new MenuItem(submenu, SWT.CHECK);
            item.setText(MessageFormat.format(TimedRefreshAction_LS.MENU_UPDATE_INTERVAL_SECONDS,
                               Integer.toString(5)));
            if (interval == 5000)
            {
                item.setSelection(true);
                intervalChosen = true;
            }
            item.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    mRefreshModel.setInterval(5000);
                }
            });

            item = new MenuItem(submenu, SWT.CHECK);
            item.setText(MessageFormat.format(TimedRefreshAction_LS.MENU_UPDATE_INTERVAL_SECONDS,
                                    Integer.toString(10)));
            if (interval == 10000)
            {
                item.setSelection(true);
                intervalChosen = true;
            }
            item.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    mRefreshModel.setInterval(10000);
                }
            });

            item = new MenuItem(submenu, SWT.CHECK);
            item.setText(TimedRefreshAction_LS.MENU_UPDATE_INTERVAL_ONE_MINUTE);
            if (interval == 60000)
            {
                item.setSelection(true);
                intervalChosen = true;
            }
            item.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    mRefreshModel.setInterval(60000);
                }
            });

            item = new MenuItem(submenu, SWT.CHECK);
            item.setText(MessageFormat.format(TimedRefreshAction_LS.MENU_UPDATE_INTERVAL_MINUTES,
                                             Integer.toString(5)));
            if (interval == 300000)
            {
                item.setSelection(true);
                intervalChosen = true;
            }
            item.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    mRefreshModel.setInterval(300000);
                }
            });

            // Adds the current interval as its own checked entry when no preset matched. The label
            // uses the largest exact unit: 2500 ms shows 2.5 seconds, 90000 ms shows 90 seconds,
            // and 120000 ms shows 2 minutes.
            if (!intervalChosen)
            {
                item = new MenuItem(submenu, SWT.CHECK);
                if (interval % 1000 != 0)
                {
                    item.setText(MessageFormat.format(
                                    TimedRefreshAction_LS.MENU_UPDATE_INTERVAL_SECONDS,
                                    Double.toString(interval / 1000.0)));
                }
                else if (interval % 60000 != 0)
                {
                    item.setText(MessageFormat.format(
                                    TimedRefreshAction_LS.MENU_UPDATE_INTERVAL_SECONDS,
                                    Long.toString(interval / 1000)));
                }
                else
                {
                    item.setText(MessageFormat.format(
                                    TimedRefreshAction_LS.MENU_UPDATE_INTERVAL_MINUTES,
                                    Long.toString(interval / 60000)));
                }
                item.addSelectionListener(new SelectionAdapter()
                {
                    @Override
                    public void widgetSelected(SelectionEvent e)
                    {
                        // Selecting the entry re-applies the interval captured when the menu was
                        // built.
                        mRefreshModel.setInterval(interval);
                    }
                });
                item.setSelection(true);
            }

            item = new MenuItem(submenu, SWT.PUSH);
            item.setText(TimedRefreshAction_LS.MENU_UPDATE_INTERVAL_OTHER);
            item.addListener(SWT.Selection, new Listener()
            {
                public void handleEvent(Event event)
                {
                    // Other and Properties both open the same dialog at the click point.
                    openDialog(event, parent);
                }
            });
        }

        // Update when.
        {
            item = new MenuItem(menu, SWT.CASCADE);
            item.setText(TimedRefreshAction_LS.MENU_UPDATE_WHEN);

            Menu submenu = new Menu(menu);
            item.setMenu(submenu);

            // The item matching the model's current mode is checked, and choosing an item sets
            // that mode.
            TimedRefresh.UpdateWhen when = mRefreshModel.getUpdateWhen();

            item = new MenuItem(submenu, SWT.CHECK);
            item.setText(TimedRefreshAction_LS.MENU_UPDATE_WHEN_RUNNING);
            item.setSelection(when == TimedRefresh.UpdateWhen.RUNNING);
            item.addListener(SWT.Selection, new Listener()
            {
                public void handleEvent(Event event)
                {
                    mRefreshModel.setUpdateWhen(TimedRefresh.UpdateWhen.RUNNING);
                }
            });

            item = new MenuItem(submenu, SWT.CHECK);
            item.setText(TimedRefreshAction_LS.MENU_UPDATE_WHEN_STOPPED);
            item.setSelection(when == TimedRefresh.UpdateWhen.STOPPED);
            item.addListener(SWT.Selection, new Listener()
            {
                public void handleEvent(Event event)
                {
                    mRefreshModel.setUpdateWhen(TimedRefresh.UpdateWhen.STOPPED);
                }
            });

            item = new MenuItem(submenu, SWT.CHECK);
            item.setText(TimedRefreshAction_LS.MENU_UPDATE_WHEN_ALWAYS);
            item.setSelection(when == TimedRefresh.UpdateWhen.ALWAYS);
            item.addListener(SWT.Selection, new Listener()
            {
                public void handleEvent(Event event)
                {
                    mRefreshModel.setUpdateWhen(TimedRefresh.UpdateWhen.ALWAYS);
                }
            });
        }

        // Properties.
        item = new MenuItem(menu, SWT.PUSH);
        item.setText(TimedRefreshAction_LS.SHOW_PROPERTIES + "...");
        item.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                openDialog(event, parent);
            }
        });

        return menu;
    }

    /**
     * Opens TimedRefreshDialog on the parent's shell. Mapping to a null control converts the event
     * point from parent-relative to display coordinates.
     */
    void openDialog(Event event, Control parent)
    {
        new TimedRefreshDialog(parent.getShell(), mRefreshModel,
                PlatformUI.getWorkbench().getDisplay().map(parent, null,
                new Point(event.x, event.y))).open();
    }

    /**
     * Draw a clock with the given 'percent' used.
     * @param display The display to use to allocated Images, Colours, etc from.
     * @param background The background colour.
     * @param percent The percentage of a clock to draw.
     * @param width The image width.
     * @param height The image height.
     * @return An Image that the caller must dispose()
     */
     public static Image drawClockImage(Display display, RGB background, double percent, int width, int height)
     {
         // These colours exist only for this one drawing and are disposed at the end, after the GC
         // is released.
         Color fg = new Color(display, 100, 100, 220);
         Color bg = new Color(display, 240, 240, 240);
         Color border = new Color(display, 100, 100, 100);
         Color bg2 = new Color(display, background);

         // Create the overall background.
         Image image = new Image(display, width, height);
         GC gc = new GC(image);
         gc.setBackground(bg2);
         // Fills the whole image with the supplied background, so the corners outside the circle
         // match the surrounding widget.
         gc.fillRectangle(gc.getClipping());

         // Draw the background clock circle.
         gc.setBackground(bg);
         gc.setForeground(border);
         gc.setAntialias(SWT.ON);
         gc.fillOval(1, 1, width - 2, height - 2);
         // The outline uses width-3 against the fill's width-2, so the one-pixel border stays
         // inside the image: at 16 px it spans x 1 to 14.
         gc.drawOval(1, 1, width - 3, height - 3);

         // Draw the used time arc.
         gc.setBackground(fg);
         gc.setForeground(fg);
         // At 16x16 the center is (8, 7); the line drawn from it up to y = 1 is the twelve o'clock
         // hand.
         Point center = new Point((width - 1) / 2 + 1, (height - 1) / 2);
         gc.drawLine(center.x, center.y, center.x, 1);
         final int startAngle = 90;
         // SWT angles start at three o'clock and grow counterclockwise, so starting at 90 with a
         // negative sweep runs clockwise from twelve o'clock. For example, percent 0.25 gives -90,
         // which fills from twelve to three.
         int arcAngle = -1 * (int) (360.0 * percent);
         gc.fillArc(1, 1, width - 2, height - 2, startAngle, arcAngle);
         gc.dispose();

         fg.dispose();
         bg.dispose();
         border.dispose();
         bg2.dispose();

         return image;
     }

    /**
     * Frame task body: update() both redraws the clock and schedules the next frame.
     */
    class Refresher implements Runnable
    {
        @Override
        public void run()
        {
            // Animate the clock.
            update();
        }
    }
}
