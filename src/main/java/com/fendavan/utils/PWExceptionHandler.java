/*
 * Relaunches the app at a chosen activity after an uncaught exception, then hands the exception to
 * whatever default handler existed before. That earlier handler is captured when the object is
 * built, so construct it before installing it as the default handler.
 */
package com.fendavan.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Logs an uncaught exception, starts the app again at the given activity, then hands the
 * exception on to the handler that was installed before this one.
 */
public class PWExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Context context;
	private final Class<?> restartActivity;
	private final Thread.UncaughtExceptionHandler previousHandler;

	public PWExceptionHandler(Context context, Class<?> restartActivity) {
		this.context = context;
		this.restartActivity = restartActivity;
		this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("PWExceptionHandler", "Uncaught exception in " + thread.getName(), ex);
		Intent intent = new Intent(context, restartActivity);
		// NEW_TASK is required to start an activity from a non-activity context, and CLEAR_TASK
		// drops the crashed task's back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
		// Handing on to the earlier handler lets the platform's own crash handling run after the
		// restart request.
		if (previousHandler != null)
			previousHandler.uncaughtException(thread, ex);
	}
}
