/*
 * Stand-in for Windows: the WindowsUtil2005 library (lorlelin.nativeCode.WindowsUtil2005).
 * On Windows it holds the named IPC channels between the device service and the tray client, the
 * session ids and the flag that lets the tray client start. Here:
 *  - a named channel is a local socket (Linux abstract namespace, "lorlelin-ipc/<name>"). The
 *    router's end (created with serviceNameIsGlobal 0: the service channel and the router's end
 *    of each application channel) listens, the applications' ends connect to it, and data posted
 *    at one end reaches every other end, where it is handed to
 *    WindowsUtil2005.ipcSendReceivedDataToAllListeners. An end whose partner goes away connects
 *    again by itself; closing an end returns once its sockets are closed. An end is ready to talk
 *    while another end is connected to it that has not gone away.
 *  - an application channel (created with serviceNameIsGlobal 1) asks the router for its
 *    channel as the Windows library did: it sends "MayIConnectWithTheRouterPlease" on the
 *    service channel each time it gets connected there. The router's end of it tells the router
 *    "PleaseDisconnectMeFromTheRouter" each time an application's end goes away, so that the
 *    router hears of a second application on the channel leaving as of the first.
 *  - session ids come from the OS, the service-ready flag is a file under ~/.lorlelin-native,
 *    there are no windows to put on top and no USB drive ids.
 */
#include "standin.h"

#include <errno.h>
#include <poll.h>
#include <pthread.h>
#include <stddef.h>
#include <stdint.h>
#include <sys/socket.h>
#include <sys/un.h>

#define SERVICE_CHANNEL "MioNetService"
#define MAX_PEERS 64
#define MAX_FRAME (64 * 1024 * 1024)

typedef struct channel {
    struct channel *next;
    jlong handle;
    char name[256];
    volatile int open;
    int hidden;            /* the service channel end of an application channel: not delivered */
    int listens;           /* the router's end: listens, the others connect to it */
    char *hello;           /* sent on every new connection (the router request), or NULL */
    char *goodbye;         /* delivered at the router's end when an application's end goes away, or NULL */
    jlong companion;       /* the hidden end that belongs to this application channel */
    int listen_fd;         /* >= 0 while this end listens for the others */
    int peers[MAX_PEERS];
    int npeers;
    int wake[2];
    pthread_mutex_t lock;  /* guards peers and writes */
    pthread_t thread;
    volatile int done;     /* set once the thread has closed its sockets */
} channel;

static JavaVM *jvm;
static jclass util_class;
static jmethodID deliver_method;
static pthread_mutex_t table_lock = PTHREAD_MUTEX_INITIALIZER;
static channel *channels;
static jlong last_handle;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    jclass c;
    jvm = vm;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
        return JNI_ERR;
    c = (*env)->FindClass(env, "lorlelin/nativeCode/WindowsUtil2005");
    if (c == NULL)
        return JNI_ERR;
    util_class = (*env)->NewGlobalRef(env, c);
    deliver_method = (*env)->GetStaticMethodID(env, c, "ipcSendReceivedDataToAllListeners", "(JLjava/lang/String;)V");
    if (deliver_method == NULL)
        return JNI_ERR;
    return JNI_VERSION_1_6;
}

static channel *find_channel(jlong handle)
{
    channel *ch;
    pthread_mutex_lock(&table_lock);
    for (ch = channels; ch != NULL && ch->handle != handle; ch = ch->next)
        ;
    pthread_mutex_unlock(&table_lock);
    return ch;
}

static socklen_t channel_address(const char *name, struct sockaddr_un *addr)
{
    size_t len;
    memset(addr, 0, sizeof *addr);
    addr->sun_family = AF_UNIX;
    snprintf(addr->sun_path + 1, sizeof addr->sun_path - 1, "lorlelin-ipc/%.90s", name);
    len = strlen(addr->sun_path + 1);
    return (socklen_t) (offsetof(struct sockaddr_un, sun_path) + 1 + len);
}

static int write_full(int fd, const char *buf, size_t len)
{
    while (len > 0) {
        ssize_t n = send(fd, buf, len, MSG_NOSIGNAL);
        if (n < 0 && errno == EINTR)
            continue;
        if (n <= 0)
            return -1;
        buf += n;
        len -= (size_t) n;
    }
    return 0;
}

