/*
 * Gson-mapped group of four durations, for raft and slice and for their movements. Each is kept as
 * the raw JSON string, with no parsing or unit conversion.
 */
package net.bribenor.service.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Grow {
    @SerializedName("RaftDuration")
    @Expose
    public String RaftDuration;
    @SerializedName("RaftMovementsDuration")
    @Expose
    public String RaftMovementsDuration;
    @SerializedName("SliceDuration")
    @Expose
    public String SliceDuration;
    @SerializedName("SliceMovementsDuration")
    @Expose
    public String SliceMovementsDuration;

    /**
     * Builds a one-line dump of all four fields in quotes; a missing value prints as 'null'.
     */
    @Override
    public String toString() {
        return "Grow{" +
                "RaftDuration='" + RaftDuration + '\'' +
                ", RaftMovementsDuration='" + RaftMovementsDuration + '\'' +
                ", SliceDuration='" + SliceDuration + '\'' +
                ", SliceMovementsDuration='" + SliceMovementsDuration + '\'' +
                '}';
    }
}
