/*
 * Holds the API base address as a compile-time constant string.
 */
package net.bribenor.service;

public class MainConfig {

    public static final String API_URL = "https://api.service.example";

}
