package app.assistant

data class Detect(val lang: String?, val sure: Boolean, val scores: Map<String, Double> = emptyMap(), val script: String? = null, val food: Int? = null)
