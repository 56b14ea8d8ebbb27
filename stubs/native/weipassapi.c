/*
 * Stand-in for the native library weipassapi (the audio card reader's sound-wave codec), loaded by
 * cn.zenvavan.plugin.ZenvaVanPlugin. The device codec can't be had; this one is plain: the source bytes
 * are sent as a repeating frame of 16-bit samples
 *     MARK, n, n data samples (64 * (byte + 1)), GAP samples of silence
 * and wnfcDecode finds the first whole frame in what was recorded. Built by the build (pom.xml, antrun,
 * gcc -shared -fPIC) into target/native/libweipassapi.so for this machine's architecture.
 */
#include <jni.h>
#include <string.h>

#define MARK 0x7fff
#define GAP 32
#define MAX_SRC 4096

static unsigned char src[MAX_SRC];
static int srcLen = 0;
static int pos = 0;

/* the sample at position p of the repeating frame */
static jshort sampleAt(int p) {
	if (p == 0)
		return MARK;
	if (p == 1)
		return (jshort) srcLen;
	if (p - 2 < srcLen)
		return (jshort) (64 * (src[p - 2] + 1));
	return 0;
}

JNIEXPORT void JNICALL Java_cn_zenvavan_plugin_ZenvaVanPlugin_wnfcInit(JNIEnv *env, jclass cls) {
	srcLen = 0;
	pos = 0;
}

JNIEXPORT void JNICALL Java_cn_zenvavan_plugin_ZenvaVanPlugin_wnfcSetSrcData(JNIEnv *env, jclass cls, jbyteArray data) {
	int n = data == NULL ? 0 : (*env)->GetArrayLength(env, data);
	if (n > MAX_SRC)
		n = MAX_SRC;
	srcLen = 0;
	if (n > 0)
		(*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) src);
	srcLen = n;
	pos = 0;
}

JNIEXPORT void JNICALL Java_cn_zenvavan_plugin_ZenvaVanPlugin_wnfcFillSendBuffer(JNIEnv *env, jclass cls, jshortArray buffer) {
	int i, n, frame = srcLen + 2 + GAP;
	jshort *out;
	if (buffer == NULL)
		return;
	n = (*env)->GetArrayLength(env, buffer);
	out = (*env)->GetShortArrayElements(env, buffer, NULL);
	for (i = 0; i < n; i++) {
		out[i] = srcLen > 0 ? sampleAt(pos) : 0;
		pos = (pos + 1) % frame;
	}
	(*env)->ReleaseShortArrayElements(env, buffer, out, 0);
}

/* FNV-1a of the first length bytes */
JNIEXPORT jint JNICALL Java_cn_zenvavan_plugin_ZenvaVanPlugin_wnfcHash(JNIEnv *env, jclass cls, jbyteArray data, jint length) {
	unsigned int h = 2166136261u;
	int i, n = (*env)->GetArrayLength(env, data);
	jbyte *b;
	if (length < n)
		n = length;
	b = (*env)->GetByteArrayElements(env, data, NULL);
	for (i = 0; i < n; i++)
		h = (h ^ (unsigned char) b[i]) * 16777619u;
	(*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
	return (jint) h;
}

/* the bytes of the first whole frame among the first length samples, or null */
JNIEXPORT jbyteArray JNICALL Java_cn_zenvavan_plugin_ZenvaVanPlugin_wnfcDecode(JNIEnv *env, jclass cls, jshortArray data, jint length) {
	int i, j, n, total = (*env)->GetArrayLength(env, data);
	jshort *in;
	jbyteArray result = NULL;
	if (length < total)
		total = length;
	in = (*env)->GetShortArrayElements(env, data, NULL);
	for (i = 0; i + 1 < total && result == NULL; i++) {
		n = in[i + 1];
		if (in[i] != MARK || n <= 0 || n > MAX_SRC || i + 2 + n > total)
			continue;
		for (j = 0; j < n && in[i + 2 + j] % 64 == 0 && in[i + 2 + j] >= 64 && in[i + 2 + j] <= 64 * 256; j++)
			;
		if (j == n) {
			unsigned char bytes[MAX_SRC];
			for (j = 0; j < n; j++)
				bytes[j] = (unsigned char) (in[i + 2 + j] / 64 - 1);
			result = (*env)->NewByteArray(env, j);
			(*env)->SetByteArrayRegion(env, result, 0, j, (jbyte *) bytes);
		}
	}
	(*env)->ReleaseShortArrayElements(env, data, in, JNI_ABORT);
	return result;
}
