package net.bribenor.service.API;

/**
 * Specify an empty response wrapper; useful when API response only ok/ko codes.
 */
public class EmptyResponse {
}
