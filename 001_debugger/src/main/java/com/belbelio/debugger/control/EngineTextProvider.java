/*
 * Passes engine console text to listeners on its own background thread. It keeps the last
 * MAX_HISTORY messages, so a newly added listener first receives those. publishMessage puts a
 * message on the queue; run takes it off, records it in the history and delivers it to every
 * listener. dispose sets stopFlag, clears the queue and wakes the thread so that it ends. start
 * must be called before queued messages can reach anyone.
 */
package com.belbelio.debugger.control;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.ui.PlatformUI;

public class EngineTextProvider implements Runnable {

	/** Defines the number of console messages to remember in history. */
	private static final int MAX_HISTORY = 1000;

	/**
	 * Volatile because the worker thread reads it while dispose sets it from another thread.
	 */
	private volatile boolean stopFlag = false;

	/** Set of all listeners. */
	private HashSet<IEngineTextListener> mEngineTextListeners = new HashSet<IEngineTextListener>();
	private ConcurrentLinkedQueue<Message> mTextMessageQueue = new ConcurrentLinkedQueue<Message>();
	private ConcurrentLinkedQueue<Message> mTextMessageHistory = new ConcurrentLinkedQueue<Message>();

	public void start() {
		new Thread(this, "UX Engine Text Provider").start();
	}

	public void dispose() {

		synchronized (mEngineTextListeners) {
			mEngineTextListeners.clear();
		}
		mTextMessageHistory.clear();

		// Setting the flag under the queue monitor and calling notifyAll wakes run from its wait
		// so the loop can exit.
		synchronized (mTextMessageQueue) {
			stopFlag = true;
			mTextMessageQueue.clear();
			mTextMessageQueue.notifyAll();
		}

	}

	/**
	 * Replays the history while holding the same lock that live delivery uses, so the two never
	 * interleave.
	 */
	public void addEngineTextListener(IEngineTextListener listener) {
		if (stopFlag) return;

		synchronized (mEngineTextListeners) {
			mEngineTextListeners.add(listener);
			publishHistory(listener);
		}
	}

	public void removeEngineTextListener(IEngineTextListener listener) {
		synchronized (mEngineTextListeners) {
			mEngineTextListeners.remove(listener);
		}
	}

	public void publishMessage(final STD type, final String msg) {
		if (stopFlag) return;

		// Messages that arrive while the workbench is closing are dropped.
		if (PlatformUI.getWorkbench().isClosing()) {
			// we are closing, forget messages
			return;
		}

		synchronized (mTextMessageQueue) {
			mTextMessageQueue.offer(new Message(type, msg));
			mTextMessageQueue.notifyAll();
		}
	}

	/**
	 * The whole stack trace goes out as one ERR message; publishMessage still checks stopFlag.
	 */
	public void publishMessage(Throwable throwable) {
		if (PlatformUI.getWorkbench().isClosing()) {
			// we are closing, forget messages
			return;
		}

		StringWriter out = new StringWriter();
		throwable.printStackTrace(new PrintWriter(out));
		publishMessage(STD.ERR, out.toString());
	}

	@Override
	public void run() {

		while (!stopFlag) {
			Message msg = null;

			synchronized (mTextMessageQueue) {
				msg = mTextMessageQueue.poll();
				// Waits at most 1 s each time, so the stop flag is checked again even without a
				// notify.
				while (!stopFlag && msg == null) {
					try {
						mTextMessageQueue.wait(1000);
					} catch (InterruptedException e) {
					}
					msg = mTextMessageQueue.poll();
				}

				// The history is updated under the queue lock; delivery below runs after that lock
				// is released, so slow listeners do not block publishers.
				if (msg != null) addToHistory(msg);

			}

			if (msg != null) {
				processMessage(msg);
			}
		}
	}

	/**
	 * Drops the oldest messages first: with 1000 stored, one is removed before adding, so the size
	 * stays at MAX_HISTORY.
	 */
	private void addToHistory(Message msg) {
		if (stopFlag) return;

		// fix the size
		while (mTextMessageHistory.size() >= MAX_HISTORY)
			mTextMessageHistory.poll();

		mTextMessageHistory.add(msg);
	}

	private void publishHistory(IEngineTextListener listener) {
		for(Message msg : mTextMessageHistory) 
			sendMessage(msg, listener);		
	}

	private void processMessage(Message message) {
		synchronized (mEngineTextListeners) {
			for (IEngineTextListener listener : mEngineTextListeners)
				sendMessage(message, listener);
		}
	}

	private void sendMessage(final Message message, final IEngineTextListener listener) {
		listener.logLine(message.getType(), message.getText());
	}
}
