/*
 * Native stand-ins, loaded as a JVM agent (-agentpath:) so that HotSpot resolves the project's
 * native methods against it, as the platform's VM resolves the natives it links in.
 *
 * - the GStreamer engine of media.content.unknown (a renderer: plain stand-in keeping per-handle
 *   state; media time runs with the clock times the rate while started; frames are blank);
 * - the datagram read of com.sun.media.protocol.udp.DataSource (real reads through the JDK's
 *   DatagramSocket.receive);
 * - the font engine of sun.awt.BDFont (names from the JDK's font loader; no aux-record metrics);
 * - sun.misc.ThreadControl.stop0 (JVMTI StopThread).
 */
#include <jni.h>
#include <jvmti.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

static jvmtiEnv *jvmti;

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved) {
    jvmtiCapabilities caps;
    if ((*vm)->GetEnv(vm, (void **) &jvmti, JVMTI_VERSION_1_2) != JNI_OK) {
        jvmti = NULL;
        return 0;
    }
    memset(&caps, 0, sizeof caps);
    caps.can_signal_thread = 1;
    (*jvmti)->AddCapabilities(jvmti, &caps);
    return 0;
}

/* ---- sun.misc.ThreadControl ---- */

JNIEXPORT void JNICALL Java_sun_misc_ThreadControl_stop0(JNIEnv *env, jclass cls, jthread thread, jobject throwable) {
    jvmtiError err = jvmti == NULL ? JVMTI_ERROR_NOT_AVAILABLE : (*jvmti)->StopThread(jvmti, thread, throwable);
    /* as a VM's stop, stopping a thread that is not alive does nothing */
    if (err != JVMTI_ERROR_NONE && err != JVMTI_ERROR_THREAD_NOT_ALIVE) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/UnsupportedOperationException"),
                         "StopThread failed");
    }
}

/* ---- GStreamer engine ---- */

#define MAX_ENGINES 1024

typedef struct {
    int used, started, stopLoop;
    float rate, level, balance;
    jlong baseNS, clockNS, startTime, bytesDuration;
    int x, y, w, h;
    void *frame;
    size_t frameSize;
} Engine;

static Engine engines[MAX_ENGINES];
static int engineCount;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static jlong nowNS(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (jlong) ts.tv_sec * 1000000000LL + ts.tv_nsec;
}

static Engine *eng(jint handle) {
    if (handle < 1 || handle > engineCount || !engines[handle - 1].used) {
        return NULL;
    }
    return &engines[handle - 1];
}

static jlong mediaTime(Engine *e) {
    if (!e->started) {
        return e->baseNS;
    }
    return e->baseNS + (jlong) ((double) (nowNS() - e->clockNS) * e->rate);
}

/* Folds the running time into the base, so a new rate or position starts from now. */
static void rebase(Engine *e, jlong base) {
    e->baseNS = base;
    e->clockNS = nowNS();
}

#define H(name) Java_media_content_unknown_Handler_##name

JNIEXPORT void JNICALL H(nativeInit)(JNIEnv *env, jclass cls) {
}

JNIEXPORT jboolean JNICALL H(nativeIsRenderable)(JNIEnv *env, jclass cls) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL H(nativeSetLoggingLevel)(JNIEnv *env, jclass cls, jint level) {
}

JNIEXPORT jint JNICALL H(nativeCreate)(JNIEnv *env, jclass cls) {
    jint handle = 0;
    pthread_mutex_lock(&lock);
    if (engineCount < MAX_ENGINES) {
        Engine *e = &engines[engineCount++];
        memset(e, 0, sizeof *e);
        e->used = 1;
        e->rate = 1.0f;
        e->level = 1.0f;
        handle = engineCount;
    }
    pthread_mutex_unlock(&lock);
    return handle;
}

JNIEXPORT jint JNICALL H(nativeOpen)(JNIEnv *env, jclass cls, jint handle, jstring url) {
    Engine *e = eng(handle);
    const char *s;
    int ok = 1;
    if (e == NULL || url == NULL) {
        return 0;
    }
    s = (*env)->GetStringUTFChars(env, url, NULL);
    if (strncmp(s, "file:", 5) == 0) {
        const char *path = s + 5;
        while (path[0] == '/' && path[1] == '/') {
            path++;
        }
        ok = access(path, R_OK) == 0;
    }
    (*env)->ReleaseStringUTFChars(env, url, s);
    return ok;
}

JNIEXPORT void JNICALL H(nativeSetMediaFormat)(JNIEnv *env, jclass cls, jint handle, jobject format) {
}

JNIEXPORT jint JNICALL H(nativeStart)(JNIEnv *env, jclass cls, jint handle) {
    Engine *e = eng(handle);
    if (e == NULL) {
        return 0;
    }
    if (!e->started) {
        e->clockNS = nowNS();
        e->started = 1;
    }
    return 1;
}

JNIEXPORT jint JNICALL H(nativeStop)(JNIEnv *env, jclass cls, jint handle) {
    Engine *e = eng(handle);
    if (e == NULL) {
        return 0;
    }
    e->baseNS = mediaTime(e);
    e->started = 0;
    return 1;
}

