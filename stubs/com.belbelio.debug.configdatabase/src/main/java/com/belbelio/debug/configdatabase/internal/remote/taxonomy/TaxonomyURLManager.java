/* Stand-in for the maker's configuration database (not served): the taxonomy entries of a database, by taxonomy id. */
package com.belbelio.debug.configdatabase.internal.remote.taxonomy;

import com.belbelio.debug.configdatabase.TaxonomyHelper;
import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;
import com.belbelio.debug.configdatabase.interfaces.IConfigDatabase;
import com.belbelio.debug.configdatabase.interfaces.IPlatform;
import com.belbelio.debug.configdatabase.interfaces.ISoC;

import java.util.Map;
import java.util.TreeMap;

public class TaxonomyURLManager
{
    public static Map<String, Taxonomy<IPlatform>> getPlatforms(IConfigDatabase db) throws ConfigDatabaseException
    {
        Map<String, Taxonomy<IPlatform>> result = new TreeMap<String, Taxonomy<IPlatform>>();
        for (String key : db.getPlatformNames())
        {
            IPlatform p = db.getPlatform(key);
            String vendor = key.substring(0, key.length() - p.getName().length() - 3);
            result.put(p.getTaxonomyId(), new Taxonomy<IPlatform>(p.getTaxonomyId(), p.getName(), vendor, p));
        }
        return result;
    }

    /** SoC keys are "<vendor> - <chip>". */
    public static Map<String, Taxonomy<ISoC>> getChips(IConfigDatabase db) throws ConfigDatabaseException
    {
        Map<String, Taxonomy<ISoC>> result = new TreeMap<String, Taxonomy<ISoC>>();
        for (String soc : db.getSoCs())
        {
            String[] vendorAndName = soc.split(" - ", 2);
            String id = "/chip/" + TaxonomyHelper.createUrlPart(vendorAndName[0]) + "/" + TaxonomyHelper.createUrlPart(vendorAndName[1]);
            result.put(id, new Taxonomy<ISoC>(id, vendorAndName[1], vendorAndName[0], db.getSoC(soc)));
        }
        return result;
    }

    /** The platform or chip of that id, or null. */
    public static Taxonomy<?> fetchObject(IConfigDatabase db, String id)
    {
        try
        {
            Taxonomy<?> t = getPlatforms(db).get(id);
            return t != null ? t : getChips(db).get(id);
        }
        catch (ConfigDatabaseException e)
        {
            return null;
        }
    }
}
