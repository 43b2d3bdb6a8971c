/*
 * Keeps a session's tracepoints, shows each one as a source annotation, saves them as XML in the
 * controller's configuration data and pushes them to the trace hardware. The constructor registers
 * for debugger events and controller state changes, then loads the saved points. Each update event
 * from its own controller starts sync() on another thread; sync() queues a Sync command, and that
 * command calls sync(IDebugService) to refresh each point and rebuild the start points, stop
 * points and triggers on the trace sources. Creating, removing or enabling a point fires a model
 * change, saves the XML and resyncs when connected.
 */
package com.belbelio.debugger.views.breakpoints;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.IARMCoreTraceSource;
import com.belbelio.debug.dtsl.ITraceCapture;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.api.CommandCancelledException;
import com.belbelio.debugger.api.events.IDebuggerEventListener;
import com.belbelio.debugger.api.events.UpdateEvent;
import com.belbelio.debugger.control.ConfigurationData;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ControllerState;
import com.belbelio.debugger.control.IControllerStateChangeListener;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.source.SourceAnnotations;
import com.belbelio.eclipse.toolkit.utility.io.XMLWriter;
import com.belbelio.eclipse.toolkit.utility.task.Task;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ConnectionTracepointState implements IDebuggerEventListener, IControllerStateChangeListener
{
	/**
	 * Runs sync(IDebugService) as a controller command so it gets the debug service; its result is
	 * true when at least one tracepoint reported a change during its own sync.
	 */
	public static class Sync extends AbstractDebugCommand<Boolean>
	{
		private final ConnectionTracepointState mState;

		public Sync(ConnectionTracepointState state)
		{
			super(false);
			setName("checking tracepoints");
			mState = state;
		}

		@Override
		protected Boolean execute() throws DebugException, NoConnection
		{
			return mState.sync(getService());
		}
	}

	private static final String TAG = "tracepoints";

	final ConnectionController mController;
	/**
	 * List order is insertion order; enableTracepoint moves a point to the end, and saveState
	 * writes points in this order.
	 */
	private List<UXTracepoint> mTracepoints = Collections.synchronizedList(new ArrayList<UXTracepoint>());
	private SourceAnnotations mSourceAnnotations;

	private final TracepointModel mModel;

	/**
	 * Stays null until the first sync(IDebugService), which fills it once with the sources that
	 * had trace start points at that time; it is not rebuilt afterwards.
	 */
	private ArrayList<IARMCoreTraceSource> mTraceSources = null;
	/**
	 * A set, so a capture device shared by several sources is stopped only once per sync.
	 */
	private HashSet<ITraceCapture> mTraceCaptureDevices;

	public ConnectionTracepointState(ConnectionController controller, TracepointModel model)
	{
		mController = controller;
		mModel = model;
		mSourceAnnotations = SourceAnnotations.getInstance(mController);
		mController.addDebuggerEventListener(this);
		mController.getState().addControllerStateChangeListener(this);
		readState();
	}

	@Override
	public Priority getPriority()
	{
		return Priority.NORMAL;
	}

	@Override
	public void observeEvent(ConnectionController controller, UpdateEvent event)
	{
		// Events from other controllers are ignored; sync() blocks on the command result, so it
		// runs on another thread rather than on the event thread.
		if (controller == mController)
		{
			Task.callOnAnotherThread(new Runnable()
			{
				@Override
				public void run()
				{
					sync();
				}
			});
		}
	}

	@Override
	public void controllerStateChanged(ControllerState controllerState)
	{
		// Each point is disconnected, and listeners are told of the change with false so the saved
		// XML is not rewritten.
		if (controllerState.isDisconnecting())
		{
			for (UXTracepoint point : mTracepoints)
			{
				point.disconnect();
			}

			modelChanged(false);
		}
	}

	void sync()
	{
		// With no trace captures there is no hardware to program, so the command is never queued.
		if (mController.getAllTraceCaptures().isEmpty()) { return; }

		try
		{
			if (mController.getPermissions().canUpdateCurrentThread())
			{
				// Blocks until the queued Sync command finishes; a true result notifies listeners
				// and saves the state.
				final Boolean dirty = mController.commands(false, false).execute(new Sync(this)).get();

				if (dirty)
				{
					modelChanged(true);
				}
			}
		}
		catch (InterruptedException exception)
		{
			DebuggerPlugin.log(exception);
		}
		catch (ExecutionException exception)
		{
			final Throwable cause = exception.getCause();

			// No log entry for a cancelled command or for a failure while still connected; a
			// failure is logged when it has no cause, or when it is not a cancellation and the
			// controller is disconnected.
			if (cause != null && (cause instanceof CommandCancelledException || mController.isConnected())) { return; }

			DebuggerPlugin.log(exception);
		}
	}

	public boolean sync(IDebugService debugService)
	{
		if (mTraceSources == null)
		{
			mTraceSources = new ArrayList<IARMCoreTraceSource>();
			mTraceCaptureDevices = new HashSet<ITraceCapture>();
			ArrayList<IARMCoreTraceSource> traceSourcesForCores = mController.getTraceSourcesForCores();
			for (IARMCoreTraceSource armCoreTraceSource : traceSourcesForCores)
			{
				if (armCoreTraceSource.hasTraceStartPoints())
				{
					ITraceCapture traceCapture = mController.getTraceCaptureForSource(armCoreTraceSource);
					mTraceCaptureDevices.add(traceCapture);
					mTraceSources.add(armCoreTraceSource);
				}
			}
		}

		// Only the per-point sync results set this; the hardware rebuild below does not affect the
		// return value.
		boolean modelChanged = false;
		for (UXTracepoint point : mTracepoints)
		{
			boolean updateAnnotation = point.sync(debugService);
			if (updateAnnotation)
			{
				modelChanged = true;
				updateAnnotation(point);
			}
		}

		try
		{
			// Captures are stopped before the sources are cleared; then every point deregisters
			// and registers again with all cached sources, so the hardware is rebuilt from
			// mTracepoints alone. A DTSLException ends the rebuild early and is only logged.
			for (ITraceCapture traceCapture : mTraceCaptureDevices)
			{
				traceCapture.stop();
			}
			for (IARMCoreTraceSource source : mTraceSources)
			{
				source.clearAllTraceStartPoints();
				source.clearAllTraceStopPoints();
				source.clearAllTriggers();
			}
			for (UXTracepoint point : mTracepoints)
			{
				point.deregisterWithSources();
				point.registerWithSources(mTraceSources);
				updateAnnotation(point);
			}
		}
		catch (DTSLException exception)
		{
			DebuggerPlugin.log(exception);
		}
		return modelChanged;
	}

	private void updateAnnotation(UXTracepoint point)
	{
		// The old annotation is removed first so the point ends up with one annotation;
		// addAnnotation adds nothing for a point with no file.
		mSourceAnnotations.removeAnnotationByKey(point);
		addAnnotation(point);
	}

	private void addAnnotation(UXTracepoint point)
	{
		if (point.getFile() != null)
		{
			mSourceAnnotations.setAnnotation(new TracepointAnnotation(point));
		}
	}

	public ConnectionController getController()
	{
		return mController;
	}

	/**
	 * @return a copy of the tracepoints
	 */
	public List<UXTracepoint> getTracepoints()
	{
		return new ArrayList<>(mTracepoints);
	}

	public UXTracepoint toggleTracepointOff(File file, int lineNumber)
	{
		// Only the first matching point is removed, even if several match the same file and line.
		UXTracepoint point = findFirst(file, lineNumber);
		if (point != null)
		{
			removeTracepoint(point);
		}
		return point;
	}

	public UXTracepoint toggleTracepointOff(IAddress address)
	{
		UXTracepoint point = findFirst(address);
		if (point != null)
		{
			removeTracepoint(point);
		}
		return point;
	}

	public void toggleTracepoint(File file, int lineNumber, UXPointObject.Type type)
	{
		UXTracepoint point = toggleTracepointOff(file, lineNumber);
		if (point == null || point.getType() != type)
		{
			createTracepoint(file, lineNumber, type);
		}
	}

	public void toggleTracepoint(IAddress address, UXPointObject.Type type)
	{
		UXTracepoint point = toggleTracepointOff(address);
		if (point == null || point.getType() != type)
		{
			createTracepoint(address, type);
		}
	}

	private void createTracepoint(File file, int lineNumber, UXPointObject.Type type)
	{
		UXTracepoint tracepoint = new UXTracepoint(mController, file, lineNumber, type, true);
		// The point is added and annotated before the change is fired, so listeners and the saved
		// XML already include it.
		mTracepoints.add(tracepoint);
		addAnnotation(tracepoint);
		modelChanged(true);
		if (mController.isConnected())
		{
			sync();
		}
	}

	private void createTracepoint(IAddress address, UXPointObject.Type type)
	{
		UXTracepoint tracepoint = new UXTracepoint(mController, address, type);
		mTracepoints.add(tracepoint);
		addAnnotation(tracepoint);
		modelChanged(true);
		if (mController.isConnected())
		{
			sync();
		}
	}

	public void removeTracepoint(UXTracepoint point)
	{
		mSourceAnnotations.removeAnnotationByKey(point);
		mTracepoints.remove(point);
		modelChanged(true);
		if (mController.isConnected())
		{
			sync();
		}
	}

	public void enableTracepoint(UXTracepoint point, boolean enable)
	{
		// Removing and adding again puts the point at the end of the list and adds it if it was
		// missing.
		mTracepoints.remove(point);
		mTracepoints.add(point);
		point.setEnabled(enable);
		updateAnnotation(point);

		modelChanged(true);
		if (mController.isConnected())
		{
			sync();
		}
	}

	private void modelChanged(boolean shouldSave)
	{
		// Listeners are always notified; the XML is written only when asked.
		mModel.fireBreakpointChangeEvent(mController);

		if (shouldSave)
		{
			saveState();
		}
	}

	public UXTracepoint findFirst(File file, int lineNumber)
	{
		for (UXTracepoint tracepoint : mTracepoints)
		{
			if (tracepoint.matches(file, lineNumber)) { return tracepoint; }
		}

		return null;
	}

	private UXTracepoint findFirst(IAddress address)
	{
		for (UXTracepoint tracepoint : mTracepoints)
		{
			if (tracepoint.matches(address)) { return tracepoint; }
		}

		return null;
	}

	private void saveState()
	{
		try
		{
			StringWriter stringWriter = new StringWriter();
			XMLWriter writer = new XMLWriter(stringWriter);
			writer.writeHeader();
			// The XML has one root element named by TAG that holds each point's own XML; it is
			// stored under the same TAG key that readState reads.
			writer.startTag(TAG);
			writer.finishTagEOL();

			for (UXTracepoint tracepoint : mTracepoints)
			{
				tracepoint.write(writer);
			}

			writer.endTagEOL(TAG, true);
			String xml = stringWriter.toString();

			final ConfigurationData configurationData = mController.getConfigurationData();
			configurationData.setAttribute(TAG, xml);
		}
		catch (CoreException exception)
		{
			DebuggerPlugin.log("Unable to save tracepoint state", exception);
		}
	}

	private void readState()
	{
		final ConfigurationData configurationData = mController.getConfigurationData();
		try
		{
			// A null default means no saved state, so nothing is loaded.
			String xml = configurationData.getAttribute(TAG, (String)null);
			if (xml != null)
			{
				StringReader stringReader = new StringReader(xml);
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// the saved state never contains a DTD, so reject one to avoid entity expansion
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				Document doc = factory.newDocumentBuilder().parse(new InputSource(stringReader));

				Element root = doc.getDocumentElement();
				root.normalize();
				NodeList nodes = root.getChildNodes();

				// Every child node is passed to UXTracepoint.read, and any node for which it
				// returns null is skipped.
				for (int i = 0, length = nodes.getLength(); i < length; ++i)
				{
					Node item = nodes.item(i);
					UXTracepoint tracepoint = UXTracepoint.read(mController, item);
					if (tracepoint != null)
					{
						mTracepoints.add(tracepoint);
						addAnnotation(tracepoint);
					}
				}
			}
		}
		catch (Exception exception)
		{
			DebuggerPlugin.log("Unable to load tracepoint state", exception);
		}
	}

	public ArrayList<UXTracepoint> findByAddress(IAddress address, int byteRange)
	{
		ArrayList<UXTracepoint> out = new ArrayList<UXTracepoint>();
		for (UXTracepoint tracepoint : mTracepoints)
		{
			// Every point matching within byteRange of the address is returned, in list order; the
			// result is empty, never null, when none match.
			if (tracepoint.matches(address, byteRange))
			{
				out.add(tracepoint);
			}
		}
		return out;
	}
}
