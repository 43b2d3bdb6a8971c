package com.belbelio.debugger.util;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.service.ISourceLocation;
import com.belbelio.debug.service.address.descriptions.IAddressInformation;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.control.UXContextManager;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.debugger.views.common.Freezable;
import com.belbelio.debugger.views.common.ViewUtils;
import com.belbelio.eclipse.cdt.asmeditor.ARMAssemblerEditor;
import com.belbelio.eclipse.toolkit.plugin.ToolkitPlugin;
import com.belbelio.eclipse.toolkit.utility.io.FilePath;
import com.belbelio.eclipse.toolkit.utility.task.UITask;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.eclipse.cdt.internal.ui.editor.CEditor;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

public class DebuggerUtils
{
	/**
	 * Line separator used by the current UI platform
	 */
	public static final String NL = System.getProperty("line.separator");

	public static final IViewFilter UNFROZEN_FILTER = new UnfrozenFilter();

	/**
	 * Gets the IFile for the given host file.
	 *
	 * @param hostFile the host file to convert
	 * @return the IFile associated with the host, or {@code null} if not found in the workspace.
	 */
	public static IFile convertToIFile(File hostFile)
	{
		// One location can map to several workspace files, for example through linked resources;
		// only the first match is returned. If nothing matches, the array is empty and the result
		// is null.
		IFile[] fileArray = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(hostFile.toURI());
		return (fileArray.length > 0) ? fileArray[0] : null;
	}

	/**
	 * Concatenates the separate objects into a printable result.
	 *
	 * @param addr        the information to print about the address
	 * @param requestAddr the address requested (may be {@code null} if not available)
	 * @return a printable string containing the symbolic address, or the requested address if no
	 *         information is available
	 */
	public static String printAddressInformation(IAddressInformation addr,
	                                             IAddress requestAddr)
	{
		StringBuilder buff = new StringBuilder();
		// A present addr wins over requestAddr. If addr has no symbolic name the result is empty,
		// with no fallback to the raw address. Both null also gives "".
		if (addr != null || requestAddr != null)
		{
			if (addr == null)
			{
				buff.append(requestAddr);
			}
			else
			{
				String function = addr.getSymbolicAddress();
				if (function != null && !function.isEmpty()) buff.append(function);
			}
		}

		return buff.toString();
	}

	/**
	 * Concatenates the source data into the given string buffer for printing.
	 *
	 * @param buff    the string buffer to append
	 * @param srcData the data to print
	 */
	public static void appendSourceData(StringBuilder buff, ISourceLocation srcData)
	{
		if (buff == null || srcData == null) return;
		// Appends "file:line", for example "main.c:42", using the leaf name only.
		buff.append(getFileName(srcData)).append(":").append(srcData.getLineNumber());

	}

	private static String getFileName(ISourceLocation ls)
	{
		if (ls == null) return null;
		File f = null;
		f = ls.getFileName().getHostFile();
		// The host file name is preferred. The debug file name is used when no host file is known.
		if (f != null)
		{
			return FilePath.getLeafName(f.getName());
		}
		return FilePath.getLeafName(ls.getFileName().getDebugFile());
	}

	public static void showErrorDialog(Shell shell, String title, Exception e)
	{
		MessageDialog.openError(shell, title, formatThrowable(e));
	}

	public static void logStatusLineError(IWorkbenchPart part,
	                                      Exception e)
	{
		logStatusLineError(part, formatThrowable(e));
	}

	public static void logStatusLineError(IWorkbenchPart part,
	                                      String errorMessage)
	{
		final IStatusLineManager statusLine = findStatusLineManager(part);
		if (statusLine != null)
		{
			statusLine.setErrorMessage(errorMessage);
			// The message is cleared 5 seconds later. A newer error set within that window is
			// cleared by this earlier task as well.
			new UITask(new ErrorClearer(statusLine),
			           null).schedule(5L,
			                          TimeUnit.SECONDS);
		}
	}

	private static class ErrorClearer implements Runnable
	{
		private IStatusLineManager mStatusLine;
		public ErrorClearer(IStatusLineManager statusLine)
		{
			mStatusLine = statusLine;
		}

		@Override
		public void run()
		{
			mStatusLine.setErrorMessage(null);
		}
	}

	public static String formatThrowable(Throwable t)
	{
		Throwable throwable = t;
		// Peels off every ExecutionException layer. For example,
		// ExecutionException(ExecutionException(IOException("x"))) gives "x". The result is null
		// for null input or a null cause, and it can also be null when the message itself is null.
		while (throwable instanceof ExecutionException)
		{
			throwable = throwable.getCause();
		}

		if (throwable != null)
		{
			return throwable.getMessage();
		}

		return null;
	}

