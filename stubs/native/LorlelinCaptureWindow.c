/*
 * Stand-in for Windows: the LorlelinCaptureWindow library (lorlelin.nativeCode.LorlelinCaptureWindow).
 * On Windows it opens a webcam driver in a capture window and copies its frames out. Here there is
 * one camera, driver 0, whose frames are blank (black) frames of the size it was opened or resized
 * to; there is no window to show.
 */
#include <jni.h>
#include <pthread.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int opened;
static int frameWidth, frameHeight;

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_LorlelinCaptureWindow_LorlelinCaptureWindowNative
  (JNIEnv *env, jclass cls, jint driverIndex, jint width, jint height, jboolean preview)
{
    int ok = driverIndex == 0 && width > 0 && height > 0;
    pthread_mutex_lock(&lock);
    opened = ok;
    if (ok) {
        frameWidth = width;
        frameHeight = height;
    }
    pthread_mutex_unlock(&lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_LorlelinCaptureWindow_showWindow
  (JNIEnv *env, jclass cls, jboolean show)
{
    return opened ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_LorlelinCaptureWindow_resize
  (JNIEnv *env, jclass cls, jint width, jint height, jboolean preview)
{
    int ok;
    pthread_mutex_lock(&lock);
    ok = opened && width > 0 && height > 0;
    if (ok) {
        frameWidth = width;
        frameHeight = height;
    }
    pthread_mutex_unlock(&lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* One black pixel (0x000000) for each pixel of the frame that fits. */
JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_LorlelinCaptureWindow_captureColorData
  (JNIEnv *env, jclass cls, jintArray pixels)
{
    jsize n, i, count;
    jint *p;
    if (!opened || pixels == NULL)
        return JNI_FALSE;
    n = (*env)->GetArrayLength(env, pixels);
    count = (jsize) frameWidth * frameHeight;
    if (count > n)
        count = n;
    p = (*env)->GetIntArrayElements(env, pixels, NULL);
    if (p == NULL)
        return JNI_FALSE;
    for (i = 0; i < count; i++)
        p[i] = 0;
    (*env)->ReleaseIntArrayElements(env, pixels, p, 0);
    return JNI_TRUE;
}

/* A black frame in YUV 4:2:0, as VideoDevice's buffer holds it (the Y plane at 16, then the U and
   V planes at 128). */
JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_LorlelinCaptureWindow_captureYUV22Data
  (JNIEnv *env, jclass cls, jbyteArray buffer)
{
    jsize n, i, count, luma;
    jbyte *b;
    if (!opened || buffer == NULL)
        return JNI_FALSE;
    n = (*env)->GetArrayLength(env, buffer);
    luma = (jsize) frameWidth * frameHeight;
    count = luma * 3 / 2;
    if (count > n)
        count = n;
    b = (*env)->GetByteArrayElements(env, buffer, NULL);
    if (b == NULL)
        return JNI_FALSE;
    for (i = 0; i < count; i++)
        b[i] = (jbyte) (i < luma ? 16 : 128);
    (*env)->ReleaseByteArrayElements(env, buffer, b, 0);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_LorlelinCaptureWindow_disconnectCaptureWindow
  (JNIEnv *env, jclass cls)
{
    opened = 0;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_LorlelinCaptureWindow_closeWindow
  (JNIEnv *env, jclass cls)
{
    opened = 0;
    return JNI_TRUE;
}
