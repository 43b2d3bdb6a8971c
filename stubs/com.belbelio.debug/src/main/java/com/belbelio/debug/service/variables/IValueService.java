/* Stand-in for the debugger engine's value service (not served): reads, formats and writes values. */
package com.belbelio.debug.service.variables;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.service.types.IType;

import java.util.Collection;
import java.util.List;

public interface IValueService
{
    String getLongName(IValue value) throws DebugException;

    String getShortName(IValue value) throws DebugException;

    String getDisplayName(IValue value);

    String getDescription(IValue value);

    String getID(IValue value);

    IType getType(IValue value);

    Location getLocation(IValue value);

    String getValue(IExecutionContext context, IValue value) throws DebugException;

    List<String> getValue(IExecutionContext context, List<IValue> values) throws DebugException;

    IAddress getValueAsAddress(IExecutionContext context, IValue value) throws DebugException;

    /** @return the address a pointer value points to, or null */
    IAddress getPointerAddress(IValue value);

    byte[] getRawValue(IValue value);

    List<byte[]> getRawValue(List<IValue> values);

    int getChildCount(IValue value);

    IValue getChild(IValue value, int index);

    List<IValue> getChildren(IValue value) throws DebugException;

    List<IValue> getChildren(IValue value, int start, int count) throws DebugException;

    void writeExpr(IValue value, String expression) throws DebugException;

    void preReadValues(Collection<? extends IValue> values);

    boolean isReadable(IValue value);

    boolean isWritable(IValue value);

    boolean isLValue(IValue value);

    boolean isRegister(IValue value);

    boolean isThis(IValue value);

    boolean isExternal(Variable variable);

    boolean isFileScopedGlobal(Variable variable);

    boolean isStaticLocal(Variable variable);

    boolean isStaticMember(Variable variable);
}
