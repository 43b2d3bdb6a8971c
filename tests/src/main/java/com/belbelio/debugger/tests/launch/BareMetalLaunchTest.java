/*
 * Launches configuration L11 on the Simulated Cortex-M4 through Bare Metal Debug in three ways.
 * With the test image, the core must stop at main. With a file name that does not exist, the
 * failure log must name that file. With a stop expression that the image has no symbol for, the
 * engine's error must appear. Each test builds its own named configuration with
 * LiveConnection.configure.
 */
package com.belbelio.debugger.tests.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;

class BareMetalLaunchTest
{
    @Test
    void connectsLoadsTheImageAndStopsAtMain() throws Exception
    {
        ILaunchConfiguration config = LiveConnection.configure("L11", "Simulated Cortex-M4", "Bare Metal Debug",
                "Debug Cortex-M4", LiveConnection.files("ICE_DEBUG", "APP_ON_HOST_TO_DOWNLOAD", LiveConnection.IMAGE));
        ConnectionController connection = LiveConnection.connect(config);

        assertTrue(connection.isConnected());
        Commands commands = connection.commands();
        // The execution address is mapped to its function, so the stop is checked by name rather
        // than by a fixed address.
        assertEquals("main", commands.findFunctionAndWait(commands.getExecutionAddressAndWait()).getName());
    }

    @Test
    void aMissingImageFileFailsWithTheFilesTabsMessage() throws Exception
    {
        // Appending .missing to the image path gives a file name that does not exist beside it,
        // and the log must quote that name in full.
        String missing = LiveConnection.IMAGE + ".missing";
        String log = LiveConnection.connectFailing(LiveConnection.configure("L11 missing image", "Simulated Cortex-M4",
                "Bare Metal Debug", "Debug Cortex-M4",
                LiveConnection.files("ICE_DEBUG", "APP_ON_HOST_TO_DOWNLOAD", missing)));

        assertTrue(log.contains(missing), log);
    }

    @Test
    void aDebugFromSymbolTheImageLacksEndsTheLaunchWithTheEnginesError() throws Exception
    {
        // stopAtExpression names a function that the image does not contain.
        ILaunchConfiguration config = LiveConnection.configure("L11 unknown symbol", "Simulated Cortex-M4",
                "Bare Metal Debug", "Debug Cortex-M4", "stopAtExpression", "weigh_crates",
                LiveConnection.files("ICE_DEBUG", "APP_ON_HOST_TO_DOWNLOAD", LiveConnection.IMAGE));
        // Run free instead, the core never stopped and the launch waited for it.
        ConnectionController connection = assertTimeoutPreemptively(Duration.ofMinutes(1),
                () -> LiveConnection.connect(config));

        StringBuffer text = new StringBuffer();
        // The listener is added after the launch, and the await polls the buffer. StringBuffer
        // keeps the listener's appends and the test's reads synchronized.
        connection.addEngineTextListener((type, line) -> text.append(line));
        assertTrue(LiveConnection.await(() -> text.indexOf("No symbol \"weigh_crates\" in the loaded images") >= 0),
                text::toString);
    }
}
