package com.sm.SlingGuide.Utils;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * SBUITimer class
 * 
 * This class is a helper class which would handle starting and stopping the
 * slingbox specific timers
 */

public class SBUITimer {
	private SBUiTimerCompleted mListener = null;
	private Timer mTimer = null;
	private Handler mHandler = null;
	private int mTimerData = 0;
	// whether the timer would be daemon or not
	private boolean mIsDaemon = false;
	private TimerTask mTimerTask = null;

	public interface SBUiTimerCompleted {
		void OnExpired(int i_iTimerTag);
	}

	/**
	 * Constructor of SBUITimer
	 * 
	 * @param aListener
	 *            , listener notified on the UI thread when the timer expires
	 * @param aIsDaemon
	 *            , whether the timer thread runs as a daemon
	 */
	public SBUITimer(SBUiTimerCompleted aListener, boolean aIsDaemon) {
		mListener = aListener;
		mTimer = new Timer(aIsDaemon);
		mIsDaemon = aIsDaemon;
		// Handler() binds to the calling thread's Looper, so this object must be built on a thread
		// that has one. OnExpired then always runs on that thread.
		mHandler = new Handler();
	}

	/**
	 * A cancelled Timer rejects new tasks. StopTimerThread drops it, and this builds a fresh one
	 * with the same daemon setting.
	 */
	private void CheckAndCreateTimer() {
		if (mTimer == null) {
			mTimer = new Timer(mIsDaemon);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		Stop();
		super.finalize();
	}

	public void Start(final long aTimeInMillDelay, final long aTimerPeriod,
			boolean aRepeat, int aTimerData) {
		CheckAndCreateTimer();
		// Bad delays or periods, a cancelled timer or a reused task throw here. Those exceptions
		// are swallowed, leaving nothing scheduled.
		try {
			if (aRepeat) {
				mTimerTask = new TimerTask() {

					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// mTimerData is read when the callback runs, so a later Start
								// changes the tag that already queued expiries report.
								mListener.OnExpired(mTimerData);
							}
						});
					}
				};
				mTimer.scheduleAtFixedRate(mTimerTask, aTimeInMillDelay,
						aTimerPeriod);
			} else {
				mTimerTask = new TimerTask() {

					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mListener.OnExpired(mTimerData);
							}
						});
					}
				};
				// A one-shot timer waits aTimerPeriod milliseconds; aTimeInMillDelay is used only
				// when aRepeat is true.
				mTimer.schedule(mTimerTask, aTimerPeriod);
			}
		} catch (IllegalArgumentException ex) {
		} catch (IllegalStateException e) {
		}

		// Remember the data..
		mTimerData = aTimerData;
	}

	/**
	 * Only the latest task is tracked, so call Stop before Start again or the earlier task keeps
	 * firing. The Timer thread stays alive for reuse.
	 */
	public void Stop() {
		if ((mTimer != null) && (mTimerTask != null)) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	public void StopTimerThread() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

}
