/* Stand-in for the debugger engine's event: an image was unloaded (not served). */
package com.belbelio.debug.core.interfaces.image;

import com.belbelio.debug.core.interfaces.connection.IConnection;
import com.belbelio.debug.core.interfaces.events.AbstractEvent;
import java.io.File;

public class ImageUnloadedEvent extends AbstractEvent
{
    private final File mImageFile;

    public ImageUnloadedEvent(IConnection connection, File imageFile)
    {
        super(connection);
        mImageFile = imageFile;
    }

    public File getImageFile()
    {
        return mImageFile;
    }
}
