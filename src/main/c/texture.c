/*
 * texture.c: the native image helpers of jp.co.sellenix.androidlib.graphics.Texture (part of
 * libprot). Pixels are 4 bytes each in memory, R, G, B, A, as glTexImage2D(GL_RGBA,
 * GL_UNSIGNED_BYTE) reads them. The ByteBuffer arguments are direct buffers; their position is
 * ignored and data starts at their address.
 */
#include <jni.h>
#include <string.h>

#define RING_SIZE	4096
#define MAX_MATCH	18
#define MIN_MATCH	3

/*
 * A tone curve is a table of 256 bytes applied to R, G and B alike, or of 768 bytes or more
 * holding one 256-byte table each for R, G and B, in that order. Alpha is left as it is.
 */
static int load_curve(JNIEnv *env, jbyteArray table, unsigned char curve[768])
{
	jsize len = table ? (*env)->GetArrayLength(env, table) : 0;

	if (len < 256) {
		return 0;
	}
	if (len >= 768) {
		(*env)->GetByteArrayRegion(env, table, 0, 768, (jbyte *)curve);
	} else {
		(*env)->GetByteArrayRegion(env, table, 0, 256, (jbyte *)curve);
		memcpy(curve + 256, curve, 256);
		memcpy(curve + 512, curve, 256);
	}
	return 1;
}

static void apply_curve(unsigned char *p, jlong len, const unsigned char curve[768])
{
	jlong i;

	for (i = 0; i + 3 < len; i += 4) {
		p[i] = curve[p[i]];
		p[i + 1] = curve[256 + p[i + 1]];
		p[i + 2] = curve[512 + p[i + 2]];
	}
}

static void tone_buffer(JNIEnv *env, jobject buf, jlong len, jbyteArray table)
{
	unsigned char curve[768];
	unsigned char *p = (*env)->GetDirectBufferAddress(env, buf);
	jlong cap = (*env)->GetDirectBufferCapacity(env, buf);

	if (p == NULL || !load_curve(env, table, curve)) {
		return;
	}
	apply_curve(p, len < cap ? len : cap, curve);
}

/*
 * Classic LZSS: a flag byte whose bits, lowest first, say what follows: 1 a literal byte, 0 a
 * two-byte reference b0 b1 to a 4096-byte ring buffer, at ring position b0 | (b1 & 0xF0) << 4,
 * of length (b1 & 0x0F) + 3. The ring starts zeroed and is written from position 4096 - 18.
 * The stream is preceded by the decoded size, 4 bytes little-endian, and decoding stops there.
 */
static jlong lzss_decode(const unsigned char *src, jlong srclen, unsigned char *dst, jlong cap)
{
	unsigned char ring[RING_SIZE];
	unsigned int r = RING_SIZE - MAX_MATCH;
	unsigned int flags = 0;
	jlong in = 4;
	jlong out = 0;
	jlong size;

	if (srclen < 4) {
		return 0;
	}
	size = (jlong)src[0] | (jlong)src[1] << 8 | (jlong)src[2] << 16 | (jlong)src[3] << 24;
	if (size > cap) {
		size = cap;
	}
	memset(ring, 0, sizeof(ring));
	while (out < size) {
		flags >>= 1;
		if ((flags & 0x100) == 0) {
			if (in >= srclen) {
				break;
			}
			flags = src[in++] | 0xFF00;
		}
		if (flags & 1) {
			if (in >= srclen) {
				break;
			}
			dst[out++] = ring[r] = src[in++];
			r = (r + 1) & (RING_SIZE - 1);
		} else {
			unsigned int pos, n, k;

			if (in + 1 >= srclen) {
				break;
			}
			pos = src[in] | (src[in + 1] & 0xF0) << 4;
			n = (src[in + 1] & 0x0F) + MIN_MATCH;
			in += 2;
			for (k = 0; k < n && out < size; ++k) {
				dst[out++] = ring[r] = ring[(pos + k) & (RING_SIZE - 1)];
				r = (r + 1) & (RING_SIZE - 1);
			}
		}
	}
	return out;
}

/*
 * Plain LZ77 over the output itself, decoded in place: the compressed bytes lie at the tail of
 * the buffer, from offset start to the end, and the output is written from the buffer's start.
 * A flag byte's bits, lowest first, say what follows: 1 a literal byte, 0 a two-byte match b0 b1
 * copying (b1 & 0x0F) + 3 bytes from distance (b0 | (b1 & 0xF0) << 4) + 1 back in the output.
 * Decoding ends with the input, or where the output would overwrite input not yet read.
 */
static jlong lz77_decode(unsigned char *buf, jlong start, jlong cap)
{
	unsigned int flags = 0;
	jlong in = start;
	jlong out = 0;

	while (in < cap) {
		flags >>= 1;
		if ((flags & 0x100) == 0) {
			flags = buf[in++] | 0xFF00;
			if (in >= cap) {
				break;
			}
		}
		if (flags & 1) {
			buf[out++] = buf[in++];
		} else {
			jlong dist, n;

			if (in + 1 >= cap) {
				break;
			}
			dist = (buf[in] | (buf[in + 1] & 0xF0) << 4) + 1;
			n = (buf[in + 1] & 0x0F) + MIN_MATCH;
			in += 2;
			if (dist > out || out + n > in) {
				break;
			}
			for (; n > 0; --n, ++out) {
				buf[out] = buf[out - dist];
			}
		}
	}
	return out;
}

