/*
 * Reusable Runnable that deletes one GL buffer and then returns itself to a pool. Once setup has
 * supplied the context, id and pool, run deletes the buffer only when the id is non-zero and
 * EngineCore.gl still equals that context. It then pushes the task onto the pool if it is not
 * already there and clears its fields.
 */
package jp.co.sellenix.androidlib.graphics;

import android.opengl.GLES11;

import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.EngineCore;

final class BufferDeleteTask implements Runnable {

	/**
	 * One-element scratch array shared by every task, so it is locked while in use.
	 */
	private static int names[] = new int[1];

	private void clear() {
		this.id = 0;
		this.gl = null;
		this.pool = null;
	}

	public void setup(GL10 gl, int id, Stack pool) {
		this.id = id;
		this.gl = gl;
		this.pool = pool;
	}

	@Override
	public void run() {

		if (BufferDeleteTask.this.id != 0
				&& EngineCore.gl == BufferDeleteTask.this.gl) {
			synchronized (BufferDeleteTask.names) {
				BufferDeleteTask.names[0] = BufferDeleteTask.this.id;
				GLES11.glDeleteBuffers(1, BufferDeleteTask.names, 0);
			}
		}

		if (BufferDeleteTask.this.pool != null) {
			synchronized (BufferDeleteTask.this.pool) {
				if (!BufferDeleteTask.this.pool
						.contains(BufferDeleteTask.this)) {
					BufferDeleteTask.this.pool.push(BufferDeleteTask.this);
				}
				BufferDeleteTask.this.clear();
			}
		}
		BufferDeleteTask.this.clear();
		return;
	}

	int id = 0;
	GL10 gl = null;
	Stack pool = null;

	public BufferDeleteTask() {
		this.clear();
	}
}
