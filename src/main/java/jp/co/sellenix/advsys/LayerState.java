/*
 * Holds one image layer's display state (transform, opacity, blending, colour and the attached
 * texture or sprite surface) and saves or restores it through a SaveDataStream. write and read
 * must agree field for field, and both branch on the stream version. Version 5 and later add
 * position, flip and colour fields. Version 4 and later store scale as a float, while earlier
 * versions store it as a truncated int. Version 2 and later append the frame index and a surface
 * flag. Each block reserves sizeFor(version) bytes, and write returns that size whatever it
 * actually wrote.
 */
package jp.co.sellenix.advsys;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

class LayerState {
    // 以下、IMG状態の保持用変数
    String   title;
    boolean  visible;
    int   originX;
    int   originY;
    int   offsetX;
    int   offsetY;
    float   scale;
    int   rotation;
    int   posX;
    int   posY;
    int   zOrder;
    int   opacity;
    int   srcBlend;
    int   dstBlend;
    int   blendMode;
    int   frameIndex;
	boolean   flipped;	// サーフェス反転
	int   colorR;	// 色
	int   colorG;	// 色
	int   colorB;	// 色
	int   colorA;	// 色

    Texture texture = null;

    Sprite surface = null;

    boolean  usesSurface;

    /**
     * Reserved block size, rounded up to a multiple of 256. Only version 5 (4 < version <= 5) uses
     * 512-300 = 212, which rounds to 256; every other version uses 512-80 = 432, which rounds to
     * 512.
     */
    public static int sizeFor(int version) {
    	int minimumSize = 512-80;
    	if (4 < version && version <= 5) minimumSize = 512-300;
        // 256byte単位に切り上げる
        int streamsize = (minimumSize + (255)) & ~(255);
        
        return streamsize;
    }

    /**
     * Writes nothing when the output stream is null but still returns the reserved size. An
     * IOException stops writing midway, its stack trace is printed only in debug mode, and the
     * same size is returned.
     */
    public int write(SaveDataStream dataStream) {
		DataOutputStream dos = dataStream.output;
		final int version = dataStream.version;
		final int size = sizeFor(version);
    	
    	if( dos != null ){
            try {
				// title
            	dos.writeUTF( (this.title) == null ? "" : this.title );

				// The field order in each branch must match the matching branch of read exactly,
				// or every later field in the stream shifts.
				if (version >= 5) {
					// visible
					dos.writeInt( this.visible ? 1 : 0 );
					// opacity
					dos.writeInt( this.opacity );
					// originX
					dos.writeInt( this.originX );
					// originY
					dos.writeInt( this.originY );
					// offsetX
					dos.writeInt( this.offsetX );
					// offsetY
					dos.writeInt( this.offsetY );
					// scale
					dos.writeFloat( this.scale );		// 浮動小数点
					// rotation
					dos.writeInt( this.rotation );
					// posX: 5 or later
					dos.writeInt( this.posX );
					// posY: 5 or later
					dos.writeInt( this.posY );
					// zOrder
					dos.writeInt( this.zOrder );
					// srcBlend
					dos.writeInt( this.srcBlend );
					// dstBlend
					dos.writeInt( this.dstBlend );
					// blendMode
					dos.writeInt( this.blendMode );
					// flipped (surface).
					dos.writeInt( this.flipped ? 1 : 0 );
					// colorR.
					dos.writeInt( this.colorR );
					// colorG.
					dos.writeInt( this.colorG );
					// colorB.
					dos.writeInt( this.colorB );
					// colorA.
					dos.writeInt( this.colorA );
				} else if (version >= 4) {
					// visible
					dos.writeInt( this.visible ? 1 : 0 );
					// opacity
					dos.writeInt( this.opacity );
					// originX
					dos.writeInt( this.originX );
					// originY
					dos.writeInt( this.originY );
					// offsetX
					dos.writeInt( this.offsetX );
					// offsetY
					dos.writeInt( this.offsetY );
					// scale
					dos.writeFloat( this.scale );		// 浮動小数点
					// rotation
					dos.writeInt( this.rotation );
					// zOrder
					dos.writeInt( this.zOrder );
					// srcBlend
					dos.writeInt( this.srcBlend );
					// dstBlend : 4 or later
					dos.writeInt( this.dstBlend );
					// blendMode
					dos.writeInt( this.blendMode );

				} else {
					// visible
					dos.writeInt( this.visible ? 1 : 0 );
					// opacity
					dos.writeInt( this.opacity );
					// originX
					dos.writeInt( this.originX );
					// originY
					dos.writeInt( this.originY );
					// offsetX
					dos.writeInt( this.offsetX );
					// offsetY
					dos.writeInt( this.offsetY );
					// scale
					dos.writeInt( (int)this.scale );	// 整数部分のみ
					// rotation
					dos.writeInt( this.rotation );
					// zOrder
					dos.writeInt( this.zOrder );
					// srcBlend
					dos.writeInt( this.srcBlend );
					// dstBlend
					dos.writeInt( this.dstBlend );
					// blendMode
					dos.writeInt( this.blendMode );
				}
            	
				// frameIndex
				if (version >= 2) {
					// Written after the version-specific block, in the same position that read
					// expects them.
					dos.writeInt( this.frameIndex );
					// Recomputes usesSurface before saving, so the saved flag reflects the current
					// attachments and not a value loaded earlier. It is true only when there is no
					// texture but a surface exists.
					this.usesSurface = (this.texture == null && this.surface != null);
					dos.writeInt( this.usesSurface ? 1 : 0 );
				}
			} catch (IOException e) {
				if( EngineCore.debugMode ) e.printStackTrace();
			}
    	}
		
		return size;
	}

