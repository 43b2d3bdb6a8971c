/*
 * Resolves the unavailable node's name and tooltip once, at class load, from properties files
 * stored next to the class. Files are tried from the base name through each longer locale suffix.
 * Each file found becomes a layer whose defaults are the layers loaded before it, so a key is
 * taken from the most specific file that defines it. A key absent from every file resolves to a
 * warning string naming the key and this class.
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
class UnavailableNode_LS
{
	//=========================================================================
	// Locale-Sensitive Message Definitions
	//-------------------------------------------------------------------------
	static final String UNAVAILABLE_NAME;
	static final String UNAVAILABLE_TOOLTIP;
	static
	{
	    String language = Locale.getDefault().toString();
	 
	    // Create a list of possible resource bundle filenames
	    ArrayList<String> bundleFilenames = new ArrayList<String>(4);
	    // For a default locale "fr_CA", inserting at the front each time yields "_fr.properties"
	    // then "_fr_CA.properties", and the base ".properties" is later put ahead of both.
	    do
	      bundleFilenames.add(0, "_" + language + ".properties");
	    while ((language = UnavailableNode_LS.getParent(language)) != null );
	    bundleFilenames.add(0, ".properties");
	 
	    // Open and read the list of possible resource bundles into the properties object
	    String bundleBaseName = UnavailableNode_LS.class.getName().replace('.', '/');
	    ClassLoader loader = UnavailableNode_LS.class.getClassLoader();
	    InputStream is = null;
	    Properties properties = null;
	    for (String bundleName : bundleFilenames)
	    {
	      String resourceName = bundleBaseName + bundleName;
	      is = (loader != null) ? loader.getResourceAsStream(resourceName)
	                            : ClassLoader.getSystemResourceAsStream(resourceName);
	 
	      // A candidate file that does not exist is skipped.
	      if (is != null)
	      {
	        try
	        {
	          properties = new Properties(properties);
	          properties.load(is);
	        }
	        catch (IOException e)
	        {
	          System.err.println("Error: Unable to load resource bundle: " + resourceName);
	        }
	        finally
	        {
	          try
	          {
	            // Closing in finally releases the stream whether or not loading failed.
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
	    // If no file was found, the empty set makes both lookups return their warning text.
	    UNAVAILABLE_NAME = getLocalizedMessage("UNAVAILABLE_NAME", properties);
	    UNAVAILABLE_TOOLTIP = getLocalizedMessage("UNAVAILABLE_TOOLTIP", properties);
	}
	  
	 
	//=========================================================================
	// Support Methods
	//-------------------------------------------------------------------------
	static private final String getLocalizedMessage(String name, Properties properties)
	{
	    return properties.getProperty(name, "Warning: Missing message for " + name + " in: " + UnavailableNode_LS.class.getName());
	}
	 
	static private final String getParent(String localName)
	{
	    // Removes the last underscore segment: "fr_CA" gives "fr", and "fr" gives null, which ends
	    // the do-while loop.
	    int index = localName.lastIndexOf('_');
	    return (index == -1) ? null : localName.substring(0, index);
	}
}
