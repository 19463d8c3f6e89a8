/*
 * Stand-in for the native library "royalchef" (libroyalchef.so) that
 * com.torleria.nativeapp.ml.chef.RoyalChefNative binds. It is not the model engine: it keeps
 * the engine's state (evaluated tokens, bias and history buffers, recall vector, loaded
 * library) the way the Kotlin side uses it, and its "model" reads back the last message of
 * the context: the reply is the content of the last closed turn (user, library notes or tool
 * result), then the end token. Library search is a plain word match over the records' titles
 * and bodies. Decoding is greedy. Built by the Maven build with gcc against the JDK's JNI
 * headers and loaded from java.library.path.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>

#define FN(name) Java_com_torleria_nativeapp_ml_chef_RoyalChefNative_##name

static int vocab, max_ctx, n_past, recall_dim, recall_bits, recalling;
static int32_t *hist;
static float *bias, *logits, *recall_vec, *cite_bias;
static uint8_t *rope, *lib;
static int rope_size, lib_size, lib_entries;
static jobject hist_buf, bias_buf, logits_buf, rope_buf, lib_buf, cite_buf;

static int32_t rd32(const uint8_t *p) { return p[0] | p[1] << 8 | p[2] << 16 | (int32_t) p[3] << 24; }
static int rd16(const uint8_t *p) { return p[0] | p[1] << 8; }

static jobject direct(JNIEnv *env, jobject *ref, void *data, jlong size) {
    if (*ref == NULL) *ref = (*env)->NewGlobalRef(env, (*env)->NewDirectByteBuffer(env, data, size));
    return *ref;
}

JNIEXPORT jint JNICALL FN(rcSupported)(JNIEnv *env, jclass c) { return 1; }

/* Model header (little-endian): dim @36, vocabulary @40, recall dim @48, recall bits @52, rope base @64. */
JNIEXPORT jint JNICALL FN(fkInit)(JNIEnv *env, jclass c, jobject model, jint bytes, jint context) {
    const uint8_t *m = (*env)->GetDirectBufferAddress(env, model);
    if (m == NULL || bytes < 68 || memcmp(m, "RCM1", 4) != 0 || context < 1) return -1;
    vocab = rd32(m + 40);
    recall_dim = rd32(m + 48);
    recall_bits = rd32(m + 52);
    max_ctx = context;
    if (vocab < 1 || recall_dim < 1) return -1;
    hist = calloc(max_ctx, sizeof *hist);
    bias = calloc(vocab, sizeof *bias);
    logits = calloc(vocab, sizeof *logits);
    cite_bias = calloc(vocab, sizeof *cite_bias);
    recall_vec = calloc(recall_dim, sizeof *recall_vec);
    if (!hist || !bias || !logits || !cite_bias || !recall_vec) return -100;
    n_past = 0;
    return 0;
}

JNIEXPORT void JNICALL FN(fkThreadMain)(JNIEnv *env, jclass c, jint slot) {}
JNIEXPORT void JNICALL FN(fkSetThreads)(JNIEnv *env, jclass c, jint n) { }

/* Appends ids[offset, offset + count) to the context; -3 when it is full. */
JNIEXPORT jint JNICALL FN(fkEval)(JNIEnv *env, jclass c, jintArray ids, jint offset, jint count) {
    if (n_past + count > max_ctx) return -3;
    (*env)->GetIntArrayRegion(env, ids, offset, count, hist + n_past);
    for (int i = 0; i < count; i++) {
        int32_t t = hist[n_past + i];
        if (t < 0 || t >= vocab) return -1;
        if (recalling) recall_vec[(uint32_t) t * 2654435761u % recall_dim] += 1.0f;
    }
    n_past += count;
    return 0;
}

JNIEXPORT jint JNICALL FN(fkTruncate)(JNIEnv *env, jclass c, jint n) {
    if (n < 0 || n > n_past) return 0;
    n_past = n;
    return 1;
}

JNIEXPORT void JNICALL FN(fkReset)(JNIEnv *env, jclass c) { n_past = 0; }

/* The stand-in model: the context starts with the system turn, whose end shows the turn
 * start, end and newline tokens. The next token continues the content of the last closed
 * turn at the reply's position, and after it comes the end token. */
