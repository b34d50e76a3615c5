/*
 * Builds the app's alert and choice dialogs from string resources, each with the app name or a
 * given title. The message variants show themselves at once, while the single-choice builders
 * return an unshown AlertDialog for the caller to show. handleError maps a module and error code
 * to one message resource and shows it through showMessage. setRatingBarValues turns a rating
 * string into stars and hides the bar when the value is not positive.
 */
package com.sm.SlingGuide.ui.Common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RatingBar;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.Common.SDKScopeValues;
import com.sm.SlingGuide.Common.SlingGuideErrorCodes;
import com.sm.SlingGuide.Utils.SGUtil;

/**
 * Dialog helpers shared by the screens.
 */
public class SGUIUtil {

	public static void showMessage(Activity act, String msg) {
		// A null listener on OK means the button only dismisses the dialog.
		new AlertDialog.Builder(act).setTitle(R.string.app_name).setIcon(R.drawable.rpvr)
		.setMessage(msg)
		.setPositiveButton(R.string.ok, null)
		.show();
	}

	public static void showMessage(Activity act, int msgResId) {
		// Resolves the text first and then reuses the String overload, so both overloads show the
		// same dialog.
		showMessage(act, act.getString(msgResId));
	}

	/** The listener is called on OK; the dialog can't be cancelled, so it always runs. */
	public static void showMessageWithOK(Activity act, DialogInterface.OnClickListener listener, int msgResId, int titleResId) {
		new AlertDialog.Builder(act).setTitle(titleResId).setIcon(R.drawable.rpvr)
		.setMessage(msgResId)
		.setCancelable(false)
		.setPositiveButton(R.string.ok, listener)
		.show();
	}

	/**
	 * Unlike the int overload, this dialog stays cancelable, so Back runs the cancel listener and
	 * the OK listener does not run.
	 */
	public static void showMessageWithOK(Activity act, DialogInterface.OnClickListener listener, String msg, int titleResId,
			DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(act).setTitle(titleResId).setIcon(R.drawable.rpvr)
		.setMessage(msg)
		.setOnCancelListener(cancelListener)
		.setPositiveButton(R.string.ok, listener)
		.show();
	}

	/** The listener is called on OK only: Cancel just closes the dialog. */
	public static void showMessageWithOKCancel(Activity act, DialogInterface.OnClickListener listener, int msgResId, int titleResId) {
		new AlertDialog.Builder(act).setTitle(titleResId).setIcon(R.drawable.rpvr)
		.setMessage(msgResId)
		.setPositiveButton(R.string.ok, listener)
		.setNegativeButton(R.string.cancel, null)
		.show();
	}

	/** Shows a view; the listener is called on both buttons. */
	public static void showMessageWithOKCancel(Activity act, View content, DialogInterface.OnClickListener listener, int titleResId) {
		// The one listener tells the buttons apart by its which argument, BUTTON_POSITIVE or
		// BUTTON_NEGATIVE.
		new AlertDialog.Builder(act).setTitle(titleResId).setIcon(R.drawable.rpvr)
		.setView(content)
		.setPositiveButton(R.string.ok, listener)
		.setNegativeButton(R.string.cancel, listener)
		.show();
	}

	/** Returns the list dialog unshown. */
	public static AlertDialog singleChoiceListWithCancel(Activity act, DialogInterface.OnClickListener listener, int arrayResId,
			int checkedItem, int titleResId) {
		return singleChoiceListWithCancel(act, listener, act.getResources().getStringArray(arrayResId), checkedItem, titleResId);
	}

	public static AlertDialog singleChoiceListWithCancel(Activity act, DialogInterface.OnClickListener listener, String[] items,
			int checkedItem, int titleResId) {
		// The same listener gets item taps, where which is the item index (0 or more), and Cancel,
		// where which is the negative BUTTON_NEGATIVE. It must check which, because tapping an
		// item does not close a single-choice dialog by itself.
		return new AlertDialog.Builder(act).setTitle(titleResId)
		.setSingleChoiceItems(items, checkedItem, listener)
		.setNegativeButton(R.string.cancel, listener)
		.create();
	}

	/** As singleChoiceListWithCancel, with an Edit button (BUTTON_NEUTRAL). */
	public static AlertDialog singleChoiceListEditWithCancel(Activity act, DialogInterface.OnClickListener listener, String[] items,
			int checkedItem, int titleResId) {
		// Edit arrives as BUTTON_NEUTRAL, Cancel as BUTTON_NEGATIVE, and an item tap as its index.
		return new AlertDialog.Builder(act).setTitle(titleResId)
		.setSingleChoiceItems(items, checkedItem, listener)
		.setNeutralButton(R.string.filter_edit, listener)
		.setNegativeButton(R.string.cancel, listener)
		.create();
	}

	public static void handleError(Activity act, int errModule, int errCode) {
		// Errors from any module other than the guide scope keep this generic message.
		int msgResId = R.string.err_request_failed;
		if (SDKScopeValues.KSE_ScopeGUIDE == errModule) {
			switch (errCode) {
			case SlingGuideErrorCodes.KSE_GUIDE_TIMEOUT: msgResId = R.string.err_timed_out; break;
			case SlingGuideErrorCodes.KSE_GUIDE_CONFLICTS: msgResId = R.string.err_conflict_introduced; break;
			case SlingGuideErrorCodes.KSE_GUIDE_DATA_NOT_AVAILABLE: msgResId = R.string.err_data_not_avaliable; break;
			case SlingGuideErrorCodes.KSE_GUIDE_NOT_LIVE: msgResId = R.string.watch_not_live; break;
			case SlingGuideErrorCodes.KSE_GUIDE_RECORDING_STOP: msgResId = R.string.err_stop_recording; break;
			case SlingGuideErrorCodes.KSE_GUIDE_PASSWD_REQUIRED: msgResId = R.string.watch_locked; break;
			case SlingGuideErrorCodes.KSE_GUIDE_PASSWD_INCORRECT: msgResId = R.string.watch_incorrect_password; break;
			case SlingGuideErrorCodes.KSE_GUIDE_PURCHASE_REQUIRED: msgResId = R.string.watch_purchase_reqd; break;
			case SlingGuideErrorCodes.KSE_GUIDE_RECORDING_ISON: msgResId = R.string.err_recording_recorded; break;
			case SlingGuideErrorCodes.KSE_GUIDE_PLAYING_RECORDED: msgResId = R.string.err_play_recorded; break;
			case SlingGuideErrorCodes.KSE_GUIDE_TRANSFERRING_RECORDED: msgResId = R.string.err_transferring_recorded; break;
			// A guide code not listed here gets the unknown-error text rather than the generic
			// request-failed text.
			default: msgResId = R.string.err_unknown; break;
			}
		}
		showMessage(act, msgResId);
	}

	/** Shows the star rating given as a number; the bar is hidden when there is none. */
	public static void setRatingBarValues(RatingBar ratingBar, String rating) {
		// A null bar is ignored, so callers can pass rows whose layout has no rating bar.
		if (ratingBar == null) {
			return;
		}
		float fRating = SGUtil.getFloatValueForString(rating);
		// For example, "3.5" shows three and a half stars; a result of 0 or less hides the bar.
		if (fRating > 0) {
			ratingBar.setRating(fRating);
			ratingBar.setVisibility(View.VISIBLE);
		} else {
			ratingBar.setVisibility(View.GONE);
		}
	}
}
