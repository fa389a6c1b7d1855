/*
 * Gson-mapped record of six Integer fields: DPI per axis, plus height and width in MM and in PX.
 * Each field is bound to its capitalised JSON key by @SerializedName. Because the types are boxed,
 * any key the server leaves out stays null.
 */
package net.bribenor.service.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceInfo {
    @SerializedName("DPIH")
    @Expose
    public Integer dPIH;
    @SerializedName("DPIV")
    @Expose
    public Integer dPIV;
    @SerializedName("HeightMM")
    @Expose
    public Integer heightMM;
    @SerializedName("HeightPX")
    @Expose
    public Integer heightPX;
    @SerializedName("WidthMM")
    @Expose
    public Integer widthMM;
    @SerializedName("WidthPX")
    @Expose
    public Integer widthPX;

}
