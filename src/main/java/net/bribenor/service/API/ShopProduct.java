/*
 * Holds one product from the shop listing as read from JSON.
 */
package net.bribenor.service.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ShopProduct {
    @Expose
    @SerializedName("Id")
    public Integer id;
    @Expose
    @SerializedName("Name")
    public String name;
    @Expose
    @SerializedName("ShortDescription")
    public String shortDescription;
    @Expose
    @SerializedName("Url")
    public String url;
    /**
     * Prices are boxed Integers, so each may be null; oldPrice and specialPrice are kept apart
     * from price and nothing here reconciles them.
     */
    @Expose
    @SerializedName("Price")
    public Integer price;
    @Expose
    @SerializedName("OldPrice")
    public Integer oldPrice;
    @Expose
    @SerializedName("SpecialPrice")
    public Integer specialPrice;
    @Expose
    @SerializedName("MarkAsNew")
    public Boolean markAsNew;
    /**
     * Begins as an empty list so a product built without photos still exposes a usable list.
     */
    @Expose
    @SerializedName("PhotoList")
    public List<String> photoList = new ArrayList<String>();

}
