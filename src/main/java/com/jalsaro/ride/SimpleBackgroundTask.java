package com.jalsaro.ride;

import android.app.Activity;

/**
 * Runs onRun() on a background thread, then hands its result to onSuccess() on the UI thread of
 * the activity.
 *
 * @param <T> type of the result
 */
public abstract class SimpleBackgroundTask<T>
{
	private final Activity activity;

	public SimpleBackgroundTask(Activity activity)
	{
		this.activity = activity;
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
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final T result = onRun();
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						onSuccess(result);
					}
				});
			}
		}).start();
	}
}
