package com.belbelio.debugger.views.screen;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.expressions.ByteOrder;
import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.IWorkManager;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.common.StdFieldHandler;
import com.belbelio.debugger.views.memory.MemoryData;
import com.belbelio.eclipse.toolkit.utility.io.XMLReader;
import com.belbelio.eclipse.toolkit.utility.io.XMLWriter;
import com.belbelio.eclipse.toolkit.utility.task.Task;

import java.io.StringWriter;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.ImageData;

/**
 * Holds screen parameters and provides rendering access. <br>
 * The parameters are normally used only for rendering and not user interaction.
 */
@SuppressWarnings("nls")
public class ScreenParameters
{
    private static final RGBType DEFAULT_PIXEL_TYPE = RGBType.BGR_16_555;
    private static final ByteOrder DEFAULT_PIXEL_BYTE_ORDER = ByteOrder.LE;
    private static final String DEFAULT_ADDRESS = "0x07000000";
    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;
    private static final int DEFAULT_ALIGNMENT = 1;

    public static final String SCREEN_PARAMETERS_TAG = "screenParameters";
    private static final String SCREEN_BASE_ATTR = "screenBase";  
    private static final String SCREEN_WIDTH_ATTR = "screenWidth";
    private static final String SCREEN_HEIGHT_ATTR = "screenHeight";
    private static final String SCAN_LINE_ATTR = "scanLine";
    private static final String PIXEL_TYPE_ATTR = "pixelType";
    private static final String PIXEL_BYTE_ORDER_ATTR = "pixelByteOrder";
    private static final String TIMED_REFRESH_DATA_ATTR = "timedRefreshData";

    private String mScreenBase;  
    private int mScreenWidth;
    private int mScreenHeight;
    private int mScanLineAlignment;
    private RGBType mPixelType;
    private ByteOrder mPixelByteOrder;
    private String mTimedRefreshData;
    
    IAddress mScreenBaseAddress;
    UXContext mContext;

    /**
     * Initialise the object with default values.
     * 
     * @param context
     */
    public ScreenParameters(UXContext context) 
    {
        mContext = context;
        
        mScreenBase = DEFAULT_ADDRESS;  
        mScreenWidth = DEFAULT_WIDTH;
        mScreenHeight = DEFAULT_HEIGHT;
        mScanLineAlignment = DEFAULT_ALIGNMENT;
        mPixelType = DEFAULT_PIXEL_TYPE;
        mPixelByteOrder = DEFAULT_PIXEL_BYTE_ORDER;
        
        mTimedRefreshData = null;
    }
    
    /**
     * Initialise the object with specified values.
     * 
     * @param context
     */
    public ScreenParameters(UXContext context, String  screenBase, int screenWidth, int screenHeight, int  scanLineAlignment, RGBType pixelType, ByteOrder pixelByteOrder, String timedRefreshData) 
    {
        mContext = context;
        
        mScreenBase = screenBase;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mScanLineAlignment = scanLineAlignment;
        mPixelType = pixelType;
        mPixelByteOrder = pixelByteOrder;
        
        mTimedRefreshData = timedRefreshData;
    }
    
    /**
     * Size of this screen data.
     */
    public int getSize()
    {
        // Bytes per scan line, with a partial byte rounded up. For example, 640 pixels at 16 bits
        // per pixel gives (10240 + 7) / 8 = 1280 bytes.
        int lineBytes = (mScreenWidth * mPixelType.getBitsPerPixel() + 7) / 8;
        // Pads the line up to a multiple of mScanLineAlignment; with an alignment of 4, a 9-byte
        // line becomes 12. The alignment must be at least 1, because 0 divides by zero.
        lineBytes = ((lineBytes + mScanLineAlignment - 1) / mScanLineAlignment) * mScanLineAlignment;
        // The total includes the padding of every line. With the defaults, that is 1280 * 480 =
        // 614400 bytes.
        return lineBytes * mScreenHeight;
    }

