/*
 * Tests printer pairing on AssociationPrinterActivity against the stub server: by a typed code, by
 * an unknown code, unpairing, a refused unpairing, and by the QR scanner in QRCodeActivity, which
 * reads the picture named by the qreader.picture property. Each test logs Anna in, calls open() to
 * wait until the page shows either its paired or unpaired view, then clicks views and checks both
 * the screen and the server's stored printerId. The server state is always read and changed under
 * its own monitor, and tearDown closes the activity and clears the picture property.
 */
package net.bribenor.app.associationprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import net.bribenor.app.R;
import net.bribenor.app.StandInTest;
import net.bribenor.app.qrcode.QRCodeActivity;
import net.bribenor.app.view.PlayGifView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Pairing the printer (AssociationPrinterActivity) by typed code and by the QR scanner
 * (QRCodeActivity reading a picture through the QREader stand-in), against the stand-in.
 */
public class PairingTest extends StandInTest {

    /**
     * Kept so tearDown can take the activity through pause, stop and destroy. It stays null if a
     * test fails before open().
     */
    private ActivityController<AssociationPrinterActivity> controller;
    private AssociationPrinterActivity activity;

    @After
    public void tearDown() {
        // Cleared after each test so a later scanner does not read this test's picture.
        System.clearProperty("qreader.picture");
        if (controller != null) controller.pause().stop().destroy();
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(AssociationPrinterActivity.class).setup();
        activity = controller.get();
        // The page asks the server for Anna's pairing, so neither view is visible until that
        // answer has been run on the main looper.
        waitUntil(() -> shown(R.id.printer_associated) || shown(R.id.printer_not_associated));
    }

    private boolean shown(int id) {
        // Only VISIBLE counts as shown. INVISIBLE and GONE both give false.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String paired() {
        // Locks the monitor that leaveBeforeTheAnswer holds to keep the server from answering, so
        // the read does not overlap the server's own handling of the state.
        synchronized (server.getState()) {
            return server.getState().account(ANNA).printerId;
        }
    }

