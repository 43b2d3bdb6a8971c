package com.belbelio.debugger.trace.decode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Trace filters display only some records to the user
 * Filter categories are entered as children of a parent node forming a tree
 * whose depth can be arbitrary.
 * TraceFilter instances can be dynamically created and are bound together until
 * the all the category nodes are added to the tree.
 * @see #TraceFilter(String, TraceFilter, String)
 */


abstract public class TraceFilter
{
	// returns the global list of filters
	static public ArrayList<TraceFilter> getRootFilters()
	{
		// Returns the shared list itself, so changes by a caller affect every user.
		return sRootFilters;
	}

	// Returns number of descendants.
	public static int countDescendants(final Collection<TraceFilter> nestedFilterSet)
	{
		// Counts each filter in the set plus all its descendants; {DATA_TRACE} gives 1 + 3 = 4.
		int childCount = 0;
		for (final TraceFilter traceFilter : nestedFilterSet)
			childCount += traceFilter.countDescendants()+1;
		return childCount;
	}
	
	// Convert set of filters to list of strings that can be serialised
	public static ArrayList<String> toStrings(final Collection<TraceFilter> collection)
	{
		// Keys are the constructor's key strings; a null collection gives an empty list.
		final ArrayList<String> keys = new ArrayList<String>();
		if (collection != null)
		{
			for (final TraceFilter traceFilter : collection)
				keys.add(traceFilter.mKey);
		}
		return keys;
	}
	
	// Convert list of strings (read from persistent storage) to a filter set
	static public HashSet<TraceFilter> filterSetFromStrings(final Collection<String> keys)
	{
		final HashSet<TraceFilter> filterSet = new HashSet<TraceFilter>();
		if (keys != null)
		{
			for (final String key : keys)
			{
				// Keys with no registered filter are dropped without error.
				final TraceFilter includeFilter = sKeyMap.get(key);
				if (includeFilter != null)
					filterSet.add(includeFilter);
			}
		}
		return filterSet;
	}

	/**
	 * Apply filters
	 * @param filterSet selected filter set.
	 * @param traceRecord the offending record.
	 * @return true if one of the filters is hiding the given record.
	 * Empty filter set will return false
	 */
	static public boolean filterOut(final Collection<TraceFilter> filterSet, final TraceRecord traceRecord)
	{
		for (final TraceFilter filter : filterSet)
			if (filter.filterOut(traceRecord))
				return true;
		return false;
	}
	

	/**
	 * Registers among the parent's children, or among the roots when the parent is null, and by
	 * key for filterSetFromStrings; a repeated key replaces the earlier filter in that lookup.
	 */
	public TraceFilter(final String title, final TraceFilter parentNode, final String key)
	{
		mTitle = title;
		mParentFilter = parentNode;
		mKey = key;
		if (mParentFilter != null)
			mParentFilter.mChildren.add(this);
		else
			sRootFilters.add(this);
		// register for lookup by key
		sKeyMap.put(key, this);
	}

	/**
	 * Returns whether the given trace record should be hidden from the user.
	 * @see #filterOut(Collection, TraceRecord)
	 */
	abstract public boolean filterOut(TraceRecord traceRecord);
	
	public String getTitle()
	{
		return mTitle;
	}
	
	public ArrayList<TraceFilter> getChildren()
	{
		return mChildren;
	}
	
	/**
	 * Counts children recursively; the filter itself is not included.
	 */
	public int countDescendants()
	{
		int childCount = 0;
		for (final TraceFilter traceFilter : mChildren)
			childCount += traceFilter.countDescendants()+1;
		return childCount;
	}
	
	private final String mTitle;
	private final String mKey;
	private final TraceFilter mParentFilter;
	/**
	 * Filled by the constructors of child filters.
	 */
	private ArrayList<TraceFilter> mChildren = new ArrayList<TraceFilter>();
	
	// the root filters, and all filters by key
	static private ArrayList<TraceFilter> sRootFilters = new ArrayList<TraceFilter>();
	/**
	 * These must stay declared above the filter constants: static fields initialise in textual
	 * order and each constant's constructor uses them. A parent constant must likewise be declared
	 * before the children that pass it to the constructor.
	 */
	static private HashMap<String, TraceFilter> sKeyMap = new HashMap<String, TraceFilter>();
	
	//
	// the uncategorized filters
	//

	// omit instructions
	static final TraceFilter INSTRUCTIONS = new TraceFilter(TraceFilter_LS.INSTRUCTIONS_TITLE, null, "INSTRUCTIONS")
	{
		@Override
		public boolean filterOut(TraceRecord traceRecord)
		{
			return traceRecord.isInstruction();
		}
	};
	
	// omit canceled instructions
	static final TraceFilter CANCELED_INSTRUCTIONS = new TraceFilter(TraceFilter_LS.CANCELLED_INSTRUCTIONS_TITLE,
			INSTRUCTIONS, "CANCELED_INSTRUCTIONS")
	{
		@Override
		public boolean filterOut(TraceRecord traceRecord)
		{
			// omit canceled instructions 
			if (traceRecord.isInstruction())
			{
				// Called only after isInstruction(), so the record is known to hold an
				// instruction.
				TraceInstructionRecord traceFunctionCallRecord = traceRecord.getTraceInstructionRecord();
				if (traceFunctionCallRecord.isCanceled())
					return true;
			}
			return false;
		}
	};

