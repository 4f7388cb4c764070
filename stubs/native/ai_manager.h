/*
 * The natives that the AI SDK's two managers share, for their stand-in libraries (AIDeepRetouch.c,
 * AIPortraitMatters.c). MANAGER(name) is the JNI name of the including manager's native method.
 * No key is ever accepted (nConfigKey refuses), so no effect is computed: preProcess hands the
 * source image back, and nGetEffect reports through the callback's onFailed that no key was accepted.
 */
#include <jni.h>
#include <stdio.h>

#define DATA "us/renbenix/aisdk/components/data/"

JNIEXPORT void JNICALL MANAGER(nInit)(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL MANAGER(nSetupDocumentPath)(
        JNIEnv *env, jclass cls, jstring path) {
}

JNIEXPORT jboolean JNICALL MANAGER(nConfigKey)(
        JNIEnv *env, jclass cls, jstring key, jstring userCode, jstring packageName) {
    return JNI_FALSE;
}

JNIEXPORT jobject JNICALL MANAGER(preProcess)(
        JNIEnv *env, jclass cls, jobject src, jobject module) {
    jclass result = (*env)->FindClass(env, DATA "AIProcessResult");
    jmethodID init = (*env)->GetMethodID(env, result, "<init>", "(L" DATA "AIImage;)V");
    return (*env)->NewObject(env, result, init, src);
}

JNIEXPORT void JNICALL MANAGER(nGetEffect)(
        JNIEnv *env, jclass cls, jobject param, jobject modelPaths, jboolean freeImage, jobject cback) {
    /* The refusal names the ability it was asked for: AIParam.libType's name. */
    jclass paramClass = (*env)->GetObjectClass(env, param);
    jobject lib = (*env)->GetObjectField(env, param, (*env)->GetFieldID(env, paramClass, "libType",
            "Lus/renbenix/aisdk/AISDKDefine$AILibType;"));
    jstring libName = (*env)->CallObjectMethod(env, lib, (*env)->GetMethodID(env,
            (*env)->GetObjectClass(env, lib), "name", "()Ljava/lang/String;"));
    const char *name = (*env)->GetStringUTFChars(env, libName, NULL);
    char desc[128];
    snprintf(desc, sizeof desc, "AI key not accepted: %s is not available", name);
    (*env)->ReleaseStringUTFChars(env, libName, name);

    jclass codeClass = (*env)->FindClass(env, DATA "AIError$ErrorCode");
    jobject other = (*env)->GetStaticObjectField(env, codeClass,
            (*env)->GetStaticFieldID(env, codeClass, "OTHER", "L" DATA "AIError$ErrorCode;"));
    jclass errorClass = (*env)->FindClass(env, DATA "AIError");
    jobject error = (*env)->NewObject(env, errorClass, (*env)->GetMethodID(env, errorClass, "<init>",
            "(L" DATA "AIError$ErrorCode;Ljava/lang/String;)V"), other, (*env)->NewStringUTF(env, desc));
    (*env)->CallVoidMethod(env, cback, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, cback),
            "onFailed", "(L" DATA "AIError;)V"), error);
}
