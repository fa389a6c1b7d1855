/*
 * Receives a status reply giving a resin amount and an item count, either of which may be null.
 */
package net.bribenor.service.API;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {
	@SerializedName("ResinAmount")
	public Integer resinAmount;
	@SerializedName("ItemsNumber")
	public Integer itemsNumber;

}
