package com.belbelio.debugger.model;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.variables.IValue;
import com.belbelio.debug.service.variables.Location;
import com.belbelio.debug.service.variables.Value;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.text.CNumberFormat;
import com.belbelio.debugger.text.DataFormatter;
import com.belbelio.debugger.text.EnumDataFormat;
import com.belbelio.debugger.views.common.outline.NodeTransferObject;

import java.util.ArrayList;

/**
 * Represents a data value
 *
 */
public abstract class ValueNode extends BaseNode
{
	/**
	 * Property key under which the chosen formatter's name is saved for this node.
	 */
	private static final String FORMATTER = "formatter"; //$NON-NLS-1$
	private BaseValue mBackValue;
	protected BaseValue mValue;
	private DataFormatter mFormatter;
	private String mPendingWrite = null;

	/**
	 * When no formatter is passed, the saved formatter name is matched against the formatters
	 * offered for this value. If nothing matches, mFormatter stays null and getFormatter() picks
	 * the preferred one on first use.
	 */
	ValueNode(ValueTree variableTree, BaseValue value, DataFormatter formatter) {
		super(variableTree,  NodeType.VALUE, value.getShortName(), value.getToolTip(),
				false, value.getKey());
		mValue = value;
		if (formatter == null) {
			String formName = getProperty(FORMATTER);
			if (formName != null) {
				 DataFormatter[] formatters = ValueUtils.getFormatters(value);
				 for (DataFormatter f : formatters) {
					 if (f.toString().equals(formName)) {
						 formatter = f;
						 break;
					 }
				 }
			}
		}
		mFormatter = formatter;
	}

	@Override
	public boolean isExpression() {
		return mValue.isExpression();
	}

	/**
	 * Return the formatter to apply to an array's elements.
	 *
	 * @return {@link DataFormatter} or <code>null</code> if not an array
	 */
	public DataFormatter getElementFormatter() {
		// Base nodes have no element formatter, and the transfer object then records an empty
		// name.
		return null;
	}

	/**
	 * Gets a transferable object to serializing information about a structure member
	 * variable.
	 *
	 * @return {@link NodeTransferObject} representing this object.
	 */
	@Override
	public NodeTransferObject getNodeTransferObject() {
		DataFormatter elementFormatter = getElementFormatter();
		String elementFormatterName = elementFormatter == null ? "" : elementFormatter.toString(); //$NON-NLS-1$
		return new NodeTransferObject(mValue.getLongName(), getNodeType(), getFormatter().toString(),
				"" + getElementCount(), //$NON-NLS-1$
						elementFormatterName);
	}

	/**
	 * Creates a value node and wraps the data so that it can know when the
	 * transaction is complete and sort itself out.
	 *
	 * @param variableTree - the tree that owns the node
	 * @param value {@link BaseValue}
	 * @return {@link ValueNode} or an inherited class
	 */
	public static ValueNode create(ValueTree variableTree, BaseValue value, DataFormatter formatter) {
		// The order of checks matters. Pointers, references and arrays become ArrayNode even when
		// they also have children. A non-structure type that still reports children is shown as a
		// structure.
		UXType type = value.getUnqualifiedType();

		if (type.isPointerType() || type.isReferenceType() || type.isArrayType()) {
			return new ArrayNode(variableTree, value, formatter);
		}

		if (type.isStructureType()) {
			return new StructureNode(variableTree, value, formatter);
		}

		if (value.getChildCount() > 0) {
			return new StructureNode(variableTree, value, formatter);
		}

		return new LeafValueNode(variableTree, value, formatter);
	}

	/**
	 * Create a new node from raw data typically used to recreate a saved view.
	 *
	 * @param valueTree - the tree that owns the node; supplies the context.
	 * @param service - a valid connection to the debugger
	 * @param expr - the expression in question.
	 * @param formaterName - the formatter (e.g., Hex, Decimal) to apply to the node
	 * @param elementCount - the number of elements to show, if modifiable
	 * @param dataFormatName - the formatter to apply to the elements
	 * @return new instance of a node {@link ValueNode}.
	 * @throws DebugException
	 */
	public static ValueNode create(ValueTree valueTree, IDebugService service, String expr, String formaterName,
					long elementCount, String dataFormatName) throws DebugException {
		// Element count and element formatter are applied after the node exists. The count is only
		// applied when the node allows it. A null or empty element formatter name, or an unknown
		// one, leaves the element formatter unchanged.
		Value v = service.evaluateExpression(expr, false);
		BaseValue baseValue = BaseValue.create(service, v, true, valueTree.getContext());
		// An unknown name may yield null here, and the constructor then falls back to the saved
		// formatter property.
		DataFormatter formatter = DataFormatter.getFormatter(formaterName);
		ValueNode vn = ValueNode.create(valueTree, baseValue, formatter);
		if (vn.isElementCountModifiable())
			vn.changeElementCount(elementCount);
		if (dataFormatName != null && !dataFormatName.isEmpty()) {
			DataFormatter elementFormatter = DataFormatter.getFormatter(dataFormatName);
			if (elementFormatter != null)
				vn.setElementFormatter(elementFormatter);
		}
		return vn;
	}

	@Override
	public void propagateToFront() {
		// The new value is swapped in only when one is waiting. Clearing the pending write means
		// the display shows the engine's value again.
		if (mBackValue != null) {
			mValue = mBackValue;
			mBackValue = null;
			mPendingWrite = null;
		}
		super.propagateToFront();
	}

