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
		// Calls toString() on both fields, so this throws NullPointerException if either Grow or
		// Step was absent from the parsed JSON.
		return "PrintValue{" +
				"grow=" + grow.toString() +
				", step=" + step.toString() +
				'}';
	}

}
