/*
 * Keeps a list of rectangular focus targets, each registered with a neighbour ID per direction,
 * and moves a cursor among them from direction key presses and touches. Callers register plain
 * items with addItem, which hands out IDs from 0, and optionally group entries under the fixed IDs
 * GROUP_A_ID and GROUP_B_ID, then call update once per frame. update reads just-pressed keys from
 * EngineCore.renderState and walks neighbour links through nextFocus to skip invisible items.
 * After that, a touch inside a visible item's bounds takes the focus. focusedIndex, defaultIndex
 * and the visited array are shared across these calls, and reset clears the items and IDs before a
 * new layout is registered.
 */
package jp.co.sellenix.androidlib.util;

import java.util.ArrayList;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.input.KeyPadInputManager;
import jp.co.sellenix.androidlib.gesture.GestureManager;
import jp.co.sellenix.androidlib.graphics.IntRect;
import jp.co.sellenix.androidlib.input.event.TouchPosition;

/**
 * カーソル移動をする際に必要なクラス
 * 
 * 上下左右に隣接して並んでいる項目を座標、サイズ、隣接する項目のIDとともに登録して、
 * 入力された方向に応じて移動先のIDを取得できるクラス
 *
 */
public class FocusNavigator {
	/**
	 * グループAの選択基準値(決め打ち) グループ以外のIDと同じ値を設定しないこと
	 */
	public static int GROUP_A_ID = 100;
	/**
	 * グループBの選択基準値(決め打ち) グループ以外のIDと同じ値を設定しないこと
	 */
	public static int GROUP_B_ID = 101;

	public FocusNavigator() {}

	/**
	 * update reads the touch state from this shared GestureManager instance on every call.
	 */
	public GestureManager inputSource = GestureManager.getInstance();

	/**
	 * グループAに所属するAdapterの全体に対するインデックス
	 */
	private int groupAIndex = 0;
	/**
	 * グループBに所属するAdapterの全体に対するインデックス
	 */
	private int groupBIndex = 0;
	/**
	 * 移動に使う方向キーのコード
	 */
	final int[] DIRECTIONS = { 64 , 128 , 256 , 512 };

	/**
	 * pageIndexの生成のみに使用する 
	 */
	private int nextId = 0;
	
	/**
	 * 現在操作しているTileInfoのインデクス
	 */
	private int focusedIndex = -1;
	
	/**
	 * 方向用キーに一回も入力が無い場合のデフォルトのインデックス。Adapterの個数以上の値を設定すると例外でデバッグ注意。
	 */
	private int defaultIndex = 0;

	/**
	 * タッチによってフォーカスされたかを示す
	 */
	private boolean touchFocused = false;
	/**
	 * タッチしているX座標
	 */
	private float touchX = 0;
	/**
	 * タッチしているY座標
	 */
	private float touchY = 0;

	/**
	 * 登録済みのItem一覧
	 */
	private ArrayList items = new ArrayList();

	/**
	 * 登録の際に呼び出すメソッド
	 * @param x 登録するAdapterの左上のX座標
	 * @param y 登録するAdapterの左上のY座標
	 * @param width 登録するAdapterの幅
	 * @param height 登録するAdapterの高
	 * @param left 左に隣接するAdapterのID
	 * @param top 上に隣接するAdapterのID
	 * @param right 右に隣接するAdapterのID
	 * @param bottom 下に隣接するAdapterのID
	 * 
	 * @return 登録したAdapterのID(pageIndex)
	 */
	public int addItem(int x, int y, int width, int height,
					   int left, int top, int right, int bottom) {
		return addItem(x, y, width, height, left, top, right, bottom, true);
	}

	/**
	 * 登録の際に呼び出すメソッド
	 * @param x 登録するAdapterの左上のX座標
	 * @param y 登録するAdapterの左上のY座標
	 * @param width 登録するAdapterの幅
	 * @param height 登録するAdapterの高
	 * @param left 左に隣接するAdapterのID
	 * @param top 上に隣接するAdapterのID
	 * @param right 右に隣接するAdapterのID
	 * @param bottom 下に隣接するAdapterのID
	 * @param visible 表示されているかそうでないか
	 * 
	 * @return 登録したAdapterのID(pageIndex)
	 */
	public int addItem(int x, int y, int width, int height,
					   int left, int top, int right, int bottom, boolean visible) {
		// Plain items get 0, 1, 2 and so on in registration order, whatever group entries exist.
		// nextFocus uses a non-group ID directly as a list position, so ID and position agree only
		// when group entries are added after all plain items.
		int id = nextId;
		// Bounds are stored as edges. For example x=10, y=20, width=30, height=40 gives left 10,
		// top 20, right 40, bottom 60, which update tests inclusively against touches.
		TileInfo tileInfo = new TileInfo(this,
				nextId,
				new IntRect(x, y , x + width, y + height),
				visible,
				left, top, right, bottom);
		items.add(tileInfo);
		nextId++;
		return id;
	}

