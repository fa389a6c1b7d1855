/*
 * Request body for addPrinterQueue; the constructor's argument becomes the IdModel field.
 */
package net.bribenor.service.API;

public class CreatePrintRequestCall {
    public String IdModel;

    public CreatePrintRequestCall(String idMyOlo) {
        this.IdModel = idMyOlo;
    }
}
