/*
 * Drives a place search in three steps: the user picks a country, then a city, then optionally a
 * district from dropdowns that load on demand, and searching that location yields a Places result
 * shown as a filterable list of cards and as numbered pins on a tile map. Choices cascade. A new
 * country clears the city and district and reloads cities, and a new city resets the district to
 * the default entry and reloads districts. Each apply step consumes the pending SavedLocation, so
 * a restored or remembered choice is re-selected once as its list arrives. Country, city and
 * district lists, plus one result with its key, live in companion-object caches that outlive the
 * activity, and user picks are also written to the private "pizza_finder" preferences.
 */
package com.torleria.nativeapp.ui.pizza

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import app.dashboard.ActionClickListener
import app.dashboard.ViewClickHandler
import com.torleria.nativeapp.databinding.ActivityPizzaFinderBinding as PizzaFinderBinding
import app.dispatch.DispatchRunnable
import app.dispatch.DistrictScrollRunnable
import app.pizza.finder.DropdownFocusListener
import app.pizza.finder.DropdownItemListener
import app.pizza.finder.FilterClickListener
import app.pizza.finder.FinderActionFactory
import app.pizza.finder.FinderResultCallback
import app.pizza.finder.MapPin
import app.pizza.finder.PizzaFinderLoader
import app.pizza.finder.RefreshCountriesCoroutine
import app.pizza.finder.ResolveCityCoroutine
import app.pizza.finder.ResolveDistrictsCoroutine
import app.pizza.finder.ResultButtonListener
import app.pizza.finder.SavedLocation
import app.pizza.finder.SuggestionAdapter
import app.pizza.finder.ToolbarClickListener
import androidx.viewbinding.ViewBindings
import com.torleria.nativeapp.data.ApiClient
import okhttp3.CertificatePinner
import interceptors.TileCacheInterceptor
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.torleria.nativeapp.pizza.PizzaFinderApi.City
import com.torleria.nativeapp.pizza.PizzaFinderApi.Country
import com.torleria.nativeapp.pizza.PizzaFinderApi.District
import com.torleria.nativeapp.pizza.PizzaFinderApi.Tier as PlaceTier
import com.torleria.nativeapp.pizza.PizzaFinderApi.Places
import com.torleria.nativeapp.pizza.PizzaFinderApi
import com.torleria.nativeapp.ui.applyEdgeToEdgeInsets
import com.torleria.nativeapp.pizza.OsmMath
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Pizza finder: the user picks a country, a city and optionally a district,
 * and the places found there are shown as a list and as pins on a map.
 */
class PizzaFinderActivity : AppCompatActivity() {

    /**
     * Assigned once in onCreate before any listener is installed. Every other method reads views
     * through it, so none may run before onCreate has bound the layout.
     */
    lateinit var binding: PizzaFinderBinding
    /**
     * Built in onCreate from a copy of the application's shared client, pointed at ApiClient.BASE.
     */
    lateinit var api: PizzaFinderApi
    /**
     * Non-null only when the launching Intent carries a non-blank order extra. It decides whether
     * the order card, the order hint and each result row's order button are shown.
     */
    var orderId: String? = null
    var orderName: String? = null

    // index of the active filter chip: 0 = all, 1 = BUILD tier only, 2 = places with a phone or website
    var filterIndex = 0
    /**
     * The result currently on screen, or null before any search. renderResults and
     * showResultsPanel return at once while it is null.
     */
    var results: Places? = null

    /**
     * Each job is cancelled before another of its kind is launched, so at most one search, one
     * city load and one district load is in flight at a time.
     */
    var searchJob: Job? = null
    var cityJob: Job? = null
    var districtJob: Job? = null
    /**
     * The location still waiting to be re-selected as the lists load. applyCountries and
     * applyCities drop it when its entry is not found, applyDistricts always drops it, and a pick
     * made by the user drops it too.
     */
    var saved: SavedLocation? = null

    /**
     * Stored by setSearchState; nothing in this class reads it.
     */
    var retryAction: (() -> Any?)? = null

    /**
     * Lazy values created from FinderActionFactory with distinct numbers; every use reads .value
     * and casts it to SuggestionAdapter.
     */
    val countryAdapter = lazy(FinderActionFactory(this, 0))
    val cityAdapter = lazy(FinderActionFactory(this, 1))
    val districtAdapter = lazy(FinderActionFactory(this, 2))

    // index of the selected result (-1 = none)
    var selectedIndex = -1

    // default district entry, listed before the loaded districts
    val allDistrictsEntry = lazy(FinderActionFactory(this, 3))

