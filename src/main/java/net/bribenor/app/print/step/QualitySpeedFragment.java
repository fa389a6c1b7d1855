/*
 * Lets the user pick a print type (grow or step), raft on or off, and a quality/speed and gain
 * level on two seek bars, and shows an estimated print time for the choice. On view creation it
 * reads a PrintValue from an encrypted JSON entry in a zip file in the app's files directory. The
 * grow or step block of that value is copied into a PrintValueResult together with the current
 * slider multipliers. Every radio or slider change updates the shared flags or result and then
 * redraws the time through getTime. The next button copies the choices into CachedData and calls
 * the Listener.
 */
package net.bribenor.app.print.step;

import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;

import net.bribenor.app.CachedData;
import net.bribenor.app.R;
import net.bribenor.app.print.EPrintType;
import net.bribenor.app.print.GenerateKeyUtil;
import net.bribenor.app.print.PrintResultSettings;
import net.bribenor.app.print.PrintValue;
import net.bribenor.app.print.PrintValueResult;
import net.bribenor.app.util.DateUtil;
import net.bribenor.app.util.DecryptUtil;
import net.bribenor.app.util.FileUtil;
import net.bribenor.app.view.GainSeekBar;
import net.bribenor.app.view.ScaleSeekBar;

import org.apache.commons.lang3.ArrayUtils;

public class QualitySpeedFragment extends Fragment implements ScaleSeekBar.OnToggledListener, GainSeekBar.OnToggledListener {
    @SuppressWarnings("unused")
    public static final String TAG = QualitySpeedFragment.class.getSimpleName();
	private PrintValue printValue;
    /**
     * Both flags start true to match grow and raft-yes being checked in onViewCreated.
     */
    private boolean isContinousPrint = true;
    private boolean isRaftEnabled = true;
    private TextView time;
    /**
     * Eleven evenly spaced multipliers from 10 to 21 in steps of 1.1 (10, 11.1, 12.2, ... 21).
     * Slider indexes select values from this table.
     */
    float[] qsScalaVal=scalaValori(10,21);
	float[] gainScalaVal=scalaValori(10,21);
    private RadioButton stampaStep;
    private RadioButton stampaGrow;
	private PrintValueResult result;
    private RadioButton raftYes;
    private RadioButton raftNo;
	private ScaleSeekBar seekQS;
	private GainSeekBar seekGain;
    /**
     * The last chosen multipliers start at 0 until a seek bar reports a value. setResult passes
     * them into each new PrintValueResult, so a rebuild keeps the slider choice.
     */
    float timeValScale=0;
    float timeValGain=0;
	private LinearLayout seekQSLay;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_quality_speed, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        initViews(view);
        initBarr();
        initButtons(view);
        stampaGrow.setChecked(true);
        raftYes.setChecked(true);
        // A false argument paints the first button black and the second yellow-green.
        setTextColor(stampaGrow,stampaStep,false);
        setTextColor(raftYes,raftNo,false);

