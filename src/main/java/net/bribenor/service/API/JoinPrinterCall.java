/*
 * Request body for joinPrinter, naming the printer to join by IdPrinter.
 */
package net.bribenor.service.API;

public class JoinPrinterCall {
    public String IdPrinter;

    public JoinPrinterCall(String idPrinter) {
        IdPrinter = idPrinter;
    }
}
