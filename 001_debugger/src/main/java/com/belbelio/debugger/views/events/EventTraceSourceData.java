/*
 * Wraps one trace source together with the connection controller, and looks up the source's
 * capture through the controller on each call. It tracks whether trace may be read: a trace start
 * clears the flag, and a trace stop sets it and then notifies every registered update listener.
 * Instances sort by their description text.
 */
package com.belbelio.debugger.views.events;

import com.belbelio.debug.dtsl.ITraceCapture;
import com.belbelio.debug.dtsl.ITraceListener;
import com.belbelio.debug.dtsl.ITraceSource;
import com.belbelio.debugger.control.ConnectionController;

import java.util.HashSet;

/**
 * Class representing a individual source that has a specific set of data from trace.
 *
 */
public class EventTraceSourceData implements ITraceListener, Comparable<EventTraceSourceData>
{
  public static final int MAX_BUFFER_CHUNK = 0x8000;
  public static final boolean DEBUG = true;

  /**
   * 1024 * 1024 * 1024 = 1073741824.
   */
  public static final int DEFAULT_TRACE_DEPTH = 1024 * 1024 * 1024;
  
  ITraceSource mSource;
  private HashSet<IEventUpdateListener> mListeners = new HashSet<IEventUpdateListener>();
  private ConnectionController mController;
  private boolean mCanReadTrace = false;
  
  public EventTraceSourceData(ConnectionController controller, ITraceSource source)
  {
    mController = controller;
    mSource = source;
  }
  
  public ConnectionController getController()
  {
    return mController;
  }
  
  public void addEventUpdateListener(IEventUpdateListener listener)
  {
    synchronized (mListeners)
    {
      mListeners.add(listener);
    }
  }
  
  public void removeEventUpdateListener(IEventUpdateListener listener)
  {
    synchronized (mListeners)
    {
      mListeners.remove(listener);
    }
  }
  
  public void fireEventUpdateEvent()
  {
    // Listeners run while the set is locked and being iterated, so they must not add or remove
    // listeners from inside eventDataUpdated.
    synchronized (mListeners)
    {
      for (IEventUpdateListener listener : mListeners)
      {
        listener.eventDataUpdated(this);
      }
    }
  }

  public String getText()
  {
    return mSource.getName();
  }
  
  public String getDescription()
  {
    // Gives "capture name: source name", or only the source name when the controller finds no
    // capture for this source.
    StringBuilder sb = new StringBuilder();
    
    ITraceCapture device = mController.getTraceCaptureForSource(mSource);
    if (device != null)
    {
      sb.append(device.getName()).append(": "); //$NON-NLS-1$
    }

    sb.append(mSource.getName());
    
    return sb.toString();
  }
  
  @Override
  public String toString()
  {
    return getDescription();
  }
  
  public ITraceSource getSource()
  {
    return mSource;
  }

  public ITraceCapture getTraceCapture()
  {
    return mController.getTraceCaptureForSource(mSource);
  }

  @Override
  public void traceStarted(ITraceCapture source)
  {
    mCanReadTrace = false;
  }

  @Override
  public void traceStopped(ITraceCapture source, StopReason reason, long data)
  {
    // The flag is set before listeners run, so any listener that calls canReadTrace() sees true.
    mCanReadTrace = true;
    fireEventUpdateEvent();
  }

  @Override
  public void message(ITraceCapture source, MessageLevel level, String message)
  {
    // do nothing
  }

  @Override
  public int compareTo(EventTraceSourceData other)
  {
    // Two entries whose capture and source names both match compare as equal.
    return getDescription().compareTo(other.getDescription());
  }

  public boolean canReadTrace()
  {
    return mCanReadTrace;
  }
  
  public long getCaptureSize()
  {
    ITraceCapture traceCapture = mController.getTraceCaptureForSource(mSource);
    // A source with no capture reports a size of 0 and doesn't query the trace controller.
    if (traceCapture == null) return 0;
    
    return mController.getTraceController().getCaptureSize(traceCapture);
  }
}
