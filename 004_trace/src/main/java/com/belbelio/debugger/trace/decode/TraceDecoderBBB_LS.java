/*
 * Loads, once when the class is first initialised, the message texts that TraceDecoderBBB puts
 * into its info and error trace records. The static block lists properties resources for the
 * default locale, loads each one it finds into a chain of Properties, and resolves every constant
 * through getLocalizedMessage so that none of them is null.
 */
package com.belbelio.debugger.trace.decode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Localised strings used in TraceDecoderBBB.
 */
class TraceDecoderBBB_LS
{
	static final String CORRUPTION;
	static final String EXCEPTION;
	static final String EXC_RETURN_TO_HANDLER_MAIN_STACK_MESSAGE;
	static final String EXC_RETURN_TO_THREAD_MAIN_STACK_MESSAGE;
	static final String EXC_RETURN_TO_THREAD_PROCESS_STACK_MESSAGE;
	/**
	 * TraceDecoderBBB uses this as a MessageFormat pattern, with the branch source as {0} and the
	 * destination as {1}, each as 0x%08X text.
	 */
	static final String PC_MODIFIED;
	static final String SEMIHOST;

	private static final String getLocalizedMessage( String key, Properties properties )
	{
		// A key that no loaded layer defines gives this warning text instead of null.
		return properties.getProperty( key, "Warning: Missing message for " + key + " in: " + TraceDecoderBBB_LS.class.getName() ); //$NON-NLS-1$//$NON-NLS-2$
	}

	static
	{
		String base = TraceDecoderBBB_LS.class.getName().replace( '.', '/' );
		String nl = Locale.getDefault().toString();
		ArrayList<String> exts = new ArrayList<String>(4);
		while (true)
		{
			// Add an extension for each level of the default locale.
			exts.add( 0, "_" + nl + ".properties" );	 //$NON-NLS-1$ //$NON-NLS-2$
			// For a default locale of en_US this yields, once the plain name is added in front,
			// [.properties, _en.properties, _en_US.properties], from the most general to the most
			// specific.
			int ix = nl.lastIndexOf( '_' );
			if (ix == -1)
				break;
			nl = nl.substring( 0, ix );
		}
		// Add the plain extension that we default to.
		exts.add( 0, ".properties" ); //$NON-NLS-1$ 
		ClassLoader cl = TraceDecoderBBB_LS.class.getClassLoader();
		Properties props = null;
		for (String ext : exts)
		{
			String path = base + ext;
			InputStream is = cl != null ? cl.getResourceAsStream( path )
			: ClassLoader.getSystemResourceAsStream( path );
			if (is != null)
			{
				try
				{
					// Each file found wraps the layer before it as its defaults, so the more
					// specific file wins where both define a key.
					props = new Properties( props );
					props.load( is );
				}
				catch (IOException e)
				{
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
		if (props == null)
			props = new Properties();
		CORRUPTION = getLocalizedMessage( "CORRUPTION", props );
		EXCEPTION = getLocalizedMessage( "EXCEPTION", props );
		EXC_RETURN_TO_HANDLER_MAIN_STACK_MESSAGE = getLocalizedMessage( "EXC_RETURN_TO_HANDLER_MAIN_STACK_MESSAGE", props );
		EXC_RETURN_TO_THREAD_MAIN_STACK_MESSAGE = getLocalizedMessage( "EXC_RETURN_TO_THREAD_MAIN_STACK_MESSAGE", props );
		EXC_RETURN_TO_THREAD_PROCESS_STACK_MESSAGE = getLocalizedMessage( "EXC_RETURN_TO_THREAD_PROCESS_STACK_MESSAGE", props );
		PC_MODIFIED = getLocalizedMessage( "PC_MODIFIED", props );
		SEMIHOST = getLocalizedMessage( "SEMIHOST", props );
	}

}
