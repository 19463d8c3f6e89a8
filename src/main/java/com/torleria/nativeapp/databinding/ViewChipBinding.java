/*
 * Binds the view_chip layout, whose root is itself the single bound view, a TextView. inflate
 * builds the tree and hands it to bind, which only checks for null and casts, with no child
 * lookups.
 */
package com.torleria.nativeapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torleria.nativeapp.R;

public final class ViewChipBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ViewChipBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewChipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewChipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.view_chip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewChipBinding bind(@NonNull View rootView) {
    // No child lookup touches rootView here, so this explicit check is the only null guard.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView fails this cast with ClassCastException.
    return new ViewChipBinding((TextView) rootView);
  }
}
