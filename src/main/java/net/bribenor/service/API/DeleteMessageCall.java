/*
 * Request body for deleteMessage; the constructor stores the given array reference as is.
 */
package net.bribenor.service.API;

public class DeleteMessageCall {
    private String[] MessageIdList;

    public DeleteMessageCall(String[] MessageIdList) {
        this.MessageIdList = MessageIdList;
    }
}
