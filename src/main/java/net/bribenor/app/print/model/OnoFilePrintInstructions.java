/*
 * Top level of the print JSON, whose Grow and Step sections share the GrowInstructions shape.
 */
package net.bribenor.app.print.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OnoFilePrintInstructions {
	@Expose
	@SerializedName("Grow")
  public GrowInstructions grow;
	@Expose
	@SerializedName("Step")
  public GrowInstructions step;
}
