/*
 * Checks which connection service VrLinkActivity starts. With no wing package installed, the
 * device type reads as 0 and BluetoothLeService starts; a stored type of 2 starts
 * LarkConnectService instead, and each stop call stops the matching service. wingStores fakes that
 * package through the shadow package manager and a shared-preferences XML file. A third test
 * checks that a BLE search logs the contents of the config file on external storage.
 */
package com.brilerel.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.brilerel.link.ble.BluetoothLeService;
import com.brilerel.link.ble.SPUtils;
import com.brilerel.link.spp.LarkConnectService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VrLinkActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Installs a package whose data directory lies inside the test app's own data directory. It
     * then writes shared_prefs/bluetooth.xml there, in the SharedPreferences XML layout, with
     * last_connect_device_type set to the given value.
     */
    private void wingStores(int deviceType) throws Exception {
        PackageInfo wing = new PackageInfo();
        wing.packageName = "com.picovr.wing";
        wing.applicationInfo = new ApplicationInfo();
        wing.applicationInfo.packageName = wing.packageName;
        wing.applicationInfo.targetSdkVersion = 34;
        wing.applicationInfo.dataDir = new File(app.getDataDir(), "wing").getPath();
        shadowOf(app.getPackageManager()).installPackage(wing);
        File prefs = new File(wing.applicationInfo.dataDir, "shared_prefs/bluetooth.xml");
        // mkdirs is needed because the fake package's data directory does not exist on disk yet.
        prefs.getParentFile().mkdirs();
        Files.write(prefs.toPath(), ("<map><int name=\"last_connect_device_type\" value=\"" + deviceType + "\" /></map>").getBytes());
    }

    @Test
    public void withoutTheWingAppTheBleServiceStarts() {
        // With no wing package installed, the stored device type reads as 0.
        assertEquals(0, VrLinkActivity.Pvr_ReadDeviceTypeFromWing(app));
        VrLinkActivity.Pvr_StartLarkConnectService(app, "Controller");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BluetoothLeService.class.getName(), started.getComponent().getClassName());
        // The default of true makes this assertion fail when the extra is absent, so it proves the
        // service was started with app set to false.
        assertFalse(started.getBooleanExtra("app", true));
        assertEquals("Controller", VrLinkActivity.unityObjectName);
        assertFalse(VrLinkActivity.Pvr_IsBLEConnected(app));

        VrLinkActivity.Pvr_StopLarkConnectService(app);
        assertEquals(BluetoothLeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void deviceTypeTwoStartsTheSppService() throws Exception {
        wingStores(2);
        assertEquals(2, VrLinkActivity.Pvr_ReadDeviceTypeFromWing(app));
        VrLinkActivity.Pvr_StartLarkConnectService(app, "Controller");
        assertEquals(LarkConnectService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        VrLinkActivity.Pvr_StopLarkConnectService(app);
        assertEquals(LarkConnectService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void bleSearchReadsTheConfigFile() throws Exception {
        // The config file is written straight into the shadow external storage directory. The test
        // passes only if the search logs its exact contents under the SPUtils tag.
        Files.write(new File(Environment.getExternalStorageDirectory(), SPUtils.CONFIG_FILE).toPath(), "mac=AA:BB".getBytes());
        VrLinkActivity.Pvr_StartBleDeviceSearch(app);
        assertTrue(ShadowLog.getLogsForTag("SPUtils").stream().anyMatch(l -> l.msg.equals("config: mac=AA:BB")));
    }
}
