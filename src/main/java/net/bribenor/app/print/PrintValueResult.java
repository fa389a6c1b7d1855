/*
 * Carries the four durations of a print run, for the raft and for the slices, each split into a
 * total and a movements part, together with the quality-or-speed and gain values that go with
 * them.
 */
package net.bribenor.app.print;

public class PrintValueResult  {

	public long RaftDuration;
	public long RaftMovementsDuration;
	public long SliceDuration;
	public long SliceMovementsDuration;
	public float qualityOrSpeed;
	public float gain;

	/**
	 * Leaves every duration at 0 and both floats at 0.0.
	 */
	public PrintValueResult () {}

	/**
	 * Each duration string must be a plain decimal integer within long range, so "1500" gives
	 * 1500; a null, empty, spaced or fractional string such as "1500.0" makes Long.parseLong throw
	 * NumberFormatException.
	 */
	public PrintValueResult(String raftDuration, String raftMovementsDuration, String sliceDuration, String sliceMovementsDuration, float qualityOrSpeed, float gain) {
		this.RaftDuration = Long.parseLong(raftDuration);
		this.RaftMovementsDuration = Long.parseLong(raftMovementsDuration);
		this.SliceDuration = Long.parseLong(sliceDuration);
		this.SliceMovementsDuration = Long.parseLong(sliceMovementsDuration);
		this.qualityOrSpeed = qualityOrSpeed;
		this.gain = gain;
	}

	public String toString() {
		return  "PrintValueResult{" +
				  "RaftDuration=" + RaftDuration +
				  ", RaftMovementsDuration=" + RaftMovementsDuration +
				  ", SliceDuration=" + SliceDuration +
				  ", SliceMovementsDuration=" + SliceMovementsDuration +
				  ", qualityOrSpeed=" + qualityOrSpeed +
				  ", gain=" + gain +
			'}';
  }

	public void setQualityOrSpeed(float qualityOrSpeed) {
		this.qualityOrSpeed = qualityOrSpeed;
  }

	public void setGain(float gain) {
		this.gain = gain;
  }

	public long getRaftDuration() {
		return RaftDuration;
	}

	public long getRaftMovementsDuration() {
		return RaftMovementsDuration;
	}

	public long getSliceDuration() {
		return SliceDuration;
	}

	public long getSliceMovementsDuration() {
		return SliceMovementsDuration;
	}

	public float getGain() {
		return gain;
	}

	public float getQualityOrSpeed() {
		return qualityOrSpeed;
	}


}
