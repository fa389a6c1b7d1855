/*
 * Holds resin data received as JSON, including the DeviceInfo it is tied to.
 */
package net.bribenor.service.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Resin {
    @Expose
    @SerializedName("IdResin")
    public String idResin;
    @Expose
    @SerializedName("Name")
    public String name;
    @Expose
    @SerializedName("Photo")
    public String photo;
    /**
     * Typed as Object, so it accepts any JSON value shape rather than one fixed type.
     */
    @Expose
    @SerializedName("LastUse")
    public Object lastUse;
    @Expose
    @SerializedName("Device")
    public DeviceInfo device;
    @Expose
    @SerializedName("Type")
    public String type;
}
