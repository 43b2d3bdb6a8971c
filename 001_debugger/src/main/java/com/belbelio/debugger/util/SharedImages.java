/*
 * Gives short names to workbench shared-image keys and fetches the matching Image or
 * ImageDescriptor from the workbench's ISharedImages pool. Both lookups go through
 * PlatformUI.getWorkbench, so they work only while the workbench is running. Images from this pool
 * belong to the workbench and are not disposed by callers.
 */
package com.belbelio.debugger.util;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class SharedImages
{
    /**
     * Each constant holds the workbench's own symbolic name, so it can be passed straight to
     * getImage, getImageDescriptor or OverlayImage.getSharedImage.
     */
    public final static String  ADD                    = ISharedImages.IMG_OBJ_ADD;

    public final static String  BACK                   = ISharedImages.IMG_TOOL_BACK;

    /**
     * Each _DISABLED name pairs with the enabled name above it and selects the variant for
     * disabled tool items.
     */
    public final static String  BACK_DISABLED          = ISharedImages.IMG_TOOL_BACK_DISABLED;

    public final static String  COPY                   = ISharedImages.IMG_TOOL_COPY;

    public final static String  COPY_DISABLED          = ISharedImages.IMG_TOOL_COPY_DISABLED;

    public final static String  CUT                    = ISharedImages.IMG_TOOL_CUT;

    public final static String  CUT_DISABLED           = ISharedImages.IMG_TOOL_CUT_DISABLED;

    public final static String  DELETE                 = ISharedImages.IMG_TOOL_DELETE;

    public final static String  DELETE_DISABLED        = ISharedImages.IMG_TOOL_DELETE_DISABLED;

    public final static String  FILE                   = ISharedImages.IMG_OBJ_FILE;

    public final static String  FOLDER                 = ISharedImages.IMG_OBJ_FOLDER;

    public final static String  FORWARD                = ISharedImages.IMG_TOOL_FORWARD;

    public final static String  FORWARD_DISABLED       = ISharedImages.IMG_TOOL_FORWARD_DISABLED;

    public final static String  NEW_WIZARD             = ISharedImages.IMG_TOOL_NEW_WIZARD;

    public final static String  NEW_WIZARD_DISABLED    = ISharedImages.IMG_TOOL_NEW_WIZARD_DISABLED;

    public final static String  PASTE                  = ISharedImages.IMG_TOOL_PASTE;

    public final static String  PASTE_DISABLED         = ISharedImages.IMG_TOOL_PASTE_DISABLED;

    public final static String  REDO                   = ISharedImages.IMG_TOOL_REDO;

    public final static String  REDO_DISABLED          = ISharedImages.IMG_TOOL_REDO_DISABLED;

    /**
     * SAVEAS maps to the edit-toolbar save-as image rather than a plain tool image.
     */
    public final static String  SAVEAS                 = ISharedImages.IMG_ETOOL_SAVEAS_EDIT;

    public final static String  SAVEAS_DISABLED        = ISharedImages.IMG_ETOOL_SAVEAS_EDIT_DISABLED;

    public final static String  STOP                   = ISharedImages.IMG_ELCL_STOP;

    public final static String  STOP_DISABLED          = ISharedImages.IMG_ELCL_STOP_DISABLED;

    public final static String  UNDO                   = ISharedImages.IMG_TOOL_UNDO;

    public final static String  UNDO_DISABLED          = ISharedImages.IMG_TOOL_UNDO_DISABLED;

    public final static String  UP                     = ISharedImages.IMG_TOOL_UP;

    public final static String  UP_DISABLED            = ISharedImages.IMG_TOOL_UP_DISABLED;

    /**
     * LINK maps to the workbench's synced image.
     */
    public final static String  LINK                   = ISharedImages.IMG_ELCL_SYNCED;

    /**
     * Shortcut for the descriptor of the cut tool image.
     */
    public static ImageDescriptor getCutImageDescriptor()
    {
        return getImageDescriptor(CUT);
    }

    /**
     * Returns the pooled Image, which the whole workbench shares; OverlayImage composes new images
     * from it rather than drawing on it.
     */
    public static Image getImage(String symbolicName)
    {
        IWorkbench workbench = PlatformUI.getWorkbench();
        ISharedImages sharedImages = workbench.getSharedImages();
        return sharedImages.getImage(symbolicName);
    }

    /**
     * Returns a descriptor, from which a caller can create its own image that it then owns and
     * must dispose.
     */
    public static ImageDescriptor getImageDescriptor(String symbolicName)
    {
        IWorkbench workbench = PlatformUI.getWorkbench();
        ISharedImages sharedImages = workbench.getSharedImages();
        return sharedImages.getImageDescriptor(symbolicName);
    }
}
