/*
 * Caches facts about debugger types per connection, so each distinct type gets a single
 * descriptor. The descriptor's size, names and kind flags are all queried from the type service
 * once, in the constructor. The function, base, enum and string flags are read from the
 * unqualified form, which is found by peeling off const, volatile, restrict and typedef layers.
 * Each descriptor links to its unqualified and base descriptors through the same cache. Checks
 * such as isClass or isFloatingPoint test the unqualified descriptor's long name. All of a
 * connection's entries are dropped together when it is disposed.
 */
package com.belbelio.debugger.model;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.types.CConstType;
import com.belbelio.debug.service.types.CRestrictType;
import com.belbelio.debug.service.types.CTypedef;
import com.belbelio.debug.service.types.CVolatileType;
import com.belbelio.debug.service.types.IType;
import com.belbelio.debug.service.types.ITypeService;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.text.EnumValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//-----------------UXType-----------------------------
public class UXType
{
	static class UXTypeMap extends HashMap<IType, UXType>
	{

	}

	/**
	 * One type-to-descriptor map per connection controller, created lazily by getType.
	 */
	static HashMap<ConnectionController, UXTypeMap>	sMap			= new HashMap<ConnectionController, UXTypeMap>();

	private IType				mType;
	private long				mSize;
	private String				mLongName;
	private String				mShortName;
	private UXType				mUnqualifiedType;
	private boolean				mBitfield;
	private boolean				mBasicType;
	private boolean				mPointerType;
	private boolean				mFunctionType;
	private boolean				mArrayType;
	private boolean				mStructureType;
	private boolean				mStringType;
	private boolean				mReferenceType;
	private boolean				mEnumerationType;
	private int					mBitFieldSize;
	private ArrayList<EnumValue>	mEnumValues;
	private UXType				mBaseType;
	private boolean				mPointerToMemberType;

	public UXType(ITypeService typeService, IType type, ConnectionController controller) throws DebugException
	{
		mType = type;
		mSize = typeService.getSize(mType);
		mLongName = typeService.getLongName(mType);
		mShortName = typeService.getShortName(mType);
		mPointerType = typeService.isPointerType(mType);
		mReferenceType = typeService.isReferenceType(mType);
		mArrayType = typeService.isArrayType(mType);

		mBitfield = typeService.isBitfield(mType);
		if (mBitfield)
		{
			// The width is queried only for bitfields and otherwise stays 0.
			mBitFieldSize = typeService.getBitfieldSize(mType);
		}
		mStructureType = typeService.isStructureType(mType);

		IType unqualifiedtype = myGetUnqualifiedType(typeService, mType);
		mStringType = typeService.isString(unqualifiedtype);

		if (typeService.isFunctionType(unqualifiedtype))
		{
			mFunctionType = true;
		}
		if (typeService.isPointerToMemberType(unqualifiedtype))
		{
			mPointerToMemberType = true;
		}
		if (typeService.isBaseType(unqualifiedtype))
		{
			mBasicType = true;
		}
		if (typeService.isEnumerationType(unqualifiedtype))
		{
			mEnumerationType = true;
			mEnumValues = new ArrayList<EnumValue>();
			Map<String, Integer> enums = typeService.getEnum(unqualifiedtype);
			for (Map.Entry<String, Integer> entry : enums.entrySet())
			{
				String key = entry.getKey();
				Integer value = entry.getValue();
				// An enumerator whose mapped value is null is stored as -1.
				if (value != null)
				{
					mEnumValues.add(new EnumValue(key, value.longValue()));
				}
				else
				{
					mEnumValues.add(new EnumValue(key, -1L));
				}
			}
		}
		// Points to the cached descriptor of the stripped type, or to this descriptor when nothing
		// was stripped.
		mUnqualifiedType = getOtherType(typeService, unqualifiedtype, controller);
		if (typeService.isDerivedType(unqualifiedtype))
		{
			mBaseType = getOtherType(typeService, typeService.getBaseType(unqualifiedtype), controller);
		}
	}