static int next_token(void) {
    int S = hist[0], q = -1, p = -1, r = -1, E, NL, i;
    for (i = 1; i < n_past; i++) if (hist[i] == S) { q = i; break; }
    if (q < 2) return 0;
    E = hist[q - 2];
    NL = hist[q - 1];
    for (i = n_past - 1; i > 0; i--) if (hist[i] == S) { if (p < 0) p = i; else { r = i; break; } }
    if (r < 0) return E;
    int hp = -1, hr = -1, e = -1;
    for (i = p; i < n_past; i++) if (hist[i] == NL) { hp = i; break; }
    for (i = r; i < p; i++) if (hist[i] == NL) { hr = i; break; }
    for (i = p - 1; i > hr; i--) if (hist[i] == E) { e = i; break; }
    if (hp < 0 || hr < 0 || e < 0) return E;
    int s = n_past - (hp + 1);
    return s < e - (hr + 1) ? hist[hr + 1 + s] : E;
}

static int pick(void) {
    int next = next_token(), best = 0;
    for (int i = 0; i < vocab; i++) {
        logits[i] = (i == next ? 10.0f : 0.0f) + bias[i];
        if (logits[i] > logits[best]) best = i;
    }
    return best;
}

JNIEXPORT jint JNICALL FN(fkArgmax)(JNIEnv *env, jclass c) { return pick(); }

JNIEXPORT jint JNICALL FN(fkSample)(JNIEnv *env, jclass c, jfloat temperature, jint topK, jfloat topP,
                                    jfloat minP, jfloat penalty, jint window) { return pick(); }

JNIEXPORT void JNICALL FN(fkSeed)(JNIEnv *env, jclass c, jint value) {}
JNIEXPORT jint JNICALL FN(fkVocab)(JNIEnv *env, jclass c) { return vocab; }
JNIEXPORT jint JNICALL FN(fkMaxCtx)(JNIEnv *env, jclass c) { return max_ctx; }
JNIEXPORT jint JNICALL FN(fkNPast)(JNIEnv *env, jclass c) { return n_past; }
JNIEXPORT jobject JNICALL FN(fkBias)(JNIEnv *env, jclass c) { return direct(env, &bias_buf, bias, vocab * 4L); }
JNIEXPORT jobject JNICALL FN(fkLogits)(JNIEnv *env, jclass c) { return direct(env, &logits_buf, logits, vocab * 4L); }
JNIEXPORT jobject JNICALL FN(fkHistory)(JNIEnv *env, jclass c) { return direct(env, &hist_buf, hist, max_ctx * 4L); }

JNIEXPORT jobject JNICALL FN(fkRopeTable)(JNIEnv *env, jclass c, jint size) {
    if (rope == NULL) { rope = calloc(size, 1); rope_size = size; }
    return rope == NULL || size > rope_size ? NULL : direct(env, &rope_buf, rope, rope_size);
}

/* Recall: a hashed bag of the tokens evaluated between begin and end. */
JNIEXPORT void JNICALL FN(fkRecallBegin)(JNIEnv *env, jclass c) {
    memset(recall_vec, 0, recall_dim * sizeof *recall_vec);
    recalling = 1;
}
JNIEXPORT void JNICALL FN(fkRecallEnd)(JNIEnv *env, jclass c) { recalling = 0; }
JNIEXPORT jint JNICALL FN(fkRecallDim)(JNIEnv *env, jclass c) { return recall_dim; }
JNIEXPORT jint JNICALL FN(fkRecallBits)(JNIEnv *env, jclass c) { return recall_bits; }

JNIEXPORT jint JNICALL FN(fkRecallVector)(JNIEnv *env, jclass c, jfloatArray out) {
    int any = 0;
    for (int i = 0; i < recall_dim; i++) any |= recall_vec[i] != 0.0f;
    (*env)->SetFloatArrayRegion(env, out, 0, recall_dim, recall_vec);
    return any;
}

/* One key bit per recall bit: the sign of a fixed +-1 projection of the query. */
JNIEXPORT jint JNICALL FN(fkRecallKey)(JNIEnv *env, jclass c, jfloatArray query, jbyteArray key) {
    float q[recall_dim];
    jbyte k[recall_bits / 8];
    (*env)->GetFloatArrayRegion(env, query, 0, recall_dim, q);
    memset(k, 0, sizeof k);
    for (int b = 0; b < recall_bits; b++) {
        float sum = 0;
        for (int j = 0; j < recall_dim; j++) sum += ((uint32_t) (b * 31 + j) * 2654435761u >> 16 & 1) ? q[j] : -q[j];
        if (sum > 0) k[b / 8] |= 1 << (b % 8);
    }
    (*env)->SetByteArrayRegion(env, key, 0, recall_bits / 8, k);
    return recall_bits / 8;
}

