/*
 * Keeps one model of trace ranges per connection controller and keeps it in step with the core
 * trace sources. User ranges are saved as XML in the controller's configuration data and read back
 * when the model is built. Any change queues a Sync command on the controller's command queue,
 * which calls sync(IDebugService). That call discovers ranges already set on the sources, removes
 * ranges marked deleted, and re-registers every range after stopping trace. Deletion takes two
 * steps: delete only marks a range, and the next sync removes it through delete2. Listeners are
 * told of every add, change and removal.
 */
package com.belbelio.debugger.trace;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.IARMCoreTraceSource;
import com.belbelio.debug.dtsl.ITraceCapture;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.api.events.IDebuggerEventListener;
import com.belbelio.debugger.api.events.UpdateEvent;
import com.belbelio.debugger.control.ConfigurationData;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.ControllerIsDisposedException;
import com.belbelio.debugger.control.ControllerState;
import com.belbelio.debugger.control.IConnectionListener;
import com.belbelio.debugger.control.IControllerStateChangeListener;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.trace.TraceRangeModelListener.ChangeType;
import com.belbelio.eclipse.toolkit.utility.io.XMLWriter;
import com.belbelio.eclipse.toolkit.utility.task.Task;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class TraceRangeModel implements IDebuggerEventListener, IControllerStateChangeListener, IConnectionListener {

	/**
	 * Used both as the root element name of the saved XML and as the configuration attribute key
	 * it is stored under.
	 */
	final private static String TAG = "traceranges"; //$NON-NLS-1$

	private static final boolean DEBUG = false;

	/**
	 * Runs the model's sync on the controller's command queue, with the service supplied by
	 * getService.
	 */
	public static class Sync extends AbstractDebugCommand<Boolean> {

		private final TraceRangeModel mModel;

		public Sync(TraceRangeModel model) {
			super(/*escalate*/ false);
			this.mModel = model;
			this.setName("synchronizing trace ranges"); //$NON-NLS-1$
		}

		@Override
		protected Boolean execute() throws DebugException, NoConnection {
			return mModel.sync(getService());
		}
	}

	/**
	 * Holds one model per controller and is guarded by locking on itself; dispose removes the
	 * entry once the connection is disposed.
	 */
	private static HashMap<ConnectionController, TraceRangeModel> mMap = new HashMap<ConnectionController, TraceRangeModel>();

	private final ConnectionController mController;

	/**
	 * The disposed check happens before the map is consulted. Lookup and creation share one lock,
	 * so concurrent callers get the same instance. The constructor, with its state load and first
	 * sync, runs while that lock is held.
	 */
	public static TraceRangeModel getModel(ConnectionController controller) throws ControllerIsDisposedException
	{
		if(controller.isDisposed())
		{
			throw(new ControllerIsDisposedException());
		}
		synchronized (mMap) {
			TraceRangeModel model = mMap.get(controller);
			if(model == null)
			{
				model = new TraceRangeModel(controller);
				mMap.put(controller, model);
			}
			return(model);
		}
	}

	private HashSet<TraceRangeModelListener> mListeners = new HashSet<TraceRangeModelListener>();

	private final ArrayList<TraceRange> mRanges = new ArrayList<TraceRange>();

	/**
	 * Handed out by getNextOrder as a post-increment: the first call returns 0, the next 1.
	 */
	private int mOrder = 0;

	/**
	 * Stays null until the first sync, then is built once and reused; it holds only sources that
	 * report trace range support.
	 */
	private ArrayList<IARMCoreTraceSource> mTraceSources;

	private HashSet<ITraceCapture> mTraceCaptureDevices;

	/**
	 * Starts true so the first sync stops trace and registers every range. It is cleared only
	 * after re-registration succeeds, so a failed attempt is retried on the next sync.
	 */
	private boolean mUpdateTrace = true;

	/**
	 * Ranges are read from saved state before the first sync so they are registered in that sync.
	 */
	public TraceRangeModel(ConnectionController controller)
	{
		this.mController = controller;

		mController.addDebuggerEventListener(this);

		ConnectionManager.getInstance().addConnectionListener(this);

		ControllerState state = mController.getState();
		state.addControllerStateChangeListener(this);

		readState();

		tryToSync();
	}

	/**
	 * When trace cannot be read, changes stay pending in the model until a later sync is allowed.
	 */
	private void tryToSync() {

		if(mController.getPermissions().canReadTrace())
		{
			sync();
		}

	}

	/**
	 * Nonuser ranges are skipped because sync finds them again on the sources. A save failure is
	 * only logged.
	 */
	private void saveState()
	{
		try {
			StringWriter stringWriter = new StringWriter();
			XMLWriter writer = new XMLWriter(stringWriter);
			writer.writeHeader();
			writer.startTag(TAG);
			writer.finishTagEOL();
			for(TraceRange range : mRanges)
			{
				if(range.isNonuser())
				{
					continue;
				}
				range.write(writer);
			}
			writer.endTagEOL(TAG, true);

			String xml = stringWriter.toString();

			ConfigurationData configurationData = mController.getConfigurationData();
			configurationData.setAttribute(TAG, xml);
		}catch (CoreException e1) {
			DebuggerPlugin.log("Unable to save tracepoint state", e1);
		}
	}

	/**
	 * Each child node of the root is passed to TraceRange.read, and nodes for which it returns
	 * null are skipped. Any exception is logged, and ranges added before it stay in the list.
	 */
	private void readState()
	{
		ConfigurationData configurationData = mController.getConfigurationData();
		try {
			String xml = configurationData.getAttribute(TAG, (String)null);

			if(xml != null)
			{
				StringReader stringReader = new StringReader(xml);
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// the stored state never needs a DOCTYPE, so refuse entity declarations
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(new InputSource(stringReader));

				Element root = doc.getDocumentElement();
				// Merges adjacent text nodes so each text run reaches TraceRange.read as one node.
				root.normalize();
				NodeList childNodes = root.getChildNodes();
				int len = childNodes.getLength();
				for(int i = 0; i < len ; ++i)
				{
					Node node = childNodes.item(i);
					TraceRange tracepoint = TraceRange.read(this,node);
					if(tracepoint != null)
					{
						mRanges.add(tracepoint);
					}
				}

			}
		}catch (Exception e) {
			DebuggerPlugin.log("Unable to load trace ranges,", e);
		}
	}

	/**
	 * Only events for this model's controller count. sync blocks until the command finishes, so it
	 * runs on another thread.
	 */
	@Override
	public void observeEvent(final ConnectionController controller, UpdateEvent event) {

		if(controller == mController)
		{
			Task.callOnAnotherThread(new Runnable(){

				@Override
				public void run() {
					sync();

				}});
		}
	}

	@Override
	public Priority getPriority() {
		return Priority.NORMAL;
	}

	/**
	 * Queues the Sync command and waits for it, then reports every range as modified. If the wait
	 * is interrupted or the command fails, the error is swallowed and no listener is told.
	 */
	void sync()
	{
		try {
			mController.commands(false, true).execute(new Sync(TraceRangeModel.this)).get();

			for(TraceRange range : copyRanges())
			{
				notifyListeners(ChangeType.RANGE_MODIFIED,range);
			}
		} catch (InterruptedException | ExecutionException e) {
		}

	}

	/**
	 * Iterates a snapshot, so listeners may change the range list while they are being notified.
	 */
	@Override
	public void controllerStateChanged(ControllerState controllerState) {
		if(controllerState.isDisconnecting())
		{
			for(TraceRange range: copyRanges())
			{
				range.disconnect();
				notifyListeners(ChangeType.RANGE_MODIFIED,range);
			}
		}
		else if(controllerState.isConnecting())
		{
			for(TraceRange range: copyRanges())
			{
				range.reconnect();
				notifyListeners(ChangeType.RANGE_MODIFIED,range);
			}
		}
	}

	public void addTraceRangeModelListener(
			TraceRangeModelListener traceRangeModelListener) {
		synchronized (mListeners) {
			mListeners.add(traceRangeModelListener);
		}
	}

	/**
	 * Only marks the range; the next sync removes it through delete2. While trace cannot be read,
	 * the range stays in the list marked DELETED.
	 */
	public void delete(TraceRange range) {

		range.setStatus(TraceStatus.DELETED);

		notifyListeners(ChangeType.RANGE_MODIFIED, range);

		mUpdateTrace = true;
		tryToSync();
	}

	public void delete2(TraceRange range) {

		synchronized (mRanges) {
			mRanges.remove(range);
		}

		saveState();

		notifyListeners(ChangeType.RANGE_DELETED, range);

	}

	public ConnectionController getController() {
		return mController;
	}

	/**
	 * A snapshot taken under the lock, so callers can iterate without holding it while other
	 * threads add or remove ranges.
	 */
	public ArrayList<TraceRange> copyRanges() {
		ArrayList<TraceRange> copy = null;
		synchronized (mRanges) {
			copy = new ArrayList<TraceRange>(this.mRanges);
		}
		return copy;
	}

	/**
	 * Orders by TraceRange's natural ordering, which sets the order ranges register in. Ranges
	 * that compare equal collapse into one entry.
	 */
	private TreeSet<TraceRange> sortedRanges() {
		TreeSet<TraceRange> copy = null;
		synchronized (mRanges) {
			 copy = new TreeSet<TraceRange>(this.mRanges);
		}
		return copy;
	}

	public TraceRange newRange() {
		TraceRange newRange = new TraceRange(this);

		synchronized (mRanges) {
			mRanges.add(newRange);
		}


		notifyListeners(ChangeType.RANGE_ADDED, newRange);

		mUpdateTrace = true;
		tryToSync();

		return newRange;
	}

	public int getNextOrder() {
		return mOrder++;
	}

	/**
	 * Callbacks run synchronously on the caller's thread while the listener lock is held.
	 */
	private void notifyListeners(ChangeType changeType, TraceRange traceRange) {

		synchronized (mListeners) {
			for(TraceRangeModelListener l : mListeners)
			{
				l.TraceModelChanged(this,traceRange,changeType);
			}
		}
	}

	/**
	 * OR-ing keeps a pending update from being cleared by a change that left the expressions
	 * unchanged.
	 */
	public void rangeModified(TraceRange range, boolean expressionsChanged) {
		saveState();
		notifyListeners(ChangeType.RANGE_MODIFIED, range);
		mUpdateTrace |= expressionsChanged;
		tryToSync();
	}

	public void removeTraceRangeModelListener(
			TraceRangeModelListener traceRangeModelListener) {
		synchronized (mListeners) {
			mListeners.remove(traceRangeModelListener);
		}
	}

	/**
	 * For example, 0x1000 gives "0x00001000" and 0x100000000 gives "0x0000000100000000". The int
	 * cast is harmless for values with bit 31 set, because %X prints a negative int as unsigned:
	 * 0x80000000 gives "0x80000000".
	 */
	private static String convertLongToHex(long ul)
	{
		String hex = null;

		/*
		 * If all the bits fit in 32 bits then we should print it as a 32-bit
		 * value, but if it does not fit as a 32 bit value then it should
		 * be converted as 64 bit.
		 */

		if( (ul & 0xFFFFFFFF00000000L) == 0 )
		{
			int i = (int)ul;
			hex = String.format("0x%08X", i); //$NON-NLS-1$
		}
		else
		{
			hex = String.format("0x%016X", ul); //$NON-NLS-1$
		}
		return hex;
	}

	/**
	 * Ranges that are deleted are removed first. Ranges that are disconnected or disabled stop the
	 * capture devices and deregister. Source range IDs that match no known range are then adopted.
	 * Finally, when an update is pending, trace stops and every range registers again in sorted
	 * order. The method always returns false.
	 */
	public boolean sync(IDebugService service)
	{
		if(mTraceSources == null)
		{
			mTraceSources = new ArrayList<IARMCoreTraceSource>();

			mTraceCaptureDevices =   new HashSet<ITraceCapture>();

			ArrayList<IARMCoreTraceSource> traceSources = mController.getTraceSourcesForCores();
			for(IARMCoreTraceSource source: traceSources)
			{
				if(!source.hasTraceRanges())
				{
					continue;
				}
				ITraceCapture capture = mController.getTraceCaptureForSource(source);
				mTraceCaptureDevices.add(capture);
				mTraceSources.add(source);
			}
		}

		IExecutionContext execContext = mController.getCurrentExecutionContext();

		for(TraceRange range: copyRanges())
		{
			TraceStatus status = range.getStatus();

			if(status == TraceStatus.DELETED)
			{
				delete2(range);
			}

			// Expression evaluation can itself require re-registration, for instance when an
			// address expression now resolves differently.
			mUpdateTrace |= range.evaluateExpressions(service,execContext);

			if(range.getStatus() != TraceStatus.CONNECTED || !range.isEnabled())
			{
				try {
					mController.getTraceController().stopTraces(mTraceCaptureDevices);
					range.deregisterWithSources();
				} catch (DTSLException e) {
					DebuggerPlugin.log(e);
				}

			}

		}

		for(IARMCoreTraceSource source: mTraceSources)
		{
			Collection<Integer> ids = source.getTraceRangeIDs();

			for(Integer id: ids)
			{
				int index = id.intValue();

				// A range already bound to this source and index needs nothing more; otherwise it
				// is matched by its hex start and end text.
				TraceRange range = findRange(source,index);

				if(range == null)
				{
					try {
						long start = source.getTraceRangeStart(index);
						long end = source.getTraceRangeEnd(index);
						String startStr = convertLongToHex(start);
						String endStr = convertLongToHex(end);

						range = findRange(startStr,endStr);

						// A range with matching addresses that already holds this source describes
						// a different slot on it, so a new nonuser range is created rather than
						// reused.
						if(range != null && range.hasSource(source))
						{
							range = null;
						}

						if(range == null)
						{
							range = new TraceRange(this,startStr,endStr,true);
							range.setNonuser(true);
							synchronized (mRanges) {
							mRanges.add(range);
							}

							range.evaluateExpressions(service,execContext);

							notifyListeners(ChangeType.RANGE_ADDED, range);
						}

						// Binds the found or new range to this slot and marks it CONNECTED, so the
						// check in the earlier loop leaves it registered.
						range.addSourceID(source,index);
						range.setStatus(TraceStatus.CONNECTED);

					} catch (DTSLException e) {
						DebuggerPlugin.log(e);
					}
				}
			}
		}

		if(mUpdateTrace)
		{
			try {
				mController.getTraceController().stopTraces(mTraceCaptureDevices);

				for(TraceRange range: sortedRanges())
				{
					range.registerWithSources(mTraceSources);
				}
				mUpdateTrace = false;
			} catch (DTSLException e) {
				DebuggerPlugin.log(e);
			}
		}

		return false;
	}

	/**
	 * Returns the first match in list order, or null.
	 */
	private TraceRange findRange(String startExpression, String endExpression) {

		 for(TraceRange range :  copyRanges())
		 {
			 if(range.matches(startExpression,endExpression))
			 {
				 return range;
			 }
		 }
		 return null;
	}

	private TraceRange findRange(IARMCoreTraceSource source, int index) {
		 for(TraceRange range :  copyRanges())
		 {
			 if(range.matches(source,index))
			 {
				 return range;
			 }
		 }
		 return null;
	}

	/**
	 * Prints each source's range slots with 8-digit hex addresses; it returns after the heading
	 * when sources have not been discovered yet.
	 */
	private void debugDumpTraceRanges()
	{
		System.out.printf("Trace Ranges for %s\n",mController.getName()); //$NON-NLS-1$

		if(mTraceSources == null)
		{
			return;
		}

		for(IARMCoreTraceSource source: mTraceSources)
		{

			System.out.printf("Trace Source: %s\n",source.getName()); //$NON-NLS-1$

			try {

				Collection<Integer> ids = source.getTraceRangeIDs();

				for(int id: ids)
				{
					long start = source.getTraceRangeStart(id);
					long end = source.getTraceRangeEnd(id);
					System.out.printf("#%d Start:0x%08X End:0x%08X\n",id,start,end); //$NON-NLS-1$
				}
			} catch (DTSLException e) {
				DebuggerPlugin.log(e);
			}

		}
	}

	/**
	 * Removing the map entry means a later getModel for the same controller builds a fresh model.
	 */
	private void dispose() {

		synchronized (mMap) {
			mMap.remove(mController);
		}
		ConnectionManager.getInstance().removeConnectionListener(this);

		mListeners.clear();

	}

	@Override
	public void connectionCreated(ConnectionController connection) {
		/* empty */
	}

	@Override
	public void connectionDisposed(ConnectionController connection) {
		if(mController == connection)
		{
			dispose();
		}
	}

	@Override
	public void connectionModified(ConnectionController connection) {
		/* empty */
	}

	@Override
	public void currentConnectionChanged(ConnectionController previous, ConnectionController next) {
		/* empty */
	}

}
