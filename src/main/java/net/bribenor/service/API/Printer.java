/*
 * Describes a printer record read from JSON, with modelVers building a display label.
 */
package net.bribenor.service.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Printer {
    @Expose
    @SerializedName("IdPrinter")
    public String idPrinter;
    @Expose
    @SerializedName("Model")
    public String model;
    @Expose
    @SerializedName("Name")
    public String name;
    @Expose
    @SerializedName("Version")
    public String version;

    /**
     * Joins name, model and version, so name "P", model "M" and version "2" give "P M / vers.2"; a
     * null part prints as "null".
     */
    public String modelVers() {
        return name + ' '+ model + " / vers."+version;
    }
}
