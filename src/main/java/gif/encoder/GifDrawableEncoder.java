/*
 * Writes a GifDrawable's raw bytes to a cache file as a Glide ResourceEncoder, and also holds
 * static helpers unrelated to that path: barcode-building steps on ZXing's BitArray and BitMatrix
 * using its Aztec Galois fields, arrays of view attribute ids, and Kotlin Lazy factories. The
 * barcode helpers are separate steps. stuffBits reshapes a bit stream into words whose upper bits
 * are never all equal. addErrorCorrection appends Reed-Solomon check words and pads to an exact
 * bit length. applyFinderPattern draws concentric rings and corner marks into a matrix. None of
 * the static methods calls another, and the class keeps no instance state.
 */
package gif.encoder;

import android.util.Log;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.ByteBufferUtil;

import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;

import java.io.File;
import java.io.IOException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import app.h.k.l.z.android.R;

/**
 * Glide calls getEncodeStrategy and encode on an instance; every other member is static and does
 * not touch the encoder.
 */
public class GifDrawableEncoder implements ResourceEncoder<GifDrawable> {

  public static final int[] EMPTY_INT_ARRAY = {};

  /**
   * Since the class has no instance fields, this instance and SHARED_INSTANCE behave identically.
   */
  public static final GifDrawableEncoder INSTANCE = new GifDrawableEncoder();

  /**
   * Draws square rings at odd Chebyshev distances from (center, center) plus orientation bits, all
   * by setting bits and never clearing them. The matrix must span center - size to center + size
   * on both axes. Example: center 5, size 5 sets the single bit (5,5) for i = 0, a ring from 3 to
   * 7 for i = 2, and a ring from 1 to 9 for i = 4; the loop stops before i = 5.
   */
  public static void applyFinderPattern(BitMatrix matrix, int center, int size) {
    // Stepping i by 2 leaves a one-module gap between rings, so set rings alternate with unset
    // rings.
    for(int i = 0; i < size; i += 2) {
      int start = center - i;
      int end = center + i;
      // Each x sets one bit on each of the ring's four sides, so the corners are set twice, which
      // does no harm.
      for(int x = start; x <= end; ++x) {
        matrix.set(x, start);
        matrix.set(x, end);
        matrix.set(start, x);
        matrix.set(end, x);
      }
    }

    // Orientation marks at three of the corners
    int low = center - size;
    // The marks sit one module outside the outermost ring. With center 5 and size 5, low is 0 and
    // high is 10, so (0,0), (1,0) and (0,1) form an L at the top-left corner.
    matrix.set(low, low);
    int next = low + 1;
    matrix.set(next, low);
    matrix.set(low, next);
    // The right-hand column gets (10,0) and (10,1) near the top, and (10,9) just above the
    // bottom-right corner.
    int high = center + size;
    matrix.set(high, low);
    matrix.set(high, next);
    matrix.set(high, high - 1);
  }

  /**
   * Packs bits into wordSize-bit words, fills the rest of an array with Reed-Solomon check words
   * in the field matching wordSize, and returns a BitArray of exactly totalWords bits. Despite its
   * name, totalWords is a bit count. Example: wordSize 6, totalWords 100, 60 input bits gives 16
   * words, 10 data and 6 check, emitted after 4 zero bits, for 4 + 96 = 100 bits.
   */
  public static BitArray addErrorCorrection(BitArray bits, int wordSize, int totalWords) {
    // Integer division drops any trailing bits that do not fill a whole word; those bits are not
    // encoded.
    int dataWords = bits.getSize() / wordSize;
    GenericGF field;
    switch (wordSize) {
      case 4:
        field = GenericGF.AZTEC_PARAM;
        break;
      case 6:
        field = GenericGF.AZTEC_DATA_6;
        break;
      case 8:
        field = GenericGF.AZTEC_DATA_8;
        break;
      case 10:
        field = GenericGF.AZTEC_DATA_10;
        break;
      case 12:
        field = GenericGF.AZTEC_DATA_12;
        break;
      default:
        // Only word sizes 4, 6, 8, 10 and 12 have a field; anything else fails before any work is
        // done.
        throw new IllegalArgumentException("Unsupported word size " + wordSize);
    }

    ReedSolomonEncoder encoder = new ReedSolomonEncoder(field);

    // bits must hold at most this many whole words, or storing them below would run past the end
    // of wordsArray.
    int expectedWords = totalWords / wordSize;
    int[] wordsArray = new int[expectedWords];
    int numBits = bits.getSize() / wordSize;

    for (int i = 0; i < numBits; i++) {
      int word = 0;
      for (int j = 0; j < wordSize; j++) {
        if (bits.get(i * wordSize + j)) {
          // The first bit of each word becomes its most significant bit, so 1,0,1,1 with wordSize
          // 4 packs to 11.
          word |= 1 << (wordSize - j - 1);
        }
      }
      wordsArray[i] = word;
    }

    // The encoder treats the last errorCorrectionWords slots of wordsArray as space for check
    // words and overwrites them in place.
    int errorCorrectionWords = expectedWords - dataWords;
    encoder.encode(wordsArray, errorCorrectionWords);

    // These leading zero bits make the output length total exactly totalWords when it is not a
    // multiple of wordSize.
    int startPad = totalWords % wordSize;
    BitArray messageBits = new BitArray();
    messageBits.appendBits(0, startPad);

    for (int i = 0; i < expectedWords; i++) {
      messageBits.appendBits(wordsArray[i], wordSize);
    }

    return messageBits;
  }