static int read_full(int fd, char *buf, size_t len)
{
    while (len > 0) {
        ssize_t n = recv(fd, buf, len, 0);
        if (n < 0 && errno == EINTR)
            continue;
        if (n <= 0)
            return -1;
        buf += n;
        len -= (size_t) n;
    }
    return 0;
}

/* Frame: 4 bytes big-endian length, then the UTF-8 text. */
static int send_frame(int fd, const char *data, size_t len)
{
    unsigned char head[4];
    head[0] = (unsigned char) (len >> 24);
    head[1] = (unsigned char) (len >> 16);
    head[2] = (unsigned char) (len >> 8);
    head[3] = (unsigned char) len;
    if (write_full(fd, (const char *) head, 4) < 0)
        return -1;
    return write_full(fd, data, len);
}

static char *read_frame(int fd, size_t *len)
{
    unsigned char head[4];
    char *buf;
    if (read_full(fd, (char *) head, 4) < 0)
        return NULL;
    *len = ((size_t) head[0] << 24) | ((size_t) head[1] << 16) | ((size_t) head[2] << 8) | head[3];
    if (*len > MAX_FRAME)
        return NULL;
    buf = malloc(*len + 1);
    if (buf == NULL || read_full(fd, buf, *len) < 0) {
        free(buf);
        return NULL;
    }
    buf[*len] = '\0';
    return buf;
}