	// Strips const, volatile, restrict and typedef layers from the type
	static IType myGetUnqualifiedType(ITypeService typeService, IType use) throws DebugException
	{
		// Layers may nest in any order; each call removes one layer and recurses until none of the
		// four kinds remains.
		if (use instanceof CConstType)
		{
			return myGetUnqualifiedType(typeService, typeService.getBaseType(use));
		}
		if (use instanceof CVolatileType)
		{
			return myGetUnqualifiedType(typeService, typeService.getBaseType(use));
		}
		if (use instanceof CRestrictType)
		{
			return myGetUnqualifiedType(typeService, typeService.getBaseType(use));
		}
		if (use instanceof CTypedef)
		{
			return myGetUnqualifiedType(typeService, typeService.getBaseType(use));
		}
		return use;
	}

	UXType getOtherType(ITypeService typeService, IType type, ConnectionController controller) throws DebugException
	{
		if (type == null) return null;
		// Returning this for its own type keeps the descriptor from looking itself up in the
		// cache. It is not stored there until its constructor finishes.
		if (type.equals(mType))
		{
			return this;
		}
		return UXType.getType(typeService, type, controller);
	}

	public static UXType getType(ITypeService typeService, IType type, ConnectionController controller) throws DebugException
	{
		if (type == null) return null;
		// Creates the controller's map on first use and builds a descriptor only on a cache miss,
		// so repeated calls with an equal type return the same instance.
		UXTypeMap map = sMap.get(controller);
		if (map == null)
		{
			map = new UXTypeMap();
			sMap.put(controller, map);
		}
		UXType uxtype = map.get(type);
		if (uxtype == null)
		{
			uxtype = new UXType(typeService, type, controller);
			map.put(type, uxtype);
		}
		return uxtype;
	}

	static void disposeControllerTypes(ConnectionController controller)
	{
		sMap.remove(controller);

	}

	public boolean isEnumerationType()
	{
		return mEnumerationType;
	}

	public IType getType()
	{
		return mType;
	}

	public long getSize()
	{
		return mSize;
	}

	public String getLongName()
	{
		return mLongName;
	}

	public String getShortName()
	{
		return mShortName;
	}

	public boolean isBitfield()
	{
		return mBitfield;
	}

	public int getBitFieldSize()
	{
		return mBitFieldSize;
	}

	public boolean isPointerType()
	{
		return mPointerType;
	}

	public boolean isFunctionType()
	{
		return mFunctionType;
	}

	public boolean isArrayType()
	{
		return mArrayType;
	}

	public boolean isStringType()
	{
		return mStringType;
	}

	public boolean isReferenceType()
	{
		return mReferenceType;
	}

	public ArrayList<EnumValue> getEnumValues()
	{
		return mEnumValues;
	}

	public UXType getBaseType()
	{
		return mBaseType;
	}

	public UXType getUnqualifiedType()
	{
		return mUnqualifiedType;
	}

	public boolean isBasicType()
	{
		return mBasicType;
	}

	public boolean isStructureType()
	{
		return mStructureType;
	}

	public boolean isStruct()
	{
		return mUnqualifiedType.mStructureType;
	}

	public boolean isClass()
	{
		// Class and union are told apart by the prefix of the long name, for example "class Foo"
		// versus "union U". A structure whose name has neither prefix is neither.
		if (mUnqualifiedType.mStructureType && mUnqualifiedType.mLongName.startsWith("class"))
		{
			return true;
		}
		return false;
	}

	public boolean isUnion()
	{
		if (mUnqualifiedType.mStructureType && mUnqualifiedType.mLongName.startsWith("union"))
		{
			return true;
		}
		return false;
	}

	@Override
	public String toString()
	{
		return mLongName;
	}

	public boolean isFloatingPoint()
	{
		if (mUnqualifiedType.mBasicType && (mUnqualifiedType.mLongName.contains("double") || mUnqualifiedType.mLongName.contains("float")))
		{
			return true;
		}
		return false;
	}

	public boolean isBoolean()
	{
		if (mUnqualifiedType.mBasicType && mUnqualifiedType.mLongName.contains("bool"))
		{
			return true;
		}
		return false;
	}

	public boolean isInteger()
	{
		// Any basic type whose long name contains none of "float", "double" or "bool" counts as an
		// integer.
		if (mUnqualifiedType.mBasicType && !isFloatingPoint() && !isBoolean())
		{
			return true;
		}
		return false;
	}

	public boolean isPointerToMemberType()
	{
		return mPointerToMemberType;
	}
}
