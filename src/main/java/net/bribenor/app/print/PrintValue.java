package net.bribenor.app.print;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import net.bribenor.service.API.Grow;
import net.bribenor.service.API.Step;

public class PrintValue {

	@Expose
	@SerializedName("Grow")
	public Grow grow;
	@Expose
	@SerializedName("Step")
	public Step step;

	@Override
	public String toString() {
		// A Grow or Step section absent from the parsed JSON shows as "null".
		return "PrintValue{" +
				"grow=" + grow +
				", step=" + step +
				'}';
	}

}
