package net.bribenor.app;

import android.support.v7.app.AppCompatActivity;

/**
 * An empty screen, with no content of its own.
 */
public class BlankActivity extends AppCompatActivity {
}
