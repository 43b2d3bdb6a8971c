/* Stand-in for the debugger engine (not served): the simulated core's execution contexts (the core, and with OS awareness on, the application's thread) and the OS data tables made from its own state. */
package com.belbelio.debug.simulator;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.connection.ConnectionProperties;
import com.belbelio.debug.core.interfaces.datamodel.DataType;
import com.belbelio.debug.core.interfaces.datamodel.Format;
import com.belbelio.debug.core.interfaces.datamodel.IDataModel;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelCellData;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelField;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelRecord;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelTable;
import com.belbelio.debug.core.interfaces.datamodel.IDataTableContent;
import com.belbelio.debug.core.interfaces.events.ExecutionContextCreatedEvent;
import com.belbelio.debug.core.interfaces.properties.PropertyException;
import com.belbelio.debug.core.interfaces.target.operatingsystem.ExecutionContextKind;
import com.belbelio.debug.core.interfaces.target.operatingsystem.ExecutionContextProperties;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IOSExecutionContextState;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IOperatingSystemAbstraction;
import com.belbelio.debug.core.interfaces.target.operatingsystem.OSSupportStateChangedEvent;
import com.belbelio.debug.core.interfaces.target.operatingsystem.OSSupportStateChangedEvent.OSSupportState;
import com.belbelio.debug.os.linux.LinuxOSAbstraction;
import com.belbelio.debug.os.stopmode.threads.StopModeThread;
import com.belbelio.debug.service.datamodel.IDataModelService;
import com.belbelio.debug.service.threads.IThread;

import java.util.ArrayList;
import java.util.List;

final class OsData implements IDataModelService
{
    private final Sim mSim;
    final Context mCore;
    private final Context mThread;
    private final IOperatingSystemAbstraction mOs;
    private IExecutionContext mCurrent;
    private boolean mEnabled;

    /** @param core the name of the core, also the device its trace names; null for "Core 0" */
    OsData(Sim sim, String core)
    {
        mSim = sim;
        mCore = new Context(0, core == null ? "Core 0" : core, ExecutionContextKind.CORE, 0);
        Object os = sim.mProperties.getProperty(ConnectionProperties.OPERATING_SYSTEM);
        mOs = os instanceof IOperatingSystemAbstraction ? (IOperatingSystemAbstraction) os : null;
        mThread = mOs == null ? null
            : new Context(1, "main", mOs instanceof LinuxOSAbstraction ? ExecutionContextKind.USER_THREAD : ExecutionContextKind.KERNEL_THREAD, 1);
        mCurrent = mThread != null ? mThread : mCore;
    }

    void connect()
    {
        if (mThread != null)
        {
            mSim.post(new ExecutionContextCreatedEvent(mSim, mThread));
        }
    }

    /** OS awareness comes on once an image gives it the symbols to read the OS's data from. */
    synchronized void imageLoaded()
    {
        if (mThread != null && !mEnabled)
        {
            mEnabled = true;
            mSim.post(new OSSupportStateChangedEvent(mSim, mOs.getName(), OSSupportState.ENABLED));
        }
    }

    List<IExecutionContext> contexts()
    {
        return mThread == null ? List.of(mCore) : List.of(mCore, mThread);
    }

    synchronized IExecutionContext current()
    {
        return mCurrent;
    }

    synchronized void setCurrent(IExecutionContext context)
    {
        if (contexts().contains(context))
        {
            mCurrent = context;
        }
    }

    /** A core, or the application's thread on it. */
    final class Context implements IExecutionContext, IThread
    {
        private final long mId;
        private final String mName;
        private final ExecutionContextKind mKind;
        private final ExecutionContextProperties mProperties;

        Context(long id, String name, ExecutionContextKind kind, long parent)
        {
            mId = id;
            mName = name;
            mKind = kind;
            mProperties = new ExecutionContextProperties(parent, kind == ExecutionContextKind.CORE ? name : null);
        }

        @Override
        public long getIdentifier()
        {
            return mId;
        }

        @Override
        public long getDebuggerIdentifier()
        {
            return mId;
        }

        @Override
        public String getName()
        {
            return mName;
        }

        @Override
        public ExecutionContextKind getKind()
        {
            return mKind;
        }

        @Override
        public boolean isActiveContext()
        {
            return mSim.state() != Sim.State.EXITED && mSim.state() != Sim.State.DISCONNECTED;
        }

