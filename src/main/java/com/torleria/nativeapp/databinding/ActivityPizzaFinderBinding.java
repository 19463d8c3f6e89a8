/*
 * Gives typed access to the pizza finder layout through two sets of public fields, filled by two
 * constructors. bind, which both inflate overloads reach, looks up thirty-four child views in a
 * fixed order. It throws a NullPointerException naming the first missing id, or else fills the
 * final fields through the private constructor. The public constructor takes views that were found
 * elsewhere and stores twenty of them in the non-final alias fields. It also forwards them to the
 * private constructor, where they land under other field names, with null passed for four fields.
 * Which fields are null therefore depends on the path that built the instance.
 */
package com.torleria.nativeapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.torleria.nativeapp.R;
import com.torleria.nativeapp.ui.pizza.OsmTileMapView;

public final class ActivityPizzaFinderBinding implements ViewBinding {
  /**
   * Both constructors set the root; bind gets it by casting the view it was given.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialAutoCompleteTextView cityInput;

  @NonNull
  public final TextInputLayout cityLayout;

  /**
   * When the public constructor builds the binding, this field holds its locationForm argument.
   */
  @NonNull
  public final LinearLayout content;

  /**
   * The public constructor fills this field from copyButton.
   */
  @NonNull
  public final MaterialButton copyOrderButton;

  @NonNull
  public final MaterialAutoCompleteTextView countryInput;

  @NonNull
  public final TextInputLayout countryLayout;

  /**
   * The public constructor fills this field from countText.
   */
  @NonNull
  public final TextView countsText;

  @NonNull
  public final MaterialAutoCompleteTextView districtInput;

  @NonNull
  public final TextInputLayout districtLayout;

  /**
   * Null when the public constructor builds the binding, because it passes null in this position;
   * only bind gives it a view.
   */
  @NonNull
  public final TextView explainer;

  @NonNull
  public final LinearLayout filterChips;

  /**
   * The public constructor fills this field from emptyText.
   */
  @NonNull
  public final TextView filterEmpty;

  /**
   * The public constructor fills this field from searchButton.
   */
  @NonNull
  public final MaterialButton findButton;

  /**
   * The public constructor fills this field from resultsPanel.
   */
  @NonNull
  public final LinearLayout listErrorRow;

  /**
   * Null when the public constructor builds the binding, because it passes null in this position.
   */
  @NonNull
  public final TextView listErrorText;

  /**
   * The public constructor fills this field from resultsPanelButton.
   */
  @NonNull
  public final MaterialButton listRetryButton;

  /**
   * The public constructor fills this field from map, so the two fields point at one view.
   */
  @NonNull
  public final OsmTileMapView mapView;

  /**
   * The public constructor fills this field from summaryText.
   */
  @NonNull
  public final TextView nearText;

  /**
   * The public constructor fills this field from orderHint.
   */
  @NonNull
  public final LinearLayout noPizzaCard;

  /**
   * Null when the public constructor builds the binding, because it passes null in this position.
   */
  @NonNull
  public final MaterialButton openMakerButton;

  @NonNull
  public final LinearLayout orderCard;

  /**
   * The public constructor fills this field from orderNameText.
   */
  @NonNull
  public final TextView orderName;

  @NonNull
  public final TextView orderSummary;

  /**
   * The public constructor fills this field from orderIdText.
   */
  @NonNull
  public final TextView orderText;

  /**
   * The public constructor fills this field from actionButton.
   */
  @NonNull
  public final MaterialButton osmFallbackButton;

  /**
   * The public constructor fills this field from resultsList.
   */
  @NonNull
  public final LinearLayout placesList;

  /**
   * The public constructor fills this field from resultsContainer.
   */
  @NonNull
  public final LinearLayout resultsBox;

  @NonNull
  public final MaterialButton retryButton;

  /**
   * The public constructor fills this field from scrollView.
   */
  @NonNull
  public final NestedScrollView scroll;

  /**
   * Null when the public constructor builds the binding, because it passes null in this position.
   */
  @NonNull
  public final TextView sourcesText;

  /**
   * The public constructor fills this field from statusContainer.
   */
  @NonNull
  public final LinearLayout statusBox;

  /**
   * The public constructor fills this field from progressBar.
   */
  @NonNull
  public final ProgressBar statusProgress;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final MaterialToolbar toolbar;

  // The views under the names PizzaFinderActivity binds by hand; set by the public constructor.
  public LinearLayout locationForm;

  /**
   * Like every alias field, this is null after bind or inflate, because those use only the private
   * constructor.
   */
  public MaterialButton copyButton;

