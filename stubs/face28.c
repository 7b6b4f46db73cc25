/*
 * Stand-in for libface28, the native face tracker and renderer that the live screens load with
 * System.loadLibrary("face28"). The real engine is not part of this project; this one has every
 * native method that com.brirato.face28 declares and does only this:
 * - it keeps the luma plane of the last NV21 frame handed to a ProcessFrame* call, and
 *   CaptureImage fills the given bitmap from it in grey (0), or returns 1 when no frame came yet;
 * - it tracks no face and draws nothing: the other calls return plain values;
 * - it notes the arguments of each call, which the tests read through Face28Probe.lastCall.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static unsigned char *luma;
static int lumaWidth, lumaHeight, frameWidth;

#define CALLS 16
static char callName[CALLS][32];
static char callArgs[CALLS][128];

static void note(const char *name, const char *args) {
    int i = 0;
    while (i < CALLS - 1 && callName[i][0] && strcmp(callName[i], name) != 0) i++;
    snprintf(callName[i], sizeof callName[i], "%s", name);
    snprintf(callArgs[i], sizeof callArgs[i], "%s", args);
}

/* Keeps the luma plane: an NV21 frame of w x h is w*h luma bytes, then w*h/2 chroma bytes. */
static void keepFrame(JNIEnv *env, jbyteArray data) {
    if (data == NULL || frameWidth <= 0) return;
    jsize len = (*env)->GetArrayLength(env, data);
    int w = frameWidth, h = (int) (len * 2L / 3 / w);
    if (h <= 0) return;
    if (w != lumaWidth || h != lumaHeight) {
        free(luma);
        luma = malloc((size_t) w * h);
        lumaWidth = w;
        lumaHeight = h;
    }
    (*env)->GetByteArrayRegion(env, data, 0, w * h, (jbyte *) luma);
}

/* The width and height of an android.graphics.Bitmap. */
static void bitmapSize(JNIEnv *env, jobject bitmap, int *w, int *h) {
    jclass bc = (*env)->GetObjectClass(env, bitmap);
    *w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getHeight", "()I"));
}

static jint processFrame(JNIEnv *env, const char *name, jbyteArray data, const char *args) {
    keepFrame(env, data);
    note(name, args);
    return 0;
}

/* The ProcessFrame calls whose only setting is one int (the camera or the view mode). */
static jint processFrameWith(JNIEnv *env, const char *name, jbyteArray data, const char *key, jint value) {
    char a[32];
    snprintf(a, sizeof a, "%s=%d", key, value);
    return processFrame(env, name, data, a);
}

#define F28(ret, name) JNIEXPORT ret JNICALL Java_com_brirato_face28_##name

F28(jint, ActivityLiveBase_NeonType)(JNIEnv *env, jclass c) { return 0; }

F28(void, ActivityLiveBase_SetEffect)(JNIEnv *env, jclass c, jint n) {
    char a[32];
    snprintf(a, sizeof a, "effect=%d", n);
    note("SetEffect", a);
}

F28(jint, ActivityLiveBase_NDKInit)(JNIEnv *env, jclass c, jint width, jint height, jint fWidth,
        jint rotation, jint flip, jobject surface, jobject face, jstring detectModel, jstring alignModel) {
    char a[96];
    frameWidth = fWidth;
    snprintf(a, sizeof a, "%dx%d frameWidth=%d rotation=%d flip=%d", width, height, fWidth, rotation, flip);
    note("NDKInit", a);
    return 0;
}

F28(jint, ActivityLiveBase_CaptureImage)(JNIEnv *env, jclass c, jobject bitmap) {
    if (luma == NULL || bitmap == NULL) return 1;
    int bw, bh;
    bitmapSize(env, bitmap, &bw, &bh);
    jintArray row = (*env)->NewIntArray(env, bw);
    jint *px = malloc(sizeof(jint) * bw);
    jmethodID setPixels = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "setPixels", "([IIIIIII)V");
    /* Scales the kept frame to the bitmap, one grey row at a time. */
    for (int y = 0; y < bh; y++) {
        const unsigned char *src = luma + (size_t) (y * (long) lumaHeight / bh) * lumaWidth;
        for (int x = 0; x < bw; x++) {
            int g = src[x * (long) lumaWidth / bw];
            px[x] = (jint) (0xFF000000u | (g << 16) | (g << 8) | g);
        }
        (*env)->SetIntArrayRegion(env, row, 0, bw, px);
        (*env)->CallVoidMethod(env, bitmap, setPixels, row, 0, bw, 0, y, bw, 1);
    }
    free(px);
    return 0;
}

