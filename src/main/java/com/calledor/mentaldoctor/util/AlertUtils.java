/*
 * Static helpers for toasts and for OK/Cancel or OK-only dialogs. All toasts share one static
 * slot, so a new toast cancels the previous one instead of queueing behind it. The int overloads
 * resolve a string resource first. The dialogs use the app's OK label and the platform's Cancel
 * label.
 */
package com.calledor.mentaldoctor.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.calledor.mentaldoctor.R;

public class AlertUtils {

	/**
	 * Holds the last toast shown, kept across calls and contexts so that toast() can cancel it.
	 */
	protected static Toast toast;

	public static void toastShort(Context context, String msg) {
		toast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void toastShort(Context context, int msgID) {
		toastShort(context, context.getString(msgID));
	}

	public static void toastLong(Context context, String msg) {
		toast(context, msg, Toast.LENGTH_LONG);
	}

	public static void toastLong(Context context, int msgID) {
		toastLong(context, context.getString(msgID));
	}

	private static void toast(Context context, String msg, int duration) {
		if ( toast != null ) {
			toast.cancel();
		}
		toast = Toast.makeText(context, msg, duration);
		toast.show();
	}

	/**
	 * Uses an empty title and a dialog that the back key cannot dismiss.
	 */
	public static void showConfirm(Context context, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		showConfirm(context, "", message, positiveListener, negativeListener);
	}

	public static void showConfirm(Context context, String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(R.string.ok, positiveListener)
			.setNegativeButton(android.R.string.cancel, negativeListener)
			.setCancelable(false)
			.create()
			.show();
	}

	/**
	 * Same as the five-argument form, except the caller decides whether the dialog can be
	 * cancelled.
	 */
	public static void showConfirm(Context context, String title, String message, boolean cancelable, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(R.string.ok, positiveListener)
			.setNegativeButton(android.R.string.cancel, negativeListener)
			.setCancelable(cancelable)
			.create()
			.show();
	}

	/**
	 * Builds the same non-cancelable dialog as showConfirm, but creates it first and then shows it
	 * through a local reference.
	 */
	public static void showConfirmSystem(Context context, String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		AlertDialog alertDialog = new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(R.string.ok, positiveListener)
			.setNegativeButton(android.R.string.cancel, negativeListener)
			.setCancelable(false)
			.create();
		alertDialog.show();
	}

	public static void showAlert(Context context, String message, DialogInterface.OnClickListener positiveListener) {
		showAlert(context, "", message, positiveListener);
	}

	/**
	 * Shows a non-cancelable dialog with only an OK button. Any exception from building or showing
	 * it is swallowed, so a failed show leaves no trace.
	 */
	public static void showAlert(Context context, String title, String message, DialogInterface.OnClickListener positiveListener) {
		try {
			new AlertDialog.Builder(context)
					.setMessage(message)
					.setPositiveButton(R.string.ok, positiveListener)
					.setCancelable(false)
					.create()
					.show();
		} catch (Exception e) {}
	}

}
