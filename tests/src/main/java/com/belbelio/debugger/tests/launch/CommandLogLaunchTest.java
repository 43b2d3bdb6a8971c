/*
 * Launches L19 with the Common tab's capture-in-file attribute set to a temporary file, runs info
 * functions, closes the connection, and checks that the file's text contains bump.
 */
package com.belbelio.debugger.tests.launch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;

class CommandLogLaunchTest
{
    @Test
    void theCommonTabsOutputFileReceivesTheCommands() throws Exception
    {
        File log = File.createTempFile("commands", ".log");
        ConnectionController connection = LiveConnection.connect(LiveConnection.configure("L19", "Simulated Cortex-M4",
                "Bare Metal Debug", "Debug Cortex-M4", LiveConnection.files("ICE_DEBUG", "APP_ON_HOST_TO_DOWNLOAD",
                        LiveConnection.IMAGE), "org.eclipse.debug.ui.ATTR_CAPTURE_IN_FILE", log.getPath()));

        connection.commands().consoleCommand("info functions").get();
        // The file is read only after the state reports closed.
        connection.closeConnection(true);
        assertTrue(LiveConnection.await(() -> connection.getState().isClosed()));

        String text = Files.readString(log.toPath());
        assertTrue(text.contains("bump"), text);
    }
}
