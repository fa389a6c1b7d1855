/*
 * Shows the object's photo and name with a checklist of device settings that must hold before
 * printing continues: airplane mode on, Wi-Fi and Bluetooth off, brightness and volume at maximum,
 * automatic brightness off, and the notification row confirmed. refreshStatus re-reads every
 * setting, marks each row, and shows Next only when all of them hold, otherwise Cancel. It runs
 * when the view is created, on resume, on airplane, Wi-Fi and Bluetooth broadcasts, on
 * notification toggles, and every two seconds from a self-renewing timer. Next hands control to
 * the Listener, while Cancel finishes the activity.
 */
package net.bribenor.app.print.step;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import net.bribenor.app.R;
import net.bribenor.app.util.SettingsUtil;
import net.bribenor.app.view.PrintStepToolbarView;
import net.bribenor.app.view.SettingRowView;
import net.bribenor.app.view.SettingRowViewForNotify;
import net.bribenor.service.API.ObjectDetail;

public class CheckSettingsFragment extends Fragment implements SettingRowViewForNotify.OnToggledListener {
	public static final String TAG = CheckSettingsFragment.class.getSimpleName();

	private static final String OBJECT_DETAIL_KEY = "OBJECT_DETAIL_KEY";

	private ImageView modelImageView;
	private TextView titleTextView;
	private ObjectDetail objectDetail;
	private TextView completionStepTextView;
	private RelativeLayout completeStepContainer;
	private Button nextButton;
	private Button cancelButton;
	private PrintStepToolbarView stepsToolbar;

	private SettingRowView airplaneModeRowView;
	private SettingRowView wifiRowView;
	private SettingRowView bluetoothRowView;
	private SettingRowView brightnessRowView;
	private SettingRowView volumeRowView;
	private SettingRowViewForNotify notificationRowView;
	private Listener mCallback;

	/**
	 * Evaluated when the fragment is constructed, before it is attached, so it holds null until
	 * onViewCreated reassigns it; every use of act depends on the view having been created first.
	 */
	Activity act = getActivity();

	/**
	 * Set by the Next and Cancel clicks; once true, the next timer finish neither refreshes nor
	 * schedules another timer, which ends the poll.
	 */
	private boolean block = false;
	/**
	 * Always holds the timer that is currently counting down, so onDestroyView cancels the live
	 * one.
	 */
	private CountDownTimer checkerAll = newRefreshStatus();
	private boolean notificationAppOff = false;

	public static CheckSettingsFragment newInstance(ObjectDetail objectDetail) {
		Bundle args = new Bundle();
		CheckSettingsFragment fragment = new CheckSettingsFragment();
		args.putParcelable(OBJECT_DETAIL_KEY, objectDetail);
		fragment.setArguments(args);
		return fragment;
	}