static void deliver(channel *ch, const char *data)
{
    JNIEnv *env;
    jstring s;
    if (ch->hidden)
        return;
    if ((*jvm)->GetEnv(jvm, (void **) &env, JNI_VERSION_1_6) != JNI_OK
        && (*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL) != JNI_OK)
        return;
    s = (*env)->NewStringUTF(env, data);
    if (s != NULL) {
        (*env)->CallStaticVoidMethod(env, util_class, deliver_method, ch->handle, s);
        (*env)->DeleteLocalRef(env, s);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void add_peer(channel *ch, int fd)
{
    pthread_mutex_lock(&ch->lock);
    if (ch->npeers < MAX_PEERS) {
        ch->peers[ch->npeers++] = fd;
        if (ch->hello != NULL)
            send_frame(fd, ch->hello, strlen(ch->hello));
    } else {
        close(fd);
    }
    pthread_mutex_unlock(&ch->lock);
}

static void drop_peer(channel *ch, int i)
{
    pthread_mutex_lock(&ch->lock);
    close(ch->peers[i]);
    ch->peers[i] = ch->peers[--ch->npeers];
    pthread_mutex_unlock(&ch->lock);
}

/* Serves the connection(s) of one end until it loses its listening partner or is closed. */
static void serve(channel *ch)
{
    struct pollfd fds[MAX_PEERS + 2];
    int i, n;
    while (ch->open) {
        n = 0;
        fds[n].fd = ch->wake[0];
        fds[n++].events = POLLIN;
        if (ch->listen_fd >= 0) {
            fds[n].fd = ch->listen_fd;
            fds[n++].events = POLLIN;
        }
        pthread_mutex_lock(&ch->lock);
        for (i = 0; i < ch->npeers; i++) {
            fds[n].fd = ch->peers[i];
            fds[n++].events = POLLIN;
        }
        pthread_mutex_unlock(&ch->lock);
        if (poll(fds, (nfds_t) n, -1) < 0) {
            if (errno == EINTR)
                continue;
            return;
        }
        if (fds[0].revents)
            return;
        for (i = 1; i < n; i++) {
            if (fds[i].revents == 0)
                continue;
            if (fds[i].fd == ch->listen_fd) {
                int fd = accept(ch->listen_fd, NULL, NULL);
                if (fd >= 0)
                    add_peer(ch, fd);
            } else {
                size_t len;
                char *data = read_frame(fds[i].fd, &len);
                int p, k;
                pthread_mutex_lock(&ch->lock);
                for (p = 0; p < ch->npeers && ch->peers[p] != fds[i].fd; p++)
                    ;
                pthread_mutex_unlock(&ch->lock);
                if (data == NULL) {
                    if (p < ch->npeers)
                        drop_peer(ch, p);
                    if (ch->listen_fd < 0)
                        return;     /* the listening end went away: connect again */
                    if (ch->goodbye != NULL && ch->open)
                        deliver(ch, ch->goodbye);
                    continue;
                }
                if (ch->listen_fd >= 0) {
                    /* the listening end passes what one end posts on to all the others */
                    pthread_mutex_lock(&ch->lock);
                    for (k = 0; k < ch->npeers; k++) {
                        if (ch->peers[k] != fds[i].fd)
                            send_frame(ch->peers[k], data, len);
                    }
                    pthread_mutex_unlock(&ch->lock);
                }
                deliver(ch, data);
                free(data);
            }
        }
    }
}

static void *channel_thread(void *arg)
{
    channel *ch = arg;
    struct sockaddr_un addr;
    socklen_t alen = channel_address(ch->name, &addr);
    while (ch->open) {
        int fd = socket(AF_UNIX, SOCK_STREAM | SOCK_CLOEXEC, 0);
        if (fd < 0)
            break;
        if (!ch->listens && connect(fd, (struct sockaddr *) &addr, alen) == 0) {
            add_peer(ch, fd);
            serve(ch);
        } else if (ch->listens && bind(fd, (struct sockaddr *) &addr, alen) == 0 && listen(fd, 16) == 0) {
            ch->listen_fd = fd;
            fd = -1;
            serve(ch);
        } else {
            close(fd);
            fd = -1;
            usleep(50 * 1000);
        }
        pthread_mutex_lock(&ch->lock);
        while (ch->npeers > 0)
            close(ch->peers[--ch->npeers]);
        if (ch->listen_fd >= 0) {
            close(ch->listen_fd);
            ch->listen_fd = -1;
        }
        pthread_mutex_unlock(&ch->lock);
    }
    close(ch->wake[0]);
    close(ch->wake[1]);
    free(ch->hello);
    free(ch->goodbye);
    ch->done = 1;
    /* the channel stays in the table, closed, so that late calls with its handle stay harmless */
    return NULL;
}

static jlong open_channel(const char *name, int hidden, int listens, char *hello, char *goodbye)
{
    pthread_t thread;
    channel *ch = calloc(1, sizeof *ch);
    if (ch == NULL || pipe(ch->wake) != 0) {
        free(ch);
        free(hello);
        return -1;
    }
    snprintf(ch->name, sizeof ch->name, "%s", name);
    ch->open = 1;
    ch->hidden = hidden;
    ch->listens = listens;
    ch->hello = hello;
    ch->goodbye = goodbye;
    ch->companion = -1;
    ch->listen_fd = -1;
    pthread_mutex_init(&ch->lock, NULL);
    pthread_mutex_lock(&table_lock);
    ch->handle = ++last_handle;
    ch->next = channels;
    channels = ch;
    pthread_mutex_unlock(&table_lock);
    if (pthread_create(&thread, NULL, channel_thread, ch) != 0) {
        ch->open = 0;
        return -1;
    }
    ch->thread = thread;
    pthread_detach(thread);
    return ch->handle;
}

static int close_channel(jlong handle)
{
    int i;
    channel *ch = find_channel(handle);
    if (ch == NULL || !ch->open)
        return 0;
    ch->open = 0;
    if (write(ch->wake[1], "x", 1) < 0) {
        /* the thread also ends at its next wake-up */
    }
    if (ch->companion >= 0)
        close_channel(ch->companion);
    /* its sockets are closed when it returns, so that a channel opened again under the name meets no old end */
    for (i = 0; i < 1000 && !ch->done && !pthread_equal(pthread_self(), ch->thread); i++)
        usleep(1000);
    return 1;
}

/* A router request (action) of an application channel, written by the Java message class. */
static char *router_request(JNIEnv *env, jstring name, const char *action)
{
    jclass c = (*env)->FindClass(env, "unnamed/IpcXmlMessage");
    jmethodID init, to_string;
    jobject msg;
    jstring text;
    char *result;
    if (c == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    init = (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    to_string = (*env)->GetMethodID(env, c, "toString", "()Ljava/lang/String;");
    if (init == NULL || to_string == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    msg = (*env)->NewObject(env, c, init, name, (*env)->NewStringUTF(env, SERVICE_CHANNEL),
                            (*env)->NewStringUTF(env, action));
    if (msg == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    text = (*env)->CallObjectMethod(env, msg, to_string);
    if (text == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    result = standin_string(env, text);
    return result;
}

JNIEXPORT jlong JNICALL Java_lorlelin_nativeCode_WindowsUtil2005_ipcChannelCreateNew
  (JNIEnv *env, jclass cls, jstring serviceName, jint serviceNameIsGlobal)
{
    char *name = standin_string(env, serviceName);
    jlong handle;
    if (name == NULL)
        return -1;
    handle = open_channel(name, 0, serviceNameIsGlobal != 1, NULL, serviceNameIsGlobal != 1 && strcmp(name, SERVICE_CHANNEL) != 0
            ? router_request(env, serviceName, "PleaseDisconnectMeFromTheRouter") : NULL);
    if (handle >= 0 && serviceNameIsGlobal == 1 && strcmp(name, SERVICE_CHANNEL) != 0) {
        char *hello = router_request(env, serviceName, "MayIConnectWithTheRouterPlease");
        if (hello != NULL) {
            channel *ch = find_channel(handle);
            ch->companion = open_channel(SERVICE_CHANNEL, 1, 0, hello, NULL);
        }
    }
    free(name);
    return handle;
}

JNIEXPORT jlong JNICALL Java_lorlelin_nativeCode_WindowsUtil2005_ipcChannelPostData
  (JNIEnv *env, jclass cls, jlong handle, jstring data)
{
    channel *ch = find_channel(handle);
    char *text;
    size_t len;
    int i, sent = 0;
    if (ch == NULL || !ch->open)
        return -1;
    text = standin_string(env, data);
    if (text == NULL)
        return -1;
    len = strlen(text);
    pthread_mutex_lock(&ch->lock);
    for (i = 0; i < ch->npeers; i++) {
        if (send_frame(ch->peers[i], text, len) == 0)
            sent = 1;
    }
    pthread_mutex_unlock(&ch->lock);
    free(text);
    return sent ? (jlong) len : -1;
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_WindowsUtil2005_ipcChannelReadyToTalk
  (JNIEnv *env, jclass cls, jlong handle)
{
    channel *ch = find_channel(handle);
    int i, ready = 0;
    if (ch == NULL || !ch->open)
        return JNI_FALSE;
    /* an end that has gone away counts no more, though this end has not read its close yet */
    pthread_mutex_lock(&ch->lock);
    for (i = 0; i < ch->npeers && !ready; i++) {
        struct pollfd p = { ch->peers[i], 0, 0 };
        ready = poll(&p, 1, 0) >= 0 && (p.revents & (POLLHUP | POLLERR | POLLNVAL)) == 0;
    }
    pthread_mutex_unlock(&ch->lock);
    return ready ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_lorlelin_nativeCode_WindowsUtil2005_ipcChannelGetID
  (JNIEnv *env, jclass cls, jlong handle)
{
    channel *ch = find_channel(handle);
    return (*env)->NewStringUTF(env, ch != NULL ? ch->name : "");
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_WindowsUtil2005_ipcChannelCloseExisting
  (JNIEnv *env, jclass cls, jlong handle)
{
    return close_channel(handle) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_WindowsUtil2005_ipcChannelShutdown
  (JNIEnv *env, jclass cls, jlong handle)
{
    return close_channel(handle) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_lorlelin_nativeCode_WindowsUtil2005_getUserSessionID
  (JNIEnv *env, jclass cls)
{
    return (jint) getsid(0);
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_WindowsUtil2005_getServiceReadyForClientToStart
  (JNIEnv *env, jclass cls)
{
    char path[4096];
    int c = EOF;
    FILE *f;
    standin_path(path, sizeof path, "serviceReadyForClientToStart");
    f = fopen(path, "r");
    if (f != NULL) {
        c = fgetc(f);
        fclose(f);
    }
    return c == '1' ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_WindowsUtil2005_setServiceReadyForClientToStart
  (JNIEnv *env, jclass cls, jboolean clientCanStart)
{
    char path[4096];
    FILE *f;
    standin_path(path, sizeof path, "serviceReadyForClientToStart");
    f = fopen(path, "w");
    if (f == NULL)
        return JNI_FALSE;
    fputc(clientCanStart ? '1' : '0', f);
    fclose(f);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_WindowsUtil2005_setWindowAlwaysOnTop
  (JNIEnv *env, jclass cls, jstring searchName, jboolean alwaysOnTop)
{
    return JNI_FALSE;   /* no native windows here */
}

JNIEXPORT jstring JNICALL Java_lorlelin_nativeCode_WindowsUtil2005_getDriveVId
  (JNIEnv *env, jclass cls, jchar driveLetter)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_lorlelin_nativeCode_WindowsUtil2005_getDrivePId
  (JNIEnv *env, jclass cls, jchar driveLetter)
{
    return (*env)->NewStringUTF(env, "");
}