    /**
     * Binds the layout, sets up the order card, the dropdowns, the buttons and the map, then
     * restores the location, filter and results before starting the country load that drives the
     * whole selection cascade.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Inflated without a parent; the root must be a LinearLayout because it is cast to one
        // when the binding is built.
        val view = layoutInflater.inflate(R.layout.activity_pizza_finder, null, false)
        // Tracks the id being looked up, so that if a lookup fails the exception names the first
        // view that could not be found.
        var missingId = R.id.city_input
        // Each lookup leaves the labelled block with null as soon as a view is absent, which skips
        // every later lookup.
        val found: PizzaFinderBinding? = run bind@{
            val cityInput = ViewBindings.findChildViewById<MaterialAutoCompleteTextView>(view, R.id.city_input) ?: return@bind null
            missingId = R.id.city_layout
            val cityLayout = ViewBindings.findChildViewById<TextInputLayout>(view, R.id.city_layout) ?: return@bind null
            missingId = R.id.location_form
            val locationForm = ViewBindings.findChildViewById<LinearLayout>(view, R.id.location_form) ?: return@bind null
            missingId = R.id.copy_button
            val copyButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.copy_button) ?: return@bind null
            missingId = R.id.country_input
            val countryInput = ViewBindings.findChildViewById<MaterialAutoCompleteTextView>(view, R.id.country_input) ?: return@bind null
            missingId = R.id.country_layout
            val countryLayout = ViewBindings.findChildViewById<TextInputLayout>(view, R.id.country_layout) ?: return@bind null
            missingId = R.id.count_text
            val countText = ViewBindings.findChildViewById<TextView>(view, R.id.count_text) ?: return@bind null
            missingId = R.id.district_input
            val districtInput = ViewBindings.findChildViewById<MaterialAutoCompleteTextView>(view, R.id.district_input) ?: return@bind null
            missingId = R.id.district_layout
            val districtLayout = ViewBindings.findChildViewById<TextInputLayout>(view, R.id.district_layout) ?: return@bind null
            missingId = R.id.district_label
            // Looked up only to require that this view exists; the result is not kept or passed to
            // the binding.
            ViewBindings.findChildViewById<TextView>(view, R.id.district_label) ?: return@bind null
            missingId = R.id.filter_chips
            val filterChips = ViewBindings.findChildViewById<LinearLayout>(view, R.id.filter_chips) ?: return@bind null
            missingId = R.id.empty_text
            val emptyText = ViewBindings.findChildViewById<TextView>(view, R.id.empty_text) ?: return@bind null
            missingId = R.id.search_button
            val searchButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.search_button) ?: return@bind null
            missingId = R.id.results_panel
            val resultsPanel = ViewBindings.findChildViewById<LinearLayout>(view, R.id.results_panel) ?: return@bind null
            missingId = R.id.results_panel_text
            ViewBindings.findChildViewById<TextView>(view, R.id.results_panel_text) ?: return@bind null
            missingId = R.id.results_panel_button
            val resultsPanelButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.results_panel_button) ?: return@bind null
            missingId = R.id.map
            val map = ViewBindings.findChildViewById<OsmTileMapView>(view, R.id.map) ?: return@bind null
            missingId = R.id.summary_text
            val summaryText = ViewBindings.findChildViewById<TextView>(view, R.id.summary_text) ?: return@bind null
            missingId = R.id.order_hint
            val orderHint = ViewBindings.findChildViewById<LinearLayout>(view, R.id.order_hint) ?: return@bind null
            missingId = R.id.reset_button
            val resetButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.reset_button) ?: return@bind null
            missingId = R.id.order_card
            val orderCard = ViewBindings.findChildViewById<LinearLayout>(view, R.id.order_card) ?: return@bind null
            missingId = R.id.order_name
            val orderNameText = ViewBindings.findChildViewById<TextView>(view, R.id.order_name) ?: return@bind null
            missingId = R.id.order_summary
            val orderSummaryText = ViewBindings.findChildViewById<TextView>(view, R.id.order_summary) ?: return@bind null
            missingId = R.id.order_id
            val orderIdText = ViewBindings.findChildViewById<TextView>(view, R.id.order_id) ?: return@bind null
            missingId = R.id.action_button
            val actionButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.action_button) ?: return@bind null
            missingId = R.id.results_list
            val resultsList = ViewBindings.findChildViewById<LinearLayout>(view, R.id.results_list) ?: return@bind null
            missingId = R.id.results_container
            val resultsContainer = ViewBindings.findChildViewById<LinearLayout>(view, R.id.results_container) ?: return@bind null
            missingId = R.id.retry_button
            val retryButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.retry_button) ?: return@bind null
            missingId = R.id.scroll_view
            val scrollView = ViewBindings.findChildViewById<NestedScrollView>(view, R.id.scroll_view) ?: return@bind null
            missingId = R.id.status_label
            ViewBindings.findChildViewById<TextView>(view, R.id.status_label) ?: return@bind null
            missingId = R.id.status_container
            val statusContainer = ViewBindings.findChildViewById<LinearLayout>(view, R.id.status_container) ?: return@bind null
            missingId = R.id.progress_bar
            val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progress_bar) ?: return@bind null
            missingId = R.id.status_text
            val statusText = ViewBindings.findChildViewById<TextView>(view, R.id.status_text) ?: return@bind null
            missingId = R.id.toolbar
            val toolbar = ViewBindings.findChildViewById<MaterialToolbar>(view, R.id.toolbar) ?: return@bind null
            // The arguments are positional and must follow the binding constructor's order
            // exactly.
            PizzaFinderBinding(
                view as LinearLayout, cityInput, cityLayout, locationForm,
                copyButton, countryInput, countryLayout, countText, districtInput,
                districtLayout, filterChips, emptyText, searchButton,
                resultsPanel, resultsPanelButton, map, summaryText, orderHint,
                resetButton, orderCard, orderNameText, orderSummaryText, orderIdText,
                actionButton, resultsList, resultsContainer, retryButton,
                scrollView, statusContainer, progressBar, statusText, toolbar
            )
        }
        if (found == null) {
            // The layout cannot work without every bound view, so startup stops here with the
            // resource name of the missing id.
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        }
        binding = found
        setContentView(found.root)
        // Applied to the root after setContentView, when the view is attached to the window.
        binding.root.applyEdgeToEdgeInsets()
        binding.toolbar.setNavigationOnClickListener(ToolbarClickListener(this, 0))

        // newBuilder gives an independent builder, so the settings below do not change the
        // application's own client.
        val clientBuilder = (application as MrcApp).getApiClient().client.newBuilder()
        val certificatePinner = CertificatePinner.DEFAULT
        clientBuilder.certificatePinner(certificatePinner)

        // The API uses this separately built client rather than the shared one.
        api = PizzaFinderApi(clientBuilder.build(), ApiClient.BASE)

        // Yields the order extra, or null when it is absent or blank, and the also block receives
        // that value.
        run {
            // Only pre-fill an order when the Intent actually supplies one.
            intent.getStringExtra("com.torleria.nativeapp.pizza.ORDER")
                .takeUnless { it.isNullOrBlank() }
        }.also {
            this.orderId = it
            this.orderName = intent.getStringExtra("com.torleria.nativeapp.pizza.NAME")
            val orderSummary = intent.getStringExtra("com.torleria.nativeapp.pizza.SUMMARY")
            // The order card and the order hint are mutually exclusive: exactly one of the two is
            // visible.
            this.binding.orderCard.visibility = if (orderId != null) View.VISIBLE else View.GONE
            this.binding.orderHint.visibility = if (orderId == null) View.VISIBLE else View.GONE

            // A local copy of the property allows a smart cast to non-null inside the branch.
            val orderId = this.orderId
            if (orderId != null) {
                // Without a name extra the card falls back to a default string resource.
                this.binding.orderNameText.text = this.orderName ?: getString(R.string.pizza_order_default_name)
                this.binding.orderSummaryText.text = orderSummary ?: ""
                // A missing or blank summary hides the line instead of leaving an empty gap.
                this.binding.orderSummaryText.visibility =
                    if (orderSummary.isNullOrBlank()) View.GONE else View.VISIBLE
                this.binding.orderIdText.text = orderId
                // The copy button is wired only when an order exists; otherwise the card, and the
                // button with it, stays hidden.
                this.binding.copyButton.setOnClickListener(ToolbarClickListener(this, 2))
            }
        }

        binding.resetButton.setOnClickListener(ToolbarClickListener(this, 3))

        // Each dropdown gets its own adapter and a result callback that is told apart by its
        // number.
        bindDropdown(binding.countryInput, countryAdapter.value as SuggestionAdapter, FinderResultCallback(this, 1))
        bindDropdown(binding.cityInput, cityAdapter.value as SuggestionAdapter, FinderResultCallback(this, 2))
        bindDropdown(binding.districtInput, districtSuggestions(), FinderResultCallback(this, 3))
        // City and district start disabled; applyCities and applyDistricts enable them once a
        // non-empty list arrives.
        setCountryAndCityEnabled(false)
        setDistrictEnabled(false)

        binding.searchButton.setOnClickListener(ToolbarClickListener(this, 4))
        binding.retryButton.setOnClickListener(ToolbarClickListener(this, 5))
        binding.resultsPanelButton.setOnClickListener(ToolbarClickListener(this, 6))

        // Map tiles share one client built from the app's client, with its
        // interceptors replaced by the tile interceptor.
        val map = binding.map
        val base = (application as MrcApp).getApiClient().client
        // The tile client lives in a static on OsmTileMapView, so it is built once per process and
        // reused by every later activity instance.
        var tileClient = OsmTileMapView.sharedClient
        if (tileClient == null) {
            val tileBuilder = base.newBuilder()
            // Both interceptor lists are emptied, so TileCacheInterceptor ends up as the only
            // interceptor on tile requests.
            tileBuilder.interceptors().clear()
            tileBuilder.networkInterceptors().clear()
            tileBuilder.certificatePinner(certificatePinner)
            tileBuilder.retryOnConnectionFailure(true)
            tileBuilder.interceptors().add(TileCacheInterceptor(1))
            tileClient = tileBuilder.build()
            OsmTileMapView.sharedClient = tileClient
        }
        map.tileClient = tileClient
        // Pin taps and attribution taps are routed back to this activity through the callbacks.
        binding.map.onPinClick = FinderResultCallback(this, 0)
        binding.map.onAttributionClick = FinderActionFactory(this, 4)

        // Builds the three filter chips, marking as selected the one whose index equals
        // filterIndex at this moment.
        buildFilterChips()
        val sharedPreferences = getSharedPreferences("pizza_finder", Context.MODE_PRIVATE)
        this.saved =
            if (bundle != null) {
                // Restore the previous screen after a configuration change.
                SavedLocation(
                    country = bundle.getString("country"),
                    city = bundle.getString("city"),
                    district = bundle.getString("district"),
                )
            } else {
                // On a fresh start the last saved preferences are used. With no saved country, the
                // device locale's region is taken only when it has exactly two letters: "DE" is
                // kept, while an empty region gives null.
                SavedLocation(
                    country = sharedPreferences.getString("country", null)
                        ?: Locale.getDefault().country.takeUnless { code -> code.length != 2 },
                    city = sharedPreferences.getString("city", null),
                    district = sharedPreferences.getString("district", null),
                )
            }
        // Restores the active filter chip index; with no bundle the filter returns to 0, which
        // means all.
        filterIndex = bundle?.getInt("filter", 0) ?: 0
        // Only the key of the results is saved in the bundle; the Places object itself is read
        // back from the companion cache.
        val resultsKey = bundle?.getString("results")
        if (bundle != null && resultsKey != null) {
            // Results are reused only while the cache still holds the same key. After process
            // death the static key is null, no longer matches the saved one, and results stay
            // null.
            if (resultsKey == cachedResultsKey) {
                if (cachedResults != null) {
                    results = cachedResults
                    // The selection is restored only together with the results, since an index
                    // without results has nothing to point at.
                    selectedIndex = bundle.getInt("selected", -1)
                }
            }
        }
        // Starting the country load begins the cascade: country, then cities, then districts, each
        // step re-selecting from saved.
        loadCountries()
    }

    /**
     * Saves the current selection, falling back to the pending saved value for any level that has
     * not finished loading yet.
     */
    override fun onSaveInstanceState(
        outState: Bundle,
    ) {
        super.onSaveInstanceState(outState)
        outState.putString("country", selectedCountry?.code ?: saved?.country)
        outState.putString("city", selectedCity?.id ?: saved?.city)
        outState.putString(
            "district",
            selectedDistrict?.id?.ifEmpty { null } ?: saved?.district
        )
        outState.putInt("filter", filterIndex)
        outState.putInt("selected", selectedIndex)
        if (results != null) {
            // The key is written only when results exist; onCreate then looks it up in the
            // companion cache.
            outState.putString("results", cachedResultsKey)
        }
    }

