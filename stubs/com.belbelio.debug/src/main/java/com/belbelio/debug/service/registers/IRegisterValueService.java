/* Stand-in for the debugger engine's register service (not served). */
package com.belbelio.debug.service.registers;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.registers.RegisterSetKey;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.service.IDebugService;

import java.util.List;

public interface IRegisterValueService
{
    IDebugService getDebugService();

    List<RegisterSetKey> listRegisterSetKeys() throws DebugException;

    List<RegisterSetKey> listRegisterSetKeys(IExecutionContext context) throws DebugException;

    List<RegisterGroup> listRegisterGroups(RegisterSetKey key) throws DebugException;

    List<RegisterGroup> listRegisterGroups(IExecutionContext context) throws DebugException;

    /** @return the groups within parent (top-level groups for a null parent) */
    List<RegisterGroup> listRegisterGroups(IExecutionContext context, RegisterGroup parent) throws DebugException;

    List<RegisterValue> listRegisterValues(IExecutionContext context, RegisterGroup group) throws DebugException;
}
