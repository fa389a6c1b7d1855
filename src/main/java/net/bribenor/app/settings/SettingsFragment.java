/*
 * Settings screen offering printer pairing, sign-out and the app version. When its view is created
 * it posts the settings title on the shared bus, and when it detaches it posts the home title, so
 * bus subscribers can switch header text while it is shown. The pairing button opens
 * AssociationPrinterActivity; sign-out clears the session and moves to the login screen.
 */
package net.bribenor.app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.bribenor.app.R;
import net.bribenor.app.associationprinter.AssociationPrinterActivity;
import net.bribenor.app.bus.BusProvider;
import net.bribenor.app.login.LoginActivity;
import net.bribenor.app.manager.UserSessionManager;

public class SettingsFragment extends Fragment {
    public static final String TAG = SettingsFragment.class.getSimpleName();

    public SettingsFragment() {
    }

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_printer_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is posted before the views are wired, as soon as the screen's view exists.
        BusProvider.getInstance().post(getText(R.string.settings_title));
        initViews(view);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Posting the home title on detach restores the header when this screen leaves its
        // activity.
        BusProvider.getInstance().post(getText(R.string.home_title));
    }

    private void initViews(View view) {

        view.findViewById(R.id.ono_printer_pairing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AssociationPrinterActivity.getIntent(getContext()));
            }
        });
        view.findViewById(R.id.ono_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session is cleared before LoginActivity starts, and finishing the host
                // activity keeps back navigation from returning to the logged-in screens.
                UserSessionManager.getInstance().logOut(getContext());
                startActivity(new Intent(getContext(), LoginActivity.class));
                getActivity().finish();
            }
        });
        TextView viewBuild = (TextView) view.findViewById(R.id.version_build);
        String versionName = "1.22";
        // String.format fills the resource's placeholder with versionName; for example, a resource
        // of "Version %s" would display "Version 1.22".
        viewBuild.setText(String.format(getString(R.string.app_version), versionName));
    }
}
