/*
 * Holds typed references to the views of the chat screen layout and builds them from either a
 * LayoutInflater or an already inflated view tree. Both inflate overloads end in bind, which looks
 * up each required view by id in a fixed order. It then either constructs the binding from all of
 * them or throws with the name of the first id it could not find. The view fields are final and
 * set once; getRoot returns the outer LinearLayout that holds them.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.torleria.nativeapp.R;

public final class ActivityChatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton attachButton;

  @NonNull
  public final ImageView attachPreview;

  @NonNull
  public final ImageButton attachRemove;

  @NonNull
  public final LinearLayout attachRow;

  @NonNull
  public final TextView chipChef;

  @NonNull
  public final TextView chipFix;

  @NonNull
  public final TextView chipPortion;

  @NonNull
  public final TextView chipSwap;

  @NonNull
  public final TextInputEditText composer;

  @NonNull
  public final LinearLayout composerRow;

  @NonNull
  public final RecyclerView messagesList;

  @NonNull
  public final ImageButton micButton;

  @NonNull
  public final LinearLayout modeChips;

  @NonNull
  public final TextView modeHint;

  @NonNull
  public final LinearLayout modeRow;

  @NonNull
  public final TextView planLine;

  @NonNull
  public final ImageButton sendButton;

  @NonNull
  public final LinearLayout starters;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView welcomeNote;

  @NonNull
  public final NestedScrollView welcomePanel;

  /**
   * Private, so instances come only from bind, which has already checked each of the 22 views for
   * null before calling it.
   */
  private ActivityChatBinding(@NonNull LinearLayout rootView, @NonNull ImageButton attachButton,
      @NonNull ImageView attachPreview, @NonNull ImageButton attachRemove,
      @NonNull LinearLayout attachRow, @NonNull TextView chipChef, @NonNull TextView chipFix,
      @NonNull TextView chipPortion, @NonNull TextView chipSwap,
      @NonNull TextInputEditText composer, @NonNull LinearLayout composerRow,
      @NonNull RecyclerView messagesList, @NonNull ImageButton micButton,
      @NonNull LinearLayout modeChips, @NonNull TextView modeHint, @NonNull LinearLayout modeRow,
      @NonNull TextView planLine, @NonNull ImageButton sendButton, @NonNull LinearLayout starters,
      @NonNull TextView statusText, @NonNull MaterialToolbar toolbar, @NonNull TextView welcomeNote,
      @NonNull NestedScrollView welcomePanel) {
    this.rootView = rootView;
    this.attachButton = attachButton;
    this.attachPreview = attachPreview;
    this.attachRemove = attachRemove;
    this.attachRow = attachRow;
    this.chipChef = chipChef;
    this.chipFix = chipFix;
    this.chipPortion = chipPortion;
    this.chipSwap = chipSwap;
    this.composer = composer;
    this.composerRow = composerRow;
    this.messagesList = messagesList;
    this.micButton = micButton;
    this.modeChips = modeChips;
    this.modeHint = modeHint;
    this.modeRow = modeRow;
    this.planLine = planLine;
    this.sendButton = sendButton;
    this.starters = starters;
    this.statusText = statusText;
    this.toolbar = toolbar;
    this.welcomeNote = welcomeNote;
    this.welcomePanel = welcomePanel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only so the root's layout params are resolved against it. Inflating with true
    // would make inflate return parent instead of the layout root, and bind needs the layout root.
    View root = inflater.inflate(R.layout.activity_chat, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChatBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Each id is stored before its lookup, so after a break the variable still names the absent
    // view. Views are checked in field order; a layout missing both composer and sendButton
    // reports composer.
    missingId: {
      id = R.id.attachButton;
      // findChildViewById searches the views under rootView and returns null when none has the id.
      // The result is cast to the assigned type, so a view of another class under that id fails
      // with ClassCastException.
      ImageButton attachButton = ViewBindings.findChildViewById(rootView, id);
      if (attachButton == null) {
        break missingId;
      }

      id = R.id.attachPreview;
      ImageView attachPreview = ViewBindings.findChildViewById(rootView, id);
      if (attachPreview == null) {
        break missingId;
      }

      id = R.id.attachRemove;
      ImageButton attachRemove = ViewBindings.findChildViewById(rootView, id);
      if (attachRemove == null) {
        break missingId;
      }

      id = R.id.attachRow;
      LinearLayout attachRow = ViewBindings.findChildViewById(rootView, id);
      if (attachRow == null) {
        break missingId;
      }

      id = R.id.chipChef;
      TextView chipChef = ViewBindings.findChildViewById(rootView, id);
      if (chipChef == null) {
        break missingId;
      }

      id = R.id.chipFix;
      TextView chipFix = ViewBindings.findChildViewById(rootView, id);
      if (chipFix == null) {
        break missingId;
      }

      id = R.id.chipPortion;
      TextView chipPortion = ViewBindings.findChildViewById(rootView, id);
      if (chipPortion == null) {
        break missingId;
      }

      id = R.id.chipSwap;
      TextView chipSwap = ViewBindings.findChildViewById(rootView, id);
      if (chipSwap == null) {
        break missingId;
      }

      id = R.id.composer;
      TextInputEditText composer = ViewBindings.findChildViewById(rootView, id);
      if (composer == null) {
        break missingId;
      }

      id = R.id.composerRow;
      LinearLayout composerRow = ViewBindings.findChildViewById(rootView, id);
      if (composerRow == null) {
        break missingId;
      }

      id = R.id.messagesList;
      RecyclerView messagesList = ViewBindings.findChildViewById(rootView, id);
      if (messagesList == null) {
        break missingId;
      }

      id = R.id.micButton;
      ImageButton micButton = ViewBindings.findChildViewById(rootView, id);
      if (micButton == null) {
        break missingId;
      }

      id = R.id.modeChips;
      LinearLayout modeChips = ViewBindings.findChildViewById(rootView, id);
      if (modeChips == null) {
        break missingId;
      }

      id = R.id.modeHint;
      TextView modeHint = ViewBindings.findChildViewById(rootView, id);
      if (modeHint == null) {
        break missingId;
      }

      id = R.id.modeRow;
      LinearLayout modeRow = ViewBindings.findChildViewById(rootView, id);
      if (modeRow == null) {
        break missingId;
      }

      id = R.id.planLine;
      TextView planLine = ViewBindings.findChildViewById(rootView, id);
      if (planLine == null) {
        break missingId;
      }

      id = R.id.sendButton;
      ImageButton sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.starters;
      LinearLayout starters = ViewBindings.findChildViewById(rootView, id);
      if (starters == null) {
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

      id = R.id.welcomeNote;
      TextView welcomeNote = ViewBindings.findChildViewById(rootView, id);
      if (welcomeNote == null) {
        break missingId;
      }

      id = R.id.welcomePanel;
      NestedScrollView welcomePanel = ViewBindings.findChildViewById(rootView, id);
      if (welcomePanel == null) {
        break missingId;
      }

      // Reached only when all 22 lookups succeeded; the cast needs the root passed in to be a
      // LinearLayout.
      return new ActivityChatBinding((LinearLayout) rootView, attachButton, attachPreview,
          attachRemove, attachRow, chipChef, chipFix, chipPortion, chipSwap, composer, composerRow,
          messagesList, micButton, modeChips, modeHint, modeRow, planLine, sendButton, starters,
          statusText, toolbar, welcomeNote, welcomePanel);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/entry form for the message, and throws if the id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a NullPointerException here, not an exception type specific to layouts.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
