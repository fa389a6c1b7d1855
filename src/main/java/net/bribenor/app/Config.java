/*
 * Holds app-wide constants: a curing file name, preview and ono folder names, a fixed .olo file
 * name, the string codes of three explore tabs, and two enums naming list kinds.
 */
package net.bribenor.app;

/**
 * General Config for App
 */

public class Config {

    public static final String CURING_FILE_NAME = "curing.dat";

    public enum MyOloListType {
        FAVORITES,
        SAVED,
        UPLOADED,
        ALL
    }

    /**
     * The explore codes are the strings "0", "1" and "2", so they compare with equals, not as
     * ints.
     */
    public static final String ExploreTypePopular = "0";
    public static final String ExploreTypeRecent = "1";
    public static final String ExploreTypeFavorites = "2";

    public static final String STUB_FILENAME = "67ddf0f3-a676-4518-b08a-c12a009a101b.olo";

    public enum ExploreListType {
        Fixed,
        Tags
    }

    public static final String PREVIEW_FOLDER = "preview";
    public static final String ONO_FOLDER = "ono";
}
