/*
 * Represents a shop category with a numeric id and a name; toString gives a readable form for
 * logs.
 */
package net.bribenor.service.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShopCategory {
    @Override
    public String toString() {
        return "ShopCategory{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }

    @Expose
    @SerializedName("Id")
    public int id;

    @Expose
    @SerializedName("Name")
    public String name;

    public ShopCategory(int _id, String _name) {
        id = _id;
        name = _name;
    }

    /**
     * The no-arg constructor leaves id at 0 and name null, for callers that fill the fields
     * afterwards.
     */
    public ShopCategory() {
    }
}
