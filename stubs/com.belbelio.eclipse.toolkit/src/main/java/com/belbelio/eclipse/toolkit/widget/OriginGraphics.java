/* Stand-in for the maker's UI toolkit (not served): a GC that draws in virtual coordinates, shifted by an origin. */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class OriginGraphics
{
    private final GC mGC;
    private final int mX;
    private final int mY;

    /** Virtual point (x, y) is drawn at (x - originX, y - originY) of gc. */
    public OriginGraphics(GC gc, int originX, int originY)
    {
        mGC = gc;
        mX = originX;
        mY = originY;
    }

    public int getOriginX()
    {
        return mX;
    }

    public Device getDevice()
    {
        return mGC.getDevice();
    }

    public Color getBackground()
    {
        return mGC.getBackground();
    }

    public void setBackground(Color color)
    {
        mGC.setBackground(color);
    }

    public void setForeground(Color color)
    {
        mGC.setForeground(color);
    }

    public Font getFont()
    {
        return mGC.getFont();
    }

    public void setFont(Font font)
    {
        if (font != null)
            mGC.setFont(font);
    }

    public FontMetrics getFontMetrics()
    {
        return mGC.getFontMetrics();
    }

    public void setAlpha(int alpha)
    {
        mGC.setAlpha(alpha);
    }

    public void setLineDash(int[] dashes)
    {
        mGC.setLineDash(dashes);
    }

    public void setLineWidth(int width)
    {
        mGC.setLineWidth(width);
    }

    /** The clipping rectangle in virtual coordinates. */
    public Rectangle getClipping()
    {
        Rectangle clip = mGC.getClipping();
        clip.x += mX;
        clip.y += mY;
        return clip;
    }

    public Point stringExtent(String text)
    {
        return mGC.stringExtent(text);
    }

    public Point textExtent(String text)
    {
        return mGC.textExtent(text);
    }

    public void drawImage(Image image, int x, int y)
    {
        mGC.drawImage(image, x - mX, y - mY);
    }

    /** Draws the image with its centre at (x, y). */
    public void drawImageCentered(Image image, int x, int y)
    {
        Rectangle bounds = image.getBounds();
        drawImage(image, x - bounds.width / 2, y - bounds.height / 2);
    }

    public void drawLine(int x1, int y1, int x2, int y2)
    {
        mGC.drawLine(x1 - mX, y1 - mY, x2 - mX, y2 - mY);
    }

    public void drawPoint(int x, int y)
    {
        mGC.drawPoint(x - mX, y - mY);
    }

    public void drawRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
        mGC.drawRoundRectangle(x - mX, y - mY, width, height, arcWidth, arcHeight);
    }

    public void drawString(String text, int x, int y, boolean transparent)
    {
        mGC.drawString(text, x - mX, y - mY, transparent);
    }

    public void drawText(String text, int x, int y)
    {
        mGC.drawText(text, x - mX, y - mY);
    }

    public void drawText(String text, int x, int y, boolean transparent)
    {
        mGC.drawText(text, x - mX, y - mY, transparent);
    }

    /** A rectangle outline lying inside the given area. */
    public void drawWithinRectangle(Rectangle r)
    {
        drawWithinRectangle(r.x, r.y, r.width, r.height);
    }

    public void drawWithinRectangle(int x, int y, int width, int height)
    {
        mGC.drawRectangle(x - mX, y - mY, Math.max(0, width - 1), Math.max(0, height - 1));
    }

    public void fillGradientRectangle(int x, int y, int width, int height, boolean vertical)
    {
        mGC.fillGradientRectangle(x - mX, y - mY, width, height, vertical);
    }

    public void fillRectangle(Rectangle r)
    {
        fillRectangle(r.x, r.y, r.width, r.height);
    }

    public void fillRectangle(int x, int y, int width, int height)
    {
        mGC.fillRectangle(x - mX, y - mY, width, height);
    }
}
