/*
 * Builds one EventTraceSourceData for each trace source found across the connection's captures,
 * and listens to every capture itself. Trace start and stop events from any capture go to all
 * source entries. Messages are logged by level and passed only to entries whose source is enabled.
 * Callers can add entries, remove them, look them up by source name, or copy the set.
 */
package com.belbelio.debugger.views.events;

import com.belbelio.debug.dtsl.ITraceCapture;
import com.belbelio.debug.dtsl.ITraceListener;
import com.belbelio.debug.dtsl.ITraceSource;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class EventViewerController implements ITraceListener
{
  /**
   * The pattern uses only argument {1}, the message text, so the level passed as argument 0
   * doesn't appear.
   */
  public static String M_TRACE_MESSAGE = "Trace Message: {1}"; //$NON-NLS-1$
  public static String M_NO_TRACE_ERROR = "No Trace Capture"; //$NON-NLS-1$
  
  public static final String ITM_TRACE_SOURCE = "ITM";
  public static final String STM_TRACE_SOURCE = "STM";
  
  private ConnectionController mController;
  private HashSet<EventTraceSourceData> mTraceData = new HashSet<EventTraceSourceData>();

  /**
   * Must run first, because it sets the controller and fills the entry set. It returns this so the
   * call can be chained after construction.
   */
  public EventViewerController initialize(ConnectionController controller)
  {
    mController = controller;
    
    // Sources go into a set first, so a source that several captures list gets one entry, as far
    // as the source's equality allows.
    HashSet<ITraceSource> sources = new HashSet<ITraceSource>();
    
    Collection<ITraceCapture> allTraceCaptures = mController.getAllTraceCaptures();
    for (ITraceCapture traceCapture : allTraceCaptures)
    {
      sources.addAll(traceCapture.getTraceSources());
      traceCapture.addTraceListener(this);
    }
    
    for (ITraceSource source : sources)
    {
      mTraceData.add(new EventTraceSourceData(controller, source));
    }
    
    return this;
  }
  
  public Collection<EventTraceSourceData> listSources()
  {
    // Returns a copy, so callers can iterate it while entries are added or removed.
    return new ArrayList<EventTraceSourceData>(mTraceData);
  }
  
  public void addTraceSourceData(EventTraceSourceData traceSource)
  {
    mTraceData.add(traceSource);
  }

  public void removeTraceSourceData(EventTraceSourceData traceSource)
  {
    mTraceData.remove(traceSource);
  }
  
  public EventTraceSourceData getTraceDataByName(String name)
  {
    // A null or empty name matches nothing. Otherwise the first entry whose source name equals the
    // name is returned, in the set's unordered iteration.
    if (name == null || name.isEmpty())
    {
      return null;
    }
    
    for (EventTraceSourceData data : mTraceData)
    {
      if (name.equals(data.getText()))
      {
        return data;
      }
    }
    
    return null;
  }

  @Override
  public void traceStarted(ITraceCapture source)
  {
    // Every entry receives the event, whichever capture sent it.
    for (EventTraceSourceData traceData : mTraceData)
    {
      traceData.traceStarted(source);
    }
  }

  @Override
  public void traceStopped(ITraceCapture source, StopReason reason, long data)
  {
    for (EventTraceSourceData traceData : mTraceData)
    {
      traceData.traceStopped(source, reason, data);
    }
  }

  @Override
  public void message(ITraceCapture source, MessageLevel level, String message)
  {
    switch (level)
    {
      case INFO:
        // Example: level WARNING with message "overflow" is logged as a warning reading "Trace
        // Message: overflow".
        DebuggerPlugin.info(MessageFormat.format(M_TRACE_MESSAGE, level, message));
        break;
      case WARNING:
        DebuggerPlugin.warn(MessageFormat.format(M_TRACE_MESSAGE, level, message));
        break;
      case ERROR:
        DebuggerPlugin.log(MessageFormat.format(M_TRACE_MESSAGE, level, message));
        break;
      // Any other level isn't logged, but the message is still passed on below.
      default:
        break;
    }
    
    for (EventTraceSourceData traceData : mTraceData)
    {
      ITraceSource traceSource = traceData.getSource();
      if (traceSource.isEnabled())
      {
        traceData.message(source, level, message);
      }
    }
  }

  public ConnectionController getController()
  {
    return mController;
  }
}
