package net.bribenor.app.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.bribenor.app.CachedData;
import net.bribenor.app.R;
import net.bribenor.app.StandInTest;
import net.bribenor.stub.State;

import org.junit.After;
import org.junit.Before;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * PrintActivity prints the archive the print flow downloaded: the countdown, then every slice drawn
 * in each copy's cell, an empty slice between them; a print that fails reports it to the stand-in.
 */
public class PrintTest extends StandInTest {

    private ActivityController<PrintActivity> controller;

    @Before
    public void setUp() {
        System.setProperty("stub.sliceMillis", "0");
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** 'S' for a cell showing a drawn slice, 'E' for the empty slice. */
    private static char shown(ImageView cell) {
        Drawable d = cell.getDrawable();
        if (!(d instanceof BitmapDrawable)) return '-';
        // Robolectric's canvas records what is drawn on the bitmap
        return shadowOf(((BitmapDrawable) d).getBitmap()).getDescription().contains("Path") ? 'S' : 'E';
    }

    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PrintActivity");
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    private static Thread renderingThread() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement frame : thread.getValue())
                if (frame.getClassName().endsWith("SVGRenderingTask")) return thread.getKey();
        return null;
    }

    @Test
    public void printDrawsSlicesInEveryCopysCellAndReportsAStop() throws Exception {
        logIn(ANNA);
        String queueId = PrintArchive.queue(2, 1f);
        PrintArchive.download(queueId);
        // as QualitySpeedFragment leaves them: Grow without raft, the bars at 10
        CachedData.getInstance().setPrintResultSettings(new PrintResultSettings(EPrintType.Grow, false, 10f, 10f));
        CachedData.getInstance().setResinML(7);
        controller = Robolectric.buildActivity(PrintActivity.class,
                PrintActivity.getIntent(RuntimeEnvironment.getApplication(), queueId, 2)).setup();
        PrintActivity print = controller.get();
        assertTrue(((TextView) print.findViewById(R.id.xx)).getText().toString().contains("7"));
        print.findViewById(R.id.button_start_counter).performClick();
        assertEquals("100", ((TextView) print.findViewById(R.id.print_counter)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(101));

        ViewGroup content = print.findViewById(android.R.id.content);
        List<ImageView> cells = new ArrayList<>();
        for (int i = 1; i < content.getChildCount(); i++)
            cells.add((ImageView) ((ViewGroup) content.getChildAt(i)).getChildAt(0));
        assertEquals(2, cells.size());
        // The lifts wait minutes of real time before the first slice: their sleeps are cut short.
        Thread task = null;
        StringBuilder seen = new StringBuilder();
        long end = System.currentTimeMillis() + 25000;
        while (!seen.toString().contains("ESES")) {
            assertTrue("saw " + seen, System.currentTimeMillis() < end);
            if (task == null) task = renderingThread();
            else if (task.getState() == Thread.State.TIMED_WAITING && lastLog().startsWith("moving")) task.interrupt();
            shadowOf(Looper.getMainLooper()).idle();
            char c = shown(cells.get(0));
            assertEquals(c, shown(cells.get(1)));
            if (c != '-' && (seen.length() == 0 || seen.charAt(seen.length() - 1) != c)) seen.append(c);
            Thread.sleep(1);
        }
        // Stopped within a slice, the print ends on the error page and the entry takes status 12.
        task.interrupt();
        State state = server.getState();
        waitUntil(() -> {
            synchronized (state) {
                return state.queueEntry(state.account(ANNA).id, queueId).status == 12;
            }
        });
        // the result dialog shows from the second tap
        print.findViewById(R.id.back).performClick();
        print.findViewById(R.id.back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.go_dashboard_button).performClick();
        assertTrue(print.isFinishing());
    }

    /** Starts the print of the saved archive for the entry, two copies, and waits out the countdown. */
    private PrintActivity startPrint(String queueId) {
        CachedData.getInstance().setPrintResultSettings(new PrintResultSettings(EPrintType.Grow, false, 10f, 10f));
        controller = Robolectric.buildActivity(PrintActivity.class,
                PrintActivity.getIntent(RuntimeEnvironment.getApplication(), queueId, 2)).setup();
        controller.get().findViewById(R.id.button_start_counter).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(101));
        return controller.get();
    }

    /** Cuts the lifts' sleeps short until the entry takes the status. */
    private void cutLiftsUntilStatus(String queueId, int status) throws Exception {
        State state = server.getState();
        Thread task = null;
        long end = System.currentTimeMillis() + 25000;
        while (true) {
            synchronized (state) {
                if (state.queueEntry(state.account(ANNA).id, queueId).status == status) return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            if (task == null) task = renderingThread();
            else if (task.getState() == Thread.State.TIMED_WAITING && lastLog().startsWith("moving")) task.interrupt();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
    }

    @Test
    public void missingArchiveOrLayerEndsOnTheErrorPage() throws Exception {
        logIn(ANNA);
        // no archive saved: the print cannot load its instructions when the countdown ends
        String queueId = PrintArchive.queue(1, 1f);
        PrintActivity print = startPrint(queueId);
        cutLiftsUntilStatus(queueId, 12);
        print.findViewById(R.id.back).performClick();
        print.findViewById(R.id.back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.go_dashboard_button).performClick();
        assertTrue(print.isFinishing());
        controller.pause().stop().destroy();

        // an archive without its first layer: the print stops there as failed
        queueId = PrintArchive.queue(1, 1f);
        PrintArchive.download(queueId);
        File olo = new File(RuntimeEnvironment.getApplication().getFilesDir(), PrintArchive.FILE);
        File cut = new File(olo.getPath() + ".cut");
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(olo));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(cut))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.getName().equals("slices/layer_001.svg")) continue;
                out.putNextEntry(new ZipEntry(e.getName()));
                IOUtils.copy(in, out);
            }
        }
        assertTrue(cut.renameTo(olo));
        startPrint(queueId);
        cutLiftsUntilStatus(queueId, 12);
    }
}
