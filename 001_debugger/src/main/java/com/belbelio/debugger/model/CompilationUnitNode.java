/*
 * Tree node for one compilation unit, named by the leaf of its debug file path, whose children are
 * the unit's file-scoped global variables. updateStructure reloads those values from the debug
 * service and records whether any of the tree's requested selections is among them. If the node is
 * expanded, it then rebuilds the grouped child nodes. expand creates pending grouped nodes sized
 * by the current value count, so a refresh that changes the variable list also changes what
 * expanding shows.
 */
package com.belbelio.debugger.model;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.service.ICompilationUnit;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.ISourceFile;
import com.belbelio.debug.service.variables.IVariable;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.common.outline.NodeTransferObject;
import com.belbelio.eclipse.toolkit.utility.io.FilePath;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CompilationUnitNode extends BaseNode {
	private String mDebugFile;
	private List<ValueRecord> mValues;

	public CompilationUnitNode(ValueTree variableTree, String debugFile, List<ValueRecord> values) {
		super(variableTree, VTNode.NodeType.COMPILATION_UNIT, FilePath.getLeafName(debugFile), debugFile, false, null);
		mValues = values;
		mExpandable = true;
		mDebugFile = debugFile;
	}

	public String getDebugFile() {
		return mDebugFile;
	}

	@Override
	public NodeTransferObject getNodeTransferObject() {
		return new NodeTransferObject(mDebugFile, getNodeType());
	}

	@Override
	public void updateStructure(IDebugService controller) {
		IExecutionContext context = getContext().getExecutionContext();
		try {
			List<ICompilationUnit> compUnits = controller.listCompilationUnits();

			for (ICompilationUnit compUnit : compUnits) {
				ISourceFile curSrcFile = compUnit.getSourceFile();
				String fileName = curSrcFile.getDebugFile();

				// Units are matched by exact debug-file string, and the loop stops at the first
				// match.
				if (fileName.equals(mDebugFile)) {
					List<IVariable> vars = controller.listFileScopedGlobals(context, curSrcFile);
					// This replaces the list given to the constructor, so the constructor's values
					// only last until the first successful refresh.
					mValues = ValueRecord.makeList(controller.getValueService(), vars);
					break;
				}
			}
		} catch (DebugException e) {
			DebuggerPlugin.log(e);
		}
		// If no unit matched or the listing failed, and no values were given, the empty list lets
		// size() and the loop below work.
		if (mValues == null) {
			mValues = new ArrayList<ValueRecord>();
		}

		HashSet<String> nodesToSelect = mValueTree.getNodesToSelect();
		// A null set means no selection is pending. In that case the found-child flag is left as
		// it was.
		if (nodesToSelect != null) {
			boolean childFound = false;
			for (ValueRecord variable : mValues) {
				String name = variable.getLongName();
				// Selection names are compared against each variable's long name.
				if (nodesToSelect.contains(name)) {
					childFound = true;
					break;
				}
			}
			setFoundChild(childFound);
		}

		if (isExpanded()) {
			updatedSortedValueGroupings(controller, mValues);
		}
	}

	@Override
	public String getAlternateValueString() {
		// The value column shows how many variables the unit holds.
		return ValueTree.getVariableCountString(mValues.size());
	}

	@Override
	protected void expand() {
		addGroupedPendingNodesToFront(mValues.size());
	}

}
