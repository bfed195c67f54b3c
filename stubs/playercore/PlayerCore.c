/*
 * Stand-in for the player-core native library (libPlayerCore.so): the four natives of
 * com.tencent.qqlive.mediaplayer.tvsubtitlenative.TVSubtitleNative, for plain SRT subtitle files.
 * subtitleCreate returns a handle at once and loads the file on a thread of its own, then calls
 * back onSuccLoaded or onFailedLoaded with the handle and the file name. getSubText gives the text
 * of the cue showing at a time, subSeekTo moves the cue cursor after a seek. Their times are in
 * microseconds, as the caller (SubTitleMgr) passes the player position (ms) times 1000. Built with gcc in the
 * Maven build; PlayerStrategy.isSelfPlayerAvailable is true when it loads.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define EV_INVAILD_ARG (-1)
#define EV_PENDING (-100)
#define EV_FALSE (-101)
#define ERROR_END_OF_FILE (-102)

typedef struct {
    long start;
    long end;
    char *text;
} Cue;

typedef struct {
    JavaVM *vm;
    jobject owner;
    char *path;
    pthread_t thread;
    pthread_mutex_t lock;
    int state; /* 0 loading, 1 loaded, -1 failed */
    Cue *cues;
    int count;
    int cursor;
} Subtitle;

static int parseTime(const char *s, long *ms) {
    int h, m, sec, milli;
    if (sscanf(s, "%d:%d:%d%*[,.]%d", &h, &m, &sec, &milli) != 4) {
        return 0;
    }
    *ms = ((h * 60L + m) * 60L + sec) * 1000L + milli;
    return 1;
}

static void trimEnd(char *line) {
    size_t n = strlen(line);
    while (n > 0 && (line[n - 1] == '\n' || line[n - 1] == '\r')) {
        line[--n] = '\0';
    }
}

/* Reads the cues of an SRT file: a number line, "start --> end", text lines, a blank line. */
static int loadSrt(Subtitle *sub) {
    FILE *file = fopen(sub->path, "rb");
    char line[4096];
    int inCue = 0;
    int capacity = 0;
    if (file == NULL) {
        return 0;
    }
    while (fgets(line, sizeof(line), file) != NULL) {
        char *text = line;
        trimEnd(line);
        if (strncmp(text, "\xEF\xBB\xBF", 3) == 0) {
            text += 3;
        }
        if (!inCue) {
            char *arrow = strstr(text, "-->");
            long start, end;
            if (arrow != NULL && parseTime(text, &start) && parseTime(arrow + 3 + strspn(arrow + 3, " "), &end)) {
                if (sub->count == capacity) {
                    capacity = capacity ? capacity * 2 : 16;
                    sub->cues = realloc(sub->cues, capacity * sizeof(Cue));
                }
                sub->cues[sub->count].start = start;
                sub->cues[sub->count].end = end;
                sub->cues[sub->count].text = calloc(1, 1);
                sub->count++;
                inCue = 1;
            }
        } else if (text[0] == '\0') {
            inCue = 0;
        } else {
            Cue *cue = &sub->cues[sub->count - 1];
            size_t old = strlen(cue->text);
            cue->text = realloc(cue->text, old + strlen(text) + 2);
            if (old > 0) {
                strcat(cue->text, "\n");
            }
            strcat(cue->text, text);
        }
    }
    fclose(file);
    return sub->count > 0;
}

/* TVSubtitleNative keeps a handle's callback only after subtitleCreate has returned it: the result waits
 * (up to 5 s) until its map holds the handle, so that it is not dropped before anyone listens. */
static void awaitCallback(JNIEnv *env, Subtitle *sub, jclass cls) {
    jobject map = (*env)->GetObjectField(env, sub->owner, (*env)->GetFieldID(env, cls, "mCbArray", "Ljava/util/Map;"));
    jclass mapClass = (*env)->FindClass(env, "java/util/Map");
    jmethodID containsKey = (*env)->GetMethodID(env, mapClass, "containsKey", "(Ljava/lang/Object;)Z");
    jclass longClass = (*env)->FindClass(env, "java/lang/Long");
    jobject key = (*env)->CallStaticObjectMethod(env, longClass,
            (*env)->GetStaticMethodID(env, longClass, "valueOf", "(J)Ljava/lang/Long;"), (jlong) (intptr_t) sub);
    int i;
    for (i = 0; i < 500 && !(*env)->CallBooleanMethod(env, map, containsKey, key); i++) {
        usleep(10000);
    }
}

static void *loader(void *arg) {
    Subtitle *sub = (Subtitle *) arg;
    JNIEnv *env = NULL;
    int loaded = loadSrt(sub);
    jclass cls;
    jmethodID method;
    jstring name;

    pthread_mutex_lock(&sub->lock);
    sub->state = loaded ? 1 : -1;
    pthread_mutex_unlock(&sub->lock);

    if ((*sub->vm)->AttachCurrentThread(sub->vm, (void **) &env, NULL) != JNI_OK) {
        return NULL;
    }
    cls = (*env)->GetObjectClass(env, sub->owner);
    awaitCallback(env, sub, cls);
    method = (*env)->GetMethodID(env, cls, loaded ? "onSuccLoaded" : "onFailedLoaded", "(JLjava/lang/String;)V");
    name = (*env)->NewStringUTF(env, sub->path);
    if (method != NULL) {
        (*env)->CallVoidMethod(env, sub->owner, method, (jlong) (intptr_t) sub, name);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, name);
    (*env)->DeleteLocalRef(env, cls);
    (*sub->vm)->DetachCurrentThread(sub->vm);
    return NULL;
}

