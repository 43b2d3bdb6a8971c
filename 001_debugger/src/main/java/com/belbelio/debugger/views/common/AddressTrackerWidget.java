/*
 * Builds a navigation bar for an address/range pair: a toolbar with home, back, forward and a
 * history drop-down, followed by an address field and a size field. Pressing Enter passes both
 * field texts to the AddressTracker through updateExpression, and updateText copies the tracker's
 * current item back into the fields. The content-assist key is whichever key the workbench binds
 * to the proposals command, and it is re-read whenever the bindings change. Completions list core
 * register names and the controller's symbols. A custom paste action prefers structured clipboard
 * data over plain text, and subclasses supply drag and drop from the constructor.
 */
package com.belbelio.debugger.views.common;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.service.registers.IRegisterValueService;
import com.belbelio.debug.service.registers.RegisterGroup;
import com.belbelio.debug.service.registers.RegisterValue;
import com.belbelio.debug.service.symbols.IServiceSymbol;
import com.belbelio.debug.service.symbols.IServiceSymbol.SymbolKind;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.ClipboardUtils;
import com.belbelio.debugger.util.IMemoryRange;
import com.belbelio.debugger.util.Overlay;
import com.belbelio.debugger.util.SharedImages;
import com.belbelio.debugger.util.TextActionHandler;
import com.belbelio.debugger.views.common.AddressTracker.HistoryItem;
import com.belbelio.debugger.views.common.outline.NodeTransferObject;
import com.belbelio.debugger.views.debugConsole.AutocompletePopup;
import com.belbelio.debugger.views.debugConsole.Autocompleter;
import com.belbelio.debugger.views.memory.MemorySelectionBlock;
import com.belbelio.debugger.views.symbols.functions.SymbolTransfer;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.ValidatingText;
import com.belbelio.util.Tuple;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.bindings.BindingManagerEvent;
import org.eclipse.jface.bindings.IBindingManagerListener;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

/**
 * The widget registers itself as the key, traverse and modify listener of both text fields, so
 * each handler must first work out which field raised the event.
 */
public abstract class AddressTrackerWidget extends Composite implements ModifyListener, DisposeListener, KeyListener, TraverseListener, IBindingManagerListener {
	/**
	 * The command id is looked up in the binding service to find the key sequence that opens the
	 * completion popup.
	 */
	private static final String CONTENT_ASSIST_COMMAND = "org.eclipse.ui.edit.text.contentAssist.proposals"; //$NON-NLS-1$
	
	/**
	 * Paste for the address field tries three sources in order: the local clipboard selection,
	 * node transfer objects, then plain text. The first source that yields something is inserted
	 * at the caret and the remaining sources are skipped.
	 */
	class AddressPasteAction extends Action {
		@Override
		public void run() {
			ISelection sel = ClipboardUtils.getClipboardLocalSelection();
			
			if(sel instanceof IStructuredSelection) {
				IStructuredSelection struct = (IStructuredSelection)sel;
				
				// The loop skips elements of unrecognised types and returns after inserting the
				// first recognised one, so a multi-element selection contributes one value.
				for(Object obj : struct.toList()) {
					if (obj instanceof ICElement) {
						mAddressTextWidget.insert(((ICElement) obj).getElementName());
						return;
					}
					
					if(obj instanceof SymbolTransfer) {
						mAddressTextWidget.insert(((SymbolTransfer)obj).getExpression());
						return;
					} 
					
					if (obj instanceof IMemoryRange) {
						mAddressTextWidget.insert(((IMemoryRange) obj).getAddress().toString()); 
						return;
					}
					
					if (obj instanceof MemorySelectionBlock) {
						mAddressTextWidget.insert(((MemorySelectionBlock) obj).getAddress().toString());
						return;
					}
				}
			}
			
			// This is reached only when no element of the local selection matched one of the four
			// types above.
			NodeTransferObject[] nodes = ClipboardUtils.getClipboardNodeTransfers();
			
			if (nodes != null && nodes.length > 0) {
				// Any non-empty node array counts as handled, so plain clipboard text is not
				// pasted even when the first node is not an expression and nothing gets inserted.
				if (dropNodeTransferObjects(nodes)) {
					return;
				}
			}
			
			String text = ClipboardUtils.getClipboardText();
			
			if (text == null || text.isEmpty()) {
				return;
			}
			
			mAddressTextWidget.insert(text);
		}
		
