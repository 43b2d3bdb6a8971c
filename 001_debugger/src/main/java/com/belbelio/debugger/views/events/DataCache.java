/*
 * Keeps read blocks in a TreeSet ordered by start, and every access except dump locks that set.
 * When stored bytes pass 10 MiB, the least recently accessed blocks are dropped. A range request
 * is answered by merging the cached blocks that lie wholly inside it.
 */
package com.belbelio.debugger.views.events;

import java.util.TreeSet;

/**
 * Cached event viewer data.
 *
 */
public class DataCache
{
  /**
   * Limits the sum of stored bytes (getDataSize), not the sum of requested spans: 10 * 1024 * 1024
   * = 10485760.
   */
  private static int MAXIMUM_CACHE_SIZE = 10 * 1024 * 1024;
  private TreeSet<DataBlock> mCache = new TreeSet<DataBlock>();
  
  public void clear()
  {
    synchronized (mCache)
    {
      mCache.clear();
    }
  }
  
  protected void addCache(DataBlock cache)
  {
    synchronized (mCache)
    {
      mCache.add(cache);
      
      trimToSize();
    }
  }
  
  private void trimToSize()
  {
    synchronized (mCache)
    {
      int totalSize = 0;
      for (DataBlock cache : mCache)
      {
        totalSize += cache.getDataSize();
      }
      
      if (totalSize > MAXIMUM_CACHE_SIZE)
      {
        DataBlock oldestCache = null;
        for (DataBlock cache : mCache)
        {
          if ((oldestCache == null) || (cache.getLastAccessed() < oldestCache.getLastAccessed()))
          {
            oldestCache = cache;
          }
        }
        
        // The comparison is strict, so when access times tie, the block with the lowest start is
        // removed.
        mCache.remove(oldestCache);
        
        trimToSize(); // keep trimming until we are not over the limit
      }
    }
  }
  
  protected DataBlock getCache(long location, long readSize)
  {
    DataBlock largestCache = null;
    
    synchronized (mCache)
    {
      // Blocks are visited in ascending start order. For a request at 0 of size 64, blocks [0,16)
      // and [16,32) merge into [0,32). A block starting before 0 or ending past 64 is skipped.
      for (DataBlock cache : mCache)
      {
        if (cache.getLocation() >= location && 
            cache.getEnd() <= (location + readSize) &&
            DataBlock.canCombine(cache, largestCache)) 
        {
          DataBlock combined = DataBlock.combine(cache, largestCache);
          if (combined != null)
          {
            largestCache = combined;
          }
        }
      }
    }
    
    return largestCache;
  }

  public void dump()
  {
    System.out.println("-----"); //$NON-NLS-1$
    for (DataBlock block : mCache)
    {
      System.out.println(block);
    }
  }
}
