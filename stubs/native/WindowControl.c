/*
 * Stand-in for Windows: the WindowControl library that unnamed.WindowControl loads at the start
 * of the device service and the tray client. The code calls none of its functions, so the
 * stand-in is an empty library.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}
