/*
 * Stand-in for Windows: the corejava library that unnamed.CoreJavaLoader loads when it is first
 * used. The code calls none of its functions, so the stand-in is an empty library.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}
