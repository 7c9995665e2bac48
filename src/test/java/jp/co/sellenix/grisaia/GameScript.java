package jp.co.sellenix.grisaia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * A script in the format ChunkReader and VirtualMachine read: the header, one label (0, the code's
 * start, for far calls) and the code.
 */
final class GameScript {
	private final ByteArrayOutputStream code = new ByteArrayOutputStream();

	/**
	 * A command: its arguments in the order the engine's hook takes them (pushed last to first,
	 * as the VM pops the first one first), then the opcode. Arguments are Integer or String.
	 */
	GameScript op(int opcode, Object... args) {
		for (int i = args.length - 1; i >= 0; i--) {
			if (args[i] instanceof String) {
				byte[] b = ((String) args[i]).getBytes(Charset.forName("MS932"));
				code.write(0xF0);
				be(3 + b.length, 2);
				code.write(2);
				be(b.length, 2);
				code.write(b, 0, b.length);
			} else {
				code.write(0xF0);
				be(5, 2);
				code.write(1);
				be((Integer) args[i], 4);
			}
		}
		code.write(opcode);
		return this;
	}

	/** A page: save point, MSGSTART, the text on layer 1 (id is its read flag), MSGWAITBUTTON. */
	GameScript page(int id, String text) {
		code.write(0xF1);
		be(4, 2);
		be(id, 4);
		return op(0x11).op(0x10, 1, id, "", text).op(0x12);
	}

	void write(GameFiles files, String path) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 0, 20, 0, 1, 0, 0, 0, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		code.writeTo(out);
		files.write(path, out.toByteArray());
	}

	private void be(int v, int bytes) {
		for (int i = bytes - 1; i >= 0; i--) {
			code.write(v >>> (8 * i));
		}
	}
}
