/*
 * Moves a cursor sprite between registered screen points. selectPoint turns each change of
 * selection into an action code for onTouchEvent, which shows, places or hides the sprite; for a
 * move between distinct points it also starts two LinearAnimators, one for x and one for y.
 * update, called each frame, then feeds the animators' values into the sprite until both finish.
 * loadCursor must run before addPoint, onTouchEvent or update, since they use the texture or
 * sprite it creates, and drawCursor attaches the sprite once the texture is ready.
 */
package jp.co.sellenix.androidlib.util;

import android.graphics.Point;

import java.util.ArrayList;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

public class PointerSelector
{
    /**
     * Raw list of android.graphics.Point, each already shifted by half the cursor size.
     */
    private ArrayList points = null;
    private LinearAnimator[] axes =
        new LinearAnimator[2];

    /**
     * False while a move animation is pending; update sets it back to true when both axes finish.
     */
    private boolean dragActive = true;

    private Texture cursorTexture = null;
    private Sprite cursorSprite = null;

    private int pendingIndex = 0;
    private int currentIndex = -1;


    /// コンストラクタ
    public PointerSelector()
    {
            points = new ArrayList();

            dragActive = true;
            axes[0] = new LinearAnimator();
            axes[1] = new LinearAnimator();
    }


    /// ポイントを追加
    public int addPoint(int x, int y)
    {
        if (points == null)
        {
            return -1;
        }

        // Storing the top-left corner centres the cursor on (x, y), using the size of the texture
        // from loadCursor. The returned value is the index that selectPoint expects.
        points.add(new Point(x - cursorTexture.getWidth() / 2,
                             y - cursorTexture.getHeight() / 2));
        return points.size() - 1;
    }

    /// リソースをロード
    public void loadCursor()
    {
        // release empties the point list and drops the previous sprite and texture, so points
        // added before this call are lost.
        release();

        if (cursorTexture == null)
        {
            cursorTexture = new Texture();
        }
        cursorTexture.load("grp/cursor.png");

        if (cursorSprite == null)
        {
            cursorSprite = new Sprite();
        }
    }


    /// カーソルスプライトをドローチェインに追加
    public boolean drawCursor(int layer)
    {
        // Returns false until the texture exists and reports ready, letting callers retry on a
        // later frame.
        if (cursorTexture == null || cursorSprite == null || !cursorTexture.isReady())
        {
            return false;
        }

        // スプライトをテクスチャに紐づけて表示設定・配置
        cursorSprite.initTexture(cursorTexture,layer);
        cursorSprite.setOffset(0, 0);
        cursorSprite.setFrameSize(cursorTexture.getWidth(), cursorTexture.getHeight());

        pendingIndex = 0;

        return true;
    }


    /// タッチハンドラ
    public boolean onTouchEvent(int action, int fromx, int fromy, int tox, int toy)
    {
        boolean result = false;
        switch (action)
        {
            // Codes used here: 2 and 4 show the sprite at (fromx, fromy), 3 also animates toward
            // (tox, toy), and any other code, such as the 1 sent by selectPoint and clearPoints,
            // hides it.
            case 2:
                {
                    // タッチ開始
                    cursorSprite.setOffset(fromx, fromy);
                    cursorSprite.setAlpha(255);
                    cursorSprite.setEnabled(true);
                }
                break;

            // move
            case 3:
                {
                    // タッチ移動
                    cursorSprite.setOffset(fromx, fromy);
                    cursorSprite.setAlpha(255);
                    cursorSprite.setEnabled(true);

                    // Only a real change of position starts the animation; equal points fall
                    // through and return true.
                    if (fromx != tox || fromy != toy)
                    {
                        // 現在値をアニメータにリセット

                        axes[0].reset();
                        axes[1].reset();

                        // 位置が変化する場合には、アニメの対象になる
                        axes[0].setup(
                            fromx, tox,
                            EngineCore.toFrameCount(125));
                        // Both axes get the frame count for 125 ms, so x and y reach the target
                        // together.
                        axes[1].setup(
                            fromy, toy,
                            EngineCore.toFrameCount(125));

                        // アニメーション開始
                        axes[0].start();
                        axes[1].start();
                        // Returning false leaves dragActive false in selectPoint, which lets
                        // update drive the sprite until the animators finish.
                        return result;
                    }
                }
                break;

            // up
            case 4:
                {
                    // タッチ終了
                    cursorSprite.setOffset(fromx, fromy);
                    cursorSprite.setAlpha(255);
                    cursorSprite.setEnabled(true);
                }
                break;

            default:
                {
                    cursorSprite.setEnabled(false);
                }
                break;
        }

        return true;
    }


    /// リソースを解放
    public void release()
    {
        clearPoints();

        if (cursorSprite != null)
        {
            cursorSprite.close();
        }

        if (cursorTexture != null)
        {
            cursorTexture.release();
        }

        cursorSprite = null;
        cursorTexture = null;
    }


    /// カーソルをポイントに移動
    public final void selectPoint(int index)
    {
        // Reselecting the current index does nothing, and an index past the end is logged and
        // ignored.
        if (points == null || currentIndex == index)
        {
            // カーソルと同じポイント
            return;
        }

        if (index > points.size() - 1)
        {
            LogUtil.error("インデックスを超えてるよ [" + index + "]");
            return;
        }

        // -1 deselects and hides the cursor. Coming from no selection shows the cursor at the
        // target without animation; otherwise it animates from the old point to the new one.
        if (index == -1)
        {
            if (currentIndex != -1)
            {
                // 離れる

                Point point = (Point)points.get(currentIndex);
                dragActive = onTouchEvent(
                    1,
                    point.x, point.y,
                    0, 0);
            }
        }
        else if (currentIndex == -1)
        {
            // くる

            Point point = (Point)points.get(index);
            dragActive = onTouchEvent(
                4,
                point.x, point.y,
                0, 0);
        }
        else
        {
            // 現在のインデックス位置から、目的のインデックス位置に移動

            Point fromPoint = (Point)points.get(currentIndex);
            Point toPoint = (Point)points.get(index);

            dragActive = onTouchEvent(
                3,
                fromPoint.x, fromPoint.y,
                toPoint.x, toPoint.y);
        }

        // Recorded only after onTouchEvent, because the branches above read the previous index.
        currentIndex = index;
    }


    /// クリア
    public void clearPoints()
    {
        // Hides the cursor first, while the selected point is still in the list.
        if (currentIndex != -1)
        {
            // 離れる
            Point point = (Point)points.get(currentIndex);
            onTouchEvent(
                1,
                point.x, point.y,
                0, 0);
        }

        if (points != null)
        {
            int i, n = points.size();
            for (i=0; i<n; i++)
            {
                Point e = (Point)points.get(i);
                // もう何もしなくてよいわけだが
            }

            points.clear();
        }

        pendingIndex = 0;
        currentIndex = -1;
    }


    /// 必ず行う更新
    public void update()
    {
        if (currentIndex == -1)
        {
            // カーソルは非表示にする
            cursorSprite.setEnabled(false);
        }
        else
        {
            // ドラッグは処理終わった？
            if (!dragActive)
            {
                // While either axis runs, the sprite takes the animators' next values; dragActive
                // returns to true only once both report finished.
                if (axes[0].isRunning() || axes[1].isRunning())
                {
                    // アニメする

                    cursorSprite.setOffset(
                        axes[0].nextValue(),
                        axes[1].nextValue());
                }
                else if (axes[0].isFinished() && axes[1].isFinished())
                {
                    // アニメ完了

                    dragActive = true;
                }
            }
        }
    }

}
