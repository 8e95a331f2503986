/*
 * Stand-in for Windows: the ChangeNotifyDll library (lorlelin.nativeCode.ChangeNotifyNative). On
 * Windows it watches folder trees for changes. Here it watches them with Linux inotify (every
 * folder of a tree, folders created later included) and reports each change through
 * ChangeNotifyNative.notify(path, newPath, type), with the types that ChangeNotifier hands to its
 * EventReporter listeners: 1 added, 2 removed, 3 renamed (with the new path), 4 attributes
 * changed, 5 content changed. Changes under the ignored path are not reported.
 */
#include "standin.h"

#include <dirent.h>
#include <errno.h>
#include <poll.h>
#include <pthread.h>
#include <sys/inotify.h>

#define MAX_WATCHES 8192
#define MAX_TREES 256
#define MASK (IN_CREATE | IN_DELETE | IN_CLOSE_WRITE | IN_ATTRIB | IN_MOVED_FROM | IN_MOVED_TO | IN_DELETE_SELF)

static JavaVM *jvm;
static jclass native_class;
static jmethodID notify_method;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int ifd = -1;
static int wake[2] = { -1, -1 };
static pthread_t thread;
static int running;
static char *trees[MAX_TREES];
static int wds[MAX_WATCHES], wd_tree[MAX_WATCHES];
static char *wd_path[MAX_WATCHES];
static int nwatches;
static char *ignore_path;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    jvm = vm;
    return JNI_VERSION_1_6;
}

static void report(const char *path, const char *newPath, int type)
{
    JNIEnv *env;
    jstring p, n;
    size_t len;
    pthread_mutex_lock(&lock);
    len = ignore_path != NULL ? strlen(ignore_path) : 0;
    if (len > 0 && strncmp(path, ignore_path, len) == 0 && (path[len] == '\0' || path[len] == '/')) {
        pthread_mutex_unlock(&lock);
        return;
    }
    pthread_mutex_unlock(&lock);
    if ((*jvm)->GetEnv(jvm, (void **) &env, JNI_VERSION_1_6) != JNI_OK
        && (*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL) != JNI_OK)
        return;
    p = (*env)->NewStringUTF(env, path);
    n = (*env)->NewStringUTF(env, newPath != NULL ? newPath : " ");
    if (p != NULL && n != NULL)
        (*env)->CallStaticVoidMethod(env, native_class, notify_method, p, n, (jint) type);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    if (p != NULL)
        (*env)->DeleteLocalRef(env, p);
    if (n != NULL)
        (*env)->DeleteLocalRef(env, n);
}

/* Watches the folder and every folder below it; the lock is held. */
static void watch_dir(const char *dir, int tree)
{
    DIR *d;
    struct dirent *e;
    int wd;
    if (ifd < 0 || nwatches >= MAX_WATCHES)
        return;
    wd = inotify_add_watch(ifd, dir, MASK | IN_ONLYDIR);
    if (wd < 0)
        return;
    wds[nwatches] = wd;
    wd_tree[nwatches] = tree;
    wd_path[nwatches++] = strdup(dir);
    d = opendir(dir);
    if (d == NULL)
        return;
    while ((e = readdir(d)) != NULL) {
        char sub[4096];
        if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0)
            continue;
        if (e->d_type == DT_DIR) {
            snprintf(sub, sizeof sub, "%s/%s", dir, e->d_name);
            watch_dir(sub, tree);
        }
    }
    closedir(d);
}

/* The lock is held. */
static void unwatch_tree(int tree)
{
    int i;
    for (i = 0; i < nwatches; i++) {
        if (wd_tree[i] == tree) {
            inotify_rm_watch(ifd, wds[i]);
            free(wd_path[i]);
            nwatches--;
            wds[i] = wds[nwatches];
            wd_tree[i] = wd_tree[nwatches];
            wd_path[i] = wd_path[nwatches];
            i--;
        }
    }
    free(trees[tree]);
    trees[tree] = NULL;
}