	/**
	 * リセットされるのはユーザーが選択していたカーソルのインデクス、次に登録するAdapterのID(pageIndex)など
	 */
	public void reset() {
		if (items != null) {
			items.clear();
		}
		// defaultIndex, groupAIndex and groupBIndex are left unchanged here. trySetDefaultIndex
		// can replace a default that the new layout no longer covers.
		nextId = 0;
		focusedIndex = -1;
	}

	/**
	 * デフォルトのカーソルの位置を設定
	 * @param def デフォルトのインデックス
	 */
	public void setDefaultIndex(int def) {
		defaultIndex = def;
	}
	
	/**
	 * カーソルを消費してインデクスを返すメソッド(カーソルは解除する)
	 * @return 操作していたカーソルのインデクス
	 */
	public int consumeFocus() {
		final int ret;
		// The focused value becomes the default, so the next direction press in update puts the
		// cursor back at the same place. With no focus, -1 is returned and the default is
		// untouched.
		int id = getFocusedIndex();
		if(id != -1){
			setFocusedId(-1);
			setDefaultIndex(id);
			ret = id;
		}
		else {
			ret = -1;
		}

		return ret;
	}

	/**
	 * グループAでの登録のメソッド
	 * @param x グループAに所属するTileViewの左上のX座標
	 * @param y グループAに所属するTileViewの左上のY座標
	 * @param width グループAに所属するTileViewの幅
	 * @param height グループAに所属するTileViewの高さ
	 * @param left 左方向に隣接するVIewのID
	 * @param top 上方向に隣接するVIewのID
	 * @param right 右方向に隣接するVIewのID
	 * @param bottom 下方向に隣接するVIewのID
	 * @return グループAに紐づくViewのID(GROUP_A_ID)
	 */
	public int addGroupA(int x, int y, int width, int height, int left, int top,
						 int right, int bottom) {
		TileInfo tileInfo = new TileInfo(this,
				GROUP_A_ID,
				new IntRect(x, y , x + width, y +height),
				true,
				left, top, right, bottom);
		items.add(tileInfo);
		// Only the latest group A position is kept, and nextFocus resolves GROUP_A_ID through it.
		groupAIndex = items.size() -1 ;
		return GROUP_A_ID;
	}

	/**
	 * デフォルトのインデックスがグループ以外で登録済みの範囲外の場合に、指定した値に設定する
	 * @param id 設定するインデックス
	 */
	public void trySetDefaultIndex(int id) {
		// Group IDs are kept even though they exceed nextId. Otherwise a default at or beyond
		// nextId is replaced: with nextId 3, a default of 5 becomes id, while a default of 2
		// stays.
		if (defaultIndex != GROUP_B_ID && defaultIndex != GROUP_A_ID &&
			defaultIndex >= nextId ) {
			defaultIndex = id;
		}
	}

	/**
	 * グループBでの登録
	 * @param x グループBに所属するTileViewの左上のX座標
	 * @param y グループBに所属するTileViewの左上のY座標
	 * @param width グループBに所属するTileViewの幅
	 * @param height グループBに所属するTileViewの高さ
	 * @param left 左方向に隣接するVIewのID
	 * @param top 上方向に隣接するVIewのID
	 * @param right 右方向に隣接するVIewのID
	 * @param bottom 下方向に隣接するVIewのID
	 * @return グループBに紐づくViewのID(GROUP_B_ID)
	 */
	public int addGroupB(int x, int y, int width, int height, int left,
						 int top, int right, int bottom) {
		TileInfo tileInfo = new TileInfo(this,
				GROUP_B_ID,
				new IntRect(x, y , x + width, y + height),
				true,
				left, top, right, bottom);
		items.add(tileInfo);
		// Only the latest group B position is kept, and nextFocus resolves GROUP_B_ID through it.
		groupBIndex  = items.size() -1 ;
		return GROUP_B_ID;
	}

	public void resetDefault() {
		// Falls back to ID 0 only when the current default is out of range by the rule in
		// trySetDefaultIndex.
		trySetDefaultIndex(0);
	}

	/**
	 * カーソルを指定したIDに変更する
	 * @param id ID変更したい値
	 */
	public void setFocusedId(int id) {
		if(id == -1){
			focusedIndex = -1;
			return;
		}

		int size = items.size();
		// The loop does not stop at a match, so the last entry with that ID wins. An ID that
		// matches nothing leaves focusedIndex unchanged.
		for(int g = 0 ; g < size ; g++){
			TileInfo render = (TileInfo) items.get(g);
			if( render.pageIndex == id ){
				focusedIndex = g;
			}
		}
	}


