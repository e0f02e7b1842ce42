/*
 * Builds a snapshot of the device and app through the static getInstance: screen size, density and
 * orientation, app version, platform identifiers, telephony and network details, build info and
 * locale. When coarse location permission is granted, it also records the serving and neighbouring
 * cells. Each step reads from an Android system service or from Build and writes straight into the
 * new instance's fields. Several steps sit in their own try block, so a failure is sent to
 * CrashReporter and leaves that field null while later steps still run. The getters and setters
 * expose the fields, and the object is embedded in ZoneRequest and SuggestionReport.
 */
package ir.tapsell.sdk.network.requestmodels;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Build.VERSION;
import android.provider.Settings.Secure;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import ir.tapsell.sdk.DeviceIdProvider;
import ir.tapsell.sdk.NoProguard;
import ir.tapsell.sdk.log.CrashReporter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class contains info and data about the user's device and environment
 */
public class UserExtraInfo implements NoProguard {
    private Integer screenWidth;
    private Integer screenHeight;
    private Integer screenDensity;
    private Integer screenOrientation;
    private Integer appVersionCode;
    private String appVersionName;
    private String androidId;
    private Integer networkType;
    private Boolean dataAvailability;
    private String deviceBrand;
    private String deviceModel;
    private String deviceLanguage;
    private String deviceManufacturer;
    private Integer mcc;
    private Integer mnc;
    private String carrier;
    /**
     * Filled only when coarse location permission is granted; otherwise it stays null.
     */
    private List<CellInfo> cells;
    /**
     * getInstance always sets this to zero, so any other value has to come through the setter.
     */
    private Long lastSessionDuration;
    private String imei;
    private Integer gmsCid;
    private Integer gmsLac;
    private Integer gmsPsc;
    /**
     * getInstance sets this to null, so it holds a value only if a caller sets one later.
     */
    private AdInfo adInfo;

    /**
     * Creates an instance containing all the data about the user's device and environment
     *
     * @param context Application context
     * @return An UserExtraInfo instance
     */
    public static UserExtraInfo getInstance(Context context) {
        UserExtraInfo extraInfo = new UserExtraInfo();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        // On API level 13 and above the size is read through Display.getSize into a Point; older
        // levels fall back to getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= 13) {
            Point point = new Point();
            display.getSize(point);
            extraInfo.screenWidth = point.x;
            extraInfo.screenHeight = point.y;
        } else {
            extraInfo.screenWidth = display.getWidth();
            extraInfo.screenHeight = display.getHeight();
        }

        try {
            // Density and orientation share one try block, so if reading the metrics throws,
            // orientation is left null as well.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            extraInfo.screenDensity = dm.densityDpi;

            Configuration configuration = context.getResources().getConfiguration();
            extraInfo.screenOrientation = configuration.orientation;
        } catch (Throwable throwable) {
            CrashReporter.report(throwable);
        }

        PackageInfo packageInfo = null;

        try {
            // Flags value 0 asks for no optional parts of the package info; only versionCode and
            // versionName are read below.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Throwable throwable) {
            CrashReporter.report(throwable);
        }

        extraInfo.appVersionCode = packageInfo.versionCode;
        extraInfo.appVersionName = packageInfo.versionName;
        extraInfo.androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        extraInfo.setAdInfo(null);

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // carrier and networkType are read outside any try block, so an exception from the
        // telephony service here ends getInstance.
        extraInfo.carrier = tm.getNetworkOperatorName();
        extraInfo.networkType = tm.getNetworkType();
        // When imei does not hold a value that passes validImei, the ID is taken from
        // DeviceIdProvider using the application context.
        if (!validImei(extraInfo.imei)) {
            extraInfo.imei = DeviceIdProvider.getInstance().getDeviceId(context.getApplicationContext());
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            //Because some times this "getMobileDataEnabled" method not exist on android devices
            Class c = Class.forName(connectivityManager.getClass().getName());
            Method m = c.getDeclaredMethod("getMobileDataEnabled");
            m.setAccessible(true);
            // If the method is missing or the call fails, the exception is reported and
            // dataAvailability stays null.
            extraInfo.dataAvailability = (Boolean) m.invoke(connectivityManager);
        } catch (Throwable throwable) {
            CrashReporter.report(throwable);
        }
        extraInfo.deviceManufacturer = Build.MANUFACTURER;
        extraInfo.deviceBrand = Build.BRAND;
        extraInfo.deviceModel = Build.MODEL;
        try {
            extraInfo.deviceLanguage = Locale.getDefault().getDisplayLanguage();
        } catch (Throwable e) {
            CrashReporter.report(e);
        }