static void delzss(JNIEnv *env, jobject mapBuf, jbyteArray src, jbyteArray table)
{
	unsigned char *dst = (*env)->GetDirectBufferAddress(env, mapBuf);
	jlong cap = (*env)->GetDirectBufferCapacity(env, mapBuf);
	jsize srclen = (*env)->GetArrayLength(env, src);
	unsigned char *s;
	jlong out;

	if (dst == NULL) {
		return;
	}
	s = (*env)->GetPrimitiveArrayCritical(env, src, NULL);
	if (s == NULL) {
		return;
	}
	out = lzss_decode(s, srclen, dst, cap);
	(*env)->ReleasePrimitiveArrayCritical(env, src, s, JNI_ABORT);
	if (table != NULL) {
		tone_buffer(env, mapBuf, out, table);
	}
}

static void delz77(JNIEnv *env, jobject mapBuf, jint start, jbyteArray table)
{
	unsigned char *buf = (*env)->GetDirectBufferAddress(env, mapBuf);
	jlong cap = (*env)->GetDirectBufferCapacity(env, mapBuf);
	jlong out;

	if (buf == NULL || start < 0 || start > cap) {
		return;
	}
	out = lz77_decode(buf, start, cap);
	if (table != NULL) {
		tone_buffer(env, mapBuf, out, table);
	}
}

/*
 * Each row of width pixels holds its difference from the row above: as 32-bit little-endian
 * words, summed with carries between the bytes (word), or byte by byte modulo 256.
 */
static void vertical_filter(JNIEnv *env, jobject buf, jint width, jint height, int word)
{
	unsigned char *p = (*env)->GetDirectBufferAddress(env, buf);
	jlong cap = (*env)->GetDirectBufferCapacity(env, buf);
	jlong stride = (jlong)width * 4;
	jlong i, end;

	if (p == NULL || width <= 0 || height <= 1) {
		return;
	}
	end = stride * height;
	if (end > cap) {
		end = cap - cap % stride;
	}
	if (word) {
		for (i = stride; i < end; i += 4) {
			unsigned char *a = p + i - stride;
			unsigned char *b = p + i;
			unsigned int v = (a[0] | a[1] << 8 | a[2] << 16 | (unsigned int)a[3] << 24)
					+ (b[0] | b[1] << 8 | b[2] << 16 | (unsigned int)b[3] << 24);

			b[0] = v;
			b[1] = v >> 8;
			b[2] = v >> 16;
			b[3] = v >> 24;
		}
	} else {
		for (i = stride; i < end; ++i) {
			p[i] += p[i - stride];
		}
	}
}

JNIEXPORT void JNICALL Java_jp_co_sellenix_androidlib_graphics_Texture_ReflectToneCurve
		(JNIEnv *env, jobject thiz, jobject mapBuf, jint len, jbyteArray table)
{
	tone_buffer(env, mapBuf, len, table);
}

JNIEXPORT void JNICALL Java_jp_co_sellenix_androidlib_graphics_Texture_VerticalFilter32
		(JNIEnv *env, jobject thiz, jobject decodeBuffer, jint width, jint height)
{
	vertical_filter(env, decodeBuffer, width, height, 1);
}

JNIEXPORT void JNICALL Java_jp_co_sellenix_androidlib_graphics_Texture_VerticalFilter8
		(JNIEnv *env, jobject thiz, jobject decodeBuffer, jint width, jint height)
{
	vertical_filter(env, decodeBuffer, width, height, 0);
}

JNIEXPORT void JNICALL Java_jp_co_sellenix_androidlib_graphics_Texture_DeLZSSArray
		(JNIEnv *env, jobject thiz, jobject mapBuf, jbyteArray buf)
{
	delzss(env, mapBuf, buf, NULL);
}

JNIEXPORT void JNICALL Java_jp_co_sellenix_androidlib_graphics_Texture_DeLZSSArrayToneCurve
		(JNIEnv *env, jobject thiz, jobject mapBuf, jbyteArray buf, jbyteArray table)
{
	delzss(env, mapBuf, buf, table);
}

/* len is the offset where the compressed bytes start; they run to the buffer's capacity. */
JNIEXPORT void JNICALL Java_jp_co_sellenix_androidlib_graphics_Texture_DeLZ77
		(JNIEnv *env, jobject thiz, jobject mapBuf, jint len)
{
	delz77(env, mapBuf, len, NULL);
}

JNIEXPORT void JNICALL Java_jp_co_sellenix_androidlib_graphics_Texture_DeLZ77ToneCurve
		(JNIEnv *env, jobject thiz, jobject mapBuf, jint len, jbyteArray table)
{
	delz77(env, mapBuf, len, table);
}

/* Android's 0xAARRGGBB ints become the bytes R, G, B, A in the buffer. */
JNIEXPORT void JNICALL Java_jp_co_sellenix_androidlib_graphics_Texture_ARGB2IntBufRGBA
		(JNIEnv *env, jobject thiz, jintArray src, jobject intbuf, jint pixNum)
{
	unsigned char *dst = (*env)->GetDirectBufferAddress(env, intbuf);
	jlong cap = (*env)->GetDirectBufferCapacity(env, intbuf);
	jlong n = (*env)->GetArrayLength(env, src);
	jint *s;
	jlong i;

	if (dst == NULL) {
		return;
	}
	if (n > pixNum) {
		n = pixNum;
	}
	if (n > cap) {
		n = cap;
	}
	s = (*env)->GetPrimitiveArrayCritical(env, src, NULL);
	if (s == NULL) {
		return;
	}
	for (i = 0; i < n; ++i) {
		unsigned int c = (unsigned int)s[i];

		dst[i * 4] = c >> 16;
		dst[i * 4 + 1] = c >> 8;
		dst[i * 4 + 2] = c;
		dst[i * 4 + 3] = c >> 24;
	}
	(*env)->ReleasePrimitiveArrayCritical(env, src, s, JNI_ABORT);
}
