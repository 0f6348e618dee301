/*
 * Abstract byte-array store keyed by string id; the most recently constructed subclass object
 * becomes the shared instance.
 */
package com.alvazo.mgame.storage;

public abstract class DataStorage {

    public abstract byte[] load(String id);

    public abstract boolean save(String id, byte[] data);

    public abstract boolean delete(String id);

    public abstract boolean dataExists(String id);

    private static DataStorage instance;

    public static DataStorage getInstance() {
        return instance;
    }

    public static void shutdown() {
        instance = null;
    }

    public DataStorage() {
        // A later storage replaces the shared one; shutdown sets it to null.
        instance = this;
    }
}
