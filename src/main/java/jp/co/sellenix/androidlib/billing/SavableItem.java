/*
 * An abstract base for items that BillItemStore saves and loads as binary. Each item carries a tag
 * (the product ID) and a management mode, and subclasses supply the type number and the stream
 * reading and writing.
 */
package jp.co.sellenix.androidlib.billing;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * BillItemStore がバイナリとして保存・読み込みする項目の基底クラス
 */
public abstract class SavableItem {
	/**
	 * タグ (商品ID)
	 */
	public String tag = new String();

	/**
	 * 管理方法
	 */
	public ManagementMode mode = ManagementMode.UNMANAGED;

	/**
	 * 保存データの先頭に書く型番号
	 */
	public abstract int getTypeId();

	public void setTag(String _tag) {
		tag = _tag;
	}

	public abstract boolean readFrom(DataInputStream dataIn, int typeId);

	public abstract boolean writeTo(DataOutputStream dataOut);

	/**
	 * After a reset the tag is empty, so isEmpty returns true.
	 */
	public void reset() {
		tag = "";
		mode = ManagementMode.UNMANAGED;
	}

	/**
	 * A null tag counts as empty, the same as a zero-length one.
	 */
	public boolean isEmpty() {
		return (tag == null) || (tag.length() == 0);
	}
}
