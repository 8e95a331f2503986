/*
 * Stand-in for Windows: the RegistryDll library (lorlelin.nativeCode.WindowsRegistryNative). On
 * Windows it reads and writes registry values of the current user and of the machine. Here the
 * values are kept in the file ~/.lorlelin-native/registry, one a line:
 * "USER|MACHINE<TAB>key<TAB>name<TAB>S|I|B<TAB>value" (strings with \\, \t and \n escaped, binary
 * values in hex). Key and value names are matched ignoring case, as Windows does.
 */
#include "standin.h"

#include <ctype.h>
#include <fcntl.h>
#include <sys/file.h>

#define LINE_MAX_LEN 65536

/* Lower case, backslashes, no leading or trailing backslash. */
static void normalize_key(const char *in, char *out, size_t size)
{
    size_t n = 0;
    while (*in == '\\' || *in == '/')
        in++;
    for (; *in != '\0' && n + 1 < size; in++)
        out[n++] = (char) tolower((unsigned char) (*in == '/' ? '\\' : *in));
    while (n > 0 && out[n - 1] == '\\')
        n--;
    out[n] = '\0';
}

static void escape(const char *in, char *out, size_t size)
{
    size_t n = 0;
    for (; *in != '\0' && n + 3 < size; in++) {
        if (*in == '\\' || *in == '\t' || *in == '\n') {
            out[n++] = '\\';
            out[n++] = *in == '\t' ? 't' : *in == '\n' ? 'n' : '\\';
        } else {
            out[n++] = *in;
        }
    }
    out[n] = '\0';
}

static void unescape(char *s)
{
    char *w = s;
    for (; *s != '\0'; s++) {
        if (*s == '\\' && s[1] != '\0') {
            s++;
            *w++ = *s == 't' ? '\t' : *s == 'n' ? '\n' : *s;
        } else {
            *w++ = *s;
        }
    }
    *w = '\0';
}

static int lock_registry(void)
{
    char path[4096];
    int fd;
    standin_path(path, sizeof path, "registry.lock");
    fd = open(path, O_CREAT | O_RDWR | O_CLOEXEC, 0600);
    if (fd >= 0)
        flock(fd, LOCK_EX);
    return fd;
}

static void unlock_registry(int fd)
{
    if (fd >= 0)
        close(fd);   /* releases the lock */
}

/* Splits a line into its five fields; 0 when the line is not a value. */
static int split(char *line, char **f)
{
    int i;
    line[strcspn(line, "\n")] = '\0';
    f[0] = line;
    for (i = 1; i < 5; i++) {
        f[i] = strchr(f[i - 1], '\t');
        if (f[i] == NULL)
            return 0;
        *f[i]++ = '\0';
    }
    return 1;
}

/* Finds the value; copies its type and raw text. */
static int get_value(const char *hive, const char *path, const char *name, char *type, char *value, size_t size)
{
    char file[4096], key[4096], vname[1024];
    char *line = malloc(LINE_MAX_LEN);
    char *f[5];
    int found = 0, lock;
    FILE *in;
    if (line == NULL)
        return 0;
    normalize_key(path, key, sizeof key);
    normalize_key(name, vname, sizeof vname);
    standin_path(file, sizeof file, "registry");
    lock = lock_registry();
    in = fopen(file, "r");
    if (in != NULL) {
        while (!found && fgets(line, LINE_MAX_LEN, in) != NULL) {
            if (split(line, f) && strcmp(f[0], hive) == 0 && strcmp(f[1], key) == 0 && strcmp(f[2], vname) == 0) {
                *type = f[3][0];
                snprintf(value, size, "%s", f[4]);
                found = 1;
            }
        }
        fclose(in);
    }
    unlock_registry(lock);
    free(line);
    return found;
}

/* Replaces (or adds) the value, the text already in its stored form. */
static void set_value(const char *hive, const char *path, const char *name, char type, const char *value)
{
    char file[4096], tmp[4200], key[4096], vname[1024];
    char *line = malloc(LINE_MAX_LEN), *copy = malloc(LINE_MAX_LEN);
    char *f[5];
    int lock;
    FILE *in, *out;
    if (line == NULL || copy == NULL) {
        free(line);
        free(copy);
        return;
    }
    normalize_key(path, key, sizeof key);
    normalize_key(name, vname, sizeof vname);
    standin_path(file, sizeof file, "registry");
    snprintf(tmp, sizeof tmp, "%s.%d", file, (int) getpid());
    lock = lock_registry();
    out = fopen(tmp, "w");
    if (out != NULL) {
        in = fopen(file, "r");
        if (in != NULL) {
            while (fgets(line, LINE_MAX_LEN, in) != NULL) {
                snprintf(copy, LINE_MAX_LEN, "%s", line);
                if (split(copy, f) && strcmp(f[0], hive) == 0 && strcmp(f[1], key) == 0 && strcmp(f[2], vname) == 0)
                    continue;
                fputs(line, out);
            }
            fclose(in);
        }
        fprintf(out, "%s\t%s\t%s\t%c\t%s\n", hive, key, vname, type, value);
        fclose(out);
        rename(tmp, file);
    }
    unlock_registry(lock);
    free(line);
    free(copy);
}