		/**
		 * The event is ignored, so keyboard and menu invocations behave the same as run.
		 */
		@Override
		public void runWithEvent(Event event) {
			run();
		}
		
		/**
		 * Only the first node is used, and its expression is inserted only when it reports being
		 * an expression. The return value tells run whether to stop before the text fallback.
		 */
		protected boolean dropNodeTransferObjects(NodeTransferObject[] nodes) {
			if (nodes != null && nodes.length > 0) {
				NodeTransferObject node = nodes[0];
				if (node.isExpression()) {
					mAddressTextWidget.insert(node.getExpression());
				}
				
				return true;
			}
			
			return false;
			
		}

		/**
		 * Checks the same sources as run to decide whether paste is offered. For node transfers it
		 * additionally requires the first node to be an expression.
		 */
		@Override
		public boolean isHandled() {
			ISelection sel = ClipboardUtils.getClipboardLocalSelection();
			
			if(sel instanceof IStructuredSelection) {
				IStructuredSelection struct = (IStructuredSelection)sel;
				
				for(Object obj : struct.toList()) {
					if (obj instanceof ICElement) {
						return true;
					}
					if(obj instanceof SymbolTransfer) {
						return true;
					} 
					
					if (obj instanceof IMemoryRange) {
						return true;
					}
					
					if (obj instanceof MemorySelectionBlock) {
						return true;
					}
				}
			}
			
			NodeTransferObject[] nodes = ClipboardUtils.getClipboardNodeTransfers();
			
			if (nodes != null && nodes.length > 0) {
				if (nodes[0].isExpression()) {
					return true;
				}
			}
			
			String text = ClipboardUtils.getClipboardText();
			
			if (text != null && !text.isEmpty()) {
				return true;
			}
			
			return false;
		}
	}

	private ValidatingText mAddressField;
	private ValidatingText mSizeField;
	
	private ToolItem mHomeButton;
	private ToolItem mBackButton;
	private ToolItem mForwardButton;
	/**
	 * The history drop-down button is package-visible, unlike the other buttons.
	 */
	ToolItem mHistoryButton;
	
	/**
	 * The tracker owns the navigation state (history, current index, defaults). This widget only
	 * forwards user actions to it and disposes it along with itself.
	 */
	AddressTracker mTracker;
	private String mAddressText;
	private String mAddressTooltip;
	private String mSizeText;
	private String mSizeTooltip;

	private ToolBar mToolBar;
	
	private AutocompletePopup mPopupDialog;
	/**
	 * This is null when no binding service exists, when no key is bound to the command, or after
	 * disposal. A null value disables the trigger check in keyPressed and drops the hint from the
	 * tooltips.
	 */
	TriggerSequence mAutoCompleteTriggerSequence;
	
	/**
	 * These are the raw SWT Text controls inside the validating fields; listeners and menus attach
	 * here, not to the wrappers.
	 */
	Text mAddressTextWidget;
	Text mSizeTextWidget;
	
