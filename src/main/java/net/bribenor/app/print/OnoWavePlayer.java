/*
 * Declares an empty class with no fields or methods.
 */
package net.bribenor.app.print;

public class OnoWavePlayer {

}
