/*
 * Carries a creation request filled through setters: a resin id, an item count, a scale factor and
 * a nested print-bed description, all keyed for JSON by @SerializedName. It is also Parcelable, so
 * it can be passed between Android components. writeToParcel and the Parcel constructor must agree
 * on field order, and BedPrint is nested through writeParcelable and its own CREATOR.
 */
package net.bribenor.service.API;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OnoCreationRequest implements Parcelable {
    @Expose
    @SerializedName("IdResin")
    public String idResin;

    public String getIdResin() {
        return idResin;
    }

    public void setIdResin(String idResin) {
        this.idResin = idResin;
    }

    /**
     * This setter sits above the field it writes; itemsNumber is a primitive int, so it is 0 until
     * set.
     */
    public void setItemsNumber(int numItems) {
        this.itemsNumber = numItems;
    }

    @Expose
    @SerializedName("ItemsNumber")
    public int itemsNumber;

    public int getItemsNumber() {
        return itemsNumber;
    }

    @Expose
    @SerializedName("Scale")
    public float scale;

    public float getScale() {
        return scale;
    }

    public void setScale(float _scale) { scale = _scale; }

    @Expose
    @SerializedName("BedPrint")
    public BedPrint bedPrint;

    public BedPrint getBedPrint() {
        return bedPrint;
    }

    public void setBedPrint(BedPrint bedPrint) {
        this.bedPrint = bedPrint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel order is idResin, scale, bedPrint, itemsNumber, which differs from the declaration
     * order; the constructor below mirrors this sequence, not the field layout.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.idResin);
        dest.writeFloat(this.scale);
        // writeParcelable records the nested object's class name so readParcelable can find the
        // BedPrint CREATOR; a null bedPrint is written as null and read back as null.
        dest.writeParcelable(this.bedPrint, flags);
        dest.writeInt(this.itemsNumber);
    }

    public OnoCreationRequest() {
    }

    protected OnoCreationRequest(Parcel in) {
        this.idResin = in.readString();
        this.scale = in.readFloat();
        // The BedPrint class loader is passed so the nested type can be resolved when the parcel
        // is unpacked.
        this.bedPrint = in.readParcelable(BedPrint.class.getClassLoader());
        this.itemsNumber = in.readInt();
    }

    public static final Parcelable.Creator<OnoCreationRequest> CREATOR = new Parcelable.Creator<OnoCreationRequest>() {
        @Override
        public OnoCreationRequest createFromParcel(Parcel source) {
            return new OnoCreationRequest(source);
        }

        @Override
        public OnoCreationRequest[] newArray(int size) {
            return new OnoCreationRequest[size];
        }
    };

    /**
     * Print bed size and resolution
     */

    public static class BedPrint implements Parcelable {

        /**
         * The millimetre and pixel sizes are floats while the two DPI values are ints, and
         * writeToParcel emits all four floats before the two ints.
         */
        @Expose
        @SerializedName("WidthMM")
        public float widthMM;
        @Expose
        @SerializedName("HeightMM")
        public float heightMM;
        @Expose
        @SerializedName("WidthPX")
        public float widthPX;
        @Expose
        @SerializedName("HeightPX")
        public float heightPX;
        @Expose
        @SerializedName("DPIH")
        public int dPIH;
        @Expose
        @SerializedName("DPIV")
        public int dPIV;

        public float getWidthMM() {
            return widthMM;
        }

        public void setWidthMM(float widthMM) {
            this.widthMM = widthMM;
        }

        public float getHeightMM() {
            return heightMM;
        }

        public void setHeightMM(float heightMM) {
            this.heightMM = heightMM;
        }

        public float getWidthPX() {
            return widthPX;
        }

        public void setWidthPX(float widthPX) {
            this.widthPX = widthPX;
        }

        public float getHeightPX() {
            return heightPX;
        }

        public void setHeightPX(float heightPX) {
            this.heightPX = heightPX;
        }

        public int getdPIH() {
            return dPIH;
        }

        public void setdPIH(int dPIH) {
            this.dPIH = dPIH;
        }

        public int getdPIV() {
            return dPIV;
        }

        public void setdPIV(int dPIV) {
            this.dPIV = dPIV;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Order must match the BedPrint Parcel constructor exactly: widthMM, heightMM, widthPX,
         * heightPX, dPIH, dPIV.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(this.widthMM);
            dest.writeFloat(this.heightMM);
            dest.writeFloat(this.widthPX);
            dest.writeFloat(this.heightPX);
            dest.writeInt(this.dPIH);
            dest.writeInt(this.dPIV);
        }

        public BedPrint() {
        }

        protected BedPrint(Parcel in) {
            this.widthMM = in.readFloat();
            this.heightMM = in.readFloat();
            this.widthPX = in.readFloat();
            this.heightPX = in.readFloat();
            this.dPIH = in.readInt();
            this.dPIV = in.readInt();
        }

        public static final Parcelable.Creator<BedPrint> CREATOR = new Parcelable.Creator<BedPrint>() {
            @Override
            public BedPrint createFromParcel(Parcel source) {
                return new BedPrint(source);
            }

            @Override
            public BedPrint[] newArray(int size) {
                return new BedPrint[size];
            }
        };
    }


}
