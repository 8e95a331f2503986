/*
 * Stand-in for Windows: the WindowSourceNative library (lorlelin.nativeCode.WindowSourceNative).
 * On Windows it captures the desktop, presses keys and moves the mouse on it, and reads the caps,
 * num and scroll lock states. Here the screen is the X display of DISPLAY (libX11, loaded when
 * first needed), or a black 640x480 screen when there is none; the mouse pointer is moved on that
 * display. Keys are not typed anywhere: the keys held and the toggle key states (which a press of
 * caps, num or scroll lock switches) are kept in memory.
 */
#include <jni.h>
#include <dlfcn.h>
#include <pthread.h>
#include <stdlib.h>
#include <X11/Xlib.h>
#include <X11/Xutil.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static unsigned char held[256], toggled[256];

static int triedX;
static Display *dpy;
static XImage *(*getImage)(Display *, Drawable, int, int, unsigned int, unsigned int, unsigned long, int);
static int (*warpPointer)(Display *, Window, Window, int, int, unsigned int, unsigned int, int, int);
static int (*flush)(Display *);

/* The X display, opened the first time; NULL when there is none. Called with the lock held. */
static Display *display(void)
{
    if (!triedX) {
        void *lib = getenv("DISPLAY") != NULL ? dlopen("libX11.so.6", RTLD_NOW | RTLD_LOCAL) : NULL;
        Display *(*openDisplay)(const char *);
        triedX = 1;
        if (lib == NULL)
            return NULL;
        openDisplay = (Display *(*)(const char *)) dlsym(lib, "XOpenDisplay");
        getImage = dlsym(lib, "XGetImage");
        warpPointer = dlsym(lib, "XWarpPointer");
        flush = dlsym(lib, "XFlush");
        if (openDisplay != NULL && getImage != NULL && warpPointer != NULL && flush != NULL)
            dpy = openDisplay(NULL);
    }
    return dpy;
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_WindowSourceNative_simulateKeyStroke
  (JNIEnv *env, jclass cls, jint virtualKey, jboolean down, jint flags)
{
    int k = virtualKey & 0xff;
    pthread_mutex_lock(&lock);
    if (down && !held[k] && (k == 20 || k == 144 || k == 145))
        toggled[k] = !toggled[k];
    held[k] = down ? 1 : 0;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_WindowSourceNative_getKeyToggleState
  (JNIEnv *env, jclass cls, jint virtualKey)
{
    return toggled[virtualKey & 0xff] ? JNI_TRUE : JNI_FALSE;
}

/* size[0] and size[1]: the width and height of the screen. */
JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_WindowSourceNative_getScreenSize
  (JNIEnv *env, jclass cls, jintArray size)
{
    jint wh[2] = { 640, 480 };
    pthread_mutex_lock(&lock);
    if (display() != NULL) {
        wh[0] = DisplayWidth(dpy, DefaultScreen(dpy));
        wh[1] = DisplayHeight(dpy, DefaultScreen(dpy));
    }
    pthread_mutex_unlock(&lock);
    if (size == NULL || (*env)->GetArrayLength(env, size) < 2)
        return JNI_FALSE;
    (*env)->SetIntArrayRegion(env, size, 0, 2, wh);
    return JNI_TRUE;
}

/* The top left width x height pixels of the screen as 0xRRGGBB, row by row. */
JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_WindowSourceNative_captureScreen
  (JNIEnv *env, jclass cls, jintArray pixels, jint width, jint height)
{
    jint *p;
    XImage *img = NULL;
    int x, y, ok = 1;
    if (pixels == NULL || width <= 0 || height <= 0 || (*env)->GetArrayLength(env, pixels) < width * height)
        return JNI_FALSE;
    p = (*env)->GetIntArrayElements(env, pixels, NULL);
    if (p == NULL)
        return JNI_FALSE;
    pthread_mutex_lock(&lock);
    if (display() != NULL) {
        img = getImage(dpy, DefaultRootWindow(dpy), 0, 0, width, height, AllPlanes, ZPixmap);
        ok = img != NULL;
    }
    for (y = 0; ok && y < height; y++)
        for (x = 0; x < width; x++)
            p[x + y * width] = img == NULL ? 0 : (jint) (XGetPixel(img, x, y) & 0xffffff);
    if (img != NULL)
        XDestroyImage(img);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseIntArrayElements(env, pixels, p, 0);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* Moves the pointer to x, y; the buttons (1 left, 2 right, 4 middle held) are not pressed here. */
JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_WindowSourceNative_simulateMouse
  (JNIEnv *env, jclass cls, jint x, jint y, jint buttons)
{
    pthread_mutex_lock(&lock);
    if (display() != NULL) {
        warpPointer(dpy, None, DefaultRootWindow(dpy), 0, 0, 0, 0, x, y);
        flush(dpy);
    }
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}