    /**
     * Defaults are fully opaque at 255, scale 100, dstBlend -1 and blendMode DEFAULT. Texture and
     * surface references are dropped without calling release on them; release is the method that
     * frees them.
     */
    void reset() {
        title = null;
        visible = false;
        opacity = 255;
        originX = 0;
        originY = 0;
        offsetX = 0;
        offsetY = 0;
		blendMode = BlendModes.DEFAULT;	// ブレンドモード
        scale = 100;
        rotation = 0;
        srcBlend = 0;
        zOrder = 0;
        dstBlend = -1;
        texture = null;
        surface = null;
        frameIndex = 0;
        usesSurface = false;
        posX = 0;
        posY = 0;
        flipped = false;
        colorR = 0;
        colorG = 0;
        colorB = 0;
        colorA = 0;
    }

    /**
     * Frees whichever of surface and texture is present and clears both references, so a second
     * call does nothing.
     */
    void release() {
    	if(surface != null) surface.release();
    	if(texture != null) texture.release();
    	surface = null;
    	texture = null;
    }

	/**
	 * Reads fields in the order write emits them for the stream's version, and dataStream.input
	 * must be non-null. It returns true on success and false on IOException, in which case the
	 * fields read so far keep their new values.
	 */
	public boolean read(SaveDataStream dataStream) {
		DataInputStream dis = dataStream.input;
		final int version = dataStream.version;
    	
		try {
	    	// title
	    	this.title = dis.readUTF();
	    	if( this.title.length() <=0 ) this.title = null;

			// Version 5 follows the version 4 order, with posX and posY inserted after rotation,
			// and flipped plus colorR to colorA appended after blendMode. Versions below 4 read
			// scale as an int widened to float, so any fraction saved earlier is gone.
			if (version >= 5) {
		    	// visible
		    	this.visible = dis.readInt() != 0;
		    	// opacity
		    	this.opacity = dis.readInt();
		    	// originX
		    	this.originX = dis.readInt();
		    	// originY
		    	this.originY = dis.readInt();
		    	// offsetX
		    	this.offsetX = dis.readInt();
		    	// offsetY
		    	this.offsetY = dis.readInt();
		    	// scale
		    	this.scale = dis.readFloat();		// 浮動小数点
		    	// rotation
		    	this.rotation = dis.readInt();
		    	// posX: 5 or later
		    	this.posX = dis.readInt();
		    	// posY: 5 or later
		    	this.posY = dis.readInt();
		    	// zOrder
		    	this.zOrder = dis.readInt();
		    	// srcBlend
		    	this.srcBlend = dis.readInt();
		    	// dstBlend
		        this.dstBlend = dis.readInt();
				// blendMode
				this.blendMode = dis.readInt();
				// flipped
				if (dis.readInt() != 0) { this.flipped = true; } else { this.flipped = false; }
				// colorR
				this.colorR = dis.readInt();
				// colorG
				this.colorG = dis.readInt();
				// colorB
				this.colorB = dis.readInt();
				// colorA
				this.colorA = dis.readInt();
			} else if (version >= 4) {
		    	// visible
		    	this.visible = dis.readInt() != 0;
		    	// opacity
		    	this.opacity = dis.readInt();
		    	// originX
		    	this.originX = dis.readInt();
		    	// originY
		    	this.originY = dis.readInt();
		    	// offsetX
		    	this.offsetX = dis.readInt();
		    	// offsetY
		    	this.offsetY = dis.readInt();
		    	// scale
		    	this.scale = dis.readFloat();		// 浮動小数点
		    	// rotation
		    	this.rotation = dis.readInt();
		    	// zOrder
		    	this.zOrder = dis.readInt();
		    	// srcBlend
		    	this.srcBlend = dis.readInt();
		    	// dstBlend
		        this.dstBlend = dis.readInt();
				// blendMode
				this.blendMode = dis.readInt();
			} else {
		    	// visible
		    	this.visible = dis.readInt() != 0;
		    	// opacity
		    	this.opacity = dis.readInt();
		    	// originX
		    	this.originX = dis.readInt();
		    	// originY
		    	this.originY = dis.readInt();
		    	// offsetX
		    	this.offsetX = dis.readInt();
		    	// offsetY
		    	this.offsetY = dis.readInt();
		    	// scale
		    	this.scale = dis.readInt();		// 以前の整数部分のみの読み込み
		    	// rotation
		    	this.rotation = dis.readInt();
		    	// zOrder
		    	this.zOrder = dis.readInt();
		    	// srcBlend
		    	this.srcBlend = dis.readInt();
		    	// dstBlend
		        this.dstBlend = dis.readInt();
				// blendMode
				this.blendMode = dis.readInt();
			}

			// frameIndex
			if (version >= 2) {
			    // Streams below version 2 lack these two ints, so frameIndex and usesSurface keep
			    // their prior values.
			    this.frameIndex = dis.readInt();
			    this.usesSurface = dis.readInt() != 0;
			}
			return true;
		} catch (IOException e) {
			if( EngineCore.debugMode ) e.printStackTrace();
		}
		
		return false;
	}

}
