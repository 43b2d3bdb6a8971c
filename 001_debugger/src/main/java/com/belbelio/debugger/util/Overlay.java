/*
 * Describes a small image to draw over another image: an image identifier resolved through
 * DebuggerPlugin, x and y values, and optionally a background rectangle, colour and alpha. Public
 * static instances name the combinations of image and position used elsewhere. key() turns an
 * overlay into a string that tells those combinations apart. getImage and getImageData look up the
 * identifier on each call, and toArrayList and toArray convert between varargs, lists and arrays.
 */
package com.belbelio.debugger.util;

import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;

/*
 * This class encapsulates the details of an image that can be overlayed on another image.
 */
public class Overlay
{
    /**
     * Identifier passed to DebuggerPlugin.getImage; it is null only for the no-argument
     * constructor.
     */
    protected String mImage;

    /**
     * The x and y values are stored exactly as given, including negative ones such as -4 in
     * RED_BOX_SW.
     */
    protected int    mX;

    protected int    mY;

    /**
     * Kept at this default by the three-argument constructor and replaced only by the six-argument
     * one; key() includes it only when mBgRect is set.
     */
    protected int mBg = 0xFFFFFF;

    /**
     * Null unless the six-argument constructor supplied a rectangle; key() chooses its format by
     * whether this is null.
     */
    protected Rectangle mBgRect;

    private int mAlpha;

    /** key seperator */
    private static final String KEY_SEPERATOR = ":";

    /**
     * Several constants reuse one image at different positions, for example LittleClock.gif at
     * 0,6, 0,2 and 8,8, and key() tells them apart by those numbers.
     */
    public static Overlay BLUE_CHECK_SW         = new Overlay("LittleBlueCheck.gif", 0, 6); //$NON-NLS-1$
    public static Overlay BLUE_SLASH            = new Overlay("BlueSlash.gif", 0, 0); //$NON-NLS-1$
    public static Overlay RED_SLASH             = new Overlay("RedSlash.png", 0, 0); //$NON-NLS-1$
    public static Overlay CLOCK_SW              = new Overlay("LittleClock.gif", 0, 6); //$NON-NLS-1$
    public static Overlay CLOCK_NW              = new Overlay("LittleClock.gif", 0, 2); //$NON-NLS-1$
    public static Overlay CLOCK_SE              = new Overlay("LittleClock.gif", 8, 8); //$NON-NLS-1$
    public static Overlay DISCONNECT            = new Overlay("Disconnect.gif", 0, 0); //$NON-NLS-1$
    /**
     * Built with the no-argument constructor, so its identifier is null and its key is null:0:0:,
     * because StringBuilder appends a null reference as the text null.
     */
    public static Overlay EMPTY_OVERLAY         = new Overlay();
    public static Overlay ERROR_SW              = new Overlay("LittleRedEx.gif", 0, 6); //$NON-NLS-1$
    public static Overlay ERROR_SE              = new Overlay("LittleRedEx.gif", 6, 8); //$NON-NLS-1$
    public static Overlay GREEN_CHECK_SW        = new Overlay("LittleGreenCheck.gif", 0, 6); //$NON-NLS-1$
    public static Overlay GREEN_PLAY_SE         = new Overlay("LittleGreenArrow.gif", 10, 8); //$NON-NLS-1$
    public static Overlay GREEN_PLAY_SW         = new Overlay("LittleGreenArrow.gif", 2, 8); //$NON-NLS-1$
    public static Overlay PAUSE_SE              = new Overlay("LittleSuspend.png", 8, 7); //$NON-NLS-1$
    public static Overlay BLUE_ARROW_SE         = new Overlay("SmallBlueArrow.gif", 7, 4); //$NON-NLS-1$
    public static Overlay BLUE_HOLLOW_ARROW_SE  = new Overlay("SmallBlueHollowArrow.gif", 7, 4); //$NON-NLS-1$

    /** Semi-transparent, w/colour key */
    public static Overlay H_BLUE_NW             = new Overlay("H_Blue.png", 1, 1, new Rectangle(5, 3, 7, 8), 0x00FF00, 150); //$NON-NLS-1$
    /**
     * The Rectangle arguments are SWT x, y, width and height. The keys of these overlays include
     * the colour value but not the rectangle or alpha, so two overlays that differ only in those
     * two share a key.
     */
    public static Overlay W_BLUE_NW             = new Overlay("W_Blue.png", 1, 1, new Rectangle(4, 3, 7, 8), 0x00FF00, 150); //$NON-NLS-1$
    public static Overlay T_BLUE_NW             = new Overlay("T_Blue.png", 1, 1, new Rectangle(4, 3, 7, 8), 0x00FF00, 150); //$NON-NLS-1$
    public static Overlay R_BLUE_NW             = new Overlay("R_Blue.png", 1, 1, new Rectangle(4, 3, 7, 8), 0x00FF00, 150); //$NON-NLS-1$
    public static Overlay A_BLUE_NW             = new Overlay("A_Blue.png", 1, 1, new Rectangle(4, 3, 7, 8), 0x00FF00, 150); //$NON-NLS-1$
    public static Overlay S_BLUE_NE             = new Overlay("S_Blue.png", 8, 1, new Rectangle(4, 3, 7, 9), 0x00FF00, 150); //$NON-NLS-1$
    public static Overlay K_BLACK_NW            = new Overlay("K_Black.png", 1, 1, new Rectangle(4, 3, 7, 8), 0xFFFF00, 196); //$NON-NLS-1$

