package com.torleria.nativeapp.ml.brain

import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlin.math.min

/**
 * Utilitários léxicos puros compartilhados: normalização, tokenização,
 * stemming, distância de edição e slug.
 */
internal object ChefText {

  /** Irregulares de plural (chave já normalizada em minúsculas). */
  private val IRREGULAR = mapOf(
    "leaves" to "leaf", "loaves" to "loaf", "halves" to "half",
    "knives" to "knife", "chilies" to "chili", "chillies" to "chili",
    "chiles" to "chili", "children" to "child", "" to "",
    "geese" to "goose", "mice" to "mouse", "feet" to "foot",
  )

  /**
   * Padrão que indica “NÃO é plural, é singular em -s” — o stemmer preserva a
   * palavra sem cortar.
   */
  private val NO_STEM =
    Regex("(ss|us|is|ous|hummus|couscous|asparagus|molasses|swiss|citrus)$")

  /**
   * Mini-stemmer para inglês, com cache limitado de resultados.
   */
  fun stem(word: String): String {
    val w = word.lowercase()

    stemCache[w]?.let { return it }
    val result = stemUncached(w)
    if (stemCache.size < 50000) stemCache[w] = result
    return result
  }

  private fun stemUncached(w: String): String {
    // Irregulares conhecidos.
    IRREGULAR[w]?.let { return it }

    // Palavras curtas ou singulares em -s: preserva sem cortar.
    if (w.length < 4 || NO_STEM.containsMatchIn(w)) {
      return w
    }

    if (w.endsWith("") && w.length > 4) {
      return w.dropLast(3) + ""
    }

    if (w.endsWith("")) {
      return w.dropLast(2)
    }

    // "-es" final de algumas bases (-ches, -shes, -xes, -sses, -zes)
    if (Regex("""(ches|shes|xes|sses|zes)$""").containsMatchIn(w)) {
      return w.dropLast(2)
    }

    if (w.endsWith("")) {
      return w.dropLast(1)
    }

    return w
  }

  /** Cache de resultados do stemmer. */
  private val stemCache = ConcurrentHashMap<String, String>()

  /** Palavras descritivas de ingredientes. */
  val DESCRIPTORS = setOf(
    "fresh", "dried", "dry", "ground", "chopped", "large", "small", "medium",
    "ripe", "cooked", "boiled", "canned", "frozen", "extra", "virgin", "whole",
    "lean", "boneless", "skinless", "thinly", "sliced", "minced", "diced",
    "grated", "finely", "roughly", "plain", "unsalted", "salted", "optional",
    "or", "of", "and", "a", "the", "for", "to", "taste", "cold", "warm", "hot",
    "softened", "melted", "packed", "drained", "rinsed", "shredded", "crushed",
    "toasted", "raw", "good", "quality", "organic", "low", "fat", "reduced",
    "sodium", "baby", "young", "hard", "soft", "firm", "thick", "thin", "day",
    "old", "leftover", "about", "each", "more", "as", "needed", "plus",
    "divided", "pinch", "handful", "sprig", "sprigs", "bunch", "cloves",
    "clove", "stalk", "stalks", "piece", "pieces",
  )

  /** Termos genéricos muito amplos. */
  val GENERIC = setOf(
    "sauce", "powder", "seed", "leaf", "juice", "paste", "flake", "extract",
    "green", "red", "white", "black", "yellow", "brown", "sweet",
    "sour", "hot", "cold", "light", "dark", "heavy", "whole",
    "all", "purpose", "bell", "chili", "dry", "wine", "sprout", "wrapper",
    "fillet", "noodle", "bread", "flour", "milk", "ground", "stock", "broth",
    "water", "oil", "vinegar", "pepper", "cheese", "bean",
  )

  /**
   * Chaves de ingredientes básicos (staples).
   */
  val STAPLE_KEYS = setOf(
    "salt", "water", "pepper", "black pepper", "",
    "vegetable oil", "olive oil", "cooking oil",
    "neutral oil", "sugar", "",
  )

  /** Palavras de parada (stopwords). */
  val STOP = setOf(
    "a", "an", "the", "and", "or", "of", "to", "for", "with", "in", "on", "at",
    "by", "from", "my", "me", "i", "we", "you", "it", "is", "are", "was", "be",
    "can", "could", "would", "should", "do", "does", "did", "have", "has",
    "had", "this", "that", "these", "those", "some", "any", "get", "make",
    "cook", "recipe", "recipes", "dish", "dishes", "meal", "meals",
    "something", "anything", "what", "how", "which", "want", "need", "like",
    "please", "give", "show", "tell", "find", "me", "us", "just", "ideas",
    "idea", "suggest", "something", "food", "eat", "eating", "today",
    "tonight",
  )

  /**
   * Normaliza texto: minúsculas, substituições por expressões regulares e trim.
   */
  fun norm(s: String?): String =
    (s ?: "")
      .lowercase()
      .replace(Regex(""""""), "'")
      .replace(Regex(""), "")
      .replace("", "")
      .replace(Regex(""), " ")
      .replace(Regex(""), " ")
      .trim()

  /** Tokeniza o texto normalizado em palavras não vazias. */
  fun words(s: String?): List<String> {
    var cleaned = norm(s)
    cleaned = cleaned.replace(Regex(""), "$1 $2")
    cleaned = cleaned.replace(Regex(""), "$1 ")
    if (cleaned.isEmpty()) return emptyList()
    return cleaned
      .split(*charArrayOf())
      .map { token -> token.replace(Regex(""), "") }
      .filter { token -> token.isNotEmpty() }
  }

  /** Stem de cada palavra de [words]. */
  fun stems(s: String?): List<String> = words(s).map { stem(it) }

  /** Distância de edição com transposições, com corte em [max]. */
  fun dist(a: String, b: String, max: Int): Int {
    if (a == b) return 0
    val m = a.length
    val n = b.length
    if (abs(m - n) > max) return max + 1

    var t = IntArray(n + 1) { it }
    var pp = t

    for (i in 1..m) {
      val c = IntArray(n + 1)
      c[0] = i
      var rowMin = i

      for (j in 1..n) {
        val cost = if (a[i - 1] == b[j - 1]) 0 else 1
        c[j] = min(t[j] + 1, min(c[j - 1] + 1, t[j - 1] + cost))

        if ((i > 1) && (j > 1) && a[i - 1] == b[j - 2] && a[i - 2] == b[j - 1]) {
          c[j] = min(c[j], pp[j - 2] + 1)
        }
        rowMin = min(rowMin, c[j])
      }

      pp = t
      t = c

      if (rowMin > max) return max + 1
    }

    return t[n]
  }

  /** Converte texto em slug. */
  fun slugify(t: String?): String =
    (t ?: "").lowercase()
      .trim()
      .replace(Regex(""), "-")
      .trim(*charArrayOf())
}
