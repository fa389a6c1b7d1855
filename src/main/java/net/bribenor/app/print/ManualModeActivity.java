package net.bribenor.app.print;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import net.bribenor.app.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The manual mode page opened from the dashboard: its toolbar, whose back arrow closes it, and the
 * Up and Down buttons, which move the build plate by playing the printer's movement sounds through
 * the Y cable, as PrintActivity does.
 */
public class ManualModeActivity extends AppCompatActivity {

    private static final String TAG = "ManualModeActivity";

    public static Intent getIntent(Context context) {
        return new Intent(context, ManualModeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_mode);
        initToolbar();
        findViewById(R.id.button_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wavePlay(R.raw.ono_all_up_58v0);
            }
        });
        findViewById(R.id.button_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wavePlay(R.raw.ono_all_dw_58v0);
            }
        });
    }

    /** Plays a movement sound once; where MediaPlayer gives no player, nothing plays. */
    private void wavePlay(int wav) {
        MediaPlayer mp = MediaPlayer.create(this, wav);
        if (mp == null) {
            Log.e(TAG, "no player for the sound " + getResources().getResourceEntryName(wav));
            return;
        }
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.manual_mode_title);
        toolbar.setNavigationIcon(R.drawable.arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy needs the wrapped context so inflated views get its fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