/* The lock is held. */
static int find_watch(int wd)
{
    int i;
    for (i = 0; i < nwatches; i++) {
        if (wds[i] == wd)
            return i;
    }
    return -1;
}

static void *watch_thread(void *arg)
{
    char buf[64 * 1024] __attribute__((aligned(__alignof__(struct inotify_event))));
    char moved[4096] = "";
    uint32_t cookie = 0;
    while (running) {
        struct pollfd fds[2];
        ssize_t len;
        char *p;
        fds[0].fd = wake[0];
        fds[0].events = POLLIN;
        fds[1].fd = ifd;
        fds[1].events = POLLIN;
        if (poll(fds, 2, moved[0] != '\0' ? 100 : -1) < 0 && errno != EINTR)
            break;
        if (fds[0].revents)
            break;
        if (!(fds[1].revents & POLLIN)) {
            if (moved[0] != '\0') {     /* moved out of the watched trees */
                report(moved, NULL, 2);
                moved[0] = '\0';
            }
            continue;
        }
        len = read(ifd, buf, sizeof buf);
        if (len <= 0)
            continue;
        for (p = buf; p < buf + len; p += sizeof(struct inotify_event) + ((struct inotify_event *) p)->len) {
            struct inotify_event *ev = (struct inotify_event *) p;
            char path[4096];
            int i, tree = -1;
            if (ev->mask & IN_Q_OVERFLOW) {
                fprintf(stderr, "ChangeNotifyDll: changes were lost (inotify queue overflow)\n");
                continue;
            }
            pthread_mutex_lock(&lock);
            i = find_watch(ev->wd);
            if (i >= 0) {
                tree = wd_tree[i];
                if (ev->len > 0)
                    snprintf(path, sizeof path, "%s/%s", wd_path[i], ev->name);
                else
                    snprintf(path, sizeof path, "%s", wd_path[i]);
                if ((ev->mask & (IN_CREATE | IN_MOVED_TO)) && (ev->mask & IN_ISDIR))
                    watch_dir(path, tree);
            }
            pthread_mutex_unlock(&lock);
            if (i < 0 || (ev->mask & IN_DELETE_SELF))
                continue;
            if (moved[0] != '\0' && !((ev->mask & IN_MOVED_TO) && ev->cookie == cookie)) {
                report(moved, NULL, 2);
                moved[0] = '\0';
            }
            if (ev->mask & IN_MOVED_FROM) {
                snprintf(moved, sizeof moved, "%s", path);
                cookie = ev->cookie;
            } else if (ev->mask & IN_MOVED_TO) {
                if (moved[0] != '\0') {
                    report(moved, path, 3);
                    moved[0] = '\0';
                } else {
                    report(path, NULL, 1);
                }
            } else if (ev->mask & IN_CREATE) {
                report(path, NULL, 1);
            } else if (ev->mask & IN_DELETE) {
                report(path, NULL, 2);
            } else if (ev->mask & IN_CLOSE_WRITE) {
                report(path, NULL, 5);
            } else if (ev->mask & IN_ATTRIB) {
                report(path, NULL, 4);
            }
        }
    }
    return NULL;
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_ChangeNotifyNative_isSupported(JNIEnv *env, jclass cls)
{
    int fd = inotify_init1(IN_CLOEXEC);
    if (fd < 0)
        return JNI_FALSE;
    close(fd);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_lorlelin_nativeCode_ChangeNotifyNative_open(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    if (running) {
        pthread_mutex_unlock(&lock);
        return;
    }
    if (native_class == NULL) {
        jclass c = (*env)->FindClass(env, "lorlelin/nativeCode/ChangeNotifyNative");
        if (c != NULL) {
            native_class = (*env)->NewGlobalRef(env, c);
            notify_method = (*env)->GetStaticMethodID(env, c, "notify", "(Ljava/lang/String;Ljava/lang/String;I)V");
        }
        if (native_class == NULL || notify_method == NULL) {
            (*env)->ExceptionClear(env);
            native_class = NULL;
            pthread_mutex_unlock(&lock);
            return;
        }
    }
    ifd = inotify_init1(IN_CLOEXEC | IN_NONBLOCK);
    if (ifd >= 0 && pipe(wake) == 0) {
        running = 1;
        if (pthread_create(&thread, NULL, watch_thread, NULL) != 0)
            running = 0;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_lorlelin_nativeCode_ChangeNotifyNative_close(JNIEnv *env, jclass cls)
{
    int i;
    pthread_mutex_lock(&lock);
    if (!running) {
        pthread_mutex_unlock(&lock);
        return;
    }
    running = 0;
    if (write(wake[1], "x", 1) < 0) {
        /* the thread also sees running cleared */
    }
    pthread_mutex_unlock(&lock);
    pthread_join(thread, NULL);
    pthread_mutex_lock(&lock);
    for (i = 0; i < MAX_TREES; i++) {
        if (trees[i] != NULL)
            unwatch_tree(i);
    }
    close(ifd);
    close(wake[0]);
    close(wake[1]);
    ifd = wake[0] = wake[1] = -1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_lorlelin_nativeCode_ChangeNotifyNative_setIgnorePath(JNIEnv *env, jclass cls, jstring path)
{
    char *p = standin_string(env, path);
    pthread_mutex_lock(&lock);
    free(ignore_path);
    ignore_path = p;
    pthread_mutex_unlock(&lock);
}

/* Returns the tree's index, or -1. */
JNIEXPORT jint JNICALL Java_lorlelin_nativeCode_ChangeNotifyNative_addWatchedTree(JNIEnv *env, jclass cls, jstring path)
{
    char *p = standin_string(env, path);
    int i, index = -1;
    size_t len;
    if (p == NULL)
        return -1;
    len = strlen(p);
    while (len > 1 && p[len - 1] == '/')
        p[--len] = '\0';
    pthread_mutex_lock(&lock);
    for (i = 0; i < MAX_TREES && index < 0; i++) {
        if (trees[i] == NULL) {
            trees[i] = p;
            index = i;
            watch_dir(p, i);
        }
    }
    pthread_mutex_unlock(&lock);
    if (index < 0)
        free(p);
    return index;
}

JNIEXPORT void JNICALL Java_lorlelin_nativeCode_ChangeNotifyNative_removeWatchedTreeName
  (JNIEnv *env, jclass cls, jstring path, jboolean recursive)
{
    char *p = standin_string(env, path);
    int i;
    size_t len;
    if (p == NULL)
        return;
    len = strlen(p);
    while (len > 1 && p[len - 1] == '/')
        p[--len] = '\0';
    pthread_mutex_lock(&lock);
    for (i = 0; i < MAX_TREES; i++) {
        if (trees[i] != NULL && strcmp(trees[i], p) == 0)
            unwatch_tree(i);
    }
    pthread_mutex_unlock(&lock);
    free(p);
}

JNIEXPORT void JNICALL Java_lorlelin_nativeCode_ChangeNotifyNative_removeWatchedTreeIndex
  (JNIEnv *env, jclass cls, jint index, jboolean recursive)
{
    pthread_mutex_lock(&lock);
    if (index >= 0 && index < MAX_TREES && trees[index] != NULL)
        unwatch_tree(index);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_lorlelin_nativeCode_ChangeNotifyNative_removeAllWatchedTrees
  (JNIEnv *env, jclass cls, jboolean recursive)
{
    int i;
    pthread_mutex_lock(&lock);
    for (i = 0; i < MAX_TREES; i++) {
        if (trees[i] != NULL)
            unwatch_tree(i);
    }
    pthread_mutex_unlock(&lock);
}
