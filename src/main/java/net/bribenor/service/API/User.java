/*
 * Holds a user profile returned as JSON: photo, friend status, model count, id and username.
 */
package net.bribenor.service.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {
    @Expose
    @SerializedName("UserPhoto")
    public String userPhoto;
    /**
     * friendStatus and userModels are boxed Integers and stay null when no value is supplied.
     */
    @Expose
    @SerializedName("FriendStatus")
    public Integer friendStatus;
    @Expose
    @SerializedName("UserModels")
    public Integer userModels;
    @Expose
    @SerializedName("IdUser")
    public String idUser;
    @Expose
    @SerializedName("Username")
    public String username;
}
