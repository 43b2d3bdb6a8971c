package com.belbelio.debugger.tests.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;

class GdbServerLaunchTest
{
    private static ConnectionController connect(String name, int port) throws Exception
    {
        return LiveConnection.connect(LiveConnection.configure(name, "gdbserver Target", "Linux Application Debug",
                "Connect to already running gdbserver", "gdb_port", Integer.toString(port),
                LiveConnection.files("CONNECT_TO_GDB_SERVER", "SYMBOLS_FILE", LiveConnection.IMAGE)));
    }

    private static int freePort() throws Exception
    {
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    @Test
    void connectsToTheRunningGdbserver() throws Exception
    {
        int port = freePort();
        Process gdbserver = new ProcessBuilder("gdbserver", ":" + port, LiveConnection.IMAGE).redirectErrorStream(true)
                .start();
        try
        {
            BufferedReader out = new BufferedReader(new InputStreamReader(gdbserver.getInputStream()));
            while (!out.readLine().startsWith("Listening on port"))
                ;

            ConnectionController connection = connect("L12", port);

            assertTrue(connection.isConnected());
            assertTrue(out.readLine().startsWith("Remote debugging from host"));
            Commands commands = connection.commands();
            assertEquals("main", commands.findFunctionAndWait(commands.getExecutionAddressAndWait()).getName());
            connection.closeConnectionAndCleanup();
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
        List<String> log = new ArrayList<String>();
        ILogListener listener = (status, plugin) -> log.add(status.getMessage());
        Platform.addLogListener(listener);
        ErrorDialog.AUTOMATED_MODE = true;
        int port = freePort();
        try
        {
            assertFalse(connect("L12 bad port", port).isConnected());
        }
        finally
        {
            Platform.removeLogListener(listener);
            ErrorDialog.AUTOMATED_MODE = false;
        }
        assertTrue(log.stream().anyMatch(m -> m.contains("Cannot connect to gdbserver at localhost:" + port)), log::toString);
    }
}