	/**
	 * カーソルを解除してデフォルトのインデックスを初期化し、それを返す
	 * @return defaultIndex
	 */
	public int resetFocus() {
		// consumeFocus first turns the current focus into the default, and resetDefault then
		// replaces it with 0 only if it is out of range. The returned value is therefore the last
		// focus whenever that is still valid.
		consumeFocus();
		resetDefault();
		return getDefaultIndex();
	}

	/**
	 * 今、グループ内を遷移しようとしているかを取得する
	 */
	public boolean isInGroup() {
		// The check uses defaultIndex, not focusedIndex, so it reflects where the cursor lands on
		// the next direction press.
		if (defaultIndex == GROUP_B_ID || defaultIndex == GROUP_A_ID) {
			return true;
		}
		return false;
	}
	
	/**
	 * 現在のカーソルのインデックスを取得する
	 */
	public int getFocusedIndex() {
		return focusedIndex;
	}

	public int getDefaultIndex() {
		return defaultIndex;
	}

	public boolean isFocused() {
		// Focus counts as confirmed only while something is focused and either key code 1 was just
		// pressed or this frame's touch landed on a visible item.
		return (focusedIndex != -1) && (EngineCore.renderState.isJustPressed(1) || touchFocused);
	}
	public boolean isSecondaryKeyDown() {
		return EngineCore.renderState.isJustPressed(2);
	}
	public boolean isActive() {
		return hasTouchDelta() || EngineCore.renderState.isJustPressed(1);
	}
	public boolean hasTouchDelta() {
		// update zeroes both coordinates when no touch is valid, so a touch exactly at (0, 0) also
		// reads as no touch.
		return touchX != 0 || touchY != 0;
	}
	public float getTouchX() {
		return touchX;
	}
	public float getTouchY() {
		return touchY;
	}

	
	/**
	 * 移動先の探索でチェック済みのIDを蓄えている変数
	 */
	private int[] visited = null;

	/**
	 * Returns the ID to move to from currentIndex for key code coordinate, or -1 when no move is
	 * possible. It follows neighbour links recursively past invisible items and relies on visited
	 * to stop on cycles.
	 */
	private int nextFocus(int currentIndex, int coordinate) {
		int count = items.size();
		if (currentIndex < 0 || count == 0) {
			return -1;
		}
		// グループのIDは登録時のインデックスに置き換えて参照する
		int itemIndex = currentIndex;
		if (currentIndex == GROUP_A_ID) {
			itemIndex = groupAIndex;
		}
		if (currentIndex == GROUP_B_ID) {
			itemIndex = groupBIndex;
		}
		// A position past the list end ends the search with -1. Such a position can come from the
		// stepped index used for an invisible item.
		if (itemIndex >= count) {
			return -1;
		}
		TileInfo renderAdapter = (TileInfo) items.get(itemIndex);
		if (renderAdapter != null) {
			int nextIndex = -1;
			//押した方向に隣接するIDを取得する
			switch (coordinate) {
			case 64:
				// The tile field read for each key code is used as the neighbour ID. A -1 value
				// takes the no-neighbour branch below.
				nextIndex = renderAdapter.startX;
				break;
			case 256:
				nextIndex = renderAdapter.width;
				break;
			case 128:
				nextIndex = renderAdapter.startY;
				break;
			case 512:
				nextIndex = renderAdapter.height;
				break;
			default:
				nextIndex = -1;
				break;

			}

			int next = -1;
			if (nextIndex == -1) {
				// With no neighbour, a visible item keeps the cursor where it is. An invisible one
				// searches from the adjacent list position instead: one lower for 64 and 256, one
				// higher for 128 and 512.
				if(renderAdapter.visible){
					//このままのインデクスで
					LogUtil.info("この先は動けない" + currentIndex);
					next = currentIndex;
				}
				else {
					//自分を無視して
					switch (coordinate) {
					case 64:
					case 256:
						next = nextFocus(currentIndex -1 , coordinate);
						break;
					case 128:
					case 512:
						next = nextFocus(currentIndex +1  , coordinate);
						break;
					default:
						//自分を無視しても動けない
						LogUtil.info("自分が無効でこの先は動けない" + nextIndex);
						next = -1;
						break;

					}
				}
			}
			else {

				if(renderAdapter.visible){
					int nextSearchIndex = 0;
					// Group IDs are mapped to list positions only for the lookup; for example a
					// GROUP_B_ID neighbour is read at groupBIndex. A visible neighbour is returned
					// as its ID, not its position.
					nextSearchIndex =  ( nextIndex == FocusNavigator.GROUP_A_ID ) ? groupAIndex : nextIndex ;
					nextSearchIndex =  ( nextIndex == FocusNavigator.GROUP_B_ID ) ? groupBIndex : nextSearchIndex ;
					TileInfo nextAdapter = (TileInfo) items.get(nextSearchIndex);
					if (nextAdapter.visible) {
						//選択する 透明ではない場合
						LogUtil.info("選択" + nextIndex);
						return nextIndex;
					}
				}
				// This is reached when the current item or the neighbour is invisible. The
				// neighbour is recorded in visited, and if it was already there the search stops,
				// staying put only when the current item is visible.
				if (markVisited(nextIndex)) {
					LogUtil.info("すでにチェック済みです" + nextIndex
							+ " ret" + currentIndex  + " my:" + renderAdapter.visible);
					if (renderAdapter.visible) {
						next = currentIndex;
					}
				}
				else {
					LogUtil.info("次へ" + nextIndex);
					// The search continues from the neighbour in the same direction. If nothing is
					// found further on, it falls back to the current item when that is visible,
					// and otherwise -1 propagates up.
					next = nextFocus(nextIndex, coordinate);
					if ( next == -1 ){
						LogUtil.info("これ以上無理終わり" + next);
						//有効なものはこれしかない
						if (renderAdapter.visible) {
							LogUtil.info("有効なものを選択" + currentIndex);
							next = currentIndex;
						}
					}
					else {
						LogUtil.info("探して選択" + next);

					}
				}
			}
			return next;
		}

		return -1;
	}

