/*
 * Stand-in for Windows: the Detector library (lorlelin.nativeCode.Detector). On Windows it tells
 * whether a drive letter is taken. Here the system drive C: is taken, and so is every letter that
 * the WindowsUtil stand-in has mapped to a share (~/.lorlelin-native/drives).
 */
#include "standin.h"

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_Detector_isDriveInUse
  (JNIEnv *env, jclass cls, jchar drive)
{
    if (drive == 'C' || drive == 'c')
        return JNI_TRUE;
    return standin_drive_path((char) drive, NULL, 0) ? JNI_TRUE : JNI_FALSE;
}
