/*
 * Holds the durations of a print step, with the raft and slice phases each split into a phase time
 * and a movement time.
 */
package net.bribenor.service.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Step {
    /**
     * All durations are strings, so any arithmetic on them needs parsing by the caller.
     */
    @Expose
    @SerializedName("RaftDuration")
    public String RaftDuration;
    @Expose
    @SerializedName("RaftMovementsDuration")
    public String RaftMovementsDuration;
    @Expose
    @SerializedName("SliceDuration")
    public String SliceDuration;
    @Expose
    @SerializedName("SliceMovementsDuration")
    public String SliceMovementsDuration;

    /**
     * Quotes every duration, which makes a null easy to tell from an empty value in logs.
     */
    @Override
    public String toString() {
        return "Step{" +
                "RaftDuration='" + RaftDuration + '\'' +
                ", RaftMovementsDuration='" + RaftMovementsDuration + '\'' +
                ", SliceDuration='" + SliceDuration + '\'' +
                ", SliceMovementsDuration='" + SliceMovementsDuration + '\'' +
                '}';
    }
}
