/*
 * Shows an AlertDialog with an inflated seek bar set to maxValue and currentValue; the constructor
 * itself displays it. On OK, SeekBarOkListener reports the bar's progress to the list view under
 * the title.
 */
package jp.co.sellenix.advsys.advconfig.dialog;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import jp.co.sellenix.advsys.advconfig.ConfigListView2;
import jp.co.sellenix.androidlib.LayoutIds;
import jp.co.sellenix.androidlib.ViewIds;

public class SeekBarDialog implements SeekBar.OnSeekBarChangeListener
{
	/**
	 * Static, so each new dialog overwrites it and the OK listener reports under the most recently
	 * constructed dialog's title.
	 */
	static String title= "";
	ConfigListView2 listView = null;
	protected SeekBar seekBar = null ;

	private AlertDialog.Builder builder;
	
	public SeekBarDialog(ConfigListView2 listView, final String title, int maxValue, int currentValue)
	{
		this.listView = listView;
		SeekBarDialog.title = title;
		builder = new AlertDialog.Builder(listView.getContext());
		builder.setTitle(title);
		LayoutInflater factory = LayoutInflater.from(listView.getContext());
		View view = factory.inflate(LayoutIds.seek_bar_dialog, null);
		seekBar = (SeekBar) view.findViewById(ViewIds.seek_bar);
		seekBar.setMax(maxValue);
		seekBar.setProgress(currentValue);
		builder.setView(view);
		builder.setPositiveButton("OK", new SeekBarOkListener(this));
		builder.show();
	}

	/**
	 * The change callbacks are empty; the value is read only when OK is pressed.
	 */
	@Override
	public void onProgressChanged(SeekBar iSB, int mProgress, boolean fromUser)
	{
	}


	@Override
	public void onStartTrackingTouch(SeekBar iSB)
	{
	}


	@Override
	public void onStopTrackingTouch(SeekBar iSB)
	{
	}
}
