/*
 * Manages a backlog choice window of up to four text lines, an underline cursor sprite and an
 * arrow sprite. initialize must run first to create them; showChoices then fills the lines from a
 * BackLogDataSet, sums their width and height, and calls layout and setVisible. clearChoices
 * empties and hides everything, and release frees it. The arrow is centred on the height computed
 * in showChoices, so layout only places it correctly after that.
 */
package jp.co.sellenix.advsys.backlog2;

import jp.co.sellenix.advsys.backlog.BackLogDataSet;
import jp.co.sellenix.advsys.backlog.BackLogTaskBase;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.graphics.TextArea;

class ChoiceWindow
{
	TextArea [] lines = null;
	String caption = null;

	Sprite cursor = null;
	Sprite arrow = null;

	private int selectedIndex = -1;
	private int originX = 0;
	private int originY = 0;
	private int maxWidth = 0;
	private int height = 0;
	private int highlightIndex = -1;

	private String localize(String message)
	{
		// When a normal backlog task is active, text goes through its message conversion;
		// otherwise it is shown unchanged.
		BackLogTaskBase task = TaskBacklogNormal.activeTask;
		
		if (task != null) {
			
			return task.convertMessage(message);
		}	
		return message;
	}

	private int getTextAreaHeight()
	{
		// Returns 1 before initialize has created a cursor; otherwise the value is two less than
		// the cursor frame height.
		if(cursor == null) return 1;
		return cursor.getFrameHeight() - 2;
	}

	public void release()
	{
		if(cursor != null) {
			cursor.release();
			cursor = null;
		}
		if(arrow != null) {
			arrow.release();
			arrow = null;
		}
		if(lines != null) {
			int num = lines.length;
			for(int i = 0; i < num; ++i) {
				if(lines[i] != null) {
					lines[i].release();
				}
				// Slots are nulled as well as the array, so no released TextArea stays reachable.
				lines[i] = null;
			}
			lines = null;
		}
	}

	public void setHighlightIndex(int index)
	{
		highlightIndex = index;
	}

	public void layout(int sx, int sy)
	{
		// 原点を変更
		originX = sx;
		originY = sy;

		// テキストエリアを新しい原点に合わせて移動
		int y = originY + 15; // テキストエリア上端から行1の表示開始までの上余白
		if(lines != null) {
			int num = lines.length;
			for(int i = 0; i < num; ++i) {
				if(lines[i] != null) {
					int lh = lines[i].getMaxHeight();
					// The 14-pixel gap goes before each non-empty line after index 0, the same
					// rule showChoices uses, so these positions match its height sum. X is fixed
					// at 63, not relative to originX.
					if(i > 0 && lh > 0) {
						// 選択肢の表示行間スペース
						y += 14;
					}
					lines[i].setPosition(63, y);
					y += lh;
				}
			}
		}
		y += 15; // 行4の表示終端からテキストエリア下端までの下余白

		// カーソル(下線)を新しい原点に合わせてレイアウト
		if(cursor != null) {
			// The underline sits below the last line's bottom margin.
			cursor.setOffset(-10, y);
		}

		// カーソル(矢印)を新しい原点に合わせてレイアウト
		if(arrow != null) {
			// Integer centring: for a height of 86 and an arrow frame of 37, (86-37)/2 = 24, plus
			// originY.
			int ay = (getHeight() - arrow.getFrameHeight()) / 2 + originY;
			// Without a caption the arrow is pushed off-screen to Integer.MAX_VALUE, as in
			// clearChoices.
			int ax = hasCaption() ? 10 : Integer.MAX_VALUE;
			arrow.setOffset(ax, ay);
		}
	}

	public void setVisible(boolean visible)
	{
		// テキストエリアの開閉
		if(lines != null) {
			int num = lines.length;
			for(int i = 0; i < num; ++i) {
				if(lines[i] != null) {
					lines[i].setEnabled(visible);
				}
			}
		}

		// カーソルの開閉
		if(cursor != null) {
			cursor.setEnabled(visible);
		}

		// 矢印カーソルの開閉
		if(arrow != null) {
			arrow.setEnabled(visible);
		}
	}

