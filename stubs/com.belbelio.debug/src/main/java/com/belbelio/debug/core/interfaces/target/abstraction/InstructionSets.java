/* Stand-in for the debugger engine's instruction sets (not served): the data "instruction set" and a plain named set. */
package com.belbelio.debug.core.interfaces.target.abstraction;

import java.util.List;

public class InstructionSets
{
    public static final IInstructionSet DATA = new Named("Data", "Data", 4, "Data", "D");

    /** An instruction set known by its name and aliases. */
    public static class Named implements IInstructionSet
    {
        private final String mName;
        private final String mDisplayName;
        private final long mMaxSize;
        private final List<String> mAliases;

        public Named(String name, String displayName, long maxSize, String... aliases)
        {
            mName = name;
            mDisplayName = displayName;
            mMaxSize = maxSize;
            mAliases = List.of(aliases);
        }

        @Override
        public String getName()
        {
            return mName;
        }

        @Override
        public String getDisplayName()
        {
            return mDisplayName;
        }

        @Override
        public List<String> getAliases()
        {
            return mAliases;
        }

        @Override
        public long getMaximumInstructionSize()
        {
            return mMaxSize;
        }

        @Override
        public String toString()
        {
            return mName;
        }
    }
}
