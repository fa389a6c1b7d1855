/*
 * Builds the body of a message request tied to a model id and an email address.
 */
package net.bribenor.service.API;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SendMessageCall {
    @Expose
    @SerializedName("Text")
    public String text;
    @Expose
    @SerializedName("IdModel")
    public String idModel;
    @Expose
    @SerializedName("Email")
    public String email;

    /**
     * Arguments come in email, model id, text order, the reverse of the field declarations, so
     * callers must follow this signature.
     */
    public SendMessageCall(String _eMail, String _idModel, String _text) {
        email = _eMail;
        idModel = _idModel;
        text = _text;
    }
}
