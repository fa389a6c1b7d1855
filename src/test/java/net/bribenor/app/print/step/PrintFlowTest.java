package net.bribenor.app.print.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import net.bribenor.app.R;
import net.bribenor.app.StandInTest;
import net.bribenor.app.associationprinter.AssociationPrinterActivity;
import net.bribenor.app.manager.UserSessionManager;
import net.bribenor.app.print.NoModelsFragment;
import net.bribenor.app.print.PrintArchive;
import net.bribenor.app.print.PrintActivity;
import net.bribenor.app.print.step.positionobject.LineGridView;
import net.bribenor.app.print.step.positionobject.PositionObjectActivity;
import net.bribenor.app.view.SettingRowViewForNotify;
import net.bribenor.service.API.ObjectDetail;
import net.bribenor.service.API.CreatePrintRequestCall;
import net.bribenor.service.ApiAdapterBuilder;
import net.bribenor.stub.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The print flow (PrintFlowActivity and its steps) against the web service stand-in.
 */
public class PrintFlowTest extends StandInTest {

    /**
     * Kept so close() can tear down the activity that start or a test built; it stays null when a
     * test builds none.
     */
    private ActivityController<PrintFlowActivity> controller;

    @Before
    public void quickSlicing() {
        // The failure test raises this property to hold slicing open and then drops it to 0, so
        // every test sets it back here first.
        System.setProperty("stub.sliceMillis", "100");
    }

    @After
    public void close() {
        // Other activities a test builds, such as positioning or the guide, are destroyed by that
        // test itself.
        if (controller != null) controller.pause().stop().destroy();
    }

    private PrintFlowActivity start(String modelId) {
        // With a printer id on the account the flow does not stop to ask for pairing, as it does
        // in withoutPrinterAsksToPairAndBackEnds.
        State state = server.getState();
        synchronized (state) {
            state.account(ANNA).printerId = "ONO1001";
        }
        // A null model id gives a bare intent, so the flow works from the account's print queue;
        // otherwise getIntent carries the model id.
        Intent intent = modelId == null ? new Intent(RuntimeEnvironment.getApplication(), PrintFlowActivity.class)
                : PrintFlowActivity.getIntent(RuntimeEnvironment.getApplication(), modelId);
        // setup() takes the activity through create, start, resume and visible, so the first step
        // starts loading at once.
        controller = Robolectric.buildActivity(PrintFlowActivity.class, intent).setup();
        return controller.get();
    }

