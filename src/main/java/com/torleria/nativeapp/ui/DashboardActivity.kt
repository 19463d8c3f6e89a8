/*
 * Builds the home screen and routes every card, tile and nav tap to another activity via
 * launchActivity or startActivity. onCreate inflates the layout, makes it edge-to-edge, binds the
 * two feature cards, fills two tile rows from Card values and shows the last known plan. onResume
 * redraws the greeting and the avatar or sign-in button each time, since sign-in can change while
 * other screens are open. Background work runs on Dispatchers.IO through lifecycleScope. The
 * initialLoadStarted flag is checked and set at both places that start CatalogSuggestionLoader.
 */
package com.torleria.nativeapp.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import app.dashboard.Card
import app.dashboard.CatalogSuggestionLoader
import app.dashboard.fetchUpdate
import app.dashboard.SessionBootstrapper
import com.torleria.nativeapp.BuildConfig
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.CatalogRecipe
import com.torleria.nativeapp.data.ChatApi
import com.torleria.nativeapp.data.DisplayName
import com.torleria.nativeapp.data.EnamelFamily
import com.torleria.nativeapp.data.PremiumDayOffers
import com.torleria.nativeapp.data.SessionManager
import com.torleria.nativeapp.databinding.ActivityDashboardBinding
import com.torleria.nativeapp.databinding.ItemDashboardBinding
import com.torleria.nativeapp.ui.auth.LoginActivity
import com.torleria.nativeapp.ui.lorvalin.LorvaLinActivity
import com.torleria.nativeapp.ui.fridge.FridgeRescueActivity
import com.torleria.nativeapp.ui.pizza.PizzaFinderActivity
import com.torleria.nativeapp.ui.pizza.PizzaMakerActivity
import com.torleria.nativeapp.ui.recipes.RecipesActivity
import com.torleria.nativeapp.ui.tools.ConverterActivity
import com.torleria.nativeapp.ui.tools.FlavorPairingActivity
import com.torleria.nativeapp.ui.tools.RecipeCostActivity
import com.torleria.nativeapp.ui.tools.SubstitutionActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Home screen: greeting, feature cards, tool tiles, plan status and background loads.
class DashboardActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate; every method that reads it, including showPlanStatus, must run after
     * that.
     */
    internal lateinit var binding: ActivityDashboardBinding
    // Description line of the Recipes tile.
    internal lateinit var recipesLabel: TextView
    /**
     * Set to true before the launch at each start site, so a later check at the other site skips
     * it.
     */
    internal var initialLoadStarted = false

    /** Tints a feature card with its enamel family and wires its click. */
    private fun bindFeatureCard(spec: ItemDashboardBinding, card: Card) {
        // Pixels per dp, so sizes scale by screen density: at density 2.0 the 16dp radius becomes
        // 32px.
        val d = resources.displayMetrics.density
        spec.root.background =
            GradientDrawable().apply {
                cornerRadius = 16 * d
                setColor(card.family.soft)
                // Keeps the RGB of the deep colour and replaces its alpha with 0x24 (36 of 255,
                // about 14%): a deep of 0xFF8A2B1C gives a stroke of 0x248A2B1C. The and and or
                // operators group from the left, so the mask applies before the alpha is added.
                setStroke((1 * d).toInt(), card.family.deep and 0xFFFFFF or 0x24000000)
            }
        spec.icon.setImageResource(card.iconRes)
        spec.icon.setColorFilter(card.family.deep)
        spec.title.setText(card.title)
        spec.desc.setText(card.desc)
        // Title and description are joined so accessibility services read the card as one item.
        spec.root.contentDescription = "${getString(card.title)}. ${getString(card.desc)}"
        spec.root.setOnClickListener { launchActivity(card.target) }
    }

    /**
     * Inflates a tile without attaching it, adds it to the layout and returns its description view
     * so the caller can change that text later. Unlike bindFeatureCard, it uses a 12dp radius with
     * no stroke, colours the frame and puts the click on the card view.
     */
    private fun addFeatureTile(layout: LinearLayout, card: Card): TextView {
        val tile = ItemDashboardBinding.bind(LayoutInflater.from(this).inflate(R.layout.item_dashboard, layout, false))
        val d = resources.displayMetrics.density
        tile.frame.background =
            GradientDrawable().apply {
                cornerRadius = 12 * d
                setColor(card.family.soft)
            }
        tile.icon.setImageResource(card.iconRes)
        tile.icon.setColorFilter(card.family.deep)
        tile.title.setText(card.title)
        tile.desc.setText(card.desc)
        tile.card.contentDescription = "${getString(card.title)}. ${getString(card.desc)}"
        tile.card.setOnClickListener { launchActivity(card.target) }
        layout.addView(tile.card)
        return tile.desc
    }

    /**
     * Casts without a check, so it throws ClassCastException if the application is not an MrcApp.
     */
    internal val app get() = application as MrcApp
    fun launchActivity(activity: Class<*>) {
        startActivity(Intent(this, activity))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val scrim = getColor(R.color.mrc_scrim)
        // Transparent status bar with a dark style; the navigation bar uses the scrim colour for
        // both its light and dark variants.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.light(scrim, scrim),
        )
        super.onCreate(savedInstanceState)
        // Inflated with no parent and then made the content view, so no layout params come from a
        // parent.
        binding = ActivityDashboardBinding.bind(layoutInflater.inflate(R.layout.activity_dashboard, null, false))
        setContentView(binding.root)
        // Pad the scroller by the bottom system inset on top of its own padding.
        val basePaddingBottom = binding.scrollView.paddingBottom
        // basePaddingBottom is read once before the listener, so repeated inset passes do not
        // stack up: a base of 24px with a 48px bar always gives 72px, never 72 and then 120.
        ViewCompat.setOnApplyWindowInsetsListener(binding.scrollView) { view, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.updatePadding(bottom = basePaddingBottom + bars.bottom)
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }

        // The status bar stays dark in both themes, so its icons stay light.
        WindowInsetsControllerCompat(window, binding.root).isAppearanceLightStatusBars = false

        binding.versionLabel.text = getString(R.string.home_app_version, BuildConfig.VERSION_NAME)

        // Header and nav buttons launch their screens.
        binding.navItem2.setOnClickListener { startActivity(Intent(this, PizzaMakerActivity::class.java)) }
        binding.navItem3.setOnClickListener { startActivity(Intent(this, FridgeRescueActivity::class.java)) }
        binding.planStatus.setOnClickListener { launchActivity(PremiumActivity::class.java) }
        // The login check runs at tap time, so signing in or out elsewhere changes where this
        // button goes.
        binding.navItem5.setOnClickListener {
            launchActivity(if (SessionManager(this).isLoggedIn()) ProfileActivity::class.java else LoginActivity::class.java)
        }
        binding.navItem6.setOnClickListener { startActivity(Intent(this, SettingsActivity::class.java)) }

        // A null lastPlan shows the "reviewing" status; see showPlanStatus for the order of cases.
        showPlanStatus(app.getChatApi().lastPlan)

        // Primary feature cards.
        bindFeatureCard(
            binding.featureChili,
            Card(R.drawable.ic_chat, R.string.nav_cook, R.string.home_card_cook, EnamelFamily.CHILI, LorvaLinActivity::class.java),
        )
        bindFeatureCard(
            binding.featureLeaf,
            Card(R.drawable.ic_fridge, R.string.home_card_fridge, R.string.home_card_fridge_desc, EnamelFamily.LEAF, FridgeRescueActivity::class.java),
        )

        // Tool tiles.
        listOf(
            Card(R.drawable.ic_berry, R.string.home_card_pizza, R.string.home_card_pizza_desc, EnamelFamily.SAFFRON, PizzaMakerActivity::class.java),
            Card(R.drawable.ic_target, R.string.tool_pizza_finder, R.string.home_card_finder_desc, EnamelFamily.TOMATO, PizzaFinderActivity::class.java),
            Card(R.drawable.ic_converter, R.string.tool_converter, R.string.tool_converter_desc, EnamelFamily.BLUEBERRY, ConverterActivity::class.java),
            Card(R.drawable.ic_sparkle, R.string.nav_substitutes, R.string.tool_substitute_desc, EnamelFamily.CHILI, SubstitutionActivity::class.java),
            Card(R.drawable.ic_model, R.string.tool_pairing, R.string.tool_pairing_desc, EnamelFamily.AUBERGINE, FlavorPairingActivity::class.java),
            Card(R.drawable.ic_budget, R.string.nav_recipe_cost, R.string.tool_cost_desc, EnamelFamily.LEAF, RecipeCostActivity::class.java),
        ).forEach { addFeatureTile(binding.toolTiles, it) }

        // Recipes, Saved and Premium tiles; the Recipes description is kept for later updates.
        recipesLabel = addFeatureTile(
            binding.mainTiles,
            Card(R.drawable.ic_book, R.string.home_card_recipes, R.string.home_card_recipes_desc, EnamelFamily.TEAL, RecipesActivity::class.java),
        )
        addFeatureTile(
            binding.mainTiles,
            Card(R.drawable.ic_heart, R.string.home_card_saved, R.string.home_card_saved_desc, EnamelFamily.ROSE, SavedRecipesActivity::class.java),
        )
        addFeatureTile(
            binding.mainTiles,
            Card(R.drawable.ic_crown, R.string.home_card_premium, R.string.home_card_premium_desc, EnamelFamily.SAFFRON, PremiumActivity::class.java),
        )

        // Start the background load only once.
        if (!initialLoadStarted) {
            initialLoadStarted = true
            // Runs off the main thread and is cancelled with lifecycleScope when the activity is
            // destroyed.
            lifecycleScope.launch(Dispatchers.IO) { CatalogSuggestionLoader(this@DashboardActivity).load() }
        }

        // Unlike the catalogue load, this has no guard and starts on every onCreate, including
        // recreation after a configuration change.
        lifecycleScope.launch(Dispatchers.IO) { fetchUpdate(this@DashboardActivity) }
    }

    override fun onResume() {
        super.onResume()
        // A fresh SessionManager on each resume picks up sign-in state changed by the login or
        // profile screens.
        val session = SessionManager(this)
        val signedIn = session.isLoggedIn()
        // Time-of-day greeting from the local clock (5-11 morning, 12-17 afternoon, else evening).
        val hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY)
        // Hour boundaries: 11 gives morning, 17 gives afternoon, and 18 or 4 both give evening.
        val timeBucket =
            getString(
                when (hour) {
                    in 5..11 -> R.string.home_time_morning
                    in 12..17 -> R.string.home_time_afternoon
                    else -> R.string.home_time_evening
                },
            )
        if (signedIn) {
            val name = DisplayName.resolve(session.displayName(), session.username(), getString(R.string.home_fallback_name))
            binding.greetingText.text = getString(R.string.home_greeting_time, timeBucket, name)
            binding.signInButton.visibility = View.GONE
            binding.avatarView.visibility = View.VISIBLE
            // Uses the first character after trimming, upper-cased: " maria" gives "M". A blank
            // name gives the bullet instead.
            binding.avatarView.text = name.trim().firstOrNull()?.uppercaseChar()?.toString() ?: "•"
            binding.avatarView.contentDescription = getString(R.string.home_greeting_cd, name)
            binding.avatarView.setOnClickListener { launchActivity(ProfileActivity::class.java) }
        } else {
            binding.greetingText.text = timeBucket
            binding.avatarView.visibility = View.GONE
            binding.signInButton.visibility = View.VISIBLE
            binding.signInButton.setText(R.string.guest_sign_in)
            binding.signInButton.setOnClickListener { launchActivity(LoginActivity::class.java) }
        }
        // Starts the catalogue load here only when the upsell row is not visible and neither start
        // site has set the flag yet.
        if (binding.upsellRow.visibility != View.VISIBLE && !initialLoadStarted) {
            initialLoadStarted = true
            lifecycleScope.launch(Dispatchers.IO) { CatalogSuggestionLoader(this@DashboardActivity).load() }
        }
        // Runs on every resume, so returning to this screen starts a new bootstrap each time.
        lifecycleScope.launch(Dispatchers.IO) { SessionBootstrapper(this@DashboardActivity).bootstrap() }
    }

    /**
     * Cases are checked in order: a null plan comes first, and a premium plan is tested before
     * sign-in, so a premium plan reads as active even when signed out. A premium plan with no
     * until date shows the plain active label.
     */
    internal fun showPlanStatus(plan: ChatApi.Plan?) {
        val signedIn = SessionManager(this).isLoggedIn()
        binding.planStatus.text =
            when {
                plan == null -> getString(R.string.plan_status_reviewing)
                plan.premium ->
                    plan.until?.let { getString(R.string.plan_status_active_until, PremiumDayOffers.displayUntil(it)) }
                        ?: getString(R.string.plan_status_active)
                !signedIn -> getString(R.string.plan_status_signed_out)
                else -> getString(R.string.plan_status_free)
            }
    }

    companion object {
        // Trailing " (N-Minute Version)" suffix on catalogue titles.
        @JvmField internal val MINUTE_VERSION_SUFFIX = Regex("""\s*\(\d+-Minute Version\)\s*$""")

        /** "Title (5-Minute Version)" -> "Title"; falls back to the full title when nothing is left. */
        internal fun stripMinuteVersion(recipe: CatalogRecipe): String {
            // Only a suffix at the end is removed: "Soup (10-Minute Version) Deluxe" stays as it
            // is, while "Pasta (15-Minute Version)" becomes "Pasta".
            val stripped = recipe.displayTitle.replace(MINUTE_VERSION_SUFFIX, "")
            return stripped.ifBlank { recipe.displayTitle }
        }
    }
}
