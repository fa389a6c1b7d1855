/*
 * Runs a timed print on the device screen: after a 100-second countdown in landscape, it reads the
 * print instructions from a zip archive in app storage and starts a background task. That task
 * plays lift sound clips, shows each slice's SVG image in a grid of image views for a computed
 * time, then plays the lift-up clips. The task passes image names to the UI thread through
 * progress updates, and an empty name sets every view to a blank image. When the task ends, the
 * screen goes back to portrait, a success or error dialog is built, and the print queue entry's
 * status is sent to the server, retrying every second while the connection fails. A headset
 * broadcast receiver is registered in onStart and unregistered either in onStop or when a plug
 * event reports state and microphone both equal to 1.
 */
package net.bribenor.app.print;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evlaro.svg.SVGHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

import net.bribenor.app.CachedData;
import net.bribenor.app.R;
import net.bribenor.app.manager.UserSessionManager;
import net.bribenor.app.print.model.GrowInstructions;
import net.bribenor.app.print.model.GrowSlice;
import net.bribenor.app.print.model.OnoFilePrintInstructions;
import net.bribenor.app.print.step.PositionConfig;
import net.bribenor.app.util.DecryptUtil;
import net.bribenor.app.util.FileUtil;
import net.bribenor.app.util.UiUtil;
import net.bribenor.service.API.BasicResponse;
import net.bribenor.service.API.EmptyResponse;
import net.bribenor.service.API.UpdatePrinterStatusCall;
import net.bribenor.service.ApiAdapterBuilder;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrintActivity extends AppCompatActivity {
    private static final String ITEMS_NUMBER = "ITEMS_NUMBER";
    /**
     * Number of lift clips played before the slices and again after them, each clip followed by a
     * WAVE_STEPS_PAUSE wait.
     */
    private static final int LIFT_WAVE_STEPS = 58;
    private static final String PRINT_QUEUE_ID = "PRINT_QUEUE_ID";
    /**
     * Countdown length in milliseconds before the print starts.
     */
    private static final long START_PRINT_DELAY = 101000;
    /**
     * Minimum length in milliseconds of each lift phase; a shorter phase is padded by sleeping the
     * difference.
     */
    private static final int TOTAL_WAVE_STEPS_TIME = 340000;
    private static final int WAVE_STEPS_PAUSE = 4000;
    private static String TAG = PrintActivity.class.getSimpleName();
    private GestureDetectorCompat gestureDetector;
    private BroadcastReceiver headsetReceiver;
    private int itemsNumber;
    private CountDownTimer printCountdown;
    private TextView printCounterView;
    private OnoFilePrintInstructions printInstruction;
    private View printInstructionView;
    private String printQueueID;
    /**
     * Tracks whether headsetReceiver is currently registered, so that it is unregistered at most
     * once, either by the receiver itself or by onStop.
     */
    private volatile boolean registered;
    private AsyncTask<Void, Void, Void> soundFinishedTask;
    private Button startCounterView;
    private AsyncTask<Void, String, Boolean> svgRenderTask;
    private Toolbar toolbar;
    /**
     * Set by wavePlay to the clip length, then raised by the pause after it; read only on the task
     * thread.
     */
    private int waveDuration;
    /**
     * Running sum of step times for the current lift phase; reset to 0 before each phase.
     */
    private int waveTotalMovementDuration = 0;

    /**
     * Only events that carry neither a state nor a microphone extra are logged. An event with both
     * equal to 1 unregisters this receiver and enables the start flag. Any other event with extras
     * is ignored.
     */
    public class HeadsetConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state") || intent.hasExtra("microphone")) {
                if (intent.getIntExtra("state", 0) == 1 && intent.getIntExtra("microphone", 0) == 1) {
                    Log.d(PrintActivity.TAG, "########### HeadsetConnectionReceiver WITH microphone");
                    PrintActivity.this.unregisterReceiver(this);
                    PrintActivity.this.registered = false;
                    PrintActivity.this.canTheButtonStartDo = true;
                    return;
                }
                return;
            }
            Log.d(PrintActivity.TAG, "########### HeadsetConnectionReceiver not microphone");
        }
    }

    /**
     * Runs the whole print timeline on a background thread: lift down, slices, lift up. mp holds
     * the clip currently playing, if any.
     */
    private class SVGRenderingTask extends AsyncTask<Void, String, Boolean> {
        MediaPlayer mp = null;

        SVGRenderingTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The settings pick grow or step instructions and also scale each slice's display
            // time.
            PrintResultSettings printSettings = CachedData.getInstance().getPrintResultSettings();
            GrowInstructions instructions = printSettings.printType == EPrintType.Grow ? PrintActivity.this.printInstruction.grow : PrintActivity.this.printInstruction.step;
            // Clears the views to the blank image before the lift begins.
            publishProgress("");
            PrintActivity.this.waveTotalMovementDuration = 0;
            // Each step plays a clip to its end and then waits 4000 ms, so one step costs the clip
            // length plus 4000. Example: a 2000 ms clip gives 6000 per step, and 58 steps give
            // 348000, which is above 340000, so no padding follows.
            for (int lift = 0; lift < LIFT_WAVE_STEPS; lift++) {
                Log.d(PrintActivity.TAG, "moving down " + Integer.toString(lift + 1) + "/" + Integer.toString(LIFT_WAVE_STEPS));
                wavePlay("ono_all_dw_58v0.wav", true);
                try {
                    Thread.sleep(WAVE_STEPS_PAUSE);
                    PrintActivity.this.waveDuration = PrintActivity.this.waveDuration + WAVE_STEPS_PAUSE;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Cancellation is checked once per step, after the pause; a blocking play also
                // stops waiting when the task is cancelled.
                if (isCancelled()) {
                    Log.i(PrintActivity.TAG, "task cancelled!");
                    return false;
                }
                PrintActivity.this.waveTotalMovementDuration = PrintActivity.this.waveTotalMovementDuration + PrintActivity.this.waveDuration;
                Log.d(PrintActivity.TAG, "moving dw " + Integer.toString(lift + 1) + "/" + Integer.toString(LIFT_WAVE_STEPS) + " - result time:" + PrintActivity.this.waveDuration);
            }
            // Example: a 1500 ms clip gives 5500 × 58 = 319000, so the task sleeps another 21000
            // ms to reach 340000.
            if (PrintActivity.this.waveTotalMovementDuration < TOTAL_WAVE_STEPS_TIME) {
                try {
                    Log.d(PrintActivity.TAG, "moving dw pause " + Integer.toString(TOTAL_WAVE_STEPS_TIME - PrintActivity.this.waveTotalMovementDuration));
                    Thread.sleep(TOTAL_WAVE_STEPS_TIME - PrintActivity.this.waveTotalMovementDuration);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            for (int i = 0; i < instructions.slices.length; i++) {
                Log.d(PrintActivity.TAG, "slice " + Integer.toString(i + 1) + "/" + Integer.toString(instructions.slices.length));
                if (isCancelled()) {
                    Log.i(PrintActivity.TAG, "task cancelled!");
                    waveStop();
                    return false;
                }
                GrowSlice slice = instructions.slices[i];
                // raft slices are only printed when the raft is enabled
                if (printSettings.raftEnabled || !slice.isRaft) {
                    // The start time is taken before the clip and the offset wait, so both count
                    // toward the slice's total time.
                    long start = System.currentTimeMillis();
                    if (!(slice.wave == null || slice.wave.isEmpty())) {
                        // Slice clip names are prefixed so that they match the raw resource names.
                        if (!slice.wave.startsWith("ono_")) {
                            slice.wave = "ono_" + slice.wave;
                        }
                        Log.d(PrintActivity.TAG, "wave " + slice.wave);
                        // Non-blocking, so the clip keeps playing while the image is shown.
                        wavePlay(slice.wave, false);
                    }
                    long sleep;
                    try {
                        // offsetSlice is the wait before the image appears; zero or negative skips
                        // it.
                        sleep = slice.offsetSlice;
                        Log.d(PrintActivity.TAG, "wait before show svg (millis): " + sleep);
                        if (sleep > 0) {
                            Thread.sleep(sleep);
                        }
                    } catch (InterruptedException e) {
                        Log.i(PrintActivity.TAG, "InterruptedException!");
                        e.printStackTrace();
                        waveStop();
                        return false;
                    }
                    // A slice without a file blanks the views instead of showing an image.
                    if (slice.file == null || slice.file.isEmpty()) {
                        publishProgress("");
                    } else {
                        publishProgress(slice.file);
                    }
                    start = System.currentTimeMillis() - start;
                    // Total slice time is timeSlice × gain × (1 for raft slices, otherwise
                    // qualityOrSpeed) + offsetSlice, and the time already elapsed is subtracted.
                    // Example: timeSlice 1000, gain 2, qualityOrSpeed 1.5 and offset 500 give
                    // 3500; after 600 ms have elapsed the task sleeps 2900. publishProgress only
                    // posts to the UI thread, so drawing time is not part of the elapsed time.
                    sleep = (long) (slice.timeSlice * (printSettings.gain * (slice.isRaft ? 1.0d : printSettings.qualityOrSpeed)) + slice.offsetSlice);
                    if (start < sleep) {
                        sleep -= start;
                        try {
                            Log.d(PrintActivity.TAG, "waiting to finish (millis): " + sleep);
                            if (sleep > 0) {
                                Thread.sleep(sleep);
                            }
                        } catch (InterruptedException e) {
                            Log.i(PrintActivity.TAG, "InterruptedException!");
                            e.printStackTrace();
                            waveStop();
                            return false;
                        }
                    }
                    // Blanks the views between slices.
                    publishProgress("");
                }
            }
            PrintActivity.this.waveTotalMovementDuration = 0;
            // The lift-up phase mirrors the lift-down phase, with its own clip and its own padding
            // to 340000 ms.
            for (int lift = 0; lift < LIFT_WAVE_STEPS; lift++) {
                Log.d(PrintActivity.TAG, "moving up " + Integer.toString(lift + 1) + "/" + Integer.toString(LIFT_WAVE_STEPS));
                wavePlay("ono_all_up_58v0.wav", true);
                try {
                    Thread.sleep(WAVE_STEPS_PAUSE);
                    PrintActivity.this.waveDuration = PrintActivity.this.waveDuration + WAVE_STEPS_PAUSE;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isCancelled()) {
                    Log.i(PrintActivity.TAG, "task cancelled!");
                    return false;
                }
                PrintActivity.this.waveTotalMovementDuration = PrintActivity.this.waveTotalMovementDuration + PrintActivity.this.waveDuration;
                Log.d(PrintActivity.TAG, "moving up " + Integer.toString(lift + 1) + "/" + Integer.toString(LIFT_WAVE_STEPS) + " - result time:" + PrintActivity.this.waveDuration);
            }
            if (PrintActivity.this.waveTotalMovementDuration < TOTAL_WAVE_STEPS_TIME) {
                try {
                    Log.d(PrintActivity.TAG, "moving up pause " + Integer.toString(TOTAL_WAVE_STEPS_TIME - PrintActivity.this.waveTotalMovementDuration));
                    Thread.sleep(TOTAL_WAVE_STEPS_TIME - PrintActivity.this.waveTotalMovementDuration);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Reached only when every phase completed; onPostExecute then opens the success page.
            return true;
        }

        /**
         * Always stops any earlier clip first. The raw resource name is wav with the ".wav" or
         * ".WAV" ending removed. MediaPlayer.create returns null when the resource cannot be
         * played, and the exception that follows is caught below, so the clip is skipped and
         * waveDuration keeps its old value.
         */
        void wavePlay(String wav, boolean blockingCall) {
            waveStop();
            try {
                this.mp = MediaPlayer.create(PrintActivity.this, PrintActivity.this.getResources().getIdentifier(wav.replaceAll(".wav", "").replaceAll(".WAV", ""), "raw", PrintActivity.this.getPackageName()));
                int duration = this.mp.getDuration();
                PrintActivity.this.waveDuration = duration;
                Log.d(PrintActivity.TAG, "moving (no pause) " + duration);
                this.mp.start();
                // A blocking play waits 100 ms, then polls every 100 ms until the clip stops or
                // the task is cancelled.
                if (blockingCall) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                }
                while (blockingCall && this.mp.isPlaying()) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e2) {
                    }
                    if (isCancelled()) {
                        Log.i(PrintActivity.TAG, "task cancelled!");
                        break;
                    }
                }
                // Only blocking plays release the player here. A non-blocking player stays in mp
                // until the next wavePlay calls waveStop, or the task ends within the slices.
                if (blockingCall) {
                    this.mp.stop();
                    this.mp.release();
                    this.mp = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Stops the player only if it is playing, but always releases it; setting mp to null makes
         * repeated calls do nothing.
         */
        void waveStop() {
            if (this.mp != null) {
                if (this.mp.isPlaying()) {
                    this.mp.stop();
                }
                this.mp.release();
                this.mp = null;
            }
        }

        /**
         * Runs on the UI thread. The value is either an empty string, which blanks the views, or
         * the name of an entry in the archive, which is extracted to a file and drawn.
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            Log.d(PrintActivity.TAG, "Drawing SVG: " + progress[0]);
            if (progress[0].isEmpty()) {
                drawEmptySVG();
                return;
            }
            File svgFile = null;
            try {
                svgFile = PrintActivity.this.loadSvgFile(progress[0]);
            } catch (IOException e) {
                e.printStackTrace();
                // A layer that cannot be read ends the print as failed, as an interrupted slice
                // does.
                cancel(true);
                onPostExecute(false);
                return;
            }
            try {
                // The scale is pixels per millimetre divided by 3.5.
                float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1.0f, PrintActivity.this.getResources().getDisplayMetrics()) / 3.5f;
                // Every view in the grid gets the same image.
                for (ImageView printView : PrintActivity.this.printImageViews) {
                    // If the file does not open as an image, the error is caught and logged below,
                    // leaving the views unchanged.
                    printView.setImageDrawable(SVGHelper.useContext(printView.getContext()).open(svgFile).setCropImage(false).setKeepAspectRatio(true).setScale(scale).getBitmapDrawable());
                }
            } catch (Exception e2) {
                Log.e(PrintActivity.TAG, e2.toString());
            }
        }

        /**
         * Draws the bundled blank SVG resource in every view.
         */
        private void drawEmptySVG() {
            try {
                for (ImageView printView : PrintActivity.this.printImageViews) {
                    printView.setImageDrawable(SVGHelper.useContext(printView.getContext()).open(R.raw.empty).getBitmapDrawable());
                }
            } catch (IOException ex) {
                Log.e(PrintActivity.TAG, ex.toString());
            }
        }

        /**
         * AsyncTask calls this on the UI thread only when the task was not cancelled; a task
         * cancelled from onStop gets onCancelled instead, so it opens no result page.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // Portrait again, undoing the landscape set in startCounter.
            PrintActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (result) {
                Log.e(PrintActivity.TAG, "print finished with SUCCESS!!!");
                PrintActivity.this.openFinishedWithSuccessPage();
                return;
            }
            Log.e(PrintActivity.TAG, "print finished with ERRORS!!!");
            PrintActivity.this.openFinishedWithErrorPage();
        }
    }

    /**
     * Builds the launch intent. onCreate reads both extras and turns an item count of 0 or less
     * into 1.
     */
    public static Intent getIntent(Context context, String printQueueID, int itemsNumber) {
        Intent i = new Intent(context, PrintActivity.class);
        i.putExtra(PRINT_QUEUE_ID, printQueueID);
        i.putExtra(ITEMS_NUMBER, itemsNumber);
        return i;
    }

    private final Handler startPrintHandler = new Handler();
    /**
     * Filled by buildImageViews and drawn into by the task's UI-thread callbacks.
     */
    private Collection<ImageView> printImageViews = new ArrayList<>();
    /**
     * Set to true by the headset receiver and by the start button.
     */
    private boolean canTheButtonStartDo = false;

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is set before registering, so onStop always unregisters a receiver that onStart
        // registered.
        this.registered = true;
        this.headsetReceiver = new HeadsetConnectionReceiver();
        registerReceiver(this.headsetReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
    }

    /**
     * cancel(true) interrupts the task thread, so a sleep in a slice throws, the clip is stopped
     * and the task returns false. Cancelling the countdown keeps the print from starting after the
     * activity has left the screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.soundFinishedTask != null) {
            this.soundFinishedTask.cancel(true);
        }
        if (this.svgRenderTask != null) {
            this.svgRenderTask.cancel(true);
        }
        if (this.registered) {
            this.registered = false;
            unregisterReceiver(this.headsetReceiver);
        }
        if (this.printCountdown != null) {
            this.printCountdown.cancel();
        }
        this.startPrintHandler.removeCallbacks(this.startPrintRunnable);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void initToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setTitle("");
        TextView tv = (TextView) this.toolbar.findViewById(R.id.toolbar_title);
        tv.setText(R.string.print_start_toolbar);
        this.toolbar.setNavigationIcon(R.drawable.arrow);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrintActivity.this.finish();
            }
        });
    }

    /**
     * Run directly from the countdown's onFinish on the main thread. Any exception from start(),
     * including a failed archive read, decryption or grid lookup, ends here.
     */
    private Runnable startPrintRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                PrintActivity.this.start();
            } catch (Exception e) {
                e.printStackTrace();
                // An archive that cannot be read ends on the error page, as a failed print does.
                PrintActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                PrintActivity.this.openFinishedWithErrorPage();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_dev);
        initToolbar();
        this.startCounterView = (Button) findViewById(R.id.button_start_counter);
        // A tap on the start button always starts the countdown.
        this.startCounterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrintActivity.this.canTheButtonStartDo = true;
                if (PrintActivity.this.canTheButtonStartDo) {
                    PrintActivity.this.startCounter();
                } else {
                    Toast.makeText(PrintActivity.this.getBaseContext(), PrintActivity.this.getString(R.string.print_start_toast), Toast.LENGTH_LONG).show();
                }
            }
        });
        ((TextView) findViewById(R.id.xx)).setText(getResources().getString(R.string.print_start_text4, String.valueOf(CachedData.getInstance().getResinML())));
        this.printCounterView = (TextView) findViewById(R.id.print_counter);
        this.gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener());
        // Requires the intent to carry extras, as getIntent(Context, String, int) provides.
        this.itemsNumber = getIntent().getExtras().getInt(ITEMS_NUMBER);
        if (this.itemsNumber <= 0) {
            this.itemsNumber = 1;
        }
        this.printInstructionView = findViewById(R.id.instructions);
        this.printQueueID = getIntent().getExtras().getString(PRINT_QUEUE_ID);
        // The screen must stay lit for the whole print.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // System bars are hidden during the print; the result pages restore them.
        UiUtil.hideSystemUI(this);
    }

    /**
     * Lays out itemsNumber cells in a rows × columns grid that PositionConfig maps from the item
     * count, each holding one centred image view. Cell sizes come from integer division of the
     * display size. Example: 4 items in 2 × 2 on 1920 × 1080 give 960 × 540 cells, and item 3 sits
     * at row 1, column 1, at x 960 and y 540. A count with no map entry makes the lookup null and
     * the next line throw, which leads to the error page.
     */
    void buildImageViews() {
        this.printImageViews.clear();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Pair<Integer, Integer> rowsColumnsDimensions = PositionConfig.getRowsAndColumnsMap().get(this.itemsNumber);
        int rows = rowsColumnsDimensions.first;
        int columns = rowsColumnsDimensions.second;
        int containerHeight = Math.round((float) (size.y / rows));
        int containerWidth = Math.round((float) (size.x / columns));
        for (int currentIndex = 0; currentIndex < this.itemsNumber; currentIndex++) {
            int rowIndex = currentIndex / columns;
            int colIndex = currentIndex % columns;
            RelativeLayout parentContainer = new RelativeLayout(this);
            RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
            RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            ImageView imageView = new ImageView(this);
            this.printImageViews.add(imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            parentContainer.addView(imageView, imageViewLayoutParams);
            parentContainer.setY(rowIndex * containerHeight);
            parentContainer.setX(colIndex * containerWidth);
            // Each cell is added as a separate content view, positioned absolutely through setX
            // and setY.
            addContentView(parentContainer, containerLayoutParams);
        }
    }

    /**
     * The grid is built before the task starts, so the task's first progress update has views to
     * draw into. printInstruction must be set before execute, because doInBackground reads it.
     */
    private boolean start() throws Exception {
        this.printInstructionView.setVisibility(View.GONE);
        this.printCounterView.setVisibility(View.GONE);
        buildImageViews();
        Log.d(TAG, "Loading json Instruction from olo file");
        this.printInstruction = loadDecryptedJsonFromOloFile();
        this.svgRenderTask = new SVGRenderingTask().execute();
        return true;
    }

    private void startCounter() {
        this.toolbar.setVisibility(View.GONE);
        this.printInstructionView.setVisibility(View.GONE);
        // The timer runs START_PRINT_DELAY (101000 ms), and the text starts at 100 while the tick
        // for second 101 is skipped, so the display counts 100 down to 0.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        this.printCounterView.setText("100");
        this.printCounterView.setVisibility(View.VISIBLE);
        // Ticks every second on the main thread; onFinish starts the print.
        this.printCountdown = new CountDownTimer(START_PRINT_DELAY, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!String.valueOf(millisUntilFinished / 1000).equals("101")) {
                    PrintActivity.this.printCounterView.setText(String.valueOf(millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                PrintActivity.this.startPrintRunnable.run();
            }
        }.start();
    }

    /**
     * Reads the curing.dat entry from the archive as text, decrypts it with the key from
     * GenerateKeyUtil and parses the resulting JSON into OnoFilePrintInstructions. Failures
     * propagate to startPrintRunnable.
     */
    private OnoFilePrintInstructions loadDecryptedJsonFromOloFile() throws Exception {
        String oloFilePath = getFilesDir() + File.separator + "67ddf0f3-a676-4518-b08a-c12a009a101b.olo";
        String jsonString = FileUtil.getStringFromFileInZip(new File(oloFilePath), "curing.dat");
        return new Gson().fromJson(DecryptUtil.decrypt(jsonString, new GenerateKeyUtil().getKey(this)), OnoFilePrintInstructions.class);
    }

    /**
     * Copies one named archive entry to a file for SVGHelper. The stream is closed in finally even
     * if the copy fails, and the IOException reaches onProgressUpdate.
     */
    private File loadSvgFile(String fileName) throws IOException {
        File oloFile = new File(getFilesDir() + File.separator + "67ddf0f3-a676-4518-b08a-c12a009a101b.olo");
        InputStream fileStream = FileUtil.getInputStreamFromFileInZip(oloFile, fileName);
        try {
            return FileUtil.getFileFromInputStream(fileStream);
        } finally {
            fileStream.close();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go to the gesture detector first, then to the default handling.
        this.gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Reports status "10" with an empty message, then builds a full-screen dialog without showing
     * it. Cancelling the dialog, or tapping its dashboard button, finishes the activity.
     */
    private void openFinishedWithSuccessPage() {
        updatePrinterStatus("10", "");
        final Dialog dialogSuccess = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogSuccess.setContentView(R.layout.fragment_printing_completed);
        dialogSuccess.findViewById(R.id.finalize_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialogSuccess.findViewById(R.id.go_dashboard_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrintActivity.this.finish();
            }
        });
        this.gestureDetector.setOnDoubleTapListener(new GestureDetector.SimpleOnGestureListener());
        dialogSuccess.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PrintActivity.this.finish();
            }
        });
        // The first tap on the back view only arms it. Each later tap cancels soundFinishedTask if
        // it is running, restores the system bars and shows the dialog.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            boolean first = true;

            @Override
            public void onClick(View v) {
                if (!this.first) {
                    if (!(PrintActivity.this.soundFinishedTask == null || PrintActivity.this.soundFinishedTask.isCancelled())) {
                        PrintActivity.this.soundFinishedTask.cancel(true);
                    }
                    UiUtil.restoreSystemUI(PrintActivity.this);
                    dialogSuccess.show();
                    return;
                }
                this.first = false;
            }
        });
    }

    /**
     * Same flow as the success page, but it reports status "12" with an error message and uses the
     * error layout.
     */
    private void openFinishedWithErrorPage() {
        updatePrinterStatus("12", "Errore nella stampa");
        final Dialog dialogError = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogError.setContentView(R.layout.fragment_printing_error);
        dialogError.findViewById(R.id.go_dashboard_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrintActivity.this.finish();
            }
        });
        dialogError.findViewById(R.id.finalize_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialogError.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PrintActivity.this.finish();
            }
        });
        // As on the success page, only the second and later taps show the dialog.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            boolean first = true;

            @Override
            public void onClick(View v) {
                if (!this.first) {
                    if (!(PrintActivity.this.soundFinishedTask == null || PrintActivity.this.soundFinishedTask.isCancelled())) {
                        PrintActivity.this.soundFinishedTask.cancel(true);
                    }
                    UiUtil.restoreSystemUI(PrintActivity.this);
                    dialogError.show();
                    return;
                }
                this.first = false;
            }
        });
    }

    /**
     * Sends the result to /printerqueue/{printQueueID}/update with the session token. A response,
     * whatever its content, is ignored. A connection failure calls this method again after 1000
     * ms, building a new call each time, with no limit on retries.
     */
    private void updatePrinterStatus(final String resultKey, final String errorMessage) {
        String authorizationToken = UserSessionManager.getInstance().getToken(this);
        String url = "/printerqueue/" + this.printQueueID + "/update";
        UpdatePrinterStatusCall status = new UpdatePrinterStatusCall(resultKey, "0", 0, errorMessage);
        Call<BasicResponse<EmptyResponse>> call = ApiAdapterBuilder.getApiAdapter().updatePrinterStatus(authorizationToken, url, status);
        Callback<BasicResponse<EmptyResponse>> callback = new Callback<BasicResponse<EmptyResponse>>() {
            @Override
            public void onResponse(Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {
            }

            @Override
            public void onFailure(Call<BasicResponse<EmptyResponse>> call, Throwable t) {
                Log.d(PrintActivity.TAG, "Connection failed. Retrying in 1 second..");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PrintActivity.this.updatePrinterStatus(resultKey, errorMessage);
                    }
                }, 1000);
            }
        };
        call.enqueue(callback);
    }
}
