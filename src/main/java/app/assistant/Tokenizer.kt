/*
 * Turns text into token ids and back for a byte-level BPE vocabulary. encode may first apply
 * Unicode normalisation. It then cuts added tokens out with chunks, splits the remaining text with
 * the regex patterns in splitPieces, and encodes each piece with encodeWord. encodeWord maps UTF-8
 * bytes to base ids, applies merges through a heap and memoises the result per piece. decode goes
 * the other way through tokenBytes and Utf8Decoder, and the top-level tables map each byte to a
 * one-char string and back.
 */
package app.assistant

import app.util.MergeQueue
import tokenizer.TokenizerUtils
import java.io.ByteArrayOutputStream
import java.text.Normalizer
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * byteRanks gives each byte value its base id, negative when the byte has none; unknownId, when
 * set, replaces such bytes.
 */
class Tokenizer(

    val vocab: HashMap<String, Int>,

    val idToToken: HashMap<Int, String>,

    val addedById: HashMap<Int, ActionInfo>,

    val addedByContent: HashMap<String, ActionInfo>,

    private val normalization: String?,

    private val patterns: ArrayList<Pattern>,

    private val plainTokenMatcher: TokenizerUtils?,

    private val specialTokenMatcher: TokenizerUtils?,

    private val byteRanks: IntArray,

    private val unknownId: Int?,

    private val ignoreMerges: Boolean,

    private val mergeTable: Vocabulary,

) {
    /**
     * Memo of encodeWord results keyed by the piece string, filled on every path that computes
     * ids, so a repeated word costs one lookup.
     */
    private val cache = TokenCache(256, 0.75f, true)

    /**
     * Joins the bytes of every id before a single UTF-8 decode, so a character whose bytes span
     * several tokens comes out whole. Ids with no bytes are dropped and special tokens are kept.
     * Because partial is false, an incomplete trailing sequence becomes U+FFFD.
     */
    fun decode(ids: IntArray): String {
        val stream = ByteArrayOutputStream()
        for (id in ids) {
            val bytes = tokenBytes(id, false)
            if (bytes != null) {
                stream.write(bytes)
            }
        }
        return Utf8Decoder().decode(stream.toByteArray(), false)
    }

    /**
     * Added tokens are checked before the vocabulary: their text comes back as UTF-8, or null when
     * skipSpecial is set and the token is special. Otherwise the vocabulary string goes through
     * TokenizerUtils.encodeByteLevel, and an id found in neither map gives null.
     */
    fun tokenBytes(id: Int, skipSpecial: Boolean): ByteArray? {
        val entry: ActionInfo? = addedById[id]
        return when {
            entry != null -> if (skipSpecial && entry.special) {
                null
            } else {
                entry.content.toByteArray(Charsets.UTF_8)
            }


            else -> idToToken[id]?.let { TokenizerUtils.encodeByteLevel(it) }
        }
    }

    @Synchronized
    fun encode(text: String): IntArray {
        var input = text
        // Starting capacity is max(4, length / 2 + 4), e.g. 9 for a 10-char text; both append
        // paths double it when full, and the result is trimmed at the end.
        var result = IntArray(4.coerceAtLeast(input.length / 2 + 4))
        var size = 0
        if (normalization != null) {
            // valueOf throws IllegalArgumentException for any name other than NFC, NFD, NFKC or
            // NFKD.
            val form = Normalizer.Form.valueOf(normalization)
            input = Normalizer.normalize(text, form)
        }

        // Added-token pieces append their id directly; only the text between them is split by the
        // patterns and run through encodeWord.
        for (chunk in chunks(input)) {
            when (chunk) {
                is SpecialPiece -> {
                    if (size == result.size) {
                        val newCapacity = result.size * 2
                        result = result.copyOf(newCapacity)
                    }

                    size = size + 1
                    result[size - 1] = chunk.id
                }
                is TextChunk -> {
                    for (piece in splitPieces(chunk.text)) {
                        val wordIds = encodeWord(piece)
                        for (id in wordIds) {
                            if (size == result.size) {
                                val newCapacity = result.size * 2
                                result = result.copyOf(newCapacity)
                            }

                            size = size + 1
                            result[size - 1] = id
                        }
                    }
                }
            }
        }

        return result.copyOf(size)
    }

    /**
     * Splits text at the added tokens, special ones first; the text between them is left for BPE.
     */
    private fun chunks(text: String): List<Chunk> =
        listOfNotNull(specialTokenMatcher, plainTokenMatcher).fold(listOf<Chunk>(TextChunk(text))) { pieces, matcher ->
            pieces.flatMap { piece ->
                if (piece !is TextChunk) return@flatMap listOf(piece)
                val out = ArrayList<Chunk>()
                // A configured matcher with no pattern fails here with NullPointerException.
                val m = matcher.pattern!!.matcher(piece.text)
                var last = 0
                while (m.find()) {
                    // Text before each match is kept as its own chunk; an empty gap, as between
                    // two adjacent matches, adds nothing.
                    if (m.start() > last) out.add(TextChunk(piece.text.substring(last, m.start())))
                    // The matched text must be a key of the matcher's token map, or getValue
                    // throws NoSuchElementException.
                    out.add(SpecialPiece(matcher.tokens!!.getValue(m.group()).id))
                    last = m.end()
                }
                // Text after the last match is kept; pieces already turned into SpecialPiece by
                // the first matcher pass through the second one unchanged.
                if (last < piece.text.length) out.add(TextChunk(piece.text.substring(last)))
                out
            }
        }

    fun encodeWord(s: String): IntArray {

        val resultCache = cache

        resultCache[s]?.let { return it }

        val bytes = TokenizerUtils.utf8Encode(s)

        val result = when {
            bytes.isEmpty() -> IntArray(0)


            else -> {
                // прямой путь, если слово уже есть
                if (ignoreMerges) {
                    // With ignoreMerges set, the bytes are spelled through BYTE_STRINGS and the
                    // whole word is looked up; e.g. byte 32 becomes code point 288. A hit is
                    // cached and returned as a single id, and a miss falls through to BPE.
                    val bytesJoined = buildString(bytes.size) {
                        bytes.forEach { append(BYTE_STRINGS[it.toInt() and 0xFF]) }
                    }

                    vocab[bytesJoined]?.let { ids ->
                        val resultIds = intArrayOf(ids)
                        resultCache.put(s, resultIds)
                        return resultIds
                    }
                }

                // строим токены по байтам
                var ids = IntArray(bytes.size.coerceAtLeast(4))

                var idsCount = 0

                // Each byte starts as its byteRanks id. A byte with no rank becomes unknownId, or
                // is dropped when there is none, so the base list can be shorter than the byte
                // count.
                bytes.forEach { byte ->

                    val rank = byteRanks[0xFF and byte.toInt()]

                    when {
                        rank >= 0 -> {
                            if (idsCount == ids.size) ids = ids.copyOf(ids.size * 2)
                            ids[idsCount] = rank
                            idsCount++
                        }


                        unknownId != null -> {
                            if (idsCount == ids.size) ids = ids.copyOf(ids.size * 2)
                            ids[idsCount] = unknownId
                            idsCount++
                        }


                        else -> return@forEach
                    }
                }

                val baseIds = ids.copyOf(idsCount)
                val totalCount = baseIds.size

                // With fewer than two ids there is no pair to merge, so the base ids are returned
                // unchanged.
                when (totalCount) {

                    in 0..1 -> baseIds.copyOf()

                    else -> {
                        /**
                         * BPE: применяем merges через min-heap
                         * tokens — работаем с ним, а не с baseIds напрямую
                         */
                        val tokens = baseIds.copyOf()

                        // prev/next — двусвязный список индексов токенов (-1 = null)
                        val prev = IntArray(totalCount) { it - 1 }
                        val next = IntArray(totalCount) { idx -> if (idx + 1 < totalCount) idx + 1 else -1 }

                        // alive[i] = false после того как токен i был слит с соседом
                        val alive = BooleanArray(totalCount) { true }

                        // mt is a flat square table indexed b1 * m + b2, with null where the pair
                        // has no merge. rs maps a merge entry to the id that the check below
                        // compares with entry.mergedId and that is written into tokens.
                        val vocabularyInfo = mergeTable
                        val m = vocabularyInfo.byteSize // размер матрицы
                        val mt = vocabularyInfo.vocab // матрица
                        val rs = vocabularyInfo.ids

                        val queue = MergeQueue(1)

                        // заполняем очередь всеми валидными парами
                        for (i in 0 until totalCount - 1) {
                            // Every adjacent pair that has a merge is queued under its left index;
                            // pairs with no entry in mt are never queued.
                            val b1 = tokens[i]
                            // прошлый тоекн
                            val b2 = tokens[i + 1]
                            // следующий токен

                            // получаем следующий мёрч из таблицы
                            val mergedId = mt[b1 * m + b2]

                            mergedId?.let { r ->

                                queue.push(
                                    r, i,
                                    rs[r]
                                )
                            }
                        }


                        // основной цикл: сливаем пока есть кандидаты
                        while (queue.heap.size > 0) {

                            // извлекаем вершину кучи и просеиваем последний элемент вниз
                            val heap = queue.heap
                            // Pops the top entry by hand. The last element is removed and, if
                            // anything remains, sifted down from the root, moving up whichever
                            // child MergeQueue.precedes puts ahead of it until neither child does.
                            val entry = heap[0]
                            val last = heap.removeAt(heap.size - 1)
                            if (heap.isNotEmpty()) {
                                val heapSize = heap.size
                                var index = 0
                                while (true) {
                                    val left = index * 2 + 1
                                    val right = index * 2 + 2
                                    var smallest = index
                                    var smallestEntry = last
                                    if (left < heapSize && MergeQueue.precedes(heap[left], last)) {
                                        smallest = left
                                        smallestEntry = heap[left]
                                    }
                                    if (right < heapSize && MergeQueue.precedes(heap[right], smallestEntry)) {
                                        smallest = right
                                    }
                                    if (smallest == index) {
                                        heap[index] = last
                                        break
                                    }
                                    heap[index] = heap[smallest]
                                    index = smallest
                                }
                            }

                            // Stale entries stay in the heap, so each popped pair is rechecked:
                            // its left token must still be alive, it must have a right neighbour,
                            // and the current pair must still map to the same merge.
                            val i = entry.left

                            // entry.left = левый индекс кандидата

                            if (!alive[i]) continue

                            // токен уже был слит — пропускаем
                            val j = next[i]

                            // правый сосед
                            if (j == -1) continue

                            // нет правого соседа

                            // свежая проверка — rank мог измениться если соседи сливались раньше
                            val freshMt = mt[tokens[i] * m + tokens[j]]

                            if (freshMt == null || rs[freshMt] != entry.mergedId) {
                                continue
                            }// пара уже не валидна

                            // сливаем j в i: i получает новый id, j становится недоступным
                            tokens[i] = entry.mergedId
                            // The right token j dies and is unlinked, while i keeps its slot, so
                            // index 0 is never killed. E.g. for [a,b,c] merging at 0, next[0]
                            // becomes 2 and prev[2] becomes 0.
                            alive[j] = false
                            next[i] = next[j]
                            if (next[j] != -1) prev[next[j]] = i

                            // The merged token forms new pairs with both neighbours, and each is
                            // queued under its left index, newLeft or i.
                            val newLeft = prev[i]
                            if (newLeft != -1) {
                                val mergedId = mt[tokens[newLeft] * m + tokens[i]]
                                mergedId?.let { r ->

                                    queue.push(
                                        r, newLeft,
                                        rs[r]
                                    )
                                }
                            }


                            val newRight = next[i]
                            if (newRight != -1) {
                                val mergedId = mt[tokens[i] * m + tokens[newRight]]
                                mergedId?.let { r ->

                                    queue.push(
                                        r, i,
                                        rs[r]
                                    )
                                }
                            }
                        }

                        // собираем итоговый результат
                        var res = IntArray(totalCount.coerceAtLeast(4))

                        var resCount = 0

                        // Index 0 is always alive, since only right-hand indices die, so walking
                        // next from 0 visits every surviving token in order.
                        var k = 0

                        // next всегда указывает на ближайший живой справа
                        // начинаем с k=0; -1 означает конец списка
                        while (k != -1) {
                            // grow arraycopy только при переполнении редкий случай
                            if (resCount == res.size) res = res.copyOf(res.size * 2)
                            res[resCount] = tokens[k]
                            // берём токен текущей позиции
                            resCount++
                            k = next[k]
                            // переходим к следующему живому
                        }


                        res.copyOf(resCount)
                    }
                }
            }
        }
        // Every computed result, empty ones included, is cached under the original piece string.
        resultCache.put(s, result)
        return result
    }

    /**
     * Each pattern re-splits every piece left by the previous one, and both matches and the gaps
     * between them become pieces. Joining the output gives back the input, and an empty word gives
     * an empty list.
     */
    fun splitPieces(word: String): List<String> {
        val pieces = if (word.isNotEmpty()) listOf(word) else emptyList()

        return patterns.fold(pieces) { acc, pattern ->
            acc.flatMap { token ->
                val parts = ArrayList<String>()
                val matcher: Matcher = pattern.matcher(token)
                val length = token.length
                var pos = 0
                var lastEnd = 0
                // find(pos) restarts the search at pos. The pos <= length guard stops it throwing
                // once pos passes the end, while still letting an empty match at the very end be
                // tried.
                while (pos <= length && matcher.find(pos)) {
                    pos = matcher.start()
                    val end = matcher.end()
                    // не разрезаем суррогатную пару
                    if (pos in 1 until length && Character.isLowSurrogate(token[pos]) &&
                        Character.isHighSurrogate(token[pos - 1])
                    ) {
                        // A match that starts on the low half of a surrogate pair is discarded,
                        // and the search is retried one char later.
                        pos++
                        continue
                    }
                    // A non-empty match flushes the gap before it, then the match itself, and the
                    // search resumes at its end. E.g. the pattern \s+ on a b gives a, the space
                    // and then the tail b.
                    if (end != pos) {
                        if (pos > lastEnd) {
                            parts.add(token.substring(lastEnd, pos))
                        }
                        parts.add(token.substring(pos, end))
                        lastEnd = end
                        pos = end
                        continue
                    }
                    // пустое совпадение: сдвигаемся на один символ
                    pos = if (pos < length) Character.charCount(token.codePointAt(pos)) + pos else length + 1
                }
                // Any text after the last non-empty match becomes the final piece.
                if (lastEnd < token.length) {
                    parts.add(token.substring(lastEnd))
                }
                parts
            }
        }
    }

    companion object {
        fun fromJson(json: String): Tokenizer = TokenizerUtils.fromTokenizerJson(json)

        /**
         * The four form names that the Normalizer.Form.valueOf call in encode accepts.
         */
        val NORMALIZATION_FORMS = setOf("NFC",
            "NFD", "NFKC", "NFKD")

        /**
         * Unicode general category codes: the seven one-letter classes and their two-letter
         * subcategories.
         */
        val UNICODE_CATEGORIES = setOf("L", "Lu", "Ll", "Lt", "Lm", "Lo", "M", "Mn", "Mc", "Me", "N", "Nd", "Nl", "No",
            "P", "Pc", "Pd", "Ps", "Pe", "Pi", "Pf", "Po", "S", "Sm", "Sc", "Sk", "So", "Z", "Zs", "Zl", "Zp", "C",
            "Cc", "Cf", "Cs", "Co", "Cn")
    }
}

