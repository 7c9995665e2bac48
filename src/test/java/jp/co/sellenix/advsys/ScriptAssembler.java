package jp.co.sellenix.advsys;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes scripts in the format ChunkReader and VirtualMachine read: a 16-byte header, the label
 * index, then the code. Jumps take code offsets; far calls take label numbers.
 */
public class ScriptAssembler {
	private final ByteArrayOutputStream code = new ByteArrayOutputStream();
	private final Map<String, Integer> labels = new HashMap<String, Integer>();
	private final List<Object[]> fixups = new ArrayList<Object[]>();
	private final List<String> index = new ArrayList<String>();

	/** Marks a code position; exported labels get a label-index entry in order. */
	ScriptAssembler label(String name, boolean exported) {
		labels.put(name, code.size());
		if (exported) {
			index.add(name);
		}
		return this;
	}

	public ScriptAssembler op(int opcode) {
		code.write(opcode);
		return this;
	}

	public ScriptAssembler pushInt(int value) {
		code.write(0xF0);
		writeShort(5);
		code.write(1);
		writeInt(value);
		return this;
	}

	ScriptAssembler pushString(String value) {
		byte[] bytes = value.getBytes(Charset.forName("MS932"));
		code.write(0xF0);
		writeShort(3 + bytes.length);
		code.write(2);
		writeShort(bytes.length);
		code.write(bytes, 0, bytes.length);
		return this;
	}

	/** Pushes the code offset of a label (resolved at build). */
	ScriptAssembler pushLabel(String name) {
		code.write(0xF0);
		writeShort(5);
		code.write(1);
		fixups.add(new Object[] { Integer.valueOf(code.size()), name });
		writeInt(0);
		return this;
	}

	ScriptAssembler pushVar(int index) {
		pushInt(index);
		code.write(0xF0);
		writeShort(1);
		code.write(3);
		return this;
	}

	ScriptAssembler pushGlobal(int index) {
		pushInt(index);
		code.write(0xF0);
		writeShort(1);
		code.write(5);
		return this;
	}

	/** Save point with a marker id. */
	ScriptAssembler marker(int id) {
		code.write(0xF1);
		writeShort(4);
		writeInt(id);
		return this;
	}

	public ScriptAssembler setVar(int index, int value) {
		return pushInt(value).pushInt(index).pushInt(3).op(0xA2);
	}

	ScriptAssembler setGlobal(int index, int value) {
		return pushInt(value).pushInt(index).pushInt(5).op(0xA2);
	}

	/** A page: save point, MSGSTART, MSG, MSGWAITBUTTON. */
	public ScriptAssembler page(int marker, int id, String name, String text) {
		marker(marker).op(0x11);
		pushString(text).pushString(name).pushInt(id).pushInt(1).op(0x10);
		return op(0x12);
	}

	ScriptAssembler jump(String label) {
		return pushLabel(label).op(0x0D);
	}

	/** Jumps when the value on the stack is 0. */
	ScriptAssembler jumpIfZero(String label) {
		return pushLabel(label).op(0xA3);
	}

	ScriptAssembler farCall(String script, int label) {
		return pushInt(label).pushString(script).op(0x09);
	}

	ScriptAssembler farJump(String script, int label) {
		return pushInt(label).pushString(script).op(0x0E);
	}

	/** MSGSEL: the picked item's number goes to variable; no default item (-1). */
	ScriptAssembler choice(int variable, int[] ids, String[] texts) {
		for (int i = texts.length - 1; i >= 0; i--) {
			pushString(texts[i]).pushInt(ids[i]);
		}
		return pushInt(texts.length).pushInt(-1).pushInt(variable).op(0x1F);
	}

	public byte[] build() {
		byte[] body = code.toByteArray();
		for (Object[] fixup : fixups) {
			int at = ((Integer) fixup[0]).intValue();
			int target = labels.get((String) fixup[1]).intValue();
			putInt(body, at, target);
		}
		int dataStart = 16 + 4 * index.size();
		byte[] out = new byte[dataStart + body.length];
		out[0] = (byte) (dataStart >> 8);
		out[1] = (byte) dataStart;
		out[2] = (byte) (index.size() >> 8);
		out[3] = (byte) index.size();
		putInt(out, 4, 16);
		putInt(out, 8, 0);
		for (int i = 0; i < index.size(); i++) {
			putInt(out, 16 + 4 * i, labels.get(index.get(i)).intValue());
		}
		System.arraycopy(body, 0, out, dataStart, body.length);
		return out;
	}

	private void writeShort(int v) {
		code.write(v >> 8);
		code.write(v);
	}

	private void writeInt(int v) {
		code.write(v >>> 24);
		code.write(v >>> 16);
		code.write(v >>> 8);
		code.write(v);
	}

	private static void putInt(byte[] b, int at, int v) {
		b[at] = (byte) (v >>> 24);
		b[at + 1] = (byte) (v >>> 16);
		b[at + 2] = (byte) (v >>> 8);
		b[at + 3] = (byte) v;
	}
}
