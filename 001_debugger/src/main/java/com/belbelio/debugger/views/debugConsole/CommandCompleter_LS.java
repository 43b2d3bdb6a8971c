package com.belbelio.debugger.views.debugConsole;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * Loads NO_HELP from properties files stored beside this class, chosen by the default locale.
 */
class CommandCompleter_LS
{
   /**
    * Helper for localising this file.
    */
       private static final String getLocalizedMessage(String key, Properties properties)   
       {
           return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + CommandCompleter_LS.class.getName());
       }
       	   	
       static 
       {
       String target = Locale.getDefault().toString();
       // Builds candidate suffixes from least to most specific. Example: locale en_GB yields
       // ".properties", "_en.properties", "_en_GB.properties".
       ArrayList<String> paths = new ArrayList<String>(4);
       while (true)   
       {
           String variant = "_" + target + ".properties"; //$NON-NLS-1$ //$NON-NLS-2$
           paths.add(0, variant); 
           int position = target.lastIndexOf('_');
           if (position == -1)
           {
               break;
           }
           target = target.substring(0, position);
       }
       paths.add(0, ".properties");  //$NON-NLS-1$
         	    
       String bundleName = CommandCompleter_LS.class.getName().replace('.', '/');;
            
       ClassLoader loader = CommandCompleter_LS.class.getClassLoader();
       Properties properties = null;
       for (Iterator<String> iter = paths.iterator(); iter.hasNext();)
       {
       		
           String bundleResourceName = bundleName + iter.next();
           InputStream propertyStream = loader != null ? loader.getResourceAsStream(bundleResourceName) : ClassLoader.getSystemResourceAsStream(bundleResourceName);
           if (propertyStream == null)
           {
               continue;
           }
           try
           {
               // Each file found becomes the defaults of the next, so more specific locale files
               // override general ones and keys missing from them fall back.
               properties = new Properties(properties);        //      copy parent's mappings into child's map for inheritance
               properties.load(propertyStream);
           }
           catch (IOException e)
           {
               System.err.println("Error: Unable to load resource bundle: " + bundleResourceName); //$NON-NLS-1$
               // drop through and try next properties file
           }
           finally
           {
               try
               {
                   propertyStream.close();
               }
               catch (IOException e)
               {   //  ignore problems closing stream
               }   
           }
       }
           
       // With no file found, the lookup still works and yields the warning text below.
       if (properties == null)
       {
   	// if no properties files were found, create an empty property bundle
           // which returns a not NLSed not found message when translate is called.
           properties = new Properties();
       }
   		
       // A missing key gives a warning string naming the key and this class, never null.
       // CommandCompleter compares help text against this value to spot commands without help.
       NO_HELP = getLocalizedMessage("NO_HELP", properties);
      	}
   	
	static final String NO_HELP;
}
