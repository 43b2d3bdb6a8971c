/*
 * Builds and caches SWT images made by drawing one or more overlays onto a base image. Each static
 * getter turns the overlays' key() values into one string key and returns the cached image for
 * that key if there is one. Otherwise it runs one OverlayImage.createImage pass per overlay, each
 * pass drawing onto the previous result. All composed images live in one static map shared by the
 * getters until disposeImages disposes and clears them.
 */
package com.belbelio.debugger.util;

import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.util.HashMap;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.PlatformUI;

/**
 * An image made up of a base image overlaid with other image.
 */
@SuppressWarnings("restriction")
public class OverlayImage extends CompositeImageDescriptor
{
    private Image           mBaseImage;
    private Overlay         mOverlay;

    private final static String          KEY_SEPERATOR  = "_";
    /**
     * Cache of composed images by full key; the "debugger_" and "shared_" prefixes keep the two
     * named-image getters apart, while the first getter uses the caller's key unprefixed.
     */
    private final static HashMap<String, Image> sImages         = new HashMap<String, Image>();

    /**
     * Returns the image with the given key, if any. If none is found, the
     * base image is overlaid with the given overlays and the result is
     * remembered.
     */
    public static Image getDebuggerImage(Image base, String key, Overlay... overlay)
    {
        // The key grows by one segment per overlay, in order: key "k" with overlay keys "a" then
        // "b" becomes "k_a__b_", so the same overlays in another order get another entry.
        for (Overlay over : overlay)
        {
            key = key(key, over.key());
        }
        // The base image is not part of the key, so the caller's key alone must tell bases apart;
        // on a hit the stored image is returned even if a different base was passed.
        Image image = sImages.get(key);
        if (image == null)
        {
            image = base;
            for (Overlay over : overlay)
            {
                // Each pass composes onto the previous result, so later overlays are drawn on top
                // of earlier ones.
                image = new OverlayImage(image, over).createImage();
            }
            sImages.put(key, image);
            save(key, image);
            return image;
        }
        return image;
    }

    /**
     * Returns the image with the given key, if any. If none is found, the
     * described image will be created and remembered.
     */
    public static Image getDebuggerImage(String base, Overlay... overlay)
    {
        // Same lookup, but the base is fetched by name through DebuggerPlugin.getImage only on a
        // cache miss; getSharedImage below does the same with SharedImages.getImage.
        String key = "debugger_" + base;
        for (Overlay over : overlay)
        {
            key = key(key, over.key());
        }
        Image image = sImages.get(key);
        if (image == null)
        {
            image = DebuggerPlugin.getImage(base);
            for (Overlay over : overlay)
            {
                image = new OverlayImage(image, over).createImage();
            }
            sImages.put(key, image);
            save(key, image);
            return image;
        }
        return image;
    }

    private static void save(String key, Image image)
    {
    }

    /**
     * Returns the image with the given key, if any. If none is found, the
     * described image will be created and remembered.
     */
    public static Image getSharedImage(String base, Overlay... overlay)
    {
        String key = "shared_" + base;
        for (Overlay over : overlay)
        {
            key = key(key, over.key());
        }
        Image image = sImages.get(key);
        if (image == null)
        {
            image = SharedImages.getImage(base);
            for (Overlay over : overlay)
            {
                image = new OverlayImage(image, over).createImage();
            }
            sImages.put(key, image);
            save(key, image);
            return image;
        }
        return image;
    }

    /**
     * Constructs a new overlay image.
     *
     * @param baseImage
     *            the base image
     */
    private OverlayImage(Image baseImage, Overlay overlay)
    {
        mBaseImage = baseImage;
        mOverlay = overlay;
    }

