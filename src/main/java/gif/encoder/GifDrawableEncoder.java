package gif.encoder;

import android.util.Log;

import androidx.lifecycle.q0_2;

import b0.s0_2;

import ga.x_2;

import io.sentry.b0_2;
import io.sentry.e2_2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;

import lf.p_2;

import u8.h;
import u8.k_2;

import w8.w_2;

import zendesk.chat.R;

import zf.l_2;

public class GifDrawableEncoder implements k_2, b0_2, li.b_2.b_3 {

  public static final int[] EMPTY_INT_ARRAY = {};

  public static final GifDrawableEncoder INSTANCE = new GifDrawableEncoder();

  public static void applyFinderPattern(he.b_2 matrix, int center, int size) {
    for(int i = 0; i < size; i += 2) {
      int start = center - i;
      int end = center + i;
      for(int x = start; x <= end; ++x) {
        matrix.b(x, start);
        matrix.b(x, end);
        matrix.b(start, x);
        matrix.b(end, x);
      }
    }

    // Orientation marks at three of the corners
    int low = center - size;
    matrix.b(low, low);
    int next = low + 1;
    matrix.b(next, low);
    matrix.b(low, next);
    int high = center + size;
    matrix.b(high, low);
    matrix.b(high, next);
    matrix.b(high, high - 1);
  }

  public static he.a_2 addErrorCorrection(he.a_2 bits, int wordSize, int totalWords) {
    int dataWords = bits.l / wordSize;
    ie.a_2 field;
    switch (wordSize) {
      case 4:
        field = ie.a_2.j;
        break;
      case 6:
        field = ie.a_2.i;
        break;
      case 8:
        field = ie.a_2.l;
        break;
      case 10:
        field = ie.a_2.h;
        break;
      case 12:
        field = ie.a_2.g;
        break;
      default:
        throw new IllegalArgumentException("Unsupported word size " + wordSize);
    }

    x_2 encoder = new x_2(field);

    int expectedWords = totalWords / wordSize;
    int[] wordsArray = new int[expectedWords];
    int numBits = bits.l / wordSize;

    for (int i = 0; i < numBits; i++) {
      int word = 0;
      for (int j = 0; j < wordSize; j++) {
        if (bits.d(i * wordSize + j)) {
          word |= 1 << (wordSize - j - 1);
        }
      }
      wordsArray[i] = word;
    }

    int errorCorrectionWords = expectedWords - dataWords;
    encoder.c(wordsArray, errorCorrectionWords);

    int startPad = totalWords % wordSize;
    he.a_2 messageBits = new he.a_2();
    messageBits.b(0, startPad);

    for (int i = 0; i < expectedWords; i++) {
      messageBits.b(wordsArray[i], wordSize);
    }

    return messageBits;
  }

  public static he.a_2 stuffBits(int wordSize, he.a_2 bits) {
    he.a_2 out = new he.a_2();

    int bitLimit = bits.l;
    int maxWordValue = (1 << wordSize) - 2;

    for (int n = 0; n < bitLimit; n += wordSize) {
      int wordValue = 0;
      for (int i = 0; i < wordSize; ++i) {
        int bitOffset = n + i;
        if (bitOffset >= bitLimit || bits.d(bitOffset)) {
          wordValue |= 1 << (wordSize - 1 - i);
        }
      }
      // Words whose upper bits are all equal take one bit less of input
      if ((wordValue & maxWordValue) == maxWordValue) {
        out.b(wordValue & maxWordValue, wordSize);
        n -= 1;
      } else if ((wordValue & maxWordValue) == 0) {
        out.b(wordValue | 1, wordSize);
        n -= 1;
      } else {
        out.b(wordValue, wordSize);
      }
    }

    return out;
  }

  @Override
  public Iterable a(Object t) {
    return (Iterable) ((pg.b_2) t).a().f();
  }

  @Override
  public u8.c_2 b(h options) {
    return u8.c_2.SOURCE;
  }

  @Override
  public boolean c(Object data, File file, h options) {
    h9.c_2 drawable = (h9.c_2) ((w_2) data).get();
    boolean success = false;
    try {
      p9.a_2.d(drawable.k.a.a.d().asReadOnlyBuffer(), file);
      success = true;
    } catch (IOException e) {
      if (Log.isLoggable("GifEncoder", Log.WARN)) {
        q0_2.K("GifEncoder", "Failed to encode GIF drawable data", e);
      }
    }
    return success;
  }

