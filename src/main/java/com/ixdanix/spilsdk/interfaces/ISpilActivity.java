package com.ixdanix.spilsdk.interfaces;

import java.util.HashMap;

/**
 * The interface general methods that an activity that uses Spil SDK may implement.
 */
public interface ISpilActivity {

    /**
     * Sends track data to the SDK.
     *
     * @param eventName
     *          The event name.
     *
     * @param eventData
     *          A hash map containing the event data.
     */
    void trackEvent(String eventName, HashMap<String, String> eventData);

    /**
     * Enables push notifications.
     */
    void enableNotifications();

    /**
     * Disables push notifications.
     */
    void disableNotification();

    /**
     * Registers the device to obtain push notifications.
     *
     * @param senderId
     *                  The sender ID used for registration.
     */
    void registerDevice(String senderId);

    /**
     * Returns the configured values of the application.
     *
     * @return The application config values.
     */
    String getConfigAll();

    /**
     * Returns a the config values that is understood with the the provided key.
     *
     * @param key
     *          The key acts as an identifier of the config values that should be obtained.
     *
     * @return The config values associated with the key provided.
     */
    String getConfigValue(String key);

    /**
     * Requests packages from the server.
     */
    void requestPackages();

    /**
     * Returns the packages.
     *
     * @return The packages.
     */
    String getAllPackages();

    /**
     * Returns a specified package.
     *
     * @param packageId
     *          The id of the package that wants to be obtained.
     *
     * @return The package associated with the id provided otherwise null.
     */
    String getPackage(String packageId);

    /**
     * Returns a promotion in case there are any available.
     *
     * @param packageId
     *          The id of the package whose promotion wants to be obtained.
     *
     * @return The promotion associated with the package otherwise null.
     */
    String getPromotion(String packageId);

    /**
     * Returns the spil id.
     *
     * @return The spil id.
     */
    String getSpilUID();

    /**
     * Clears the log.
     */
    void clearLog();

    /**
     * Returns the log.
     *
     * @return The log.
     */
    String getLog();

}
