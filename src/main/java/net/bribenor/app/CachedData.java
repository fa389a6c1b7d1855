/*
 * Keeps one shared, eagerly created instance that holds an item number, a resin value, a resume
 * flag and a PrintResultSettings object, so separate screens can write and read the same values
 * through getInstance. Values exist only in memory here and start as 0, false and null until a
 * setter is called.
 */
package net.bribenor.app;

import net.bribenor.app.print.PrintResultSettings;

public class CachedData {

    private int itemNumber;
    private int resinML;
    private boolean resumeForPosition;

    private PrintResultSettings printResultSettings;

    /**
     * Built during class initialisation, so getInstance needs no locking and never returns null;
     * the private constructor keeps this the only instance.
     */
    private static final CachedData ourInstance = new CachedData();

    public static CachedData getInstance() {
        return ourInstance;
    }

    private CachedData() {
    }

    public boolean getResumeForPosition() {
        return resumeForPosition;
    }

    public void setResumeForPosition(boolean resume) {
        this.resumeForPosition = resume;
    }

    public PrintResultSettings getPrintResultSettings() {
        return printResultSettings;
    }

    public void setPrintResultSettings (PrintResultSettings resultSettings) {
        this.printResultSettings = resultSettings;
    }

    public int getItemNumber() {
        return itemNumber;
    }

    public void setItemNumber(int itemNumber) {
        this.itemNumber = itemNumber;
    }

    public int getResinML() {
        return resinML;
    }

    public void setResinML(int resinML) {
        this.resinML = resinML;
    }
}