  public TextView countText;

  public TextView emptyText;

  public MaterialButton searchButton;

  public LinearLayout resultsPanel;

  /**
   * It refers to the same button as listRetryButton when the public constructor builds the
   * binding.
   */
  public MaterialButton resultsPanelButton;

  /**
   * It refers to the same OsmTileMapView as mapView when the public constructor builds the
   * binding.
   */
  public OsmTileMapView map;

  public TextView summaryText;

  public LinearLayout orderHint;

  /**
   * This view is stored only here. Unlike the other aliases, it is not forwarded to any final
   * field, so no lookup-path field ever holds it.
   */
  public MaterialButton resetButton;

  public TextView orderNameText;

  public TextView orderSummaryText;

  /**
   * It refers to the same view as orderText when the public constructor builds the binding.
   */
  public TextView orderIdText;

  public MaterialButton actionButton;

  public LinearLayout resultsList;

  public LinearLayout resultsContainer;

  /**
   * It refers to the same view as scroll when the public constructor builds the binding.
   */
  public NestedScrollView scrollView;

  public LinearLayout statusContainer;

  /**
   * The alias fields are not final, so reassigning one later leaves its final counterpart on the
   * old view.
   */
  public ProgressBar progressBar;

  /**
   * The binding PizzaFinderActivity assembles from its own lookups, in its argument order. Views of
   * the other version of this layout that the activity does not look up stay null.
   */
  public ActivityPizzaFinderBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialAutoCompleteTextView cityInput, @NonNull TextInputLayout cityLayout,
      @NonNull LinearLayout locationForm, @NonNull MaterialButton copyButton,
      @NonNull MaterialAutoCompleteTextView countryInput, @NonNull TextInputLayout countryLayout,
      @NonNull TextView countText, @NonNull MaterialAutoCompleteTextView districtInput,
      @NonNull TextInputLayout districtLayout, @NonNull LinearLayout filterChips,
      @NonNull TextView emptyText, @NonNull MaterialButton searchButton,
      @NonNull LinearLayout resultsPanel, @NonNull MaterialButton resultsPanelButton,
      @NonNull OsmTileMapView map, @NonNull TextView summaryText, @NonNull LinearLayout orderHint,
      @NonNull MaterialButton resetButton, @NonNull LinearLayout orderCard,
      @NonNull TextView orderNameText, @NonNull TextView orderSummaryText,
      @NonNull TextView orderIdText, @NonNull MaterialButton actionButton,
      @NonNull LinearLayout resultsList, @NonNull LinearLayout resultsContainer,
      @NonNull MaterialButton retryButton, @NonNull NestedScrollView scrollView,
      @NonNull LinearLayout statusContainer, @NonNull ProgressBar progressBar,
      @NonNull TextView statusText, @NonNull MaterialToolbar toolbar) {
    // The private constructor runs first and matches arguments by position, not by name. For
    // example, locationForm goes to content, countText to countsText, summaryText to nearText and
    // actionButton to osmFallbackButton. The four null literals land in explainer, listErrorText,
    // openMakerButton and sourcesText. resetButton is not forwarded at all.
    this(rootView, cityInput, cityLayout, locationForm, copyButton, countryInput, countryLayout,
        countText, districtInput, districtLayout, null, filterChips, emptyText, searchButton,
        resultsPanel, null, resultsPanelButton, map, summaryText, orderHint, null, orderCard,
        orderNameText, orderSummaryText, orderIdText, actionButton, resultsList, resultsContainer,
        retryButton, scrollView, null, statusContainer, progressBar, statusText, toolbar);
    // The same argument objects are then stored under the alias names, so each forwarded alias and
    // its final counterpart start out as one view.
    this.locationForm = locationForm;
    this.copyButton = copyButton;
    this.countText = countText;
    this.emptyText = emptyText;
    this.searchButton = searchButton;
    this.resultsPanel = resultsPanel;
    this.resultsPanelButton = resultsPanelButton;
    this.map = map;
    this.summaryText = summaryText;
    this.orderHint = orderHint;
    this.resetButton = resetButton;
    this.orderNameText = orderNameText;
    this.orderSummaryText = orderSummaryText;
    this.orderIdText = orderIdText;
    this.actionButton = actionButton;
    this.resultsList = resultsList;
    this.resultsContainer = resultsContainer;
    this.scrollView = scrollView;
    this.statusContainer = statusContainer;
    this.progressBar = progressBar;
  }

  /**
   * Both bind and the public constructor call this constructor. It sets only the thirty-five final
   * fields and leaves all twenty alias fields null.
   */
  private ActivityPizzaFinderBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialAutoCompleteTextView cityInput, @NonNull TextInputLayout cityLayout,
      @NonNull LinearLayout content, @NonNull MaterialButton copyOrderButton,
      @NonNull MaterialAutoCompleteTextView countryInput, @NonNull TextInputLayout countryLayout,
      @NonNull TextView countsText, @NonNull MaterialAutoCompleteTextView districtInput,
      @NonNull TextInputLayout districtLayout, @NonNull TextView explainer,
      @NonNull LinearLayout filterChips, @NonNull TextView filterEmpty,
      @NonNull MaterialButton findButton, @NonNull LinearLayout listErrorRow,
      @NonNull TextView listErrorText, @NonNull MaterialButton listRetryButton,
      @NonNull OsmTileMapView mapView, @NonNull TextView nearText,
      @NonNull LinearLayout noPizzaCard, @NonNull MaterialButton openMakerButton,
      @NonNull LinearLayout orderCard, @NonNull TextView orderName,
      @NonNull TextView orderSummary, @NonNull TextView orderText,
      @NonNull MaterialButton osmFallbackButton, @NonNull LinearLayout placesList,
      @NonNull LinearLayout resultsBox, @NonNull MaterialButton retryButton,
      @NonNull NestedScrollView scroll, @NonNull TextView sourcesText,
      @NonNull LinearLayout statusBox, @NonNull ProgressBar statusProgress,
      @NonNull TextView statusText, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.cityInput = cityInput;
    this.cityLayout = cityLayout;
    this.content = content;
    this.copyOrderButton = copyOrderButton;
    this.countryInput = countryInput;
    this.countryLayout = countryLayout;
    this.countsText = countsText;
    this.districtInput = districtInput;
    this.districtLayout = districtLayout;
    this.explainer = explainer;
    this.filterChips = filterChips;
    this.filterEmpty = filterEmpty;
    this.findButton = findButton;
    this.listErrorRow = listErrorRow;
    this.listErrorText = listErrorText;
    this.listRetryButton = listRetryButton;
    this.mapView = mapView;
    this.nearText = nearText;
    this.noPizzaCard = noPizzaCard;
    this.openMakerButton = openMakerButton;
    this.orderCard = orderCard;
    this.orderName = orderName;
    this.orderSummary = orderSummary;
    this.orderText = orderText;
    this.osmFallbackButton = osmFallbackButton;
    this.placesList = placesList;
    this.resultsBox = resultsBox;
    this.retryButton = retryButton;
    this.scroll = scroll;
    this.sourcesText = sourcesText;
    this.statusBox = statusBox;
    this.statusProgress = statusProgress;
    this.statusText = statusText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPizzaFinderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPizzaFinderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the returned view is the layout root, which bind must get. A
    // given parent only supplies LayoutParams.
    View root = inflater.inflate(R.layout.activity_pizza_finder, parent, false);
    if (attachToParent) {
      // parent is dereferenced without a check, so it must be non-null whenever attachToParent is
      // true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPizzaFinderBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // When all thirty-four lookups succeed, the method returns from inside this block. The code
    // after it runs only after a break, with id set to the failing lookup.
    missingId: {
      // This order decides what is reported. For example, if both mapView and toolbar are missing,
      // the message names mapView, because its lookup comes earlier.
      id = R.id.cityInput;
      // findChildViewById is generic, so each assignment casts to the declared type. A view with
      // the right id but a different class fails with ClassCastException, not with the
      // missing-view message.
      MaterialAutoCompleteTextView cityInput = ViewBindings.findChildViewById(rootView, id);
      if (cityInput == null) {
        break missingId;
      }

      id = R.id.cityLayout;
      TextInputLayout cityLayout = ViewBindings.findChildViewById(rootView, id);
      if (cityLayout == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.copyOrderButton;
      MaterialButton copyOrderButton = ViewBindings.findChildViewById(rootView, id);
      if (copyOrderButton == null) {
        break missingId;
      }

      id = R.id.countryInput;
      MaterialAutoCompleteTextView countryInput = ViewBindings.findChildViewById(rootView, id);
      if (countryInput == null) {
        break missingId;
      }

      id = R.id.countryLayout;
      TextInputLayout countryLayout = ViewBindings.findChildViewById(rootView, id);
      if (countryLayout == null) {
        break missingId;
      }

      id = R.id.countsText;
      TextView countsText = ViewBindings.findChildViewById(rootView, id);
      if (countsText == null) {
        break missingId;
      }

      id = R.id.districtInput;
      MaterialAutoCompleteTextView districtInput = ViewBindings.findChildViewById(rootView, id);
      if (districtInput == null) {
        break missingId;
      }

      id = R.id.districtLayout;
      TextInputLayout districtLayout = ViewBindings.findChildViewById(rootView, id);
      if (districtLayout == null) {
        break missingId;
      }

      id = R.id.explainer;
      TextView explainer = ViewBindings.findChildViewById(rootView, id);
      if (explainer == null) {
        break missingId;
      }

      id = R.id.filterChips;
      LinearLayout filterChips = ViewBindings.findChildViewById(rootView, id);
      if (filterChips == null) {
        break missingId;
      }

      id = R.id.filterEmpty;
      TextView filterEmpty = ViewBindings.findChildViewById(rootView, id);
      if (filterEmpty == null) {
        break missingId;
      }

      id = R.id.findButton;
      MaterialButton findButton = ViewBindings.findChildViewById(rootView, id);
      if (findButton == null) {
        break missingId;
      }

      id = R.id.listErrorRow;
      LinearLayout listErrorRow = ViewBindings.findChildViewById(rootView, id);
      if (listErrorRow == null) {
        break missingId;
      }

      id = R.id.listErrorText;
      TextView listErrorText = ViewBindings.findChildViewById(rootView, id);
      if (listErrorText == null) {
        break missingId;
      }

      id = R.id.listRetryButton;
      MaterialButton listRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (listRetryButton == null) {
        break missingId;
      }

      id = R.id.mapView;
      OsmTileMapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.nearText;
      TextView nearText = ViewBindings.findChildViewById(rootView, id);
      if (nearText == null) {
        break missingId;
      }

      id = R.id.noPizzaCard;
      LinearLayout noPizzaCard = ViewBindings.findChildViewById(rootView, id);
      if (noPizzaCard == null) {
        break missingId;
      }

      id = R.id.openMakerButton;
      MaterialButton openMakerButton = ViewBindings.findChildViewById(rootView, id);
      if (openMakerButton == null) {
        break missingId;
      }

      id = R.id.orderCard;
      LinearLayout orderCard = ViewBindings.findChildViewById(rootView, id);
      if (orderCard == null) {
        break missingId;
      }

      id = R.id.orderName;
      TextView orderName = ViewBindings.findChildViewById(rootView, id);
      if (orderName == null) {
        break missingId;
      }

      id = R.id.orderSummary;
      TextView orderSummary = ViewBindings.findChildViewById(rootView, id);
      if (orderSummary == null) {
        break missingId;
      }

      id = R.id.orderText;
      TextView orderText = ViewBindings.findChildViewById(rootView, id);
      if (orderText == null) {
        break missingId;
      }

      id = R.id.osmFallbackButton;
      MaterialButton osmFallbackButton = ViewBindings.findChildViewById(rootView, id);
      if (osmFallbackButton == null) {
        break missingId;
      }

      id = R.id.placesList;
      LinearLayout placesList = ViewBindings.findChildViewById(rootView, id);
      if (placesList == null) {
        break missingId;
      }

      id = R.id.resultsBox;
      LinearLayout resultsBox = ViewBindings.findChildViewById(rootView, id);
      if (resultsBox == null) {
        break missingId;
      }

      id = R.id.retryButton;
      MaterialButton retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.sourcesText;
      TextView sourcesText = ViewBindings.findChildViewById(rootView, id);
      if (sourcesText == null) {
        break missingId;
      }

      id = R.id.statusBox;
      LinearLayout statusBox = ViewBindings.findChildViewById(rootView, id);
      if (statusBox == null) {
        break missingId;
      }

      id = R.id.statusProgress;
      ProgressBar statusProgress = ViewBindings.findChildViewById(rootView, id);
      if (statusProgress == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // This cast requires the layout root to be a LinearLayout. It runs only after every lookup
      // has succeeded.
      return new ActivityPizzaFinderBinding((LinearLayout) rootView, cityInput, cityLayout, content,
          copyOrderButton, countryInput, countryLayout, countsText, districtInput, districtLayout,
          explainer, filterChips, filterEmpty, findButton, listErrorRow, listErrorText,
          listRetryButton, mapView, nearText, noPizzaCard, openMakerButton, orderCard, orderName,
          orderSummary, orderText, osmFallbackButton, placesList, resultsBox, retryButton, scroll,
          sourcesText, statusBox, statusProgress, statusText, toolbar);
    }
    // The message gives the resource name in the form package:id/entry, for example one ending in
    // id/statusBox when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
