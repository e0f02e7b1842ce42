package ir.tapsell.sdk;

/*
    This interface should be implemented by the classes that are bridges for
    using the SDK from Cordova
 */
public interface NoProguardCordova { }
