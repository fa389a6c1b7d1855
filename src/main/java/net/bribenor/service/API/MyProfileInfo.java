/*
 * Profile returned by getMyProfileInfo: age, country, email, photo, name and surname as strings.
 * It also holds three boxed Float space values, which stay null if the server omits them. Age is a
 * string here, matching the text part that updateMyProfileInfo sends.
 */
package net.bribenor.service.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyProfileInfo {
    @SerializedName("Age")
    @Expose
    public String age;
    @SerializedName("Country")
    @Expose
    public String country;
    @SerializedName("Email")
    @Expose
    public String email;
    @SerializedName("Photo")
    @Expose
    public String photo;
    @SerializedName("Name")
    @Expose
    public String name;
    @SerializedName("Surname")
    @Expose
    public String surname;
    @SerializedName("PersonalSpace")
    @Expose
    public Float personalSpace;
    @SerializedName("OtherSpace")
    @Expose
    public Float otherSpace;
    @SerializedName("FreeSpace")
    @Expose
    public Float freeSpace;
}