	public boolean showChoices(int initialIndex, BackLogDataSet choices)
	{
		// Returns false without changing state if initialize has not run.
		if(lines != null) {
			clearChoices();
			// Set after clearChoices, because that call resets it to -1.
			selectedIndex = initialIndex;

			int num = lines.length;
			maxWidth = 0;
			// The base is the text area height plus 15-pixel top and bottom margins. For a base of
			// 32 and two 20-pixel lines, the loop gives 32+20+20+14 = 86.
			height = getTextAreaHeight() + (15 + 15); // TextArea top/bottom margin

			for(int i = 0; i < num; ++i) {
				TextArea w = lines[i];
				if(w != null) {
					String label = choices.getLabel(i);
					String value = choices.getValue(i);
					// A missing label or value becomes empty, so concatenation never produces the
					// text "null".
					label = (label != null) ? label : "";
					value = (value != null) ? value : "";
					String text = label + value;
					w.setText(localize(text));
					w.setAlpha(255);
					w.setEnabled(true);

					int lw = w.getMaxWidth();
					int lh = w.getMaxHeight();
					if(lw > maxWidth) {
						maxWidth = lw;
					}
					height += lh;
					if(i > 0 && lh > 0) {
						// 選択肢の表示行間スペース
						height += 14;
					}
				}
			}

			caption = choices.getTitle();
			// Reuses the current origin, so the new line heights and caption reposition the cursor
			// and arrow.
			layout(originX, originY);
			setVisible(true);

			return true;
		}

		return false;
	}

	public boolean initialize(Texture singleTex, int swizzleType)
	{
		// The origin is read before release. The TextAreas are created at it but parked at vh+100
		// until layout moves them.
		final int ox = originX;
		final int oy = originY;
		int vw = EngineCore.viewport.getLogicalWidth();
		int vh = EngineCore.viewport.getLogicalHeight();

		release();
		lines = new TextArea[4];
		for(int i = 0; i < lines.length; ++i) {
			lines[i] = new TextArea(14*2, ox, oy, vw-(30+33)-14*2, vh);
			lines[i].setLineHeight(14);
			lines[i].setPosition(0, vh+100); // 起動時はテキストエリアを非表示にしておく
			lines[i].setBufferSize(swizzleType);
		}

		// With a texture, both sprites clip regions of it; without one, they are translucent white
		// rectangles of the same sizes.
		if(singleTex != null) {
			cursor = new Sprite();
			cursor.initTexture(singleTex, swizzleType);
			cursor.setClip(3, 44, 16, 4);
			cursor.setSize(vw+20, 4);
			arrow = new Sprite();
			arrow.initTexture(singleTex, swizzleType);
			arrow.setClip(22, 1, 38, 37);
			arrow.setOffset(vw+10, 0);
		}
		else {
			cursor = new Sprite();
			cursor.initSize(vw+20, 4, swizzleType);
			cursor.setColor(255, 255, 255, 160);
			arrow = new Sprite();
			arrow.initSize(38, 37, swizzleType);
			arrow.setColor(255, 255, 255, 160);
			arrow.setOffset(vw+10, 0);
		}

		return true;
	}

	public void clearChoices()
	{
		selectedIndex = -1;
		height = 0;
		maxWidth = 0;
		caption = null;

		if(lines != null) {
			int num = lines.length;
			for(int i = 0; i < num; ++i) {
				if(lines[i] != null) {
					lines[i].clearText();
				}
			}
		}

		if(cursor != null) {
			cursor.setOffset(Integer.MAX_VALUE, 0);
		}

		if(arrow != null) {
			arrow.setOffset(Integer.MAX_VALUE, 0);
		}

		setVisible(false);
	}

	public boolean hasCaption()
	{
		return (caption != null && caption.length() > 0);
	}

	public boolean speakCaption()
	{
		// The caption plays as a voice only when it is non-empty and the saved footer's flagTwo is
		// set. The result reports whether it played.
		if(hasCaption() && SysSaveData.getInstance().footer.flagTwo) {
			EngineCore.soundManager.setPlayKindFlag(4, 8);
			EngineCore.soundManager.playVoice(caption);
			return true;
		}
		return false;
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	public int getHighlightIndex()
	{
		return highlightIndex;
	}

	public int getOriginX()
	{
		return originX;
	}

	public int getOriginY()
	{
		return originY;
	}

	public int getMaxWidth()
	{
		return maxWidth;
	}

	public int getHeight()
	{
		return height;
	}
}
