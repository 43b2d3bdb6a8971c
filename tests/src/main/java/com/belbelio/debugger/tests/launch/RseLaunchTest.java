/*
 * Launches a Linux application debug on a board through RSE, using one temporary directory as both
 * the download directory and the working directory. It checks that the connection is up, the image
 * was uploaded as target.elf and execution stopped in main. Unlike the model test, it does not
 * check gdb_port afterwards.
 */
package com.belbelio.debugger.tests.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;

class RseLaunchTest
{
    @Test
    void uploadsTheApplicationStartsGdbserverThroughRseAndStopsAtMain() throws Exception
    {
        File target = Files.createTempDirectory("rse-target").toFile();
        // An unused local port is passed as gdb_port, so the test does not collide with another
        // server already listening.
        int port = LiveConnection.freePort();
        ConnectionController connection = LiveConnection.connect(LiveConnection.configure("L13", "Linux Board",
                "Linux Application Debug", "Download and debug application", "gdb_port", Integer.toString(port),
                LiveConnection.files("DOWNLOAD_DEBUG", "TARGET_DOWNLOAD_DIR", target.getPath(), "TARGET_WORKING_DIR",
                        target.getPath(), "APP_ON_HOST_TO_DOWNLOAD", LiveConnection.IMAGE)));

        assertTrue(connection.isConnected());
        assertTrue(new File(target, "target.elf").isFile());
        Commands commands = connection.commands();
        // The function at the current execution address must be main, so the debugger stopped at
        // main after the upload.
        assertEquals("main", commands.findFunctionAndWait(commands.getExecutionAddressAndWait()).getName());
    }
}