  /**
   * Splits bits into wordSize-bit words for output. When a word's upper wordSize - 1 bits are all
   * ones or all zeros, its last bit is replaced with the opposite value and the input bit it
   * displaced is read again as the first bit of the next word. The output can therefore be longer
   * than the input. Empty input gives an empty BitArray.
   */
  public static BitArray stuffBits(int wordSize, BitArray bits) {
    BitArray out = new BitArray();

    int bitLimit = bits.getSize();
    // This mask covers every bit except the lowest. With wordSize 4 it is 14 (binary 1110).
    int maxWordValue = (1 << wordSize) - 2;

    for (int n = 0; n < bitLimit; n += wordSize) {
      int wordValue = 0;
      for (int i = 0; i < wordSize; ++i) {
        int bitOffset = n + i;
        // Positions past the end of the input read as ones, so a short final word is padded with
        // ones. With wordSize 4, a remainder of 1,0 becomes 1011 and is emitted unchanged.
        if (bitOffset >= bitLimit || bits.get(bitOffset)) {
          wordValue |= 1 << (wordSize - 1 - i);
        }
      }
      // Words whose upper bits are all equal take one bit less of input
      if ((wordValue & maxWordValue) == maxWordValue) {
        // The low bit is forced to 0. Input 1111 is emitted as 1110, and the fourth input bit
        // starts the next word.
        out.appendBits(wordValue & maxWordValue, wordSize);
        // Together with the loop's += wordSize this advances by wordSize - 1, so one input bit is
        // reused. At the tail this still moves n past bitLimit, so the loop ends.
        n -= 1;
      } else if ((wordValue & maxWordValue) == 0) {
        // The low bit is forced to 1, so input 0000 or 0001 is emitted as 0001, again consuming
        // only wordSize - 1 input bits.
        out.appendBits(wordValue | 1, wordSize);
        n -= 1;
      } else {
        out.appendBits(wordValue, wordSize);
      }
    }

    return out;
  }

  @Override
  public EncodeStrategy getEncodeStrategy(Options options) {
    return EncodeStrategy.SOURCE;
  }

  @Override
  public boolean encode(Resource<GifDrawable> data, File file, Options options) {
    GifDrawable drawable = data.get();
    boolean success = false;
    try {
      // The drawable's backing buffer holds the GIF data it was decoded from, so the file receives
      // those bytes unchanged.
      ByteBufferUtil.toFile(drawable.getBuffer(), file);
      success = true;
    } catch (IOException e) {
      // The warning is written only when the "GifEncoder" tag is enabled at WARN level; the method
      // returns false either way.
      if (Log.isLoggable("GifEncoder", Log.WARN)) {
        Log.w("GifEncoder", "Failed to encode GIF drawable data", e);
      }
    }
    return success;
  }

  /**
   * Each array lists attribute ids in a fixed order. Any code that reads values by index from a
   * TypedArray built from one of these arrays depends on that order, so reordering or inserting
   * entries shifts every later index.
   */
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

  /**
   * A zero-length array such as this one yields no attributes when used as an attribute list.
   */
  public static final int[] EMPTY_ATTRS_AFTER_BADGE = {};

  public static final int[] CARDVIEW_ATTRS = {
          android.R.attr.minWidth,
          android.R.attr.minHeight,
          R.attr.cardBackgroundColor,
          R.attr.cardCornerRadius,
          R.attr.cardElevation,
          R.attr.cardMaxElevation,
          R.attr.cardPreventCornerOverlap,
          R.attr.cardUseCompatPadding,
          R.attr.contentPadding,
          R.attr.contentPaddingBottom,
          R.attr.contentPaddingLeft,
          R.attr.contentPaddingRight,
          R.attr.contentPaddingTop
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
          R.attr.buttonCompat,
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

  /**
   * These two ids also appear in CHECKBOX_ATTRS, but their positions differ, so an index into one
   * array does not carry over to the other.
   */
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

  /**
   * This is a second, separate instance; the class has no instance state, so it is interchangeable
   * with INSTANCE.
   */
  public static final GifDrawableEncoder SHARED_INSTANCE = new GifDrawableEncoder();

  /**
   * Maps a one-based mode to a Kotlin thread-safety mode: 1 gives SYNCHRONIZED, where the
   * initializer runs at most once under a lock; 2 gives PUBLICATION, where concurrent threads may
   * each run it but the first stored value wins; 3 gives NONE, with no synchronization. A null
   * initializer fails the check before any Lazy is created.
   */
  public static final <T> Lazy<T> kpInjectWithMode(int mode, Function0<? extends T> initializer) {
    Intrinsics.checkNotNullParameter(initializer, "initializer");
    // Zero is rejected separately: throwing null raises a NullPointerException.
    if (mode == 0) {
      throw null;
    }
    // Shifting to zero-based lets the branches below match 0, 1 and 2. Any mode other than 1 to 3,
    // including negative values, reaches the final else.
    int modeIndex = mode - 1;
    if (modeIndex == 0) {
      return LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, initializer);
    } else if (modeIndex == 1) {
      return LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, initializer);
    } else if (modeIndex == 2) {
      return LazyKt.lazy(LazyThreadSafetyMode.NONE, initializer);
    } else {
      throw new NoWhenBranchMatchedException();
    }
  }

  /**
   * Kotlin's single-argument lazy uses SYNCHRONIZED, so this behaves like kpInjectWithMode with
   * mode 1.
   */
  public static final <T> Lazy<T> kpInject(Function0<? extends T> initializer) {
    Intrinsics.checkNotNullParameter(initializer, "initializer");
    return LazyKt.lazy(initializer);
  }
}
