/*
 * Builds a printer status update with status text, execution time, current slice number and an
 * error message.
 */
package net.bribenor.service.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdatePrinterStatusCall {
    @Expose
    @SerializedName("Status")
    public String status;
    @Expose
    @SerializedName("ExecutionTime")
    public String executionTime;
    @Expose
    @SerializedName("SliceNumber")
    public Integer sliceNumber;
    @Expose
    @SerializedName("Error")
    public String error;

    /**
     * All four fields are reference types, so any argument, including sliceNumber, may be passed
     * as null.
     */
    public UpdatePrinterStatusCall(String _status, String _time, Integer _sliceNumber, String _error) {
        status = _status;
        executionTime = _time;
        sliceNumber = _sliceNumber;
        error = _error;
    }
}