	// omit function calls
	static final TraceFilter FUNCTIONS = new TraceFilter(TraceFilter_LS.FUNCTIONS_TITLE, null, "FUNCTIONS")
	{
		@Override
		public boolean filterOut(TraceRecord traceRecord)
		{
			return traceRecord.isFunction();
		}
	};
	
	// omit data trace
	static final TraceFilter DATA_TRACE = new TraceFilter(TraceFilter_LS.DATA_TRACE_TITLE, null, "DATA_TRACE")
	{
		@Override
		public boolean filterOut(TraceRecord traceRecord)
		{
			return traceRecord instanceof TraceRecordDataTrace;
		}
	};

	// omit data trace addresses
	static final TraceFilter DATA_TRACE_ADDRESS = new TraceFilter(TraceFilter_LS.DATA_TRACE_ADDRESS_TITLE,
			DATA_TRACE, "DATA_TRACE_ADDRESS")
	{
		@Override
		public boolean filterOut(TraceRecord traceRecord)
		{
			return traceRecord instanceof TraceRecordDataTrace.DataAddress;
		}
	};

	// omit data trace values
	static final TraceFilter DATA_TRACE_VALUE = new TraceFilter(TraceFilter_LS.DATA_TRACE_VALUE_TITLE,
			DATA_TRACE, "DATA_TRACE_VALUE")
	{
		@Override
		public boolean filterOut(TraceRecord traceRecord)
		{
			return traceRecord instanceof TraceRecordDataTrace.DataValue;
		}
	};

	// omit empty data trace
	static final TraceFilter DATA_TRACE_EMPTY = new TraceFilter(TraceFilter_LS.DATA_TRACE_EMPTY_TITLE,
			DATA_TRACE, "DATA_TRACE_EMPTY")
	{
		@Override
		public boolean filterOut(TraceRecord traceRecordIn)
		{
			// if a data trace record, then
			if (traceRecordIn instanceof TraceRecordDataTrace)
			{
				// cast the record
				TraceRecordDataTrace traceRecordDataTrace = (TraceRecordDataTrace)traceRecordIn;
				
				// omit it if it has no data
				return traceRecordDataTrace.isEmpty();
			}
			return false;
		}
	};

	// omit error messages, also
	static final TraceFilter ERRORS = new TraceFilter(TraceFilter_LS.ERRORS_TITLE, null, "ERRORS")
	{
		@Override
		public boolean filterOut(TraceRecord traceRecord)
		{
			return traceRecord instanceof TraceErrorRecord;
		}
	};
	
	// omit warning messages
	static final TraceFilter WARNINGS = new TraceFilter(TraceFilter_LS.WARNINGS_TITLE, null, "WARNINGS")
	{
		@Override
		public boolean filterOut(TraceRecord traceRecord)
		{
			return traceRecord instanceof TraceWarningRecord;
		}
	};
	
	// omit informational message
	static final TraceFilter INFO = new TraceFilter(TraceFilter_LS.INFO_TITLE, null, "INFO")
	{
		@Override
		public boolean filterOut(TraceRecord traceRecord)
		{
			return traceRecord instanceof TraceInfoRecord;
		}
	};

	// omit debug stop messages
	static final TraceFilter INFO_DEBUG_STOP = new TraceFilter(TraceFilter_LS.INFO_DEBUG_STOP_TITLE, INFO, "INFO_DEBUG_STOP")
	{
		@Override
		public boolean filterOut(TraceRecord traceRecord)
		{
			return traceRecord instanceof TraceDebugStopRecord;
		}
	};

	// omit time-stamps
	static final TraceFilter TIMESTAMPS = new TraceFilter(TraceFilter_LS.TIMESTAMPS_TITLE, null, "TIMESTAMPS")
	{
		@Override
		public boolean filterOut(TraceRecord traceRecord)
		{
			// Both ordinary and regressive timestamp records are hidden.
			if ((traceRecord instanceof TraceRecordTimestamp) || (traceRecord instanceof TraceRecordRegressiveTimestamp))
				return true;
			else
				return false;
		}
	};

	// omit context ID changes
	static final TraceFilter CONTEXT_IDS = new TraceFilter(TraceFilter_LS.CONTEXT_IDS_TITLE, null, "CONTEXT_IDS")
	{
		@Override
		public boolean filterOut(TraceRecord traceRecord)
		{
			return traceRecord instanceof TraceRecordContextID;
		}
	};

	// omit VMIDs changes
	static final TraceFilter VMIDS = new TraceFilter(TraceFilter_LS.VMIDS_TITLE, null, "VMIDS")
	{
		@Override
		public boolean filterOut(TraceRecord traceRecord)
		{
			return traceRecord instanceof TraceRecordVMID;
		}
	};

	// omit exceptions
	static final TraceFilter EXCEPTIONS = new TraceFilter(TraceFilter_LS.EXCEPTIONS_TITLE, null, "EXCEPTIONS")
	{
		@Override
		public boolean filterOut(TraceRecord traceRecord)
		{
			return traceRecord instanceof TraceRecordException;
		}
	};

	// omit trigger packets
	static final TraceFilter TRIGGER_PACKETS = new TraceFilter(TraceFilter_LS.TRIGGER_PACKETS_TITLE, null, "TRIGGER_PACKETS")
	{
		@Override
		public boolean filterOut(TraceRecord traceRecord)
		{
			return traceRecord instanceof TraceRecordTrigger;
		}
	};
}; // end of class >>> TraceFilter <<<
