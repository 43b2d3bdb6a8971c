package com.belbelio.debugger.views.events;

import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.ISourceReader;
import com.belbelio.debug.dtsl.ITraceCapture;
import com.belbelio.debug.dtsl.ITraceListener;
import com.belbelio.debugger.control.ConnectionController;

import gnu.trove.TByteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Matches events to a specific set of records from trace and allows the given data to be read.
 *
 */
public abstract class EventProcessor implements ITraceListener
{
  /**
   * Block size by which to request data from the trace source reader.
   */
  public static final int MAX_BUFFER_CHUNK = 0x8000;
  
  private EventTraceSourceData mEventTraceSourceData;
  private Configuration mConfiguration;
  private DataCache mDataCache = new DataCache();
  
  public EventProcessor(EventTraceSourceData eventTraceSourceData, Configuration configuration)
  {
    mEventTraceSourceData = eventTraceSourceData;
    mConfiguration = configuration;
    
    // Registering here lets traceStarted clear the cache. dispose() removes the registration.
    mEventTraceSourceData.getTraceCapture().addTraceListener(this);
  }
  
  /**
   * Dispose of any resources used by the event processor.
   */
  public void dispose()
  {
    mEventTraceSourceData.getTraceCapture().removeTraceListener(this);
    mDataCache.clear();
  }

  public Configuration getConfiguration()
  {
    return mConfiguration;
  }
  
  public EventTraceSourceData getEventTraceSourceData()
  {
    return mEventTraceSourceData;
  }

  protected abstract Pager.EventFilter getEventFilter();
  
  protected abstract void process(long start, Pager.EventFilter eventFilter, int size, IProgressMonitor monitor) throws DTSLException;

  public DataBlock readBytes(long location, int readSize, IProgressMonitor monitor) throws DTSLException
  {
    // Requests under 16 bytes return null. combine() then returns the cached part alone, shorter
    // than requested.
    if (readSize < 16)
    {
      return null;
    }
        
    long time = System.currentTimeMillis();
    
    // Trace is stopped on the capture before every read, including reads served from cache.
    mEventTraceSourceData.getController().getTraceController().stopTrace(mEventTraceSourceData.getTraceCapture());
    ConnectionController controller = mEventTraceSourceData.getController();
    
    // Handles exact, prefix, suffix and middle cache hits. Other shapes fall through to a full
    // fresh read.
    DataBlock cache = mDataCache.getCache(location, readSize);
    if (cache != null)
    {
      if (cache.getLocation() == location && cache.getSize() == readSize)
      {
        return cache;
      }
      else if (cache.getLocation() == location && cache.getEnd() < location + readSize)
      {
        // include the initial cache
        // read the second half
        
        long loc = location + cache.getSize();
        // For example, a request of 0x100 bytes at 0x100 with 0x40 cached at 0x100 reads 0xC0
        // bytes from 0x140.
        int size = readSize - cache.getSize();
        
        DataBlock readBlock = readBytes(loc, size, monitor);
        
        DataBlock result = DataBlock.combine(cache, readBlock);
        if (result != null)
        {
          return result;
        }
      }
      else if (cache.getEnd() == location + readSize && cache.getLocation() > location)
      {
        // read the first half of the range, and append to the existing cache
        
        int size = readSize - cache.getSize();
        
        DataBlock readBlock = readBytes(location, size, monitor);
        
        DataBlock result = DataBlock.combine(cache, readBlock);
        if (result != null)
        {
          return result;
        }
      }
      else if (cache.getLocation() > location && cache.getEnd() < location + readSize)
      {
        // read the first half of the range, and append to the existing cache
        
        long loc1 = location;
        // For example, a request of 0x100 bytes at 0x100 with 0x20 cached at 0x140 reads 0x40 from
        // 0x100, then 0xA0 from 0x160.
        int size1 = (int) (cache.getLocation() - location);
        
        DataBlock bytes1 = readBytes(loc1, size1, monitor);
        
        // read the second half of the range, and append to the existing cache
        
        long loc2 = cache.getEnd();
        int size2 = readSize - size1 - cache.getSize();
        
        DataBlock bytes2 = readBytes(loc2, size2, monitor);
        
        DataBlock tmp = DataBlock.combine(bytes1, cache);
        DataBlock result = DataBlock.combine(tmp, bytes2);
        if (result != null)
        {
          return result;
        }
      }
    }
    
    boolean successfulRead = false;
    DataBlock block = null;
    
    // An empty read is retried every 150 ms. After 1 s the empty block is kept and cached. Cancel
    // or disconnect returns null.
    while (!successfulRead)
    {
      block = readBlock(location, readSize, monitor);
      if (block == null) return null;
        
      successfulRead = block.getDataSize() > 0;
        
      if (!successfulRead)
      {
        if (System.currentTimeMillis() - time > 1000) break;
        
        try { Thread.sleep(150); }
        catch (InterruptedException e) { }
      }
      
      if (monitor.isCanceled() || (controller.isConnected() == false)) return null;
    }
    
    // Only fresh reads are cached. Merged results from the partial-hit paths are returned without
    // being added as a whole.
    mDataCache.addCache(block);
    
    return block;
  }

  /**
   * Reads in MAX_BUFFER_CHUNK pieces, e.g. 0x12000 bytes becomes 0x8000, 0x8000 and 0x2000.
   * bufferRead advances by the requested amount, so the block's size is the requested span while
   * its data holds only what the reader returned.
   */
  private DataBlock readBlock(long start, int size, IProgressMonitor monitor)
  {
    long[] nextPos = new long[1];
    
    TByteArrayList bytes = new TByteArrayList();
    int bufferRead= 0;
    
    ISourceReader sourceReader = null;
    try
    {
      // The borrowed reader is handed back in the finally block on every exit path.
      sourceReader = mEventTraceSourceData.getTraceCapture().borrowSourceReader("Trace Decoder", mEventTraceSourceData.getSource().getStreamID()); //$NON-NLS-1$
      
      while (bufferRead < size)
      {
        int bytesToRead = Math.min(size - bufferRead, MAX_BUFFER_CHUNK);
        byte[] buffer = new byte[bytesToRead];
        
        long amt = sourceReader.read(start + bufferRead, 
                                     bytesToRead, 
                                     buffer, 
                                     nextPos);
          
        bufferRead += bytesToRead;
        
        /*
         * We may only read back a small section of our buffer data, so trim off any extra bytes...
         */
        if (amt < buffer.length)
        {
          byte[] smaller = new byte[(int) amt];
          System.arraycopy(buffer, 0, smaller, 0, smaller.length);
          buffer = smaller;
        }
        
        bytes.add(buffer);

        // Cancel or disconnect discards everything read so far and returns null.
        if (monitor.isCanceled() || (this.getConfiguration().getController().getController().isConnected() == false)) return null;
      }
    }
    catch (DTSLException e)
    {
      // return whatever was read before the failure, or null if nothing was read
      if (bufferRead == 0) return null;
    }
    finally
    {
      mEventTraceSourceData.getTraceCapture().returnSourceReader(sourceReader);
    }

    return new DataBlock(start, bufferRead, bytes.toNativeArray());
  }

  public void clear()
  {
    mDataCache.clear();
  }

  @Override
  public void message(ITraceCapture source, MessageLevel level, String message)
  {
    // do nothing
  }

  @Override
  public void traceStarted(ITraceCapture source)
  {
    // A new capture makes cached bytes stale.
    mDataCache.clear();
  }

  @Override
  public void traceStopped(ITraceCapture source, StopReason reason, long data)
  {
    // do nothing
  }
}