	/**
	 * Scans visited up to the first -1 slot. It returns true if res is already recorded, and
	 * otherwise stores res there and returns false. A null or full array also returns true, which
	 * ends the recursion.
	 */
	private boolean markVisited(int res) {
		if (visited != null) {
			int n = visited.length;
			for (int i = 0; i < n; i++) {
				if (visited[i] == -1) {
					visited[i] = res;
					return false;
				}
				if (visited[i] == res) {
					return true;
				}
			}
		}
		return true;
	}

	public void update() {
		KeyPadInputManager manager = EngineCore.renderState;
		if (manager == null) {
			return;
		}

		// Only the first just-pressed code in DIRECTIONS order is handled per call, because of the
		// break at the end of the loop body.
		for (int j = 0; j < DIRECTIONS.length; j++) {
			if (!manager.isJustPressed(DIRECTIONS[j])) {
				continue;
			}
			// The first press with no focus only shows the cursor at defaultIndex and does not
			// move it.
			if (focusedIndex == -1) {
				focusedIndex = defaultIndex;
				EngineCore.soundManager.playCursorSe();
			}
			else {
				// visited is grown to the item count when needed and filled with -1 before each
				// search, so marks from earlier presses do not block this one.
				if (visited == null) {
					visited = new int[items.size()];
				} else if (visited.length < items.size()) {
					visited = null;
					visited = new int[items.size()];
				}
				for (int i = 0; i < items.size(); i++) {
					visited[i] = -1;
				}

				int res = nextFocus(focusedIndex, DIRECTIONS[j]);
				if (res != -1){
					// The cursor sound plays only on an actual move, and a -1 result leaves focus
					// unchanged.
					if (focusedIndex != res) {
						EngineCore.soundManager.playCursorSe();
					}
					focusedIndex = res;
				}
			}
			break;
		}// 上の処理は押したボタンによってカーソルが移動可能なら移動させているだけ

		// touchFocused is cleared on every update and set again only while a touch lands on a
		// visible item.
		touchFocused = false;
		final TouchPosition touchPosition = inputSource.getState().position;
		if (touchPosition.valid) {
			// タッチ座標を含む表示中の項目にフォーカスする
			int n = items.size();
			// Items are scanned in registration order, and the first visible item whose bounds
			// contain the point, edges included, wins. Touch handling runs after the key handling,
			// so it overrides a key move in the same frame.
			for (int j = 0; j < n; j++) {
				TileInfo item = (TileInfo) items.get(j);
				if (item == null) {
					continue;
				}
				if (touchPosition.x >= item.bounds.left
						&& touchPosition.x <= item.bounds.right
						&& touchPosition.y >= (item.bounds.top)
						&& touchPosition.y <= (item.bounds.bottom)
						&& item.visible) {
					focusedIndex = item.pageIndex;
					touchFocused = true;
					break;
				}
			}

			// The coordinates are kept even when no item was hit, so isActive also reports touches
			// outside every item.
			touchX = touchPosition.x;
			touchY = touchPosition.y;
		}
		else {
			touchX = 0;
			touchY = 0;
		}
	}
}