JNIEXPORT jlong JNICALL
Java_com_tencent_qqlive_mediaplayer_tvsubtitlenative_TVSubtitleNative_subtitleCreate(JNIEnv *env, jobject thiz,
                                                                                     jstring filename) {
    Subtitle *sub;
    const char *path;
    if (filename == NULL) {
        return 0;
    }
    sub = calloc(1, sizeof(Subtitle));
    (*env)->GetJavaVM(env, &sub->vm);
    sub->owner = (*env)->NewGlobalRef(env, thiz);
    path = (*env)->GetStringUTFChars(env, filename, NULL);
    sub->path = strdup(path);
    (*env)->ReleaseStringUTFChars(env, filename, path);
    pthread_mutex_init(&sub->lock, NULL);
    if (pthread_create(&sub->thread, NULL, loader, sub) != 0) {
        (*env)->DeleteGlobalRef(env, sub->owner);
        free(sub->path);
        free(sub);
        return 0;
    }
    return (jlong) (intptr_t) sub;
}

JNIEXPORT void JNICALL
Java_com_tencent_qqlive_mediaplayer_tvsubtitlenative_TVSubtitleNative_subtitleDelete(JNIEnv *env, jobject thiz,
                                                                                     jlong subtitleID) {
    Subtitle *sub = (Subtitle *) (intptr_t) subtitleID;
    int i;
    if (sub == NULL) {
        return;
    }
    if (!pthread_equal(sub->thread, pthread_self())) {
        pthread_join(sub->thread, NULL);
    }
    for (i = 0; i < sub->count; i++) {
        free(sub->cues[i].text);
    }
    free(sub->cues);
    free(sub->path);
    pthread_mutex_destroy(&sub->lock);
    (*env)->DeleteGlobalRef(env, sub->owner);
    free(sub);
}

/* The cue showing at nMSec (us), searched from the cursor (never below nSubIndex), into pSubText as
 * a NUL-terminated string: its length in bytes when there is one, EV_FALSE between cues,
 * ERROR_END_OF_FILE after the last, EV_PENDING while loading. */
JNIEXPORT jint JNICALL
Java_com_tencent_qqlive_mediaplayer_tvsubtitlenative_TVSubtitleNative_getSubText(JNIEnv *env, jobject thiz,
                                                                                 jlong subtitleID, jlong nMSec,
                                                                                 jint nSubIndex, jbyteArray pSubText) {
    Subtitle *sub = (Subtitle *) (intptr_t) subtitleID;
    jint ret;
    int i;
    if (sub == NULL || pSubText == NULL || nMSec < 0) {
        return EV_INVAILD_ARG;
    }
    nMSec /= 1000;
    pthread_mutex_lock(&sub->lock);
    if (sub->state != 1) {
        ret = sub->state == 0 ? EV_PENDING : EV_FALSE;
    } else {
        i = sub->cursor > nSubIndex ? sub->cursor : nSubIndex;
        while (i < sub->count && sub->cues[i].end <= nMSec) {
            i++;
        }
        if (i < sub->count) {
            sub->cursor = i;
        }
        if (i >= sub->count) {
            ret = ERROR_END_OF_FILE;
        } else if (sub->cues[i].start > nMSec) {
            ret = EV_FALSE;
        } else {
            jsize size = (*env)->GetArrayLength(env, pSubText);
            jsize length = (jsize) strlen(sub->cues[i].text);
            if (length > size - 1) {
                length = size - 1;
            }
            if (size > 0) {
                jbyte zero = 0;
                (*env)->SetByteArrayRegion(env, pSubText, 0, length, (const jbyte *) sub->cues[i].text);
                (*env)->SetByteArrayRegion(env, pSubText, length, 1, &zero);
            }
            ret = length;
        }
    }
    pthread_mutex_unlock(&sub->lock);
    return ret;
}

/* Moves the cursor to the first cue from nSubIndex on that has not ended at nMSec (us). */
JNIEXPORT jint JNICALL
Java_com_tencent_qqlive_mediaplayer_tvsubtitlenative_TVSubtitleNative_subSeekTo(JNIEnv *env, jobject thiz,
                                                                                jlong subtitleID, jlong nMSec,
                                                                                jint nSubIndex) {
    Subtitle *sub = (Subtitle *) (intptr_t) subtitleID;
    jint ret;
    int i;
    if (sub == NULL || nMSec < 0) {
        return EV_INVAILD_ARG;
    }
    nMSec /= 1000;
    pthread_mutex_lock(&sub->lock);
    if (sub->state != 1) {
        ret = sub->state == 0 ? EV_PENDING : EV_FALSE;
    } else {
        i = nSubIndex > 0 ? nSubIndex : 0;
        while (i < sub->count && sub->cues[i].end <= nMSec) {
            i++;
        }
        sub->cursor = i < sub->count ? i : sub->count - 1;
        ret = i < sub->count ? 0 : EV_FALSE;
    }
    pthread_mutex_unlock(&sub->lock);
    return ret;
}
