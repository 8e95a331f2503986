/*
 * Stand-in for Windows: helpers shared by the native library stand-ins of this folder. Windows is
 * the host of these libraries and is not here; the stand-ins keep their state (registry values,
 * mapped drives, flags) in files of the folder ~/.lorlelin-native.
 */
#ifndef STANDIN_H
#define STANDIN_H

#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <pwd.h>
#include <unistd.h>
#include <sys/stat.h>
#include <sys/types.h>

/* Puts the path of a state file into buf, creating the state folder when it is missing. */
static inline void standin_path(char *buf, size_t size, const char *file)
{
    const char *home = getenv("HOME");
    if (home == NULL || home[0] == '\0') {
        struct passwd *pw = getpwuid(getuid());
        home = pw != NULL ? pw->pw_dir : "/tmp";
    }
    snprintf(buf, size, "%s/.lorlelin-native", home);
    mkdir(buf, 0700);
    snprintf(buf, size, "%s/.lorlelin-native/%s", home, file);
}

/* The share path mapped to a drive letter (see WindowsUtil's mount calls), or 0 if none. */
static inline int standin_drive_path(char letter, char *path, size_t size)
{
    char file[4096], line[4096];
    int found = 0;
    FILE *f;
    standin_path(file, sizeof file, "drives");
    f = fopen(file, "r");
    if (f == NULL)
        return 0;
    while (!found && fgets(line, sizeof line, f) != NULL) {
        if ((line[0] & ~0x20) == (letter & ~0x20) && line[1] == '\t') {
            line[strcspn(line, "\n")] = '\0';
            if (path != NULL)
                snprintf(path, size, "%s", line + 2);
            found = 1;
        }
    }
    fclose(f);
    return found;
}

/* Maps the drive letter to the path, or with path NULL removes its mapping. */
static inline int standin_set_drive(char letter, const char *path)
{
    char file[4096], tmp[4200], line[4096];
    FILE *in, *out;
    standin_path(file, sizeof file, "drives");
    snprintf(tmp, sizeof tmp, "%s.%d", file, (int) getpid());
    out = fopen(tmp, "w");
    if (out == NULL)
        return 0;
    in = fopen(file, "r");
    if (in != NULL) {
        while (fgets(line, sizeof line, in) != NULL) {
            if (!((line[0] & ~0x20) == (letter & ~0x20) && line[1] == '\t'))
                fputs(line, out);
        }
        fclose(in);
    }
    if (path != NULL)
        fprintf(out, "%c\t%s\n", letter & ~0x20, path);
    fclose(out);
    return rename(tmp, file) == 0;
}

/* A Java string as a malloc'd UTF-8 C string (to be freed), or NULL. */
static inline char *standin_string(JNIEnv *env, jstring s)
{
    const char *chars;
    char *copy;
    if (s == NULL)
        return NULL;
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars == NULL)
        return NULL;
    copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

#endif
