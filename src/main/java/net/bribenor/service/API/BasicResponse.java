/*
 * Generic envelope for most ApiList replies; SafariCallback treats status "OK" as success.
 */
package net.bribenor.service.API;

public class BasicResponse<T> {
    public String status;
    public String lang;
    public T response;
    public String error_code;
    public String error_message;
}