	/**
	 * @return the value that this node is representing or the value we are waiting to swap in
	 * if we have decided we need to the user that things have changed.
	 */
	protected BaseValue getValueBeingUpdated() {
		return mBackValue == null ? this.mValue : mBackValue;
	}

	/**
	 * Store the value away so we can swap it in after we are sure that the user
	 * has seen the changed status.
	 *
	 * @param value - a potentially revised value.
	 */
	public void setBackValue(BaseValue value) {
		// The new value is compared with the one still displayed, to mark it changed. The
		// displayed value itself is replaced only in propagateToFront(). The argument must not be
		// null.
		mBackValue = value;
		mBackValue.determineChangedStatus(mValue);
	}

	@Override
	public BaseValue getValue() {
		return mValue;
	}

	@Override
	public void updateRawData(IDebugService service) throws DebugException {
		// this may well be by expression with a value associated with it
		BaseValue refreshedValue = new BaseValue(service, mValue.getEngineValue(),
				mValue.isExpression(), mValueTree.getContext());
		setBackValue(refreshedValue);
		// A changed value needs a full structure update, because its children may differ. An
		// unchanged one only refreshes raw data.
		if (refreshedValue.isChanged())
			super.updateStructure(service);
		else
			super.updateRawData(service);
	}

	/**
	 * Writes an expression into an engine value. Any failure is swallowed and triggers a tree
	 * refresh, so the view shows the engine's real value instead of the rejected text.
	 */
	static class ValueWriter extends AbstractDebugCommand<Object>
	{
		private IValue mValue;
		private String mExpression;
		private ValueTree mVariableTree;

		public ValueWriter(IValue value, String expression, ValueTree variableTree) {
			super(true);
			mValue = value;
			mExpression = expression;
			mVariableTree = variableTree;
		}
		@Override
		protected Object execute() throws DebugException, NoConnection {
			try {
				getService().getValueService().writeExpr(mValue, mExpression);
			} catch (Exception e) {
				mVariableTree.updateTree(false);
			}
			return null;
		}
	}
	@Override
	public void setExpression(String expression) {
		if (mValue.isWritable()) {
			// Floating-point registers are cast to match their size. For example, entering 1.5 for
			// a register of size 64 sends "(double)(1.5)", and for size 32 sends "(float)(1.5)".
			if (mValue.isRegister() && getFormatter().isFloatingPointType()) {
				// Floating point registers get an explicit cast matching their size
				if (mValue.getSize() > 32) {
					expression = "(double)(" + expression + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					expression = "(float)(" + expression + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			Commands commands = mValueTree.getCommands();
			commands.execute(new ValueWriter(mValue.getEngineValue(), expression, mValueTree));
			// Recorded as soon as the write is queued, not when it completes. It is shown as the
			// alternate value until the next propagateToFront() clears it.
			mPendingWrite = expression;
		}
	}

	@Override
	public String getAlternateValueString() {
		if (mPendingWrite != null)
			return mPendingWrite;
		return mValue.getAlternateValueString();
	}

	/**
	 * Get the presentation formatter for this part of the tree
	 *
	 * @return {@link DataFormatter}
	 */
	@Override
	public DataFormatter getFormatter() {
		if (mFormatter == null)
			mFormatter = ValueUtils.getPreferredFormatter(mValue);
		return mFormatter;
	}

	@Override
	public void setFormatter(DataFormatter formatter) {
		if (formatter != null) {
			mFormatter = formatter;
			// The preferred formatter's name is passed as the default alongside the chosen name.
			// It is null when no preferred formatter exists.
			DataFormatter preferred = ValueUtils.getPreferredFormatter(mValue);
			String newValue = mFormatter.toString();
			String defaultValue = preferred == null ? null :preferred.toString();
			setProperty(FORMATTER, newValue, defaultValue);
		}
	}

	/**
	 *  Return the source code location, if available, of this data item
	 *
	 * @return - {@link Location} or <code>null</code> if not available
	 */
	public Location getLocation() {
		if (mValue == null)
			return null;
		return mValue.getLocation();
	}

	@Override
	public String getValueToolTip() {
		// For enumerated types, list the enumerator names matching the current value
		UXType type = mValue.getUnqualifiedType();
		// Lists every enumerator matching the current value, one per line with the trailing
		// newline trimmed, for example "RED = 1\nCRIMSON = 1". Empty raw data, or no matching
		// names, falls back to the default tooltip.
		if (type.isEnumerationType()) {
			EnumDataFormat enumFormatter = ValueUtils.getFormatForEnumType(getContext().getController(), type);
			byte[] bytes = mValue.getRawValue();
			if (bytes != null && bytes.length > 0) {
				long currentValue = CNumberFormat.bytesToLong(bytes);
				ArrayList<String> possibleValues = enumFormatter.getValueNames(currentValue);
				if (possibleValues.size() > 0) {
					StringBuilder sb = new StringBuilder();
					for (String string : possibleValues) {
						sb.append(string);
						sb.append(" = "); //$NON-NLS-1$
						sb.append(currentValue);
						sb.append("\n"); //$NON-NLS-1$
					}
					return sb.toString().trim();
				}
			}
		}
		return super.getValueToolTip();
	}

}
