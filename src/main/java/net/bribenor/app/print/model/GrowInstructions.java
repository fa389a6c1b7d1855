/*
 * Gson fills one instruction section of the print JSON by key name, with four durations and the
 * slice list; a missing key leaves its field at 0 or null.
 */
package net.bribenor.app.print.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GrowInstructions {

	@Expose
	@SerializedName("RaftDuration")
	public long raftDuration;
	@Expose
	@SerializedName("RaftMovementsDuration")
	public long raftMovementsDuration;
	@Expose
	@SerializedName("SliceDuration")
	public long sliceDuration;
	@Expose
	@SerializedName("SliceMovementsDuration")
	public long sliceMovementsDuration;
	@Expose
	@SerializedName("Slices")
	public GrowSlice[] slices;
}
