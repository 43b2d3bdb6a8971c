/*
 * Loads the localized tooltip format once, in the static initializer, from properties files stored
 * beside this class. Candidate files run from the unsuffixed base name to the full locale suffix.
 * Each file found is layered over the ones before it, so the most specific locale wins for each
 * key and missing keys fall back to broader files. A key missing from every file yields a warning
 * text in place of the message.
 */
package com.belbelio.debugger.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

//=============================================================================
// Localization Methods
//-----------------------------------------------------------------------------
@SuppressWarnings("all")
class SortedValueGroupNode_LS
{
	//=========================================================================
	// Locale-Sensitive Message Definitions
	//-------------------------------------------------------------------------
	static final String VARIABLE_GROUP_TOOLTIP;
	static
	{
	    String language = Locale.getDefault().toString();
	 
	    // Create a list of possible resource bundle filenames
	    ArrayList<String> bundleFilenames = new ArrayList<String>(4);
	    // Each name is inserted at the front, so a default locale "en_US" gives "_en.properties"
	    // before "_en_US.properties". The base ".properties" is then placed ahead of both, making
	    // the load order broadest to most specific.
	    do
	      bundleFilenames.add(0, "_" + language + ".properties");
	    while ((language = SortedValueGroupNode_LS.getParent(language)) != null );
	    bundleFilenames.add(0, ".properties");
	 
	    // Open and read the list of possible resource bundles into the properties object
	    String bundleBaseName = SortedValueGroupNode_LS.class.getName().replace('.', '/');
	    // A null loader means the class was loaded by the bootstrap loader, so the system loader
	    // is asked for the resource instead.
	    ClassLoader loader = SortedValueGroupNode_LS.class.getClassLoader();
	    InputStream is = null;
	    Properties properties = null;
	    for (String bundleName : bundleFilenames)
	    {
	      String resourceName = bundleBaseName + bundleName;
	      is = (loader != null) ? loader.getResourceAsStream(resourceName)
	                            : ClassLoader.getSystemResourceAsStream(resourceName);
	 
	      if (is != null)
	      {
	        try
	        {
	          // Wrapping the previous set as defaults before loading is what lets a later, more
	          // specific file override earlier ones key by key.
	          properties = new Properties(properties);
	          properties.load(is);
	        }
	        catch (IOException e)
	        {
	          // A failed read is reported and skipped, and the remaining candidate files are still
	          // tried.
	          System.err.println("Error: Unable to load resource bundle: " + resourceName);
	        }
	        finally
	        {
	          try
	          {
	            is.close();
	          }
	          catch (IOException e)
	          {
	            // Ignore.
	          }
	        }
	      }
	    }
	 
	    // Read properties from bundle into static fields
	    if (properties == null)
	      properties = new Properties();
	    VARIABLE_GROUP_TOOLTIP = getLocalizedMessage("VARIABLE_GROUP_TOOLTIP", properties);
	}
	  
	 
	//=========================================================================
	// Support Methods
	//-------------------------------------------------------------------------
	static private final String getLocalizedMessage(String name, Properties properties)
	{
	    return properties.getProperty(name, "Warning: Missing message for " + name + " in: " + SortedValueGroupNode_LS.class.getName());
	}
	 
	static private final String getParent(String localName)
	{
	    // Drops the last underscore segment: "en_US" gives "en", and "en" gives null, which ends
	    // the filename loop.
	    int index = localName.lastIndexOf('_');
	    return (index == -1) ? null : localName.substring(0, index);
	}
}
