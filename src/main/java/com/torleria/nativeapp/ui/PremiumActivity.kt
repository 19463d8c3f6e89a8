/*
 * Shows the premium screen from two sources: ChatApi's cached plan and quota, and the session's
 * sign-in state. updateViews re-derives the labels and buttons from them on create, on resume and
 * on each refresh or day pass tap. A purchase check goes through startPurchase, which raises
 * pendingPurchases and hands off to VerifyAndFinish with VerifyPremiumFlow. While that count is
 * above zero, the purchase-related buttons are disabled. checkoutOpened and pendingPlayToken are
 * kept in the saved state bundle, so a checkout opened before recreation still resumes its check
 * in onResume.
 */
package com.torleria.nativeapp.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.ChatApi
import com.torleria.nativeapp.data.PremiumDayOffer
import com.torleria.nativeapp.data.PremiumDayOffers
import com.torleria.nativeapp.data.SessionManager
import com.torleria.nativeapp.databinding.ActivityPremiumBinding
import com.torleria.nativeapp.ui.auth.LoginActivity
import app.dashboard.BootstrapPremium
import app.dashboard.PremiumClickListener
import app.dashboard.VerifyAndFinish
import app.dashboard.VerifyPremiumFlow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The premium screen: shows the current plan, the purchase actions and the
 * ad day pass offer.
 */
class PremiumActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPremiumBinding
    lateinit var app: MrcApp
    /**
     * Read in onResume: when true and the user is signed in, it is cleared and the purchase check
     * starts.
     */
    var checkoutOpened = false
    /**
     * Number of purchase verifications in flight; startPurchase refuses to begin another while it
     * is above zero.
     */
    var pendingPurchases = INITIAL_PENDING
    /**
     * Only restored from and written to the saved state bundle in this class.
     */
    private var pendingPlayToken: String? = null

    val hasPendingPurchases: Boolean
        get() = pendingPurchases > 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPremiumBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.applyEdgeToEdgeInsets()
        app = application as MrcApp

        binding.toolbar.setNavigationOnClickListener { finish() }
        // On first creation the bundle is null, so both values start cleared.
        checkoutOpened = savedInstanceState?.getBoolean(KEY_CHECKOUT_OPENED) ?: false
        pendingPlayToken = savedInstanceState?.getString(KEY_PENDING_PLAY_TOKEN)

        binding.upgradeButton.setOnClickListener(PremiumClickListener(this, 1))
        // Upgrade opens the checkout; restore runs the purchase check that follows it.
        binding.restoreButton.setOnClickListener { startPurchase() }
        binding.signInButton.setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
        }
        binding.refreshButton.setOnClickListener { updateViews() }
        // The day pass button only redraws the screen from the cached plan here.
        binding.adDayButton.setOnClickListener { updateViews() }

        updateViews()
    }

    override fun onResume() {
        super.onResume()
        updateViews()
        // Returning from an opened checkout resumes the purchase.
        if (checkoutOpened && SessionManager(this).isLoggedIn()) {
            checkoutOpened = false
            startPurchase()
            return
        }

        // Runs on the IO dispatcher within lifecycleScope, so it is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch(Dispatchers.IO) { BootstrapPremium(this@PremiumActivity)() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_CHECKOUT_OPENED, checkoutOpened)
        // Written only when non-null; on restore getString then yields null for the missing key.
        pendingPlayToken?.let { outState.putString(KEY_PENDING_PLAY_TOKEN, it) }
    }

    fun updateViews() {
        val rawPlan: ChatApi.Plan? = app.getChatApi().lastPlan
        // True once either the plan or the quota has been loaded, even if the other is still null.
        val statusKnown = rawPlan != null || app.getChatApi().lastQuota != null
        val signedIn = SessionManager(this).isLoggedIn()
        val isPremium = rawPlan?.premium == true
        // Sign-in is tested first, so a signed-out user sees the free title even if a cached plan
        // says premium.
        binding.title.text =
            getString(
                if (!signedIn) {
                    R.string.premium_title_free
                } else if (isPremium) {
                    R.string.premium_title_premium
                } else {
                    R.string.premium_title_member
                },
            )
        // Branches trace as follows: premium with an end date shows that date, premium without one
        // shows the generic line, and a signed-in user with unknown status gets the signed-in
        // line. Everything else falls to the free text.
        binding.subtitle.text =
            if (isPremium && rawPlan?.until != null) {
                getString(R.string.premium_until, PremiumDayOffers.displayUntil(rawPlan.until))
            } else if (isPremium) {
                getString(R.string.premium_subtitle_premium)
            } else if (signedIn && !statusKnown) {
                // Signed in, but neither plan nor quota is known yet.
                getString(R.string.premium_subtitle_signedin)
            } else {
                getString(R.string.premium_subtitle_free)
            }
        binding.price.text = getString(R.string.premium_price)
        binding.upgradeButton.isVisible = !isPremium
        binding.restoreButton.isVisible = signedIn
        binding.restoreButton.setText(
            if (isPremium) {
                R.string.premium_restore_renew
            } else {
                R.string.premium_restore
            },
        )
        binding.signInSection.isVisible = !signedIn
        // Both checkout buttons stay hidden, though their enabled state still follows the pending
        // count.
        binding.testCheckoutButton.isVisible = false
        binding.testCheckoutButton.isEnabled = !hasPendingPurchases
        binding.secondaryCheckoutButton.isVisible = false
        binding.secondaryCheckoutButton.isEnabled = !hasPendingPurchases
        binding.accountStatus.text =
            if (signedIn) {
                // Prefers the plan's email, then the session username, then an empty string.
                val email = rawPlan?.email ?: SessionManager(this).username().orEmpty()
                getString(R.string.premium_account_signed_in, email)
            } else {
                getString(R.string.premium_account_signed_out)
            }

        // Disable restore while a purchase is in flight.
        binding.restoreButton.isEnabled = !hasPendingPurchases

        val dayOffers = PremiumDayOffers
        // Always enabled here; the offer depends only on sign-in, premium state and the rewarded
        // pass.
        val dayPass =
            dayOffers.decide(
                enabled = true,
                signedIn = signedIn,
                isPremiumLike = isPremium,
                pass = rawPlan?.rewardedPass,
            )
        // The section shows for every offer except Hidden; the when below fills it per case.
        binding.adDaySection.isVisible = dayPass != PremiumDayOffer.Hidden
        when (dayPass) {
            PremiumDayOffer.Hidden -> Unit
            PremiumDayOffer.SignIn -> {
                binding.adDayExplain.text = getString(R.string.premium_day_signin)
                binding.adDayButton.isVisible = false
            }

            PremiumDayOffer.Watch -> {
                binding.adDayExplain.text =
                    getString(R.string.premium_day_explain)
                binding.adDayButton.isVisible = true
                binding.adDayButton.isEnabled = !hasPendingPurchases
            }

            is PremiumDayOffer.Cooldown -> {
                // The cooldown text embeds the next available day as formatted by displayDay.
                binding.adDayExplain.text =
                    getString(
                        R.string.premium_day_cooldown,
                        dayOffers.displayDay(dayPass.nextAvailable),
                    )
                binding.adDayButton.isVisible = false
            }
        }
    }

    fun startPurchase() {
        // Guard re-entry while a purchase is already running.
        if (hasPendingPurchases) return
        // Signed out: only a message is shown and the pending count is left untouched.
        if (!SessionManager(this).isLoggedIn()) {
            val message = getString(R.string.premium_status_signin_to_upgrade)
            showStatusMessage(message)
            return
        }
        val message = getString(R.string.premium_status_processing)
        showStatusMessage(message)
        // Incremented before launching, so the following updateViews already disables the buttons;
        // VerifyAndFinish drops it again however the verification ends.
        pendingPurchases++
        updateViews()
        // lifecycleScope runs on the main dispatcher, so the verification flow can touch views
        // directly.
        lifecycleScope.launch { VerifyAndFinish(VerifyPremiumFlow(this@PremiumActivity), this@PremiumActivity)() }
    }

    fun showStatusMessage(message: String) {
        // Once shown, the status line stays visible; updateViews never hides it.
        binding.status.isVisible = true
        binding.status.text = message
    }

    private companion object {
        const val INITIAL_PENDING = 0
        const val KEY_CHECKOUT_OPENED = "checkout_opened"
        const val KEY_PENDING_PLAY_TOKEN = "pending_play_token"
    }
}
