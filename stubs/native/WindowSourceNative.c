/*
 * Stand-in for Windows: the WindowSourceNative library (lorlelin.nativeCode.WindowSourceNative).
 * On Windows it presses keys on the desktop and reads the caps, num and scroll lock states. Here
 * there is no desktop to type on: no key is pressed and every toggle key is off.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_WindowSourceNative_simulateKeyStroke
  (JNIEnv *env, jclass cls, jint virtualKey, jboolean down, jint flags)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_WindowSourceNative_getKeyToggleState
  (JNIEnv *env, jclass cls, jint virtualKey)
{
    return JNI_FALSE;
}
