/*
 * Keeps the scroll position of one CG sprite and clamps it to limits computed from the texture
 * size, the screen size and the image's origin offset. bindSprite or setOrigin must run first,
 * since the moves write through the bound sprite. onDrag turns the difference from the last touch
 * into a scaled step, and scrollBy steps vertically for auto scrolling. Both pass the resulting
 * position to the sprite's setSize.
 */
package jp.co.sellenix.grisaia.gallery;

import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.util.LogUtil;

//CGビュー画像のスクロール関連を管理するクラス
class CgScroller {

	// 画像を描画するスプライト
	Sprite sprite;
	// 画面の原点位置
	int originX, originY;
	// テクスチャのサイズ
	int textureWidth, textureHeight;
	// スプライトの位置
	float posX, posY;
	// スクロール範囲の端
	int minX, minY;
	// 画面のサイズ
	int screenWidth, screenHeight;
	// 左方向と上方向に移動するフラグ
	boolean invertX, invertY;
	
	/**
	 * Last value passed to onDrag. clearTouch, scrollBy and rebinding set it back to 0, so the
	 * next drag step is measured from 0.
	 */
	float lastTouchX;
	float lastTouchY;

	final CgViewer owner;
	
	public CgScroller(CgViewer owner)
	{
		this.owner = owner;
		sprite = null;
		
		reset();
	}

	public void resetScroll() {
		posY = -originY;
		
	    sprite.setSize( (int)posX , (int)posY);
	}
	// スクロール処理
	public void onDrag(float touchX, float touchY)
	{
		LogUtil.error("pos x :" + touchX + " y :" + touchY );
		
		final float factor = 0.8f;
							   
		// Example: after clearTouch, onDrag(0, -20) gives normY = -16. With originY 0, a texture
		// 1000 high and a 480 screen, minY is -520, so each such call moves posY by 16 until a
		// step would pass -520, and that step is undone.
		final float normX = (touchX-lastTouchX)*factor;
		final float normY = (touchY-lastTouchY)*factor;

		// 移動量の範囲判定
		if( (normX>100.0f && normX<-100.0f) || (normY>100.0f && normY<-100.0f) )return;
		
		if (invertX) {
	        //左方向に移動
	        posX -= normX;
	        //範囲外の場合戻す
	        if (posX > minX) {
	          posX += normX;
	        }
	        //左端を越えた場合に戻す
	        if (0 < posX) {
	          posX += normX;
	        }
	     } else {
	       //右方向に移動
	       posX += normX;
	       //範囲外の場合戻す
	       if (posX > originX) {
	          posX -= normX;
	        }
	        //右端を超た場合に戻す
	       if (minX > posX) {
	          posX -= normX;
	        }
	    }
		if (invertY) {
			// 上方向に移動 (Posを-Posで利用しているので反転)
			posY -= normY;
			// 範囲外の場合戻す
			if (posY > minY) 
			{
				posY += normY;
			}
			// 下端を超えた場合に戻す
			if (0 < posY) {
				posY += normY;
			}
		} else {
			// 下方向に移動
			posY += normY;
			// 範囲外の場合に戻す
			if (posY > -originY) {
				posY -= normY;
			}
			// 上端を超えた場合に戻す
	       if (minY > posY) {
	          posY -= normY;
	        }
	    }
	    sprite.setSize( (int)posX , (int)posY);

	    lastTouchX = touchX;
	    lastTouchY = touchY;
	  }
	
	/**
	 * Moves the sprite offset and zeroes the position and touch. It then recomputes the limits
	 * from the stored texture and screen sizes, using the same rules as bindSprite.
	 */
	public void setOrigin( int newX, int newY )
	{
	    sprite.setOffset( newX , newY );
		sprite.resetOffset();
	    originX = newX;
	    originY = newY;
	    invertX = false;
	    invertY = false;
	    posX = 0;
	    posY = 0;
	    minX = 0;
	    minY = 0;
	    lastTouchX = 0.0f;
	    lastTouchY = 0.0f;

	    // 横のスクロール判定
	    if(screenWidth < textureWidth ){
	      minX = -( textureWidth - screenWidth  );
	      // 画面左方向のスクロール量を反転
	      minX -= originX;
	      if ( Math.abs(minX) > Math.abs(textureWidth - screenWidth) ) {
	        minX = textureWidth - screenWidth  ;
	        invertX = true;
	      }
	    }

	    // 縦のスクロール判定
	    if(screenHeight < textureHeight ){
	      minY = -( textureHeight - screenHeight );
	      // 画面上方向のスクロール量を反転
	      minY  -= originY;
	      if ( Math.abs(minY) > Math.abs(textureHeight - screenHeight) ) {
	        minY = textureHeight - screenHeight;
	        invertY = true;
	      }
	    }
	 }
	
	/**
	 * vpW and vpH are stored as the texture size, and twidth and theight as the screen size.
	 * Example: texture height 1000, screen 480 and y 100 give minY = -520 - 100 = -620. Its
	 * magnitude exceeds 520, so minY becomes 520 and invertY is set. An axis no larger than the
	 * screen keeps a limit of 0.
	 */
	public void bindSprite(Sprite sprite, int x, int y, 
			int vpW, int vpH, int twidth, int theight) 
	{
		this.sprite = sprite;
		
		originX = x;
		originY = y;
		
		textureWidth = vpW;
		textureHeight = vpH;

		invertX = false;
		invertY = false;
		
		screenWidth = twidth;
		screenHeight = theight;
		
		posX = 0;
		posY = 0;

		minX = 0;
		minY = 0;

		lastTouchX = 0.0f;
		lastTouchY = 0.0f;
		
		// 横のスクロール判定
		if (screenWidth < vpW) {
			minX = -(vpW - screenWidth );
			// 画面左方向のスクロール量を反転
			minX -= originX;
			if (Math.abs(minX) > Math.abs(vpW - screenWidth ))
			{
				minX = vpW - screenWidth;
				invertX = true;
			}
		}
		
		// 縦のスクロール判定
		if (screenHeight < vpH) {
			minY = -(vpH - screenHeight);
			minY -= originY;
			if (Math.abs(minY) > Math.abs(vpH - screenHeight )) {
					minY = vpH - screenHeight ;
					invertY = true;
				}
		}
	}
	
	/**
	 * Example: with originY -300, repeated scrollBy(6) walks posY through 0, 6, ... 300. The step
	 * to 306 is undone and true is returned. No lower limit is applied here.
	 */
	public boolean scrollBy(int amount) {
		boolean isOuterRage = false;
			posY += amount;
			if (posY > -originY) {
				posY -= amount;
				isOuterRage = true;
			}
		sprite.setSize( (int)posX, (int)posY );
		
		lastTouchX = 0;
		lastTouchY = 0;
		return isOuterRage;
	}

	// 位置とサイズのリセット
	public void reset()
	{
		originX = 0;
		originY = 0;
		textureWidth = 0;
		textureHeight = 0;
		posX = 0;
		posY = 0;
		lastTouchX = 0.0f;
		lastTouchY = 0.0f;			
	} 

	public void resetPosition()
	{
		LogUtil.error("call resetPos");
        sprite.resetOffset();
	}
	public void clearTouch()
	{
		lastTouchX = 0.0f;
		lastTouchY = 0.0f;
	}
}
