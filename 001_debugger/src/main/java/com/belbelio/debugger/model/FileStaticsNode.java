package com.belbelio.debugger.model;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.ICompilationUnit;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.ISourceFile;
import com.belbelio.debug.service.variables.IValueService;
import com.belbelio.debug.service.variables.IVariable;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.common.outline.NodeTransferObject;
import com.belbelio.eclipse.toolkit.utility.io.FilePath;
import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenu;
import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenuContributor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.eclipse.swt.widgets.MenuItem;

/**
 * Group node listing file-scope static variables per compilation unit. Which units appear is
 * chosen by a CUFilter picked from the context menu and kept in the node property cache.
 */
public class FileStaticsNode extends BaseNode implements ContextMenuContributor {
	// Constants
	private static final String NODE_KEY = "0"; //$NON-NLS-1$
	private static final String CU_FILTER_PROPERTY_NAME = "CUFilter"; //$NON-NLS-1$
	private static final CUFilter DEFAULT_CU_SETTING = CUFilter.FILTER_CURRENT;

	enum CUFilter {
		FILTER_ALL {
			@Override
			public String getMenuTitle() {
				return FileStaticsNode_LS.FILTER_ALL_MENU_ITEM;
			}
			
			@Override
			public String getNodeName() {
				return FileStaticsNode_LS.FILTER_ALL_NODE_NAME;
			}
			
			@Override
			public String getToolTipText() {
				return FileStaticsNode_LS.FILTER_ALL_TOOLTIP;
			};
		},
		FILTER_CURRENT {
			@Override
			public String getMenuTitle() {
				return FileStaticsNode_LS.FILTER_CURRENT_MENU_ITEM;
			}
			
			@Override
			public String getNodeName() {
				return FileStaticsNode_LS.FILTER_CURRENT_NODE_NAME;
			}
			
			@Override
			public String getToolTipText() {
				return FileStaticsNode_LS.FILTER_CURRENT_TOOLTIP;
			};
		},
		FILTER_POPULATED {
			@Override
			public String getMenuTitle() {
				return FileStaticsNode_LS.FILTER_POPULATED_MENU_ITEM;
			}
			
			@Override
			public String getNodeName() {
				return FileStaticsNode_LS.FILTER_POPULATED_NODE_NAME;
			}
			
			@Override
			public String getToolTipText() {
				return FileStaticsNode_LS.FILTER_POPULATED_TOOLTIP;
			};
		};
		
		public abstract String getNodeName();
		public abstract String getToolTipText();
		public abstract String getMenuTitle();
	}

	// Fields
	private CUFilter mCUFilter = DEFAULT_CU_SETTING;
	private int mFileCount = 0;
	private int mTotalCUCount;
	private boolean mInitialized = false;
	private List<ICompilationUnit> mCUList = null;

	static CUFilter getInitialCUFilter(ValueTree valueTree) {
		return getCUFilter(valueTree.getNodePropertyCache().getProperty(NODE_KEY, CU_FILTER_PROPERTY_NAME));
	}

	static CUFilter getCUFilter(String filterName) {
		CUFilter result;

		// No stored property means the default filter, showing only the current compilation unit.
		if (filterName == null) {
			result = DEFAULT_CU_SETTING;
		} else {
			result = CUFilter.valueOf(filterName);
			if (result == null) {
				result = DEFAULT_CU_SETTING;
			}
		}

		return result;
	}

	/**
	 * Creates a new FileStaticsNode.
	 * @param variableTree The value tree
	 */
	public FileStaticsNode(ValueTree variableTree) {
		this(variableTree, getInitialCUFilter(variableTree));
	}

	/**
	 * Creates a new FileStaticsNode.
	 * @param valueTree The value tree
	 * @param cuFilter The compilation unit filter
	 */
	public FileStaticsNode(ValueTree valueTree, CUFilter cuFilter) {
		super(valueTree, VTNode.NodeType.FILE_STATICS, cuFilter.getNodeName(), cuFilter.getToolTipText(), 
				false, NODE_KEY);
		mExpandable = true;
		setExpanded(false);
		mCUFilter = cuFilter;
	}

	/**
	 * Creates a new FileStaticsNode.
	 * @param valueTree The value tree
	 * @param filterName - the name of a CUFilter enumeration value.
	 */
	public FileStaticsNode(ValueTree valueTree, String filterName) {
		this(valueTree, getCUFilter(filterName));
	}

	public String getCUFilterName() {
		return mCUFilter.name();
	}

	/**
	 * Returns a NodeTransferObject describing this node
	 */
	@Override
	public NodeTransferObject getNodeTransferObject() {
		return new NodeTransferObject(mName, getNodeType(), getCUFilterName());
	}