        @Override
        public ExecutionContextProperties getContextProperties() throws PropertyException
        {
            if (mKind != ExecutionContextKind.CORE)
            {
                mProperties.setProperty(StopModeThread.UNDERLYING_EXEC_CONTEXT, mCore);
                mProperties.setProperty(ExecutionContextProperties.OS_EXEC_CONTEXT_STATE, (IOSExecutionContextState) this::state);
            }
            return mProperties;
        }

        String state()
        {
            String s = mSim.state().name();
            return s.charAt(0) + s.substring(1).toLowerCase();
        }

        @Override
        public IExecutionContext getExecutionContext()
        {
            return this;
        }

        @Override
        public String toString()
        {
            return mName;
        }
    }

    // ---- the OS data model: threads and images

    private record Field(String getID, String getTitle, String getDescription, DataType getDataType, Format getFormat,
        String getLinkedTableID, boolean isPrimaryID, boolean isVisibleByDefault) implements IDataModelField
    {
    }

    private record Table(String getID, String getTitle, String getDescription, List<IDataModelField> getFields)
        implements IDataModelTable
    {
    }

    private static final Table THREADS = new Table("threads", "Threads", "The threads of the application", List.of(
        new Field("id", "ID", "Thread identifier", DataType.NUMBER, Format.DECIMAL, null, true, true),
        new Field("name", "Name", "Thread name", DataType.TEXT, null, null, false, true),
        new Field("state", "State", "Execution state", DataType.TEXT, null, null, false, true),
        new Field("pc", "PC", "Program counter", DataType.ADDRESS, null, null, false, true),
        new Field("core", "Core", "The core the thread runs on", DataType.TEXT, null, null, false, true),
        new Field("image", "Image", "The image the thread runs in", DataType.TEXT, null, "images", false, true)));

    private static final Table IMAGES = new Table("images", "Images", "The images loaded on the target", List.of(
        new Field("name", "Name", "Image name", DataType.TEXT, null, null, true, true),
        new Field("path", "Path", "The image file on the host", DataType.TEXT, null, null, false, true),
        new Field("base", "Base", "Lowest address", DataType.ADDRESS, null, null, false, true),
        new Field("functions", "Functions", "Number of functions", DataType.NUMBER, Format.DECIMAL, null, false, false)));

    @Override
    public List<IDataModel> getDataModels()
    {
        if (mThread == null)
        {
            return List.of();
        }
        return List.of(new IDataModel()
        {
            @Override
            public String getID()
            {
                return mOs.getName();
            }

            @Override
            public List<? extends IDataModelTable> getTables()
            {
                return List.of(THREADS, IMAGES);
            }

            @Override
            public IDataModelTable getTable(String id)
            {
                return THREADS.getID().equals(id) ? THREADS : IMAGES.getID().equals(id) ? IMAGES : null;
            }
        });
    }

    @Override
    public IDataTableContent getRecords(IDataModelTable table)
    {
        List<IDataModelRecord> records = new ArrayList<>();
        if (table == THREADS && mThread != null)
        {
            long pc = mSim.mRegisters.get(Registers.PC);
            String image = mSim.mSymbols.images().stream().filter(i -> i.contains(pc)).map(Image::getName).findFirst()
                .orElse("");
            records.add(record(table, mThread.mId, mThread.mName, mThread.state(), Sim.address(pc), mCore.mName, image));
        }
        else if (table == IMAGES)
        {
            for (Image image : mSim.mSymbols.images())
            {
                records.add(record(table, image.getName(), image.getHostPath(), image.getAddress(), image.mFunctions.size()));
            }
        }
        return new IDataTableContent()
        {
            @Override
            public boolean hasError()
            {
                return table != THREADS && table != IMAGES;
            }

            @Override
            public String getError()
            {
                return hasError() ? "No table " + table.getID() : null;
            }

            @Override
            public List<IDataModelRecord> getRecords()
            {
                return records;
            }
        };
    }

    private static IDataModelRecord record(IDataModelTable table, Object... values)
    {
        return field -> {
            Object v = values[table.getFields().indexOf(field)];
            return new IDataModelCellData()
            {
                @Override
                public String getText()
                {
                    return String.valueOf(v);
                }

                @Override
                public Number getNumber()
                {
                    return v instanceof Number ? (Number) v : v instanceof IAddress ? ((IAddress) v).getAddress() : null;
                }

                @Override
                public IAddress getAddress()
                {
                    return v instanceof IAddress ? (IAddress) v : null;
                }

                @Override
                public String getDescription()
                {
                    return field.getDescription();
                }
            };
        };
    }
}
