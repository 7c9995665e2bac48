/*
 * ogg.c: the native Ogg Vorbis decoder of jp.co.sellenix.androidlib.sound.player (part of
 * libprot), over libvorbisfile. The encoded file lies in memory that Java owns: a direct
 * ByteBuffer (OggByteBuf*) or a byte[] (OggMem*). The decoder state is malloc'd, and the work
 * memory byte[] holds its address in its first 8 bytes (0 when nothing is open).
 *
 * info[] as the Java side reads it: [0] decode position in samples per channel, [1] total
 * samples per channel, [2] sample rate, [3] channel count, [4] times the stream has wrapped
 * to its loop start.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>
#define OV_EXCLUDE_STATIC_CALLBACKS
#include <vorbis/vorbisfile.h>

typedef struct {
	OggVorbis_File vf;
	const unsigned char *data;	/* start of the file, set again on every call */
	jlong offset;				/* where the file starts in the Java buffer */
	jlong size;
	jlong pos;
	int channels;
	ogg_int64_t loopStart;
	ogg_int64_t loopEnd;		/* 0 when the stream does not loop */
	int loops;
} OggState;

static size_t mem_read(void *ptr, size_t size, size_t nmemb, void *src)
{
	OggState *st = src;
	jlong n = st->size - st->pos;

	if (size == 0) {
		return 0;
	}
	if (n > (jlong)(size * nmemb)) {
		n = size * nmemb;
	}
	n -= n % size;
	memcpy(ptr, st->data + st->pos, n);
	st->pos += n;
	return n / size;
}

static int mem_seek(void *src, ogg_int64_t offset, int whence)
{
	OggState *st = src;
	ogg_int64_t pos = offset;

	if (whence == SEEK_CUR) {
		pos += st->pos;
	} else if (whence == SEEK_END) {
		pos += st->size;
	}
	if (pos < 0 || pos > st->size) {
		return -1;
	}
	st->pos = pos;
	return 0;
}

static long mem_tell(void *src)
{
	return ((OggState *)src)->pos;
}

static OggState *get_state(JNIEnv *env, jbyteArray wm)
{
	jlong p = 0;

	if (wm == NULL || (*env)->GetArrayLength(env, wm) < (jsize)sizeof(p)) {
		return NULL;
	}
	(*env)->GetByteArrayRegion(env, wm, 0, sizeof(p), (jbyte *)&p);
	return (OggState *)(intptr_t)p;
}

static void set_state(JNIEnv *env, jbyteArray wm, OggState *st)
{
	jlong p = (jlong)(intptr_t)st;

	(*env)->SetByteArrayRegion(env, wm, 0, sizeof(p), (const jbyte *)&p);
}

static void close_state(JNIEnv *env, jbyteArray wm)
{
	OggState *st = get_state(env, wm);

	if (st != NULL) {
		set_state(env, wm, NULL);
		ov_clear(&st->vf);
		free(st);
	}
}

/*
 * Opens size bytes at offset of the memory at base (cap bytes long); a size of 0, or one that
 * runs past the end, means up to the end. The stream loops over [loopStart, loopEnd) samples when loopEnd >
 * loopStart; a loopEnd past the end loops at the end.
 */
static jboolean open_state(JNIEnv *env, jbyteArray wm, jintArray info, const unsigned char *base,
		jlong cap, jlong size, jlong offset, jlong loopStart, jlong loopEnd)
{
	ov_callbacks cb = { mem_read, mem_seek, NULL, mem_tell };
	OggState *st;
	vorbis_info *vi;
	jint v[5];

	if (wm == NULL || (*env)->GetArrayLength(env, wm) < (jsize)sizeof(jlong)) {
		return JNI_FALSE;
	}
	close_state(env, wm);
	if (base == NULL || offset < 0 || offset >= cap) {
		return JNI_FALSE;
	}
	if (size <= 0 || size > cap - offset) {
		size = cap - offset;
	}
	st = calloc(1, sizeof(*st));
	if (st == NULL) {
		return JNI_FALSE;
	}
	st->data = base + offset;
	st->offset = offset;
	st->size = size;
	if (ov_open_callbacks(st, &st->vf, NULL, 0, cb) != 0) {
		free(st);
		return JNI_FALSE;
	}
	vi = ov_info(&st->vf, -1);
	st->channels = vi->channels;
	v[0] = 0;
	v[1] = (jint)ov_pcm_total(&st->vf, -1);
	v[2] = (jint)vi->rate;
	v[3] = vi->channels;
	v[4] = 0;
	if (loopEnd > loopStart && loopStart >= 0 && loopStart < v[1]) {
		st->loopStart = loopStart;
		st->loopEnd = loopEnd < v[1] ? loopEnd : v[1];
	}
	set_state(env, wm, st);
	(*env)->SetIntArrayRegion(env, info, 0, 5, v);
	return JNI_TRUE;
}

static int host_big_endian(void)
{
	const unsigned short one = 1;

	return *(const unsigned char *)&one == 0;
}

