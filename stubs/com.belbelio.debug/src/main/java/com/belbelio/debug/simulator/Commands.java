/* Stand-in for the debugger engine (not served): the command language of the simulated target's console (help, break, delete, continue, stop, step, stepi, next, finish, info, print, x, set, load, file, quit), its scripts (.ds as commands, .py under Jython) and its settings. */
package com.belbelio.debug.simulator;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.settings.SettingChangedEvent;
import com.belbelio.debug.logging.IConsoleMessage.Category;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debug.service.breakpoints.BreakpointLocation;
import com.belbelio.debug.service.settings.ISettingsService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Commands implements ISettingsService
{
    private static final Map<String, String> HELP = new TreeMap<>();
    static
    {
        HELP.put("help", "help [command]: lists the commands, or describes one");
        HELP.put("break", "break <location>: sets a breakpoint at *address, file:line, function or \"file\":function");
        HELP.put("delete", "delete [number...]: deletes the breakpoints given, or all");
        HELP.put("continue", "continue: runs on to the next breakpoint");
        HELP.put("stop", "stop: stops the running target");
        HELP.put("step", "step [count]: steps to the next source line");
        HELP.put("stepi", "stepi [count]: steps one instruction");
        HELP.put("next", "next [count]: steps over to the next source line");
        HELP.put("finish", "finish: runs until the current function returns");
        HELP.put("info", "info breakpoints|registers|functions: lists them");
        HELP.put("print", "print <expression>: shows the value of an expression");
        HELP.put("x", "x[/count] <address>: shows words of memory");
        HELP.put("set", "set var <lvalue> = <expression>: writes a variable or register; set <setting> <value>");
        HELP.put("load", "load [file]: loads an image and its symbols");
        HELP.put("file", "file <file>: loads the symbols of an image");
        HELP.put("quit", "quit: disconnects from the target");
    }

    private final Sim mSim;
    private final Map<String, String> mSettings = new LinkedHashMap<>();

    Commands(Sim sim)
    {
        mSim = sim;
    }

    Set<String> names()
    {
        return HELP.keySet();
    }

    String help(String command)
    {
        String c = command == null ? "" : command.trim();
        return HELP.containsKey(c) ? HELP.get(c) : null;
    }

    private void out(String text)
    {
        mSim.print(Category.OUTPUT_INFO, text);
    }

    private static int count(String arg) throws DebugException
    {
        try
        {
            return arg.isEmpty() ? 1 : Integer.parseInt(arg);
        }
        catch (NumberFormatException e)
        {
            throw new DebugException("Not a count: " + arg);
        }
    }

    void execute(String line) throws DebugException
    {
        String text = line.trim();
        if (text.isEmpty() || text.startsWith("#"))
        {
            return;
        }
        int space = text.indexOf(' ');
        String cmd = space < 0 ? text : text.substring(0, space);
        String arg = space < 0 ? "" : text.substring(space + 1).trim();
        String format = "";
        if (cmd.contains("/"))
        {
            format = cmd.substring(cmd.indexOf('/') + 1);
            cmd = cmd.substring(0, cmd.indexOf('/'));
        }
        switch (cmd)
        {
        case "help":
            out(arg.isEmpty() ? String.join("\n", HELP.values()) : help(arg) != null ? help(arg) : "No command " + arg);
            break;
        case "break":
        case "b":
            Breakpoint bp = mSim.mBreakpoints.addBreakpoint(null, arg, true);
            out("Breakpoint " + bp.getId() + (bp.properties().isPending() ? " (pending) " : " at ") + describe(bp));
            break;
        case "delete":
        case "d":
            for (Breakpoint b : mSim.mBreakpoints.listBreakpoints())
            {
                if (arg.isEmpty() || (" " + arg + " ").contains(" " + b.getId() + " "))
                {
                    mSim.mBreakpoints.removeBreakpoint(b);
                }
            }
            break;
        case "continue":
        case "c":
            mSim.resume();
            break;
        case "stop":
            mSim.stop();
            break;
        case "step":
        case "s":
            mSim.stepSourceLine(count(arg));
            break;
        case "next":
        case "n":
            mSim.stepSourceOver(count(arg));
            break;
        case "stepi":
        case "si":
            mSim.stepInstruction(count(arg));
            break;
        case "finish":
            mSim.stepOut(1);
            break;
        case "info":
            info(arg);
            break;
        case "print":
        case "p":
            out(arg + " = " + mSim.mValues.format(mSim.mValues.evaluate(arg)));
            break;
        case "x":
            examine(format, arg);
            break;
        case "set":
            set(arg);
            break;
        case "load":
            File image = arg.isEmpty() ? mSim.mainImage() : file(arg);
            mSim.loadfile(image, "", true);
            break;
        case "file":
            mSim.loadSymbols(file(arg), "", true);
            out("Loaded the symbols of " + arg);
            break;
        case "quit":
        case "q":
            mSim.terminate();
            break;
        default:
            throw new DebugException("Unknown command \"" + cmd + "\"; type help for the commands");
        }
    }

    private File file(String arg) throws DebugException
    {
        if (arg.isEmpty())
        {
            throw new DebugException("A file is needed");
        }
        String name = arg.startsWith("\"") && arg.endsWith("\"") ? arg.substring(1, arg.length() - 1) : arg;
        File f = new File(name);
        return f.isAbsolute() ? f : new File(mSim.getCurrentWorkingDirectory(), name);
    }

    private String describe(Breakpoint bp)
    {
        StringBuilder sb = new StringBuilder(bp.getHighLevelBreakpointLocation().getExpression());
        for (BreakpointLocation l : bp.properties().getLocations())
        {
            sb.append(' ').append(l.getAddress());
            if (l.getSourceLocation() != null)
            {
                sb.append(" (").append(l.getSourceLocation()).append(')');
            }
        }
        return sb.toString();
    }

    private void info(String what) throws DebugException
    {
        StringBuilder sb = new StringBuilder();
        if ("breakpoints".startsWith(what) && !what.isEmpty())
        {
            for (Breakpoint bp : mSim.mBreakpoints.listBreakpoints())
            {
                sb.append(bp.getId()).append(bp.properties().isEnabled() ? "  enabled  " : "  disabled ").append(describe(bp))
                    .append(", hit ").append(bp.properties().getHitCount()).append(" times\n");
            }
        }
        else if ("registers".startsWith(what) && !what.isEmpty())
        {
            for (int i = 0; i < Registers.NAMES.length; i++)
            {
                sb.append(String.format("%-5s 0x%08X%n", Registers.NAMES[i], mSim.mRegisters.get(i)));
            }
        }
        else if ("functions".startsWith(what) && !what.isEmpty())
        {
            for (Image image : mSim.mSymbols.images())
            {
                for (Func f : image.mFunctions)
                {
                    sb.append(Sim.address(f.mStart)).append("  ").append(f.mName).append('\n');
                }
            }
        }
        else
        {
            throw new DebugException("info breakpoints|registers|functions");
        }
        out(sb.length() == 0 ? "None" : sb.toString());
    }

    private void examine(String format, String arg) throws DebugException
    {
        int n = count(format.replaceAll("[^0-9]", ""));
        long a = mSim.mValues.integer(mSim.mValues.evaluate(arg));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++)
        {
            if (i % 4 == 0)
            {
                sb.append(i > 0 ? "\n" : "").append(Sim.address(a + 4L * i)).append(':');
            }
            long w = mSim.mMemory.readWord(a + 4L * i, 4);
            sb.append(format.endsWith("d") ? String.format(" %d", (int) w) : String.format(" 0x%08X", w));
        }
        out(sb.toString());
    }

    private void set(String arg) throws DebugException
    {
        String a = arg.startsWith("var ") ? arg.substring(4).trim() : arg;
        int eq = a.indexOf('=');
        if (eq > 0)
        {
            mSim.mValues.writeExpr(mSim.mValues.evaluate(a.substring(0, eq).trim()), a.substring(eq + 1).trim());
            return;
        }
        int space = a.indexOf(' ');
        if (space < 0)
        {
            throw new DebugException("set var <lvalue> = <expression>, or set <setting> <value>");
        }
        setSetting(a.substring(0, space), a.substring(space + 1).trim());
    }

    void runScript(File script, String arguments, boolean echo) throws DebugException
    {
        if (script.getName().endsWith(".py"))
        {
            PythonScripts.run(mSim, script, arguments, text -> mSim.print(Category.OUTPUT_INFO, text));
            return;
        }
        try
        {
            for (String line : Files.readAllLines(script.toPath(), StandardCharsets.UTF_8))
            {
                if (echo && !line.isBlank())
                {
                    mSim.print(Category.INPUT, line.trim());
                }
                execute(line);
            }
        }
        catch (IOException e)
        {
            throw new DebugException("Cannot read the script " + script + ": " + e.getMessage(), e);
        }
    }

    void runScriptQuietly(File script, String arguments)
    {
        try
        {
            runScript(script, arguments, false);
        }
        catch (DebugException | RuntimeException e)
        {
            mSim.print(Category.OUTPUT_ERROR, e.getMessage());
        }
    }

    @Override
    public void setSetting(String name, String value)
    {
        synchronized (this)
        {
            mSettings.put(name, value);
        }
        mSim.post(new SettingChangedEvent(mSim, name));
    }
}
