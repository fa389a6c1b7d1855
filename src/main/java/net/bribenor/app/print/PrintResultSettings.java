/*
 * Holds the settings chosen for one print: the print type, whether a raft is printed, a
 * quality-or-speed value and a gain. All fields are public and mutable, and the no-argument
 * constructor leaves them at null, false and 0.
 */
package net.bribenor.app.print;

public class PrintResultSettings {
    public EPrintType printType;
    public boolean raftEnabled;
    public float qualityOrSpeed;
    public float gain;
    public PrintResultSettings() {

    }

    public PrintResultSettings(EPrintType printType, boolean raftEnabled, float qualityOrSpeed, float gain) {
        this.printType = printType;
        this.raftEnabled = raftEnabled;
        this.qualityOrSpeed = qualityOrSpeed;
        this.gain = gain;
    }

    @Override
    public String toString() {
        // printType is null after the no-argument constructor, and shows as "null".
        return "PrintResultSettings{" +
                "printType=" + printType +
                ", raftEnabled=" + raftEnabled +
                ", qualityOrSpeed=" + qualityOrSpeed +
                ", gain=" + gain +
                '}';
    }
}
