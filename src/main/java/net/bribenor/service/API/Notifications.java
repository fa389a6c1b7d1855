/*
 * Result of checkNotifications: a message count and a print-available flag, both boxed, so either
 * may be null.
 */
package net.bribenor.service.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Notifications {
    @SerializedName("MessageCount")
    @Expose
    public Integer messageCount;
    @SerializedName("PrintAvailable")
    @Expose
    public Boolean printAvailable;
}