	// Renewable Timer
	private CountDownTimer newRefreshStatus() {

		// Counts 2000 ms with 1000 ms ticks, but onTick is empty, so the only effect is onFinish
		// about two seconds after start().
		return new CountDownTimer(2000, 1000) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				// A detached fragment has no views for refreshStatus to touch, so the chain stops
				// here instead of renewing.
				if(isAdded()){
					if (!block) {
						refreshStatus();
						// The fresh timer is stored before it starts, keeping checkerAll in step
						// with the running cycle.
						checkerAll = newRefreshStatus();
						checkerAll.start();
					}
				} else {
					newRefreshStatus().cancel();
				}

			}
		};
	}

	private BroadcastReceiver broadcastReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshStatus();
			}
		};

		// Requires the fragment to come from newInstance; without arguments, getArguments()
		// returns null and this line throws.
		objectDetail = getArguments().getParcelable(OBJECT_DETAIL_KEY);
	}

	public void setListener(Listener listener) {
		mCallback = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_check_settings, container, false);
	}

	@Override
	public void onDestroyView() {
		// Unregisters the receiver that onViewCreated registered and stops the poll that initViews
		// started, keeping both paired with the view's lifetime.
		act.unregisterReceiver(broadcastReceiver);
		checkerAll.cancel();
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Assigned before initViews and registerReceiver, both of which use act.
		act = getActivity();

		initObjectDetailViews(view);
		// Must run before the receiver is registered and refreshStatus is called, because both
		// read the rows and buttons that it looks up.
		initViews(view);

		// Receive changes
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Only airplane, Wi-Fi and Bluetooth changes arrive as broadcasts; brightness, volume and
		// automatic brightness are caught by the two-second poll.
		act.registerReceiver(broadcastReceiver, intentFilter);

		refreshStatus();
	}

	private void setVolumeToMax() {
		AudioManager am = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the settings when the user comes back, for example from a system settings
		// screen opened by a row click.
		refreshStatus();
	}

	private void initObjectDetailViews(View view) {
		modelImageView = (ImageView) view.findViewById(R.id.image_field);

		// Shows the first photo when the list has any, and the placeholder drawable when it is
		// empty.
		if (objectDetail.photoList.size() > 0) {
			Picasso.with(getContext())
					.load(objectDetail.photoList.get(0).url)
					.into(modelImageView);
		} else {
			modelImageView.setImageResource(R.drawable.avatar_no_photo);
		}

		titleTextView = (TextView) view.findViewById(R.id.name_field);
		titleTextView.setText(objectDetail.name);
	}

	private void initViews(View view) {
		stepsToolbar = (PrintStepToolbarView) view.findViewById(R.id.steps_toolbar);
		stepsToolbar.setStep(3);
		completeStepContainer = (RelativeLayout) view.findViewById(R.id.complete_step_container);
		completionStepTextView = (TextView) view.findViewById(R.id.completion_step_text);
		nextButton = (Button) view.findViewById(R.id.next_button);
		cancelButton = (Button) view.findViewById(R.id.cancel_button);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the poll before handing control over; mCallback must have been set through
				// setListener, or this click throws.
				block = true;
				mCallback.onContinue();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				block = true;
				act.finish();
			}
		});
		airplaneModeRowView = (SettingRowView) view.findViewById(R.id.airplane_mode_row);
		wifiRowView = (SettingRowView) view.findViewById(R.id.wifi_row);
		bluetoothRowView = (SettingRowView) view.findViewById(R.id.bluetooth_row);
		brightnessRowView = (SettingRowView) view.findViewById(R.id.brightness_row);
		volumeRowView = (SettingRowView) view.findViewById(R.id.volume_row);
		notificationRowView = (SettingRowViewForNotify) view.findViewById(R.id.notification_row);

		airplaneModeRowView.configure(R.drawable.airplane_mode_icon, R.string.airplane_mode_settings_text);
		airplaneModeRowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A row opens its system settings screen only while its condition is unmet, so
				// tapping a completed row does nothing; the rows below follow the same pattern.
				if (!SettingsUtil.isAirplaneModeOn(act.getContentResolver())) {
					SettingsUtil.openAirplaneModeSettings(act);
				}
			}
		});
		wifiRowView.configure(R.drawable.wifi_icon, R.string.wifi_settings_text);
		wifiRowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!SettingsUtil.isWifiOff(act)) {
					SettingsUtil.openWifiSettings(act);
				}
			}
		});
		bluetoothRowView.configure(R.drawable.bluetooth_icon, R.string.bluetooth_settings_text);
		bluetoothRowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!SettingsUtil.isBluetoothOff(act)) {
					SettingsUtil.openBluetoothSettings(act);
				}
			}
		});
		brightnessRowView.configure(R.drawable.brightness_icon, R.string.brightness_settings_text);
		brightnessRowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!SettingsUtil.isBrightnessMax(act)) {
					SettingsUtil.openBrightnessSettings(act);
				}
			}
		});
		volumeRowView.configure(R.drawable.volume_icon, R.string.volume_settings_text);
		volumeRowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!SettingsUtil.isVolumeMax(act)) {
					SettingsUtil.openVolumeSettings(act);
				}
			}
		});

		notificationRowView.configure(R.drawable.notification_icon, R.string.notification_settings_text);
		// The notification row reports its toggles through onChange, which refreshes the
		// checklist.
		notificationRowView.setOnToggledListener(this);
		notificationRowView.setActivity(act);

		// Starts the first two-second cycle, and each finish starts the next one.
		checkerAll.start();
	}

	private void refreshStatus() {
		airplaneModeRowView.setStatusCompleted(SettingsUtil.isAirplaneModeOn(act.getContentResolver()));
		wifiRowView.setStatusCompleted(SettingsUtil.isWifiOff(act));
		bluetoothRowView.setStatusCompleted(SettingsUtil.isBluetoothOff(act));
		brightnessRowView.setStatusCompleted(SettingsUtil.isBrightnessMax(act));
		volumeRowView.setStatusCompleted(SettingsUtil.isVolumeMax(act));
		// Automatic brightness has no row of its own, so while it is on, a toast appears on every
		// refresh, about every two seconds while the poll runs.
		if (!SettingsUtil.isBrightnessAutoOFF(act)) {
			Toast.makeText(act, "Turn off the Automatic Brightness", Toast.LENGTH_SHORT).show();
		}
		// isAllDone also sets the completion text as a side effect; when all settings hold, Next
		// is shown and Cancel hidden, and otherwise the reverse.
		nextButton.setVisibility(isAllDone() ? View.VISIBLE : View.INVISIBLE);
		cancelButton.setVisibility(isAllDone() ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Adds two conditions beyond the rows marked in refreshStatus, automatic brightness off and
	 * the notification row's own status; the && chain stops at the first unmet condition.
	 */
	private boolean isAllDone() {
		if (
			SettingsUtil.isAirplaneModeOn(act.getContentResolver()) &&
				SettingsUtil.isWifiOff(act) &&
				SettingsUtil.isBluetoothOff(act) &&
				SettingsUtil.isBrightnessMax(act) &&
				SettingsUtil.isVolumeMax(act) &&
				SettingsUtil.isBrightnessAutoOFF(act) &&
				notificationRowView.getStatus()
			) {
			allStepsChecked();
			return true;
		} else {
			stepsNOTchecked();
			return false;
		}
	}

	private void stepsNOTchecked() {
		completionStepTextView.setText(R.string.complete_steps_no_text);
		completionStepTextView.setTextColor(getResources().getColor(R.color.error));
	}

	private void allStepsChecked() {
		//		change to yes
		completionStepTextView.setText(R.string.complete_steps_yes_text);
		completionStepTextView.setTextColor(getResources().getColor(R.color.green));
	}

	@Override
	public void onChange(SettingRowViewForNotify v) {
		refreshStatus();
	}

	/**
	 * Implemented by the host to move on once every setting holds and Next is tapped.
	 */
	public interface Listener {
		void onContinue();
	}
}
