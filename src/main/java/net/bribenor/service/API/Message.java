/*
 * One row of the list from getMessagesByType, filled by Gson. Created is read into a primitive
 * double, so a missing value becomes 0.0; MessageDetail reads the same key into a long.
 */
package net.bribenor.service.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Message {
    @SerializedName("IdMessage")
    @Expose
    public Integer idMessage;
    @SerializedName("UserPhoto")
    @Expose
    public String userPhoto;
    @SerializedName("Username")
    @Expose
    public String username;
    @SerializedName("Text")
    @Expose
    public String text;
    @SerializedName("Created")
    @Expose
    public double created;
    @SerializedName("IsRead")
    @Expose
    public Boolean isRead;
}
