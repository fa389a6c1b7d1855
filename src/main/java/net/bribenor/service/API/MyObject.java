/*
 * One item of the paged list from loadUserObjects. The JSON key IdModel lands in the field
 * idMyOlo, so the Java name differs from the wire name.
 */
package net.bribenor.service.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyObject {

    @SerializedName("IdModel")
    @Expose
    public String idMyOlo;
    @SerializedName("Thumb")
    @Expose
    public String thumb;
    @SerializedName("Source")
    @Expose
    public Integer source;
    @SerializedName("Favorite")
    @Expose
    public Boolean favorite;
    @SerializedName("Status")
    @Expose
    public Integer status;

}
