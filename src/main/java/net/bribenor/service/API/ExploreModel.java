/*
 * One item of the lists returned by getModelsByCategory and getModelsByTag, filled by Gson from
 * capitalised JSON keys. After parsing, only the favorite flag changes, through the toggle and the
 * setter.
 */
package net.bribenor.service.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExploreModel {
    @SerializedName("Created")
    @Expose
    public String created;
    @SerializedName("Favorite")
    @Expose
    public Boolean favorite;
    @SerializedName("IdModel")
    @Expose
    public String idModel;
    @SerializedName("Name")
    @Expose
    public String name;
    @SerializedName("Thumb")
    @Expose
    public String thumb;
    @SerializedName("UserPhoto")
    @Expose
    public String userPhoto;

    @SerializedName("Userid")
    @Expose
    public String userid;

    @SerializedName("Username")
    @Expose
    public String username;


    public Boolean getFavorite() {
        return favorite;
    }

    /**
     * Unboxes favorite, so it needs a non-null value first; true becomes false and false becomes
     * true.
     */
    public void toggleFavorite() {
        this.favorite = !this.favorite;
    }

    public void setFavorite(Boolean newState) {
        this.favorite = newState;
    }

}
