/*
 * Opens ManualModeActivity from the dashboard's settings_manual_mode and checks the intent it
 * starts. A create listener records each MediaPlayer shadow in order, so the Up and Down taps can
 * be matched to their raw sounds and states. The toolbar's back arrow must then finish the
 * activity.
 */
package net.bribenor.app.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.bribenor.app.R;
import net.bribenor.app.StandInTest;
import net.bribenor.app.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Manual mode opens from the dashboard's settings_manual_mode; Up and Down each play their movement
 * sound once, and its back arrow closes it.
 */
public class ManualModeTest extends StandInTest {

    @Test
    public void opensFromTheDashboardPlaysUpAndDownAndItsBackArrowCloses() {
        logIn(ANNA);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.settings_manual_mode).performClick();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ManualModeActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<ManualModeActivity> manual = Robolectric.buildActivity(ManualModeActivity.class, next).setup();
        // Registering the media info before the taps lets the created players find a length and
        // play.
        DataSource up = sound(R.raw.ono_all_up_58v0), down = sound(R.raw.ono_all_dw_58v0);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        manual.get().findViewById(R.id.button_up).performClick();
        manual.get().findViewById(R.id.button_down).performClick();
        // One player per tap: Up's first, then Down's.
        assertEquals(2, players.size());
        assertEquals(up, players.get(0).getDataSource());
        assertEquals(down, players.get(1).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        // 1500 ms of looper time passes Up's 1000 ms length, so its player reaches END, the state
        // after release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        Toolbar toolbar = manual.get().findViewById(R.id.toolbar);
        // The back arrow has no id here, so each ImageButton child of the toolbar is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) child.performClick();
        }
        assertTrue(manual.get().isFinishing());
        manual.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    /** A raw sound, as MediaPlayer.create names it, given a length so that it plays. */
    private static DataSource sound(int raw) {
        // The URI joins the package and the resource id, the form of data source a player created
        // from a raw resource has.
        DataSource source = DataSource.toDataSource("android.resource://net.bribenor.app/" + raw);
        // MediaInfo(1000, 0) gives the sound a 1000 ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
        return source;
    }
}
