/*
 * Delivers debug-engine events to registered listeners in three tiers: ENGINE_CRITICAL listeners
 * run on the calling thread, UI listeners run later on the workbench display thread, and NORMAL
 * listeners run in order on one background executor thread. Events that change visible target
 * state are merged into one pending UpdateEvent, which TimedUpdater sends 150 ms after scheduling,
 * and only while a controller is set and the command queue is empty. Breakpoint stops are matched
 * to UX breakpoints by ID, so a streamline-capture breakpoint can start or stop capture and resume
 * the target. setController must be called before events arrive, and dispose stops NORMAL
 * delivery.
 */
package com.belbelio.debugger.control;

import com.belbelio.debug.core.interfaces.breakpoints.BreakpointProperties;
import com.belbelio.debug.core.interfaces.breakpoints.IBreakpoint;
import com.belbelio.debug.core.interfaces.breakpoints.IUserBreakpoint;
import com.belbelio.debug.core.interfaces.breakpoints.UserBreakpointProperties;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.events.ExecutionContextRefreshEvent;
import com.belbelio.debug.core.interfaces.events.ExecutionStateChangedEvent;
import com.belbelio.debug.core.interfaces.events.IEvent;
import com.belbelio.debug.core.interfaces.events.MemoryWriteEvent;
import com.belbelio.debug.core.interfaces.events.RegisterWriteEvent;
import com.belbelio.debug.core.interfaces.events.ResetEvent;
import com.belbelio.debug.core.interfaces.execution.IExecutionStatus;
import com.belbelio.debug.core.interfaces.image.ImageLoadedEvent;
import com.belbelio.debug.core.interfaces.image.ImageUnloadedEvent;
import com.belbelio.debug.core.interfaces.properties.PropertyException;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debugger.api.events.IDebuggerEventListener;
import com.belbelio.debugger.api.events.UpdateEvent;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.streamline.StreamlineController;
import com.belbelio.debugger.views.breakpoints.BreakpointModel;
import com.belbelio.debugger.views.breakpoints.UXBreakpoint;
import com.belbelio.eclipse.toolkit.utility.task.Task;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.eclipse.ui.PlatformUI;

