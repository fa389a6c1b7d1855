/*
 * Carries the IdPrinterQueue string that addPrinterQueue returns inside BasicResponse.
 */
package net.bribenor.service.API;

public class AddPrinterQueueResponse {
    public String IdPrinterQueue;
}
