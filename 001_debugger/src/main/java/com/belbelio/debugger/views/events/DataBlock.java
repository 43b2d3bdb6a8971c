/*
 * Holds one span of trace data from a start location. It records both the requested span and the
 * bytes actually returned, which may be fewer. Blocks sort by start and then by span, which is the
 * order DataCache's TreeSet walks them in. combine merges two blocks that share a start, share an
 * end, or sit back to back. getBytes refreshes the access time that DataCache uses to evict
 * blocks.
 */
package com.belbelio.debugger.views.events;

/**
 * Data storage class that keeps information about a block of read memory in the event viewer.
 *
 */
class DataBlock implements Comparable<DataBlock>
{
  private long mLocation;
  private int mReadSize;
  private byte[] mBytes;
  /**
   * Set at construction and refreshed only by getBytes; DataCache evicts the block with the
   * smallest value.
   */
  private long mLastAccessed;
  
  public DataBlock(long location, int readSize, byte[] bytes)
  {
    mLocation = location;
    mReadSize = readSize;
    mBytes = bytes;
    mLastAccessed = System.currentTimeMillis();
  }
  
  public long getLocation()
  {
    return mLocation;
  }
  
  public int getSize()
  {
    return mReadSize;
  }
  
  public long getEnd()
  {
    // The end is exclusive: a block at 100 with size 16 covers 100 to 115 and ends at 116.
    return mLocation + mReadSize;
  }
  
  @Override
  public int compareTo(DataBlock other)
  {
    // Two blocks with the same start and the same span compare as equal, so a TreeSet keeps only
    // one of them.
    int diff = Long.compare(mLocation, other.mLocation);
    if (diff == 0)
    {
      return mReadSize - other.mReadSize;
    }
    else
    {
      return diff;
    }
  }
  
  @Override
  public String toString()
  {
    return new StringBuilder("Block[").append(mLocation).append(":").append(getEnd()) //$NON-NLS-1$ //$NON-NLS-2$
      .append("] size=").append(mReadSize).append(", data=").append(mBytes.length).append(" bytes").toString(); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public byte[] getBytes()
  {
    mLastAccessed = System.currentTimeMillis();
    return mBytes;
  }

  public long getLastAccessed()
  {
    return mLastAccessed;
  }
  
  public static DataBlock combine(DataBlock c1, DataBlock c2)
  {
    if (c1 == null && c2 == null)
    {
      return null;
    }
    else if (c1 == null)
    {
      return c2;
    }
    else if (c2 == null)
    {
      return c1;
    }
    // c1 is before or equal to c2
    else if (c1.compareTo(c2) > 0)
    {
      // Swapping puts the earlier block first, so each branch below may assume that c1 starts at
      // or before c2.
      return DataBlock.combine(c2, c1);
    }
    // c1 is equal to c2
    else if (c1.mLocation == c2.mLocation)
    {
      // With the same start, the longer span covers the shorter one and is returned unchanged.
      if (c1.mReadSize > c2.mReadSize)
      {
        return c1;
      }
      else
      {
        return c2;
      }
    }
    // c2 is inside c1
    else if (c1.getEnd() == c2.getEnd()) 
    {
      // The ends are equal and c1 sorts first, so the starts differ here: c1 starts earlier and
      // contains c2.
      if (c1.getLocation() < c2.getLocation())
      {
        return c1;
      }
      else
      {
        return c2;
      }
    }
    // c1 and c2 can be appended together
    else if (c1.getEnd() == c2.getLocation())
    {
      long loc = c1.getLocation();
      int readSize = c1.getSize() + c2.getSize();
      
      // c2's data can only follow directly when c1's data fills its whole span.
      boolean c1Full = c1.mBytes.length >= c1.mReadSize;
      // Example: c1 at 100, size 16, with 16 bytes, and c2 at 116, size 16, with 10 bytes give a
      // block at 100 of size 32 holding 26 bytes. If c1 held only 8 bytes, the result would keep
      // just those 8.
      byte[] bytes = new byte[c1.mBytes.length + (c1Full ? c2.mBytes.length : 0)];
      System.arraycopy(c1.mBytes, 0, bytes, 0, c1.mBytes.length);
      if (c1Full)
      {
        System.arraycopy(c2.mBytes, 0, bytes, c1.mBytes.length, c2.mBytes.length);
      }
      
      return new DataBlock(loc, readSize, bytes);
    }
    else
    {
      // Blocks with a gap between them can't be merged, and neither can overlapping blocks that
      // share neither start nor end.
      return null;
    }
  }
  
  /**
   * Accepts the same cases as combine. The last adjacency check covers c2 lying just before c1,
   * which combine handles by swapping. A single null counts as combinable because combine then
   * returns the other block.
   */
  public static boolean canCombine(DataBlock c1, DataBlock c2)
  {
    if (c1 == null && c2 == null)
    {
      return false;
    }
    else if (c1 == null)
    {
      return true;
    }
    else if (c2 == null)
    {
      return true;
    }
    else if (c1.mLocation == c2.mLocation)
    {
      return true;
    }
    else if (c1.getEnd() == c2.getEnd()) 
    {
      return true;
    }
    else if (c1.getEnd() == c2.getLocation())
    {
      return true;
    }
    else if (c2.getEnd() == c1.getLocation())
    {
      return true;
    }
    else
    {
      return false;
    }
      
  }
  
  public int getDataSize()
  {
    return mBytes.length;
  }
}