/* Decodes up to count shorts (whole frames) into out, wrapping at the loop end. */
static jint decode(OggState *st, short *out, jint count)
{
	jint filled = 0;
	int section;

	count -= count % st->channels;
	while (filled < count) {
		long want = (long)(count - filled) * 2;
		long n;

		if (st->loopEnd > 0) {
			ogg_int64_t left = st->loopEnd - ov_pcm_tell(&st->vf);

			if (left <= 0) {
				if (ov_pcm_seek(&st->vf, st->loopStart) != 0) {
					break;
				}
				st->loops++;
				continue;
			}
			if (want > left * st->channels * 2) {
				want = (long)(left * st->channels * 2);
			}
		}
		n = ov_read(&st->vf, (char *)(out + filled), (int)want, host_big_endian(), 2, 1, &section);
		if (n == OV_HOLE) {
			continue;
		}
		if (n < 0) {
			break;
		}
		if (n == 0) {
			if (st->loopEnd == 0 || ov_pcm_seek(&st->vf, st->loopStart) != 0) {
				break;
			}
			st->loops++;
			continue;
		}
		filled += n / 2;
	}
	return filled;
}

/*
 * Decodes into data (size shorts, or all of it when size is 0) from the file in si, a direct
 * ByteBuffer or, with mem, a byte[]; returns how many shorts it wrote.
 */
static jint get_data(JNIEnv *env, OggState *st, jshortArray data, jint size, jintArray info,
		jobject si, int mem)
{
	jint count = (*env)->GetArrayLength(env, data);
	const unsigned char *base;
	short *buf;
	jint n;
	jint v;

	if (size > 0 && size < count) {
		count = size;
	}
	buf = malloc(count > 0 ? count * sizeof(short) : 1);
	if (buf == NULL) {
		return 0;
	}
	base = mem ? (*env)->GetPrimitiveArrayCritical(env, si, NULL)
			: (*env)->GetDirectBufferAddress(env, si);
	if (base == NULL) {
		free(buf);
		return 0;
	}
	st->data = base + st->offset;
	n = decode(st, buf, count);
	if (mem) {
		(*env)->ReleasePrimitiveArrayCritical(env, si, (void *)base, JNI_ABORT);
	}
	(*env)->SetShortArrayRegion(env, data, 0, n, buf);
	free(buf);
	v = (jint)ov_pcm_tell(&st->vf);
	(*env)->SetIntArrayRegion(env, info, 0, 1, &v);
	v = st->loops;
	(*env)->SetIntArrayRegion(env, info, 4, 1, &v);
	return n;
}

JNIEXPORT void JNICALL Java_jp_co_sellenix_androidlib_sound_player_OggInit
		(JNIEnv *env, jobject thiz)
{
	/* libvorbisfile keeps no global state, so there is nothing to set up. */
}

JNIEXPORT jint JNICALL Java_jp_co_sellenix_androidlib_sound_player_OggGetWorkMemorySize
		(JNIEnv *env, jobject thiz)
{
	return sizeof(jlong);
}

/*
 * The callers (AudioManager through player) pass the file's byte count first, then its offset
 * in the buffer, then the loop start and end in samples per channel.
 */
JNIEXPORT jboolean JNICALL Java_jp_co_sellenix_androidlib_sound_player_OggByteBufOpenLoopRange
		(JNIEnv *env, jobject thiz, jbyteArray wm, jintArray info, jobject si, jint size,
		jint offset, jint loopStart, jint loopEnd)
{
	return open_state(env, wm, info, (*env)->GetDirectBufferAddress(env, si),
			(*env)->GetDirectBufferCapacity(env, si), size, offset, loopStart, loopEnd);
}

JNIEXPORT jboolean JNICALL Java_jp_co_sellenix_androidlib_sound_player_OggByteBufOpen
		(JNIEnv *env, jobject thiz, jbyteArray wm, jintArray info, jobject si, jint size,
		jint offset)
{
	return open_state(env, wm, info, (*env)->GetDirectBufferAddress(env, si),
			(*env)->GetDirectBufferCapacity(env, si), size, offset, 0, 0);
}

JNIEXPORT jint JNICALL Java_jp_co_sellenix_androidlib_sound_player_OggByteBufGetData
		(JNIEnv *env, jobject thiz, jbyteArray wm, jshortArray data, jint size, jintArray info,
		jobject si)
{
	OggState *st = get_state(env, wm);

	return st == NULL || si == NULL ? 0 : get_data(env, st, data, size, info, si, 0);
}

JNIEXPORT void JNICALL Java_jp_co_sellenix_androidlib_sound_player_OggByteBufClose
		(JNIEnv *env, jobject thiz, jbyteArray wm)
{
	close_state(env, wm);
}

/*
 * The whole byte[] is the Ogg file. It is opened on the first call, when the work memory holds
 * no open stream, and decoded like a ByteBuffer stream after that.
 */
JNIEXPORT jint JNICALL Java_jp_co_sellenix_androidlib_sound_player_OggMemGetData
		(JNIEnv *env, jobject thiz, jbyteArray wm, jshortArray data, jint size, jintArray info,
		jbyteArray si)
{
	OggState *st = get_state(env, wm);

	if (si == NULL) {
		return 0;
	}
	if (st == NULL) {
		jsize len = (*env)->GetArrayLength(env, si);
		jbyte *base = (*env)->GetByteArrayElements(env, si, NULL);

		if (base == NULL) {
			return 0;
		}
		open_state(env, wm, info, (const unsigned char *)base, len, len, 0, 0, 0);
		(*env)->ReleaseByteArrayElements(env, si, base, JNI_ABORT);
		st = get_state(env, wm);
	}
	return st == NULL ? 0 : get_data(env, st, data, size, info, si, 1);
}

JNIEXPORT void JNICALL Java_jp_co_sellenix_androidlib_sound_player_OggMemClose
		(JNIEnv *env, jobject thiz, jbyteArray wm)
{
	close_state(env, wm);
}