    /**
     * The timed refresh data.
     */
    public String getTimedRefreshData()
    {
        return mTimedRefreshData;
    }

    /**
     * Set the timed refresh data.
     * 
     * @param data
     */
    public void setTimedRefreshData(String data)
    {
        mTimedRefreshData = data;
    }

    /**
     * Evaluate if this is applicable to data requests.
     * 
     * @param data page to act on
     * @param manager work manager with which to associate this work
     * @param useCache true if caching is allowed.
     * @param block true if the request should block until the memory is loaded.
     * @return true if possible to be load, and if a request was issued
     */
    public boolean issueLoad(final MemoryData<ScreenParameters> data, final IWorkManager manager,
                             final boolean useCache, final boolean block)
    {
        // Returns without taking a key from the manager, so nothing needs to be balanced.
        if (data == null || mScreenBase == null)
            return false;

        // The key is taken on the caller's thread before either branch, so both paths hand the
        // same key to data.load.
        final Object key = manager.increment();
        if (block)
        {
            evaluateScreenBase(data.getCommands());
            if (canRead())
                data.load(mScreenBaseAddress, getSize(), this, manager, key, useCache, block);
            else
                manager.decrement(key);
        }
        else
        {
            // Evaluating the expression can involve the target, so it runs off the caller's
            // thread. The load is then issued non-blocking whatever block was.
            Task.callOnAnotherThread(new Runnable(){
                @Override
                public void run()
                {
                    evaluateScreenBase(data.getCommands());
                    if (canRead())
                        data.load(mScreenBaseAddress, getSize(), ScreenParameters.this, manager, key, useCache, false);
                    else
                        manager.decrement(key);
                }
            });
        }

        return true;
    }

    /**
     * Evaluate this and if ok then load the page data
     * 
     * @param data page to act on
     * @param manager work manager with which to associate this work
     * @param useCache true if caching is allowed.
     */
    public void evaluateAndIssueLoad(final MemoryData<ScreenParameters> data, final IWorkManager manager,final boolean useCache)
    {
        if (data == null || mScreenBase == null)
            return;

        final Object key = manager.increment();
        Task.callOnAnotherThread(new Runnable(){
            @Override
            public void run()
            {
                // A load is issued only when the base address changed and the range is readable.
                // Otherwise the key is released here, so every increment is matched by either the
                // load or a decrement.
                if (evaluateScreenBase(data.getCommands()) && canRead())
                    data.load(mScreenBaseAddress, getSize(), ScreenParameters.this, manager, key, useCache, false);
                else
                    manager.decrement(key);
            }
        });
    }

    /**
     * Evaluate the screen base expression and convert it to an address.
     * 
     * @return true if anything has changed
     */
    public boolean evaluateScreenBase(Commands commands)
    {
        // An empty or null expression reports no change and leaves the previous address in place.
        if (mScreenBase == null || mScreenBase.isEmpty())
            return false;
        
        if (commands == null)
            return false;
        
        // The previous address is kept so the result of this evaluation can be compared against
        // it.
        IAddress old = mScreenBaseAddress;
        IAddress address = null;
        
        try
        {
            // evaluate the expression as an address
            address = StdFieldHandler.extractValueAsAddress(mContext.getExecutionContext(), commands, mScreenBase, false);
        }
        catch (Exception e)
        {
            // A failed evaluation is only logged and leaves the address null. That still counts as
            // a change if an address was known before.
            DebuggerPlugin.log(e);
        }
        mScreenBaseAddress = address;
        
        // null means "unknown address", so a change to or from it is returned as an update
        if (mScreenBaseAddress == null && old == null)
            return false;

        if (mScreenBaseAddress == null || old == null)
            return true;

        if (mScreenBaseAddress.getAddress() != old.getAddress())
            return true;
        
        return false;
    }
    
