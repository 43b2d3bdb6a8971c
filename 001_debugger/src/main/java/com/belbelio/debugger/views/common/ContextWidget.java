/*
 * Draws a one-line header strip showing the selected debugger context's image and description,
 * centred over a vertical gradient, and on mouse-down pops up a menu of contexts to switch to.
 * handleEvent dispatches the events registered in the constructor. Painting and sizing read
 * mContext, so setContext must run before the widget is first painted or laid out. showMenu
 * rebuilds the menu on every press from UXContextManager and ConnectionManager, filtered by the
 * connection-only and execution-only flags, and each entry's SetContextAction rebinds the owning
 * view. Until setView supplies a view, the widget is read only: it shows no menu, no hover
 * highlight and no arrow.
 */
package com.belbelio.debugger.views.common;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.control.UXContextManager;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.Fonts;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class ContextWidget
    extends Canvas
    implements Listener
{
    /**********************************************************************
     * Types 
     **********************************************************************/
    private class SetContextAction extends Action
    {
        /** The context that this action selects */
        UXContext mThisContext;
        
        
        /**
         * checked is true for the entry whose context is the one bound to the widget, so the menu
         * shows a check mark against it.
         */
        public SetContextAction(UXContext context, String name, boolean checked)
        {
            mThisContext = context;
            setText(name);
            setImageDescriptor(context.getImageDescriptor());
            setChecked(checked);
        }
        
        /**
         * With Ctrl held, shows the view whose id matches the owning view's, activating it, and
         * binds it to this context only if it is a DebuggerPagedView; a PartInitException is only
         * logged. Without Ctrl, the owning view is rebound through changeContext.
         */
        @Override
        public void runWithEvent(Event e)
        {
            if ((e.stateMask & SWT.CONTROL) != 0)
            {
                try
                {
                    IViewPart view = ViewUtils.showView(mView.getViewId(), IWorkbenchPage.VIEW_ACTIVATE);
                    
                    if (view instanceof DebuggerPagedView)
                    {
                        DebuggerPagedView debugView = (DebuggerPagedView)view;
                        debugView.setBoundContext(mThisContext);
                    }
                } 
                catch (PartInitException ex)
                {
                    DebuggerPlugin.log(ex);
                }
            }
            else
            {
                changeContext(mThisContext);
            }
        }
    }
    
    /**********************************************************************
     * Variables
     **********************************************************************/
    /** Is the mouse pointer over the widget? */
    boolean mMouseOver = false;
    
    /** The selected context */
    UXContext mContext;
    
    /** The context menu */
    private Menu mMenu;
    
    /** Display only 'connection' contexts in the menu? */
    private boolean mConnectionContextsOnly = false;
    
    /** Display only 'execution' contexts in the menu? */
    private boolean mExecutionContextsOnly = false;
    
    /** Our owning view (or null if we are in read only mode) */
    DebuggerPagedView mView;
    
    
    /**********************************************************************
     * Class implementation
     **********************************************************************/
    public ContextWidget(Composite parent, int style)
    {
        // NO_BACKGROUND skips the system background clear, since repaint fills the whole area with
        // its own gradient.
        super(parent, style | SWT.NO_BACKGROUND);
        
        addListener(SWT.Paint, this);
        addListener(SWT.Resize, this);
        addListener(SWT.MouseEnter, this);
        addListener(SWT.MouseExit, this);
        addListener(SWT.MouseDown, this);
        addListener(SWT.MouseUp, this);
    }
    
    /**
     * @see org.eclipse.swt.widgets.Control#setFocus()
     */
    @Override
    public boolean setFocus()
    {
        // Returning false keeps this call from giving the widget keyboard focus.
        return false;
    }
    
    public void setView(DebuggerPagedView view)
    {
        mView = view;
    }
    
    public void setConnectionContextsOnly(boolean connectionOnly)
    {
        mConnectionContextsOnly = connectionOnly;
    }
    
    public void setExecutionContextsOnly(boolean executionOnly)
    {
        mExecutionContextsOnly = executionOnly;
    }
    
    /**
     * Needs a non-null context, because its description is read at once. The tooltip uses the
     * LINKED template for the default context and the NORMAL one otherwise. The description flag
     * is false when only connection contexts are shown, matching repaint.
     */
    public void setContext(UXContext context)
    {
        mContext = context; 
        
        String decription = mContext.getDescription(!mConnectionContextsOnly);
        if (mContext.isDefaultContext())
            setToolTipText(MessageFormat.format(ContextWidget_LS.LINKED_TOOLTIP, decription));
        else
            setToolTipText(MessageFormat.format(ContextWidget_LS.NORMAL_TOOLTIP, decription));
        redraw();
    }

    @Override
    public void handleEvent(Event event)
    {
        switch (event.type)
        {
        case SWT.Paint:
            repaint(event);
            break;

        case SWT.Resize:
            redraw();
            break;
            
        case SWT.MouseEnter:
            mMouseOver = true;
            redraw();
            break;
            
        case SWT.MouseExit:
            mMouseOver = false;
            redraw();
            break;
            
        case SWT.MouseDown:
            // The menu opens only when the widget is not read only, and MouseUp disposes it
            // through hideMenu.
            if (!isReadOnly()) showMenu();
            break;

        case SWT.MouseUp:
            hideMenu();
            break;
        }
    }
    
    /**
     * Does nothing when no menu exists or it is already disposed.
     */
    private void hideMenu()
    {
        if ((mMenu != null) && !mMenu.isDisposed())
        {
            mMenu.dispose();
            mMenu = null;
        }
    }
    
    private void showMenu()
    {
        if (mMenu != null)
        {
            mMenu.dispose();
        }
        
        mMenu = new Menu(this);
        
        UXContextManager mManager = UXContextManager.getInstance();
        
        UXContext defaultContext = mManager.getDefaultContext();
        UXContext currentContext = null;
        
        // The current shortcut is the default context's child of the kind this widget is limited
        // to, or of either kind when unlimited. It is added only if it is non-null, non-empty and
        // valid.
        if (mConnectionContextsOnly) {
            currentContext = defaultContext.getChildConnectionContext();
        }
        else if (mExecutionContextsOnly) {
            currentContext = defaultContext.getChildThreadContext();
        }
        else {
            currentContext = defaultContext.getChildThreadOrConnectionContext();
        }
        
        // this context
        UXContext boundContext = mContext;
        
        // Prepare the default/shortcut list of contexts
        HashSet<UXContext> shortcutContexts = new HashSet<UXContext>();
        
        // The default context always heads the menu. A set is used because the same context can be
        // reached by several of the routes below.
        shortcutContexts.add(defaultContext);
        
        if ((currentContext != null) && 
            !currentContext.isEmptyContext() && 
            currentContext.isValid())
        {
            shortcutContexts.add(currentContext);
        }
        
        if (boundContext != null)
        {
            if (!mExecutionContextsOnly)
            {
                UXContext parentConnection = null;
                
                // Finds the connection that owns the bound context: a default context's
                // connection, a connection itself, or, for an execution context, the context of
                // its thread's controller. It stays null for None or a thread-less execution
                // context.
                switch (boundContext.getType())
                {
                case Default:
                    parentConnection = boundContext.getConnectionContext();
                    break;
                    
                case Connection:
                    parentConnection = boundContext;
                    break;
                    
                case ExecutionContext:
                    UXThread thread = boundContext.getThread();
                    if (thread != null)
                        parentConnection = mManager.findControllerContext(thread.getController());
                    break;
                case None:
                    break;
                }
                    
                if ((parentConnection != null) && !parentConnection.isEmptyContext())
                    shortcutContexts.add(parentConnection);
            }
            
            // Each core of each connected controller gets a shortcut, skipping null or empty
            // thread contexts. This runs only when a context is bound.
            if (!mConnectionContextsOnly)
            {
                // Add the cores
                for (ConnectionController controller : ConnectionManager.getInstance().getAllConnections())
                {
                    if (controller != null && controller.isConnected())
                    {
                        for (UXThread core : controller.getThreadModel().listCores())
                        {
                            UXContext thisContext = mManager.getThreadContext(core, true);
                            
                            if ((thisContext != null) && !thisContext.isEmptyContext())
                            {
                                shortcutContexts.add(thisContext);
                            }
                        }
                    }
                }
            }
        }
        
        // Convert the list to a sorted collection
        ArrayList<UXContext> shortcutList = new ArrayList<UXContext>(shortcutContexts);
        
        // The default context sorts first and the rest by text. For example, Default, "core 1",
        // "conn A" becomes Default, "conn A", "core 1".
        Collections.sort(shortcutList, new Comparator<UXContext>() {
            @Override
            public int compare(UXContext arg0, UXContext arg1)
            {
                if (arg0 == arg1)
                    return 0;
                else if (arg0.isDefaultContext())
                    return -1;
                else if (arg1.isDefaultContext())
                    return 1;
                else
                    return arg0.getText().compareTo(arg1.getText());
            }
        });
        
        for (UXContext context : shortcutList)
        {
            addActionToMenu(mMenu, new SetContextAction(context, context.getText(), context == boundContext));
        }
        
        
        // the other contexts
        boolean actionAdded = false;
        // Recent contexts not already shortcuts go below a separator, filtered by type with the
        // same flags. Default and None contexts are never added here.
        List<UXContext> contexts = mManager.listRecentContexts(false);
        List<UXContext> contextList = new ArrayList<UXContext>();
        for (UXContext context : contexts)
        {
            if (!shortcutContexts.contains(context))
            {
                switch (context.getType())
                {
                case Connection:
                    if (!mExecutionContextsOnly) contextList.add(context);
                    break;
                    
                case ExecutionContext:
                    if (!mConnectionContextsOnly) contextList.add(context);
                    break;
                    
                case Default:
                case None:
                }
            }
        }
        
        // Plain text order here, since no default context can reach this list.
        Collections.sort(contextList, new Comparator<UXContext>() {
            @Override
            public int compare(UXContext arg0, UXContext arg1)
            {
                return arg0.getText().compareTo(arg1.getText());
            }
        });
        
        for (UXContext context : contextList)
        {
            // The separator is added only before the first extra entry, so none appears when the
            // recent list adds nothing.
            if (!actionAdded)
            {
                addSeperator(mMenu);
                actionAdded = true;
            }
            addActionToMenu(mMenu, new SetContextAction(context, context.getText(), boundContext == context));
        }

        mMenu.setVisible(true);
    }
    
    private void addActionToMenu(Menu menu, Action action)
    {
        ActionContributionItem actionContribution = new ActionContributionItem(action);
        // Index -1 appends the item at the end of the menu.
        actionContribution.fill(menu, -1);
    }
    
    private void addSeperator(Menu menu)
    {
        Separator sep = new Separator();
        sep.fill(menu, -1);
    }


    /**
     * Ignored in read-only mode. A null context binds the manager's empty context, so the view is
     * never handed null.
     */
    void changeContext(UXContext context)
    {
        if (isReadOnly()) return;
        
        if (context != null)
        {
            mView.setBoundContext(context);
        }
        else
        {
            UXContext emptyContext = UXContextManager.getInstance().getEmptyContext();
            mView.setBoundContext(emptyContext);
        }
    }
    
    private void repaint(Event event)
    {
        GC gc = event.gc;
        final Point widgetSize = getSize();
        final Image stateImage = mContext.getImage();
        final int buttonHeight = widgetSize.y;
        
        int x = 1;
        int y = 1;
        
        Font defaultFont = Fonts.getNormal();
        
        int[] tempPoints = new int[6];
        
        // On hover, when not read only, the gradient runs from 25 lighter than the system
        // background at the top to 5 lighter at the bottom. Otherwise it runs from the unchanged
        // background down to 10 darker.
        Color topGradient = gc.getBackground();
        Color botGradient = null;
        
        if (mMouseOver && !isReadOnly())
        {
            topGradient = Colors.COLORS.create(Colors.lighter(Colors.getSystemWidgetBackground().getRGB(), 25));
            botGradient = Colors.COLORS.create(Colors.lighter(Colors.getSystemWidgetBackground().getRGB(), 5));
        }
        else
        {
            topGradient = Colors.COLORS.create(Colors.darker(Colors.getSystemWidgetBackground().getRGB(), 0));
            botGradient = Colors.COLORS.create(Colors.darker(Colors.getSystemWidgetBackground().getRGB(), 10));
        }


        gc.setForeground(topGradient);
        gc.setBackground(botGradient);
        // true makes the gradient vertical, from the foreground colour at the top to the
        // background colour at the bottom.
        gc.fillGradientRectangle(0, 0, widgetSize.x, widgetSize.y, true);
        
        gc.setForeground(Colors.COLORS.create(Colors.darker(Colors.DARK_GRAY, 20)));
        
        gc.setFont(defaultFont);
        
        String stateText =  mContext.getDescription(!mConnectionContextsOnly);
        Point stateTextSize = TextMeasurer.getExtent(defaultFont, stateText);

        final Rectangle stateImageBounds = stateImage.getBounds();

       // Centres the image, a 4-pixel gap and the text as one block. For example, width 200, image
       // 16 and text 100 give (200 - 120) / 2 = 40, so the image sits at 40 and the text at 60.
       x = (widgetSize.x - (stateImageBounds.width + stateTextSize.x + 4)) / 2;
        
        gc.drawImage(stateImage, x, y);
        x += stateImageBounds.width + 4;

        gc.drawText(stateText, x, y, true);
        // After the text, x moves 5 pixels past it; that is where the arrow apex goes (165 in the
        // example above).
        x += stateTextSize.x + 5;
        
        gc.setBackground(Colors.getSystemBlack());
        gc.setForeground(Colors.getSystemBlack());
        
        // The arrow apex is at half the height, with its base two pixels higher and four wide, so
        // the small triangle points down.
        y = (buttonHeight / 2);
        
        if (!isReadOnly())
        {
            tempPoints[0] = x;
            tempPoints[1] = y;
            tempPoints[2] = x + 2;
            tempPoints[3] = y -2;
            tempPoints[4] = x - 2;
            tempPoints[5] = y - 2;
            gc.fillPolygon(tempPoints);
            gc.drawPolygon(tempPoints);
        }
        
        gc.setForeground(Colors.getSystemWidgetNormalShadow());
        gc.drawLine(0, widgetSize.y-1, widgetSize.x, widgetSize.y-1);// bottom edge
    }
    
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed)
    {
        // Takes all the width offered when there is no hint. The height is the context image
        // height plus 3, covering the 1-pixel top offset of the image and the bottom edge line
        // drawn at height - 1.
        return new Point(wHint == SWT.DEFAULT ? Integer.MAX_VALUE : wHint,
                mContext.getImage().getBounds().height + 3);
    }
    
    private boolean isReadOnly()
    {
        if (mView == null)
            return true;
        else
            return false;
    }
}