    /**
     * Called by CompositeImageDescriptor while it builds the image: draws the base at 0,0, then
     * the overlay at its x and y, optionally on a coloured backing box.
     */
    @Override
    protected void drawCompositeImage(int width, int height)
    {
        if (mBaseImage != null)
        {
            drawImage(mBaseImage.getImageData(), 0, 0);
        }

        if (mOverlay != null)
        {
            Image image = mOverlay.getImage();

            // With a background rectangle, only that region of the overlay is used, copied onto a
            // box of the overlay's background colour whose alpha follows the overlay's own
            // transparency.
            if (mOverlay.getBgRect() != null)
            {
                int bg = mOverlay.getBackground();

                Rectangle rect = mOverlay.getBgRect();

                // Direct 24-bit palette with red in the low byte, so the background int is read as
                // 0xBBGGRR.
                PaletteData palette = new PaletteData(0xFF, 0xFF00, 0xFF0000);
                ImageData bgData = new ImageData(rect.width, rect.height, 24, palette);

                ImageData fgImageData = image.getImageData();

                for (int x = 0; x < rect.width; x++)
                {
                    for (int y = 0; y < rect.height; y++)
                    {
                        bgData.setPixel(x, y, bg);
                        int alpha = 0xFF;
                        Point pt = new Point(rect.x + x, rect.y + y);
                        try
                        {
                            int a = fgImageData.getAlpha(pt.x, pt.y);
                            // Nearly transparent source pixels (alpha below 32) take the overlay's
                            // alpha as is; others are scaled: source alpha 200 gives 200 with
                            // overlay alpha 2, and 400 with overlay alpha 4, which is clamped to
                            // 255 below.
                            if (a < 32)
                            {
                                alpha = mOverlay.getAlpha();
                            }
                            else
                            {
                                alpha = a * mOverlay.getAlpha() / 2;
                            }

                            if (alpha > 0xFF)
                            {
                                alpha = 0xFF;
                            }

                            bgData.setAlpha(x, y, alpha);
                        }
                        catch (IllegalArgumentException exception)
                        {
                            // getAlpha rejects points outside the overlay image, for example when
                            // the rectangle is larger than it; that pixel then keeps the colour
                            // without an alpha set, and the error is only logged.
                            DebuggerPlugin
                                    .log("Illegal image data: image=" + image.getBounds() + ", pt=" + pt + "rect="
                                            + rect, exception);
                        }
                    }
                }

                Image bgImage = new Image(PlatformUI.getWorkbench().getDisplay(), bgData);

                GC gc = new GC(bgImage);
                // Copies the rectangle of the overlay to 0,0 of the box, over the background; the
                // GC is disposed right after to release its native resources, and the boxed copy
                // then stands in for the overlay at its x and y.
                gc.drawImage(image, rect.x, rect.y, rect.width, rect.height, 0, 0, rect.width, rect.height);
                gc.dispose();
                image = bgImage;
            }

            if (image != null)
            {
                ImageData overlayImageData = image.getImageData();
                if (overlayImageData != null)
                {
                    drawImage(overlayImageData, mOverlay.getX(), mOverlay.getY());
                }
            }
        }
    }

    @Override
    protected Point getSize()
    {
        if (mBaseImage != null)
        {
            Rectangle rect = mBaseImage.getBounds();
            return new Point(rect.width, rect.height);
        }
        // Without a base image the canvas falls back to 16 by 16.
        return new Point(16, 16);
    }

    /**
     * Disposes all remembered images and clears the cache.
     */
    public static void disposeImages()
    {
        // Every cached image is disposed, so images handed out earlier become unusable after this
        // call.
        synchronized (sImages)
        {
            for (Image image : sImages.values())
            {
                image.dispose();
            }
            sImages.clear();
        }
    }

    /**
     * Composes the given elements into a key for a registry entry.
     *
     * @param elements
     *            the elements
     * @return the key
     */
    private static String key(Object... elements)
    {
        // A separator follows every element, including the last: key("a", "b") returns "a_b_", and
        // a null element is appended as "null".
        StringBuilder builder = new StringBuilder();
        for (Object element : elements)
        {
            builder.append(element);
            builder.append(KEY_SEPERATOR);
        }
        return builder.toString();
    }
}
