/* Stand-in for the debugger engine (not served): the simulated core's registers, R0-R12, SP, LR, PC and xPSR in one "Core" group. */
package com.belbelio.debug.simulator;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.events.RegisterWriteEvent;
import com.belbelio.debug.core.interfaces.registers.IRegister;
import com.belbelio.debug.core.interfaces.registers.RegisterName;
import com.belbelio.debug.core.interfaces.registers.RegisterProperties;
import com.belbelio.debug.core.interfaces.registers.RegisterSetKey;
import com.belbelio.debug.core.interfaces.symbols.IRegisterSymbol;
import com.belbelio.debug.core.interfaces.symbols.IScopeSymbol;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.registers.IRegisterValueService;
import com.belbelio.debug.service.registers.RegisterGroup;
import com.belbelio.debug.service.registers.RegisterValue;
import com.belbelio.debug.service.types.CBaseType;

import java.util.ArrayList;
import java.util.List;

final class Registers implements IRegisterValueService
{
    static final String[] NAMES = { "R0", "R1", "R2", "R3", "R4", "R5", "R6", "R7", "R8", "R9", "R10", "R11", "R12",
        "SP", "LR", "PC", "XPSR" };
    static final int SP = 13;
    static final int LR = 14;
    static final int PC = 15;
    static final int XPSR = 16;
    static final CBaseType TYPE = new CBaseType("unsigned int", 4, false);

    private final Sim mSim;
    private final long[] mValues = new long[NAMES.length];
    private final Reg[] mRegs = new Reg[NAMES.length];
    final RegisterSetKey mKey = new RegisterSetKey("Core registers");
    final RegisterGroup mGroup = new RegisterGroup("Core", "The core registers");
    private final IScopeSymbol mScope = () -> mGroup.getName();

    Registers(Sim sim)
    {
        mSim = sim;
        for (int i = 0; i < NAMES.length; i++)
        {
            mRegs[i] = new Reg(i);
        }
    }

    synchronized long get(int index)
    {
        return mValues[index];
    }

    /** Sets a register as the simulation runs (no event). */
    synchronized void set(int index, long value)
    {
        mValues[index] = value & 0xFFFFFFFFL;
    }

    /** Writes a register for the user: raises a RegisterWriteEvent. */
    void write(int index, long value)
    {
        set(index, value);
        mSim.post(new RegisterWriteEvent(mSim));
    }

    /** @return the register's index for a name such as "r0", "$pc" or "cpsr", or -1 */
    static int index(String name)
    {
        String n = name.startsWith("$") ? name.substring(1) : name;
        n = n.toUpperCase();
        switch (n)
        {
        case "R13":
            return SP;
        case "R14":
            return LR;
        case "R15":
            return PC;
        case "PSR":
        case "CPSR":
            return XPSR;
        default:
            break;
        }
        for (int i = 0; i < NAMES.length; i++)
        {
            if (NAMES[i].equals(n))
            {
                return i;
            }
        }
        return -1;
    }

    Reg reg(int index)
    {
        return mRegs[index];
    }

    RegisterValue value(int index)
    {
        return new RegisterValue("$" + NAMES[index], NAMES[index], TYPE, mRegs[index]);
    }

    @Override
    public IDebugService getDebugService()
    {
        return mSim;
    }

    @Override
    public List<RegisterSetKey> listRegisterSetKeys() throws DebugException
    {
        return List.of(mKey);
    }

    @Override
    public List<RegisterSetKey> listRegisterSetKeys(IExecutionContext context) throws DebugException
    {
        return List.of(mKey);
    }

    @Override
    public List<RegisterGroup> listRegisterGroups(RegisterSetKey key) throws DebugException
    {
        return key == mKey ? List.of(mGroup) : List.of();
    }

    @Override
    public List<RegisterGroup> listRegisterGroups(IExecutionContext context) throws DebugException
    {
        return List.of(mGroup);
    }

    @Override
    public List<RegisterGroup> listRegisterGroups(IExecutionContext context, RegisterGroup parent) throws DebugException
    {
        return parent == null ? List.of(mGroup) : List.of();
    }

    @Override
    public List<RegisterValue> listRegisterValues(IExecutionContext context, RegisterGroup group) throws DebugException
    {
        List<RegisterValue> values = new ArrayList<>();
        if (group == mGroup)
        {
            for (int i = 0; i < NAMES.length; i++)
            {
                values.add(value(i));
            }
        }
        return values;
    }

    /** A core register. */
    final class Reg implements IRegister
    {
        final int mIndex;

        Reg(int index)
        {
            mIndex = index;
        }

        @Override
        public RegisterName getName()
        {
            return new RegisterName(NAMES[mIndex]);
        }

        @Override
        public RegisterProperties getProperties()
        {
            return new RegisterProperties(new IRegisterSymbol()
            {
                @Override
                public String getName()
                {
                    return NAMES[mIndex];
                }

                @Override
                public IScopeSymbol getParentSymbol()
                {
                    return mScope;
                }
            });
        }

        @Override
        public String registerLocation()
        {
            return NAMES[mIndex];
        }

        @Override
        public IAddress registerAddress()
        {
            return null;
        }

        @Override
        public String toString()
        {
            return NAMES[mIndex];
        }
    }
}