    /**
     * Copies the order id as plain text, with the order name as the clip label, and does nothing
     * when there is no order.
     */
    fun copyOrderToClipboard() {
        val id = orderId ?: return
        val name = orderName ?: getString(R.string.pizza_order_default_name)
        // A safe cast, so a missing clipboard service simply skips the copy.
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        clipboard?.setPrimaryClip(ClipData.newPlainText(name, id))
        // From API 33 the system shows its own confirmation for clipboard copies, so the toast is
        // shown only on older versions.
        if (Build.VERSION.SDK_INT < 33) {
            Toast.makeText(this, R.string.pizza_order_copied, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The country whose cities are loaded or loading; loadDistricts needs it and does nothing
     * without it.
     */
    var selectedCountry: Country? = null

    var selectedCity: City? = null

    /**
     * Holds either a loaded district or allDistrictsEntry, whose empty id means no district
     * filter.
     */
    var selectedDistrict: District? = null

    /**
     * Shows the country and, when it differs from the current one or no cities are loaded yet,
     * clears city and district and reloads cities. Re-selecting the same country while its cities
     * are listed only updates the text.
     */
    fun selectCountry(country: Country, fromUser: Boolean) {
        val previous = selectedCountry
        val sameCountry = previous?.code == country.code
        selectedCountry = country
        val name = country.name
        (countryAdapter.value as SuggestionAdapter).selectedText = name
        binding.countryInput.setText(name, false)
        if (!sameCountry || (cityAdapter.value as SuggestionAdapter).items.isEmpty()) {
            // A pick by the user cancels any pending restore, so a later applyCities cannot
            // replace the user's choice with a saved one.
            if (fromUser) saved = null
            selectedCity = null
            selectedDistrict = null
            (cityAdapter.value as SuggestionAdapter).selectedText = null
            binding.cityInput.setText("", false)
            binding.districtInput.setText("", false)
            districtSuggestions().setItems(emptyList<District>())
            setDistrictEnabled(false)
            binding.districtLayout.helperText = null
            if (fromUser) {
                // The new country is remembered, while city and district are removed because they
                // belong to the old country.
                getSharedPreferences("pizza_finder", Context.MODE_PRIVATE).edit()
                    .putString("country", country.code).remove("city").remove("district").apply()
            }
            loadCities(country)
        }
    }

    /**
     * Shows the city and, when its id changed or no districts are listed yet, resets the district
     * to the default entry and reloads districts.
     */
    fun selectCity(city: City, fromUser: Boolean) {
        val prev = selectedCity
        val cityIdChanged = prev?.id != city.id
        selectedCity = city
        (cityAdapter.value as SuggestionAdapter).selectedText = cityLabel(city)
        binding.cityInput.setText(cityLabel(city), false)
        if (cityIdChanged || districtSuggestions().items.isEmpty()) {
            if (fromUser) saved = null
            // The default entry is selected before districts load, so a search can start right
            // away without a district.
            selectedDistrict = allDistrictsEntry.value as District
            districtSuggestions().selectedText = (allDistrictsEntry.value as District).name
            binding.districtInput.setText((allDistrictsEntry.value as District).name, false)
            if (fromUser) {
                getSharedPreferences("pizza_finder", Context.MODE_PRIVATE).edit()
                    .putString("city", city.id).remove("district").apply()
            }
            loadDistricts(city)
        }
    }

    /** Shows the district in its field and, when chosen by the user, remembers it. */
    fun selectDistrict(district: District, fromUser: Boolean) {
        selectedDistrict = district
        val adapter = districtSuggestions()
        val name = district.name
        val id = district.id
        adapter.selectedText = name
        binding.districtInput.setText(name, false)
        if (fromUser) {
            val edit = getSharedPreferences("pizza_finder", Context.MODE_PRIVATE).edit()
            // An empty id marks the default entry; choosing it removes the stored district instead
            // of storing an empty one.
            if (id.isEmpty()) {
                edit.remove("district")
            } else {
                edit.putString("district", id)
            }
            edit.apply()
        }
    }

    /**
     * A shorthand for the district adapter, cast in one place.
     */
    fun districtSuggestions(): SuggestionAdapter = districtAdapter.value as SuggestionAdapter

    /**
     * Applies the cached list at once when one exists; otherwise it shows a loading hint and
     * fetches the countries in a coroutine tied to the activity's lifecycle.
     */
    fun loadCountries() {
        val countries = cachedCountries
        if (countries != null) {
            applyCountries(countries)
            return
        }
        binding.countryLayout.helperText = getString(R.string.pizza_loading_countries)
        this.lifecycleScope.launch(block = RefreshCountriesCoroutine(this))
    }

    fun loadCities(country: Country) {
        // The previous city job is cancelled even when the cache answers, so an older load cannot
        // overwrite this one.
        cityJob?.cancel()
        // Cities are cached by country code for the life of the process.
        val list = cachedCitiesByCountry[country.code]
        if (list != null) {
            applyCities(list)
            return
        }
        // The city field stays disabled while loading; applyCities enables it again when the list
        // is non-empty.
        setCountryAndCityEnabled(false)
        binding.cityLayout.helperText = getString(R.string.pizza_loading_cities)
        cityJob = this.lifecycleScope.launch(block = ResolveCityCoroutine(this, country))
    }

    /**
     * Districts are cached under "countryCode|cityId", so a city with id 42 in "IT" uses the key
     * "IT|42".
     */
    fun loadDistricts(city: City) {
        val country = selectedCountry ?: return
        districtJob?.cancel()
        val key = "${country.code}|${city.id}"
        val cachedDistrict = districtsByCity[key]
        if (cachedDistrict != null) {
            applyDistricts(cachedDistrict)
            return
        }
        setDistrictEnabled(false)
        binding.districtLayout.helperText = getString(R.string.pizza_loading_districts)
        districtJob = this.lifecycleScope.launch(
            block = ResolveDistrictsCoroutine(city, country, this, key)
        )
    }

    /**
     * Fills the country dropdown, then re-selects the saved country without counting it as a user
     * pick. If the saved code is not in the list, the whole pending location is dropped, so city
     * and district are not restored either.
     */
    fun applyCountries(list: List<Country>) {
        (countryAdapter.value as SuggestionAdapter).setItems(list)
        val country = saved?.country?.let { savedCode ->
            list.find { it.code == savedCode }
        }
        if (country != null) selectCountry(country, false) else saved = null
    }

    /**
     * Fills the city dropdown, enables it only for a non-empty list, and re-selects the saved city
     * or drops the pending location.
     */
    fun applyCities(list: List<City>) {
        (this.cityAdapter.value as SuggestionAdapter).setItems(list)
        this.setCountryAndCityEnabled(list.isNotEmpty())
        val city = saved?.city?.let { savedCity -> list.find { it.id == savedCity } }
        if (city != null) selectCity(city, false) else saved = null
    }

    /**
     * Only the city layout and input are toggled here; the country field is left as it is.
     */
    fun setCountryAndCityEnabled(enabled: Boolean) {
        this.binding.cityLayout.isEnabled = enabled
        this.binding.cityInput.isEnabled = enabled
    }

    /**
     * The default entry always comes first, followed by the loaded districts. An empty list still
     * leaves that one entry selectable, but the field is disabled and the helper text says
     * districts are unsupported.
     */
    fun applyDistricts(list: List<District>) {
        districtSuggestions().setItems(listOf(allDistrictsEntry.value as District) + list)
        setDistrictEnabled(list.isNotEmpty())
        binding.districtLayout.helperText =
            if (list.isEmpty()) getString(R.string.pizza_district_unsupported) else null
        val district = saved?.district?.let { savedDistrict -> list.find { it.id == savedDistrict } }
        if (district != null) selectDistrict(district, false)
        // The cascade ends at this step, so saved is cleared whether or not its district was
        // found.
        saved = null
        // Restored results are shown only now, after the location has been fully re-applied, and
        // only if the panel is not already visible.
        if (results != null && binding.resultsContainer.visibility != View.VISIBLE) {
            showResultsPanel()
        }
    }

    /**
     * Enables or disables the district layout together with its input, so the two always share one
     * state.
     */
    fun setDistrictEnabled(enabled: Boolean) {
        this.binding.districtLayout.isEnabled = enabled
        this.binding.districtInput.isEnabled = enabled
    }

    /**
     * Wires a dropdown to its adapter. A threshold of 1 lets suggestions appear after one typed
     * character, and the item, focus and click listeners are all given the same adapter and view.
     */
    fun bindDropdown(view: MaterialAutoCompleteTextView, adapter: SuggestionAdapter, onPick: (Any?) -> Unit) {
        view.setAdapter(adapter)
        view.threshold = 1
        view.setOnItemClickListener(DropdownItemListener(onPick, adapter, this, view))
        view.setOnFocusChangeListener(DropdownFocusListener(adapter, view, this))
        view.setOnClickListener(
            ActionClickListener(
                10,
                adapter,
                view
            )
        )
    }

    /**
     * Searches only when both country and city are chosen; the key joins country code, city id and
     * district id with "|". For example, "IT", "42" and the default district give "IT|42|".
     */
    fun startSearch() {
        val country = selectedCountry
        val city = selectedCity
        if (country != null && city != null) {
            val districtId = selectedDistrict?.id?.takeIf { it.isNotEmpty() }
            val key =
                listOf(country.code, city.id, districtId ?: "")
                    .joinToString("|")
            // Before the new search runs, the previous one is cancelled, the old results are
            // hidden and the search button is disabled.
            searchJob?.cancel()
            binding.resultsContainer.visibility = View.GONE
            val message = getString(R.string.pizza_searching)
            showStatus(message, true)
            binding.searchButton.isEnabled = false
            searchJob = this.lifecycleScope.launch {
                PizzaFinderLoader(
                    key,
                    country,
                    city,
                    districtId,
                )
            }
        } else {
            // Without a country and city, only a message is shown, with no spinner and no retry.
            val message = getString(R.string.pizza_search_missing_location)
            showStatus(message, false)
        }
    }

    /**
     * Rebuilds every result card from scratch, skipping places rejected by the active filter, and
     * records which original indices stay visible for the map.
     */
    fun renderResults() {
        val current = this.results ?: return
        this.binding.resultsList.removeAllViews()
        val visible = HashSet<Int>()
        current.places.forEachIndexed { idx, place ->
            val number = idx + 1

            val keep: Boolean = when (filterIndex) {
                1 -> place.tier == PlaceTier.BUILD
                2 -> place.phone != null || place.website != null
                else -> true
            }
            if (!keep) return@forEachIndexed
            visible.add(idx)
            val resultsList = this.binding.resultsList
            val view = layoutInflater.inflate(
                R.layout.item_pizza_result,
                this.binding.resultsList,
                false
            )
            // Same pattern as the activity binding: it tracks the id being looked up so the throw
            // after the block names the missing view.
            var missingId = R.id.call_button
            run bind@{
                val callButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.call_button) ?: return@bind
                missingId = R.id.order_button
                val orderButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.order_button) ?: return@bind
                missingId = R.id.navigate_button
                val navigateButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.navigate_button) ?: return@bind
                missingId = R.id.place_button
                val placeButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.place_button) ?: return@bind
                missingId = R.id.result_address
                val addressText = ViewBindings.findChildViewById<TextView>(view, R.id.result_address) ?: return@bind
                missingId = R.id.result_distance
                val distanceText = ViewBindings.findChildViewById<TextView>(view, R.id.result_distance) ?: return@bind
                missingId = R.id.result_hours
                val hoursText = ViewBindings.findChildViewById<TextView>(view, R.id.result_hours) ?: return@bind
                missingId = R.id.result_name
                val nameText = ViewBindings.findChildViewById<TextView>(view, R.id.result_name) ?: return@bind
                missingId = R.id.result_number
                val numberText = ViewBindings.findChildViewById<TextView>(view, R.id.result_number) ?: return@bind
                missingId = R.id.result_reasons
                val reasonsGroup = ViewBindings.findChildViewById<LinearLayout>(view, R.id.result_reasons) ?: return@bind
                missingId = R.id.result_reasons_scroll
                val reasonsScroll = ViewBindings.findChildViewById<HorizontalScrollView>(view, R.id.result_reasons_scroll) ?: return@bind
                missingId = R.id.result_tier
                val tierText = ViewBindings.findChildViewById<TextView>(view, R.id.result_tier) ?: return@bind
                missingId = R.id.website_button
                val websiteButton = ViewBindings.findChildViewById<MaterialButton>(view, R.id.website_button) ?: return@bind
                val linearLayout = view as LinearLayout
                val placeName = place.name ?: getString(R.string.pizza_unknown_place)
                val hours = place.openingHours
                val address = place.address
                val tier = place.tier
                val isBuild = tier == PlaceTier.BUILD
                // The tag holds the original index; highlightResult finds rows by it.
                linearLayout.tag = idx
                // The row is marked selected when its original index equals selectedIndex.
                linearLayout.isSelected = idx == this.selectedIndex
                numberText.text = number.toString()
                numberText.backgroundTintList =
                    ColorStateList.valueOf(
                        getColor(
                            if (isBuild) {
                                R.color.pizza_tier_build_accent
                            } else {
                                R.color.pizza_accent
                            }
                        )
                    )
                nameText.text = placeName
                // Distance is optional; without it the text is cleared and hidden.
                val distance = place.distanceM?.let { formatDistance(it.toDouble()) }
                distanceText.text = distance ?: ""
                distanceText.visibility = if (distance != null) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // A label supplied by the place wins. Otherwise the tier's ordinal picks a string:
                // 0 primary, 1 secondary, 2 tertiary. Any other ordinal throws.
                val tierLabel = place.tierLabel ?: getString(
                    when (tier.ordinal) {
                        0 -> R.string.pizza_tier_primary
                        1 -> R.string.pizza_tier_secondary
                        2 -> R.string.pizza_tier_tertiary
                        else -> throw NoWhenBranchMatchedException()
                    }
                )
                tierText.text = tierLabel
                tierText.setBackgroundResource(
                    if (isBuild) {
                        R.drawable.bg_pizza_tier_build
                    } else {
                        R.drawable.bg_pizza_tier_repair
                    }
                )
                tierText.setTextColor(
                    getColor(
                        if (isBuild) {
                            R.color.pizza_tier_build_text
                        } else {
                            R.color.pizza_accent
                        }
                    )
                )
                addressText.text = address ?: ""
                addressText.visibility = if (address != null) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                val hoursLine = if (hours != null) {
                    this.getString(R.string.pizza_hours_format, hours)
                } else {
                    ""
                }
                hoursText.text = hoursLine
                hoursText.visibility = if (hours != null) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // A copy of the reasons, so adding tags does not change the place's own list.
                val reasons = ArrayList<String>(place.reasons)
                if (place.takeaway == true) {
                    // A tag is added only when no existing reason mentions it, ignoring case, so a
                    // reason like "Takeaway available" suppresses the extra takeaway tag.
                    if (reasons.none { it.contains("takeaway", ignoreCase = true) }) {
                        reasons.add(getString(R.string.pizza_tag_takeaway))
                    }
                }
                if (place.delivery == true) {
                    if (reasons.none { it.contains("deliver", ignoreCase = true) }) {
                        reasons.add(getString(R.string.pizza_tag_delivery))
                    }
                }
                reasonsGroup.removeAllViews()
                val density = this.resources.displayMetrics.density
                // At most six reason chips are shown; extra reasons are not displayed.
                for (reason in reasons.take(6)) {
                    reasonsGroup.addView(
                        TextView(this)
                            .apply {
                                text = reason
                                textSize = 12.0f
                                setTextColor(getColor(R.color.pizza_text_secondary))
                                setBackgroundResource(R.drawable.bg_pizza_reason_chip)
                                (9 * density).toInt().also {
                                    setPadding(
                                        it,
                                        (3 * density).toInt(),
                                        it,
                                        (3 * density).toInt()
                                    )
                                }
                            },
                        LinearLayout.LayoutParams(-2, -2).apply {
                            marginEnd = (6 * density).toInt()
                        }
                    )
                }
                reasonsScroll.visibility = if (reasons.isNotEmpty()) View.VISIBLE else View.GONE
                navigateButton.setOnClickListener(ViewClickHandler(this, place, placeName, 3))
                // Call, website and map buttons appear only when the place has the matching phone,
                // website or OSM URL.
                callButton.visibility = if (place.phone != null) View.VISIBLE else View.GONE
                callButton.setOnClickListener(ResultButtonListener(place, this, 0))
                websiteButton.visibility = if (place.website != null) View.VISIBLE else View.GONE
                websiteButton.setOnClickListener(ResultButtonListener(place, this, 1))
                placeButton.visibility = if (place.osmUrl != null) View.VISIBLE else View.GONE
                placeButton.setOnClickListener(ResultButtonListener(place, this, 2))
                // The order button appears on every row while an order is present.
                orderButton.visibility = if (this.orderId != null) View.VISIBLE else View.GONE
                orderButton.setOnClickListener(ToolbarClickListener(this, 1))
                // An unknown distance is spoken as "?" so the description always has all four
                // values.
                linearLayout.contentDescription = getString(
                    R.string.pizza_result_content_desc,
                    number, placeName, tierLabel,
                    distance ?: "?"
                )
                linearLayout.setOnClickListener(FilterClickListener(this, idx, 0))
                resultsList.addView(linearLayout)
                // Leaves this iteration after a successful bind, so the throw below runs only when
                // a lookup failed.
                return@forEachIndexed
            }
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        }
        // The empty message appears when the filter leaves no row, even though places exist.
        this.binding.emptyText.visibility = if (visible.isEmpty()) View.VISIBLE else View.GONE
        // Null means every pin is drawn; otherwise only pins whose original index is in the
        // visible set.
        this.binding.map.visiblePins = if (this.filterIndex == 0) null else visible
    }

    /**
     * Shows the current results. An empty result becomes a status message; otherwise the counts
     * and area summary are filled, the map pins are reset and fitted, and the list is rendered.
     */
    fun showResultsPanel() {
        val current = this.results ?: return
        var label = current.centerLabel
        val places = current.places
        if (places.isEmpty()) {
            this.binding.resultsContainer.visibility = View.GONE
            val radius = current.radiusM
            // A radius of 0 or less gives no distance, which selects the generic no-results
            // message.
            val distance = if (radius > 0.0) formatDistance(radius) else null
            if (label == null) label = this.selectedCity?.name
            val message = if (distance != null && label != null) {
                getString(R.string.pizza_error_zero_results, distance, label)
            } else {
                getString(R.string.pizza_error_no_results)
            }
            // The action button offers an OpenStreetMap search for the same area when nothing was
            // found.
            showStatus(message, false, actionUrl = buildMapSearchUrl())
            return
        }
        this.binding.statusContainer.visibility = View.GONE
        this.binding.resultsContainer.visibility = View.VISIBLE
        // Shows the total count together with the number of BUILD-tier places.
        this.binding.countText.text = getString(
            R.string.pizza_results_count,
            places.size,
            places.count { it.tier == PlaceTier.BUILD },
        )
        // Uses the result's own center label when present; otherwise it joins a non-default
        // district and the city name, such as "Centro, Roma". A blank area hides the summary line.
        val area = label ?: listOfNotNull(
            this.selectedDistrict?.let { if (it.id.isNotEmpty()) it.name else null },
            selectedCity?.name
        ).joinToString(", ")
        this.binding.summaryText.text = getString(R.string.pizza_results_summary, area)
        this.binding.summaryText.visibility =
            if (area.isNotBlank()) View.VISIBLE else View.GONE
        // Pin indices equal list positions, so pins and row tags share one numbering.
        val pins = places.mapIndexed { index, place ->
            MapPin(
                index = index,
                latitude = place.lat,
                longitude = place.lon,
                label = (index + 1).toString(),
                accentBuild = place.tier == PlaceTier.BUILD,
            )
        }
        val map = binding.map
        map.pins = pins
        map.centerLat = current.centerLat
        map.centerLon = current.centerLon
        map.hasLocation = true
        // Clearing the cached bounds and setting needsFit asks for a fresh fit. It runs now only
        // if the map already has a width; otherwise it is deferred until the map is laid out.
        map.cachedBounds = null
        map.setSelected(-1)
        map.needsFit = true
        if (map.width > 0) {
            map.fitToPins()
        }
        map.invalidate()
        this.binding.map.contentDescription =
            this.getString(R.string.pizza_map_content_desc, places.size)
        this.renderResults()
        // A selection restored from the bundle is reapplied to the map after the pins exist.
        val selected = this.selectedIndex
        if (selected >= 0) binding.map.setSelected(selected)
    }

    /**
     * Recreates the filter chips in index order: all, build and contact. These match the
     * filterIndex values used by renderResults.
     */
    fun buildFilterChips() {
        val binding = this.binding
        binding.filterChips.removeAllViews()
        val chips = listOf(R.string.pizza_filter_all, R.string.pizza_filter_build, R.string.pizza_filter_contact)
        val density = this.resources.displayMetrics.density
        chips.forEachIndexed { idx, labelRes ->
            val textView = (LayoutInflater.from(this).inflate(
                R.layout.item_pizza_filter_chip,
                this.binding.filterChips,
                false /* attachToRoot */
            ) as TextView)
            textView.setText(labelRes)
            textView.isSelected = this.filterIndex == idx
            // A 48 dp minimum height, converted with the screen density.
            textView.minHeight = (48 * density).toInt()
            (textView.layoutParams as LinearLayout.LayoutParams).marginEnd = (8 * density).toInt()
            textView.setOnClickListener(
                FilterClickListener(
                    this,
                    idx,
                    1
                )
            )
            this.binding.filterChips.addView(textView)
        }
    }

    /**
     * Selects one result by its original index: it marks the matching row, highlights its pin and
     * brings the pin into view, then optionally scrolls to the card.
     */
    fun highlightResult(position: Int, scrollToCard: Boolean) {
        this.selectedIndex = position
        for (i in 0 until this.binding.resultsList.childCount) {
            val childAt = this.binding.resultsList.getChildAt(i)
            childAt.isSelected = (childAt.tag == position)
        }
        val map = binding.map
        val pin = map.pins.find { it.index == position }
        if (pin != null) {
            map.setSelected(position)
            // Pin position in the map's world coordinates at the current zoom, the same space as
            // centerX and centerY.
            val lonToX = OsmMath.lonToX(pin.longitude, map.zoom)
            val latToY = OsmMath.latToY(pin.latitude, map.zoom)
            // Screen pixels per world unit. Half the view size divided by it gives the half-extent
            // in world units, and 0.8 of that is the allowed margin. With a width of 1000 px and
            // size 2, the margin is 200, so a pin 210 units from center is recentered.
            val size = (map.markerScale * map.scale).toDouble()
            val halfWidth = map.width / 2.0
            val halfHeightWorld = map.height / 2.0 / size
            val marginX = halfWidth / size * 0.8
            val marginY = halfHeightWorld * 0.8
            // Recenter only when the pin lies outside the inner 80 % of the view.
            if (lonToX < map.centerX - marginX || lonToX > map.centerX + marginX ||
                latToY < map.centerY - marginY || latToY > map.centerY + marginY
            ) {
                map.centerX = lonToX
                map.centerY = latToY
            }
            map.invalidate()
        }
        // Map-only highlights, such as from a pin tap with false, stop here.
        if (!scrollToCard) return
        // Finds the card whose tag equals the position among the rows the current filter kept.
        val card =
            (0 until binding.resultsList.childCount).map {
                binding.resultsList.getChildAt(it)
            }.find {
                it.tag == position
            } ?: run {
                // The row is hidden by the active filter: show all and scroll after layout.
                this.filterIndex = 0
                this.buildFilterChips()
                this.renderResults()
                this.binding.resultsList.post(
                    DistrictScrollRunnable(
                        position,
                        1,
                        this
                    )
                )
                return
            }
        // Posted to the scroll view so the scroll runs after pending layout.
        this.binding.scrollView.post(DispatchRunnable(9, card, this))
    }

    /**
     * Below 1000 m the value is shown in meters; otherwise it is shown in kilometers with one
     * decimal, using the locale's separator, so 1234 m gives "1.2". A value of 996 m rounds to
     * 1000 and still uses the meter format. A value of 4 m rounds to 0 and is raised to 10.
     */
    fun formatDistance(meters: Double): String {
        return if (meters < 1000.0) {
            // Round to the nearest 10 m, never below 10 m.
            val roundedMeters = (meters / 10).roundToInt() * 10
            getString(
                R.string.pizza_distance_m,
                if (roundedMeters >= 10) roundedMeters else 10
            )
        } else {
            getString(
                R.string.pizza_distance_km,
                String.format(Locale.getDefault(), "%.1f", meters / 1000)
            )
        }
    }

    /**
     * showSpinner shows the spinner and showRetry shows the retry button. actionUrl is a URL for
     * the action button, which is hidden when actionUrl is null.
     */
    fun showStatus(s: String, showSpinner: Boolean, showRetry: Boolean = false, actionUrl: String? = null) {
        // Shows the status area and sets the spinner, message, retry button and action button
        // together. The action listener is replaced on every call, even when the button is hidden.
        this.binding.statusContainer.visibility = View.VISIBLE
        this.binding.progressBar.visibility = if (showSpinner) View.VISIBLE else View.GONE
        this.binding.statusText.text = s
        this.binding.retryButton.visibility = if (showRetry) View.VISIBLE else View.GONE
        this.binding.actionButton.visibility = if (actionUrl == null) View.GONE else View.VISIBLE
        this.binding.actionButton.setOnClickListener(
            ActionClickListener(
                actionUrl,
                this
            )
        )
    }

    // ── Helpers ───────────────────────────────────────────────────────────────────

    fun openUrl(
        url: String,
    ) {
        // Only http and https links are opened; any other scheme is ignored without feedback.
        val uri = Uri.parse(url)
        if (uri.scheme == "https" || uri.scheme == "http") {
            try {
                // ORing in 0xFF000000 forces the toolbar color to be fully opaque.
                CustomTabsIntent.Builder()
                    .setDefaultColorSchemeParams(
                        CustomTabColorSchemeParams.Builder()
                            .setToolbarColor(0xFF000000.toInt() or getColor(R.color.colorPrimary))
                            .build()
                    )
                    .setShowTitle(true)
                    .build()
                    .launchUrl(this, uri)
            } catch (err: Throwable) {
                // When the Custom Tab cannot launch, a plain VIEW intent is tried, and if that
                // also fails a short toast is shown.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (fallbackErr: Throwable) {
                    Toast.makeText(
                        this,
                        R.string.pizza_unable_open_website,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Builds an OpenStreetMap search for "pizza" plus the chosen district, city and country,
     * skipping the default district and any unset level. The whole query is URL-encoded; with
     * nothing chosen it is just "pizza ".
     */
    fun buildMapSearchUrl(): String {
        val district = selectedDistrict
        val districtName = district?.let { if (it.id.isNotEmpty()) it.name else null }
        val city =
            selectedCity?.name
        val country =
            selectedCountry?.name
        val parts = listOfNotNull(
            districtName,
            city,
            country
        ).joinToString(", ")
        return "https://www.openstreetmap.org/search?query=" + Uri.encode("pizza $parts")
    }

    /**
     * Process-wide state shared by every instance of the activity, and kept across recreation
     * until the process ends.
     */
    companion object {
        @Volatile
        var cachedResults: Places? = null

        @Volatile
        var cachedResultsKey: String? = null
        /**
         * Cities per country code, filled outside this class and read by loadCities.
         */
        val cachedCitiesByCountry = HashMap<String, List<City>>()
        /**
         * Districts under "countryCode|cityId" keys, read by loadDistricts.
         */
        val districtsByCity =
            HashMap<String, List<District>>()

        @Volatile
        var cachedCountries: List<Country>? = null

        /**
         * Stores the retry action and shows the results panel.
         */
        @JvmStatic
        fun setSearchState(activity: PizzaFinderActivity, action: () -> Any?) {
            activity.retryAction = action
            activity.binding.resultsPanel.visibility = View.VISIBLE
        }

        /**
         * Appends the region unless it equals the name when case is ignored, so "Springfield" in
         * "Illinois" gives "Springfield, Illinois", while a region "springfield" gives just
         * "Springfield".
         */
        @JvmStatic
        fun cityLabel(city: City): String {
            val region = city.region
            val name = city.name
            if (region != null && !region.equals(name, ignoreCase = true)) {
                return "$name, ${city.region}"
            }
            return name
        }
    }
}
