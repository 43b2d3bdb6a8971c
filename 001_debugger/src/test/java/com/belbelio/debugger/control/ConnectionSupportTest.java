/*
 * Checks that reading a platform XML file returns its device index and also records whether the
 * connection is a Linux one. The second part is kept as shared state that the next read replaces.
 */
package com.belbelio.debugger.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reading a platform file for the device to connect to and whether the connection is a Linux one. */
class ConnectionSupportTest
{
    @TempDir
    Path mFolder;

    /**
     * The assertions must run in this order, because isLinux reports on the file read most
     * recently.
     */
    @Test
    void readsTheConnectionNumberOfAGdbPlatformFileThenALaterFileIsNotLinux() throws Exception
    {
        // This is a gdb-type file. Its connection Number of 3 is expected to give device index 2.
        File gdb = write("gdb.xml", "<RVConfigUtility>\n"
                + "  <rddi type=\"rddi-debug-gdb\">\n"
                + "    <connection Number=\"3\"/>\n"
                + "  </rddi>\n"
                + "</RVConfigUtility>\n");
        // This is a CADI-type file. Only its effect on isLinux is checked.
        File cadi = write("cadi.xml", "<RVConfigUtility>\n"
                + "  <RDDICADI>\n"
                + "    <DEVICE Number=\"2\"/>\n"
                + "    <RegisterList>r0 r1</RegisterList>\n"
                + "  </RDDICADI>\n"
                + "</RVConfigUtility>\n");

        // The preemptive timeout fails the test instead of letting it hang if reading a file
        // blocks.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            assertEquals(2, ConnectionSupport.getDeviceIndex(gdb));
            assertTrue(ConnectionSupport.isLinux());
            // The result of this read is ignored. The call is made only to replace the recorded
            // connection kind.
            ConnectionSupport.getDeviceIndex(cadi);
            assertFalse(ConnectionSupport.isLinux());
        });
    }

    /**
     * The file goes into the JUnit temporary folder, which is removed after the test.
     */
    private File write(String name, String text) throws Exception
    {
        return Files.writeString(mFolder.resolve(name), text).toFile();
    }
}
