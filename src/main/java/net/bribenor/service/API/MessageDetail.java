/*
 * Full message returned by getMessageDetail: message and model ids, model name and photo, an
 * email, username and user photo, text, and Created. Created is a primitive long, so an absent key
 * leaves 0. Message, by contrast, reads that key as a double.
 */
package net.bribenor.service.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageDetail {
    @SerializedName("IdMessage")
    @Expose
    public Integer idMessage;
    @SerializedName("IdModel")
    @Expose
    public String idModel;
    @SerializedName("ModelName")
    @Expose
    public String modelName;
    @SerializedName("Email")
    @Expose
    public String email;
    @SerializedName("ModelPhoto")
    @Expose
    public String modelPhoto;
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
    public long created;
}
