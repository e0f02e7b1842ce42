/*
 * Stand-in for the headset's native library libPvr_UnitySDK (a device library, not rebuilt here).
 * Config answers come from the Java system properties "pvr.config.<item>" (0 when unset), so a run
 * chooses the "config 33" path with -Dpvr.config.33=1. Every other call logs one line through
 * android.util.Log (tag "Pvr_UnitySDK") and returns.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static void plog(JNIEnv *env, const char *line)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "Pvr_UnitySDK"), (*env)->NewStringUTF(env, line));
}

static void plogInt(JNIEnv *env, const char *call, int value)
{
    char line[96];
    snprintf(line, sizeof line, "%s(%d)", call, value);
    plog(env, line);
}

static double config(JNIEnv *env, jint item)
{
    char key[32];
    snprintf(key, sizeof key, "pvr.config.%d", (int) item);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, key));
    if (value == NULL)
        return 0;
    const char *text = (*env)->GetStringUTFChars(env, value, NULL);
    double result = atof(text);
    (*env)->ReleaseStringUTFChars(env, value, text);
    return result;
}

JNIEXPORT jint JNICALL Java_com_brilerel_vrlib_PicovrSDK_getIntConfig(JNIEnv *env, jclass cls, jint item)
{
    return (jint) config(env, item);
}

JNIEXPORT jfloat JNICALL Java_com_brilerel_vrlib_PicovrSDK_getFloatConfig(JNIEnv *env, jclass cls, jint item)
{
    return (jfloat) config(env, item);
}

JNIEXPORT jobjectArray JNICALL Java_com_brilerel_vrlib_PicovrSDK_gethmdVersioninfo(JNIEnv *env, jclass cls)
{
    plog(env, "gethmdVersioninfo()");
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

JNIEXPORT void JNICALL Java_com_brilerel_vrlib_PicovrSDK_changeHeadwear(JNIEnv *env, jclass cls, jint flag)
{
    plogInt(env, "changeHeadwear", flag);
}

JNIEXPORT void JNICALL Java_com_brilerel_vrlib_PicovrSDK_setPupillaryPoint(JNIEnv *env, jclass cls, jboolean exists)
{
    plogInt(env, "setPupillaryPoint", exists);
}

JNIEXPORT void JNICALL Java_com_brilerel_vrlib_PicovrSDK_setCpuLevel(JNIEnv *env, jclass cls, jint level)
{
    plogInt(env, "setCpuLevel", level);
}

JNIEXPORT void JNICALL Java_com_brilerel_vrlib_PicovrSDK_setSingleBuffer(JNIEnv *env, jclass cls, jint flag)
{
    plogInt(env, "setSingleBuffer", flag);
}

JNIEXPORT void JNICALL Java_com_unity3d_player_UnityPlayerNativeActivityPico_nativeInitPortalSdk(JNIEnv *env, jobject activity, jint flag)
{
    plogInt(env, "nativeInitPortalSdk", flag);
}

JNIEXPORT void JNICALL Java_com_unity3d_player_UnityPlayerNativeActivityPico_nativeEnableDevice(JNIEnv *env, jobject activity)
{
    plog(env, "nativeEnableDevice()");
}

JNIEXPORT void JNICALL Java_com_unity3d_player_UnityPlayerNativeActivityPico_nativeDisableDevice(JNIEnv *env, jobject activity)
{
    plog(env, "nativeDisableDevice()");
}

JNIEXPORT void JNICALL Java_com_unity3d_player_UnityPlayerNativeActivityPico_nativeawStartHeadTracker(JNIEnv *env, jobject activity)
{
    plog(env, "nativeawStartHeadTracker()");
}

JNIEXPORT void JNICALL Java_com_unity3d_player_UnityPlayerNativeActivityPico_nativeawStopHeadTracker(JNIEnv *env, jobject activity)
{
    plog(env, "nativeawStopHeadTracker()");
}
