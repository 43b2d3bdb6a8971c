/*
 * Launches a Linux application debug on a Cortex-A9 model, with a fresh temporary directory as the
 * download directory, then checks the connection, the downloaded file and that execution stopped
 * in main. A free port is passed as gdb_port, but afterwards the configuration is expected to hold
 * a different port.
 */
package com.belbelio.debugger.tests.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;

class ModelLaunchTest
{
    @Test
    void startsTheModelAndGdbserverInItThenStopsAtMain() throws Exception
    {
        File target = Files.createTempDirectory("model-target").toFile();
        int port = LiveConnection.freePort();
        ILaunchConfiguration config = LiveConnection.configure("L14", "Cortex-A9 RTSM", "Linux Application Debug",
                "Download and debug application", "gdb_port", Integer.toString(port), LiveConnection.files(
                        "DOWNLOAD_DEBUG", "TARGET_DOWNLOAD_DIR", target.getPath(), "APP_ON_HOST_TO_DOWNLOAD",
                        LiveConnection.IMAGE));
        ConnectionController connection = LiveConnection.connect(config);

        assertTrue(connection.isConnected());
        // The download is expected to land as target.elf inside the directory given as
        // TARGET_DOWNLOAD_DIR.
        assertTrue(new File(target, "target.elf").isFile());
        // The model's serial port, which ModelLauncher read from its output, is where the debugger reached gdbserver.
        assertTrue(Integer.parseInt(config.getAttribute("gdb_port", "")) != port);
        Commands commands = connection.commands();
        // Takes the current execution address, resolves the function that contains it and expects
        // main, so the launch must have run to main and stopped there.
        assertEquals("main", commands.findFunctionAndWait(commands.getExecutionAddressAndWait()).getName());
    }
}