public class PriorityEventSender
  implements IDebuggerEventListener
{
  /**
   * One synchronized set per Priority value, all created in the constructor, so get(priority)
   * finds a set for every enum constant.
   */
  private Map<IDebuggerEventListener.Priority, Set<IDebuggerEventListener>> listenerMap;
  /**
   * A single thread, so NORMAL listeners see events in the order queueEvent submitted them.
   */
  ExecutorService mExecutor = Executors.newSingleThreadExecutor();
  /**
   * ID of the executor thread, recorded by each NORMAL task; it stays -1 until the first one runs,
   * so isEventThread is false before then.
   */
  long mThreadId = -1L;
  /**
   * Pending merged update; TimedUpdater.run takes it and sets it back to null.
   */
  volatile UpdateEvent mUpdateEvent = null;
  /**
   * Set only by commandQueueEmpty; updates are scheduled only while it is true.
   */
  private volatile boolean mQueueIsEmpty = false;
  ConnectionController mController;
  private TimedUpdater mUpdater = new TimedUpdater();
  
  public PriorityEventSender()
  {
    this.listenerMap = Collections.synchronizedMap(new HashMap());
    for (IDebuggerEventListener.Priority priority : IDebuggerEventListener.Priority.values()) {
      this.listenerMap.put(priority, Collections.synchronizedSet(new HashSet()));
    }
  }
  
  /**
   * register and deregister map a null priority to NORMAL.
   */
  public IDebuggerEventListener.Priority getPriority()
  {
    return null;
  }
  
  /**
   * For an UpdateEvent, the reflective lookup in fireEvents picks this empty overload before the
   * IEvent one, so updates are not handled again as engine events.
   */
  public void observeEvent(ConnectionController controller, UpdateEvent event) {}
  
  /**
   * When the queue turns empty and an update is waiting, the update is scheduled now.
   */
  public void commandQueueEmpty(boolean queueIsEmpty)
  {
    this.mQueueIsEmpty = queueIsEmpty;
    if ((this.mController != null) && (this.mQueueIsEmpty) && (this.mUpdateEvent != null)) {
      queueUpdateEvent();
    }
  }
  
  private void queueUpdateEvent()
  {
    // Each call uses the same updater and its fixed key, with a 150 ms delay.
    Task.scheduleOnAnotherThread(this.mUpdater, this.mUpdater.mKey, 150L, TimeUnit.MILLISECONDS);
  }
  
  /**
   * If dispatch is allowed now, an update is scheduled and nothing is stored, because TimedUpdater
   * makes a fresh event. Otherwise a pending event is created once, so that
   * commandQueueEmpty(true) can send it later.
   */
  private void markDirty()
  {
    if ((this.mController != null) && (this.mQueueIsEmpty)) {
      queueUpdateEvent();
    } else if (this.mUpdateEvent == null) {
      this.mUpdateEvent = new UpdateEvent(new CountingWorkManager());
    }
  }
  
  /**
   * Unlike markDirty(), the breakpoints are always stored on the pending event first, so the
   * update that runs carries them.
   */
  private void markDirty(Set<UXBreakpoint> breakpoints)
  {
    if (this.mUpdateEvent == null)
    {
      this.mUpdateEvent = new UpdateEvent(new CountingWorkManager());
      this.mUpdateEvent.setBreakpoints(breakpoints);
    }
    else
    {
      this.mUpdateEvent.setBreakpoints(breakpoints);
    }
    if ((this.mController != null) && (this.mQueueIsEmpty)) {
      queueUpdateEvent();
    }
  }
  
  public void register(IDebuggerEventListener listener)
  {
    IDebuggerEventListener.Priority priority = listener.getPriority();
    if (priority == null) {
      priority = IDebuggerEventListener.Priority.NORMAL;
    }
    this.listenerMap.get(priority).add(listener);
  }
  
  public void deregister(IDebuggerEventListener listener)
  {
    IDebuggerEventListener.Priority priority = listener.getPriority();
    if (priority == null) {
      priority = IDebuggerEventListener.Priority.NORMAL;
    }
    this.listenerMap.get(priority).remove(listener);
  }
  
  /**
   * First gathers the UX breakpoints behind a breakpoint stop, then sends the raw event, then
   * either handles streamline capture or marks the view dirty.
   */
  public void observeEvent(ConnectionController controller, IEvent event)
  {
    final Set<UXBreakpoint> stoppedBreakpoints = new HashSet();
    if ((event instanceof ExecutionStateChangedEvent))
    {
      ExecutionStateChangedEvent escEvent = (ExecutionStateChangedEvent)event;
      // An event that expects a consistent state but does not have one yet is skipped.
      if ((!escEvent.expectingConsistentState()) || (escEvent.isConsistentState())) {
        for (IExecutionStatus state : escEvent.getExecutionContextExecutionStatuses()) {
          if (state.isStoppedDueToBreakpoint())
          {
            // The lookup uses the thread model of the controller given to setController, not the
            // controller parameter.
            UXThread thread = this.mController.getThreadModel().getThreadOrCoreByContext(state.getExecutionContext());
            if (thread != null) {
              // Only a status that differs from the one the thread already holds is treated as a
              // new stop.
              if (thread.getExecutionStatus() != state)
              {
                List<IBreakpoint> breakpoints = state.getStopBreakpoints();
                for (IBreakpoint bp : breakpoints)
                {
                  final BreakpointProperties props = bp.getBreakpointProperties();
                  try
                  {
                    IUserBreakpoint userBreakpoint = props.getUserBreakpoint();
                    if (userBreakpoint != null)
                    {
                      UserBreakpointProperties userProps = userBreakpoint.getUserBreakpointProperties();
                      if (userProps.contains(UserBreakpointProperties.ID_PROPERTY))
                      {
                        Integer breakpointId = (Integer)userProps.getProperty(UserBreakpointProperties.ID_PROPERTY);
                        if (breakpointId != null)
                        {
                          BreakpointModel model = ConnectionManager.getInstance().getBreakpointModel();
                          for (UXBreakpoint uxBreakpoint : model.listUXBreakpoints(controller))
                          {
                            Breakpoint engineBreakpoint = uxBreakpoint.getEngineBreakpoint();
                            // The engine ID read from the user breakpoint's ID property is matched
                            // against every UX breakpoint of this controller.
                            if ((engineBreakpoint != null) && (engineBreakpoint.getId() == breakpointId.intValue())) {
                              stoppedBreakpoints.add(uxBreakpoint);
                            }
                          }
                        }
                      }
                    }
                  }
                  catch (PropertyException localPropertyException) {}catch (DebugException localDebugException) {}
                }
              }
            }
          }
        }
      }
    }
    // Listeners in all three tiers get the event before any streamline action or resume below.
    queueEvent(controller, event, true);
    if (!stoppedBreakpoints.isEmpty())
    {
      for (final UXBreakpoint bp : stoppedBreakpoints) {
        try
        {
          // The first stopped breakpoint with START or STOP capture toggles streamline, resumes
          // the target and returns, so no update is marked. Other capture values fall through to
          // the next breakpoint.
          switch (bp.getStreamlineCapture())
          {
          case START: 
            StreamlineController.startStreamline();
            this.mController.getDebugService().resume();
            return;
          case STOP: 
            StreamlineController.stopStreamline();
            this.mController.getDebugService().resume();
            return;
          }
        }
        catch (DebugException exception)
        {
          DebuggerPlugin.log(exception);
        }
      }
      // When no breakpoint has capture, one update carries every stopped breakpoint.
      markDirty(stoppedBreakpoints);
      return;
    }
    if ((event instanceof RegisterWriteEvent)) {
      markDirty();
    } else if ((event instanceof MemoryWriteEvent)) {
      markDirty();
    } else if ((event instanceof ImageLoadedEvent)) {
      markDirty();
    } else if ((event instanceof ImageUnloadedEvent)) {
      markDirty();
    } else if ((event instanceof ResetEvent)) {
      markDirty();
    } else if ((event instanceof ExecutionContextRefreshEvent)) {
      markDirty();
    } else if ((event instanceof ExecutionStateChangedEvent))
    {
      ExecutionStateChangedEvent escEvent = (ExecutionStateChangedEvent)event;
      // A stop with a consistent state, or one that does not expect one, marks dirty once if any
      // context is stopped.
      if ((escEvent.expectingConsistentState()) && (!escEvent.isConsistentState())) {
        return;
      }
      for (IExecutionStatus state : escEvent.getExecutionContextExecutionStatuses()) {
        if (state.isStopped())
        {
          markDirty();
          return;
        }
      }
    }
  }
  
  /**
   * Does nothing on the calling thread except the ENGINE_CRITICAL tier. UI and NORMAL delivery
   * happen later, so callers must not expect those listeners to have run when this returns.
   */
  void queueEvent(final ConnectionController controller, final IEvent event, boolean queueEngineCriticalEvents)
  {
    if (queueEngineCriticalEvents) {
      fireEvents(controller, event, IDebuggerEventListener.Priority.ENGINE_CRITICAL);
    }
    PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
    {
      public void run()
      {
        PriorityEventSender.this.fireEvents(controller, event, IDebuggerEventListener.Priority.UI);
      }
    });
    // The shutdown check and execute share the executor lock with dispose, so no task is submitted
    // after shutdown; once disposed, NORMAL listeners are skipped.
    synchronized (this.mExecutor)
    {
      if (!this.mExecutor.isShutdown()) {
        this.mExecutor.execute(new Runnable()
        {
          public void run()
          {
            synchronized (PriorityEventSender.this.mExecutor)
            {
              PriorityEventSender.this.mThreadId = Thread.currentThread().getId();
            }
            PriorityEventSender.this.fireEvents(controller, event, IDebuggerEventListener.Priority.NORMAL);
          }
        });
      }
    }
    if ((event instanceof UpdateEvent))
    {
      final UpdateEvent updateEvent = (UpdateEvent)event;
      Set<UXBreakpoint> breakpoints = updateEvent.getBreakpoints();
      // If any breakpoint in the update has continue-after-break set, a new thread waits until the
      // update is complete and then resumes through the controller.
      boolean continueAfterBreak = false;
      if (breakpoints != null) {
        for (UXBreakpoint bp : breakpoints) {
          if (bp.getContinueAfterBreak()) {
            continueAfterBreak = true;
          }
        }
      }
      if (continueAfterBreak) {
        new Thread(new Runnable()
        {
          public void run()
          {
            updateEvent.waitForCompletion();
            controller.commands().resume();
          }
        }).start();
      }
    }
  }
  
  /**
   * Calls the public observeEvent(ConnectionController, X) overload, where X is the event's class
   * or its nearest superclass that has one. If none has one, the overload taking IEvent is used.
   */
  void fireEvents(ConnectionController controller, IEvent event, IDebuggerEventListener.Priority priority)
  {
    Object key = null;
    if ((event instanceof UpdateEvent)) {
      // The key taken here is released after this tier's listeners finish, so the update's work
      // count stays raised while they run.
      key = ((UpdateEvent)event).increment();
    }
    // Iterates over a copy, so listeners may register or deregister during delivery. Each
    // listener's exception is logged and the rest still run.
    for (IDebuggerEventListener listener : new ArrayList<>(this.listenerMap.get(priority))) {
      try
      {
        Method method = null;
        
        // Find the most specific observeEvent overload, walking up the event's class hierarchy
        Class<?> eventClass = event.getClass();
        while ((method == null) && (eventClass != null))
        {
          try
          {
            method = listener.getClass().getMethod("observeEvent", new Class[] { ConnectionController.class, eventClass });
          }
          catch (Exception localException) {}
          if (method == null) {
            // After Object, the interface IEvent is tried, since it is not on the superclass
            // chain. IEvent has no superclass, so the loop ends there. Only public methods are
            // found.
            eventClass = (eventClass == Object.class) ? IEvent.class : eventClass.getSuperclass();
          }
        }
        if (method != null) {
          method.invoke(listener, new Object[] { controller, event });
        }
      }
      catch (Exception exception)
      {
        DebuggerPlugin.log(exception);
      }
    }
    if ((event instanceof UpdateEvent)) {
      ((UpdateEvent)event).decrement(key);
    }
  }
  
  /**
   * Calls observeEvent directly, so the overload is chosen at compile time. When every listener is
   * done, one unit tagged msg is released on the event's manager.
   */
  void fireUpdateEvent(ConnectionController controller, UpdateEvent event, IDebuggerEventListener.Priority priority, String msg)
  {
    for (IDebuggerEventListener listener : new ArrayList<>(this.listenerMap.get(priority))) {
      try
      {
        listener.observeEvent(controller, event);
      }
      catch (Exception exception)
      {
        DebuggerPlugin.log(exception);
      }
    }
    event.getManager().decrement(msg);
  }
  
  public boolean isEventThread(Thread t)
  {
    synchronized (this.mExecutor)
    {
      // This is true only for the executor thread, and only after it has run at least one task.
      return (t != null) && (t.getId() == this.mThreadId);
    }
  }
  
  public void setController(ConnectionController controller)
  {
    this.mController = controller;
  }
  
  public void dispose()
  {
    synchronized (this.mExecutor)
    {
      this.mExecutor.shutdown();
    }
  }
  
  /**
   * A TimedUpdater is a scheduled task that takes the pending update, or makes an empty one, and
   * sends it through all three tiers.
   */
  class TimedUpdater
    implements Runnable
  {
    /**
     * The key is fixed for the updater's lifetime and passed on every scheduling call.
     */
    public final String mKey = Task.getNextUniqueKey();
    
    public TimedUpdater() {}
    
    public void run()
    {
      UpdateEvent event = null;
      event = PriorityEventSender.this.mUpdateEvent;
      PriorityEventSender.this.mUpdateEvent = null;
      if (event == null) {
        event = new UpdateEvent(new CountingWorkManager());
      }
      PriorityEventSender.this.queueEvent(PriorityEventSender.this.mController, event, true);
    }
  }
}
