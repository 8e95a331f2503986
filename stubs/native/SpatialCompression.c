/*
 * Stand-in for Windows: the SpatialCompression library (lorlelin.nativeCode.SpatialCompression).
 * On Windows it compresses screen blocks against the blocks of a block set. Here blocks are
 * "compressed" as plain copies, so a block set needs no state.
 */
#include <jni.h>

static jint copy(JNIEnv *env, jbyteArray input, jint inOff, jint inLen, jbyteArray out, jint outOff, jint outLen)
{
    jbyte *bytes;
    if (input == NULL || out == NULL || inOff < 0 || inLen < 0 || outOff < 0 || inLen > outLen
        || inOff + inLen > (*env)->GetArrayLength(env, input) || outOff + inLen > (*env)->GetArrayLength(env, out))
        return -1;
    bytes = (*env)->GetByteArrayElements(env, input, NULL);
    if (bytes == NULL)
        return -1;
    (*env)->SetByteArrayRegion(env, out, outOff, inLen, bytes + inOff);
    (*env)->ReleaseByteArrayElements(env, input, bytes, JNI_ABORT);
    return inLen;
}

JNIEXPORT jint JNICALL Java_lorlelin_nativeCode_SpatialCompression_encode
  (JNIEnv *env, jclass cls, jbyteArray input, jint inOff, jint inLen, jbyteArray out, jint outOff, jint outLen, jint hash, jint blockSetId)
{
    return copy(env, input, inOff, inLen, out, outOff, outLen);
}

JNIEXPORT jint JNICALL Java_lorlelin_nativeCode_SpatialCompression_decode
  (JNIEnv *env, jclass cls, jbyteArray input, jint inOff, jint inLen, jbyteArray out, jint outOff, jint outLen, jint hash, jint blockSetId)
{
    return copy(env, input, inOff, inLen, out, outOff, outLen);
}

JNIEXPORT void JNICALL Java_lorlelin_nativeCode_SpatialCompression_initializeBlockSet
  (JNIEnv *env, jclass cls, jint hash, jint blockSetId, jint numBlocks)
{
}

JNIEXPORT void JNICALL Java_lorlelin_nativeCode_SpatialCompression_terminateBlockSet
  (JNIEnv *env, jclass cls, jint hash, jint blockSetId)
{
}
