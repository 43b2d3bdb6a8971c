/*
 * Shows a target's semihosting output and error streams in a line buffer control and sends typed,
 * pasted or dropped text to its input pipe. Two daemon StreamReaderThread instances poll the
 * output and error pipes, log the raw bytes and post each chunk to the UI thread through Appender.
 * Input from keyPressForwarded, pasteText or pasteFile ends in processCharacter, which writes each
 * character at once or gathers a line until newline. connectSemihostingPipes starts the readers
 * and sets the input mode. stopThreads, run on dispose or when the controller closes, stops the
 * readers and blocks further input.
 */
package com.belbelio.debugger.views.common;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ControllerState;
import com.belbelio.debugger.control.IControllerStateChangeListener;
import com.belbelio.debugger.control.ITargetPipesListener;
import com.belbelio.debugger.control.SemihostingPipes;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.layouts.FrameLayout;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.AbstractDropTarget;
import com.belbelio.debugger.util.ClipboardUtils;
import com.belbelio.debugger.util.GlobalActions;
import com.belbelio.debugger.views.control.actions.SemihostingWriteViewAction;
import com.belbelio.debugger.views.debugConsole.ClearConsoleAction;
import com.belbelio.debugger.views.debugConsole.LineBufferControl;
import com.belbelio.debugger.views.debugConsole.SaveConsoleAction;
import com.belbelio.debugger.views.debugConsole.ScrollLockAction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ResourceTransfer;

/**
 * Base class for pages with line buffer and semihosting connection
 */
