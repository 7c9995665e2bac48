/*
 * Plain holder that describes a slice of a ByteBuffer by offset and length and is tied to an
 * owning AudioManager; every field but the owner is public, mutable and unchecked.
 */
package jp.co.sellenix.androidlib.sound;

import java.nio.ByteBuffer;

// ================================================================
// Buffer management
// ================================================================

class BufferChunk {
    public BufferChunk(final AudioManager audioManager, ByteBuffer buffer, int offset, int length) {
        this.owner = audioManager;
        this.buffer = buffer;
        this.offset = offset;
        this.length = length;
    }
    
    final AudioManager owner;
    public ByteBuffer buffer;
    public int offset;
    public int length;
}