  @Override
  public e2_2 d(BufferedInputStream inputStream) {
    return null;
  }

  public static final int[] APPBAR_LAYOUT_ATTRS = {
          android.R.attr.background,
          android.R.attr.touchscreenBlocksFocus,
          android.R.attr.keyboardNavigationCluster,
          R.attr.elevation,
          app.h.k.l.z.android.R.attr.expanded,
          app.h.k.l.z.android.R.attr.liftOnScroll,
          app.h.k.l.z.android.R.attr.liftOnScrollColor,
          app.h.k.l.z.android.R.attr.liftOnScrollTargetViewId,
          app.h.k.l.z.android.R.attr.statusBarForeground
  };

  public static final int[] APPBAR_SCROLL_ATTRS = {
          app.h.k.l.z.android.R.attr.layout_scrollEffect,
          app.h.k.l.z.android.R.attr.layout_scrollFlags,
          app.h.k.l.z.android.R.attr.layout_scrollInterpolator
  };

  public static final int[] BADGE_ATTRS = {
          app.h.k.l.z.android.R.attr.backgroundColor,
          app.h.k.l.z.android.R.attr.badgeGravity,
          app.h.k.l.z.android.R.attr.badgeRadius,
          app.h.k.l.z.android.R.attr.badgeTextColor,
          app.h.k.l.z.android.R.attr.badgeWidePadding,
          app.h.k.l.z.android.R.attr.badgeWithTextRadius,
          app.h.k.l.z.android.R.attr.horizontalOffset,
          app.h.k.l.z.android.R.attr.horizontalOffsetWithText,
          app.h.k.l.z.android.R.attr.maxCharacterCount,
          app.h.k.l.z.android.R.attr.number,
          app.h.k.l.z.android.R.attr.verticalOffset,
          app.h.k.l.z.android.R.attr.verticalOffsetWithText
  };

  public static final int[] EMPTY_ATTRS_AFTER_BADGE = {};

  public static final int[] CARDVIEW_ATTRS = {
          android.R.attr.minWidth,
          android.R.attr.minHeight,
          com.onesignal.R.attr.cardBackgroundColor,
          com.onesignal.R.attr.cardCornerRadius,
          com.onesignal.R.attr.cardElevation,
          com.onesignal.R.attr.cardMaxElevation,
          com.onesignal.R.attr.cardPreventCornerOverlap,
          com.onesignal.R.attr.cardUseCompatPadding,
          com.onesignal.R.attr.contentPadding,
          com.onesignal.R.attr.contentPaddingBottom,
          com.onesignal.R.attr.contentPaddingLeft,
          com.onesignal.R.attr.contentPaddingRight,
          com.onesignal.R.attr.contentPaddingTop
  };

  public static final int[] EMPTY_ATTRS_AFTER_CARDVIEW = {};

  public static final int[] CLOCK_FACE_ATTRS = {
          app.h.k.l.z.android.R.attr.clockFaceBackgroundColor,
          app.h.k.l.z.android.R.attr.clockNumberTextColor
  };

  public static final int[] CLOCK_HAND_ATTRS = {
          app.h.k.l.z.android.R.attr.clockHandColor,
          app.h.k.l.z.android.R.attr.materialCircleRadius,
          app.h.k.l.z.android.R.attr.selectorSize
  };

  public static final int[] EXTENDED_FAB_ATTRS = {
          app.h.k.l.z.android.R.attr.behavior_autoHide,
          app.h.k.l.z.android.R.attr.behavior_autoShrink
  };

  public static final int[] EMPTY_ATTRS_AFTER_EXTENDED_FAB = {};

  public static final int[] FAB_BEHAVIOR_ATTRS = {
          app.h.k.l.z.android.R.attr.behavior_autoHide
  };

  public static final int[] FOREGROUND_ATTRS = {
          android.R.attr.foreground,
          android.R.attr.foregroundGravity,
          app.h.k.l.z.android.R.attr.foregroundInsidePadding
  };

  public static final int[] AUTO_COMPLETE_ATTRS = {
          android.R.attr.inputType,
          android.R.attr.popupElevation,
          app.h.k.l.z.android.R.attr.simpleItemLayout,
          app.h.k.l.z.android.R.attr.simpleItemSelectedColor,
          app.h.k.l.z.android.R.attr.simpleItemSelectedRippleColor,
          app.h.k.l.z.android.R.attr.simpleItems
  };

