package net.bribenor.app.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import net.bribenor.app.R;
import net.bribenor.app.StandInTest;
import net.bribenor.app.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Manual mode opens from the dashboard's settings_manual_mode, and its back arrow closes it.
 */
public class ManualModeTest extends StandInTest {

    @Test
    public void opensFromTheDashboardAndItsBackArrowCloses() {
        logIn(ANNA);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.settings_manual_mode).performClick();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ManualModeActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<ManualModeActivity> manual = Robolectric.buildActivity(ManualModeActivity.class, next).setup();
        Toolbar toolbar = manual.get().findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) child.performClick();
        }
        assertTrue(manual.get().isFinishing());
        manual.pause().stop().destroy();
        home.pause().stop().destroy();
    }
}
