/*
 * One entry of the slice list, read by Gson: its file, offset, time, wave value and whether it
 * belongs to the raft.
 */
package net.bribenor.app.print.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GrowSlice {
  @Expose
  @SerializedName("File")
  public String file;
  @Expose
  @SerializedName("OffsetSlice")
  public long offsetSlice;
  @Expose
  @SerializedName("TimeSlice")
  public long timeSlice;
  @Expose
  @SerializedName("Wave")
  public String wave;
  @Expose
  @SerializedName("IsRaft")
  public boolean isRaft;
}
