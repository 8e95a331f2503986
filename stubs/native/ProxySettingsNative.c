/*
 * Stand-in for Windows: the ProxySettingsNative library (lorlelin.nativeCode.ProxySettingsNative).
 * On Windows it reads the proxy of the system's internet settings. Here the proxies come from the
 * environment (http_proxy, https_proxy, ftp_proxy, or their upper-case forms) and are given in the
 * Windows form "http=host:port;https=host:port"; with none set the string is empty.
 */
#include "standin.h"

/* Appends "protocol=host:port" for the variable's value, without scheme, user and path. */
static void append_proxy(char *out, size_t size, const char *protocol, const char *lower, const char *upper)
{
    const char *value = getenv(lower);
    const char *start, *at, *end;
    size_t used = strlen(out);
    if (value == NULL || value[0] == '\0')
        value = getenv(upper);
    if (value == NULL || value[0] == '\0')
        return;
    start = strstr(value, "://");
    start = start != NULL ? start + 3 : value;
    end = start + strcspn(start, "/");
    at = memchr(start, '@', (size_t) (end - start));
    if (at != NULL)
        start = at + 1;
    if (end == start)
        return;
    snprintf(out + used, size - used, "%s%s=%.*s", used > 0 ? ";" : "", protocol, (int) (end - start), start);
}

JNIEXPORT jstring JNICALL Java_lorlelin_nativeCode_ProxySettingsNative_getProxyInfo
  (JNIEnv *env, jclass cls)
{
    char out[2048] = "";
    append_proxy(out, sizeof out, "http", "http_proxy", "HTTP_PROXY");
    append_proxy(out, sizeof out, "https", "https_proxy", "HTTPS_PROXY");
    append_proxy(out, sizeof out, "ftp", "ftp_proxy", "FTP_PROXY");
    return (*env)->NewStringUTF(env, out);
}
