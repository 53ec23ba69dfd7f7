/*
 * Stand-in for libfscript, the JNI bridge of us.ixtaro.scripting.FScript to F-Script
 * (macOS Cocoa scripting), which these machines lack: processCocoa(script) gives the
 * script text back unchanged. Built by stubs/build.sh into target/stubs/lib/libfscript.so.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_us_ixtaro_scripting_FScript_processCocoa(JNIEnv *env, jclass cls, jstring script)
{
	return script;
}