        // If the file is missing or fails to decrypt, printValue stays null and getTime keeps
        // showing "0"; setIfResultValues then leaves the result as it is.
        try {
            printValue = loadDecryptedJsonFromOloFile();
            setIfResultValues();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	private void initViews(View view){
		time = (TextView) view.findViewById(R.id.print_time);
        stampaGrow= (RadioButton) view.findViewById(R.id.grow_enabled);
        stampaStep= (RadioButton) view.findViewById(R.id.step_enabled);
        raftYes= (RadioButton) view.findViewById(R.id.raft_enabled);
        raftNo= (RadioButton) view.findViewById(R.id.raft_disabled);
        // The seek bars are built in code rather than inflated, and initBarr adds them to
        // seekQSLay.
        seekQS=new ScaleSeekBar(getContext());
        seekGain =new GainSeekBar(getContext());
        seekQSLay= (LinearLayout) view.findViewById(R.id.seek_q_s);
		result=new PrintValueResult();
		// Reverses the quality/speed table in place, so index 0 gives 21 and index 10 gives 10.
		// The gain table stays ascending.
		ArrayUtils.reverse(qsScalaVal);

	}

	private void initBarr(){
		seekQS.setOnToggledListener(this);
		seekGain.setOnToggledListener(this);
		seekQSLay.addView(seekQS);
		seekQSLay.addView(seekGain);
        // Each string array must hold at least two entries: the first labels r1 and the second
        // labels r2.
        setLabels(stampaGrow,stampaStep,R.array.stampa_spinner);
        setLabels(raftYes,raftNo,R.array.raft_spinner);
	}

	private void initButtons(View view){
		view.findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Takes a snapshot of the flags and of the current result's multipliers. Later
				// slider moves do not change what was stored.
				CachedData.getInstance().setPrintResultSettings(
				new PrintResultSettings(
						isContinousPrint ? EPrintType.Grow : EPrintType.Step,
						isRaftEnabled,
						result.getQualityOrSpeed(),
						result.getGain()
				));
				listener.onNext();
			}
		});

		view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes the whole hosting activity rather than stepping back one fragment.
				getActivity().finish();
			}
		});

        stampaGrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPrintType(0);
                setTextColor(stampaGrow,stampaStep,false);
            }
        });

        stampaStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPrintType(1);
                setTextColor(stampaGrow,stampaStep,true);
            }
        });

        raftYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRaft(0);
                setTextColor(raftYes,raftNo,false);
            }
        });

        raftNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRaft(1);
                setTextColor(raftYes,raftNo,true);
            }
        });
	}

    /**
     * 0 selects grow and 1 selects step. Any other value leaves the flag unchanged but still
     * rebuilds the result.
     */
    private void onClickPrintType(int type){
        switch (type)
        {
            case 0:
                isContinousPrint = true;
                break;
            case 1:
                isContinousPrint = false;
                break;
        }
        setIfResultValues();
    }

    private void onClickRaft(int type){
        switch (type)
        {
            case 0:
                isRaftEnabled = true;
                break;
            case 1:
                isRaftEnabled = false;
                break;
        }
        // Raft only decides whether the raft terms count in getTime, so the result is not rebuilt,
        // only the time is redrawn.
        setTime();
    }

	/**
	 * Replaces the result with a new one built from the chosen block's four duration strings and
	 * the current multipliers.
	 */
	private void setIfResultValues(){
        if (printValue == null) {
            return;
        }
        if (isContinousPrint){
            setResult(printValue.grow.RaftDuration,printValue.grow.RaftMovementsDuration,printValue.grow.SliceDuration,printValue.grow.SliceMovementsDuration);
        } else {
            setResult(printValue.step.RaftDuration,printValue.step.RaftMovementsDuration,printValue.step.SliceDuration,printValue.step.SliceMovementsDuration);
        }
        setTime();
	}

    /**
     * Reads the "curing.dat" entry of the zip file, decrypts it with the key from GenerateKeyUtil
     * and parses it with Gson. Any failure propagates to the catch in onViewCreated.
     */
    private PrintValue loadDecryptedJsonFromOloFile()throws Exception{
        String oloFilePath=getActivity().getFilesDir() + File.separator + "67ddf0f3-a676-4518-b08a-c12a009a101b.olo";
        String jsonEncryptedString = FileUtil.getStringFromFileInZip(new File(oloFilePath), "curing.dat");
        String printValueJson = DecryptUtil.decrypt(jsonEncryptedString, new GenerateKeyUtil().getKey(getContext()));
        return (new Gson()).fromJson(printValueJson, PrintValue.class);
    }

	/**
	 * The default listener does nothing, so tapping next before setOnNextListener only stores the
	 * settings.
	 */
	private Listener listener = new Listener() {
		@Override
		public void onNext() {

		}
	};

	public void setOnNextListener (Listener listener){
			this.listener = listener;
	}

	public interface Listener {
		public abstract void onNext();
	}

	@Override
	public void onChangeScale(ScaleSeekBar v, int val) {
        setTimeValScale(val);
		setTime();
	}

	@Override
	public void onChangeGain(GainSeekBar v, int val) {
        setTimeValGain(val);
		setTime();
	}

    /**
     * getTime's number string is passed to DateUtil for hour-minute formatting.
     */
    public void setTime(){
        time.setText(DateUtil.getDateformattedHM(getTime()));
    }

    /**
     * Returns "0" while no PrintValue has loaded. The cast to long truncates the fraction.
     */
    public String getTime(){
        String out="0";
        if(printValue!=null){
			// With raft disabled both raft terms become 0.
			long RaftDuration_v 				= valueExist( result.getRaftDuration(), 			isRaftEnabled );
			long RaftMovementsDuration_v 		= valueExist( result.getRaftMovementsDuration(), 	isRaftEnabled );
			long SliceDuration_v 				= result.getSliceDuration();
			long SliceMovementsDuration_v 		= result.getSliceMovementsDuration();
			float qualitySpeed_v 				= result.getQualityOrSpeed();
			float Gain_v 						= result.getGain();


			// Example: raft 100, raft moves 20, slice 50, slice moves 10, gain 10, quality/speed
			// 21 gives 1000 + 20 + 10500 + 10 = 11530. With raft off the result is 10510.
			out=String.valueOf(
			(long) (RaftDuration_v * Gain_v + RaftMovementsDuration_v +
            SliceDuration_v * Gain_v * qualitySpeed_v +
            SliceMovementsDuration_v));
        }
        return out;
    }

	private long valueExist( long value , boolean exist ){
		return exist ? 1 * value : 0 * value;
	}

    /**
     * i outside 0..10 throws ArrayIndexOutOfBoundsException. The value is kept in timeValScale as
     * well, so a later setResult carries it.
     */
    public void setTimeValScale(int i){
        timeValScale=qsScalaVal[i];
		result.setQualityOrSpeed(timeValScale);
    }

    public void setTimeValGain(int i){
        timeValGain=gainScalaVal[i];
		result.setGain(timeValGain);
    }

    /**
     * Always returns 11 values whatever the range, spaced by (end - start) / 10. Float rounding
     * can leave entries slightly off the exact decimals.
     */
    private float[] scalaValori(float start,float end){
        float[] out=new float[11];
        float step;
        step = ((end-start)/10);
        for(int i=0;i<11;i++){
            out[i]=(i*step)+start;
        }
        return out;
    }

	private void setResult(String RaftDuration,String RaftMovementsDuration,String SliceDuration,String SliceMovementsDuration){
		result=new PrintValueResult(RaftDuration,RaftMovementsDuration,SliceDuration,SliceMovementsDuration,timeValScale,timeValGain);
	}

    private void setLabels(RadioButton r1,RadioButton r2,@ArrayRes int TextArrayInt) {
        String[] strings= getResources().getStringArray(TextArrayInt);
        r1.setText(strings[0]);
        r2.setText(strings[1]);
    }

    /**
     * Exactly one of the two buttons gets yellow-green: r2 when b is false, r1 when b is true.
     */
    private void setTextColor(RadioButton r1,RadioButton r2,boolean b){
        r1.setTextColor(getResources().getColor(b ? R.color.yellow_green : R.color.black));
        r2.setTextColor(getResources().getColor(!b ? R.color.yellow_green : R.color.black));
    }
}