/**
 * Bytes 33–126, 161–172 and 174–255 map to themselves, and the other 68 bytes take 256 upward in
 * byte order, e.g. 0→256, 32→288, 127→289, 173→323. Each byte thus gets a distinct code point
 * below 512.
 */
internal val BYTE_CODE_POINTS = IntArray(256).apply {
    val fixed = BooleanArray(256)
    var counter = 0
    for (i in 33..126) { fixed[i] = true; this[i] = i }
    for (i in 161..172) { fixed[i] = true; this[i] = i }
    for (i in 174..255) { fixed[i] = true; this[i] = i }
    for (i in 0..255) {
        if (!fixed[i]) { this[i] = 256 + counter++ }
    }
}

/**
 * One-character string per byte, which encodeWord joins to spell a word's bytes as a vocabulary
 * key.
 */
internal val BYTE_STRINGS = Array(256) { String(Character.toChars(BYTE_CODE_POINTS[it])) }

/**
 * Inverse of BYTE_CODE_POINTS; 512 slots cover the highest code point, 323, and any slot no byte
 * maps to stays -1.
 */
internal val CODE_POINT_BYTES = IntArray(512) { -1 }.apply {
    for (i in 0..255) {
        this[BYTE_CODE_POINTS[i]] = i
    }
}
