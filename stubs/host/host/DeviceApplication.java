/*
 * Stand-in for the device's part in starting the app (Robolectric is the host here): the device
 * reports this machine's CPU ABI, so FFmpegAndroid picks its binary for it instead of probing an
 * ARM library through JNI. Named as the application in src/test/resources/robolectric.properties.
 */
package host;

import android.os.Build;

import com.valrelio.movebrick.MBApplication;

import org.robolectric.util.ReflectionHelpers;

public class DeviceApplication extends MBApplication {

    @Override
    public void onCreate() {
        String abi = System.getProperty("os.arch").startsWith("aarch64") ? "arm64-v8a" : "x86_64";
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abi);
        super.onCreate();
    }
}
