/*
 * Owns per-buffer CG state: one SaveRecord per buffer and two texture and sprite slots per record,
 * sized once from AdvEngine.getCgBufferCount, with status flags, a SaveState, a byte buffer and a
 * WaitState. reset returns flags, records and buffer to their start values and frees every texture
 * and sprite. hideImages only disables the sprites and keeps them.
 */
package jp.co.sellenix.advsys;

import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

class RenderBuffers {
	final AdvEngine owner;
	public boolean loading;
	public boolean ready;
	public boolean paused;
	public boolean needsRedraw;
	public boolean released;
	public SaveState table;
	public SaveRecord[] slots;
	public Texture[] textures;
	public Sprite[] images;
	public int selected;
	public byte[] buffer;
	public int bufferSize;
	public WaitState timer;
	
	public RenderBuffers(AdvEngine parent) {
		owner = parent;
		loading = false;
		ready = false;
		table = new SaveState();
		slots = null;
		textures = null;
		images = null;
		selected = 0;
		buffer = null;
		bufferSize = 0;
		table.reset();
		// Array sizes are fixed here; reset and releaseTextures clear contents but keep the
		// arrays.
		int slotCount = AdvEngine.getCgBufferCount();
		slots = new SaveRecord[slotCount];
		for (int i = 0; i < slotCount; ++i) {
			slots[i] = new SaveRecord();
		}
		int textureCount = slotCount * 2;
		textures = new Texture[textureCount];
		images = new Sprite[textureCount];
		for (int i = 0; i < textureCount; ++i) {
			textures[i] = null;
			images[i] = null;
		}
		timer = new WaitState();
		timer.reset();
		reset();
	}
	
	public void reset() {
		loading = false;
		ready = false;
		paused = false;
		needsRedraw = false;
		released = false;
		table.reset();
		SaveRecord urec;
		if (slots != null) {
			int slotCount = slots.length;
			for (int i = 0; i < slotCount; ++i) {
				if (slots[i] != null) {
					urec = slots[i];
					// Each record takes its slot index as its version before being cleared.
					urec.setVersion(i);
					urec.resetFirst();
					urec.clear();
				}
			}
		}
		selected = 0;
		buffer = null;
		bufferSize = 0;
		releaseTextures();
	}
	
	
	public void hideImages() {
		if (images != null) {
			int imageCount = images.length;
			for (int i = 0; i < imageCount; ++i) {
				if (images[i] != null) {
					images[i].setEnabled(false);
				}
			}
		}
	}
	
	public void releaseTextures() {
		if (images != null) {
			int imageCount = images.length;
			for (int i = 0; i < imageCount; ++i) {
				if (images[i] != null) {
					images[i].destroy();
				}
				// Slots end null, so calling this again releases nothing twice.
				images[i] = null;
			}
		}
		if (textures != null) {
			int textureCount = textures.length;
			for (int i = 0; i < textureCount; ++i) {
				if (textures[i] != null) {
					textures[i].release();
				}
				textures[i] = null;
			}
		}
	}
}
