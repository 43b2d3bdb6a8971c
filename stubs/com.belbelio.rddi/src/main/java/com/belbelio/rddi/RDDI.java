/* Stand-in for the maker's RDDI debug hardware access (not served): opens the access. The stand-in's "library" is a list of stand-in probes (see
 * database/rddi/probes.txt of the configuration database stand-in); browsing reports each probe listed. */
package com.belbelio.rddi;

import com.belbelio.debug.configdatabase.ConfigDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class RDDI implements IRDDI
{
    private static final int STOPPED = 2;
    private static final int FOUND = 3;
    private static final int FAILED = 12;

    private final URL mProbes;
    private boolean mClosed;

    private RDDI(URL probes)
    {
        mProbes = probes;
    }

    /** Opens the access with the probes of the shipped database. */
    public static IRDDI open() throws RDDIException
    {
        URL probes = ConfigDatabase.class.getResource("/database/rddi/probes.txt");
        if (probes == null)
            throw new RDDIException("The configuration database has no rddi/probes.txt");
        return new RDDI(probes);
    }

    /** Opens the access with the library (probe list) of that name in the first folder holding it. */
    public static IRDDI open(File[] searchPath, String library) throws RDDIException
    {
        for (File folder : searchPath)
        {
            File file = new File(folder, library);
            try
            {
                if (file.isFile())
                    return new RDDI(file.toURI().toURL());
            }
            catch (MalformedURLException e)
            {
                throw new RDDIException(e.getMessage());
            }
        }
        throw new RDDIException("No " + library + " in the RDDI search path");
    }

    private synchronized void checkOpen() throws RDDIException
    {
        if (mClosed)
            throw new RDDIException("The RDDI access is closed");
    }

    @Override
    public IConfigInfo getConfigInfo() throws RDDIException
    {
        checkOpen();
        return file -> {
            if (!new File(file).canRead())
                throw new RDDIException("Cannot read the configuration " + file);
        };
    }

    @Override
    public IBrowse getBrowse() throws RDDIException
    {
        checkOpen();
        return (timeoutSeconds, callback) -> {
            checkOpen();
            Thread browse = new Thread(() -> browse(callback), "RDDI browse");
            browse.setDaemon(true);
            browse.start();
        };
    }

    private void browse(IBrowseCallback callback)
    {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(mProbes.openStream(), StandardCharsets.UTF_8)))
        {
            String line;
            while ((line = in.readLine()) != null)
            {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#"))
                    callback.event(FOUND, line);
            }
        }
        catch (IOException e)
        {
            callback.event(FAILED, e.getMessage());
        }
        callback.event(STOPPED, "");
    }

    @Override
    public synchronized void close()
    {
        mClosed = true;
    }
}