	/**
	 * The three columns hold the toolbar, the address field and the size field, in that order.
	 */
	public AddressTrackerWidget(Composite parent, AddressTracker tracker, String addressText, String addressTooltip, String sizeText, String sizeTooltip) {
		super(parent, SWT.NONE);
		
		mTracker = tracker;
		mAddressText = addressText;
		mAddressTooltip = addressTooltip;
		mSizeText = sizeText;
		mSizeTooltip = sizeTooltip;
		
		GridLayoutFactory.fillDefaults().spacing(0,0).numColumns(3).applyTo(this);
		
		mToolBar = new ToolBar(this, SWT.FLAT);
		
		mHomeButton = new ToolItem(mToolBar, SWT.PUSH);
		mHomeButton.setToolTipText(mTracker.getHomeButtonDescription());
		mHomeButton.setImage(DebuggerPlugin.getImage("Home.gif")); //$NON-NLS-1$
		mHomeButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				widgetSelected(event);
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				mTracker.home();
			}
		});
		
		mBackButton = new ToolItem(mToolBar, SWT.PUSH);
		mBackButton.setToolTipText(AddressTrackerWidget_LS.BACK_BUTTON_TOOLTIP);
		mBackButton.setImage(SharedImages.getImage("IMG_TOOL_BACK")); //$NON-NLS-1$
		mBackButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				widgetSelected(event);
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				mTracker.back();
			}
		});
		
		mForwardButton = new ToolItem(mToolBar, SWT.PUSH);
		mForwardButton.setToolTipText(AddressTrackerWidget_LS.FORWARD_BUTTON_TOOLTIP);
		mForwardButton.setImage(SharedImages.getImage("IMG_TOOL_FORWARD")); //$NON-NLS-1$
		mForwardButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				widgetSelected(event);
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				mTracker.forward();
			}
		});

		// A DROP_DOWN item reports SWT.ARROW in event.detail when its arrow is clicked. Clicking
		// the arrow opens the history menu, while clicking the button body cycles forward with
		// wrap-around.
		mHistoryButton = new ToolItem(mToolBar, SWT.DROP_DOWN);
		mHistoryButton.setToolTipText(AddressTrackerWidget_LS.HISTORY_BUTTON_TOOLTIP);
		mHistoryButton.setImage(DebuggerPlugin.getOverlayImage("History.gif", Overlay.EMPTY_OVERLAY)); //$NON-NLS-1$
		mHistoryButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				widgetSelected(event);
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				if (event.detail == SWT.ARROW) {
					showMenu();
				} else {
					rotate();
				}
			}

			private void rotate() {
				mTracker.forwardAndWrap();
			}

			// The menu is rebuilt on every click so it reflects the tracker's current history and
			// defaults.
			private void showMenu() {
				Menu menu = new Menu(mHistoryButton.getParent());
				
				ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
				
				ArrayList<HistoryItem> historyItems = mTracker.getHistory();
				ArrayList<HistoryItem> defaultItems = mTracker.getDefaultItems();
				
				int index = 0;
				
				int currentIndex = mTracker.getCurrentIndex();
				
				for(int i = 0; i < historyItems.size(); ++i) {
					HistoryItem item = historyItems.get(i);
					// Removing each history item from the defaults list keeps an entry from
					// appearing twice, once as history and once as a default.
					defaultItems.remove(item);
					items.add(item);
					++index;
				}
				
				// Example: with 3 history items and 2 defaults, one of which is already in
				// history, the list holds 4 entries and beginDefaults is 3. The separator is then
				// inserted before entry 3. If every default is already in history, no separator is
				// added.
				int beginDefaults = index;
				
				for(HistoryItem item : defaultItems) {
					items.add(item);
					++index;
				}
				
				boolean defaultSeperator = false;
				
				// History items first, then a separator before the default items
				for(int i = 0; i < index; ++i) {
					final HistoryItem item = items.get(i);
					
					if(!defaultSeperator && i >= beginDefaults) {
						defaultSeperator = true;
						
						new MenuItem(menu, SWT.SEPARATOR);
					}
					
					MenuItem menuItem = new MenuItem(menu, SWT.CHECK);
					// The boolean passed to getText is true only when the item's range expression
					// differs from the tracker's default size.
					menuItem.setText(item.getText(!Objects.equals(mTracker.getDefaultSize(), item.getRangeExpression())));
					
					menuItem.addSelectionListener(new SelectionListener() {
						@Override
						public void widgetDefaultSelected(SelectionEvent event) {
							widgetSelected(event);
						}

						@Override
						public void widgetSelected(SelectionEvent event) {
							mTracker.updateExpression(item);
						}
					});
					
					// History comes first in the list, so currentIndex lines up with the history
					// entry of the same index. When the index is negative, each empty item gets
					// the check mark instead.
					if(i == currentIndex || (currentIndex < 0 && item.isEmpty())) {
						menuItem.setSelection(true);
					}
				}
				
				Display display = PlatformUI.getWorkbench().getDisplay();
				Rectangle orig = mHistoryButton.getBounds();
				// The button bounds are relative to the toolbar, so they are mapped to display
				// coordinates. This places the menu directly below the button.
				Rectangle loc = display.map(mHistoryButton.getParent(), null, orig);
				
				menu.setLocation(loc.x, loc.y + orig.height);
				menu.setVisible(true);
			}
		});

		mAddressField = new ValidatingText(this, SWT.BORDER);
		mAddressTextWidget = mAddressField.getTextWidget();
		mAddressTextWidget.addKeyListener(this);
		mAddressTextWidget.addTraverseListener(this);
		mAddressTextWidget.addModifyListener(this);
		mAddressField.setWatermark(mAddressText);
		
		// The field has a preferred width of 150 pixels and a minimum of 50, and it grabs spare
		// horizontal space, so both fields share any extra width.
		GridDataFactory.fillDefaults().hint(150, -1).minSize(50, -1).align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(mAddressField);
	
		mSizeField = new ValidatingText(this, SWT.BORDER);
		mSizeTextWidget = mSizeField.getTextWidget();
		mSizeTextWidget.addKeyListener(this);
		mSizeTextWidget.addTraverseListener(this);
		mSizeTextWidget.addModifyListener(this);
		// When the tracker has a default size, the watermark shows the size label followed by a
		// colon and that default.
		mSizeField.setWatermark(mTracker.getDefaultSize() == null? mSizeText: mSizeText + ":" + mTracker.getDefaultSize());
		
		GridDataFactory.fillDefaults().hint(150, -1).minSize(50, -1).align(SWT.FILL, SWT.CENTER).grab(true, false).indent(2, 0).applyTo(mSizeField);
		
		ArrayList<String> defaultAddresses = new ArrayList<String>();
		ArrayList<String> defaultSizes = new ArrayList<String>();
		
		// The address and size lists are built in parallel from the tracker defaults, so index n
		// of each belongs to the same default item.
		for(HistoryItem item : mTracker.getDefaultItems()) {
			defaultAddresses.add(item.getText(false));
			defaultSizes.add(item.getRangeExpression());
		}
		
		mAddressField.setDefaultValues(defaultAddresses);
		mSizeField.setDefaultValues(defaultSizes);
		
		// Without a binding service the widget never learns the content-assist key, and completion
		// stays unavailable.
		IBindingService bindingService = PlatformUI.getWorkbench().getAdapter(IBindingService.class); 
		
		if(bindingService != null) {
			bindingService.addBindingManagerListener(this);
			mAutoCompleteTriggerSequence = bindingService.getBestActiveBindingFor(CONTENT_ASSIST_COMMAND);
		}
		
		updateTooltips();
		
		// This is called during construction, before any subclass constructor body or field
		// initializer has run. Implementations must not rely on subclass fields being set.
		setupDragAndDropSupport(mTracker, mAddressField.getTextWidget(), mSizeField.getTextWidget());
		
		// Fills the fields from the tracker's current item so the widget starts out showing the
		// tracker state.
		updateText();

		addDisposeListener(this);
		
		pack();
	}
	
	/**
	 * The owner calls this with its action bars to route the global paste command to
	 * AddressPasteAction for the address field. It also installs the right-click menus for both
	 * fields.
	 */
	public void initializeGlobalActionHandler(IActionBars bars) {
		TextActionHandler handler = new TextActionHandler(bars, mAddressTextWidget);
		
		final AddressPasteAction pasteAction = new AddressPasteAction();
		
		handler.setPasteAction(pasteAction);
		
		mAddressTextWidget.addMenuDetectListener(new MenuDetectListener() {
			@Override
			public void menuDetected(MenuDetectEvent event) {
				// A fresh menu is built and attached on each menu-detect event. Paste in this menu
				// goes through the custom action so structured clipboard data is accepted.
				Menu menu = new Menu(mAddressTextWidget);

				MenuItem cutItem = new MenuItem(menu, SWT.PUSH);
				cutItem.setText(AddressTrackerWidget_LS.CUT);
				cutItem.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						mAddressTextWidget.cut();
					}
				});

				MenuItem copyItem = new MenuItem(menu, SWT.PUSH);
				copyItem.setText(AddressTrackerWidget_LS.COPY);
				copyItem.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						mAddressTextWidget.copy();
					}
				});

				MenuItem pasteItem = new MenuItem(menu, SWT.PUSH);
				pasteItem.setText(AddressTrackerWidget_LS.PASTE);
				pasteItem.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						pasteAction.run();
					}
				});

				MenuItem deleteItem = new MenuItem(menu, SWT.PUSH);
				deleteItem.setText(AddressTrackerWidget_LS.DELETE);
				deleteItem.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						delete(mAddressTextWidget);
					}
				});

				new MenuItem(menu, SWT.SEPARATOR);

				MenuItem selectItem = new MenuItem(menu, SWT.PUSH);
				selectItem.setText(AddressTrackerWidget_LS.SELECT_ALL);
				selectItem.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						mAddressTextWidget.selectAll();
					}
				});

				mAddressTextWidget.setMenu(menu);
			}
		});
		
		mSizeTextWidget.addMenuDetectListener(new MenuDetectListener() {
			@Override
			public void menuDetected(MenuDetectEvent event) {
				Menu menu = new Menu(mSizeTextWidget);

				MenuItem cutItem = new MenuItem(menu, SWT.PUSH);
				cutItem.setText(AddressTrackerWidget_LS.CUT);
				cutItem.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						mSizeTextWidget.cut();
					}
				});

				MenuItem copyItem = new MenuItem(menu, SWT.PUSH);
				copyItem.setText(AddressTrackerWidget_LS.COPY);
				copyItem.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						mSizeTextWidget.copy();
					}
				});

				MenuItem pasteItem = new MenuItem(menu, SWT.PUSH);
				pasteItem.setText(AddressTrackerWidget_LS.PASTE);
				pasteItem.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// The size field uses the plain SWT paste, so only clipboard text reaches
						// it.
						mSizeTextWidget.paste();
					}
				});

				MenuItem deleteItem = new MenuItem(menu, SWT.PUSH);
				deleteItem.setText(AddressTrackerWidget_LS.DELETE);
				deleteItem.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						delete(mSizeTextWidget);
					}
				});

				new MenuItem(menu, SWT.SEPARATOR);

				MenuItem selectItem = new MenuItem(menu, SWT.PUSH);
				selectItem.setText(AddressTrackerWidget_LS.SELECT_ALL);
				selectItem.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						mSizeTextWidget.selectAll();
					}
				});

				mSizeTextWidget.setMenu(menu);
			}
		});
	}
	
	/**
	 * Removes the selected range and leaves the caret at the selection start. Example: for
	 * "abcdef" with selection (1,3) the result is "adef" with the caret at 1. With an empty
	 * selection (x equal to y) the text is rebuilt unchanged.
	 */
	static void delete(Text textWidget) {
		Point sel = textWidget.getSelection();
		String text = textWidget.getText();
		StringBuilder sb = new StringBuilder();
		if(sel.x > 0 && text.length() > 0) {
			sb.append(text.substring(0, sel.x));
		}
		if(sel.y < text.length()) {
			sb.append(text.substring(sel.y));
		}
		textWidget.setText(sb.toString());
		textWidget.setSelection(sel.x);
	}
	
	/**
	 * The content-assist hint goes on a new line, with {0} replaced by the formatted key sequence.
	 * With no binding, only the plain tooltip is shown.
	 */
	void updateTooltips() {
		if(isDisposed())
			return;
		
		String contentAssist = null;
		
		if(mAutoCompleteTriggerSequence != null) {
			contentAssist = 
					'\n' + 
					AddressTrackerWidget_LS.CONTENT_ASSIST_TOOLTIP.replace(
							"{0}", //$NON-NLS-1$
							mAutoCompleteTriggerSequence.format());
		} else {
			contentAssist = ""; //$NON-NLS-1$
		}
		
		mAddressTextWidget.setToolTipText(mAddressTooltip + contentAssist);
		mSizeTextWidget.setToolTipText(mSizeTooltip + contentAssist);
	}

	
	/**
	 * The key sequence is re-read and the tooltips are updated through UITask.callOnUIThread
	 * because these steps touch SWT widgets.
	 */
	@Override
	public void bindingManagerChanged(final BindingManagerEvent event) {
		UITask.callOnUIThread(new Runnable() { public void run() {
			mAutoCompleteTriggerSequence = event.getManager().getBestActiveBindingFor(CONTENT_ASSIST_COMMAND);
			updateTooltips();
		}});
	}
	
	/**
	 * The back and forward buttons are enabled only if the tracker can currently move in that
	 * direction. Enabling the widget therefore does not force them on.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mAddressField.setEnabled(enabled);
		mSizeField.setEnabled(enabled);
		mAddressField.getTextWidget().setEnabled(enabled);
		mSizeField.getTextWidget().setEnabled(enabled);
		mHomeButton.setEnabled(enabled);
		mBackButton.setEnabled(enabled && mTracker.canGoBack());
		mForwardButton.setEnabled(enabled && mTracker.canGoForward());
		mHistoryButton.setEnabled(enabled);
	}

	
	/**
	 * The text is compared before it is set so a field whose text already matches is left
	 * untouched.
	 */
	void updateText() {
		if(mAddressField == null || mAddressField.isDisposed())
			return;
		
		AddressTracker.HistoryItem current = mTracker.getCurrentItem();
		
		String addressText = current.getAddressExpression();
		
		if(!mAddressField.getText().equals(addressText)) {
			mAddressField.setText(addressText);
		}
		
		String sizeText = current.getRangeExpression();
		
		if(!mSizeField.getText().equals(sizeText)) {
			mSizeField.setText(sizeText);
		}
	}
	
	public void setAddressValidity(boolean valid) {
		if(mAddressField == null || mAddressField.isDisposed())
			return;
		
		mAddressField.setValid(valid);
	}
	
	public void setRangeValidity(boolean valid) {
		if(mSizeField == null || mSizeField.isDisposed())
			return;
		
		mSizeField.setValid(valid);
	}

	/**
	 * Folds the bytes big-endian into an int. Example: {0x12, 0x34} yields 0x1234. With more than
	 * four bytes only the last four survive the shifts, an empty array yields 0, and a leading
	 * byte of 0x80 or more in a 4-byte input gives a negative result.
	 */
	public static int convertRegisterBytesToAddress(byte[] bytes) {
		int value = 0;
		
		for(byte b : bytes) {
			value <<= 8;
			value |= b & 0xFF;
		}
		
		return value;
	}
	
	/**
	 * Any edit in either field resets both fields to black text. If the address field is missing,
	 * the size field is skipped too.
	 */
	@Override
	public void modifyText(ModifyEvent e) {
		if(mAddressField == null || mAddressField.isDisposed())
			return;

		mAddressField.setForeground(Colors.getSystemBlack());
		
		if(mSizeField == null || mSizeField.isDisposed())
			return;
		
		mSizeField.setForeground(Colors.getSystemBlack());
	}
	
	/**
	 * Disposing the widget ends the tracker's life as well and unregisters from the binding
	 * service, so binding changes no longer reach a disposed widget.
	 */
	@Override
	public void widgetDisposed(DisposeEvent event) {
		//Tell the tracker it can start to dispose
		mTracker.dispose();
		
		IBindingService bindingService = PlatformUI.getWorkbench().getAdapter(IBindingService.class); 
		if(bindingService != null) {
			bindingService.removeBindingManagerListener(this);
			mAutoCompleteTriggerSequence = null;
		}
	}
	
	@Override
	public void keyPressed(KeyEvent event) {
		// Enter commits both fields to the tracker only while no completion popup is open. With
		// the popup open, the RETURN traversal in keyTraversed applies the chosen completion
		// instead.
		if(((event.character == '\r' || event.character == '\n') || (event.keyCode == '\r' || event.keyCode == '\n') || 
				event.keyCode == SWT.KEYPAD_CR) && (mPopupDialog == null || !mPopupDialog.isOpen())) {
			mTracker.updateExpression(mAddressField.getText(), mSizeField.getText());
			event.doit = false;
		}
		
		// Up and down arrows are swallowed here so the caret does not move. Moving through the
		// popup is handled in keyTraversed.
		if(event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.ARROW_UP) {
			event.doit = false;
			return;
		}
		
		if(event.getSource() instanceof Text) {
			Text widget = (Text)event.getSource();
	
			if(mAutoCompleteTriggerSequence == null)
				return;
	
			// The event is reduced to an unmodified accelerator and wrapped in a one-stroke
			// sequence so it can be compared with the bound trigger.
			int accelerator = SWTKeySupport.convertEventToUnmodifiedAccelerator(event);
	    	KeySequence sequence = KeySequence.getInstance(
	    			SWTKeySupport.convertAcceleratorToKeyStroke(accelerator));
	    	
	    	if (sequence.equals(mAutoCompleteTriggerSequence)) {
	    		if(mPopupDialog == null || !mPopupDialog.isOpen()) {
		    		Autocompleter completer = null;
		    		
		    		// The size field completes without a kind filter, while the address field
		    		// filters symbols by the tracker's symbol kind.
		    		if(widget == mSizeField.getTextWidget()) {
		    			completer = new Completer(null);
		    		} else if(widget == mAddressField.getTextWidget()) {
		    			completer = new Completer(mTracker.getSymbolKind());
		    		} else {
		    			return;
		    		}
		    		
		    		mPopupDialog = new AutocompletePopup(getShell());
		    		mPopupDialog.open(widget, completer);
		    		
		    		// The popup may not open, for example when there is nothing to offer. The
		    		// field is cleared in that case so Enter commits normally again.
		    		if(!mPopupDialog.isOpen()) {
		    			//For some reason, there were no completions to display.
		    			mPopupDialog = null;
		    		}
	    		}
	    		// The trigger key is consumed even when a popup is already open, so it is never
	    		// typed into the field.
	    		event.doit = false;
	    	}
		}
	}
	
	@Override
	public void keyReleased(KeyEvent event) {
		if(!(event.getSource() instanceof Text))
			return;
		
		if(event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.ARROW_UP) {
			event.doit = false;
		}
	}
	
	/**
	 * Completes the last word before the caret. A null kind means symbols of every kind are
	 * offered.
	 */
	private class Completer extends Autocompleter {
		private SymbolKind mKind;
		
		public Completer(SymbolKind kind) {
			mKind = kind;
		}

		/**
		 * The prefix is the last word returned by splitWords, which is empty when the caret
		 * follows a non-word character. Example: "foo+ba" with the caret at 6 gives words "foo"
		 * and "ba", so the prefix is "ba". For "foo+" the prefix is "", and everything is offered.
		 */
		@Override
		public ArrayList<Proposal> getCompletions(String value, int caretPosition) {
			String substring = value.substring(0, caretPosition).toLowerCase();
			List<Tuple<Integer, String>> splitWords = splitWords(substring);
			
			List<String> completions = null;
			
			if(splitWords.isEmpty()) {
				completions = listCompletions("", mKind); //$NON-NLS-1$
			} else {
				completions = listCompletions(splitWords.get(splitWords.size() - 1).tb, mKind);
			}
			
			ArrayList<Proposal> proposals = new ArrayList<Proposal>();
			
			for(String completion : completions) {
				proposals.add(new Proposal(completion, null));
			}
			
			return proposals;
		}

		/**
		 * Replaces the word before the caret with the choice when the choice starts with that
		 * word, ignoring case; otherwise the choice is inserted at the caret. Example: "x+ma" with
		 * the caret at 4 and choice "main" gives wordStart 2, the text "x+main" and the caret at
		 * 6. Text after the caret is kept.
		 */
		@Override
		public Result finish(String value, int caretPosition, String choice) {
			String substring = value.substring(0, caretPosition).toLowerCase();
			List<Tuple<Integer, String>> splitWords = splitWords(substring);
			
			int wordStart = caretPosition;
			
			if(!splitWords.isEmpty()) {
				Tuple<Integer, String> lastWord = splitWords.get(splitWords.size() - 1);
				
				if(choice.toLowerCase().startsWith(lastWord.tb)) {
					wordStart = lastWord.ta;
				}
			}
			
			String newText = value.substring(0, wordStart) + choice + value.substring(caretPosition);
			int newCaretPosition = wordStart + choice.length();
			
			return new Result(newText, newCaretPosition);
		}
		
		/**
		 * Queries the debug service on every call. Only the first register group named "Core"
		 * (case-insensitive) is read, and its short names are prefixed with "$". On a
		 * DebugException the error is logged and whatever was collected so far is returned.
		 */
		private List<String> getCoreRegisterList() {
			ArrayList<String> coreRegisters = new ArrayList<String>();
			
			try {
				ConnectionController controller = mTracker.getController();
				IRegisterValueService registerValueService = controller.getDebugService().getRegisterValueService();
				
				IExecutionContext currentExecutionContext = controller.getCurrentExecutionContext();
				List<RegisterGroup> groups = registerValueService.listRegisterGroups(currentExecutionContext);
				
				for(RegisterGroup group : groups) {
					if(!"Core".equalsIgnoreCase(group.getName())) continue; 
					
					List<RegisterValue> values = registerValueService.listRegisterValues(currentExecutionContext, group); 

					for(RegisterValue value : values) {
						coreRegisters.add("$" + value.getShortName()); //$NON-NLS-1$
					}
					
					break;
				}
			} catch (DebugException e) {
				DebuggerPlugin.log(e);
			}
			
			return coreRegisters;
		}
		
		/**
		 * Registers come first, then symbols, and both are matched by case-insensitive prefix. The
		 * kind filter applies only to symbols, and duplicate names are not removed.
		 */
		public List<String> listCompletions(String current, SymbolKind kind) {
			ArrayList<String> retval = new ArrayList<String>();
			
			for(String register : getCoreRegisterList()) {
				if(register.toLowerCase().startsWith(current.toLowerCase())) {
					retval.add(register);
				}
			}
			
			for(IServiceSymbol symbol : mTracker.getController().listSymbols()) {
				if(kind != null && symbol.getKind() != kind)
					continue;
	
				String completion = symbol.getName();
				
				if(completion.toLowerCase().startsWith(current.toLowerCase())) {
					retval.add(completion);
				}
			}
			
			return retval;
		}
	}

	/**
	 * Splits text into (start offset, word) pairs. A word starts with a letter, an underscore or
	 * "$" and continues with letters, digits, underscores or "$". The last entry is always either
	 * the unfinished final word or (length, "") when the text ends outside a word, so the list is
	 * never empty. Example: "a1+$sp " gives (0,"a1"), (3,"$sp"), (7,"").
	 */
	static List<Tuple<Integer, String> > splitWords(String s) {
		ArrayList<Tuple<Integer, String> > words = new ArrayList<Tuple<Integer, String> >();
		
		String currentWord = ""; //$NON-NLS-1$
		boolean inWord = false;
		
		for(int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			
			if(inWord) {
				if(c == '_' || Character.isLetterOrDigit(c) || c == '$') {
					currentWord += c;
				} else {
					// The start offset is derived by subtracting the word length from the index of
					// the terminating character. Example: for "a1+", the terminator is at index 2,
					// so the start is 2 - 2 = 0.
					words.add(new Tuple<Integer, String>(i - currentWord.length(), currentWord));
					
					currentWord = ""; //$NON-NLS-1$
					inWord = false;
				}
			} else {
				if(c == '_' || Character.isLetter(c) || c == '$') {
					currentWord += c;
					inWord = true;
				}
			}
		}
		
		if(inWord) {
			words.add(new Tuple<Integer, String>(s.length() - currentWord.length(), currentWord));
		} else {
			words.add(new Tuple<Integer, String>(s.length(), "")); //$NON-NLS-1$
		}
		
		return words;
	}
	/**
	 * Setting doit to false stops SWT from performing the default traversal, such as moving focus
	 * or pressing a dialog's default button.
	 */
	@Override
	public void keyTraversed(TraverseEvent event) {
		if(!(event.getSource() instanceof Text))
			return;
		
		Text widget = (Text)event.getSource();
		
		switch(event.detail) {
		case SWT.TRAVERSE_ESCAPE:
			// Escape closes an open popup first. Only when no popup is open does it clear the
			// field.
			if(mPopupDialog != null && mPopupDialog.isOpen()) {
				mPopupDialog.close();
				mPopupDialog = null;
			} else {
				widget.setText("");
				widget.setSelection(0);
			}
			
			event.doit = false;
			break;
		case SWT.TRAVERSE_RETURN:
			// Return applies the popup selection and closes the popup. The commit to the tracker
			// is left to keyPressed, which skips it while the popup is open.
			if(mPopupDialog != null && mPopupDialog.isOpen()) {
				mPopupDialog.finish();
				mPopupDialog.close();
				mPopupDialog = null;
			}
			event.doit = false;
			break;
		case SWT.TRAVERSE_ARROW_NEXT:
		case SWT.TRAVERSE_ARROW_PREVIOUS:
			switch(event.keyCode) {
			case SWT.ARROW_DOWN:
				if(mPopupDialog != null && mPopupDialog.isOpen()) {
					mPopupDialog.down();
				}
				
				event.doit = false;
				break;
			case SWT.ARROW_UP:
				if(mPopupDialog != null && mPopupDialog.isOpen()) {
					mPopupDialog.up();
				}
				
				event.doit = false;	
				break;
			}
			break;
		}
	}
	/**
	 * Subclasses attach drag and drop to the two text controls. The constructor calls this before
	 * the subclass is fully initialised.
	 */
	public abstract void setupDragAndDropSupport(AddressTracker tracker, Control addressText, Control sizeText);
}