JNIEXPORT jint JNICALL H(nativeClose)(JNIEnv *env, jclass cls, jint handle) {
    Engine *e = eng(handle);
    if (e == NULL) {
        return 0;
    }
    e->stopLoop = 1;
    e->used = 0;
    free(e->frame);
    e->frame = NULL;
    return 1;
}

JNIEXPORT jint JNICALL H(nativeSetRate)(JNIEnv *env, jclass cls, jint handle, jfloat rate, jlong timeNS) {
    Engine *e = eng(handle);
    if (e == NULL) {
        return 0;
    }
    rebase(e, mediaTime(e));
    e->rate = rate;
    return 1;
}

JNIEXPORT jlong JNICALL H(nativeGetDuration)(JNIEnv *env, jclass cls, jint handle) {
    return 0;
}

JNIEXPORT jlong JNICALL H(nativeGetMediaTime)(JNIEnv *env, jclass cls, jint handle) {
    Engine *e = eng(handle);
    return e == NULL ? -1 : mediaTime(e);
}

JNIEXPORT jint JNICALL H(nativeSetMediaTime)(JNIEnv *env, jclass cls, jint handle, jlong timeNS) {
    Engine *e = eng(handle);
    if (e == NULL) {
        return 0;
    }
    rebase(e, timeNS);
    return 1;
}

JNIEXPORT jint JNICALL H(nativeSetMediaBytesDuration)(JNIEnv *env, jclass cls, jint handle, jlong value) {
    Engine *e = eng(handle);
    if (e == NULL) {
        return 0;
    }
    e->bytesDuration = value;
    return 1;
}

JNIEXPORT jobject JNICALL H(nativeGetFrame)(JNIEnv *env, jclass cls, jint handle) {
    Engine *e = eng(handle);
    size_t size;
    if (e == NULL || e->w <= 0 || e->h <= 0) {
        return NULL;
    }
    size = (size_t) e->w * e->h * 4;
    if (e->frameSize != size) {
        free(e->frame);
        e->frame = calloc(1, size);
        e->frameSize = size;
    }
    return (*env)->NewDirectByteBuffer(env, e->frame, (jlong) size);
}

JNIEXPORT jintArray JNICALL H(nativeGetFrame_1sRGB)(JNIEnv *env, jclass cls, jint handle) {
    Engine *e = eng(handle);
    return e == NULL ? NULL : (*env)->NewIntArray(env, e->w * e->h);
}

JNIEXPORT jbyteArray JNICALL H(nativeGetFrame_1RGB)(JNIEnv *env, jclass cls, jint handle) {
    Engine *e = eng(handle);
    return e == NULL ? NULL : (*env)->NewByteArray(env, e->w * e->h * 3);
}

JNIEXPORT void JNICALL H(nativePaintFrame)(JNIEnv *env, jclass cls, jint handle, jint sx, jint sy, jint sw, jint sh,
                                           jint dx, jint dy, jint dw, jint dh) {
}

JNIEXPORT jfloat JNICALL H(nativeSetBalance)(JNIEnv *env, jclass cls, jint handle, jfloat value) {
    Engine *e = eng(handle);
    if (e == NULL) {
        return 0.0f;
    }
    e->balance = value;
    return e->balance;
}

JNIEXPORT void JNICALL H(nativeRunMainLoop)(JNIEnv *env, jclass cls, jint handle) {
    jmethodID updated = (*env)->GetStaticMethodID(env, cls, "videoFrameUpdated", "(I)V");
    for (;;) {
        Engine *e;
        usleep(40000);
        e = &engines[handle - 1];
        if (handle < 1 || handle > engineCount || e->stopLoop) {
            return;
        }
        if (e->started) {
            (*env)->CallStaticVoidMethod(env, cls, updated, handle);
            if ((*env)->ExceptionCheck(env)) {
                return;
            }
        }
    }
}

JNIEXPORT void JNICALL H(nativeStopMainLoop)(JNIEnv *env, jclass cls, jint handle) {
    Engine *e = eng(handle);
    if (e != NULL) {
        e->stopLoop = 1;
    }
}

JNIEXPORT void JNICALL H(nativeSetStartTime)(JNIEnv *env, jclass cls, jint handle, jlong startTime) {
    Engine *e = eng(handle);
    if (e != NULL) {
        e->startTime = startTime;
    }
}

JNIEXPORT jfloat JNICALL Java_media_content_unknown_GSTGainControl_nativeGetLevel(JNIEnv *env, jclass cls, jint handle) {
    Engine *e = eng(handle);
    return e == NULL ? 0.0f : e->level;
}

JNIEXPORT jint JNICALL Java_media_content_unknown_GSTGainControl_nativeSetLevel(JNIEnv *env, jclass cls, jint handle, jfloat level) {
    Engine *e = eng(handle);
    if (e == NULL) {
        return 0;
    }
    e->level = level;
    return 1;
}

static jint videoSize(jint handle) {
    Engine *e = eng(handle);
    return e == NULL ? 0 : (e->w << 16) | (e->h & 0xFFFF);
}

