/*
 * Stand-in for Windows: the DifferenceCompression library (lorlelin.nativeCode.DifferenceCompression).
 * On Windows it computes binary differences between versions of a file. Here a "delta" is a plain
 * copy: the 4 bytes "LDC1" followed by the whole content that the delta leads to. So the delta
 * of two files holds the newer one, its inverse holds the older one, applying a delta writes its
 * content, and two deltas in a row amount to the second. Equal files give no delta (0).
 */
#include "standin.h"

#include <limits.h>

static const char MAGIC[4] = { 'L', 'D', 'C', '1' };

/* Copies from the open file to the path, after writing the prefix if there is one. */
static int copy_to(FILE *in, const char *dst, const char *prefix, size_t prefixLen, long *written)
{
    char buf[65536];
    size_t n;
    long total = 0;
    FILE *out = fopen(dst, "wb");
    if (out == NULL)
        return -1;
    if (prefixLen > 0 && fwrite(prefix, 1, prefixLen, out) != prefixLen) {
        fclose(out);
        return -1;
    }
    total += (long) prefixLen;
    while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
        if (fwrite(buf, 1, n, out) != n) {
            fclose(out);
            return -1;
        }
        total += (long) n;
    }
    if (fclose(out) != 0 || ferror(in))
        return -1;
    if (written != NULL)
        *written = total;
    return 0;
}

/* Opens a delta and moves past its marker; NULL when it is not a delta. */
static FILE *open_delta(const char *path)
{
    char head[4];
    FILE *in = fopen(path, "rb");
    if (in == NULL)
        return NULL;
    if (fread(head, 1, 4, in) != 4 || memcmp(head, MAGIC, 4) != 0) {
        fclose(in);
        return NULL;
    }
    return in;
}

static int same_content(const char *a, const char *b)
{
    char ba[65536], bb[65536];
    size_t na, nb;
    int same = 1;
    FILE *fa = fopen(a, "rb"), *fb = fopen(b, "rb");
    if (fa == NULL || fb == NULL) {
        same = 0;
    } else {
        do {
            na = fread(ba, 1, sizeof ba, fa);
            nb = fread(bb, 1, sizeof bb, fb);
            if (na != nb || memcmp(ba, bb, na) != 0)
                same = 0;
        } while (same && na > 0);
    }
    if (fa != NULL)
        fclose(fa);
    if (fb != NULL)
        fclose(fb);
    return same;
}

static int write_delta_of(const char *content, const char *dst, long *written)
{
    int res;
    FILE *in = fopen(content, "rb");
    if (in == NULL)
        return -1;
    res = copy_to(in, dst, MAGIC, 4, written);
    fclose(in);
    return res;
}

static int apply_delta(const char *del, const char *dst)
{
    int res;
    FILE *in = open_delta(del);
    if (in == NULL)
        return -1;
    res = copy_to(in, dst, NULL, 0, NULL);
    fclose(in);
    return res;
}

#define WITH_PATHS(a, b, c) \
    char *pa = standin_string(env, a), *pb = standin_string(env, b), *pc = standin_string(env, c); \
    int res = -1; \
    if (pa != NULL && pb != NULL && (c == NULL || pc != NULL))

#define FREE_PATHS() free(pa); free(pb); free(pc)

JNIEXPORT jint JNICALL Java_lorlelin_nativeCode_DifferenceCompression_subtractAbsFromAbs
  (JNIEnv *env, jclass cls, jstring srcAbs2, jstring srcAbs1, jstring dstDel)
{
    WITH_PATHS(srcAbs2, srcAbs1, dstDel) {
        long size = 0;
        if (same_content(pa, pb))
            res = 0;
        else if (write_delta_of(pa, pc, &size) == 0)
            res = size > INT_MAX ? INT_MAX : (int) size;
    }
    FREE_PATHS();
    return res;
}

JNIEXPORT jint JNICALL Java_lorlelin_nativeCode_DifferenceCompression_inverseDelta
  (JNIEnv *env, jclass cls, jstring srcAbs, jstring srcDel, jstring dstInv)
{
    WITH_PATHS(srcAbs, srcDel, dstInv) {
        res = write_delta_of(pa, pc, NULL);
    }
    FREE_PATHS();
    return res;
}

JNIEXPORT jint JNICALL Java_lorlelin_nativeCode_DifferenceCompression_addDeltaToAbs
  (JNIEnv *env, jclass cls, jstring srcAbs, jstring srcDel, jstring dstAbs)
{
    WITH_PATHS(srcAbs, srcDel, dstAbs) {
        res = apply_delta(pb, pc);
    }
    FREE_PATHS();
    return res;
}

JNIEXPORT jint JNICALL Java_lorlelin_nativeCode_DifferenceCompression_addDeltaToDelta
  (JNIEnv *env, jclass cls, jstring srcDel1, jstring srcDel2, jstring dstDel)
{
    WITH_PATHS(srcDel1, srcDel2, dstDel) {
        FILE *in = open_delta(pb);
        if (in != NULL) {
            res = copy_to(in, pc, MAGIC, 4, NULL);
            fclose(in);
        }
    }
    FREE_PATHS();
    return res;
}

JNIEXPORT jboolean JNICALL Java_lorlelin_nativeCode_DifferenceCompression_canUseSingleFile
  (JNIEnv *env, jclass cls, jstring path)
{
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_lorlelin_nativeCode_DifferenceCompression_addDeltaToAbsSingle
  (JNIEnv *env, jclass cls, jstring srcDel, jstring bthAbs)
{
    WITH_PATHS(srcDel, bthAbs, NULL) {
        res = apply_delta(pa, pb);
    }
    FREE_PATHS();
    return res;
}
