package ru.pelraro.android.adman;

import android.app.Activity;

public interface IRichAdman
{
	/**
	 * см. <code>init</code> в {@link RichAdman}
	 * @param activity
	 * @param id
	 */
	public void init(Activity activity, int id);

	/**
	 * см. <code>load</code> в {@link RichAdman}
	 */
	public void load();

	/**
	 * см. <code>load</code> в {@link RichAdman}
	 * @param request
	 */
	public void load(AdRequest request);

	/**
	 * см. <code>cancel</code> в {@link RichAdman}
	 */
	public void cancel();
}
