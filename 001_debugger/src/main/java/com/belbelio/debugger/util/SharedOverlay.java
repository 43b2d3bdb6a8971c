package com.belbelio.debugger.util;

import org.eclipse.swt.graphics.Image;

/**
 * An overlay image that comes from the shared image pool. Note that it must not
 * be disposed since it belongs to the resource pool.
 *
 *
 * @see OverlayImage
 */
public class SharedOverlay extends Overlay
{

    /**
     * Creates the overlay image.
     *
     */
    public SharedOverlay(String image, int x, int y)
    {
        super(image, x, y);
    }

    /**
     * Returns the shared image from the workbench.
     */
    @Override
    public Image getImage()
    {
        // Looked up in the workbench registry on every call rather than held by this overlay.
        return SharedImages.getImage(mImage);
    }
}
