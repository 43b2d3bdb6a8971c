/* Stand-in for the debugger engine (not served): runs a .py script under Jython (com.belbelio.jython) with the debug service bound to "debugger" and the arguments in sys.argv. */
package com.belbelio.debug.simulator;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.jython.JythonInterpreterFactory;

import java.io.File;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.python.core.PyException;
import org.python.util.PythonInterpreter;

final class PythonScripts
{
    private PythonScripts()
    {
    }

    static void run(Sim sim, File script, String arguments, Consumer<String> output) throws DebugException
    {
        Writer out = new Writer()
        {
            private final StringBuilder mLine = new StringBuilder();

            @Override
            public synchronized void write(char[] buf, int off, int len)
            {
                for (int i = off; i < off + len; i++)
                {
                    if (buf[i] == '\n')
                    {
                        output.accept(mLine.toString());
                        mLine.setLength(0);
                    }
                    else
                    {
                        mLine.append(buf[i]);
                    }
                }
            }

            @Override
            public void flush()
            {
                // lines go out whole
            }

            @Override
            public synchronized void close()
            {
                if (mLine.length() > 0)
                {
                    output.accept(mLine.toString());
                    mLine.setLength(0);
                }
            }
        };
        List<String> argv = new ArrayList<>(List.of(script.getPath()));
        if (arguments != null && !arguments.isBlank())
        {
            argv.addAll(List.of(arguments.trim().split("\\s+")));
        }
        try (PythonInterpreter python = JythonInterpreterFactory.getInterpreter())
        {
            python.setOut(out);
            python.setErr(out);
            python.set("debugger", sim);
            python.set("_argv", argv);
            python.exec("import sys\nsys.argv = list(_argv)\ndel _argv");
            python.execfile(script.getPath());
        }
        catch (PyException e)
        {
            throw new DebugException("The script " + script.getName() + " failed: " + e, e);
        }
        finally
        {
            try
            {
                out.close();
            }
            catch (java.io.IOException e)
            {
                // the writer does not fail
            }
        }
    }
}
