package net.bribenor.app.print;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import net.bribenor.app.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The manual mode page opened from the dashboard: its toolbar, whose back arrow closes it.
 */
public class ManualModeActivity extends AppCompatActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, ManualModeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_mode);
        initToolbar();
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