F28(jint, ActivityLiveBase_TrackingFace)(JNIEnv *env, jclass c) { return 0; }

F28(jint, ActivityLiveBase_SetEncoderPixelFormat)(JNIEnv *env, jclass c, jint f) { return 0; }

F28(jint, ActivityLiveFaceWarp_ProcessFrameFaceWarp)(JNIEnv *env, jclass c, jbyteArray data,
        jobject surface, jint viewmode, jint effect, jfloat size) {
    char a[64];
    snprintf(a, sizeof a, "viewmode=%d effect=%d size=%.2f", viewmode, effect, size);
    return processFrame(env, "ProcessFrameFaceWarp", data, a);
}

F28(jint, ActivityLiveChinFace_ProcessFrameChinFace)(JNIEnv *env, jclass c, jbyteArray data,
        jobject surface, jint camera) {
    return processFrameWith(env, "ProcessFrameChinFace", data, "camera", camera);
}

F28(jint, ActivityLiveDeveloper_ProcessFrameDeveloper)(JNIEnv *env, jclass c, jbyteArray data,
        jobject surface, jint camera) {
    return processFrameWith(env, "ProcessFrameDeveloper", data, "camera", camera);
}

/* No tracking happens, so the tracking time is a fixed 25 ms. */
F28(jfloat, ActivityLiveDeveloper_GetTrackTime)(JNIEnv *env, jclass c) { return 25.0f; }

F28(jint, ActivityLiveFacePuppet_ProcessFrameFacePuppet)(JNIEnv *env, jclass c, jbyteArray data,
        jobject surface, jint viewmode) {
    return processFrameWith(env, "ProcessFrameFacePuppet", data, "viewmode", viewmode);
}

F28(jint, ActivityLiveFaceMask_ProcessFrameFaceMask)(JNIEnv *env, jclass c, jbyteArray data,
        jobject surface, jint camera) {
    return processFrameWith(env, "ProcessFrameFaceMask", data, "camera", camera);
}

/* Notes the image size and the first landmark pair of a new puppet or mask. */
static jint setImage(JNIEnv *env, const char *name, jobject bitmap, jfloatArray landmarks) {
    char a[96];
    int bw, bh;
    bitmapSize(env, bitmap, &bw, &bh);
    jfloat first[2];
    (*env)->GetFloatArrayRegion(env, landmarks, 0, 2, first);
    snprintf(a, sizeof a, "%dx%d points=%d first=%.1f,%.1f", bw, bh,
             (*env)->GetArrayLength(env, landmarks), first[0], first[1]);
    note(name, a);
    return 0;
}

F28(jint, ActivityLiveFacePuppet_SetPuppet)(JNIEnv *env, jclass c, jobject bitmap, jfloatArray landmarks) {
    return setImage(env, "SetPuppet", bitmap, landmarks);
}

F28(jint, ActivityLiveFaceMask_SetMask)(JNIEnv *env, jclass c, jobject bitmap, jfloatArray landmarks) {
    return setImage(env, "SetMask", bitmap, landmarks);
}

/* For the tests and the start: the arguments of the last call of that name, or null. */
F28(jstring, Face28Probe_lastCall)(JNIEnv *env, jclass c, jstring name) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    jstring found = NULL;
    for (int i = 0; i < CALLS && callName[i][0]; i++)
        if (strcmp(callName[i], n) == 0) found = (*env)->NewStringUTF(env, callArgs[i]);
    (*env)->ReleaseStringUTFChars(env, name, n);
    return found;
}

/* Forgets the calls and the kept frame, so each test starts as a fresh start would. */
F28(void, Face28Probe_reset)(JNIEnv *env, jclass c) {
    memset(callName, 0, sizeof callName);
    free(luma);
    luma = NULL;
    lumaWidth = lumaHeight = frameWidth = 0;
}
