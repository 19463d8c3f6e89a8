/*
 * Checks two rules of LorvaLinRequest: the cache key built from a request plus a pantry, and the
 * filter that picks items near expiry. The first test builds two pantries that differ only in item
 * order, name case, padding, unit case and time within the same day, and expects them to give one
 * key. The second places items on both sides of the five-day window.
 */
package com.torleria.nativeapp.data

import com.torleria.nativeapp.data.LorvaLinRequest.MealPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class KitchenRulesTest {
    private val day = LorvaLinRequest.DAY_MS
    private val now = System.currentTimeMillis()
    private fun item(name: String, qty: Double? = null, unit: String? = null, expiry: Long? = null) =
        PantryItem(name, name, qty, unit, expiry)

    @Test
    fun cacheKeysIgnoreOrderCaseAndTimeOfDayButNotQuantityOrChoices() {
        // Expiry enters the key as whole days, so 40 * day + 5 and 40 * day + 9_000 both show as
        // 40.
        val pantry = listOf(item("Milk", 2.0, "L", 40 * day + 5), item("eggs", 1.5))
        val same = listOf(item(" eggs ", 1.5), item("MILK", 2.0, "l", 40 * day + 9_000))
        val request = LorvaLinRequest(2, 20, MealPref.LIGHT, false, true)
        // Items are sorted by name and quantities are formatted. A missing unit leaves an empty
        // field and a missing expiry gives -1. Minutes are bucketed, so 20 and 30 share t30 and 90
        // shows as t60.
        assertEquals("ct|s2|t30|p=light|po=0|ep=1|eggs|1.50||-1;;milk|2|l|40", request.cacheKey(pantry))
        assertEquals(request.cacheKey(pantry), request.copy(maxMinutes = 30).cacheKey(same))
        assertNotEquals(request.cacheKey(pantry), request.copy(servings = 4).cacheKey(pantry))
        assertNotEquals(request.cacheKey(pantry), request.cacheKey(listOf(item("Milk", 1.0, "L", 40 * day), item("eggs", 1.5))))
        // Three servings also give s2, and an empty pantry adds no item fields.
        assertEquals("ct|s2|t60|p=anything|po=0|ep=0", LorvaLinRequest(3, 90, MealPref.ANYTHING, false, false).cacheKey(emptyList()))
    }

    @Test
    fun expiringSoonIsWithinFiveDaysExpiredIncludedSoonestFirst() {
        val expired = item("old", expiry = now - day)
        val tomorrow = item("soon", expiry = now + day)
        val inFive = item("edge", expiry = now + 5 * day - 60_000)
        val later = item("later", expiry = now + 6 * day)
        val none = item("none")
        // The input is unordered. The result comes sorted by expiry and keeps the item a minute
        // inside five days. It drops the item six days out and the one with no expiry.
        assertEquals(listOf(expired, tomorrow, inFive), LorvaLinRequest.expiringSoon(listOf(later, inFive, none, tomorrow, expired)))
        // With days = 0, only items already past their expiry remain.
        assertEquals(listOf(expired), LorvaLinRequest.expiringSoon(listOf(later, tomorrow, expired), days = 0))
    }
}
