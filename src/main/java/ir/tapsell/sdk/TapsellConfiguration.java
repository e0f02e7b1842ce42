package ir.tapsell.sdk;

/**
 * Plain settings holder; nothing here is validated, so any value set is what gets read back.
 */
public class TapsellConfiguration implements NoProguard {

    /*  Debug mode. */
    private boolean isDebugMode = false;
    /**
     * Null means no app user id has been set.
     */
    private String appUserId = null;

    /**
     * Repeats the field defaults: debug off, no user id, permissions handled automatically unless
     * turned off.
     */
    public TapsellConfiguration()
    {
        isDebugMode = false;
        appUserId = null;
        autoHandlePermissions = true;
    }

    /**
     *  This sets tapsell debug mode.
     */
    public void setDebugMode(boolean isDebugMode){
        this.isDebugMode = isDebugMode;
    }

    /**
     *  This gets tapsell debug mode.
     */
    public boolean getDebugMode(){
        return this.isDebugMode;
    }

    /**
     * Get the appUserId
     * */
    public String getAppUserId()
    {
        return appUserId;
    }

    /**
     * Set the appUserId for the applications users
     * */
    public void setAppUserId(String appUserId)
    {
        this.appUserId = appUserId;
    }

    /*  Auto permission handling. */
    private boolean autoHandlePermissions = true;

    /**
     * Return whether tapsell should automatically handle permissions on runtime
     * */
    public boolean getAutoHandlePermissions()
    {
        return autoHandlePermissions;
    }

    /**
     * Set whether tapsell should automatically handle permission on runtime
     * */
    public void setAutoHandlePermissions(boolean autoHandlePermissions)
    {
        this.autoHandlePermissions = autoHandlePermissions;
    }
}
