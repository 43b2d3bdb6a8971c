/* Stand-in for the maker's configuration database (not served): a platform.xml file: <platform vendor name type taxonomy soc default flash_config toolkits> with a description,
 * cores and project types <project_type name id os> holding environments. */
package com.belbelio.debug.configdatabase;

import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;
import com.belbelio.debug.configdatabase.interfaces.ICoreDefinition;
import com.belbelio.debug.configdatabase.interfaces.IExecutionEnvironment;
import com.belbelio.debug.configdatabase.interfaces.IPlatform;
import com.belbelio.debug.configdatabase.interfaces.IProjectType;
import com.belbelio.debug.configdatabase.interfaces.IToolkitProvider;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

class Platform implements IPlatform
{
    private final Element mElement;
    private final File mFolder;
    private String mPreferredName;
    private Element mProjectType;

    Platform(Element element, File folder)
    {
        mElement = element;
        mFolder = folder;
    }

    /** The same platform with no project type chosen. */
    Platform copy()
    {
        return new Platform(mElement, mFolder);
    }

    String getVendor()
    {
        return Xml.attr(mElement, "vendor");
    }

    String getVendorFolder()
    {
        return mFolder.getParentFile().getName();
    }

    boolean isDefault()
    {
        return "true".equals(Xml.attr(mElement, "default"));
    }

    String getSoC()
    {
        return Xml.attr(mElement, "soc");
    }

    @Override
    public String getName()
    {
        return mPreferredName != null ? mPreferredName : Xml.attr(mElement, "name");
    }

    @Override
    public String getFullyQualifiedName()
    {
        return getVendor() + " - " + Xml.attr(mElement, "name");
    }

    @Override
    public String getInternalName()
    {
        return getVendorFolder() + "/" + mFolder.getName();
    }

    @Override
    public void setPreferredName(String displayName)
    {
        mPreferredName = displayName;
    }

    @Override
    public TypeID getPlatformType()
    {
        String type = Xml.attr(mElement, "type");
        return type != null ? TypeID.valueOf(type) : TypeID.HARDWARE;
    }

    @Override
    public String getTaxonomyId()
    {
        String id = Xml.attr(mElement, "taxonomy");
        return id != null ? id : "/platform/" + TaxonomyHelper.createUrlPart(getVendor()) + "/"
                + TaxonomyHelper.createUrlPart(Xml.attr(mElement, "name"));
    }

    @Override
    public String getDescription(String lang)
    {
        return Xml.text(mElement, "description");
    }

    @Override
    public URL getImage()
    {
        File image = new File(mFolder, "image.png");
        try
        {
            return image.isFile() ? image.toURI().toURL() : null;
        }
        catch (MalformedURLException e)
        {
            return null;
        }
    }

    @Override
    public String getFlashConfig()
    {
        return Xml.attr(mElement, "flash_config");
    }

    @Override
    public Set<String> getToolkits()
    {
        return new LinkedHashSet<String>(Xml.list(mElement, "toolkits"));
    }

    @Override
    public void addToolkitProvider(IToolkitProvider toolkitProvider)
    {
        // The stand-in database shows every platform whatever toolkits are installed.
    }

    @Override
    public Iterable<ConnectionType> getConnectionTypes()
    {
        Set<ConnectionType> types = new LinkedHashSet<ConnectionType>();
        for (Element pt : Xml.children(mElement, "project_type"))
            types.add(idOf(pt) == IProjectType.ProjectTypeID.BARE_METAL ? ConnectionType.DTSL : ConnectionType.GDB_SERVER);
        return types;
    }

    @Override
    public File resolveFile(String relPath)
    {
        String rel = relPath.startsWith("CDB://") ? relPath.substring(6) : relPath;
        while (rel.startsWith("/"))
            rel = rel.substring(1);
        return new File(mFolder, rel).toPath().normalize().toFile();
    }

    private static IProjectType.ProjectTypeID idOf(Element projectType)
    {
        return IProjectType.ProjectTypeID.valueOf(Xml.attr(projectType, "id"));
    }

    @Override
    public Iterable<String> getProjectTypes()
    {
        return getProjectTypes(null);
    }

    @Override
    public Iterable<String> getProjectTypes(IProjectType.ProjectTypeID id)
    {
        List<String> names = new ArrayList<String>();
        for (Element pt : Xml.children(mElement, "project_type"))
        {
            if (id == null || idOf(pt) == id)
                names.add(Xml.attr(pt, "name"));
        }
        return names;
    }

    @Override
    public void setProjectType(String projectTypeName) throws ConfigDatabaseException
    {
        for (Element pt : Xml.children(mElement, "project_type"))
        {
            if (Xml.attr(pt, "name").equals(projectTypeName))
            {
                mProjectType = pt;
                return;
            }
        }
        throw new ConfigDatabaseException(MessageFormat.format(ConfigDatabase_LS.NO_PROJECT_TYPE, projectTypeName, getFullyQualifiedName()));
    }

    private Element projectType() throws ConfigDatabaseException
    {
        if (mProjectType == null)
            throw new ConfigDatabaseException(MessageFormat.format(ConfigDatabase_LS.NO_PROJECT_TYPE, null, getFullyQualifiedName()));
        return mProjectType;
    }

    @Override
    public IProjectType.ProjectTypeID getProjectTypeID() throws ConfigDatabaseException
    {
        return idOf(projectType());
    }

    @Override
    public String getProjectTypeName() throws ConfigDatabaseException
    {
        return Xml.attr(projectType(), "name");
    }

    @Override
    public String getProjectTypeDescription() throws ConfigDatabaseException
    {
        return Xml.text(projectType(), "description");
    }

    @Override
    public IProjectType.OSAbstractionID getProjectTypeOSAbstractionID() throws ConfigDatabaseException
    {
        String os = Xml.attr(projectType(), "os");
        return os != null ? IProjectType.OSAbstractionID.valueOf(os) : null;
    }

    @Override
    public Iterable<String> getExecutionEnvironments() throws ConfigDatabaseException
    {
        List<String> names = new ArrayList<String>();
        for (Element env : Xml.children(projectType(), "environment"))
            names.add(Xml.attr(env, "name"));
        return names;
    }

    @Override
    public IExecutionEnvironment getExecutionEnvironment(String envName) throws ConfigDatabaseException
    {
        for (Element env : Xml.children(projectType(), "environment"))
        {
            if (Xml.attr(env, "name").equals(envName))
                return new ExecutionEnvironment(env, this);
        }
        throw new ConfigDatabaseException(MessageFormat.format(ConfigDatabase_LS.NO_ENVIRONMENT, envName, getFullyQualifiedName()));
    }

    List<ICoreDefinition> getCores()
    {
        List<ICoreDefinition> cores = new ArrayList<ICoreDefinition>();
        for (Element core : Xml.children(mElement, "core"))
            cores.add(new CoreDefinition(core));
        return cores;
    }

    ICoreDefinition getCore(String name)
    {
        for (ICoreDefinition core : getCores())
        {
            if (core.getName().equals(name))
                return core;
        }
        return null;
    }
}
