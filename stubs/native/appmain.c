/*
 * Stand-in for the native library "appmain" that ctrl/appencrypt/Appencrypt loads.
 * Its own reversible text encoding, not the original one: each plain byte is XORed with a fixed
 * 8-byte pattern by its place in an 8-byte block and written as 4 letters, one 2-bit digit each
 * ('A'+digit+4*k for the k-th letter, so only A..P). 8 bytes make one 32-letter block; a short last
 * block is padded with "zzzz" groups, which decoding skips. Output: letters only, ceil(n/8)*32 bytes
 * (within len*4+128). Decoding keeps no state, so any 32-byte-aligned piece decodes alone; the key
 * array is not used.
 */
#include <jni.h>

static const unsigned char PATTERN[8] = {0x5a, 0x3c, 0x96, 0x21, 0xe7, 0x48, 0xb3, 0x0f};

JNIEXPORT jint JNICALL Java_cn_meldetro_ctrl_appencrypt_Appencrypt_encrypt(JNIEnv *env, jclass cls,
		jbyteArray bufin, jbyteArray bufout, jbyteArray key)
{
	jsize n = (*env)->GetArrayLength(env, bufin);
	jsize max = (*env)->GetArrayLength(env, bufout);
	jbyte *in = (*env)->GetByteArrayElements(env, bufin, NULL);
	jbyte *out = (*env)->GetByteArrayElements(env, bufout, NULL);
	jsize len = 0, i;
	int k;
	jsize blocks = (n + 7) / 8;
	for (i = 0; i < blocks * 8 && len + 4 <= max; i++) {
		if (i < n) {
			unsigned char v = ((unsigned char) in[i]) ^ PATTERN[i % 8];
			for (k = 0; k < 4; k++)
				out[len++] = (jbyte) ('A' + ((v >> (6 - 2 * k)) & 3) + 4 * k);
		} else {
			for (k = 0; k < 4; k++)
				out[len++] = 'z';
		}
	}
	(*env)->ReleaseByteArrayElements(env, bufin, in, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, bufout, out, 0);
	return len;
}

JNIEXPORT jint JNICALL Java_cn_meldetro_ctrl_appencrypt_Appencrypt_decrypt(JNIEnv *env, jclass cls,
		jbyteArray bufin, jbyteArray bufout, jint start, jint end, jbyteArray key)
{
	jsize max = (*env)->GetArrayLength(env, bufout);
	jbyte *in = (*env)->GetByteArrayElements(env, bufin, NULL);
	jbyte *out = (*env)->GetByteArrayElements(env, bufout, NULL);
	jint len = 0, p;
	int k;
	for (p = start; p + 4 <= end && len < max; p += 4) {
		unsigned char v = 0;
		if (in[p] == 'z')
			continue;
		for (k = 0; k < 4; k++)
			v = (unsigned char) ((v << 2) | ((in[p + k] - 'A' - 4 * k) & 3));
		out[len++] = (jbyte) (v ^ PATTERN[((p - start) / 4) % 8]);
	}
	(*env)->ReleaseByteArrayElements(env, bufin, in, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, bufout, out, 0);
	return len;
}

JNIEXPORT jint JNICALL Java_cn_meldetro_ctrl_appencrypt_Appencrypt_encodeOneKey(JNIEnv *env, jclass cls,
		jbyteArray bufin, jbyteArray bufout)
{
	jsize n = (*env)->GetArrayLength(env, bufin);
	jsize max = (*env)->GetArrayLength(env, bufout);
	jbyte *in = (*env)->GetByteArrayElements(env, bufin, NULL);
	jbyte *out = (*env)->GetByteArrayElements(env, bufout, NULL);
	unsigned char fold[16] = {0};
	jsize i;
	for (i = 0; i < n; i++)
		fold[i % 16] = (unsigned char) (fold[i % 16] * 31 + ((unsigned char) in[i] ^ PATTERN[i % 8]));
	for (i = 0; i < 16 && i < max; i++)
		out[i] = (jbyte) ('a' + fold[i] % 26);
	(*env)->ReleaseByteArrayElements(env, bufin, in, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, bufout, out, 0);
	return max < 16 ? max : 16;
}