        try {
            // MCC and MNC are parsed only on a device that has a phone radio and a SIM.
            if ((tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) && (tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT)) {
                String networkOperator = tm.getNetworkOperator();
                if (networkOperator != null && networkOperator.length() > 0) {
                    // The operator string is split after its first three characters: for "43211",
                    // mcc is 432 and mnc is 11. A string shorter than three characters, or one
                    // with non-digits, throws, and the catch below sets both to -1.
                    extraInfo.mcc = Integer.parseInt(networkOperator.substring(0, 3));
                    extraInfo.mnc = Integer.parseInt(networkOperator.substring(3));
                }
            }
        } catch (Throwable throwable) {
            CrashReporter.report(throwable);
            // -1 marks a failed parse. Null instead means the check above skipped parsing or the
            // operator string was empty.
            extraInfo.mcc = -1;
            extraInfo.mnc = -1;
        }

        try {
            // Checks the permission held by the caller or this app; without coarse location,
            // gmsCid, gmsLac, gmsPsc and cells all stay null.
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                try {
                    // The cast fails on a non-GSM location, but the inner catch stops that failure
                    // from skipping the neighbouring cell list below.
                    GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
                    if (location != null) {
                        extraInfo.gmsCid = location.getCid();
                        extraInfo.gmsLac = location.getLac();
                        // getPsc is read only on API level 9 and above.
                        if (Build.VERSION.SDK_INT >= 9) {
                            extraInfo.setGmsPsc(location.getPsc());
                        }
                    }
                } catch (Throwable throwable) {
                    CrashReporter.report(throwable);
                }

                List<android.telephony.NeighboringCellInfo> neighbours = tm.getNeighboringCellInfo();
                // The list is created before the loop, so if iteration throws, the outer catch
                // reports it and cells keeps only the entries added so far.
                extraInfo.cells = new ArrayList<>();
                for (NeighboringCellInfo neighbouringCellInfo : neighbours) {
                    // Each neighbour becomes a CellInfo of cell ID, area code, scrambling code,
                    // signal strength and network type.
                    extraInfo.cells.add(new CellInfo(neighbouringCellInfo.getCid(), neighbouringCellInfo.getLac(), neighbouringCellInfo.getPsc(), neighbouringCellInfo.getRssi(), neighbouringCellInfo.getNetworkType()));
                }
            }
        } catch (Throwable throwable) {
            CrashReporter.report(throwable);
        }

        extraInfo.setLastSessionDuration(0L);

        return extraInfo;
    }

    /**
     * Any string that Long.parseLong accepts counts, so a leading sign is allowed. A failure is
     * reported to CrashReporter as well as returning false.
     */
    private static boolean isInteger(String s) {
        try {
            Long.parseLong(s);
        } catch (Throwable e) {
            CrashReporter.report(e);
            return false;
        }
        return true;
    }

    /**
     * Requires more than ten characters that parse as a long. "123456789012345" passes, "12345"
     * fails on length, and "12345abcdef" fails on parsing. Twenty digits exceed the long range and
     * fail too.
     */
    private static boolean validImei(String imei) {
        if (imei == null) {
            return false;
        }
        if (imei.length() > 10 && isInteger(imei)) {
            return true;
        }
        return false;
    }

    public Integer getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(Integer screenWidth) {
        this.screenWidth = screenWidth;
    }

    public Integer getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(Integer screenHeight) {
        this.screenHeight = screenHeight;
    }

    public Integer getScreenDensity() {
        return screenDensity;
    }

    public void setScreenDensity(Integer screenDensity) {
        this.screenDensity = screenDensity;
    }

    public Integer getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(Integer screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public Integer getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(Integer appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public Integer getNetworkType() {
        return networkType;
    }

    public void setNetworkType(Integer networkType) {
        this.networkType = networkType;
    }

    public Boolean getDataAvailability() {
        return dataAvailability;
    }

    public void setDataAvailability(Boolean dataAvailability) {
        this.dataAvailability = dataAvailability;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceLanguage() {
        return deviceLanguage;
    }

    public void setDeviceLanguage(String deviceLanguage) {
        this.deviceLanguage = deviceLanguage;
    }

    public Integer getMcc() {
        return mcc;
    }

    public void setMcc(Integer mcc) {
        this.mcc = mcc;
    }

    public Integer getMnc() {
        return mnc;
    }

    public void setMnc(Integer mnc) {
        this.mnc = mnc;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public List<CellInfo> getCells() {
        return cells;
    }

    public void setCells(List<CellInfo> cells) {
        this.cells = cells;
    }

    public Long getLastSessionDuration() {
        return lastSessionDuration;
    }

    public void setLastSessionDuration(Long lastSessionDuration) {
        this.lastSessionDuration = lastSessionDuration;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public Integer getGmsCid() {
        return gmsCid;
    }

    public void setGmsCid(Integer gmsCid) {
        this.gmsCid = gmsCid;
    }

    public Integer getGmsLac() {
        return gmsLac;
    }

    public void setGmsLac(Integer gmsLac) {
        this.gmsLac = gmsLac;
    }

    public Integer getGmsPsc() {
        return gmsPsc;
    }

    public void setGmsPsc(Integer gmsPsc) {
        this.gmsPsc = gmsPsc;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }
}
