/* Stand-in for the maker's UI toolkit (not served): greys a part's title image while it stays busy past a delay. */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import com.belbelio.eclipse.toolkit.utility.task.UITask;

public class BusyTabHelper
{
    private final SettableTitleImage mPart;
    private final Image mImage;
    private final int mDelay;
    private Image mBusyImage;
    private boolean mBusy;
    private int mRequest;

    /** image is the part's normal title image; delay (ms) is how long busy must last to show. */
    public BusyTabHelper(SettableTitleImage part, Image image, int delay)
    {
        mPart = part;
        mImage = image;
        mDelay = delay;
    }

    public void showBusy(boolean busy)
    {
        UITask.callOnUIThread(() -> {
            if (busy == mBusy)
                return;
            mBusy = busy;
            int request = ++mRequest;
            if (!busy)
                setImage(mImage);
            else
                Display.getCurrent().timerExec(mDelay, () -> {
                    if (mBusy && request == mRequest && mImage != null && !mImage.isDisposed())
                    {
                        if (mBusyImage == null)
                            mBusyImage = new Image(mImage.getDevice(), mImage, SWT.IMAGE_GRAY);
                        setImage(mBusyImage);
                    }
                });
        });
    }

    public void dispose()
    {
        mBusy = false;
        mRequest++;
        if (mBusyImage != null)
            mBusyImage.dispose();
        mBusyImage = null;
    }

    private void setImage(Image image)
    {
        if (image != null)
            mPart.setTitleImage(image);
    }
}
