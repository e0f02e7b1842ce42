/*
 * Holds one neighbouring cell's identifiers, signal strength and network type, all set once in the
 * constructor. There are no getters, and the class implements NoProguard.
 */
package ir.tapsell.sdk.network.requestmodels;

import ir.tapsell.sdk.NoProguard;

/**
 * A neighbouring cell as sent with the device's data.
 */
public class CellInfo implements NoProguard {
    private int cid;
    private int lac;
    private int psc;
    private int rssi;
    private int networkType;

    public CellInfo(int cid, int lac, int psc, int rssi, int networkType) {
        this.cid = cid;
        this.lac = lac;
        this.psc = psc;
        this.rssi = rssi;
        this.networkType = networkType;
    }
}
