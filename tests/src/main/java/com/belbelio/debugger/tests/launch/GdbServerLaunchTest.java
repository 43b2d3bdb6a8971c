/*
 * Connects to a gdbserver that the test starts on a free port, and follows what the server does by
 * reading its output line by line. The connection is made first with TCP_KILL_ON_EXIT false and
 * then with it true. A second test checks that a port with no server fails with the expected
 * message. The order of the steps matters, since each readLine consumes the next line of the
 * server's output.
 */
package com.belbelio.debugger.tests.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.tests.LiveConnection;

class GdbServerLaunchTest
{
    @Test
    void connectsToTheRunningGdbserver() throws Exception
    {
        int port = LiveConnection.freePort();
        // The server is destroyed in the finally block, so a failing assertion does not leave it
        // running.
        Process gdbserver = LiveConnection.gdbserver(port);
        try
        {
            // Each readLine blocks until gdbserver prints its next line on standard output.
            BufferedReader out = new BufferedReader(new InputStreamReader(gdbserver.getInputStream()));

            ILaunchConfiguration config = LiveConnection.configure("L12", "gdbserver Target",
                "Linux Application Debug", "Connect to already running gdbserver", "gdb_port", Integer.toString(port),
                LiveConnection.files("CONNECT_TO_GDB_SERVER", "SYMBOLS_FILE", LiveConnection.IMAGE));
            // "Terminate gdbserver on disconnect" unticked on the Connection tab
            ILaunchConfigurationWorkingCopy copy = config.getWorkingCopy();
            copy.setAttribute("TCP_KILL_ON_EXIT", false);
            // The attribute is saved so that the launch reads it from the stored configuration.
            copy.doSave();
            ConnectionController connection = LiveConnection.connect(config);

            assertTrue(connection.isConnected());
            // The first line after connecting is gdbserver's report of the remote session.
            assertTrue(out.readLine().startsWith("Remote debugging from host"));
            Commands commands = connection.commands();
            assertEquals("main", commands.findFunctionAndWait(commands.getExecutionAddressAndWait()).getName());
            // the initial value that gdbserver's program holds
            assertEquals("5",
                commands.getValueService().getValue(commands.evaluateExpressionAndWait(null, "counter", false)));
            connection.closeConnectionAndCleanup();
            // left running, it takes the next connection of the same configuration; ticked, it ends on disconnect
            assertTrue(out.readLine().startsWith("Detaching from process"));
            copy = config.getWorkingCopy();
            copy.setAttribute("TCP_KILL_ON_EXIT", true);
            copy.doSave();
            connection = LiveConnection.connect(config);
            assertTrue(connection.isConnected());
            // After detaching, the server prints that it is listening on the same port again, and
            // the second connection reaches it there.
            assertEquals("Listening on port " + port, out.readLine());
            assertTrue(out.readLine().startsWith("Remote debugging from host"));
            connection.closeConnectionAndCleanup();
            // With the attribute true, disconnecting makes gdbserver kill its process.
            assertTrue(out.readLine().startsWith("Killing process"));
        }
        finally
        {
            gdbserver.destroy();
        }
    }

    @Test
    void aPortWhereNoGdbserverListensFailsWithItsMessage() throws Exception
    {
        // Nothing is started on this port.
        int port = LiveConnection.freePort();
        ILaunchConfiguration config = LiveConnection.configure("L12 bad port", "gdbserver Target",
                "Linux Application Debug", "Connect to already running gdbserver", "gdb_port", Integer.toString(port),
                LiveConnection.files("CONNECT_TO_GDB_SERVER", "SYMBOLS_FILE", LiveConnection.IMAGE));

        String log = LiveConnection.connectFailing(config);

        assertTrue(log.contains("Cannot connect to gdbserver at localhost:" + port), log);
        // The failed launch still leaves a controller registered for the configuration, but that
        // controller is not connected.
        assertFalse(ConnectionManager.getInstance().findControllerByName(config).isConnected());
    }
}
