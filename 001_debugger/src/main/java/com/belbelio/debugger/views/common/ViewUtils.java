package com.belbelio.debugger.views.common;

import com.belbelio.eclipse.toolkit.plugin.ToolkitPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Static helpers that find view instances in every workbench window, and that number extra
 * instances of one view through their secondary ids.
 */
public class ViewUtils
{


    /**
     * A secondary id from createSecondaryId has the form "<random>.viewid=<n>". The view number is
     * the text after the last separator.
     */
    private static final String VIEW_NUMBER_SEPARATOR = ".viewid=";
    private final static Random RANDOM = new Random();

    /**
     * Only views whose part already exists are returned. getView(false) does not restore a part,
     * so unrestored references are skipped. The result can be empty but is never null.
     */
    public static ArrayList<IViewPart> getAllOpenViewsWithID(String id)
    {
        ArrayList<IViewPart> result = new ArrayList<IViewPart>();

        for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows())
        {
            for (IWorkbenchPage page : window.getPages())
            {
                for (IViewReference ref : page.getViewReferences())
                {
                    if (id.equals(ref.getId()))
                    {
                        IViewPart view = ref.getView(false);
                        if (view != null)
                        {
                            result.add(view);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Builds the tab label. A secondary id ending ".viewid=3" gives "3:Name". A null id, no
     * number, 0, or an unparsable tail gives the registered name alone. A parse failure is logged,
     * not thrown.
     */
    public static String createPartName(IViewSite site)
    {
        int viewNumber = 0; // Initialise in case we don't have any secondary id.
        String secondary = site.getSecondaryId();
        if (secondary != null)
        {
            int index = secondary.lastIndexOf(VIEW_NUMBER_SEPARATOR);
            if (index >= 0)
            {
                index += VIEW_NUMBER_SEPARATOR.length();
                if (index < secondary.length())
                {
                    //
                    // See if there is a single part number at the end of the secondary (in case we reuse one).
                    //
                    String partString = secondary.substring(index);
                    try
                    {
                        viewNumber = Integer.parseInt(partString);
                    }
                    catch (NumberFormatException e)
                    {
                        ToolkitPlugin.log("Unable to parse view number from secondary id, data=[" + secondary + "], index=" + index, e);
                    }
                }
            }
        }

        if (viewNumber == 0)
        {
            return site.getRegisteredName();
        }
        return viewNumber + ":" + site.getRegisteredName();
    }

    /**
     * Returns 0 for a null id, a missing separator, an empty tail or a non-numeric tail. So the
     * default instance and unnumbered instances all count as 0.
     */
    private static int parseViewNumberFromSecondaryId(String secondary)
    {
        int partNum = 0;
        if (secondary != null)
        {
            int index = secondary.lastIndexOf(VIEW_NUMBER_SEPARATOR);
            if (index >= 0)
            {
                index += VIEW_NUMBER_SEPARATOR.length();
                if (index < secondary.length())
                {
                    String partString = secondary.substring(index);
                    try
                    {
                        partNum = Integer.parseInt(partString);
                    }
                    catch (NumberFormatException e)
                    {
                        ToolkitPlugin.log("secondary=[" + secondary + "], index=" + index, e);
                    }
                }
            }
        }
        return partNum;
    }

    /**
     * Create a secondary id for a view with the given primary id.
     *
     * @param primaryId - View to be given a secondary id
     * @return The secondary Id to be used, or null if no other instance of the view is open
     */
    public static String createSecondaryId(String primaryId)
    {
        int nextId = 2; // Make the first dynamic instance of a view a view with secondary '2';
        //
        // Collect the used view numbers in sorted order and use the lowest unused number.
        //
        TreeSet<Integer> existingSecondaryIds = new TreeSet<Integer>();

        for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows())
        {
            for (IWorkbenchPage page : window.getPages())
            {
                for (IViewReference view : page.getViewReferences())
                {
                    if (view.getId().equals(primaryId))
                    {
                        //
                        // Include all reused numbers in the used set, this will prevent further reuse.
                        //
                        int partNum = parseViewNumberFromSecondaryId(view.getSecondaryId());
                        existingSecondaryIds.add(partNum);
                    }
                }
            }
        }

        // Null is returned unless an instance with number 0 is open, including when no instance is
        // open at all. The caller then opens the view without a secondary id.
        if (!existingSecondaryIds.contains(0))
        {
            return null;
        }

        // Search upwards from 2 for the first unused number.
        for (; nextId < Integer.MAX_VALUE; ++nextId)
        {
            // Have we found the next unused number?
            if (!existingSecondaryIds.contains(nextId))
            {
                // The random prefix makes each id distinct even when a number is reused. Masking
                // clears the sign bit so the prefix has no minus sign. An example result is
                // "8412093377.viewid=2".
                return Long.toString(RANDOM.nextLong() & 0x7FFFFFFFFFFFFFFFL) + VIEW_NUMBER_SEPARATOR + nextId;
            }
        }

        return null;
    }

    /**
     * Opens on the active page of the active window, numbered with createSecondaryId.
     */
    public static IViewPart showView(String viewId, int mode) throws PartInitException
    {
        return showView(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), viewId, mode);
    }

    public static IViewPart showView(IWorkbenchPage page, String viewId, int mode) throws PartInitException
    {
        return page.showView(viewId, createSecondaryId(viewId), mode);
    }

    /**
     * Returns a new list: instantiated views first, then unrestored ones. Each group keeps its
     * input order.
     */
    public static List<IViewReference> sort(List<IViewReference> viewRefrences)
    {
        ArrayList<IViewReference> out = new ArrayList<IViewReference>();
        ArrayList<IViewReference> out2 = new ArrayList<IViewReference>();

        for (IViewReference viewReference : viewRefrences) {
            IViewPart viewPart = viewReference.getView(false);
            if (viewPart == null) {
                out2.add(viewReference);
            } else {
                out.add(viewReference);
            }
        }

        out.addAll(out2);
        return out;
    }

    /**
     * Matches on the primary id only, so every instance of that view on the page is returned.
     */
    public static List<IViewReference> getViewRefrences(IWorkbenchPage activePage, String id)
    {
        IViewReference[] viewRefs = activePage.getViewReferences();
        ArrayList<IViewReference> out = new ArrayList<IViewReference>();

        for (IViewReference viewRef : viewRefs) {
            if (viewRef.getId().equals(id)) {
                out.add(viewRef);
            }
        }

        return out;
    }
}