	@Override
	public void updateStructure(IDebugService debugService) {
		setNameAndToolTip();

		HashSet<String> nodesToSelect = mValueTree.getNodesToSelect();
		
		// set up in this group if mInitialized or its open or we have nodes we need to select within
		if (!mInitialized && !isExpanded() && nodesToSelect == null) {
			return;
		}
		mInitialized = true;
		
		try {
			mCUList = debugService.listCompilationUnits();
		} catch (DebugException exception) {
			DebuggerPlugin.log(exception);
			mCUList = new ArrayList<ICompilationUnit>();
		}
		mTotalCUCount = mCUList.size();

		// lets check for any nodes to select and establish dependencies
		// (this includes children below file-statics)
		if (nodesToSelect != null) {
			// iterate through file statics looking for dependent nodes
			IValueService valueService = debugService.getValueService();
			int found = 0;
			
			try {
				ICompilationUnit ccu = mValueTree.getCurrentCompilationUnit();
				
				for (ICompilationUnit cu : mCUList) {
					ISourceFile sf = cu.getSourceFile();
					// Units are matched by leaf file name, the same form Loader reports for
					// search. Node reuse below keys on the full debug file instead.
					String debugFile = FilePath.getLeafName(cu.getSourceFile().getDebugFile());
					List<IVariable> fileScopedGlobals = debugService.listFileScopedGlobals(
							getContext().getExecutionContext(), sf);

					// check any dependency for this file
					if (nodesToSelect.contains(debugFile)) {
						found++;
						if (!cu.equals(ccu)) {
							// A selected file in another unit with statics needs at least
							// FILTER_POPULATED. One with no statics would be hidden by that
							// filter, so it needs FILTER_ALL.
							if (fileScopedGlobals.size() > 0) {
								if (mCUFilter == CUFilter.FILTER_CURRENT) {
									mCUFilter = CUFilter.FILTER_POPULATED;
									setNameAndToolTip();
								}
							} else {
								if (mCUFilter != CUFilter.FILTER_ALL) {
									mCUFilter = CUFilter.FILTER_ALL;
									setNameAndToolTip();
								}
							}
						}
					}				
					
					// iterate and check child variables
					for (IVariable variable : fileScopedGlobals) {
						String longName = valueService.getLongName(variable);
						if (nodesToSelect.contains(longName)) {
							found++;
							
							// Once the filter has left FILTER_CURRENT, more variable matches
							// cannot change it.
							if (mCUFilter != CUFilter.FILTER_CURRENT) {
								// all we need is the initial set up - no-op this test
								break;
							}

							// we know there is no dependency for this cu, and there is data, so we need FILTER_POPULATED
							if (!cu.equals(ccu)) {
								mCUFilter = CUFilter.FILTER_POPULATED;
								setNameAndToolTip();
								break;
							}
							
							// if we found all the children under variables node then can exit
							if (found >= nodesToSelect.size()) {
								break;
							}
						}
					}
				}
			} catch (DebugException exception) {
				DebuggerPlugin.log(exception);
			}

			// if we found any nodes we need then make sure we're set up to keep them
			setFoundChild(found != 0);
		}

		// Select the compilation units according to the current filter.
		ArrayList<ICompilationUnit> filteredCUs = new ArrayList<ICompilationUnit>();
		
		switch (mCUFilter) {
			case FILTER_ALL:
				filteredCUs.addAll(mCUList);
				break;
				
			case FILTER_CURRENT:
				// With no current compilation unit, this filter shows no files.
				ICompilationUnit ccu = mValueTree.getCurrentCompilationUnit();
				if (ccu != null) {
					filteredCUs.add(ccu);
				}
				break;
			
			case FILTER_POPULATED:
				for (ICompilationUnit cu : mCUList) {
					try {
						List<IVariable> values = debugService.listFileScopedGlobals(
								getContext().getExecutionContext(), cu.getSourceFile());
						if (values.size() != 0) {
							filteredCUs.add(cu);
						}
					} catch (DebugException exception) {
						DebuggerPlugin.log(exception);
					}
				}
				break;
		}
		
		// Get the file statics for each selected compilation unit.
		ArrayList<CompilationUnitRecord> cuList = new ArrayList<CompilationUnitRecord>();

		// A unit whose statics cannot be listed is logged and left out, so mFileCount can be lower
		// than the number of filtered units.
		for (ICompilationUnit compilationUnit : filteredCUs) {
			try {
				List<IVariable> values = debugService.listFileScopedGlobals(
						getContext().getExecutionContext(), compilationUnit.getSourceFile());
				cuList.add(new CompilationUnitRecord(compilationUnit, ValueRecord.makeList(
						debugService.getValueService(), values)));
			} catch (DebugException exception) {
				DebuggerPlugin.log(exception);
			}
		}

		mFileCount = cuList.size();
		// Counts are kept up to date even when collapsed. Child nodes are only built while
		// expanded.
		if (isExpanded()) {
			// Move childs of mFrontList into a HashMap for reuse
			HashMap<String, BaseNode> childMap = new HashMap<String, BaseNode>();
			if (mFrontChildren != null) {
				for (BaseNode node : mFrontChildren) {
					if (node instanceof CompilationUnitNode) {
						CompilationUnitNode cuNode = (CompilationUnitNode) node;
						childMap.put(cuNode.getDebugFile(), cuNode);
					}
				}
			}
			
			// Create new list of children
			mBackChildren = new ArrayList<BaseNode>();
			for (CompilationUnitRecord cu : cuList) {
				// See if we can reuse the old node
				ISourceFile sourceFile = cu.mCompilationUnit.getSourceFile();
				String debugFile = sourceFile.getDebugFile();
				// Removing from the map hands each old node out at most once. A reused node keeps
				// its existing values, because cu.mValues is only passed to new nodes.
				CompilationUnitNode node = (CompilationUnitNode) childMap.remove(debugFile);
				if (node != null) {
					node.updateStructure(debugService);
					mBackChildren.add(node);
				} else {
					// Old node not found, create a new node
					node = new CompilationUnitNode(mValueTree, debugFile, cu.mValues);
					node.updateStructure(debugService);
					mBackChildren.add(node);
				}
			}
		}
	}