    /**
     * Evaluate whether the memory to be displayed is readable or not.
     * 
     * @return true if readable
     */
    public boolean canRead()
    {
        ConnectionController controller = mContext.getController();
        if (controller == null)
            return false;

        if (mScreenBaseAddress == null)
            return false;
        
        // Zero or negative dimensions would give an empty or negative range, so nothing is
        // reported as readable.
        if (mScreenHeight < 1 || mScreenWidth < 1) {
            return false;
        }

        return controller.getMemoryManager().canReadAddressRange(mScreenBaseAddress, mScreenHeight * mScreenWidth);
    }

    /**
     * Base of the screen memory.
     */
    public String getScreenBase()
    {
        return mScreenBase;
    }

    /**
     * Screen width.
     */
    public int getScreenWidth()
    {
        return mScreenWidth;
    }

    /**
     * Screen height.
     */
    public int getScreenHeight()
    {
        return mScreenHeight;
    }

    /**
     * Scan line alignment. Scan lines are padded to an integral multiple of this number of bytes
     */
    public int getScanLineAlignment()
    {
        return mScanLineAlignment;
    }

    /**
     * Data type of the pixels.
     */
    public RGBType getPixelType()
    {
        return mPixelType;
    }

    /**
     * Byte order of the pixels.
     */
    public ByteOrder getPixelByteOrder()
    {
        return mPixelByteOrder;
    }

    /**
     * Construct the ImageData required to render this data.
     * 
     * @param memory
     * @return SWT image data or null
     */
    public ImageData createImageData(MemoryData<ScreenParameters> memory)
    {
        if (memory == null || mScreenBase == null)
            return null;
        try
        {
            int bitsPerPixel = mPixelType.getBitsPerPixel();
            // The read covers the padded size from getSize(), so the buffer layout matches the
            // scanline pad given to ImageData below.
            byte[] bytes = memory.getBytes(memory.getFirstAddress(), getSize());
            // Maps the JVM's native order onto the debugger's ByteOrder so it can be compared with
            // the configured pixel order.
            ByteOrder platformByteOrder = (java.nio.ByteOrder.nativeOrder() == java.nio.ByteOrder.LITTLE_ENDIAN) ? ByteOrder.LE : ByteOrder.BE;
            
            // fix endian ordering if needed
            if (mPixelByteOrder != platformByteOrder)
            {
                // Only 16, 24 and 32-bit pixels are reordered; every other depth passes through
                // unchanged.
                switch (bitsPerPixel)
                {
                case 16:
                    for (int ii = 0; ii < bytes.length; ii += 2)
                    {
                        byte b = bytes[ii + 0]; 
                        bytes[ii + 0] = bytes[ii + 1];
                        bytes[ii + 1] = b;
                    }
                    break;
                case 24:
                    // For 24-bit pixels the outer bytes are exchanged and the middle byte stays in
                    // place.
                    for (int ii = 0; ii < bytes.length; ii += 3)
                    {
                        byte b = bytes[ii + 0]; 
                        bytes[ii + 0] = bytes[ii + 2];
                        bytes[ii + 2] = b;
                    }
                    break;
                case 32:
                    // For 32-bit pixels the bytes are fully reversed, so AA BB CC DD becomes DD CC
                    // BB AA.
                    for (int ii = 0; ii < bytes.length; ii += 4)
                    {
                        byte b = bytes[ii + 0]; 
                        bytes[ii + 0] = bytes[ii + 3];
                        bytes[ii + 3] = b;

                        b = bytes[ii + 1]; 
                        bytes[ii + 1] = bytes[ii + 2];
                        bytes[ii + 2] = b;
                    }
                    break;
                }
            }
            
            // mScanLineAlignment is passed as the scanline pad, which matches the padding assumed
            // by getSize().
            return new ImageData(mScreenWidth, mScreenHeight, bitsPerPixel, mPixelType.createPaletteData(),
                                 mScanLineAlignment, bytes);
        }
        catch (Exception e)
        {
            // suppress this as almost certainly the target is not able to return all the data
            return null;
        }
    }