public abstract class AbstractConsolePage extends DebuggerPage
    implements LineBufferControl.KeyLeach, ClearConsoleAction.IClearable, ITargetPipesListener
{
	
    
    /**
     * Carries one chunk of target output to the UI thread, where the line buffer control may be
     * touched; it is queued by append with Display.asyncExec.
     */
    class Appender implements Runnable
    {
    	private String mString;
    	private boolean mErrorStream;
    	Appender(String s, boolean errorStream)
    	{
    		mString = s;
    		mErrorStream = errorStream;
    	}
    	
		@Override
		public void run()
		{
			// Runs before the text is added so that, when the write action is set, the view is
			// brought to the front as output arrives.
			checkViewVisibility();
			if (mErrorStream)
			{
				mLineBufferControl.appendError(mString);
			}
			else
			{
				mLineBufferControl.append(mString);
			}
		}
    }
    
	/**
	 * Connection state change listener
	 */
    final class ConnectionListener implements IControllerStateChangeListener
    {
    	/* (non-Javadoc)
    	 * @see com.belbelio.debugger.control.IControllerStateChangeListener#controllerStateChanged(com.belbelio.debugger.control.ControllerState)
    	 */
    	public void controllerStateChanged(ControllerState state)
    	{
    		// Only a closed state matters here; stopThreads also clears mAcceptingInput, so
    		// canWrite returns false from then on.
    		if (state.isClosed())
    		{
    			if (mSemihostingPipes != null)
    			{
    				stopThreads();
    			}
    		}
    	}
    }

    /**
     * Polls a semihosting stream on its own daemon thread and forwards the data to the console.
     */
    class StreamReaderThread implements Runnable
    {
    	private InputStream mIn;
    	private boolean mErrorStream;
    	/**
    	 * Volatile because stop() is called from another thread and the polling loop must see the
    	 * change without synchronisation.
    	 */
    	volatile private boolean mStop = false;
    	
    	StreamReaderThread(InputStream in, boolean errorStream, String name)
    	{
    		mErrorStream = errorStream;
    		mIn = in;
    		// When the stream supports marks it is reset and re-marked before the thread starts;
    		// an IOException there is logged and reading still begins.
    		if (mIn.markSupported())
    		{
    			try
    			{
    				mIn.reset();
    				mIn.mark(0);
    			}
    			catch (IOException e)
    			{
    				DebuggerPlugin.log(e);
    				// no action on error
    			}
    		}
    		Thread thread = new Thread(this, name);
    		// Daemon so that a reader blocked in its poll loop does not keep the JVM alive.
    		thread.setDaemon(true);
    		thread.start();
    	}
    	
    	private void process(byte[] b)
    	{
    		// Bytes are converted with the platform default charset
    		String string = new String(b);
    		
    		append(string, mErrorStream);
    	}
    	
    	public void run()
    	{
    		try
			{
				// A chunk read returns true and the loop polls again at once; with no data it
				// sleeps 10 ms, so an idle pipe costs about one poll per 10 ms.
				while (!mStop)
				{
					boolean processed = processData();
					if (!processed)
					{
						try
						{
							Thread.sleep(10);
						}
						catch (InterruptedException e)
						{
							// no action on interrupted - sadly
						}
					}
				}
				// After stop() one more poll passes on bytes already buffered in the pipe, so
				// output written just before shutdown still reaches the console and the log.
				try
				{
					processData(); // final flush of data
				}
				catch (IOException e)
				{
					// no action - make sure return value error
					// does not cause an infinite loop at termination
				}
			}
			catch (IOException e)
			{
				// An IOException from read or log inside the loop ends the thread; it is logged
				// once here.
				DebuggerPlugin.log(e);
				// no action
			}
    	}
    	
    	/**
    	 * Reads exactly the bytes reported by available(), logs them and forwards them; returns
    	 * true only when something was read, which tells run() not to sleep.
    	 */
    	boolean processData() throws IOException
    	{
    		int len;
    		try
    		{
				len = mIn.available();
			}
			catch (IOException e)
			{
				// Pipe closed
				mStop = true;
				return false;
			}
    		if (len > 0)
    		{
    			byte[] b = new byte[len];
    			mIn.read(b);
    			log(b);
    			process(b);
    			return true;
    		}
    		else
    		{
    			return false;
    		}
    		
    	}
    	
    	public void stop()
    	{
    		mStop = true;
    	}
    }
    
	/**
	 * Encodes each completed input line before it goes to the input pipe and the log; characters
	 * above 127 are filtered out earlier, so buffered lines hold only ASCII.
	 */
	private Charset mCharset = Charset.forName("US-ASCII");
    
	private final IControllerStateChangeListener mConnectionListener = new ConnectionListener();
	
	protected ConnectionController mController;
	
    /**
     * Local echo of input; connectSemihostingPipes turns it off when the pipes report a remote
     * echo, so a character is not shown twice.
     */
    private boolean mEcho = true;
    
    /**
     * Holds the line being typed in line-buffered mode; it is null between lines and created on
     * the first character of the next line.
     */
    private StringBuilder mLineBuffer;

    protected LineBufferControl mLineBufferControl;
    
    /**
     * Taken from the pipes: true gathers a line until newline, false sends each character as it is
     * typed.
     */
    private boolean mLineBuffering = true;
    
    /**
     * Null until pipes are connected; canWrite requires it to be non-null.
     */
    SemihostingPipes mSemihostingPipes;
    
    private StreamReaderThread mErrorReader;
    
    private FileOutputStream mLogFile = null;

    /**
     * Writes bytes to the semihosting log file. mLogFile is shared by both reader threads and the
     * input path. When it is null it is fetched from the controller, which may return null again.
     */
    private void log(byte[] bytes) throws IOException
    {
        if (mLogFile == null)
        {
            mLogFile = mController.getSemihostingLogFile();
        }
        if (mLogFile != null)
        {
            mLogFile.write(bytes);
        }
    }
    
    private StreamReaderThread mOutReader;
   
    private SemihostingWriteViewAction mWriteAction;

	/**
     * Flag indicating whether the view is accepting input (used to disable 
     * console input field after target is closed)
     */
	private boolean mAcceptingInput = true;
	
	IAction mConsoleCopy;
	IAction mConsolePaste;
	IAction mConsoleSelectAll;
	IAction mSaveAsAction;
	IAction mClearAction;
	IAction mScrollLockAction;
	
    public AbstractConsolePage(UXContext context, DebuggerPagedView view)
    {
		super(context, view);
		mController = context.getController();
	}
    

    /**
     * Called from both reader threads; synchronized so chunks are queued one at a time.
     * warnOfContentChange runs even when no display is available.
     */
    synchronized void append(String s, boolean errorStream)
    {
    	Display display = PlatformUI.getWorkbench().getDisplay();
    	if (display != null)
    	{
    		display.asyncExec(new Appender(s, errorStream));
    	}
    	warnOfContentChange();
    }
    
	/*
	 * (non-Javadoc)
	 * @see com.belbelio.debugger.views.debugConsole.ClearConsoleAction.IClearable#clear()
	 */
	public void clear()
	{
		mLineBufferControl.clear();
		// The line buffer may be null between lines, so only a pending partial line is discarded.
		if (mLineBuffer != null)
			mLineBuffer.delete(0, mLineBuffer.length());
	}
	
    public void createPage(Composite parent)
    {
        // Order matters below: the line buffer control is created first because the actions, menus
        // and drop target all take it, and pipes are registered last so that
        // connectSemihostingPipes finds the control in place.
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new FrameLayout());
        
        GridDataFactory.fillDefaults()
        		.grab(true, true).applyTo(composite);
        
        mLineBufferControl = new LineBufferControl(composite);
        mLineBufferControl.setAutoHideScrollBars(true);
        mLineBufferControl.addKeyLeach(this);
        mLineBufferControl.setSemihostingInstance();

        mController.getState().addControllerStateChangeListener(mConnectionListener);
        makeActions();
        createToolBar();
        
        createViewMenu();
        createContextMenu();
        hookGlobalActions();
        
        setupDragAndDropSupport();
        registerControllerPipes();

    }

    /**
     * Routes the workbench Copy, Paste and Select All commands to this console's actions while the
     * page is active.
     */
    private void hookGlobalActions()
	{
		IActionBars bars = getSite().getActionBars();
		bars.setGlobalActionHandler(ActionFactory.COPY.getId(), mConsoleCopy);
		bars.setGlobalActionHandler(ActionFactory.PASTE.getId(), mConsolePaste);
		bars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), mConsoleSelectAll);
	}

    private void setupDragAndDropSupport()
    {
    	Transfer [] transfers = new Transfer [] {
    			FileTransfer.getInstance(), 
    			ResourceTransfer.getInstance(), 
    			TextTransfer.getInstance()
    	};
		DropTarget dropTarget = new DropTarget(mLineBufferControl, DND.DROP_COPY);
		dropTarget.setTransfer(transfers);
		dropTarget.addDropListener(new AbstractDropTarget(transfers, DND.DROP_COPY)
		{
			public void dragOver(DropTargetEvent event)
			{
				super.dragOver(event);
				// The drag cursor shows a copy only while the target is waiting for input;
				// otherwise the drop is refused.
				if (canWrite())
				{
					event.detail = DND.DROP_COPY;
				}
				else
				{
					event.detail = DND.DROP_NONE;
				}
			}
			
			/**
			 * Accept and process the drop
			 */
			public void drop(DropTargetEvent event)
			{
				if (FileTransfer.getInstance().isSupportedType(event.currentDataType))
				{
					String[] files = (String[]) event.data;
					if (files != null)
					{
						// Each dropped path is pasted in turn; pasteFile ignores paths that are
						// not regular files, such as directories.
						for (String filename : files)
						{
							 File file = new File(filename);
							 pasteFile(file);
						}
					}
				}
				else if (ResourceTransfer.getInstance().isSupportedType(event.currentDataType))
				{
					IResource[] resources = (IResource[]) event.data;
				
					for (IResource resource : resources)
					{
						if (resource instanceof IFile)
						{
							IFile ifile = (IFile)resource;
							// A workspace file with no local location is skipped.
							File file = ifile.getLocation() != null ? ifile.getLocation().toFile() : null;
							if (file != null)
								pasteFile(file);
						}						
					}
				}
				else if (TextTransfer.getInstance().isSupportedType(event.currentDataType) )
				{
					String str = (String) event.data;
					if (str != null && !str.isEmpty())
					{
						try
						{
							pasteText(str);
						}
						catch (IOException e)
						{
							DebuggerPlugin.log(e);
						}
					}
				}
			}
		});
	}


	/**
	 * Reads the file in chunks of up to 1024 characters with the platform default charset and
	 * passes each chunk to pasteText; canWrite is checked again for each chunk. The reader is
	 * always closed in the finally block.
	 */
	void pasteFile(File file)
	{
		if (file.isFile())
		{
			BufferedReader reader = null;
			try
			{
				reader = new BufferedReader(new FileReader(file));
				char[] buf = new char[1024];
				int len = reader.read(buf);
				
				while (len >= 0)
				{
					String buffer = String.copyValueOf(buf, 0, len);
					pasteText(buffer);
					len = reader.read(buf);
				}
							
			}
			catch (IOException e)
			{
				DebuggerPlugin.log(e);
			}
			finally
			{
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (IOException e)
					{
						// no action
					}
				}
			}
		}

	}

    private void makeActions()
    {
    	mConsoleCopy = GlobalActions.createAction(GlobalActions.TYPE.COPY, new Runnable(){
			public void run()
			{
				if (mLineBufferControl != null)
				{
					// Copies the selected text of the console, not the whole buffer; the action is
					// enabled only while a selection exists (see the listener below).
					String text = ((ITextSelection)mLineBufferControl.getSelection()).getText();
					ClipboardUtils.setClipboard(text);
				}
			}
    	});
    	mConsolePaste = GlobalActions.createAction(GlobalActions.TYPE.PASTE, new Runnable(){
			public void run()
			{
				// Sources are tried in order: clipboard files, then workspace resources, then
				// plain text. A stage returns only if it pasted at least one file, so a clipboard
				// holding only directories falls through to the text stage.
				if (canWrite())
				{
					String [] files = ClipboardUtils.getClipboardFileTransfers();
					if (files != null && files.length > 0)
					{
						boolean done = false;
						for (String filename : files)
						{
							File file = new File(filename);
							if (file.isFile())
							{
								pasteFile(file);
								done = true;
							}
						}
						if (done)
							return;
					}
					IResource [] resources = ClipboardUtils.getClipboardResourceTransfers();
					if (resources != null && resources.length > 0)
					{
						boolean done = false;
						for (IResource resource : resources)
						{
							if (resource instanceof IFile)
							{
								IFile ifile = (IFile)resource;
								File file = ifile.getLocation() != null ? ifile.getLocation().toFile() : null;
								if (file != null && file.isFile())
								{
									pasteFile(file);
									done = true;
								}
							}
						}
						if (done)
							return;
					}
					String str = ClipboardUtils.getClipboardText();
					if (str != null && !str.isEmpty())
					{
						try
						{
							pasteText(str);
						}
						catch (IOException e)
						{
							DebuggerPlugin.log(e);
						}
					}
				}
			}
    	});
    	mConsoleSelectAll = GlobalActions.createAction(GlobalActions.TYPE.SELECT_ALL, new Runnable(){
			public void run()
			{
				mLineBufferControl.selectAll();
			}
    	});
    	
        mSaveAsAction = new SaveConsoleAction(mLineBufferControl);

        mClearAction = new ClearConsoleAction(this);
        
        mScrollLockAction = new ScrollLockAction(mLineBufferControl);
        
        mLineBufferControl.addSelectionChangedListener(new ISelectionChangedListener(){

			public void selectionChanged(SelectionChangedEvent event)
			{
				// Keeps Copy disabled while nothing is selected.
				mConsoleCopy.setEnabled(!event.getSelection().isEmpty());
			}
        });
        boolean check = false;
        try
		{
			// Reads the "semihostingToFront" launch attribute; on error it stays false. The value
			// seeds the write action that checkViewVisibility queries.
			check = mController.getConfigurationData().getAttribute("semihostingToFront", false);
		}
		catch (CoreException e)
		{
			DebuggerPlugin.log(e);
			// leave check for view to default to false
		}
        mWriteAction = new SemihostingWriteViewAction(check);
    }
    
    private void createToolBar()
    {
    	IActionBars bars = getSite().getActionBars();
    	IToolBarManager mgr = bars.getToolBarManager();
    	
    	mgr.add(new Separator("Console Controls"));
        mgr.add(mSaveAsAction);
        mgr.add(mClearAction);
        mgr.add(mScrollLockAction);
    }
    
    void fillContextMenu(final IMenuManager mgr)
	{
		mgr.add(mConsoleCopy);
		mgr.add(mConsolePaste);
		mgr.add(new Separator());
		mgr.add(mConsoleSelectAll);
	}
    
    private void createContextMenu()
    {
    	MenuManager menuMgr = new MenuManager();
		// The menu is emptied each time it opens and rebuilt by fillContextMenu, so its contents
		// always come from the current actions.
		menuMgr.setRemoveAllWhenShown(true);

		menuMgr.addMenuListener(new IMenuListener()
		{
			public void menuAboutToShow(IMenuManager mgr)
			{
				fillContextMenu(mgr);
			}
		});
		Menu menu = menuMgr.createContextMenu(mLineBufferControl);
		mLineBufferControl.setMenu(menu);
		// Registered under the view identifier plus ".contextMenu" so that other contributions can
		// add items to this menu.
		getSite().registerContextMenu(getViewIdentifier() + ".contextMenu", menuMgr,	mLineBufferControl);
    }

    private void createViewMenu()
    {
    	IMenuManager mgr = getSite().getActionBars().getMenuManager();
    	mgr.add(mWriteAction);
    }

	
    /**
     * Brings the view to the front when the write action is set.
     */
    private void checkViewVisibility()
	{
		// Each workbench step may return null, for example when no window or page is active; then
		// nothing is shown.
		if (mWriteAction != null && mWriteAction.isSet())
		{
			IWorkbench workbench = PlatformUI.getWorkbench();
			if (workbench != null)
			{
				IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
				if (window != null)
				{
					IWorkbenchPage page = window.getActivePage();
					if (page != null)
					{
						try
						{
							page.showView(getViewIdentifier());
						}
						catch (PartInitException e)
						{
							DebuggerPlugin.log(e);
						}
					}
				}
			}
		}
	}

	/**
	 * @return view identifier ID
	 */
	protected abstract String getViewIdentifier();

	/**
	 * @return name to use as basename for threads associated with this view
	 */
	protected abstract String getThreadBasename();

	/*
     * (non-Javadoc)
     * @see org.eclipse.ui.part.Page#dispose()
     */
    public void dispose()
    {
    	// Readers are stopped and the state listener removed before the pipes are unregistered, so
    	// no late state change restarts work on a disposed page.
    	stopThreads();
    	
    	if (mConnectionListener != null)
    	{
    		mController.getState().removeControllerStateChangeListener(mConnectionListener);
    	}
    	
    	unregisterControllerPipes();
    	
        super.dispose();
        // The line buffer control is disposed after the page itself.
        if (mLineBufferControl != null)
        	mLineBufferControl.dispose();
    }

    
	public SemihostingPipes getSemihostingPipes()
    {
    	return mSemihostingPipes;
    }
    
	
	/**
	 * Consumes printable key presses as semihosting input; keys with no character ('\0') and
	 * characters above 127 are left for the control to handle as usual.
	 */
	public void keyPressForwarded(KeyEvent e)
	{
        // process key presses if we have opened semihosting pipes
    	if (canWrite())
        {
	        try
    		{
	            char character = e.character;
	            if (character != '\0')
	            {
	            	if (character == '\r')
	            		character = '\n';	// translate CR -> NL
	            	if (character > 127)
	            		return; 			// but this is not appropriate
	            	
	            	processCharacter(character);
					// Cancels the control's own handling; the character appears only through echo
					// in processCharacter.
					e.doit = false;
	            }
    		}
    		catch (IOException e1)
    		{
    			DebuggerPlugin.log(e1);
            	// Ignore
    		}
        }
	}


	/**
	 * @return whether input can currently be sent to the semihosting pipes
	 */
	public boolean canWrite()
	{
		// All three conditions must hold: input not blocked by stopThreads, pipes connected, and
		// the control marked as waiting for input.
		if (mAcceptingInput && mSemihostingPipes != null && mLineBufferControl.isWaitingForInput())
		{
			return true;
		}
		return false;
	}
	
	/**
	 * canWrite is checked once per call, so every character of one call is processed, even after a
	 * newline clears the control's waiting flag. For "ab\r\ncd" the CR becomes a newline, sending
	 * "ab\n"; the LF then sends a line holding only "\n", and "cd" stays in the line buffer.
	 */
	public void pasteText(String str) throws IOException
	{
		if (canWrite())
		{
			for (char character : str.toCharArray())
			{
				if (character != '\0')
	            {
	            	if (character == '\r')
	            		character = '\n';	// translate CR -> NL
	            	if (character > 127)
	            		continue; 			// but this is not appropriate
	            	
	            	processCharacter(character);
	            }
			}
		}
	}

	void processCharacter(char character) throws IOException
	{
		// Unbuffered mode writes, flushes and logs each character on its own, and skips the line
		// buffer entirely.
		if (!mLineBuffering)
		{
			mSemihostingPipes.getInputPipe().getOutputStream().write(character);
			// flush the stream to make sure pending input (like Ctrl-C) is actually injected into the pipe.
			mSemihostingPipes.getInputPipe().getOutputStream().flush();
			log(new byte[] { (byte) character });
		}
		else
		{
			if (mLineBuffer == null)
				mLineBuffer = new StringBuilder();
			
		    // Printable characters are buffered; of the control characters only backspace and
		    // newline are acted on.
		    if (character >= ' ')
		    	mLineBuffer.append(character);
		    else
		    {
		    	switch (character) {
					case '\b':
						{
							int len = mLineBuffer.length();
							if (len > 0)
							{
								mLineBuffer.deleteCharAt(len - 1);
							}
							else
							{
								// no action on empty buffer
								character = '\0';
							}
							break;
						}
					case '\n':
						mLineBuffer.append(character);		
						break;
					
					default:
						System.out.printf("char = 0x%02x\n", (int)character);
						break;
					}
		    }
			
			// A newline sends the whole buffered line with its newline. Typing "ab", backspace,
			// "c" and Enter sends "ac\n". The control then stops waiting for input and the buffer
			// is dropped so the next line starts empty.
			if (character == '\n')
			{
				mSemihostingPipes.getInputPipe().getOutputStream().write(mLineBuffer.toString().getBytes(mCharset));
				log(mLineBuffer.toString().getBytes(mCharset));
				mLineBufferControl.setWaitingForInput(false);
				mLineBuffer = null;
			}
		}
		// Echo covers backspace and newline too, so the display follows the edits made to the
		// buffered line.
		if (mEcho && character != '\0')
			mLineBufferControl.appendInput(String.valueOf(character));
	}
	
    public void setFocus()
    {
    }

    /**
     * Same pipes do nothing. Otherwise old readers are stopped and new ones named after
     * getThreadBasename with "[out]" or "[err]" are started. Null pipes clear the control and show
     * the not-enabled message, which needs createPage to have made the control.
     */
    public void connectSemihostingPipes(SemihostingPipes newPipes)
    {
    	if (newPipes != mSemihostingPipes)
    	{
    		if (mSemihostingPipes != null)
    		{
    			stopThreads();
    		}
    		
    		if (newPipes != null)
    		{
    			String thread = getThreadBasename();
		        mOutReader = new StreamReaderThread(newPipes.getOutputPipe().getInputStream(), false, thread + "[out]");
		        mErrorReader = new StreamReaderThread(newPipes.getErrorPipe().getInputStream(), true, thread + "[err]");
                mLineBuffering = newPipes.isLineBuffered();
                if (!mLineBuffering && mLineBufferControl != null)
                {
                	// In unbuffered mode nothing marks the end of a line, so the control is set to
                	// wait for input right away.
                	mLineBufferControl.setWaitingForInput(true);
                }
                mEcho = !newPipes.hasRemoteEcho();
                mAcceptingInput = true;
    		}
    		else
    		{
    			mLineBufferControl.clear();
    			append(getNotEnabledMessage(), false);
    		}
    		mSemihostingPipes = newPipes;
     	}
    }
    
    /**
	 * @return a suitable message to display when Semihosting is not enabled
	 */
	protected abstract String getNotEnabledMessage();


	/**
	 * Only asks the readers to stop and returns without waiting for them. Each reader finishes its
	 * current poll and a final flush before it ends.
	 */
	void stopThreads()
    {
        // Stop existing threads
        if (mErrorReader != null)
        {
        	mErrorReader.stop();
        	mErrorReader = null;
        }
        if (mOutReader != null)
        {
        	mOutReader.stop();
        	mOutReader = null;
        }
        // Disable input on threads stopping
        mAcceptingInput = false;
    }

	/**
	 * @param connection - the connection
	 * @param pipes - the pipes
	 */
	public void targetPipesCreated(ConnectionController connection, SemihostingPipes pipes)
	{
		// Pipe events for other controllers are ignored; the controller is compared by identity.
		if (connection == mController)
		{
			connectSemihostingPipes(pipes);
		}
	}
	
    @Override
	public void updateActionEnablement()
    {
    }
	
	protected abstract void registerControllerPipes();
	
	protected abstract void unregisterControllerPipes();
}