  public static final int[] EMPTY_ATTRS_AFTER_AUTO_COMPLETE = {};

  public static final int[] BUTTON_TOGGLE_GROUP_ATTRS = {
          android.R.attr.enabled,
          app.h.k.l.z.android.R.attr.checkedButton,
          app.h.k.l.z.android.R.attr.selectionRequired,
          app.h.k.l.z.android.R.attr.singleSelection
  };

  public static final int[] CALENDAR_ATTRS = {
          android.R.attr.windowFullscreen,
          app.h.k.l.z.android.R.attr.dayInvalidStyle,
          app.h.k.l.z.android.R.attr.daySelectedStyle,
          app.h.k.l.z.android.R.attr.dayStyle,
          app.h.k.l.z.android.R.attr.dayTodayStyle,
          app.h.k.l.z.android.R.attr.nestedScrollable,
          app.h.k.l.z.android.R.attr.rangeFillColor,
          app.h.k.l.z.android.R.attr.yearSelectedStyle,
          app.h.k.l.z.android.R.attr.yearStyle,
          app.h.k.l.z.android.R.attr.yearTodayStyle
  };

  public static final int[] NAVIGATION_VIEW_ATTRS = {
          android.R.attr.insetLeft,
          android.R.attr.insetRight,
          android.R.attr.insetTop,
          android.R.attr.insetBottom,
          app.h.k.l.z.android.R.attr.itemFillColor,
          app.h.k.l.z.android.R.attr.itemShapeAppearance,
          app.h.k.l.z.android.R.attr.itemShapeAppearanceOverlay,
          app.h.k.l.z.android.R.attr.itemStrokeColor,
          app.h.k.l.z.android.R.attr.itemStrokeWidth,
          app.h.k.l.z.android.R.attr.itemTextColor
  };

  public static final int[] MATERIAL_CARDVIEW_ATTRS = {
          android.R.attr.checkable,
          app.h.k.l.z.android.R.attr.cardForegroundColor,
          app.h.k.l.z.android.R.attr.checkedIcon,
          app.h.k.l.z.android.R.attr.checkedIconGravity,
          app.h.k.l.z.android.R.attr.checkedIconMargin,
          app.h.k.l.z.android.R.attr.checkedIconSize,
          app.h.k.l.z.android.R.attr.checkedIconTint,
          app.h.k.l.z.android.R.attr.rippleColor,
          app.h.k.l.z.android.R.attr.shapeAppearance,
          app.h.k.l.z.android.R.attr.shapeAppearanceOverlay,
          app.h.k.l.z.android.R.attr.state_dragged,
          app.h.k.l.z.android.R.attr.strokeColor,
          app.h.k.l.z.android.R.attr.strokeWidth
  };

  public static final int[] CHECKBOX_ATTRS = {
          android.R.attr.button,
          com.onesignal.R.attr.buttonCompat,
          app.h.k.l.z.android.R.attr.buttonIcon,
          app.h.k.l.z.android.R.attr.buttonIconTint,
          app.h.k.l.z.android.R.attr.buttonIconTintMode,
          R.attr.buttonTint,
          app.h.k.l.z.android.R.attr.centerIfNoTextEnabled,
          app.h.k.l.z.android.R.attr.checkedState,
          app.h.k.l.z.android.R.attr.errorAccessibilityLabel,
          app.h.k.l.z.android.R.attr.errorShown,
          app.h.k.l.z.android.R.attr.useMaterialThemeColors
  };

  public static final int[] CHECKBOX_STATES_ATTRS = {
          R.attr.buttonTint,
          app.h.k.l.z.android.R.attr.useMaterialThemeColors
  };

  public static final int[] SHAPE_APPEARANCE_ATTRS = {
          app.h.k.l.z.android.R.attr.shapeAppearance,
          app.h.k.l.z.android.R.attr.shapeAppearanceOverlay
  };

  public static final int[] LETTER_SPACING_ATTRS = {
          android.R.attr.letterSpacing,
          android.R.attr.lineHeight,
          R.attr.lineHeight
  };

  public static final int[] TEXT_APPEARANCE_LINE_HEIGHT_ATTRS = {
          android.R.attr.textAppearance,
          android.R.attr.lineHeight,
          R.attr.lineHeight
  };

