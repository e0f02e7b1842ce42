package com.brilerel.link.ble;

/**
 * A search for BLE controller devices.
 */
public class DeviceScan {
}