    /**
     * Save the state of this object.
     * 
     * @param panel panel which will hold these parameters.
     */
    public void saveState(ScreenPanel panel)
    {
        try
        {
            // The secondary id keeps each view instance's settings apart. Without one, the view's
            // own id string is used as the key.
            String id = panel.getPage().getView().getViewSite().getSecondaryId();
            String tag = "debugger.view.ScreenView";
            if (id != null)
                tag = id;

            // construct XML to persist
            StringWriter writer = new StringWriter();
            XMLWriter xml = new XMLWriter(writer);
            xml.writeHeader();
            xml.startTag(SCREEN_PARAMETERS_TAG);
            // Optional values are left out when null. On reading, a missing base falls back to
            // DEFAULT_ADDRESS, so a null base does not survive a save and restore.
            if (mScreenBase != null)
                xml.writeAttribute(SCREEN_BASE_ATTR, mScreenBase);
            xml.writeAttribute(SCREEN_WIDTH_ATTR, mScreenWidth);
            xml.writeAttribute(SCREEN_HEIGHT_ATTR, mScreenHeight);
            xml.writeAttribute(SCAN_LINE_ATTR, mScanLineAlignment);
            xml.writeAttribute(PIXEL_TYPE_ATTR, mPixelType.toString());
            xml.writeAttribute(PIXEL_BYTE_ORDER_ATTR, mPixelByteOrder.toString());
            if (mTimedRefreshData != null)
                xml.writeAttribute(TIMED_REFRESH_DATA_ATTR, mTimedRefreshData);
            xml.finishTagEOL();
            xml.endTagEOL(SCREEN_PARAMETERS_TAG, true);
            // The XML is stored as one string attribute under the key. ScreenView.dispose clears
            // the same secondary-id key.
            panel.getController().getConfigurationData().setAttribute(tag, writer.toString());
        }
        catch (CoreException exception)
        {
            // A failure is only logged, and the parameters then stay unsaved.
            DebuggerPlugin.log("Unable to save screen parameters state", exception); //$NON-NLS-1$
        }
    }
    
    /**
     * Read the state XML and return it as a screen parameters object.
     * 
     * @param context 
     * @param reader reader to extract the attributes from
     * @return new screen parameters
     */
    public static ScreenParameters readState(UXContext context, XMLReader reader)
    {
        String  screenBase = null;
        
        // Each missing attribute falls back to the same default the one-argument constructor uses.
        screenBase = reader.getAttribute(SCREEN_BASE_ATTR, DEFAULT_ADDRESS);
        int screenWidth = reader.getAttributeAsInteger(SCREEN_WIDTH_ATTR, DEFAULT_WIDTH);
        int screenHeight = reader.getAttributeAsInteger(SCREEN_HEIGHT_ATTR, DEFAULT_HEIGHT);
        int scanLineAlignment = reader.getAttributeAsInteger(SCAN_LINE_ATTR, DEFAULT_ALIGNMENT);
        String  pt = reader.getAttribute(PIXEL_TYPE_ATTR, DEFAULT_PIXEL_TYPE.toString());
        String timedRefreshData = reader.getAttribute(TIMED_REFRESH_DATA_ATTR, null);
                
        RGBType pixelType = null;
        // The pixel type is matched by its toString() name, the same form that saveState writes.
        for (int ii = 0; ii < RGBType.values().length; ii++)
        {
            RGBType rgb = RGBType.values()[ii];
            if (pt.equals(rgb.toString()))
            {
                pixelType = rgb;
                break;
            }
        }

        // the byte order attribute is optional, so fall back to the default
        ByteOrder pixelByteOrder = DEFAULT_PIXEL_BYTE_ORDER;
        String bo = reader.getAttribute(PIXEL_BYTE_ORDER_ATTR);
        if (bo != null)
        {
            ByteOrder tmp = ByteOrder.fromName(bo);
            
            // An unrecognised byte order name keeps the default.
            if (tmp != null)
                pixelByteOrder = tmp;
        }

        return new ScreenParameters(context, screenBase, screenWidth, screenHeight, scanLineAlignment, pixelType, pixelByteOrder, timedRefreshData);
    }
}
