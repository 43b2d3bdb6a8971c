/*
 * Records each line sent to a connection's stdin, keeping one history per ConnectionController and
 * passing every new line on to registered history listeners. A static map holds one instance per
 * controller. getHistory creates an instance on demand. initialize adds a connection listener
 * once, so new connections get a history at once and disposed ones are dropped from the map. Each
 * instance subscribes to engine text in its constructor. logLine keeps only STD.IN lines and posts
 * the append to the SWT display thread, so additions to the list and listener callbacks run on
 * that thread.
 */
package com.belbelio.debugger.views.history;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.IConnectionListener;
import com.belbelio.debugger.control.IEngineTextListener;
import com.belbelio.debugger.control.STD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.eclipse.swt.widgets.Display;

/**
 * Keeps track of what is typed through the command prompt.
 * 
 * Keeps a record of the stdin text input.
 */

public class DebugCommandHistory implements IEngineTextListener {
	public interface IHistoryListener {
		void appendCommand(final String command);
	}

	/**
	 * Set once by initialize; while it is null, no connection listener has been added yet.
	 */
	private static IConnectionListener LISTENER;
	/**
	 * Keyed by controller; entries are added by getHistory and removed when the connection is
	 * disposed.
	 */
	private static HashMap<ConnectionController, DebugCommandHistory> MAP = new HashMap<>();

	private ConnectionController mController;
	private ArrayList<String> mList;

	/**
	 * Guarded by locking the set itself, both here and while logLine calls appendCommand on each
	 * listener.
	 */
	private HashSet<IHistoryListener> mListeners = new HashSet<>();

	public void addHistoryListener(IHistoryListener listener) {
		synchronized (mListeners) {
			mListeners.add(listener);
		}
	}

	public void removeHistoryListener(IHistoryListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	/**
	 * Calls initialize first so the connection listener exists before any history is made. It then
	 * returns the stored instance or creates and stores one, so repeated calls for the same
	 * controller return the same object.
	 */
	static DebugCommandHistory getHistory(ConnectionController controller) {
		initialize();
		
		DebugCommandHistory h = MAP.get(controller);
		
		if (h==null){
			h=new DebugCommandHistory(controller);
			MAP.put(controller,h);
		}

		return h;
	}
	
	public static synchronized void initialize(){
		if (LISTENER==null){
			LISTENER = new IConnectionListener(){

				@Override
				public void connectionCreated(ConnectionController controller) {
					getHistory(controller);
				}

				@Override
				public void connectionModified(ConnectionController controller) {
				}

				@Override
				public void connectionDisposed(ConnectionController controller) {
					// Once the entry is removed, a later getHistory for the same controller starts
					// a new, empty history.
					MAP.remove(controller);
				}

				@Override
				public void currentConnectionChanged(ConnectionController old,
						ConnectionController newc) {
				}
			
			};
			ConnectionManager.getInstance().addConnectionListener(LISTENER);
		}
	}
	
	private DebugCommandHistory(ConnectionController controller){
		mController = controller;
		mController.addEngineTextListener(this);
		mList = new ArrayList<String>();
	}

	/**
	 * Returns the live list, not a copy; HistoryPage iterates it to prefill its view.
	 */
	public ArrayList<String> getList() {
		return mList;
	}

	@Override
	public void logLine(STD std, final String line) {
		// Only stdin lines are recorded; text on other streams is ignored.
		if (std==STD.IN){
			// The line is appended later on the UI thread, so listeners that update widgets can be
			// called directly.
			Display.getDefault().asyncExec(new Runnable(){
				@Override
				public void run() {
					mList.add(line);
					synchronized (mListeners) {
						for (final IHistoryListener listener : mListeners) {
							listener.appendCommand(line);
						}
					}
				}
			});
		}
	}
}
