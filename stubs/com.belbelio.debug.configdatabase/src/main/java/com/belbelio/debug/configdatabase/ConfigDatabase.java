/* Stand-in for the maker's configuration database (not served): reads database folders.
 *
 * A database root holds boards/<vendor>/<platform>/platform.xml (see Platform; the scripts and files a platform names
 * with "CDB://" lie beside it), os_extensions/<extension>/extension.xml (see OSExtension), optionally flash/ and
 * Scripts/ (Python modules for setup scripts), and rddi/probes.txt, the stand-in debug hardware. Where roots hold the
 * same platform, the later root wins. */
package com.belbelio.debug.configdatabase;

import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;
import com.belbelio.debug.configdatabase.interfaces.IConfigDatabase;
import com.belbelio.debug.configdatabase.interfaces.ICoreDefinition;
import com.belbelio.debug.configdatabase.interfaces.IOSExtension;
import com.belbelio.debug.configdatabase.interfaces.IPlatform;
import com.belbelio.debug.configdatabase.interfaces.ISoC;
import com.belbelio.debug.configdatabase.interfaces.IToolkitProvider;

import java.io.File;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.w3c.dom.Element;

public class ConfigDatabase implements IConfigDatabase
{
    static final String BOARDS = "boards";

    private final List<File> mRoots = new ArrayList<File>();
    /** Platform key to its platform.xml element and folder. */
    private final Map<String, Platform> mPlatforms = new TreeMap<String, Platform>();
    private final Map<String, IOSExtension> mExtensions = new TreeMap<String, IOSExtension>();
    private final StringBuilder mLog = new StringBuilder();

    /**
     * @param remoteDatabases left out: remote databases are off
     * @param roots the database folders, in rising priority
     * @param compiledDBPath a writable folder for a compiled cache, which the stand-in does not need
     */
    public ConfigDatabase(List<URL> remoteDatabases, File[] roots, File compiledDBPath)
    {
        if (remoteDatabases != null && !remoteDatabases.isEmpty())
            log(MessageFormat.format(ConfigDatabase_LS.REMOTE_DATABASES_OFF, remoteDatabases));
        for (File root : roots)
        {
            try
            {
                ConfigDBHelper.checkDBRoot(root.getPath());
            }
            catch (ConfigDatabaseException e)
            {
                log(e.getMessage());
                continue;
            }
            mRoots.add(root);
            for (File vendor : folders(new File(root, BOARDS)))
            {
                for (File folder : folders(vendor))
                {
                    Element e = load(new File(folder, "platform.xml"));
                    if (e != null)
                    {
                        Platform p = new Platform(e, folder);
                        mPlatforms.put(p.getFullyQualifiedName(), p);
                    }
                }
            }
            for (File folder : folders(new File(root, "os_extensions")))
            {
                Element e = load(new File(folder, "extension.xml"));
                if (e != null)
                    mExtensions.put(Xml.attr(e, "id"), new OSExtension(e, folder));
            }
        }
    }

    private static List<File> folders(File parent)
    {
        List<File> result = new ArrayList<File>();
        File[] files = parent.listFiles(File::isDirectory);
        if (files != null)
        {
            for (File f : files)
                result.add(f);
        }
        result.sort(null);
        return result;
    }

    private Element load(File file)
    {
        if (!file.isFile())
            return null;
        try
        {
            return Xml.load(file);
        }
        catch (ConfigDatabaseException e)
        {
            log(MessageFormat.format(ConfigDatabase_LS.BAD_FILE, file, e.getMessage()));
            return null;
        }
    }

    private void log(String line)
    {
        mLog.append(line).append('\n');
    }

    @Override
    public String getParserLog()
    {
        return mLog.length() == 0 ? null : mLog.toString();
    }

    @Override
    public Iterable<String> getPlatformNames()
    {
        return new ArrayList<String>(mPlatforms.keySet());
    }

    /** A fresh platform (with no project type chosen yet), or null for an unknown key. */
    @Override
    public IPlatform getPlatform(String platformName)
    {
        Platform p = mPlatforms.get(platformName);
        return p == null ? null : p.copy();
    }

    @Override
    public String getDefaultPlatformName()
    {
        for (Platform p : mPlatforms.values())
        {
            if (p.isDefault())
                return p.getFullyQualifiedName();
        }
        return null;
    }

    /** Vendor folder names to the vendor display names of their platforms. */
    private Map<String, String> vendors()
    {
        Map<String, String> vendors = new LinkedHashMap<String, String>();
        for (Platform p : mPlatforms.values())
            vendors.put(p.getVendorFolder(), p.getVendor());
        return vendors;
    }

    @Override
    public Collection<String> getManufacturers()
    {
        return new TreeSet<String>(vendors().keySet());
    }

    @Override
    public String getManufactureDisplayName(String manufacturerName)
    {
        String name = vendors().get(manufacturerName);
        return name != null ? name : manufacturerName;
    }

    @Override
    public Collection<String> getPlatformDisplayNames(String manufacturerName)
    {
        List<String> names = new ArrayList<String>();
        for (Platform p : mPlatforms.values())
        {
            if (p.getVendorFolder().equals(manufacturerName))
                names.add(p.getName());
        }
        return names;
    }

    @Override
    public String getPlatformName(String manufacturerDisplayName, String platformDisplayName)
    {
        String key = manufacturerDisplayName + " - " + platformDisplayName;
        return mPlatforms.containsKey(key) ? key : null;
    }

    @Override
    public List<ICoreDefinition> getAllKnownCores()
    {
        Map<String, ICoreDefinition> cores = new TreeMap<String, ICoreDefinition>();
        for (Platform p : mPlatforms.values())
        {
            for (ICoreDefinition core : p.getCores())
                cores.putIfAbsent(core.getName(), core);
        }
        return new ArrayList<ICoreDefinition>(cores.values());
    }

    /** Keys "<vendor> - <chip>" of the chips that platforms name. */
    @Override
    public Set<String> getSoCs()
    {
        Set<String> socs = new TreeSet<String>();
        for (Platform p : mPlatforms.values())
        {
            if (p.getSoC() != null)
                socs.add(p.getVendor() + " - " + p.getSoC());
        }
        return socs;
    }

    @Override
    public ISoC getSoC(String id)
    {
        return getSoCs().contains(id) ? new ISoC() { } : null;
    }

    @Override
    public List<IOSExtension> getOSExtensions()
    {
        return new ArrayList<IOSExtension>(mExtensions.values());
    }

    @Override
    public IOSExtension getOSExtension(String id)
    {
        return id == null ? null : mExtensions.get(id);
    }

    @Override
    public List<File> getFileSystemRoots()
    {
        return new ArrayList<File>(mRoots);
    }

    @Override
    public List<File> getFlashFolders()
    {
        List<File> result = new ArrayList<File>();
        for (File root : mRoots)
        {
            if (new File(root, "flash").isDirectory())
                result.add(new File(root, "flash"));
        }
        return result;
    }

    @Override
    public void setToolkitProvider(IToolkitProvider toolkitProvider)
    {
        // The stand-in database shows every platform whatever toolkits are installed.
    }
}