/* Library file (little-endian): "RCLB", entries @16, gate @20, record/string/token offsets @28/@32/@36. */
JNIEXPORT jint JNICALL FN(krLoad)(JNIEnv *env, jclass c, jbyteArray bytes) {
    int size = (*env)->GetArrayLength(env, bytes);
    if (size < 40) return -1;
    uint8_t *data = malloc(size);
    if (data == NULL) return -100;
    (*env)->GetByteArrayRegion(env, bytes, 0, size, (jbyte *) data);
    int entries = rd32(data + 16);
    if (memcmp(data, "RCLB", 4) != 0 || entries < 1 || rd32(data + 28) + entries * 24 > size) { free(data); return -1; }
    if (lib_buf != NULL) { (*env)->DeleteGlobalRef(env, lib_buf); lib_buf = NULL; }
    free(lib);
    lib = data;
    lib_size = size;
    lib_entries = entries;
    return entries;
}

JNIEXPORT jobject JNICALL FN(krLibrary)(JNIEnv *env, jclass c) { return lib == NULL ? NULL : direct(env, &lib_buf, lib, lib_size); }

JNIEXPORT jfloat JNICALL FN(krGate)(JNIEnv *env, jclass c) {
    float gate;
    memcpy(&gate, lib + 20, 4);
    return gate;
}

JNIEXPORT jint JNICALL FN(krVocab)(JNIEnv *env, jclass c, jint size, jbyteArray bytes, jintArray offsets) {
    return size == vocab && (*env)->GetArrayLength(env, offsets) == size + 1 ? 0 : -1;
}

/* Whether the lower-cased text holds word as a whole word. */
static int has_word(const uint8_t *text, int len, const char *word, int wlen) {
    for (int i = 0; i + wlen <= len; i++) {
        int j = 0;
        while (j < wlen && (text[i + j] | 32) == word[j]) j++;
        if (j == wlen && (i == 0 || !((text[i - 1] | 32) >= 'a' && (text[i - 1] | 32) <= 'z'))
            && (i + wlen == len || !((text[i + wlen] | 32) >= 'a' && (text[i + wlen] | 32) <= 'z'))) return 1;
    }
    return 0;
}

/* Scores each record by the share of the query's words (3 letters or more) in its title and body. */
JNIEXPORT jint JNICALL FN(krSearch)(JNIEnv *env, jclass c, jbyteArray key, jintArray ids, jint count,
                                    jbyteArray query, jint len, jint top, jintArray outIds, jfloatArray outScores) {
    char q[len + 1];
    (*env)->GetByteArrayRegion(env, query, 0, len, (jbyte *) q);
    q[len] = 0;
    int found = 0, hitIds[top];
    float hitScores[top];
    for (int r = 0; r < lib_entries; r++) {
        const uint8_t *rec = lib + rd32(lib + 28) + r * 24;
        const uint8_t *text = lib + rd32(lib + 32) + rd32(rec);
        int textLen = rd16(rec + 4) + rd16(rec + 6), words = 0, hits = 0;
        for (char *w = q; *w; ) {
            int wl = 0;
            while (w[wl] && w[wl] != ' ') wl++;
            if (wl >= 3) { words++; hits += has_word(text, textLen, w, wl); }
            w += wl;
            while (*w == ' ') w++;
        }
        float score = words ? (float) hits / words : 0;
        if (score <= 0) continue;
        int at;
        if (found < top) at = found++;
        else if (score > hitScores[top - 1]) at = top - 1;
        else continue;
        while (at > 0 && hitScores[at - 1] < score) { hitIds[at] = hitIds[at - 1]; hitScores[at] = hitScores[at - 1]; at--; }
        hitIds[at] = r;
        hitScores[at] = score;
    }
    (*env)->SetIntArrayRegion(env, outIds, 0, found, hitIds);
    (*env)->SetFloatArrayRegion(env, outScores, 0, found, hitScores);
    return found;
}

/* Citation decoding: every token stays allowed, so the mask is all zeros. */
JNIEXPORT jint JNICALL FN(krCiteBegin)(JNIEnv *env, jclass c, jbyteArray citations) {
    int n = (*env)->GetArrayLength(env, citations), count = 0;
    jbyte bytes[n + 1];
    (*env)->GetByteArrayRegion(env, citations, 0, n, bytes);
    for (int i = 0; i < n; i++) count += bytes[i] == 0;
    return count;
}
JNIEXPORT jint JNICALL FN(krCiteMask)(JNIEnv *env, jclass c) {
    memset(cite_bias, 0, vocab * sizeof *cite_bias);
    return 1;
}
JNIEXPORT jint JNICALL FN(krCiteAccept)(JNIEnv *env, jclass c, jint token) { return token >= 0 && token < vocab; }
JNIEXPORT jint JNICALL FN(krCiteOpen)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jobject JNICALL FN(krBias)(JNIEnv *env, jclass c) { return direct(env, &cite_buf, cite_bias, vocab * 4L); }
