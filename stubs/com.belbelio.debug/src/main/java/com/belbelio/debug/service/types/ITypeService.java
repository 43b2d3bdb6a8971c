/* Stand-in for the debugger engine's type service (not served). */
package com.belbelio.debug.service.types;

import java.util.Map;

public interface ITypeService
{
    String getShortName(IType type);

    String getLongName(IType type);

    long getSize(IType type);

    IType getBaseType(IType type);

    boolean isBaseType(IType type);

    boolean isDerivedType(IType type);

    boolean isPointerType(IType type);

    boolean isReferenceType(IType type);

    boolean isPointerToMemberType(IType type);

    boolean isArrayType(IType type);

    boolean isStructureType(IType type);

    boolean isEnumerationType(IType type);

    boolean isFunctionType(IType type);

    boolean isString(IType type);

    boolean isBitfield(IType type);

    int getBitfieldSize(IType type);

    Map<String, Integer> getEnum(IType type);
}
