/*
 * Models a 3D object record exchanged as JSON, with the keys given by @SerializedName, and lets it
 * travel between Android components through Parcel. writeToParcel emits the fields in a fixed
 * sequence, and the Parcel constructor, reached through CREATOR, reads them back in exactly that
 * sequence. Nested PhotoList entries follow the same write/read pairing. getModelType maps a
 * numeric source tag to a SourceModelType, and isAddedToMyOno reports whether the record carries
 * an idMyOno.
 */
package net.bribenor.service.API;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ObjectDetail implements Parcelable {
    @Expose
    @SerializedName("IdMyOno")
    public String idMyOno;
    @Expose
    @SerializedName("Name")
    public String name;
    @Expose
    @SerializedName("Description")
    public String description;
    /**
     * Boxed fields such as this Integer stay null when no value is set, and writeToParcel uses
     * writeValue for them so that null survives the parcel round trip.
     */
    @Expose
    @SerializedName("Faces")
    public Integer faces;
    @Expose
    @SerializedName("Vertex")
    public Integer vertex;
    @Expose
    @SerializedName("Weight")
    public Float weight;
    @Expose
    @SerializedName("Thumb")
    public String thumb;
    @Expose
    @SerializedName("Favorite")
    public Boolean favorite;
    @Expose
    @SerializedName("Source")
    public Integer source;
    /**
     * x, y and z are primitive floats, so they hold 0 rather than null until a value is assigned.
     */
    @Expose
    @SerializedName("X")
    public float x;
    @Expose
    @SerializedName("Y")
    public float y;
    @Expose
    @SerializedName("Z")
    public float z;
    @Expose
    @SerializedName("Volume")
    public Float volume;
    /**
     * Stored as a primitive double, so it is parcelled with writeDouble and defaults to 0.
     */
    @Expose
    @SerializedName("Created")
    public double created;

    @Expose
    @SerializedName("Userid")
    public String userId;

    /**
     * Starts as an empty list, so code reading it on an object built with the no-arg constructor
     * gets an empty list rather than null unless the field is replaced.
     */
    @Expose
    @SerializedName("PhotoList")
    public List<PhotoList> photoList = new ArrayList<PhotoList>();

    @Expose
    @SerializedName("TagList")
    public List<String> tagList = new ArrayList<String>();

    @Override
    public String toString() {
        return "ObjectDetail{" +
                "idMyOno='" + idMyOno + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", faces=" + faces +
                ", vertex=" + vertex +
                ", weight=" + weight +
                ", thumb='" + thumb + '\'' +
                ", favorite=" + favorite +
                ", source=" + source +
                ", x=" + x +
                ", y=" + y +
                ", z=" + z +
                ", volume=" + volume +
                ", created=" + created +
                ", userId='" + userId + '\'' +
                ", photoList=" + photoList +
                ", tagList=" + tagList +
                '}';
    }

    /**
     * Decides from the argument, not from the source field: 0 gives MyModel, 1 gives
     * CommunityModel, and any other value, for example 7 or -1, falls back to MyModel.
     */
    public SourceModelType getModelType(int sourceTag) {
        SourceModelType  st;
        switch (sourceTag) {
            case 0:
                st = SourceModelType.MyModel;
                break;
            case 1:
                st = SourceModelType.CommunityModel;
                break;
            default:
                st = SourceModelType.MyModel;

        }
        return st;
    }

    /**
     * True whenever idMyOno is non-null; an empty string still counts as added because only null
     * is checked.
     */
    public boolean isAddedToMyOno() {
        return idMyOno != null;
    }

    public enum SourceModelType {
        CommunityModel,
        MyModel
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the parcel format: the Parcel constructor must read each field in the
     * same position with the matching read call, so adding or reordering a field means changing
     * both methods together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.idMyOno);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeValue(this.faces);
        dest.writeValue(this.vertex);
        dest.writeValue(this.weight);
        dest.writeString(this.thumb);
        dest.writeValue(this.favorite);
        dest.writeValue(this.source);
        // x, y and z are boxed to Float by writeValue, which is why the constructor reads them
        // back with readValue and unboxes them.
        dest.writeValue(this.x);
        dest.writeValue(this.y);
        dest.writeValue(this.z);
        dest.writeValue(this.volume);
        dest.writeDouble(this.created);
        dest.writeString(this.userId);
        dest.writeList(this.photoList);
        dest.writeStringList(this.tagList);
    }

    public ObjectDetail() {
    }

    /**
     * Rebuilds an instance by reading fields in the sequence writeToParcel wrote them; one
     * mismatch shifts every later field.
     */
    protected ObjectDetail(Parcel in) {
        this.idMyOno = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.faces = (Integer) in.readValue(Integer.class.getClassLoader());
        this.vertex = (Integer) in.readValue(Integer.class.getClassLoader());
        this.weight = (Float) in.readValue(Float.class.getClassLoader());
        this.thumb = in.readString();
        this.favorite = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.source = (Integer) in.readValue(Integer.class.getClassLoader());
        this.x = (float) in.readValue(Float.class.getClassLoader());
        this.y = (float) in.readValue(Float.class.getClassLoader());
        this.z = (float) in.readValue(Float.class.getClassLoader());
        this.volume = (Float) in.readValue(Float.class.getClassLoader());
        this.created = in.readDouble();
        this.userId = in.readString();
        // A fresh list is needed because readList adds into the list it is given, using the
        // PhotoList class loader to find the nested CREATOR.
        this.photoList = new ArrayList<PhotoList>();
        in.readList(this.photoList, PhotoList.class.getClassLoader());
        this.tagList = in.createStringArrayList();
    }

    public static final Parcelable.Creator<ObjectDetail> CREATOR = new Parcelable.Creator<ObjectDetail>() {
        @Override
        public ObjectDetail createFromParcel(Parcel source) {
            return new ObjectDetail(source);
        }

        @Override
        public ObjectDetail[] newArray(int size) {
            return new ObjectDetail[size];
        }
    };

    /**
     * A photo entry with a url and a numeric type; it is written as url then type, and read back
     * in that same order.
     */
    public static class PhotoList implements Parcelable {
        @Expose
        @SerializedName("Url")
        public String url;
        @Expose
        @SerializedName("Type")
        public Integer type;

        @Override
        public String toString() {
            return "PhotoList{" +
                    "url='" + url + '\'' +
                    ", type=" + type +
                    '}';
        }

        public PhotoList(String _url, Integer _type) {
            url = _url;
            type = _type;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.url);
            dest.writeValue(this.type);
        }

        protected PhotoList(Parcel in) {
            this.url = in.readString();
            this.type = (Integer) in.readValue(Integer.class.getClassLoader());
        }

        public static final Parcelable.Creator<PhotoList> CREATOR = new Parcelable.Creator<PhotoList>() {
            @Override
            public PhotoList createFromParcel(Parcel source) {
                return new PhotoList(source);
            }

            @Override
            public PhotoList[] newArray(int size) {
                return new PhotoList[size];
            }
        };
    }
}
