package ir.tapsell.sdk;

/*
    This interface marks the classes whose members must keep their names,
    because they are serialized or reached by reflection
 */
public interface NoProguard { }
