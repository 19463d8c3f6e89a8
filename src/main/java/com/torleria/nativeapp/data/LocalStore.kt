package com.torleria.nativeapp.data

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

/**
 * The saved recipes and the chat of one identity scope (see [LocalIdentityScope]), kept as JSON in
 * `files/local/<scope>/saved_recipes.json` (newest first) and `files/local/<scope>/chat.json`. The old unscoped
 * `files/local/saved_recipes.json` is never read (LegacyQuarantine moves it away). A null scope
 * has no file: it reads as empty and keeps nothing.
 */
class LocalStore(context: Context, scope: String?) {
    private val savedRecipesFile: File? = scope?.let { File(context.filesDir, "local/$it/saved_recipes.json") }
    private val chatFile: File? = scope?.let { File(context.filesDir, "local/$it/chat.json") }
    private val gson = Gson()

    /** One stored chat message; [extra] holds what the reply carries beyond its text and recipes. */
    data class StoredMessage(val isUser: Boolean, val text: String, val recipeIds: List<String>, val extra: String?)

    /** An unreadable file reads as empty. */
    @Synchronized
    fun loadChat(): List<StoredMessage> {
        val f = chatFile?.takeIf { it.exists() } ?: return emptyList()
        return runCatching { gson.fromJson<List<StoredMessage>>(f.readText(), CHAT_TYPE) }.getOrNull().orEmpty()
    }

    @Synchronized
    fun saveChat(messages: List<StoredMessage>) {
        val f = chatFile ?: return
        f.parentFile?.mkdirs()
        f.writeText(gson.toJson(messages))
    }

    /** An unreadable file reads as empty. */
    @Synchronized
    fun loadSavedRecipes(): List<Recipe> {
        val f = savedRecipesFile?.takeIf { it.exists() } ?: return emptyList()
        return runCatching { gson.fromJson<List<Recipe>>(f.readText(), LIST_TYPE) }.getOrNull().orEmpty()
    }

    fun isRecipeSaved(id: String?): Boolean = id != null && loadSavedRecipes().any { it.id == id }

    /** A recipe saved again moves to the front instead of being listed twice. */
    @Synchronized
    fun saveRecipe(recipe: Recipe) = write(listOf(recipe) + loadSavedRecipes().filter { it.id != recipe.id })

    @Synchronized
    fun removeRecipe(id: String?) = write(loadSavedRecipes().filter { it.id != id })

    @Synchronized
    fun toggleRecipeSaved(recipe: Recipe) =
        if (isRecipeSaved(recipe.id)) removeRecipe(recipe.id) else saveRecipe(recipe)

    private fun write(recipes: List<Recipe>) {
        val f = savedRecipesFile ?: return
        f.parentFile?.mkdirs()
        // Written aside and renamed, so a failed write leaves the last list whole.
        val tmp = File(f.path + ".tmp")
        tmp.writeText(gson.toJson(recipes))
        if (!tmp.renameTo(f)) tmp.delete()
    }

    private companion object {
        val LIST_TYPE = object : TypeToken<List<Recipe>>() {}.type
        val CHAT_TYPE = object : TypeToken<List<StoredMessage>>() {}.type
    }
}
