/*
 * Stand-in for the game engine's native library (libgame.so). It implements every native that
 * the Java glue declares; each prints what it received on stderr and reports it to
 * C3GLSurfaceView.engineReceived, so a run shows what reached the engine.
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *line)
{
	jclass view = (*env)->FindClass(env, "com/IxteBex/C3GLSurfaceView");
	jmethodID received = (*env)->GetStaticMethodID(env, view, "engineReceived", "(Ljava/lang/String;)V");
	fprintf(stderr, "libgame: %s\n", line);
	(*env)->CallStaticVoidMethod(env, view, received, (*env)->NewStringUTF(env, line));
}

JNIEXPORT jint JNICALL Java_com_IxteBex_TQSensorAdapter_SensorEvent(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z)
{
	char line[128];
	snprintf(line, sizeof line, "SensorEvent %g %g %g", x, y, z);
	report(env, line);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_IxteBex_TQWebAdapter_TQWebEvent(JNIEnv *env, jclass cls, jint id, jint wParam, jint lParam)
{
	char line[128];
	snprintf(line, sizeof line, "TQWebEvent %d %d %d", id, wParam, lParam);
	report(env, line);
	return 0;
}

JNIEXPORT void JNICALL Java_com_IxteBex_tqEditBoxDialog_SendInputFinish(JNIEnv *env, jclass cls, jint result)
{
	char line[64];
	snprintf(line, sizeof line, "SendInputFinish %d", result);
	report(env, line);
}

JNIEXPORT void JNICALL Java_com_IxteBex_C3GLSurfaceView_nativeInsertText(JNIEnv *env, jclass cls, jstring text)
{
	char line[1024];
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
	snprintf(line, sizeof line, "insertText %s", chars);
	(*env)->ReleaseStringUTFChars(env, text, chars);
	report(env, line);
}
