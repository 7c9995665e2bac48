/*
 * Save and load slot list screen. onCreate picks the header images by the "mode" extra (1 or 2),
 * builds a SaveSlotAdapter, installs a SlotClickListener and starts an ImageLoaderThread. onScroll
 * records the visible rows in static range fields. isInVisibleRange reports whether an index falls
 * in that range. The slot operations consume pendingSlot. finish tears everything down in a fixed
 * order: dialog, worker thread, list bindings, then the bitmap cache and the static instance.
 */
package jp.co.sellenix.advsys.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.Serializable;

import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.backup.SaveSlot;
import jp.co.sellenix.advsys.image.BitmapCache;
import jp.co.sellenix.advsys.image.ImageLoaderThread;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.androidlib.DrawableIds;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.LayoutIds;
import jp.co.sellenix.androidlib.ViewIds;
import jp.co.sellenix.androidlib.util.TaggedLog;

/**
 * セーブ・ロードアクティビティ
 * 
 * セーブ選択画面
 * 
 */
public class LoadSaveActivity extends Activity implements AbsListView.OnScrollListener {

	/**
	 * Set in onCreate and cleared in finish.
	 */
	public static LoadSaveActivity instance = null;
	public static int rangeStart = 0;
	public static int rangeCount = 0;
	public static Handler handler = new Handler();

	/**
	 * This setter and isInVisibleRange are synchronized, so a reader sees a start and count from
	 * the same update.
	 */
	public static synchronized void setVisibleRange(int s, int c) {
		rangeStart = s;
		rangeCount = c;
	}

	public static final void handleActivityResult(int requestCode,
			int resultCode, Intent data) {
		if (requestCode == 258) {
			EngineCore.decrementUiRef();
		}
	}

	public static synchronized boolean isInVisibleRange(int index) {
		// A count of 0 treats every index as visible. Otherwise the upper bound is inclusive:
		// start 3 with count 4 accepts indices 3 through 7.
		return rangeCount == 0
				|| (rangeStart <= index && rangeStart + rangeCount >= index);
	}

	public static int getRangeCount() {
		return rangeCount;
	}

	public Bitmap thumbnail;

	public ImageLoaderThread saveThread;

	/**
	 * -1 means no slot is pending. Each slot operation copies the value and resets it before
	 * working.
	 */
	int pendingSlot = -1;

	private ListView listView = null;
	private SaveSlotAdapter adapter = null;

	int mode = 0;

	SaveSlot saveData = null; // セーブに使うデータ
	public boolean busy = false;

	/** ダイアログ本体 */
	public Dialog dialog = null;

	/**
	 * アダプタの初期化、セーブファイルの読み込み
	 */
	private void initAdapter() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing "save_data" entry leaves saveData null. When there are no extras at all,
			// the field keeps its current value.
			Serializable data = extras.getSerializable("save_data");
			if (data != null) {
				saveData = (SaveSlot) data;
			} else {
				saveData = null;
			}
		}

		adapter = new SaveSlotAdapter(this);
		listView.setAdapter(adapter);
	}

	/**
	 * スロットのデータをファイルに保存
	 * 
	 * @return 保存に成功した場合true
	 */
	protected boolean loadSlot() {
		final int slot = pendingSlot;
		pendingSlot = -1;
		boolean success = SysSaveData.getInstance().saveToFile();// セーブ処理が発生した場合、このタイミングでシステムデータを保存
		// The system data is always written first. A negative slot makes the method fail without
		// calling saveSlot. The non-short-circuit & still calls saveSlot when the system save
		// failed. For example, slot 2 with a failed system save returns false after saving the
		// slot.
		success = (slot >= 0) && (success & SaveDataManager.saveSlot(slot, saveData)); // セーブ実行
		return success;
	}

	/**
	 * セーブファイルの削除
	 * 
	 * @return 削除に成功した場合true
	 */
	protected boolean deleteSlot() {
		final int slot = pendingSlot;
		// The slot is read and pendingSlot reset before the SaveDataManager call, so a repeated
		// call sees -1.
		pendingSlot = -1;

		boolean s = true & SaveDataManager.loadSuspendData(slot);
		return s;
	}

	// セーブウィンドウが閉じるときに実行
	@Override
	public void finish() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// The loader thread is asked to stop and then joined, so it has finished before the list
		// and cache it may use are released.
		if (saveThread != null) {
			saveThread.requestStop();
			try {
				saveThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		saveThread = null;
		// listView is nulled at the end of this method, so a null here means finish has already
		// run once.
		if (listView != null) {
			listView.setAdapter(null);
			listView.setOnItemClickListener(null);
		} else {
			logger.error("LoadSaveActivity::finish()が二重によばれている可能性あり");
		}
		adapter = null;
		itemClickListener = null;
		listView = null;
		super.finish();
		
		// The bitmap cache and the static instance are cleared after super.finish.
		BitmapCache.clear();
		instance = null;
		thumbnail = null;
		System.gc();
	}

	private TaggedLog logger = new TaggedLog("LoadSaveActivity");

	// 実態の生成が終わったときに実行
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		instance = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.loadSave);

		listView = (ListView) findViewById(ViewIds.slotList);
		final ImageView imageView2 = (ImageView) findViewById(ViewIds.headerImage);
		final ImageView imageView3 = (ImageView) findViewById(ViewIds.labelImage);
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			mode = extra.getInt("mode");

			if (mode == 1) {
				imageView2.setImageResource(DrawableIds.saveHeader);
				imageView3.setImageResource(DrawableIds.saveLabel);
			} else if (mode == 2) {
				imageView2.setImageResource(DrawableIds.loadHeader);
				imageView3.setImageResource(DrawableIds.loadLabel);
			}
		}

		initAdapter();

		listView.setDivider(this.getResources().getDrawable(
				DrawableIds.slotDivider));

		final int index = SaveDataManager.getLatestIndex();
		// A negative latest index falls back to the first row.
		listView.setSelection(index < 0 ? 0 : index);
		loadingFlag = false;
		itemClickListener = new SlotClickListener(this);
		listView.setOnItemClickListener(itemClickListener);
		saveThread = new ImageLoaderThread();
		saveThread.start();
		instance = this;
		// The range is reset so that every row counts as visible until the first scroll event.
		rangeStart = 0;
		rangeCount = 0;
		listView.setOnScrollListener(this);
		listView.setDrawingCacheEnabled(false);
		listView.setScrollingCacheEnabled(false);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		setVisibleRange(firstVisibleItem, visibleItemCount);
	}

	public boolean loadingFlag = false;
	public AdapterView.OnItemClickListener itemClickListener = null;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