  public static final int[] TOOLBAR_ATTRS = {
          app.h.k.l.z.android.R.attr.logoAdjustViewBounds,
          app.h.k.l.z.android.R.attr.logoScaleType,
          app.h.k.l.z.android.R.attr.navigationIconTint,
          app.h.k.l.z.android.R.attr.subtitleCentered,
          app.h.k.l.z.android.R.attr.titleCentered
  };

  public static final int[] CIRCLE_IMAGE_ATTRS = {
          app.h.k.l.z.android.R.attr.materialCircleRadius
  };

  public static final int[] BOTTOM_SHEET_BEHAVIOR_ATTRS = {
          app.h.k.l.z.android.R.attr.behavior_overlapTop
  };

  public static final int[] SHAPEABLE_ATTRS = {
          app.h.k.l.z.android.R.attr.cornerFamily,
          app.h.k.l.z.android.R.attr.cornerFamilyBottomLeft,
          app.h.k.l.z.android.R.attr.cornerFamilyBottomRight,
          app.h.k.l.z.android.R.attr.cornerFamilyTopLeft,
          app.h.k.l.z.android.R.attr.cornerFamilyTopRight,
          app.h.k.l.z.android.R.attr.cornerSize,
          app.h.k.l.z.android.R.attr.cornerSizeBottomLeft,
          app.h.k.l.z.android.R.attr.cornerSizeBottomRight,
          app.h.k.l.z.android.R.attr.cornerSizeTopLeft,
          app.h.k.l.z.android.R.attr.cornerSizeTopRight
  };

  public static final int[] MATERIAL_CARD_ATTRS = {
          android.R.attr.maxWidth,
          android.R.attr.maxHeight,
          android.R.attr.elevation,
          R.attr.backgroundTint,
          app.h.k.l.z.android.R.attr.behavior_draggable,
          app.h.k.l.z.android.R.attr.coplanarSiblingViewId,
          app.h.k.l.z.android.R.attr.shapeAppearance,
          app.h.k.l.z.android.R.attr.shapeAppearanceOverlay
  };

  public static final int[] SNACKBAR_ATTRS = {
          android.R.attr.maxWidth,
          app.h.k.l.z.android.R.attr.actionTextColorAlpha,
          app.h.k.l.z.android.R.attr.animationMode,
          app.h.k.l.z.android.R.attr.backgroundOverlayColorAlpha,
          R.attr.backgroundTint,
          R.attr.backgroundTintMode,
          R.attr.elevation,
          app.h.k.l.z.android.R.attr.maxActionInlineWidth,
          app.h.k.l.z.android.R.attr.shapeAppearance,
          app.h.k.l.z.android.R.attr.shapeAppearanceOverlay
  };

  public static final int[] EMPTY_ATTRS_AFTER_SNACKBAR = {};

  public static final int[] EMPTY_ATTRS_BEFORE_TEXT_INPUT_FOCUSED_RECT = {};

  public static final int[] TEXT_INPUT_FOCUSED_RECT_ATTRS = {
          app.h.k.l.z.android.R.attr.textInputLayoutFocusedRectEnabled
  };

  public static final int[] EMPTY_ATTRS_AFTER_TEXT_INPUT_FOCUSED_RECT = {};

  public static final int[] TEXT_INPUT_ATTRS = {
          android.R.attr.textAppearance,
          app.h.k.l.z.android.R.attr.enforceMaterialTheme,
          app.h.k.l.z.android.R.attr.enforceTextAppearance
  };

  public static final GifDrawableEncoder SHARED_INSTANCE = new GifDrawableEncoder();

  public static final lf.f_2 kpInjectWithMode(int mode, yf.a_2 initializer) {
    s0_2.e(mode, "mode");
    l_2.g(initializer, "initializer");
    if (mode == 0) {
      throw null;
    }
    int modeIndex = mode - 1;
    if (modeIndex == 0) {
      return new lf.l_2(initializer);
    } else if (modeIndex == 1) {
      return new lf.k_2(initializer);
    } else if (modeIndex == 2) {
      return new p_2(initializer);
    } else {
      throw new lf.g_2();
    }
  }

  public static final lf.l_2 kpInject(yf.a_2 initializer) {
    l_2.g(initializer, "initializer");
    return new lf.l_2(initializer);
  }
}
