/* Stand-in for the maker's Jython interpreter factory (not served): hands on to Jython (embedded jar). */
package com.belbelio.jython;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import org.eclipse.core.runtime.FileLocator;
import org.python.core.PySystemState;
import org.python.util.PythonInterpreter;

public class JythonInterpreterFactory
{
    private static final String JYTHON_JAR = "lib/jython-standalone.jar";

    private static boolean sInitialized;

    /**
     * A new interpreter with a system state (sys) of its own, so that what one script stores in sys (argv, path, the
     * target control script API) is not another's.
     */
    public static PythonInterpreter getInterpreter()
    {
        initialize();
        return new PythonInterpreter(null, new PySystemState());
    }

    private static synchronized void initialize()
    {
        if (sInitialized)
        {
            return;
        }
        Properties props = new Properties();
        props.setProperty("python.import.site", "false");
        props.setProperty("python.cachedir.skip", "true");
        props.setProperty("python.console.encoding", "UTF-8");
        // Jython finds its Lib/ in the jar its classes come from; inside a bundle that jar is not a
        // plain file, so it is named here.
        URL own = PySystemState.class.getResource("PySystemState.class");
        if (own != null && !"jar".equals(own.getProtocol()) && !"file".equals(own.getProtocol()))
        {
            File jar = BundleJar.find();
            if (jar != null)
            {
                props.setProperty("python.home", jar.getParent());
                props.setProperty("python.path", jar.getPath() + "/Lib");
            }
        }
        PySystemState.initialize(System.getProperties(), props, new String[] { "" },
                JythonInterpreterFactory.class.getClassLoader());
        sInitialized = true;
    }

    // Apart, so that a plain classpath without Eclipse never loads FileLocator.
    private static class BundleJar
    {
        static File find()
        {
            URL entry = JythonInterpreterFactory.class.getClassLoader().getResource(JYTHON_JAR);
            try
            {
                return entry == null ? null : new File(FileLocator.toFileURL(entry).getPath());
            }
            catch (IOException e)
            {
                return null;
            }
        }
    }
}
