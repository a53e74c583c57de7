package com.jalsaro.ride;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * AsyncTask-backed task: onRun() runs in the background, onSuccess() gets its result on the UI
 * thread.
 *
 * @param <T> type of the result
 */
public abstract class GenericAsyncBackgroundTask<T>
{
	/**
	 * @param activity the activity whose views onSuccess() updates; AsyncTask delivers the result
	 *                 on the main (UI) thread
	 */
	public GenericAsyncBackgroundTask(Activity activity)
	{
	}

	/**
	 * The blocking work; called on a background thread
	 */
	protected abstract T onRun();

	/**
	 * Called on the UI thread with the value onRun() returned
	 */
	protected abstract void onSuccess(T result);

	public void execute()
	{
		new AsyncTask<Void, Void, T>()
		{
			@Override
			protected T doInBackground(Void... params)
			{
				return onRun();
			}

			@Override
			protected void onPostExecute(T result)
			{
				onSuccess(result);
			}
		}.execute();
	}
}
