/*
 * Wraps one IdMyOlo string as a single-field object for serialization.
 */
package net.bribenor.service.API;

public class DeleteCall {
    public String IdMyOlo;

    public DeleteCall(String idMyOlo) {
        this.IdMyOlo = idMyOlo;
    }
}
