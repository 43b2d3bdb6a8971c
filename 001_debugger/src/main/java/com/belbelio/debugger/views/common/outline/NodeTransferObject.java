/*
 * Describes a value-tree node as a name, a node type and string parameters, and converts it to and
 * from a tab-separated text form. getTypeAndParams writes the type name followed by each
 * parameter, and the two-argument constructor reads that back, while the name travels separately.
 * makeNode rebuilds a BaseNode from the stored type and parameters. VALUE and EXPRESSION_ERROR
 * entries count as expressions, and for them the name is the expression text.
 */
package com.belbelio.debugger.views.common.outline;

import com.belbelio.debug.service.IDebugService;
import com.belbelio.debugger.model.BaseNode;
import com.belbelio.debugger.model.CompilationUnitNode;
import com.belbelio.debugger.model.ExpressionsNode;
import com.belbelio.debugger.model.FileStaticsNode;
import com.belbelio.debugger.model.GlobalsNode;
import com.belbelio.debugger.model.LocalsNode;
import com.belbelio.debugger.model.RegisterGroupExpression;
import com.belbelio.debugger.model.RegisterGroupNode;
import com.belbelio.debugger.model.VTNode;
import com.belbelio.debugger.model.ValueTree;

public class NodeTransferObject
{
	private static final String SEPERATOR = "\t";
	protected String mName;
	private VTNode.NodeType mNodeType;
	private String[] mParams;
	private boolean mExpanded;

	public NodeTransferObject(String name, VTNode.NodeType nodeType, String... params)
	{
		mName = name;
		mNodeType = nodeType;
		mParams = params;
	}

	/**
	 * For "VALUE\thex\t4" this gives type VALUE and parameters hex and 4. A type name that does
	 * not match fails valueOf and leaves EXPRESSION_ERROR with no parameters. split drops trailing
	 * empty fields, so a trailing null parameter written as "" comes back absent, which getParam
	 * also reports as null.
	 */
	public NodeTransferObject(String name, String typeAndParams)
	{
		mName = name;
		String[] typeAndParamsList = typeAndParams.split(SEPERATOR);
		if(typeAndParamsList.length > 0)
		{
			try
			{
				mNodeType = VTNode.NodeType.valueOf(typeAndParamsList[0]);
				mParams = new String[typeAndParamsList.length-1];
				for(int i = 1; i < typeAndParamsList.length; i++)
				{
					mParams[i-1] = typeAndParamsList[i];
				}
			}
			catch(Exception e)
			{
				// Fall back to an expression error on corrupt data
				mNodeType = VTNode.NodeType.EXPRESSION_ERROR;
				mParams = new String[0];
			}
		}
		else
		{
			mNodeType = VTNode.NodeType.EXPRESSION_ERROR;
			mParams = new String[0];
		}
	}

	protected void setExpanded(boolean expanded)
	{
		mExpanded = expanded;
	}

	protected boolean isExpanded()
	{
		return mExpanded;
	}

	/**
	 * Scans an array of transfer objects and returns the name of the first expression entry; any
	 * other data, or no expression entry, gives null.
	 */
	public static String getFirstExpression(Object data)
	{
		if(data instanceof NodeTransferObject[])
		{
			for(NodeTransferObject nto : (NodeTransferObject[])data)
			{
				if(nto.isExpression())
				{
					return nto.getExpression();
				}
			}
		}
		return null;
	}

	/**
	 * An index past the end returns null instead of throwing, so older or shorter text forms still
	 * rebuild.
	 */
	private String getParam(int i)
	{
		try
		{
			return mParams[i];
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/**
	 * A missing or non-numeric parameter gives 0.
	 */
	private long getParamLong(int i)
	{
		try
		{
			return Long.parseLong(getParam(i));
		}
		catch(Exception e)
		{
			return 0;
		}
	}

	/**
	 * VALUE reads parameter 0 as the formatter name, 1 as the element count and 2 as the element
	 * formatter name. EXPRESSION_ERROR rebuilds the expression with no formatters and a count of
	 * 1. Node types without a case here return null.
	 */
	public BaseNode makeNode(ValueTree valueTree, IDebugService debugService)
	{
		BaseNode newNode = null;
		switch(mNodeType)
		{
			case LOCALS:
			{
				return new LocalsNode(valueTree);
			}
			case GLOBALS:
			{
				return new GlobalsNode(valueTree);
			}
			case FILE_STATICS:
			{
				return	new FileStaticsNode(valueTree, getParam(0));
			}
			case COMPILATION_UNIT:
			{
				return	new CompilationUnitNode(valueTree, mName, null);
			}
			case VALUE:
			{
				String formatterName = getParam(0);
				long elementCount = getParamLong(1);
				String elementFormatterName = getParam(2);
				return ExpressionsNode.createExpressionNode(valueTree, debugService, mName, formatterName, elementCount, elementFormatterName);
			}
			case EXPRESSION_ERROR:
			{
				return ExpressionsNode.createExpressionNode(valueTree, debugService, mName, null, 1, null);
			}
			case REGISTER_GROUP:
			{
				return	new RegisterGroupNode(valueTree.getContext().getExecutionContext(), valueTree, debugService,
								new RegisterGroupExpression(mName));
			}
		}
		return newNode;
	}

	public String getName()
	{
		return mName;
	}

	/**
	 * Null parameters are written as empty fields so that the field positions are kept.
	 */
	public String getTypeAndParams()
	{
		StringBuilder typeAndParams = new StringBuilder();
		typeAndParams.append(mNodeType.toString());
		for(String param : mParams)
		{
			typeAndParams.append(SEPERATOR);
			typeAndParams.append(param == null ? "" : param);
		}
		return typeAndParams.toString();
	}

	public boolean isExpression()
	{
		if(mNodeType == VTNode.NodeType.VALUE || mNodeType == VTNode.NodeType.EXPRESSION_ERROR)
			return true;
		return false;
	}

	public String getExpression()
	{
		if(isExpression())
			return mName;

		return null;
	}

	/**
	 * A type other than VALUE always reports 1, while a VALUE entry without a usable parameter 1
	 * reports 0.
	 */
	public long getElementCount()
	{
		if(mNodeType == VTNode.NodeType.VALUE)
			return getParamLong(1);
		return 1;
	}
}
