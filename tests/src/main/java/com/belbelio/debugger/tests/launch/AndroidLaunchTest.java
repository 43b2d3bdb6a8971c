/*
 * Fills an emulated device directory and an application folder, launches configuration L15 through
 * Android Application Debug, and checks the results of the launch. The launch must have installed
 * the package on the device, copied app_process into the application folder, and loaded symbols so
 * that main resolves. The device directory comes from the STANDIN_ADB_DEVICE environment variable,
 * which must be set before the test runs.
 */
package com.belbelio.debugger.tests.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;

class AndroidLaunchTest
{
    @Test
    void installsStartsAndAttachesToTheApplication() throws Exception
    {
        // The emulated device's system files are the test image; the application is built from a manifest.
        Path device = Path.of(System.getenv("STANDIN_ADB_DEVICE"));
        // Both system files are copies of the test image and replace any that an earlier run left.
        // Their parent directories are created first because Files.copy does not create them.
        for (String file : new String[] { "system/bin/app_process", "system/lib/libc.so" })
        {
            Files.createDirectories(device.resolve(file).getParent());
            Files.copy(Path.of(LiveConnection.IMAGE), device.resolve(file), StandardCopyOption.REPLACE_EXISTING);
        }
        Path app = Files.createTempDirectory("android-app");
        Files.writeString(app.resolve("AndroidManifest.xml"), "<manifest package=\"com.example.standin\">"
                + "<application><activity android:name=\".Main\"/></application></manifest>");
        Files.writeString(app.resolve("standin.apk"), "stand-in application package");
        // A port that is free when asked for is passed as gdb_port.
        int port = LiveConnection.freePort();

        ConnectionController connection = LiveConnection.connect(LiveConnection.configure("L15", "Android Emulator",
                "Android Application Debug", "Download and debug Android application", "gdb_port",
                Integer.toString(port), "ANDROID_DEVICE", "emulator-5554", "ANDROID_APP_DIR", app.toString(),
                "ANDROID_APPLICATION", app.resolve("standin.apk").toString(), "ANDROID_PROCESS_NAME",
                "com.example.standin", "ANDROID_ACTIVITY_NAME", "com.example.standin.Main", "stopAtExpression", null,
                LiveConnection.files("DOWNLOAD_DEBUG_ANDROID", "SYMBOLS_FILE", LiveConnection.IMAGE)));

        assertTrue(connection.isConnected());
        // The launch leaves a copy of app_process in the application folder.
        assertTrue(new File(app.toFile(), "app_process").isFile());
        // The installed package sits on the device as data/app/ followed by the package name and
        // base.apk.
        assertTrue(device.resolve("data/app/com.example.standin/base.apk").toFile().isFile());
        // Android is debugged from where the application is (Connect only): its symbols are loaded.
        assertEquals("main", connection.commands().findFunctionAndWait(connection.commands()
                .createAddressAndWait("main")).getName());
    }
}
