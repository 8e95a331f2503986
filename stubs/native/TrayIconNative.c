/*
 * Stand-in for Windows: the TrayIconNative library (lorlelin.nativeCode.TrayIconNative). On
 * Windows it shows the program's icon and menu in the system tray and reports clicks back. Here
 * there is no tray: the icon counts as added and the menu is kept in memory only, so that items
 * can be enabled and disabled; nothing is ever clicked.
 */
#include <jni.h>
#include <pthread.h>

#define MAX_ITEMS 256

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int itemIds[MAX_ITEMS];
static int itemEnabled[MAX_ITEMS];
static int itemCount;

static void add_item(int index, int itemID)
{
    int i;
    pthread_mutex_lock(&lock);
    if (itemCount < MAX_ITEMS) {
        if (index < 0 || index > itemCount)
            index = itemCount;
        for (i = itemCount; i > index; i--) {
            itemIds[i] = itemIds[i - 1];
            itemEnabled[i] = itemEnabled[i - 1];
        }
        itemIds[index] = itemID;
        itemEnabled[index] = 1;
        itemCount++;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_lorlelin_nativeCode_TrayIconNative_openLibrary(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_lorlelin_nativeCode_TrayIconNative_closeLibrary(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    itemCount = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_lorlelin_nativeCode_TrayIconNative_setIsActive(JNIEnv *env, jclass cls, jboolean active)
{
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_TrayIconNative_addIcon(JNIEnv *env, jclass cls, jstring tooltip)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_TrayIconNative_removeIcon(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_lorlelin_nativeCode_TrayIconNative_insertMenuItem
  (JNIEnv *env, jclass cls, jstring caption, jint index, jint itemID)
{
    add_item(index, itemID);
}

JNIEXPORT void JNICALL Java_lorlelin_nativeCode_TrayIconNative_appendMenuItem
  (JNIEnv *env, jclass cls, jstring caption, jint itemID)
{
    add_item(-1, itemID);
}

JNIEXPORT void JNICALL Java_lorlelin_nativeCode_TrayIconNative_insertMenuSeparator
  (JNIEnv *env, jclass cls, jint index, jint itemID)
{
    add_item(index, itemID);
}

JNIEXPORT void JNICALL Java_lorlelin_nativeCode_TrayIconNative_appendMenuSeparator
  (JNIEnv *env, jclass cls, jint itemID)
{
    add_item(-1, itemID);
}

JNIEXPORT jint JNICALL Java_lorlelin_nativeCode_TrayIconNative_enableMenuItem
  (JNIEnv *env, jclass cls, jboolean enable, jint itemID)
{
    int i, previous = -1;
    pthread_mutex_lock(&lock);
    for (i = 0; i < itemCount; i++) {
        if (itemIds[i] == itemID) {
            previous = itemEnabled[i] ? 0 : 1;
            itemEnabled[i] = enable ? 1 : 0;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    return previous;
}

JNIEXPORT void JNICALL Java_lorlelin_nativeCode_TrayIconNative_removeAllMenuItems(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    itemCount = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_lorlelin_nativeCode_TrayIconNative_setDoubleClickMenuItem
  (JNIEnv *env, jclass cls, jint itemID)
{
}
