/*
 * Stand-in for Windows: the WindowsUtil library (lorlelin.nativeCode.WindowsUtil). On Windows it
 * maps network drives to drive letters, reads the computer name, the firewall state and the
 * desktop of the active window. Here a mapped drive is a line "letter<TAB>share path" in
 * ~/.lorlelin-native/drives (the mount is reported as done with the share's path), the system
 * drive C: and the root "/" are the fixed drives, the computer name is the host name, there is no
 * firewall blocking the program's port, and there are no other desktops or native windows.
 */
#include "standin.h"

static int is_letter(jchar c)
{
    return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
}

JNIEXPORT jstring JNICALL Java_lorlelin_nativeCode_WindowsUtil_getComputerName
  (JNIEnv *env, jclass cls)
{
    char name[256];
    if (gethostname(name, sizeof name) != 0)
        name[0] = '\0';
    name[sizeof name - 1] = '\0';
    return (*env)->NewStringUTF(env, name);
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_WindowsUtil_isDriveFixed
  (JNIEnv *env, jclass cls, jchar drive)
{
    return (drive == '/' || drive == 'C' || drive == 'c') && !standin_drive_path((char) drive, NULL, 0);
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_WindowsUtil_isVirtualDrive
  (JNIEnv *env, jclass cls, jchar drive)
{
    return is_letter(drive) && standin_drive_path((char) drive, NULL, 0);
}

/* Maps the drive letter to the network path in the drives file. */
static jboolean map_drive(JNIEnv *env, jchar drive, jstring netpath)
{
    char *path = standin_string(env, netpath);
    int ok;
    if (path == NULL)
        return JNI_FALSE;
    ok = standin_set_drive((char) drive, path);
    free(path);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_WindowsUtil_mountAuthenticatedDrive
  (JNIEnv *env, jclass cls, jchar drive, jstring username, jstring password, jstring netpath)
{
    if (!is_letter(drive))
        return JNI_TRUE;    /* only the credentials for the share: nothing to map */
    return map_drive(env, drive, netpath);
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_WindowsUtil_unmountDrive
  (JNIEnv *env, jclass cls, jchar drive)
{
    if (!is_letter(drive) || !standin_drive_path((char) drive, NULL, 0))
        return JNI_FALSE;
    return standin_set_drive((char) drive, NULL) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_WindowsUtil_mountDrive
  (JNIEnv *env, jclass cls, jchar drive, jstring netpath)
{
    if (!is_letter(drive))
        return JNI_FALSE;
    return map_drive(env, drive, netpath);
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_WindowsUtil_notifyDriveUpdate
  (JNIEnv *env, jclass cls, jchar drive)
{
    return JNI_TRUE;    /* no Explorer to tell about the drive */
}

/* The drive is named "X:" (or "X:\"); a share name without a letter has no mapping to remove. */
JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_WindowsUtil_unmountDriveByName
  (JNIEnv *env, jclass cls, jstring drive)
{
    char *name = standin_string(env, drive);
    int ok = 0;
    if (name == NULL)
        return JNI_FALSE;
    if (is_letter((jchar) name[0]) && name[1] == ':' && standin_drive_path(name[0], NULL, 0))
        ok = standin_set_drive(name[0], NULL);
    free(name);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_WindowsUtil_setCurrentDir
  (JNIEnv *env, jclass cls, jstring directory)
{
    char *dir = standin_string(env, directory);
    int ok;
    if (dir == NULL)
        return JNI_FALSE;
    ok = chdir(dir) == 0;
    free(dir);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_WindowsUtil_userHasFirewallEnabled
  (JNIEnv *env, jclass cls)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_WindowsUtil_lorlelinPortExists
  (JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_WindowsUtil_lorlelinPortOpen
  (JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_WindowsUtil_isActiveWindowOnOtherDesktop
  (JNIEnv *env, jclass cls)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_WindowsUtil_setAlwaysOnTop
  (JNIEnv *env, jclass cls, jobject window, jstring windowTitle, jboolean setting)
{
    return JNI_FALSE;   /* no native windows here */
}
