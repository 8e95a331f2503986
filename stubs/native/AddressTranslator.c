/*
 * Stand-in for Windows: the AddressTranslator library (lorlelin.nativeCode.AddressTranslator).
 * The device service only loads it at its start; the code calls none of its functions, so the
 * stand-in is an empty library.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}
