/*	Stand-in for the native sound component behind NativeAudio's native methods.
	Not a sound driver: it behaves as a 16 kbit/s sound device in real time, at
	1980 bytes a second, whose microphone is the file named by NATIVE_AUDIO_IN
	(zeros past its end or when unset) and whose speaker is the file named by
	NATIVE_AUDIO_OUT (no sound kept when unset).
*/
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

/* Bytes a second, and bytes in a recorded block. */
#define RATE 1980.0
#define BLOCK 90

/* The device is one for the whole process; each call holds the lock. */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
/* What the device is doing. */
static int recording, playing, paused;
/* Set once the block marked as the end has been taken for playing. */
static int eofTaken;
/* Seconds run up to the last start or resume, and when that was. */
static double clockBase, startedAt;
/* Recorded blocks handed out, and bytes taken for playing. */
static long blocks, taken;
/* The microphone and the speaker. */
static FILE *mic, *speaker;

/* Seconds on a clock that only runs forward. */
static double now (void)
{
	struct timespec ts;
	clock_gettime (CLOCK_MONOTONIC, &ts);
	return ts.tv_sec + ts.tv_nsec / 1e9;
}

/* Seconds recorded or played since the start, pause aside. A player that has
   played all it took waits for more: its clock stops there. */
static double position (void)
{
	double t = clockBase + (paused ? 0 : now () - startedAt);
	if (playing && t > taken / RATE)
	{
		clockBase = t = taken / RATE;
		startedAt = now ();
	}
	return t;
}

static void closeFiles (void)
{
	if (mic) fclose (mic);
	if (speaker) fclose (speaker);
	mic = speaker = NULL;
}

/* Start recording, or playing, from zero. */
static jboolean start (int record)
{
	const char *name = getenv (record ? "NATIVE_AUDIO_IN" : "NATIVE_AUDIO_OUT");
	pthread_mutex_lock (&lock);
	closeFiles ();
	if (name && record) mic = fopen (name, "rb");
	if (name && !record) speaker = fopen (name, "wb");
	recording = record;
	playing = !record;
	paused = eofTaken = 0;
	blocks = taken = 0;
	clockBase = 0;
	startedAt = now ();
	pthread_mutex_unlock (&lock);
	return JNI_TRUE;
}

static void putTime (JNIEnv *env, jdoubleArray time, double seconds)
{
	(*env)->SetDoubleArrayRegion (env, time, 0, 1, &seconds);
}

JNIEXPORT jboolean JNICALL Java_NativeAudio_NewJavaClass16k (JNIEnv *env, jobject self)
{
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_NativeAudio_DeleteJavaClass16k (JNIEnv *env, jobject self)
{
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_NativeAudio_FunGetError (JNIEnv *env, jobject self, jbyteArray data)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_NativeAudio_RecordBuffer (JNIEnv *env, jobject self)
{
	return start (1);
}

JNIEXPORT jboolean JNICALL Java_NativeAudio_GetBuffer (JNIEnv *env, jobject self, jbyteArray data)
{
	jbyte block[BLOCK];
	size_t got = 0;
	jboolean due;
	pthread_mutex_lock (&lock);
	due = recording && !paused && blocks < (long) (position () * RATE / BLOCK);
	if (due)
	{
		if (mic) got = fread (block, 1, BLOCK, mic);
		memset (block + got, 0, BLOCK - got);
		blocks++;
	}
	pthread_mutex_unlock (&lock);
	if (due) (*env)->SetByteArrayRegion (env, data, 0, BLOCK, block);
	return due;
}

JNIEXPORT jboolean JNICALL Java_NativeAudio_FunGetTimeRecording (JNIEnv *env, jobject self, jdoubleArray time)
{
	pthread_mutex_lock (&lock);
	double seconds = blocks * BLOCK / RATE;
	int on = recording;
	pthread_mutex_unlock (&lock);
	putTime (env, time, seconds);
	return on;
}

JNIEXPORT jboolean JNICALL Java_NativeAudio_FunIsStopRecording (JNIEnv *env, jobject self, jdoubleArray time)
{
	return !Java_NativeAudio_FunGetTimeRecording (env, self, time);
}

JNIEXPORT jboolean JNICALL Java_NativeAudio_PlayBuffer (JNIEnv *env, jobject self)
{
	return start (0);
}

JNIEXPORT jboolean JNICALL Java_NativeAudio_SetBuffer (JNIEnv *env, jobject self, jbyteArray data, jint count, jboolean isEOF)
{
	jboolean took;
	pthread_mutex_lock (&lock);
	/* Half a second not yet played is as much as the device holds. */
	took = playing && !paused && !eofTaken && taken - position () * RATE < RATE / 2;
	if (took)
	{
		if (count > 0)
		{
			jbyte *bytes = (*env)->GetByteArrayElements (env, data, NULL);
			if (speaker)
			{
				fwrite (bytes, 1, count, speaker);
				fflush (speaker);
			}
			(*env)->ReleaseByteArrayElements (env, data, bytes, JNI_ABORT);
			taken += count;
		}
		eofTaken = isEOF;
	}
	pthread_mutex_unlock (&lock);
	return took;
}

JNIEXPORT jboolean JNICALL Java_NativeAudio_FunGetTimePlaying (JNIEnv *env, jobject self, jdoubleArray time)
{
	pthread_mutex_lock (&lock);
	double seconds = position ();
	int on = playing;
	pthread_mutex_unlock (&lock);
	putTime (env, time, seconds);
	return on;
}

JNIEXPORT jboolean JNICALL Java_NativeAudio_FunIsStopPlaying (JNIEnv *env, jobject self, jdoubleArray time)
{
	pthread_mutex_lock (&lock);
	double seconds = position ();
	int done = !playing || (eofTaken && seconds >= taken / RATE);
	pthread_mutex_unlock (&lock);
	putTime (env, time, seconds);
	return done;
}

JNIEXPORT jboolean JNICALL Java_NativeAudio_FunGetIsBuffering (JNIEnv *env, jobject self)
{
	pthread_mutex_lock (&lock);
	int waiting = playing && !eofTaken && position () >= taken / RATE;
	pthread_mutex_unlock (&lock);
	return waiting;
}

JNIEXPORT jboolean JNICALL Java_NativeAudio_Pause (JNIEnv *env, jobject self)
{
	jboolean nowPaused = JNI_FALSE;
	pthread_mutex_lock (&lock);
	if ((recording || playing) && !paused)
	{
		clockBase = position ();
		paused = nowPaused = 1;
	}
	else if (paused)
	{
		paused = 0;
		startedAt = now ();
	}
	pthread_mutex_unlock (&lock);
	return nowPaused;
}

JNIEXPORT jboolean JNICALL Java_NativeAudio_Stop (JNIEnv *env, jobject self)
{
	pthread_mutex_lock (&lock);
	recording = playing = paused = 0;
	closeFiles ();
	pthread_mutex_unlock (&lock);
	return JNI_TRUE;
}
