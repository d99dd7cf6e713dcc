/*
 * Stand-in for the unavailable native map renderer libMapEngine.so (JNI side of
 * net.tordavan.mapengine.MapEngine). It draws no map data: a base tile is a plain colour worked
 * out from its column, row and zoom with a grid border, an annotation tile is transparent with a
 * small mark in its middle. Only the natives the app calls are here.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define TILE_SIZE 256
#define LEVELS 19
/* Half the equator in metres: MercatorProjection shifts by it, so the world is 2 * ORIGIN_SHIFT wide. */
#define ORIGIN_SHIFT 20037508.342789244

static char paths[3][1024];
static int ready = 0;
static int tileZoom = 0;
static int annotationZoom = 0;

static void copyPath(JNIEnv *env, jstring value, char *out) {
    out[0] = '\0';
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        strncpy(out, chars, 1023);
        out[1023] = '\0';
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

JNIEXPORT void JNICALL Java_net_tordavan_mapengine_MapEngine_init(JNIEnv *env, jclass cls,
        jstring externalPath, jstring rootPath, jstring entry) {
    copyPath(env, externalPath, paths[0]);
    copyPath(env, rootPath, paths[1]);
    copyPath(env, entry, paths[2]);
    ready = 1;
}

JNIEXPORT void JNICALL Java_net_tordavan_mapengine_MapEngine_release(JNIEnv *env, jclass cls) {
    ready = 0;
}

JNIEXPORT jint JNICALL Java_net_tordavan_mapengine_MapEngine_getTileSize(JNIEnv *env, jclass cls) {
    return TILE_SIZE;
}

/* Projected metres per pixel for zoom 0 .. LEVELS-1: the world is 2^zoom tiles across. */
JNIEXPORT jfloatArray JNICALL Java_net_tordavan_mapengine_MapEngine_getResolutions(JNIEnv *env,
        jclass cls) {
    jfloat values[LEVELS];
    for (int z = 0; z < LEVELS; z++) {
        values[z] = (jfloat)(2 * ORIGIN_SHIFT / ((double)TILE_SIZE * (1 << z)));
    }
    jfloatArray result = (*env)->NewFloatArray(env, LEVELS);
    (*env)->SetFloatArrayRegion(env, result, 0, LEVELS, values);
    return result;
}

JNIEXPORT jstring JNICALL Java_net_tordavan_mapengine_MapEngine_getVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "MapEngine stand-in 1.0");
}

JNIEXPORT void JNICALL Java_net_tordavan_mapengine_MapEngine_setZoom(JNIEnv *env, jclass cls,
        jint level) {
    tileZoom = level;
}

/* True once the engine has its data folder; the zoom is kept for the annotation images. */
JNIEXPORT jboolean JNICALL Java_net_tordavan_mapengine_MapEngine_hasAnnotations(JNIEnv *env,
        jclass cls, jdouble x, jdouble y, jint zoom) {
    annotationZoom = zoom;
    return ready ? JNI_TRUE : JNI_FALSE;
}

static int inWorld(int col, int row, int zoom) {
    return zoom >= 0 && zoom < LEVELS && col >= 0 && row >= 0 && col < (1 << zoom)
            && row < (1 << zoom);
}

/* bitmapSize pixels square, pointSize bytes (RGBA order) a pixel; null outside the world. */
JNIEXPORT jbyteArray JNICALL Java_net_tordavan_mapengine_MapEngine_getTileImage(JNIEnv *env,
        jclass cls, jint col, jint row, jint bitmapSize, jint pointSize) {
    if (!ready || !inWorld(col, row, tileZoom) || bitmapSize <= 0 || pointSize <= 0) {
        return NULL;
    }
    unsigned char fill[4] = { (unsigned char)(150 + (col * 37 + tileZoom * 11) % 100),
            (unsigned char)(150 + (row * 53 + tileZoom * 7) % 100),
            (unsigned char)(150 + ((col + row) * 29 + tileZoom * 13) % 100), 255 };
    unsigned char grid[4] = { 96, 96, 96, 255 };
    int length = bitmapSize * bitmapSize * pointSize;
    unsigned char *pixels = malloc(length);
    for (int y = 0; y < bitmapSize; y++) {
        for (int x = 0; x < bitmapSize; x++) {
            int border = x == 0 || y == 0 || x == bitmapSize - 1 || y == bitmapSize - 1;
            for (int c = 0; c < pointSize; c++) {
                pixels[(y * bitmapSize + x) * pointSize + c] = c < 4 ? (border ? grid : fill)[c] : 0;
            }
        }
    }
    jbyteArray result = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, result, 0, length, (const jbyte *)pixels);
    free(pixels);
    return result;
}

/* A TILE_SIZE square RGBA image, transparent but for a dark red mark in its middle. */
JNIEXPORT jbyteArray JNICALL Java_net_tordavan_mapengine_MapEngine_getAnnotationImage(JNIEnv *env,
        jclass cls, jint col, jint row) {
    if (!ready || !inWorld(col, row, annotationZoom)) {
        return NULL;
    }
    int length = TILE_SIZE * TILE_SIZE * 4;
    unsigned char *pixels = calloc(length, 1);
    for (int y = TILE_SIZE / 2 - 4; y < TILE_SIZE / 2 + 4; y++) {
        for (int x = TILE_SIZE / 2 - 4; x < TILE_SIZE / 2 + 4; x++) {
            unsigned char *p = pixels + (y * TILE_SIZE + x) * 4;
            p[0] = 160;
            p[3] = 255;
        }
    }
    jbyteArray result = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, result, 0, length, (const jbyte *)pixels);
    free(pixels);
    return result;
}
