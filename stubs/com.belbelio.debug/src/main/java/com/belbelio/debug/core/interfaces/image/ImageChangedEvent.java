/* Stand-in for the debugger engine's event: a loaded image file changed on disk (not served). */
package com.belbelio.debug.core.interfaces.image;

import com.belbelio.debug.core.interfaces.connection.IConnection;
import com.belbelio.debug.core.interfaces.events.AbstractEvent;
import java.io.File;

public class ImageChangedEvent extends AbstractEvent
{
    private final File mImageFile;

    public ImageChangedEvent(IConnection connection, File imageFile)
    {
        super(connection);
        mImageFile = imageFile;
    }

    public File getImageFile()
    {
        return mImageFile;
    }
}
