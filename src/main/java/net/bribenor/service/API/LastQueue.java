/*
 * Describes the single queue entry that getPrinterQueue returns. It holds model and resin ids,
 * scale, item count, a nested BedPrint with DPI and size values, the queue id and an integer
 * status. Gson fills each field from its @SerializedName key. Because scale is a primitive float,
 * a missing Scale reads as 0, while the boxed fields stay null.
 */
package net.bribenor.service.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LastQueue {
    @SerializedName("Name")
    @Expose
    public String name;
    @SerializedName("Thumb")
    @Expose
    public String thumb;
    @SerializedName("ModelId")
    @Expose
    public String modelId;
    @SerializedName("ResinId")
    @Expose
    public String resinId;
    @SerializedName("Scale")
    @Expose
    public float scale;
    @SerializedName("ItemsNumber")
    @Expose
    public Integer itemsNumber;
    @SerializedName("BedPrint")
    @Expose
    public BedPrint bedPrint;
    @SerializedName("IdPrinterQueue")
    @Expose
    public String idPrinterQueue;
    @SerializedName("Status")
    @Expose
    public Integer status;

    /**
     * Nested bed description; unlike DeviceInfo, its four sizes are primitive floats, so absent
     * keys become 0.0 rather than null. The two DPI values stay boxed Integers.
     */
    public static class BedPrint {
        @SerializedName("DPIH")
        @Expose
        public Integer dPIH;
        @SerializedName("DPIV")
        @Expose
        public Integer dPIV;
        @SerializedName("HeightMM")
        @Expose
        public float heightMM;
        @SerializedName("HeightPX")
        @Expose
        public float heightPX;
        @SerializedName("WidthMM")
        @Expose
        public float widthMM;
        @SerializedName("WidthPX")
        @Expose
        public float widthPX;
    }

    /**
     * BedPrint has no toString of its own, so it prints as its class name and hash code, or as
     * null when absent.
     */
    @Override
    public String toString() {
        return "LastQueue{" +
                "idPrinterQueue='" + idPrinterQueue + '\'' +
                ", name='" + name + '\'' +
                ", thumb='" + thumb + '\'' +
                ", modelId='" + modelId + '\'' +
                ", resinId='" + resinId + '\'' +
                ", scale=" + scale +
                ", itemsNumber=" + itemsNumber +
                ", bedPrint=" + bedPrint +
                ", status=" + status +
                '}';
    }
}
