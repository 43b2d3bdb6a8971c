/* Stand-in for the maker's DTSL device-access layer (not served): runs DTSL configuration scripts under Jython.
 *
 * A configuration script is a Python file defining configuration classes. A class has
 * - a static method getOptionList() giving a list of option dictionaries, each with the keys kind ("tabset", "group",
 *   "bool", "int", "string", "enum" or "radio"), name, display, description, default, dynamic, children (tabset,
 *   group and bool), min and max (int), values (enum: (value, display) pairs; radio: (value, display, option
 *   dictionary or None) triples);
 * - a constructor taking the list of configuration arguments;
 * - setOptions(values), given a dictionary of option path to value on connecting and whenever values change;
 * - getTraceCaptures(), giving capture dictionaries (see FileTraceCapture, TraceSource) for the current values;
 * - optionally getConnectionInfo() and getClockFrequency(). */
package com.belbelio.debug.dtsl.impl;

import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.configurations.options.BooleanOption;
import com.belbelio.debug.dtsl.configurations.options.EnumOption;
import com.belbelio.debug.dtsl.configurations.options.IOption;
import com.belbelio.debug.dtsl.configurations.options.IRadioEnumOption;
import com.belbelio.debug.dtsl.configurations.options.IntegerOption;
import com.belbelio.debug.dtsl.configurations.options.Option;
import com.belbelio.debug.dtsl.configurations.options.Options;
import com.belbelio.debug.dtsl.configurations.options.RadioEnumOption;
import com.belbelio.debug.dtsl.configurations.options.TabSet;
import com.belbelio.jython.JythonInterpreterFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.python.core.Py;
import org.python.core.PyDictionary;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyString;
import org.python.core.PySystemState;
import org.python.core.PyTuple;
import org.python.util.PythonInterpreter;

public class ConfigurationScriptManager
{
    public static Options getConfigurationOptions(String script, String configName) throws DTSLException
    {
        PyObject configClass = loadClass(script, configName);
        try
        {
            return new Options(toOptions(configClass.invoke("getOptionList")));
        }
        catch (RuntimeException e)
        {
            throw new DTSLException(script + ": " + configName + ".getOptionList(): " + e, e);
        }
    }

    /** Runs the script in an interpreter of its own and gives its class of that name. */
    static PyObject loadClass(String script, String configName) throws DTSLException
    {
        JythonInterpreterFactory.getInterpreter();
        PySystemState state = new PySystemState();
        state.path.insert(0, new PyString(new File(script).getAbsoluteFile().getParent()));
        PythonInterpreter interpreter = new PythonInterpreter(null, state);
        try
        {
            interpreter.set("__file__", script);
            interpreter.execfile(script);
        }
        catch (RuntimeException e)
        {
            throw new DTSLException(script + ": " + e, e);
        }
        PyObject configClass = interpreter.get(configName);
        if (configClass == null)
            throw new DTSLException(script + " defines no configuration " + configName);
        return configClass;
    }

    static PyObject item(PyObject dict, String key)
    {
        PyObject value = dict.__finditem__(key);
        return value == Py.None ? null : value;
    }

    static String text(PyObject dict, String key, String defaultValue)
    {
        PyObject value = item(dict, key);
        return value == null ? defaultValue : value.__str__().toString();
    }

    /** A dictionary's entries as text, leaving out lists and dictionaries. */
    static Map<String, String> settings(PyObject dict)
    {
        Map<String, String> settings = new LinkedHashMap<String, String>();
        for (PyObject key : dict.asIterable())
        {
            PyObject value = dict.__finditem__(key);
            if (!(value instanceof PyList || value instanceof PyTuple || value instanceof PyDictionary))
                settings.put(key.toString(), value.__str__().toString());
        }
        return settings;
    }

    private static List<Option> toOptions(PyObject list)
    {
        List<Option> options = new ArrayList<Option>();
        if (list != null && list != Py.None)
        {
            for (PyObject d : list.asIterable())
                options.add(toOption(d));
        }
        return options;
    }

    private static Option toOption(PyObject d)
    {
        String kind = text(d, "kind", "string");
        String name = text(d, "name", null);
        String display = text(d, "display", name);
        String description = text(d, "description", display);
        boolean dynamic = item(d, "dynamic") != null && item(d, "dynamic").__nonzero__();
        List<Option> children = toOptions(item(d, "children"));
        switch (kind)
        {
        case "tabset":
            return new TabSet(name, display, description, children);
        case "group":
            return new Option(IOption.Type.DISPLAY, name, display, description, null, false, children);
        case "bool":
            return new BooleanOption(name, display, description, item(d, "default") != null && item(d, "default").__nonzero__(),
                    dynamic, children);
        case "int":
            return new IntegerOption(name, display, description, Long.decode(text(d, "default", "0")),
                    Long.decode(text(d, "min", Long.toString(Long.MIN_VALUE))),
                    Long.decode(text(d, "max", Long.toString(Long.MAX_VALUE))), dynamic);
        case "string":
            return new Option(IOption.Type.STRING, name, display, description, text(d, "default", ""), dynamic, children);
        case "enum":
            List<String[]> values = new ArrayList<String[]>();
            for (PyObject v : item(d, "values").asIterable())
                values.add(new String[] { v.__getitem__(0).toString(), v.__getitem__(1).toString() });
            return new EnumOption(name, display, description, text(d, "default", values.get(0)[0]), dynamic, values);
        case "radio":
            List<IRadioEnumOption.IValueWithOption> choices = new ArrayList<IRadioEnumOption.IValueWithOption>();
            for (PyObject v : item(d, "values").asIterable())
            {
                PyObject option = v.__len__() > 2 ? v.__getitem__(2) : Py.None;
                choices.add(RadioEnumOption.value(v.__getitem__(0).toString(), v.__getitem__(1).toString(),
                        option == Py.None ? null : toOption(option)));
            }
            return new RadioEnumOption(name, display, description, text(d, "default", choices.get(0).getName()), dynamic,
                    choices);
        default:
            throw new IllegalArgumentException("unknown option kind " + kind);
        }
    }
}