	private void setNameAndToolTip() {
		mName = mCUFilter.getNodeName();
		mToolTipText = mCUFilter.getToolTipText();
	}
	
	@Override
	public String getAlternateValueString() {
		if (!mInitialized) {
			return ""; //$NON-NLS-1$
		} else {
			// Shows the number of files listed under the current filter against all units, e.g. 3
			// of 12 files.
			return String.format(FileStaticsNode_LS.D_OF_D_FILES, new Object[] { mFileCount, mTotalCUCount }); 
		}
	}

	@Override
	protected void expand() {
		addPendingNodesToFront(mFileCount);
	}

	public int getPriority() {
		return 0;
	}

	@Override
	public void cleanup(ContextMenu contextMenu) {
	}

	@Override
	public void prepareMenu(ContextMenu contextMenu) {
		contextMenu.createConditionalSeparator();
		CUFilter[] filters = CUFilter.values();
		for (CUFilter cuFilter : filters) {
			contextMenu.createMenuItem(this, cuFilter.getMenuTitle(), cuFilter.name(), true, mCUFilter == cuFilter);
		}
	}

	@Override
	public void handleCommand(ContextMenu contextMenu, MenuItem menuItem, String menuItemName, String command) {
		// The command is the enum name registered in prepareMenu. The choice is stored as a
		// property with the default name, then the whole tree is refreshed.
		CUFilter newFilter = CUFilter.valueOf(command);
		if (newFilter != null && mCUFilter != newFilter) {
			mCUFilter = newFilter;
			setProperty(CU_FILTER_PROPERTY_NAME, mCUFilter.name(), DEFAULT_CU_SETTING.name());
			mValueTree.updateTree(false);
		}
	}

	/**
	 * Finds the set of searchable nodes beneath this.
	 */
	@Override
	public void gatherSearchItems(SearchItemList list) {
		try {
			// Blocks until the Loader command completes. If it is interrupted or fails, nothing is
			// added to the list.
			Future<ArrayList<String>> result = mValueTree.getCommands().execute(new Loader(getContext()));
			ArrayList<String> names = result.get();
			for (String name: names) {
				list.add(name, name);						
			}
		} catch (InterruptedException exception) {
			exception.printStackTrace();
		} catch (ExecutionException exception) {
			exception.printStackTrace();
		}
	}

	private static class CompilationUnitRecord {
		ICompilationUnit mCompilationUnit;
		List<ValueRecord> mValues;

		public CompilationUnitRecord(ICompilationUnit compilationUnit, List<ValueRecord> values) {
			mCompilationUnit = compilationUnit; 
			mValues = values; 
		}
	}

	/**
	 * Debug command that lists the names of the compilation units and of their file scoped variables.
	 */
	static class Loader extends AbstractDebugCommand<ArrayList<String>> {
		private UXContext mContext;

		/**
		 * Constructor.
		 * 
		 * @param context The variable service context.
		 */
		public Loader(UXContext context) {
			super(true);
			mContext = context;
		}

		@Override
		protected ArrayList<String> execute() throws DebugException, NoConnection {
			ArrayList<String> out = new ArrayList<String>();
			IDebugService service = getService();
			IValueService valueService = service.getValueService();
			List<ICompilationUnit> compilationUnits = service.listCompilationUnits();
			for (ICompilationUnit cu : compilationUnits) {
				String debugFile = FilePath.getLeafName(cu.getSourceFile().getDebugFile());
				out.add(debugFile);
				// Load the file scope variables.  These variables are a subset of the global scope
				// variables.  That is the lifetime is static but the scope is restricted to the files
				// code.
				List<IVariable> values =  service.listFileScopedGlobals(
						 mContext.getExecutionContext(), cu.getSourceFile());
				for (IVariable variable : values) {
					String longName = valueService.getLongName(variable); 
					out.add(longName);
				}
			}
			return out;
		}
	}

}