	public static void logStatusLineMessage(IWorkbenchPart part,
	                                        String message)
	{
		final IStatusLineManager statusLine = findStatusLineManager(part);
		if (statusLine != null) statusLine.setMessage(message);
	}

	private static IStatusLineManager findStatusLineManager(IWorkbenchPart part)
	{
		IStatusLineManager statusLine = null;

		// Parts that are neither editors nor views have no status line, and callers then do
		// nothing.
		if (part instanceof IEditorPart) statusLine = ((IEditorPart) part).getEditorSite().getActionBars()
		                                                                  .getStatusLineManager();
		else if (part instanceof IViewPart) statusLine = ((IViewPart) part).getViewSite().getActionBars()
		                                                                   .getStatusLineManager();

		return statusLine;
	}

	public static boolean isFrozen(Object control)
	{
		if (control instanceof Freezable)
		{
			return ((Freezable) control).isFrozen();
		}

		return false;
	}

	public static Collection<DebuggerPagedView> findOpenViews(final String  viewId,
	                                                          UXContext context,
	                                                          IViewFilter filter)
	{
		// The HashSet drops duplicates but loses the order produced by the sort.
		Collection<DebuggerPagedView> views = new HashSet<DebuggerPagedView>();

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		List<IViewReference> refs = ViewUtils.getViewRefrences(page, viewId);
		refs = ViewUtils.sort(refs);

		for (IViewReference ref : refs)
		{
			// getView(true) restores a view that has not been created yet.
			IViewPart view = ref.getView(true);
			if (view instanceof DebuggerPagedView)
			{
				DebuggerPagedView debuggerView = (DebuggerPagedView)view;

				// Accept any views bound to the passed-in context
				UXContext bound  = debuggerView.getBoundContext();
				// A null or default context accepts every view. Otherwise the bound context must
				// be the same instance.
				if (context == null || context.isDefaultContext() || bound == context)
				{
					if (filter == null || filter.matches(view))
					{
						views.add(debuggerView);
					}
				}
			}
		}

		return views;
	}

	/**
	 * Check if view is open, and if it is return it so it can be focused.
	 *
	 * If view is not found, try to create the view.
	 *
	 * @param viewId will find the first instance of the view with this viewId
	 * @param createIfNoneFound if true, will try to create a new view with this id
	 * @param showViewMode
	 *
	 * @return the view (existing or created) or <code>null</code> if none found and not
	 *         to be created, or created but view has another class
	 */
	public static DebuggerPagedView findAvailableView(final String  viewId,
	                                                  boolean       createIfNoneFound,
	                                                  final int     showViewMode,
	                                                  UXContext     context,
	                                                  IViewFilter   viewFilter)
	{
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		// Sorted so that "first" is deterministic across calls.
		List<IViewReference> refs = ViewUtils.getViewRefrences(page, viewId);
		refs = ViewUtils.sort(refs);

		for (IViewReference ref : refs)
		{
			IViewPart view = ref.getView(true);
			if (view instanceof DebuggerPagedView)
			{
				DebuggerPagedView debuggerView = (DebuggerPagedView)view;

				if (viewFilter != null && !viewFilter.matches(view)) continue;

				UXContext bound  = debuggerView.getBoundContext();
				// A null or default context accepts the first view that passes the filter.
				if (null != context && !context.isDefaultContext())
				{
					if (bound != context)
					{
						// A view bound to the default context is accepted only if its child
						// context of the matching kind is the requested one. Views bound to any
						// other context are skipped.
						if (bound.isDefaultContext())
						{
							// A view bound to the default context is accepted if its child context matches
							UXContext child = null;
							switch (debuggerView.getContextType())
							{
								case CONNECTION_ORIENTED:
									child = bound.getChildConnectionContext();
									if (child == context)
									{
										return showView(viewId,
										                showViewMode,
										                page, ref,
										                debuggerView);
									}
									continue;
								case EXECUTION_CONTEXT_ORIENTED:
									child = bound.getChildThreadContext();
									if (child == context)
									{
										return showView(viewId,
										                showViewMode,
										                page,
										                ref,
										                debuggerView);
									}
									continue;
								case BOTH:
									child = bound.getChildThreadOrConnectionContext();
									if (child == context)
									{
										return showView(viewId,
										                showViewMode,
										                page,
										                ref,
										                debuggerView);
									}
									continue;
							}
						}

						continue;
					}
				}

				return showView(viewId, showViewMode, page, ref, debuggerView);
			}
		}

		// None found: a new view is created and bound. If creation fails, the exception is logged
		// and null is returned.
		if (createIfNoneFound)
		{
			try
			{
				IViewPart view = ViewUtils.showView(viewId, showViewMode);
				if (view instanceof DebuggerPagedView)
				{
					DebuggerPagedView dpv = (DebuggerPagedView)view;

					// Bind the new view
					UXContextManager mgr = UXContextManager.getInstance();
					UXContext defCtx = mgr.getDefaultContext();

					switch (dpv.getContextType())
					{
						case CONNECTION_ORIENTED:
							// The new view is bound to the default context when no context was
							// requested or the request equals the default's current child of this
							// kind. Otherwise it is bound to the requested context itself.
							if (context == null || context == defCtx.getChildConnectionContext())
							{
								dpv.setBoundContext(defCtx);
							}
							else
							{
								dpv.setBoundContext(context);
							}
							break;
						case EXECUTION_CONTEXT_ORIENTED:
							if (context == null || context == defCtx.getChildThreadContext())
							{
								dpv.setBoundContext(defCtx);
							}
							else
							{
								dpv.setBoundContext(context);
							}
							break;
						case BOTH:
							if (context == null || context == defCtx.getChildThreadOrConnectionContext())
							{
								dpv.setBoundContext(defCtx);
							}
							else
							{
								dpv.setBoundContext(context);
							}
							break;
					}

					return dpv;
				}
			}
			catch (PartInitException e)
			{
				ToolkitPlugin.log(e);
			}
		}

		return null;
	}

