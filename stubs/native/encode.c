/*
 * Stand-in of the missing native library libencode: salt.Encode.getEK() hides the product's key,
 * which is not part of this code. This stand-in hides nothing and answers an empty string.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_drametec_monking_salt_Encode_getEK(JNIEnv *env, jclass cls) {
    (void) cls;
    return (*env)->NewStringUTF(env, "");
}