    /** Waits for the fragment under the tag to show, and answers its view. */
    private static View fragment(final PrintFlowActivity flow, final String tag) throws Exception {
        // The fragment must be both added under the tag and past making its view; a fragment found
        // earlier would answer a null view.
        waitUntil(() -> {
            Fragment f = flow.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        // The lookup is repeated because the condition only answers a boolean.
        return flow.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Runs the main looper, its clock moving on, until the condition holds (the status poll waits 5 s). */
    private static void waitPolling(Callable<Boolean> condition) throws Exception {
        // The ten-second limit is wall-clock time, whatever the looper's clock has reached.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(10);
        }
    }

    private static Dialog dialogWith(int id) {
        // Only the latest dialog is looked at, so an older dialog still showing, or a latest one
        // that was dismissed, gives null.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
    }

    private static void typeResin(View resin, String code) {
        // The image is tapped before the code goes in, and the code is submitted by an Enter
        // key-down rather than an editor action.
        resin.findViewById(R.id.resin_code_image).performClick();
        EditText edit = resin.findViewById(R.id.resin_code_edit);
        edit.setText(code);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * From the ready page's next: the Y cable, then the settings check, passed as the user sets
     * the phone up (airplane mode, wifi and bluetooth off, brightness and volume at their top,
     * notifications ticked); answers QualitySpeedFragment's view.
     */
    private static View setUp(PrintFlowActivity flow) throws Exception {
        // This needs the ready dialog, the one with the slicing preview button, to be the latest
        // showing dialog; otherwise dialogWith gives null and this throws.
        dialogWith(R.id.slicing_preview_button).findViewById(R.id.next_button).performClick();
        fragment(flow, YCableFragment.TAG).findViewById(R.id.continue_button).performClick();
        View check = fragment(flow, CheckSettingsFragment.TAG);
        // Next starts hidden, which shows the check fails for the phone as it begins.
        assertEquals(View.INVISIBLE, check.findViewById(R.id.next_button).getVisibility());
        ContentResolver settings = flow.getContentResolver();
        // Brightness 255 is the top of the 0 to 255 range of SCREEN_BRIGHTNESS.
        Settings.System.putInt(settings, Settings.System.AIRPLANE_MODE_ON, 1);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 255);
        ((WifiManager) flow.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        AudioManager audio = (AudioManager) flow.getSystemService(Context.AUDIO_SERVICE);
        // The music stream's maximum is read from the AudioManager rather than written in.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        // This is the same tick toggle that notificationRowShownTickedIsUntickedByATap tests on
        // its own.
        check.findViewById(R.id.notification_row).findViewById(R.id.status_container).performClick();
        // Next showing now means the page picked up every changed setting.
        assertEquals(View.VISIBLE, check.findViewById(R.id.next_button).getVisibility());
        check.findViewById(R.id.next_button).performClick();
        return fragment(flow, QualitySpeedFragment.TAG);
    }

    @Test
    public void modelPrintButtonLeadsToPrintActivity() throws Exception {
        logIn(ANNA);
        PrintFlowActivity flow = start("m1");
        View resin = fragment(flow, ChooseResinFragment.TAG);
        assertEquals("Little Owl", ((TextView) resin.findViewById(R.id.name_field)).getText().toString());
        typeResin(resin, "RES2001");
        waitUntil(() -> resin.findViewById(R.id.resin_layout).getVisibility() == View.VISIBLE);
        assertEquals("Grey Standard", ((TextView) resin.findViewById(R.id.resin_name)).getText().toString());
        resin.findViewById(R.id.next_button).performClick();

        // Next opens positioning for a result, and the flow slices only once that result comes
        // back.
        waitUntil(() -> shadowOf(flow).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult position = shadowOf(flow).getNextStartedActivityForResult();
        // Robolectric does not launch started activities, so positioning is built by hand from the
        // captured intent.
        ActivityController<PositionObjectActivity> positionController = Robolectric.buildActivity(PositionObjectActivity.class, position.intent).setup();
        PositionObjectActivity positioning = positionController.get();
        positioning.findViewById(R.id.remove_object_button).performClick();
        // Removing the only copy is refused with a toast, so at least one model stays on the
        // plate.
        assertEquals(positioning.getString(R.string.at_least_one_model_error), ShadowToast.getTextOfLatestToast());
        // Adding one copy makes the two items that the queue entry is checked for below.
        positioning.findViewById(R.id.add_object_button).performClick();
        positioning.findViewById(R.id.continue_button).performClick();
        assertTrue(positioning.isFinishing());
        // The positioning result goes back to the flow by hand, the way the system would deliver
        // it.
        shadowOf(flow).receiveResult(position.intent, shadowOf(positioning).getResultCode(), shadowOf(positioning).getResultIntent());
        positionController.pause().stop().destroy();

        // The flow learns that slicing is over only through its status poll, so waitPolling is
        // needed here rather than waitUntil.
        waitPolling(() -> dialogWith(R.id.slicing_preview_button) != null);
        ProgressBar progress = null;
        // The progress bar can sit in a dialog other than the latest, so every shown dialog is
        // searched and the last one holding it wins.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.findViewById(R.id.progress) != null) progress = d.findViewById(R.id.progress);
        assertEquals(100, progress.getProgress());
        State state = server.getState();
        String queueId;
        synchronized (state) {
            // The flow made this queue entry itself, with the typed resin and the number of
            // copies.
            State.QueueEntry q = state.current(state.account(ANNA).id);
            queueId = q.id;
            assertEquals("RES2001", q.IdResin);
            assertEquals(Integer.valueOf(2), q.ItemsNumber);
        }
        // Being ready also means the archive was unpacked under files/ono, including the model
        // picture and the preview page.
        File ono = new File(flow.getFilesDir(), "ono");
        assertTrue(new File(ono, "model.png").exists());
        assertTrue(new File(ono, "preview/index.html").exists());
        setUp(flow).findViewById(R.id.next_button).performClick();

        // Printing opens as a plain start rather than for a result, and the flow finishes behind
        // it.
        Intent print = shadowOf(flow).getNextStartedActivity();
        assertEquals(PrintActivity.class.getName(), print.getComponent().getClassName());
        assertEquals(queueId, print.getStringExtra("PRINT_QUEUE_ID"));
        assertEquals(2, print.getIntExtra("ITEMS_NUMBER", 0));
        assertTrue(flow.isFinishing());
    }

    @Test
    public void withoutPrinterAsksToPairAndBackEnds() throws Exception {
        logIn(ANNA);
        // start() is not used, so ANNA's account keeps no printer id.
        controller = Robolectric.buildActivity(PrintFlowActivity.class, PrintFlowActivity.getIntent(RuntimeEnvironment.getApplication(), "m1")).setup();
        PrintFlowActivity flow = controller.get();
        waitUntil(() -> shadowOf(flow).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pairing = shadowOf(flow).getNextStartedActivityForResult();
        assertEquals(AssociationPrinterActivity.class.getName(), pairing.intent.getComponent().getClassName());
        // The request code is checked because the flow matches the pairing result by it.
        assertEquals(3246, pairing.requestCode);
        // A cancelled pairing gives an error toast and ends the flow, with no step ever shown.
        shadowOf(flow).receiveResult(pairing.intent, Activity.RESULT_CANCELED, null);
        assertEquals(flow.getString(R.string.associate_printer_error), ShadowToast.getTextOfLatestToast());
        assertTrue(flow.isFinishing());
    }

    @Test
    public void emptyQueueShowsNoModels() throws Exception {
        logIn(ANNA);
        // With no model id and nothing queued, the flow shows NoModelsFragment.
        View empty = fragment(start(null), NoModelsFragment.TAG);
        assertEquals(2, ((ViewGroup) empty.findViewById(R.id.grid_layout_print)).getChildCount());
    }

    @Test
    public void queuedEntryResumesAtResinAndUnknownCodeShowsError() throws Exception {
        logIn(ANNA);
        // A request for m2 is queued through the API adapter with ANNA's token before the flow
        // starts, so the flow resumes that entry at the resin step.
        ApiAdapterBuilder.getApiAdapter().addPrinterQueue(UserSessionManager.getInstance().getToken(RuntimeEnvironment.getApplication()),
                new CreatePrintRequestCall("m2")).execute();
        View resin = fragment(start(null), ChooseResinFragment.TAG);
        assertEquals("Chess Knight", ((TextView) resin.findViewById(R.id.name_field)).getText().toString());
        typeResin(resin, "RES9999");
        waitUntil(() -> resin.findViewById(R.id.code_error_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, resin.findViewById(R.id.resin_layout).getVisibility());
        // Try again hides the error so another code can be typed.
        resin.findViewById(R.id.try_again_button).performClick();
        assertEquals(View.INVISIBLE, resin.findViewById(R.id.code_error_layout).getVisibility());
    }

    @Test
    public void slicingFailureOffersRetryAndBack() throws Exception {
        // A ten-minute slicing time keeps the flow on the wait dialog, which is the dialog with
        // the close button.
        System.setProperty("stub.sliceMillis", "600000");
        logIn(ANNA);
        PrintArchive.queue(1, 10f);
        PrintFlowActivity flow = start(null);
        waitUntil(() -> dialogWith(R.id.close_button) != null);
        // m1 ten times larger fits no bed: once slicing ends, the status answers PQ2
        System.setProperty("stub.sliceMillis", "0");
        // Only the flow's timed poll sees the new state, so the looper's clock has to move.
        waitPolling(() -> dialogWith(R.id.retry_button) != null);
        Dialog error = dialogWith(R.id.retry_button);
        // the wait dialog is gone from under the error
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertTrue(d.findViewById(R.id.close_button) == null || !d.isShowing());
        error.findViewById(R.id.retry_button).performClick();
        // Retry puts the flow straight back on the wait dialog.
        assertTrue(dialogWith(R.id.close_button) != null);
        waitPolling(() -> dialogWith(R.id.retry_button) != null);
        // A second failure brings a new error dialog rather than showing the first one again.
        assertTrue(dialogWith(R.id.retry_button) != error);
        dialogWith(R.id.retry_button).findViewById(R.id.back_button).performClick();
        assertTrue(flow.isFinishing());
    }

    @Test
    public void readyEntryResumesToQualitySpeedWithTimeEstimates() throws Exception {
        logIn(ANNA);
        // The entry is queued and passed to PrintArchive.download before the flow starts, so the
        // flow goes straight to the ready dialog.
        PrintArchive.download(PrintArchive.queue(1, 1f));
        PrintFlowActivity flow = start(null);
        waitPolling(() -> dialogWith(R.id.slicing_preview_button) != null);
        Dialog ready = dialogWith(R.id.slicing_preview_button);
        ready.findViewById(R.id.slicing_preview_button).performClick();
        ActivityController<PreviewSliceActivity> preview = Robolectric.buildActivity(PreviewSliceActivity.class,
                shadowOf(flow).getNextStartedActivity()).setup();
        // The preview's web view loads the unpacked page from the app's files directory.
        WebView page = (WebView) preview.get().getSupportFragmentManager().findFragmentByTag("D3ViewFragment").getView();
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/files/ono/preview/index.html"));
        preview.pause().stop().destroy();
        ready.findViewById(R.id.to_guide).performClick();
        ActivityController<QuickGuideActivity> guide = Robolectric.buildActivity(QuickGuideActivity.class,
                shadowOf(flow).getNextStartedActivity()).setup();
        // The guide opened from the ready dialog starts on FinalInformationFragment.
        assertTrue(guide.get().getSupportFragmentManager().findFragmentByTag(FinalInformationFragment.TAG).isVisible());
        // recreated (a rotation), the guide keeps one page
        guide.recreate();
        // One fragment after recreation means the restored page was not joined by a second.
        assertEquals(1, guide.get().getSupportFragmentManager().getFragments().size());
        guide.pause().stop().destroy();
        View quality = setUp(flow);
        TextView time = quality.findViewById(R.id.print_time);
        // The stand-in's curing.dat for m1 (3 raft layers, 40 layers) at the bars' first values,
        // quality/speed 15.5 and gain 10, plus the lifts' 680 s: Grow 955 s, 886 s without raft;
        // Step 1048 s without raft, 1117 s with it.
        assertEquals("00:15", time.getText().toString());
        // Each tap changes one option while the other keeps its last choice, so these four checks
        // cover every raft and step pair.
        quality.findViewById(R.id.raft_disabled).performClick();
        assertEquals("00:14", time.getText().toString());
        quality.findViewById(R.id.step_enabled).performClick();
        assertEquals("00:17", time.getText().toString());
        quality.findViewById(R.id.raft_enabled).performClick();
        assertEquals("00:18", time.getText().toString());
    }

    @Test
    public void notificationRowShownTickedIsUntickedByATap() {
        SettingRowViewForNotify row = new SettingRowViewForNotify(RuntimeEnvironment.getApplication());
        // setStatusCompleted(true) ticks the row, and a tap on its status container unticks it.
        row.setStatusCompleted(true);
        assertTrue(row.getStatus());
        row.findViewById(R.id.status_container).performClick();
        assertFalse(row.getStatus());
    }

    /** The steps get the model's ObjectDetail as a Parcelable; its owner comes through. */
    @Test
    public void objectDetailKeepsItsOwnerThroughAParcel() {
        ObjectDetail detail = new ObjectDetail();
        detail.userId = server.getState().account(ANNA).id;
        detail.name = "Little Owl";
        Parcel parcel = Parcel.obtain();
        detail.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at the end, so it is rewound before the copy is
        // read.
        parcel.setDataPosition(0);
        ObjectDetail copy = ObjectDetail.CREATOR.createFromParcel(parcel);
        // The copy is fully read by now, so recycling the parcel cannot touch it.
        parcel.recycle();
        assertEquals(detail.userId, copy.userId);
        assertEquals("Little Owl", copy.name);
    }

    @Test
    public void badArchiveDoesNotOpenTheReadyPage() throws Exception {
        logIn(ANNA);
        String queueId = PrintArchive.queue(1, 1f);
        PrintArchive.download(queueId);
        State state = server.getState();
        synchronized (state) {
            State.QueueEntry q = state.queueEntry(state.account(ANNA).id, queueId);
            // the archive comes cut short
            q.archive = Arrays.copyOf(q.archive, q.archive.length / 2);
        }
        start(null);
        // The failure shows only as a log line from PrintFlowActivity starting with "File Write",
        // so the test polls ShadowLog for it.
        waitPolling(() -> ShadowLog.getLogsForTag("PrintFlowActivity").stream().anyMatch(l -> l.msg.startsWith("File Write")));
        // With no ready dialog, the user never reaches the steps after slicing.
        assertTrue(dialogWith(R.id.slicing_preview_button) == null);
    }

    @Test
    public void missingDataFileLeavesQualitySpeedUsable() throws Exception {
        logIn(ANNA);
        PrintArchive.download(PrintArchive.queue(1, 1f));
        PrintFlowActivity flow = start(null);
        waitPolling(() -> dialogWith(R.id.slicing_preview_button) != null);
        // The data file is deleted after the ready dialog shows but before quality/speed opens, so
        // the page has nothing to compute from.
        assertTrue(new File(flow.getFilesDir(), PrintArchive.FILE).delete());
        View quality = setUp(flow);
        TextView time = quality.findViewById(R.id.print_time);
        String shown = time.getText().toString();
        quality.findViewById(R.id.step_enabled).performClick();
        // Without the file, switching to step leaves the time as first shown instead of failing.
        assertEquals(shown, time.getText().toString());
    }

    @Test
    public void positioningTakesZeroAndEmptySizesAndGridFillsTheScreen() throws Exception {
        logIn(ANNA);
        // Positioning is built directly from the object detail that the adapter answers for
        // /model/m1, without the flow around it.
        ActivityController<PositionObjectActivity> positioning = Robolectric.buildActivity(PositionObjectActivity.class,
                PositionObjectActivity.getIntent(RuntimeEnvironment.getApplication(), ApiAdapterBuilder.getApiAdapter().getObjectDetail(
                        UserSessionManager.getInstance().getToken(RuntimeEnvironment.getApplication()), "/model/m1").execute().body().response)).setup();
        View page = positioning.get().findViewById(android.R.id.content);
        page.findViewById(R.id.dimension_button).performClick();
        EditText x = page.findViewById(R.id.dimension_x), scale = page.findViewById(R.id.dimension_scale);
        String shownScale = scale.getText().toString();
        x.requestFocus();
        x.setText("0");
        x.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A width of 0 brings up the error text and leaves the scale as it was shown.
        assertEquals(View.VISIBLE, page.findViewById(R.id.error_text).getVisibility());
        assertEquals(shownScale, scale.getText().toString());
        // Empty width and scale values go in too; the test only needs them not to throw.
        x.setText("");
        x.onEditorAction(EditorInfo.IME_ACTION_DONE);
        scale.requestFocus();
        scale.setText("");
        scale.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // with the scale emptied, the panel's button and a copy more go on from the scale the panel opened with
        page.findViewById(R.id.dimension_button).performClick();
        page.findViewById(R.id.add_object_button).performClick();
        // After the panel closes and a copy is added, the scale is not below the one the panel
        // opened with.
        assertTrue(Float.parseFloat(scale.getText().toString()) >= Float.parseFloat(shownScale));
        // a size too small to show still takes
        x.requestFocus();
        x.setText("0.02");
        x.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // the grid's horizontal lines reach the bottom of a portrait screen
        LineGridView grid = page.findViewById(R.id.line_grid_view);
        Point size = new Point();
        positioning.get().getWindowManager().getDefaultDisplay().getSize(size);
        // The screen must be portrait because the check is about the bottom edge.
        assertTrue(size.y > size.x);
        Canvas canvas = new Canvas(Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888));
        grid.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        float lowest = 0;
        for (int i = 0; i < drawn.getLinePaintHistoryCount(); i++)
            if (drawn.getDrawnLine(i).startY == drawn.getDrawnLine(i).stopY) lowest = Math.max(lowest, drawn.getDrawnLine(i).startY);
        // xdpi / 25.4 is pixels per millimetre, so the lowest line must be within 10 mm of the
        // bottom; at 254 dpi that is 100 px.
        assertTrue("lowest line at " + lowest, lowest >= size.y - 10 * positioning.get().getResources().getDisplayMetrics().xdpi / 25.4f);
        positioning.pause().stop().destroy();
    }
}