static void setVideoBounds(jint handle, jint x, jint y, jint w, jint h) {
    Engine *e = eng(handle);
    if (e != NULL) {
        e->x = x;
        e->y = y;
        e->w = w;
        e->h = h;
    }
}

#define VIDEO_COMPONENT(cls)                                                                            \
    JNIEXPORT jint JNICALL Java_media_content_unknown_##cls##_nativeGetVideoSize(JNIEnv *env, jclass c,  \
                                                                                 jint handle) {          \
        return videoSize(handle);                                                                        \
    }                                                                                                    \
    JNIEXPORT jint JNICALL Java_media_content_unknown_##cls##_nativeGetOriginalVideoSize(JNIEnv *env,    \
                                                                                         jclass c,       \
                                                                                         jint handle) {  \
        return 0;                                                                                        \
    }                                                                                                    \
    JNIEXPORT void JNICALL Java_media_content_unknown_##cls##_nativeSetVideoBounds(                      \
        JNIEnv *env, jclass c, jint handle, jint x, jint y, jint w, jint h) {                            \
        setVideoBounds(handle, x, y, w, h);                                                              \
    }

VIDEO_COMPONENT(GSTVideoComponentFX)
VIDEO_COMPONENT(GSTVideoComponentAWT)

/* ---- datagram read ---- */

#define MAX_SOCKETS 1024

static jobject sockets[MAX_SOCKETS];

/* The lowest free slot, as an OS gives the lowest free descriptor: a closed socket's slot is free. */
JNIEXPORT jint JNICALL Java_com_sun_media_protocol_udp_DataSource_getFD(JNIEnv *env, jclass cls, jobject socket) {
    jmethodID isClosed = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/net/DatagramSocket"), "isClosed", "()Z");
    jint fd;
    pthread_mutex_lock(&lock);
    for (fd = 0; fd < MAX_SOCKETS; fd++) {
        if (sockets[fd] == NULL || (*env)->CallBooleanMethod(env, sockets[fd], isClosed)) {
            if (sockets[fd] != NULL) {
                (*env)->DeleteGlobalRef(env, sockets[fd]);
            }
            sockets[fd] = (*env)->NewGlobalRef(env, socket);
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    return fd < MAX_SOCKETS ? fd : -1;
}

JNIEXPORT jint JNICALL Java_com_sun_media_protocol_udp_DataSource_NativeRead(JNIEnv *env, jclass cls, jint fd, jbyteArray buf,
                                                                             jint offset, jint len) {
    jclass packetClass, socketClass;
    jobject packet;
    if (fd < 0 || fd >= MAX_SOCKETS || sockets[fd] == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), "bad socket id");
        return -1;
    }
    packetClass = (*env)->FindClass(env, "java/net/DatagramPacket");
    packet = (*env)->NewObject(env, packetClass, (*env)->GetMethodID(env, packetClass, "<init>", "([BII)V"), buf,
                               offset, len);
    if (packet == NULL) {
        return -1;
    }
    socketClass = (*env)->FindClass(env, "java/net/DatagramSocket");
    (*env)->CallVoidMethod(env, sockets[fd],
                           (*env)->GetMethodID(env, socketClass, "receive", "(Ljava/net/DatagramPacket;)V"), packet);
    if ((*env)->ExceptionCheck(env)) {
        return -1;
    }
    return (*env)->CallIntMethod(env, packet, (*env)->GetMethodID(env, packetClass, "getLength", "()I"));
}

/* ---- font engine ---- */

static jstring fontName(JNIEnv *env, jbyteArray bytes, const char *getter) {
    jclass streamClass = (*env)->FindClass(env, "java/io/ByteArrayInputStream");
    jclass fontClass = (*env)->FindClass(env, "java/awt/Font");
    jobject stream, font;
    stream = (*env)->NewObject(env, streamClass, (*env)->GetMethodID(env, streamClass, "<init>", "([B)V"), bytes);
    if (stream == NULL) {
        return NULL;
    }
    font = (*env)->CallStaticObjectMethod(env, fontClass,
                                          (*env)->GetStaticMethodID(env, fontClass, "createFont",
                                                                    "(ILjava/io/InputStream;)Ljava/awt/Font;"),
                                          (jint) 0 /* TRUETYPE_FONT */, stream);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env); /* not TrueType/OpenType data: no name */
        return NULL;
    }
    return (jstring) (*env)->CallObjectMethod(env, font,
                                              (*env)->GetMethodID(env, fontClass, getter, "()Ljava/lang/String;"));
}

JNIEXPORT jstring JNICALL Java_sun_awt_BDFont_pGetFontName(JNIEnv *env, jclass cls, jbyteArray bytes) {
    return fontName(env, bytes, "getFontName");
}

JNIEXPORT jstring JNICALL Java_sun_awt_BDFont_pGetFontFamilyName(JNIEnv *env, jclass cls, jbyteArray bytes) {
    return fontName(env, bytes, "getFamily");
}

JNIEXPORT jobject JNICALL Java_sun_awt_BDFont_pGetFontMetricsFromAuxRecord(JNIEnv *env, jclass cls, jbyteArray data,
                                                                           jint size) {
    return NULL;
}
