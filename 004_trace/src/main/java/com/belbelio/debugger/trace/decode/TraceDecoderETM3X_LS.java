/*
 * Resolves the message constants for TraceDecoderETM3X from properties resources beside this
 * class, layered by the default locale. The static block runs once on class initialisation, so the
 * locale is read then, and a later change of the default locale leaves these final strings as they
 * were. Keys missing from every resource fall back to a warning text, never null.
 */
package com.belbelio.debugger.trace.decode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Localised strings used in TraceDecoderETM3X.
 */
class TraceDecoderETM3X_LS
{
	static final String CORRUPTION;
	static final String DATA_STORE_FAILED;
	static final String DATA_SUPPRESSED;
	static final String EXCEPTION_ENTRY;
	static final String EXIT_FROM_DEBUG;
	static final String FIFO_OVERRUN;
	static final String RETURN_FROM_EXCEPTION;
	static final String TRACING_ENABLED;

	private static final String getLocalizedMessage( String key, Properties properties )
	{
		return properties.getProperty( key, "Warning: Missing message for " + key + " in: " + TraceDecoderETM3X_LS.class.getName() ); //$NON-NLS-1$//$NON-NLS-2$
	}

	static
	{
		String base = TraceDecoderETM3X_LS.class.getName().replace( '.', '/' );
		String nl = Locale.getDefault().toString();
		ArrayList<String> exts = new ArrayList<String>(4);
		while (true)
		{
			// Add an extension for each level of the default locale.
			exts.add( 0, "_" + nl + ".properties" );	 //$NON-NLS-1$ //$NON-NLS-2$
			int ix = nl.lastIndexOf( '_' );
			if (ix == -1)
				break;
			nl = nl.substring( 0, ix );
		}
		// Add the plain extension that we default to.
		exts.add( 0, ".properties" ); //$NON-NLS-1$ 
		ClassLoader cl = TraceDecoderETM3X_LS.class.getClassLoader();
		Properties props = null;
		for (String ext : exts)
		{
			String path = base + ext;
			// When getClassLoader returns null, the lookup goes through the system class loader
			// instead.
			InputStream is = cl != null ? cl.getResourceAsStream( path )
			: ClassLoader.getSystemResourceAsStream( path );
			if (is != null)
			{
				try
				{
					props = new Properties( props );
					props.load( is );
				}
				catch (IOException e)
				{
					// The new layer was already made the head of the chain before load failed, so
					// whatever it read stays, and later files still stack on top of it.
					System.err.println( "Error: Unable to load resource bundle: " + path );
				}
				finally
				{
					try
					{
						is.close();
					}
					catch (IOException ignore)
					{
					}
				}
			}
		}
		// With no resource found at all, an empty Properties makes every constant below the
		// warning text from getLocalizedMessage.
		if (props == null)
			props = new Properties();
		CORRUPTION = getLocalizedMessage( "CORRUPTION", props );
		DATA_STORE_FAILED = getLocalizedMessage( "DATA_STORE_FAILED", props );
		DATA_SUPPRESSED = getLocalizedMessage( "DATA_SUPPRESSED", props );
		EXCEPTION_ENTRY = getLocalizedMessage( "EXCEPTION_ENTRY", props );
		EXIT_FROM_DEBUG = getLocalizedMessage( "EXIT_FROM_DEBUG", props );
		FIFO_OVERRUN = getLocalizedMessage( "FIFO_OVERRUN", props );
		RETURN_FROM_EXCEPTION = getLocalizedMessage( "RETURN_FROM_EXCEPTION", props );
		TRACING_ENABLED = getLocalizedMessage( "TRACING_ENABLED", props );
	}

}
