package app.recipe

import K3.ChatEvent

/** Hands the recipe question on, with the recipe context as JSON. */
data class Escalate(val contextJson: String) : ChatEvent()