    private void typeCode(String code) {
        // Tapping the code image brings up the input. The Enter key down event, not a button, is
        // what submits the code.
        activity.findViewById(R.id.printer_code_image).performClick();
        EditText edit = activity.findViewById(R.id.printer_code_edit);
        edit.setText(code);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void typedCodePairsWhileTheAnimationPlaysAndDoneClosesWithOk() throws Exception {
        logIn(ANNA);
        open();
        assertTrue(shown(R.id.printer_not_associated));
        typeCode("ONO1001");
        // While the call is pending, the loader is shown with a PlayGifView playing in it.
        assertTrue(shown(R.id.loader_layout));
        assertTrue(activity.findViewById(R.id.reverse_gif) instanceof PlayGifView);
        waitUntil(() -> shown(R.id.printer_associated));
        assertEquals("ONO1001", paired());
        // Name, model and version are joined with single spaces, so one comparison checks all
        // three fields of printer ONO1001.
        assertEquals("Ono Classic 1.0.3", text(R.id.printer_name) + " " + text(R.id.printer_model) + " " + text(R.id.printer_version));
        // Once the printer is paired, the animation view has been taken out of the layout, not
        // only hidden.
        assertNull(activity.findViewById(R.id.reverse_gif));

        activity.findViewById(R.id.dashboard_button).performClick();
        // The dashboard button ends the page with RESULT_OK, which its caller receives.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownCodeShowsTheErrorAndTryAgainReturnsToTheInput() throws Exception {
        logIn(ANNA);
        open();
        // ONO9999 is a code the server does not accept, so the page shows the error, hides the
        // loader, and nothing is stored.
        typeCode("ONO9999");
        waitUntil(() -> shown(R.id.error_printer_container));
        assertFalse(shown(R.id.loader_layout));
        assertNull(paired());
        activity.findViewById(R.id.try_again_printer_button).performClick();
        assertFalse(shown(R.id.error_printer_container));
        assertTrue(shown(R.id.printer_not_associated));
    }

    @Test
    public void pairedPrinterIsShownAndDisjoined() throws Exception {
        logIn(ANNA);
        // Seeding the pairing before open() makes the page start on the paired view of printer
        // ONO1002.
        synchronized (server.getState()) {
            server.getState().account(ANNA).printerId = "ONO1002";
        }
        open();
        assertTrue(shown(R.id.printer_associated));
        assertEquals("Plus", text(R.id.printer_model));
        activity.findViewById(R.id.disjoin_button).performClick();
        waitUntil(() -> shown(R.id.printer_not_associated) && !shown(R.id.loader_layout));
        assertNull(paired());
    }

    @Test
    public void refusedDisjoinShowsThePrinterAgain() throws Exception {
        logIn(ANNA);
        synchronized (server.getState()) {
            server.getState().account(ANNA).printerId = "ONO1002";
        }
        open();
        // After the page has loaded ONO1002, the server's pairing changes to ONO1001. The disjoin
        // therefore ends with ONO1001 still paired, and the page must go back to its paired view
        // rather than the unpaired one.
        synchronized (server.getState()) {
            server.getState().account(ANNA).printerId = "ONO1001";
        }
        activity.findViewById(R.id.disjoin_button).performClick();
        waitUntil(() -> !shown(R.id.loader_layout));
        assertTrue(shown(R.id.printer_associated));
        assertFalse(shown(R.id.printer_not_associated));
        assertEquals("ONO1001", paired());
    }

    /** Puts a QR code of the printer's address before the stand-in camera, and opens the page. */
    private void openWithQRCodeInView() throws Exception {
        File picture = File.createTempFile("qrc", ".png");
        picture.deleteOnExit();
        // A 200 by 200 QR matrix of a web address whose last path segment is the printer code
        // ONO1001.
        BitMatrix matrix = new QRCodeWriter().encode("https://example.com/printer/ONO1001", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++)
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
        ImageIO.write(image, "png", picture);
        System.setProperty("qreader.picture", picture.getPath());
        // With the camera already granted, the scan click starts QRCodeActivity directly. Without
        // it, the click asks for the permission, as in refusingTheCameraClosesWithCanceled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        logIn(ANNA);
        open();
    }

    @Test
    public void scannedQRCodeGivesTheTextAfterItsLastSlashAndPairs() throws Exception {
        openWithQRCodeInView();

        activity.findViewById(R.id.scan_QR_image).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRCodeActivity.class.getName(), scan.getComponent().getClassName());
        ActivityController<QRCodeActivity> scanner = Robolectric.buildActivity(QRCodeActivity.class, scan).setup();
        // Running the looper lets the scanner deliver its reading and finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner.get()).getResultCode());
        Intent result = shadowOf(scanner.get()).getResultIntent();
        // Only the text after the address's last slash comes back as the code.
        assertEquals("ONO1001", result.getStringExtra(QRCodeActivity.CODE_EXTRA));
        scanner.pause().stop().destroy();

        // The scanner's result is handed to the pairing page by hand, as its onActivityResult,
        // which then pairs with the code.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, result);
        waitUntil(() -> shown(R.id.printer_associated));
        assertEquals("ONO1001", paired());
    }

    @Test
    public void scannerLeftBeforeReadingStopsAndReadsWhenBackInFront() throws Exception {
        openWithQRCodeInView();
        activity.findViewById(R.id.scan_QR_image).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        ActivityController<QRCodeActivity> scanner = Robolectric.buildActivity(QRCodeActivity.class, scan)
                .create().start().resume().pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scanner.get().isFinishing());
        scanner.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.get().isFinishing());
        assertEquals("ONO1001", shadowOf(scanner.get()).getResultIntent().getStringExtra(QRCodeActivity.CODE_EXTRA));
        scanner.pause().stop().destroy();
    }

    @Test
    public void backingOutOfTheScannerCancelsAndLeavesTheInput() throws Exception {
        // The camera is granted but no picture property is set in this test, so the scanner reads
        // nothing and stays open until back is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        logIn(ANNA);
        open();
        activity.findViewById(R.id.scan_QR_image).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        ActivityController<QRCodeActivity> scanner = Robolectric.buildActivity(QRCodeActivity.class, scan).setup();
        assertFalse(scanner.get().isFinishing());
        scanner.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner.get()).getResultCode());
        assertTrue(scanner.get().isFinishing());
        scanner.pause().stop().destroy();

        // A canceled scan leaves the page on its unpaired view with no loader.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, new Intent());
        assertTrue(shown(R.id.printer_not_associated));
        assertFalse(shown(R.id.loader_layout));
    }

    @Test
    public void refusingTheCameraClosesWithCanceled() throws Exception {
        logIn(ANNA);
        open();
        activity.findViewById(R.id.scan_QR_image).performClick();
        // No permission was granted here, so the scan click requests CAMERA. Answering with
        // PERMISSION_DENIED must end the page with RESULT_CANCELED.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