    public static Overlay LINK_SE               = new Overlay("LittleLink.gif", 6, 8); //$NON-NLS-1$
    public static Overlay NO_NW                 = new Overlay("LittleNo.gif", 0, 0); //$NON-NLS-1$
    public static Overlay NO_NE                 = new Overlay("LittleNo.gif", 8, 0); //$NON-NLS-1$
    public static Overlay NO_SE                 = new Overlay("LittleNo.gif", 8, 8); //$NON-NLS-1$
    public static Overlay NO_SW                 = new Overlay("LittleNo.gif", 0, 8); //$NON-NLS-1$
    public static Overlay ORANGE_SLASH          = new Overlay("OrangeSlash.png", 0, 0); //$NON-NLS-1$
    public static Overlay PENCIL                = new Overlay("write_obj.gif", 0, 0); //$NON-NLS-1$
    public static Overlay RED_BOX_SE            = new Overlay("LittleRedBox.gif", 4, 2); //$NON-NLS-1$
    public static Overlay RED_BOX_SW            = new Overlay("LittleRedBox.gif", -4, 2); //$NON-NLS-1$
    public static Overlay QUESTION_SE           = new Overlay("LittleQuestion.gif", 8, 6); //$NON-NLS-1$
    public static Overlay QUESTION_SW           = new Overlay("LittleQuestion.gif", 0, 6); //$NON-NLS-1$

    public static Overlay WARNING_NE            = new Overlay("LittleWarning.gif", 6, 0); //$NON-NLS-1$
    public static Overlay WARNING_NW            = new Overlay("LittleWarning.gif", 0, 0); //$NON-NLS-1$
    public static Overlay WARNING_SE            = new Overlay("LittleWarning.gif", 6, 6); //$NON-NLS-1$
    public static Overlay WARNING_SW            = new Overlay("LittleWarning.gif", 0, 6); //$NON-NLS-1$
    public static Overlay SMALL_FILE            = new Overlay("SmallFile.gif", 4, 0); //$NON-NLS-1$
    public static Overlay EXPAND_SE             = new Overlay("SmallPopup.gif", 9, 12); //$NON-NLS-1$
    public static Overlay PADLOCK_SE            = new Overlay("padlock.png", 6, 6); //$NON-NLS-1$
    
    /**
     * Typed as SharedOverlay and built from IMG_ style identifiers like those GlobalActions passes
     * to SharedImages, not from image file names.
     */
    public static SharedOverlay FOLDER          = new SharedOverlay("IMG_OBJ_FOLDER", 0, 0);
    public static SharedOverlay FILE            = new SharedOverlay("IMG_OBJ_FILE", 0, 0);

    /**
     * Leaves mBgRect null and mAlpha 0, so key() uses the three-part format.
     */
    public Overlay(String image,
                   int x,
                   int y)
    {
        mImage = image;
        mX = x;
        mY = y;
    }

    /**
     * Overloaded constructor setting a background rectangle, background colour and transparency.
     * 
     * @param image
     * @param x
     * @param y
     * @param bgrect
     * @param bgcol
     * @param bgalpha
     */
    public Overlay(String image, int x, int y, Rectangle bgrect, int bgcol, int bgalpha)
    {
        mImage = image;
        mX = x;
        mY = y;
        mBg = bgcol;
        mBgRect = bgrect;
        mAlpha = bgalpha;
    }

    public Overlay()
    {
        // Used for EMPTY_OVERLAY
        mImage = null;
        mX = 0;
        mY = 0;
    }

    public String getImageIdentifier()
    {
        return mImage;
    }

    public Image getImage()
    {
        // Looks the image up on every call instead of caching it; for EMPTY_OVERLAY the identifier
        // passed is null.
        return DebuggerPlugin.getImage(mImage);
    }

    public ImageData getImageData()
    {
        Image image = getImage();
        // Returns null when no image is found, so callers must check before using the data.
        if (image == null)
            return null;
        return image.getImageData();
    }

    public int getX()
    {
        return mX;
    }

    public int getY()
    {
        return mY;
    }

    public int getBackground()
    {
        return mBg;
    }

    public int getAlpha()
    {
        return mAlpha;
    }

    /**
     * Example: BLUE_CHECK_SW gives LittleBlueCheck.gif:0:6:, while W_BLUE_NW gives
     * W_Blue.png:1:1:65280:, with 65280 being the decimal form of 0x00FF00.
     */
    public String key()
    {
        if (mBgRect == null)
        {
            return key(mImage, Integer.toString(mX), Integer.toString(mY));
        }
        else
        {
            return key(mImage, Integer.toString(mX), Integer.toString(mY), Integer.toString(mBg));
        }
    }

    /**
     * Appends the separator after every element, including the last, so every key ends with a
     * colon.
     */
    private static String key(Object... objects)
    {
        StringBuilder builder = new StringBuilder();
        
        for (Object object : objects)
        {
            builder.append(object);
            builder.append(KEY_SEPERATOR);
        }
        
        return builder.toString();
    }

    public Rectangle getBgRect()
    {
        return mBgRect;
    }

    public static ArrayList<Overlay> toArrayList(final Overlay... overlays)
    {
        // Arrays.asList returns a fixed-size list, so its contents are copied into a new ArrayList
        // that callers can add to or remove from.
        return new ArrayList<Overlay>(Arrays.asList(overlays));
    }

    public static Overlay[] toArray(final Collection<Overlay> collection)
    {
        // Passing an array of the collection's size lets toArray fill that array and return it
        // typed as Overlay[].
        return collection.toArray(new Overlay[collection.size()]);
    }


}
