package com.belbelio.debugger.model;

import com.belbelio.eclipse.toolkit.collections.LRUCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records an arbitrary set of key,value pairs for each node in the value tree. Used to populate the tree rebuild information.
 */
public class NodePropertyCache
{
    /**
     * This version number will hopefully allow old records to be discarded should the format be changed at some future time.
     */
    private static final String VERSION_1 = "NODE CACHE VERSION 1"; //$NON-NLS-1$

    /**
     * Maximum number of nodes to record. This is not actually the maximum number of properties that will be recorded. In practice it is
     * possible and likely that many properties will be stored per node. However for simplicity this number will determine the max number
     * of nodes that will be tracked.
     */
    private static final int CACHE_LIMIT = 1000;

    /**
     * Set to true when development
     */
    private static final boolean DEBUG = false;

    /**
     * Per-node map from property name to value.
     */
    static class PropertyMap extends HashMap<String,String>
    {

    }

    /**
     * Key => Map of Properties
     */
    LRUCache<String,PropertyMap> mNodeMap = new LRUCache<String,PropertyMap>(CACHE_LIMIT);

    /**
     * Instantiates a new node property cache.
     *
     * @param in the list of nodes from a previous run
     */
    public NodePropertyCache(List<String> in)
    {
        // Expected layout is [VERSION_1, nodeKey, count, name1, value1, ..., nodeKey, count, ...].
        // For example, ["NODE CACHE VERSION 1", "x", "1", "fmt", "hex"] sets fmt=hex on node x. A
        // non-numeric count throws, which stops parsing; records set before that point are kept.
        try
        {
            // A wrong or missing version header ignores the whole list.
            if ((null != in) && (in.size() > 1) && (in.get(0).equals(VERSION_1)))
            {
                final int size = in.size();

                int index = 1;

                // A record is read only if its key, its count and at least one more entry remain.
                // A trailing record with count 0 is skipped, which loses nothing.
                while(size > (index + 2))
                {
                    String nodeKey = in.get(index++);
                    int propertyCount = Integer.parseInt(in.get(index++));

                    for(int i = 0; i < propertyCount; i++)
                    {
                        // On a truncated tail the remaining pairs are skipped, and the outer
                        // condition then ends the loop.
                        if (size >= (index + 2))
                        {
                            String propertyKey = in.get(index++);
                            String propertyValue = in.get(index++);
                            setProperty(nodeKey, propertyKey, propertyValue);
                        }
                    }
                }
            }
        }
        catch(Exception ex)
        {
            // discard any changes
        }
    }

    /**
     * Set the property associated with the given key.
     *
     * @param nodeKey the node key
     * @param propertyName the property name
     * @param value the property value or null to extinguish the record
     */
    public void setProperty(String nodeKey, String propertyName, String value)
    {
        // Are we setting the value or just removing it?
        PropertyMap map = mNodeMap.get(nodeKey);
        // Removing a property from an absent node creates no empty map.
        if (map == null)
        {
            if (value == null)
            {
                return;  // Nothing to do...
            }
            map = new PropertyMap();
            mNodeMap.put(nodeKey, map);
        }

        if (value == null)
        {
            String result = map.remove(propertyName);

            // An emptied map is dropped, so cached nodes normally hold at least one property and
            // do not use up CACHE_LIMIT slots.
            if (map.isEmpty())
            {
                mNodeMap.remove(nodeKey);
            }
        }
        else
        {
            // Overwrites any previous value for the same property.
            String result = map.put(propertyName, value);
        }
    }

    /**
     * Return the particular property asked for.
     *
     * @param nodeKey how we identify the node, i.e. its parent expression of canonicalName.
     * @param propertyName the name of the particular property of interest
     * @return the property value or null if there is none
     */
    public String getProperty(String nodeKey, String propertyName)
    {
        String result = null;

        PropertyMap map = mNodeMap.get(nodeKey);
        if (map != null)
        {
            result = map.get(propertyName);
        }
        return result;
    }

    /**
     * Convert the information in this cached into a list for writing out to persistant store.
     * @return the array or null (if empty contents)
     */
    public ArrayList<String> getStringList()
    {
        // Returns null rather than a header-only list when nothing is cached. The output is in the
        // format the constructor parses.
        ArrayList<String> result = null;

        if (!mNodeMap.isEmpty())
        {
            result = new ArrayList<String>();
            result.add(VERSION_1);
            for(Map.Entry<String,PropertyMap> entry : mNodeMap.entrySet())
            {
                String nodeKey = entry.getKey();
                PropertyMap map = entry.getValue();
                // Empty maps are skipped so that no record with a zero count is written.
                if (!map.isEmpty())
                {
                    result.add(nodeKey);
                    result.add(Integer.toString(map.size()));

                    for(Map.Entry<String, String> prop : map.entrySet())
                    {
                        result.add(prop.getKey());
                        result.add(prop.getValue());
                    }
                }
            }
        }

        return result;
    }

}
