/*
 * Stand-in for the native library "MakSekure" that LoadMakSekure loads: its MitAdsService()
 * returns the ad service's address from the JVM system property "ads.service.url" (the run
 * points it at the ad service stand-in), or "" when the property is not set.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_zenririo_player_video_MitUtils_LoadMakSekure_MitAdsService(JNIEnv *env, jobject self)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, "ads.service.url"), (*env)->NewStringUTF(env, ""));
}
