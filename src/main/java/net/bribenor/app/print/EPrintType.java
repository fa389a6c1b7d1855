/*
 * Names two print kinds, Grow and Step.
 */
package net.bribenor.app.print;

public enum EPrintType {
    Grow,
    Step
}