	private static DebuggerPagedView showView(final String        viewId,
	                                          final int           showViewMode,
	                                          IWorkbenchPage      page,
	                                          IViewReference      ref,
	                                          DebuggerPagedView   view)
	{
		try
		{
			// Passing the reference's secondary id brings forward that particular instance rather
			// than creating another. On failure the error is logged and the view is still
			// returned.
			page.showView(viewId, ref.getSecondaryId(), showViewMode);
		}
		catch (PartInitException e)
		{
			ToolkitPlugin.log(e);
		}

		return view;
	}

	/**
	 * Extracts a {@link ISourceViewer} appropriate for the type of the given {@link IEditorPart}.
	 *
	 * @param part The editor part to be processed
	 * @return A {@link ISourceViewer} instance or <code>null</code>
	 */
	public static ISourceViewer getViewerFromEditorPart(IEditorPart part)
	{
		ISourceViewer viewer = null;
		// Only C and ARM assembler editors are recognised. Any other editor gives null.
		if (part instanceof CEditor)
		{
			viewer = ((CEditor)part).getViewer();
		}
		else if (part instanceof ARMAssemblerEditor)
		{
			viewer = ((ARMAssemblerEditor)part).getViewer();
		}

		return viewer;
	}

	/**
	 * Extracts a {@link IDocumentProvider} appropriate for the type of the given {@link IEditorPart}.
	 *
	 * @param part The editor part to be processed
	 * @return A {@link IDocumentProvider} instance or <code>null</code>
	 */
	public static IDocumentProvider getDocumentProviderFromEditorPart(IEditorPart part)
	{
		IDocumentProvider provider = null;
		if (part instanceof CEditor)
		{
			provider = ((CEditor)part).getDocumentProvider();
		}
		else if (part instanceof ITextEditor)
		{
			ITextEditor textEditor = (ITextEditor)part;
			provider = textEditor.getDocumentProvider();
		}

		return provider;
	}

	/**
	 * Replaces all line-separators in the given string with the local system's line-separator
	 * - as defined in the 'line.separator' property.
	 *
	 * @param data The string to be used as the base for the transformation
	 * @return The transformed string
	 */
	public static String platformFormat(String data)
	{
		if (null == data)
			return data;

		if (data.isEmpty())
			return data;

		// Since we can't know what the 'real' line-separator
		// used in the string is - we will replace both
		// known line separators with the current platform's!
		data = data.replace("\r\n", "\n");
		// This runs after the CRLF collapse, otherwise "\r\n" would become "\r" followed by the
		// separator. For example, "a\r\nb" becomes "a\nb", then "a" + separator + "b".
		data = data.replace("\n", System.getProperty("line.separator"));

		return data;
	}
}