static jstring get_string(JNIEnv *env, const char *hive, jstring path, jstring name, jstring defaultValue)
{
    char *p = standin_string(env, path), *n = standin_string(env, name);
    char *value = malloc(LINE_MAX_LEN);
    char type = 0;
    jstring result = defaultValue;
    if (p != NULL && n != NULL && value != NULL && get_value(hive, p, n, &type, value, LINE_MAX_LEN) && type == 'S') {
        unescape(value);
        result = (*env)->NewStringUTF(env, value);
    }
    free(p);
    free(n);
    free(value);
    return result;
}

static void set_string(JNIEnv *env, const char *hive, jstring path, jstring name, jstring value)
{
    char *p = standin_string(env, path), *n = standin_string(env, name), *v = standin_string(env, value);
    char *escaped = malloc(LINE_MAX_LEN);
    if (p != NULL && n != NULL && v != NULL && escaped != NULL) {
        escape(v, escaped, LINE_MAX_LEN);
        set_value(hive, p, n, 'S', escaped);
    }
    free(p);
    free(n);
    free(v);
    free(escaped);
}

JNIEXPORT jstring JNICALL Java_lorlelin_nativeCode_WindowsRegistryNative_getRegistryString
  (JNIEnv *env, jclass cls, jstring path, jstring name, jstring defaultValue)
{
    return get_string(env, "USER", path, name, defaultValue);
}

JNIEXPORT void JNICALL Java_lorlelin_nativeCode_WindowsRegistryNative_setRegistryString
  (JNIEnv *env, jclass cls, jstring path, jstring name, jstring value)
{
    set_string(env, "USER", path, name, value);
}

JNIEXPORT jstring JNICALL Java_lorlelin_nativeCode_WindowsRegistryNative_getRegistryStringMachine
  (JNIEnv *env, jclass cls, jstring path, jstring name, jstring defaultValue)
{
    return get_string(env, "MACHINE", path, name, defaultValue);
}

JNIEXPORT void JNICALL Java_lorlelin_nativeCode_WindowsRegistryNative_setRegistryStringMachine
  (JNIEnv *env, jclass cls, jstring path, jstring name, jstring value)
{
    set_string(env, "MACHINE", path, name, value);
}

JNIEXPORT jint JNICALL Java_lorlelin_nativeCode_WindowsRegistryNative_getRegistryInt
  (JNIEnv *env, jclass cls, jstring path, jstring name, jint defaultValue)
{
    char *p = standin_string(env, path), *n = standin_string(env, name);
    char value[64], type = 0;
    jint result = defaultValue;
    if (p != NULL && n != NULL && get_value("USER", p, n, &type, value, sizeof value) && type == 'I')
        result = (jint) strtol(value, NULL, 10);
    free(p);
    free(n);
    return result;
}

JNIEXPORT void JNICALL Java_lorlelin_nativeCode_WindowsRegistryNative_setRegistryInt
  (JNIEnv *env, jclass cls, jstring path, jstring name, jint value)
{
    char *p = standin_string(env, path), *n = standin_string(env, name);
    char text[32];
    snprintf(text, sizeof text, "%d", (int) value);
    if (p != NULL && n != NULL)
        set_value("USER", p, n, 'I', text);
    free(p);
    free(n);
}

JNIEXPORT jbyteArray JNICALL Java_lorlelin_nativeCode_WindowsRegistryNative_getRegistryBinary
  (JNIEnv *env, jclass cls, jstring path, jstring name, jbyteArray defaultValue)
{
    char *p = standin_string(env, path), *n = standin_string(env, name);
    char *value = malloc(LINE_MAX_LEN), type = 0;
    jbyteArray result = defaultValue;
    if (p != NULL && n != NULL && value != NULL && get_value("USER", p, n, &type, value, LINE_MAX_LEN) && type == 'B') {
        size_t len = strlen(value) / 2, i;
        jbyte *bytes = malloc(len + 1);
        if (bytes != NULL) {
            for (i = 0; i < len; i++) {
                unsigned int b;
                sscanf(value + 2 * i, "%2x", &b);
                bytes[i] = (jbyte) b;
            }
            result = (*env)->NewByteArray(env, (jsize) len);
            if (result != NULL)
                (*env)->SetByteArrayRegion(env, result, 0, (jsize) len, bytes);
            free(bytes);
        }
    }
    free(p);
    free(n);
    free(value);
    return result;
}

JNIEXPORT void JNICALL Java_lorlelin_nativeCode_WindowsRegistryNative_setRegistryBinary
  (JNIEnv *env, jclass cls, jstring path, jstring name, jbyteArray value)
{
    char *p = standin_string(env, path), *n = standin_string(env, name);
    jsize len = value != NULL ? (*env)->GetArrayLength(env, value) : 0;
    char *hex = malloc((size_t) len * 2 + 1);
    jbyte *bytes = malloc((size_t) len + 1);
    if (p != NULL && n != NULL && hex != NULL && bytes != NULL) {
        jsize i;
        if (len > 0)
            (*env)->GetByteArrayRegion(env, value, 0, len, bytes);
        for (i = 0; i < len; i++)
            sprintf(hex + 2 * i, "%02x", (unsigned char) bytes[i]);
        hex[2 * len] = '\0';
        set_value("USER", p, n, 'B', hex);
    }
    free(p);
    free(n);
    free(hex);
    free(bytes);
}
