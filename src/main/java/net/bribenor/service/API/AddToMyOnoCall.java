/*
 * Request body for addToMyOno; the constructor's argument becomes IdModel.
 */
package net.bribenor.service.API;

public class AddToMyOnoCall {
    public String IdModel;

    public AddToMyOnoCall(String idMyOlo) {
        this.IdModel = idMyOlo;
    }
}
