/*
 * Stand-in for the QRDataListener of the QREader library (github.nisrulz:qreader), which is not
 * served here; see QREader.java beside it.
 */
package github.nisrulz.qreader;

public interface QRDataListener {
    /**
     * The text of a detected QR code, delivered on the main thread.
     */
    void onDetected(String data);
}
