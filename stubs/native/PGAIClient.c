/*
 * Stand-in for the AI SDK licence client's native library libPGAIClient (us.renbenix.aiclient.AIClient).
 * It holds no licence: configKey refuses every key, and the key, user code and expiry read empty.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_us_renbenix_aiclient_AIClient_configKey(
        JNIEnv *env, jobject self, jstring key, jstring userCode, jstring pkgName) {
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_us_renbenix_aiclient_AIClient_getUserCode(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_us_renbenix_aiclient_AIClient_getKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_us_renbenix_aiclient_AIClient_getExpireOn(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}
