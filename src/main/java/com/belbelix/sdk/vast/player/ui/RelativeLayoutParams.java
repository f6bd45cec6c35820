/*
 * Collects size, rules and margins, then produces a RelativeLayout.LayoutParams. Width and height
 * are required, and build throws IllegalArgumentException naming the first one missing. Rules
 * without a value are kept in a set, so duplicates collapse; rules with a value are kept in a map,
 * where the last value wins. Margins are applied only when set.
 */
package com.belbelix.sdk.vast.player.ui;

import android.annotation.SuppressLint;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RelativeLayoutParams {

  private Integer width;
  private Integer height;
  private Set<Integer> ruleSet;
  private Map<Integer, Integer> ruleValues;
  @SuppressWarnings("FieldCanBeLocal")
  private Integer leftMargin;
  @SuppressWarnings("FieldCanBeLocal")
  private Integer rightMargin;
  @SuppressWarnings("FieldCanBeLocal")
  private Integer topMargin;
  @SuppressWarnings("FieldCanBeLocal")
  private Integer bottomMargin;

  /**
   * The set is created on first use; adding the same rule twice has no extra effect.
   */
  public RelativeLayoutParams addRule(Integer rule) {

    if (ruleSet == null) {
      ruleSet = new HashSet<>();
    }

    ruleSet.add(rule);
    return this;
  }

  /**
   * A later call with the same rule replaces the earlier value.
   */
  @SuppressLint("UseSparseArrays")
  public RelativeLayoutParams addRule(Integer rule, int value) {

    if (ruleValues == null) {
      ruleValues = new HashMap<>();
    }

    ruleValues.put(rule, value);
    return this;
  }

  /**
   * Each call creates a new LayoutParams, so one builder can produce several.
   */
  public RelativeLayout.LayoutParams build() {

    if (width == null) {
      throw new IllegalArgumentException("width");
    }

    if (height == null) {
      throw new IllegalArgumentException("height");
    }

    final RelativeLayout.LayoutParams layoutParams =
        new RelativeLayout.LayoutParams(width, height);

    // Valueless rules are applied before valued ones. If a rule appears in both, the valued call
    // runs later and its value wins. Iteration order within the set or the map is unspecified.
    if (ruleSet != null && !ruleSet.isEmpty()) {
      for (Integer rule : ruleSet) {
        //noinspection ResourceType
        layoutParams.addRule(rule);
      }
    }

    if (ruleValues != null && !ruleValues.isEmpty()) {
      for (Integer rule : ruleValues.keySet()) {
        //noinspection ResourceType
        layoutParams.addRule(rule, ruleValues.get(rule));
      }
    }

    // A null margin leaves the default from the LayoutParams constructor in place.
    if (leftMargin != null) {
      layoutParams.leftMargin = leftMargin;
    }

    if (rightMargin != null) {
      layoutParams.rightMargin = rightMargin;
    }

    if (topMargin != null) {
      layoutParams.topMargin = topMargin;
    }

    if (bottomMargin != null) {
      layoutParams.bottomMargin = bottomMargin;
    }

    return layoutParams;
  }

  public RelativeLayoutParams setBottomMargin(Integer bottomMargin) {
    this.bottomMargin = bottomMargin;
    return this;
  }

  public RelativeLayoutParams setHeight(Integer height) {
    this.height = height;
    return this;
  }

  public RelativeLayoutParams setLeftMargin(Integer leftMargin) {
    this.leftMargin = leftMargin;
    return this;
  }

  public RelativeLayoutParams setRightMargin(Integer rightMargin) {
    this.rightMargin = rightMargin;
    return this;
  }

  public RelativeLayoutParams setTopMargin(Integer topMargin) {
    this.topMargin = topMargin;
    return this;
  }

  /**
   * Passed straight to the LayoutParams constructor, so a pixel size or a constant such as
   * MATCH_PARENT both work.
   */
  public RelativeLayoutParams setWidth(Integer width) {
    this.width = width;
    return this;
  }
}
