/*
 * Supplies the progress message and command-line arguments for each script phase of an Android
 * debug launch: pulling libraries, setting up the package, and connecting to the process. Each
 * args method reads its values from the launch configuration when called, not when the object is
 * built. makeLaunchDetails picks one of two anonymous variants by project kind. One installs the
 * package and starts an activity; the other validates the package and attaches to an already
 * running process. Any other project kind raises a LaunchException.
 */
package com.belbelio.debugger.control.target;

import com.belbelio.debugger.control.LaunchException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public abstract class AndroidLaunchDetails
{
    protected final ILaunchConfiguration config;

    protected AndroidLaunchDetails(ILaunchConfiguration config)
    {
        this.config = config;
    }
    
    String getPullingMessage()
    {
        return AndroidLaunchDetails_LS.FETCHING_DEBUG_INFORMATION_FROM_TARGET; 
    }

    /**
     * The local directory is the parent of the ANDROID_APPLICATION path, so /work/out/app.apk
     * gives /work/out. A bare file name has no parent, so File.getParent puts null in the array.
     */
    String[] pullArgs() throws CoreException, LaunchException
    {
        String app = LaunchConfigReader.getMandatoryString(config, "ANDROID_APPLICATION"); //$NON-NLS-1$
        return new String[] {
            "--pull-lib",                            //$NON-NLS-1$
            "--device", LaunchConfigReader.getMandatoryString(config, "ANDROID_DEVICE"), //$NON-NLS-1$ //$NON-NLS-2$
            "--local-directory", new File(app).getParent() }; //$NON-NLS-1$
    }

    abstract String getSettingUpMessage();
    abstract String[] setupArgs() throws CoreException, LaunchException;

    abstract String getConnectingMessage();
    abstract String[] connectArgs() throws CoreException, LaunchException;

    public static AndroidLaunchDetails makeLaunchDetails(ILaunchConfiguration config) throws LaunchException, CoreException {
        
        // Tested first, so a configuration that also passes the debug-existing test gets this
        // download variant.
        if(LaunchConfigReader.isDownloadDebugAndroidGdbServerProject( config ))
        {
            return new AndroidLaunchDetails(config)
            {
                @Override
                String getSettingUpMessage() {
                    return AndroidLaunchDetails_LS.INSTALLING_PACKAGE;
                }

                @Override
                String getConnectingMessage() {
                    return AndroidLaunchDetails_LS.STARTING_PROCESS_ON_TARGET;
                }

                @Override
                String[] setupArgs() throws CoreException, LaunchException {
                    // Unlike the debug-existing variant, setup here also passes the process name.
                    return new String[] {
                        "--apk", LaunchConfigReader.getMandatoryString(this.config, "ANDROID_APPLICATION"), //$NON-NLS-1$ //$NON-NLS-2$
                        "--device", LaunchConfigReader.getMandatoryString(this.config, "ANDROID_DEVICE"), //$NON-NLS-1$ //$NON-NLS-2$
                        "--process-name", LaunchConfigReader.getMandatoryString(this.config, "ANDROID_PROCESS_NAME") //$NON-NLS-1$ //$NON-NLS-2$
                    };
                }

                @Override
                String[] connectArgs() throws CoreException, LaunchException
                {
                    // Flags come before the key-value pairs. With kill true and root false the
                    // result is --run --kill --start --device D --process-name P --activity A
                    // --port N, filled from the configured values.
                    List<String> args = new ArrayList<String>();
                    args.add("--run"); //$NON-NLS-1$
                    if (LaunchConfigReader.getMandatoryBool(this.config, "ANDROID_KILL_IF_RUNNING")) { //$NON-NLS-1$
                        args.add("--kill"); //$NON-NLS-1$
                    }
                    if (LaunchConfigReader.getMandatoryBool(this.config, "ANDROID_TRY_ROOT")) { //$NON-NLS-1$
                        args.add("--root"); //$NON-NLS-1$
                    }
                    // --start and the --activity pair appear only in this variant, in step with
                    // its STARTING_PROCESS_ON_TARGET message.
                    args.add("--start"); //$NON-NLS-1$

                    args.add("--device"); //$NON-NLS-1$
                    args.add(LaunchConfigReader.getMandatoryString(this.config, "ANDROID_DEVICE")); //$NON-NLS-1$
                    args.add("--process-name"); //$NON-NLS-1$
                    args.add(LaunchConfigReader.getMandatoryString(this.config, "ANDROID_PROCESS_NAME")); //$NON-NLS-1$
                    args.add("--activity"); //$NON-NLS-1$
                    args.add(LaunchConfigReader.getMandatoryString(this.config, "ANDROID_ACTIVITY_NAME")); //$NON-NLS-1$
                    args.add("--port"); //$NON-NLS-1$
                    // The port is read as a string setting and passed through as text.
                    args.add(LaunchConfigReader.getMandatoryString(this.config, "gdb_port")); //$NON-NLS-1$
                    return args.toArray(new String[]{});
                }
            };
        }
        if (LaunchConfigReader.isDebugExistingAndroidGdbServerProject(config)) {
            return new AndroidLaunchDetails(config) {

                @Override
                String getSettingUpMessage() {
                    return AndroidLaunchDetails_LS.VALIDATING_PACKAGE;
                }

                @Override
                String getConnectingMessage() {
                    return AndroidLaunchDetails_LS.CONNECTING_TO_PROCESS_ON_TARGET;
                }

                @Override
                String[] setupArgs() throws CoreException, LaunchException
                {
                    // Only the package and device are passed here; this variant's process name
                    // first appears in connectArgs.
                    return new String[]{
                            "--apk", LaunchConfigReader.getMandatoryString(this.config, "ANDROID_APPLICATION"), //$NON-NLS-1$ //$NON-NLS-2$
                            "--device", LaunchConfigReader.getMandatoryString(this.config, "ANDROID_DEVICE")}; //$NON-NLS-1$ //$NON-NLS-2$
                }

                @Override
                String[] connectArgs() throws CoreException, LaunchException {
                    // Same order as the download variant minus --start and --activity. With both
                    // flags false this yields --run --device D --process-name P --port N.
                    List<String> args = new ArrayList<String>();
                    args.add("--run"); //$NON-NLS-1$
                    if (LaunchConfigReader.getMandatoryBool(this.config, "ANDROID_KILL_IF_RUNNING")) { //$NON-NLS-1$
                        args.add("--kill"); //$NON-NLS-1$
                    }
                    if (LaunchConfigReader.getMandatoryBool(this.config, "ANDROID_TRY_ROOT")) { //$NON-NLS-1$
                        args.add("--root"); //$NON-NLS-1$
                    }

                    args.add("--device"); //$NON-NLS-1$
                    args.add(LaunchConfigReader.getMandatoryString(this.config, "ANDROID_DEVICE")); //$NON-NLS-1$
                    args.add("--process-name"); //$NON-NLS-1$
                    args.add(LaunchConfigReader.getMandatoryString(this.config, "ANDROID_PROCESS_NAME")); //$NON-NLS-1$
                    args.add("--port"); //$NON-NLS-1$
                    args.add(LaunchConfigReader.getMandatoryString(this.config, "gdb_port")); //$NON-NLS-1$
                    return args.toArray(new String[]{});
                }
                
            };
        }
        else {
            // The details text is empty, so only the UNSUPPORTED message carries information.
            throw new LaunchException(AndroidLaunchDetails_LS.UNSUPPORTED,
                "");} //$NON-NLS-1$
    }
}
