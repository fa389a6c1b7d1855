/*
 * Request body for disjoinPrinter, naming the printer by its IdPrinter string.
 */
package net.bribenor.service.API;

public class DisjoinPrinterCall {
    public String IdPrinter;

    public DisjoinPrinterCall(String idPrinter) {
        IdPrinter = idPrinter;
    }
}
