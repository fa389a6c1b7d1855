/*
 * One item of the list from getHowToTutorials: title, thumb and url strings, each bound by Gson to
 * its capitalised key.
 */
package net.bribenor.service.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HowToTutorial {
    @SerializedName("Title")
    @Expose
    public String title;
    @SerializedName("Thumb")
    @Expose
    public String thumb;
    @SerializedName("Url")
    @Expose
    public String url;
}
