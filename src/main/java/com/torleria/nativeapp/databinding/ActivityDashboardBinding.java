/*
 * Wraps the view tree built from R.layout.activity_dashboard, whose top view must be a
 * NestedScrollView, in an object with one final field per required view. inflate builds the tree
 * and passes its root to bind. bind looks up each id in a fixed order, then either hands every
 * result to the private constructor or stops at the first absent view and throws
 * NullPointerException naming it. The tool cards and the two feature cards come from included
 * layouts and are stored as their own bindings rather than as views. The root is held three times,
 * as rootView, dashboardScroll and scrollView.
 */
package com.torleria.nativeapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.torleria.nativeapp.R;
import com.torleria.nativeapp.art.PlateArtView;

/**
 * Instances come only from bind, directly or through inflate, because the constructor is private.
 * Every field is set once there and never reassigned, so a binding stays tied to the one tree it
 * was built from.
 */
public final class ActivityDashboardBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot. It is the same object as dashboardScroll and
   * scrollView, since bind casts the passed root for all three.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton askChefButton;

  @NonNull
  public final MaterialButton browseButton;

  /**
   * Holds a binding over the included card's view, not the view itself, so the card's children are
   * reached through this binding's own members. The card fields after it are built the same way.
   */
  @NonNull
  public final ItemDashboardToolBinding cardConverter;

  @NonNull
  public final ItemDashboardToolBinding cardLorvaLin;

  @NonNull
  public final ItemDashboardToolBinding cardCost;

  @NonNull
  public final ItemDashboardToolBinding cardFlavor;

  @NonNull
  public final ItemDashboardToolBinding cardFridge;

  @NonNull
  public final ItemDashboardToolBinding cardPizza;

  @NonNull
  public final ItemDashboardToolBinding cardPizzeria;

  @NonNull
  public final ItemDashboardToolBinding cardRecipes;

  @NonNull
  public final ItemDashboardToolBinding cardSaved;

  @NonNull
  public final ItemDashboardToolBinding cardSub;

  @NonNull
  public final LinearLayout dashboardHeader;

  /**
   * Not a looked-up child: bind stores the root view here, so scrolling or listening on it acts on
   * the whole screen.
   */
  @NonNull
  public final NestedScrollView dashboardScroll;

  @NonNull
  public final TextView heroTitle;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final MaterialButton logoutButton;

  @NonNull
  public final TextView planNote;

  @NonNull
  public final ImageButton settingsButton;

  @NonNull
  public final LinearLayout tonightCard;

  @NonNull
  public final TextView tonightKicker;

  @NonNull
  public final TextView tonightMeta;

  @NonNull
  public final PlateArtView tonightPlate;

  @NonNull
  public final TextView tonightTitle;

  @NonNull
  public final LinearLayout updateBanner;

  @NonNull
  public final MaterialButton updateButton;

  @NonNull
  public final TextView updateText;

  @NonNull
  public final TextView versionFooter;

  @NonNull
  public final TextView welcomeLabel;

  @NonNull
  public final TextView welcomeText;

  @NonNull
  public final TextView avatarView;

  @NonNull
  public final LinearLayout banner;

  /**
   * Like the card fields, this holds the binding of an included layout, here an
   * ItemDashboardBinding. featureLeaf is built the same way.
   */
  @NonNull
  public final ItemDashboardBinding featureChili;

  @NonNull
  public final ItemDashboardBinding featureLeaf;

  @NonNull
  public final TextView greetingText;

  @NonNull
  public final LinearLayout heroCard;

  @NonNull
  public final LinearLayout heroContainer;

  @NonNull
  public final PlateArtView heroImage;

  @NonNull
  public final TextView heroMeta;

  @NonNull
  public final LinearLayout ingredientChips;

  @NonNull
  public final LinearLayout mainTiles;

  @NonNull
  public final TextView mealSlotLabel;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView navItem2;

  @NonNull
  public final TextView navItem3;

  @NonNull
  public final TextView navItem5;

  @NonNull
  public final TextView navItem6;

  @NonNull
  public final TextView planStatus;

  @NonNull
  public final LinearLayout recipeList;

  @NonNull
  public final LinearLayout recipeSection;

  /**
   * A third reference to the root. bind fills it by cast, not by id lookup, so giving some other
   * view in the layout this name would not change what this field holds.
   */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final MaterialButton signInButton;

  @NonNull
  public final LinearLayout suggestionsSection;

  @NonNull
  public final LinearLayout toolTiles;

  @NonNull
  public final LinearLayout upsellRow;

  @NonNull
  public final TextView versionLabel;

  /**
   * Parameters arrive in the exact order that the call ending bind lists them. Adding or moving a
   * view means changing the field, this signature, the assignments and that call together.
   * Otherwise values land in the wrong fields, and where neighbouring types match this still
   * compiles.
   */
  private ActivityDashboardBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton askChefButton, @NonNull MaterialButton browseButton,
      @NonNull ItemDashboardToolBinding cardConverter,
      @NonNull ItemDashboardToolBinding cardLorvaLin,
      @NonNull ItemDashboardToolBinding cardCost, @NonNull ItemDashboardToolBinding cardFlavor,
      @NonNull ItemDashboardToolBinding cardFridge, @NonNull ItemDashboardToolBinding cardPizza,
      @NonNull ItemDashboardToolBinding cardPizzeria, @NonNull ItemDashboardToolBinding cardRecipes,
      @NonNull ItemDashboardToolBinding cardSaved, @NonNull ItemDashboardToolBinding cardSub,
      @NonNull LinearLayout dashboardHeader, @NonNull NestedScrollView dashboardScroll,
      @NonNull TextView heroTitle, @NonNull ImageView logoImage,
      @NonNull MaterialButton logoutButton, @NonNull TextView planNote,
      @NonNull ImageButton settingsButton, @NonNull LinearLayout tonightCard,
      @NonNull TextView tonightKicker, @NonNull TextView tonightMeta,
      @NonNull PlateArtView tonightPlate, @NonNull TextView tonightTitle,
      @NonNull LinearLayout updateBanner, @NonNull MaterialButton updateButton,
      @NonNull TextView updateText, @NonNull TextView versionFooter,
      @NonNull TextView welcomeLabel, @NonNull TextView welcomeText,
      @NonNull TextView avatarView,
      @NonNull LinearLayout banner,
      @NonNull ItemDashboardBinding featureChili,
      @NonNull ItemDashboardBinding featureLeaf,
      @NonNull TextView greetingText,
      @NonNull LinearLayout heroCard,
      @NonNull LinearLayout heroContainer,
      @NonNull PlateArtView heroImage,
      @NonNull TextView heroMeta,
      @NonNull LinearLayout ingredientChips,
      @NonNull LinearLayout mainTiles,
      @NonNull TextView mealSlotLabel,
      @NonNull TextView message,
      @NonNull TextView navItem2,
      @NonNull TextView navItem3,
      @NonNull TextView navItem5,
      @NonNull TextView navItem6,
      @NonNull TextView planStatus,
      @NonNull LinearLayout recipeList,
      @NonNull LinearLayout recipeSection,
      @NonNull NestedScrollView scrollView,
      @NonNull MaterialButton signInButton,
      @NonNull LinearLayout suggestionsSection,
      @NonNull LinearLayout toolTiles,
      @NonNull LinearLayout upsellRow,
      @NonNull TextView versionLabel) {
    // Plain assignments with no checks, because bind has already rejected every null lookup before
    // calling.
    this.rootView = rootView;
    this.askChefButton = askChefButton;
    this.browseButton = browseButton;
    this.cardConverter = cardConverter;
    this.cardLorvaLin = cardLorvaLin;
    this.cardCost = cardCost;
    this.cardFlavor = cardFlavor;
    this.cardFridge = cardFridge;
    this.cardPizza = cardPizza;
    this.cardPizzeria = cardPizzeria;
    this.cardRecipes = cardRecipes;
    this.cardSaved = cardSaved;
    this.cardSub = cardSub;
    this.dashboardHeader = dashboardHeader;
    this.dashboardScroll = dashboardScroll;
    this.heroTitle = heroTitle;
    this.logoImage = logoImage;
    this.logoutButton = logoutButton;
    this.planNote = planNote;
    this.settingsButton = settingsButton;
    this.tonightCard = tonightCard;
    this.tonightKicker = tonightKicker;
    this.tonightMeta = tonightMeta;
    this.tonightPlate = tonightPlate;
    this.tonightTitle = tonightTitle;
    this.updateBanner = updateBanner;
    this.updateButton = updateButton;
    this.updateText = updateText;
    this.versionFooter = versionFooter;
    this.welcomeLabel = welcomeLabel;
    this.welcomeText = welcomeText;
    this.avatarView = avatarView;
    this.banner = banner;
    this.featureChili = featureChili;
    this.featureLeaf = featureLeaf;
    this.greetingText = greetingText;
    this.heroCard = heroCard;
    this.heroContainer = heroContainer;
    this.heroImage = heroImage;
    this.heroMeta = heroMeta;
    this.ingredientChips = ingredientChips;
    this.mainTiles = mainTiles;
    this.mealSlotLabel = mealSlotLabel;
    this.message = message;
    this.navItem2 = navItem2;
    this.navItem3 = navItem3;
    this.navItem5 = navItem5;
    this.navItem6 = navItem6;
    this.planStatus = planStatus;
    this.recipeList = recipeList;
    this.recipeSection = recipeSection;
    this.scrollView = scrollView;
    this.signInButton = signInButton;
    this.suggestionsSection = suggestionsSection;
    this.toolTiles = toolTiles;
    this.upsellRow = upsellRow;
    this.versionLabel = versionLabel;
  }

  /**
   * Gives ViewBinding users the layout's top view, typed as NestedScrollView so callers need no
   * cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent and no attaching. The root therefore gets no layout params from a
   * parent, so its layout_ attributes are not applied here.
   */
  @NonNull
  public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, because the view is added to it by hand. The
   * returned binding is the same either way.
   */
  @NonNull
  public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater returning the layout's own root instead of parent, so bind
    // always receives the NestedScrollView. Supplying parent still lets layout params be generated
    // from it.
    View root = inflater.inflate(R.layout.activity_dashboard, parent, false);
    // Attaching here, after inflation, rather than through the inflater is what lets the call
    // above return the child view.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing required view makes this throw, so inflate returns either a complete binding or
    // nothing.
    return bind(root);
  }

  /**
   * Works on a tree from any source, such as one already set as the content view, as long as every
   * id below is present under the root. If the root is not a NestedScrollView, a
   * ClassCastException is thrown at the cast into dashboardScroll, after the lookups before it
   * have all succeeded.
   */
  @NonNull
  public static ActivityDashboardBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    // Labeled block used as an early exit. Each break jumps past the return to the throw, so the
    // code after the block runs only when a lookup failed.
    missingId:
    {
      // id is updated before each lookup, so it always names the view being sought when a break
      // fires. For a layout lacking only navItem5, every lookup before it succeeds, id holds
      // R.id.navItem5 at the break, and the views after it are never searched.
      id = R.id.askChefButton;
      MaterialButton askChefButton = ViewBindings.findChildViewById(rootView, id);
      // A null result means no view with that id exists under the root. The method does not
      // collect further gaps, so with several views missing only the earliest in this order is
      // reported.
      if (askChefButton == null) {
        break missingId;
      }

      id = R.id.browseButton;
      MaterialButton browseButton = ViewBindings.findChildViewById(rootView, id);
      if (browseButton == null) {
        break missingId;
      }

      id = R.id.cardConverter;
      // The included card is fetched as a plain View, since its concrete class comes from the
      // included layout, and is wrapped in its binding only afterwards.
      View cardConverter = ViewBindings.findChildViewById(rootView, id);
      if (cardConverter == null) {
        break missingId;
      }
      // The include is bound right after its lookup. Any exception thrown by
      // ItemDashboardToolBinding.bind therefore surfaces before any later dashboard id is checked.
      ItemDashboardToolBinding binding_cardConverter = ItemDashboardToolBinding.bind(cardConverter);

      id = R.id.cardLorvaLin;
      View cardLorvaLin = ViewBindings.findChildViewById(rootView, id);
      if (cardLorvaLin == null) {
        break missingId;
      }
      ItemDashboardToolBinding binding_cardLorvaLin = ItemDashboardToolBinding.bind(cardLorvaLin);

      id = R.id.cardCost;
      View cardCost = ViewBindings.findChildViewById(rootView, id);
      if (cardCost == null) {
        break missingId;
      }
      ItemDashboardToolBinding binding_cardCost = ItemDashboardToolBinding.bind(cardCost);

      id = R.id.cardFlavor;
      View cardFlavor = ViewBindings.findChildViewById(rootView, id);
      if (cardFlavor == null) {
        break missingId;
      }
      ItemDashboardToolBinding binding_cardFlavor = ItemDashboardToolBinding.bind(cardFlavor);

      id = R.id.cardFridge;
      View cardFridge = ViewBindings.findChildViewById(rootView, id);
      if (cardFridge == null) {
        break missingId;
      }
      ItemDashboardToolBinding binding_cardFridge = ItemDashboardToolBinding.bind(cardFridge);

      id = R.id.cardPizza;
      View cardPizza = ViewBindings.findChildViewById(rootView, id);
      if (cardPizza == null) {
        break missingId;
      }
      ItemDashboardToolBinding binding_cardPizza = ItemDashboardToolBinding.bind(cardPizza);

      id = R.id.cardPizzeria;
      View cardPizzeria = ViewBindings.findChildViewById(rootView, id);
      if (cardPizzeria == null) {
        break missingId;
      }
      ItemDashboardToolBinding binding_cardPizzeria = ItemDashboardToolBinding.bind(cardPizzeria);

      id = R.id.cardRecipes;
      View cardRecipes = ViewBindings.findChildViewById(rootView, id);
      if (cardRecipes == null) {
        break missingId;
      }
      ItemDashboardToolBinding binding_cardRecipes = ItemDashboardToolBinding.bind(cardRecipes);

      id = R.id.cardSaved;
      View cardSaved = ViewBindings.findChildViewById(rootView, id);
      if (cardSaved == null) {
        break missingId;
      }
      ItemDashboardToolBinding binding_cardSaved = ItemDashboardToolBinding.bind(cardSaved);

      id = R.id.cardSub;
      View cardSub = ViewBindings.findChildViewById(rootView, id);
      if (cardSub == null) {
        break missingId;
      }
      ItemDashboardToolBinding binding_cardSub = ItemDashboardToolBinding.bind(cardSub);

      // dashboardHeader is the last lookup before the root is cast. Up to this point, a root of
      // the wrong class has gone unnoticed.
      id = R.id.dashboardHeader;
      LinearLayout dashboardHeader = ViewBindings.findChildViewById(rootView, id);
      if (dashboardHeader == null) {
        break missingId;
      }

      // The root is cast, not looked up, and id is left unchanged, since this step never reaches a
      // null check. A root that is not a NestedScrollView throws ClassCastException here.
      NestedScrollView dashboardScroll = (NestedScrollView) rootView;

      id = R.id.heroTitle;
      TextView heroTitle = ViewBindings.findChildViewById(rootView, id);
      if (heroTitle == null) {
        break missingId;
      }

      id = R.id.logoImage;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.logoutButton;
      MaterialButton logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = R.id.planNote;
      TextView planNote = ViewBindings.findChildViewById(rootView, id);
      if (planNote == null) {
        break missingId;
      }

      id = R.id.settingsButton;
      ImageButton settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.tonightCard;
      LinearLayout tonightCard = ViewBindings.findChildViewById(rootView, id);
      if (tonightCard == null) {
        break missingId;
      }

      id = R.id.tonightKicker;
      TextView tonightKicker = ViewBindings.findChildViewById(rootView, id);
      if (tonightKicker == null) {
        break missingId;
      }

      id = R.id.tonightMeta;
      TextView tonightMeta = ViewBindings.findChildViewById(rootView, id);
      if (tonightMeta == null) {
        break missingId;
      }

      id = R.id.tonightPlate;
      PlateArtView tonightPlate = ViewBindings.findChildViewById(rootView, id);
      if (tonightPlate == null) {
        break missingId;
      }

      id = R.id.tonightTitle;
      TextView tonightTitle = ViewBindings.findChildViewById(rootView, id);
      if (tonightTitle == null) {
        break missingId;
      }

      id = R.id.updateBanner;
      LinearLayout updateBanner = ViewBindings.findChildViewById(rootView, id);
      if (updateBanner == null) {
        break missingId;
      }

      id = R.id.updateButton;
      MaterialButton updateButton = ViewBindings.findChildViewById(rootView, id);
      if (updateButton == null) {
        break missingId;
      }

      id = R.id.updateText;
      TextView updateText = ViewBindings.findChildViewById(rootView, id);
      if (updateText == null) {
        break missingId;
      }

      id = R.id.versionFooter;
      TextView versionFooter = ViewBindings.findChildViewById(rootView, id);
      if (versionFooter == null) {
        break missingId;
      }

      id = R.id.welcomeLabel;
      TextView welcomeLabel = ViewBindings.findChildViewById(rootView, id);
      if (welcomeLabel == null) {
        break missingId;
      }

      id = R.id.welcomeText;
      TextView welcomeText = ViewBindings.findChildViewById(rootView, id);
      if (welcomeText == null) {
        break missingId;
      }

      // Declared as TextView, so the view under this id must be a TextView or a subclass. A
      // different widget fails with ClassCastException, not with the missing-view error.
      id = R.id.avatarView;
      TextView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.banner;
      LinearLayout banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.featureChili;
      View featureChili = ViewBindings.findChildViewById(rootView, id);
      if (featureChili == null) {
        break missingId;
      }
      // Same pattern as the cards, using ItemDashboardBinding for the two feature slots.
      ItemDashboardBinding binding_featureChili = ItemDashboardBinding.bind(featureChili);

      id = R.id.featureLeaf;
      View featureLeaf = ViewBindings.findChildViewById(rootView, id);
      if (featureLeaf == null) {
        break missingId;
      }
      ItemDashboardBinding binding_featureLeaf = ItemDashboardBinding.bind(featureLeaf);

      id = R.id.greetingText;
      TextView greetingText = ViewBindings.findChildViewById(rootView, id);
      if (greetingText == null) {
        break missingId;
      }

      id = R.id.heroCard;
      LinearLayout heroCard = ViewBindings.findChildViewById(rootView, id);
      if (heroCard == null) {
        break missingId;
      }

      id = R.id.heroContainer;
      LinearLayout heroContainer = ViewBindings.findChildViewById(rootView, id);
      if (heroContainer == null) {
        break missingId;
      }

      id = R.id.heroImage;
      PlateArtView heroImage = ViewBindings.findChildViewById(rootView, id);
      if (heroImage == null) {
        break missingId;
      }

      id = R.id.heroMeta;
      TextView heroMeta = ViewBindings.findChildViewById(rootView, id);
      if (heroMeta == null) {
        break missingId;
      }

      id = R.id.ingredientChips;
      LinearLayout ingredientChips = ViewBindings.findChildViewById(rootView, id);
      if (ingredientChips == null) {
        break missingId;
      }

      id = R.id.mainTiles;
      LinearLayout mainTiles = ViewBindings.findChildViewById(rootView, id);
      if (mainTiles == null) {
        break missingId;
      }

      id = R.id.mealSlotLabel;
      TextView mealSlotLabel = ViewBindings.findChildViewById(rootView, id);
      if (mealSlotLabel == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.navItem2;
      TextView navItem2 = ViewBindings.findChildViewById(rootView, id);
      if (navItem2 == null) {
        break missingId;
      }

      id = R.id.navItem3;
      TextView navItem3 = ViewBindings.findChildViewById(rootView, id);
      if (navItem3 == null) {
        break missingId;
      }

      id = R.id.navItem5;
      TextView navItem5 = ViewBindings.findChildViewById(rootView, id);
      if (navItem5 == null) {
        break missingId;
      }

      id = R.id.navItem6;
      TextView navItem6 = ViewBindings.findChildViewById(rootView, id);
      if (navItem6 == null) {
        break missingId;
      }

      id = R.id.planStatus;
      TextView planStatus = ViewBindings.findChildViewById(rootView, id);
      if (planStatus == null) {
        break missingId;
      }

      id = R.id.recipeList;
      LinearLayout recipeList = ViewBindings.findChildViewById(rootView, id);
      if (recipeList == null) {
        break missingId;
      }

      id = R.id.recipeSection;
      LinearLayout recipeSection = ViewBindings.findChildViewById(rootView, id);
      if (recipeSection == null) {
        break missingId;
      }

      // The root once more, under the name this screen reads.
      NestedScrollView scrollView = (NestedScrollView) rootView;

      id = R.id.signInButton;
      MaterialButton signInButton = ViewBindings.findChildViewById(rootView, id);
      if (signInButton == null) {
        break missingId;
      }

      id = R.id.suggestionsSection;
      LinearLayout suggestionsSection = ViewBindings.findChildViewById(rootView, id);
      if (suggestionsSection == null) {
        break missingId;
      }

      id = R.id.toolTiles;
      LinearLayout toolTiles = ViewBindings.findChildViewById(rootView, id);
      if (toolTiles == null) {
        break missingId;
      }

      id = R.id.upsellRow;
      LinearLayout upsellRow = ViewBindings.findChildViewById(rootView, id);
      if (upsellRow == null) {
        break missingId;
      }

      id = R.id.versionLabel;
      TextView versionLabel = ViewBindings.findChildViewById(rootView, id);
      if (versionLabel == null) {
        break missingId;
      }

      // The root is cast once more for the rootView parameter. Argument order must mirror the
      // constructor's parameter list exactly.
      return new ActivityDashboardBinding((NestedScrollView) rootView, askChefButton, browseButton,
          binding_cardConverter, binding_cardLorvaLin, binding_cardCost, binding_cardFlavor,
          binding_cardFridge, binding_cardPizza, binding_cardPizzeria, binding_cardRecipes,
          binding_cardSaved, binding_cardSub, dashboardHeader, dashboardScroll, heroTitle, logoImage,
          logoutButton, planNote, settingsButton, tonightCard, tonightKicker, tonightMeta,
          tonightPlate, tonightTitle, updateBanner, updateButton, updateText, versionFooter,
          welcomeLabel, welcomeText, avatarView, banner, binding_featureChili,
          binding_featureLeaf, greetingText, heroCard, heroContainer, heroImage, heroMeta,
          ingredientChips, mainTiles, mealSlotLabel, message, navItem2, navItem3,
          navItem5, navItem6, planStatus, recipeList, recipeSection, scrollView,
          signInButton, suggestionsSection, toolTiles, upsellRow, versionLabel);
    }
    // Turns the numeric id into a full resource name for the message, e.g.
    // com.torleria.nativeapp:id/heroTitle.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break. The exception type is NullPointerException even though nothing
    // was dereferenced, so a caller that catches by type must catch that class.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
