package net.bribenor.app.signup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.bribenor.app.R;

/**
 * Avatar source chooser, added over the form on the back stack by SignUpFragment and
 * MyProfileFragment. A choice, or a tap beside the choices, takes it off again; the choice then
 * goes to the Listener, which starts the camera or the gallery.
 */
public class SignUpChooseAvatarFragment extends Fragment {

    public static final String TAG = SignUpChooseAvatarFragment.class.getSimpleName();
    private Listener mCallback;

    public void setListener(Listener listener) {
        mCallback = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signup_choose_avatar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        view.findViewById(R.id.avatar_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                mCallback.onRequestCamera();
            }
        });
        view.findViewById(R.id.avatar_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                mCallback.onRequestGallery();
            }
        });
    }

    private void close() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    public interface Listener {
        void onRequestGallery();

        void onRequestCamera();
    }
}
