/*
 * Shows a bottom sheet that asks the user to confirm a logout, an account deletion or a language
 * change, chosen by the "bottom_sheet_screen" argument, and reports the result through an optional
 * DismissCallback. onCreateView first loads DefaultData and builds the button text style and
 * background brush from its theme. It stores them in lateinit fields and only then sets the
 * Compose content that reads them. Each content function draws a title, a description and a
 * Cancel/confirm pair of buttons. Confirm calls onConfirmed and then dismiss, Cancel only
 * dismisses, and onDismiss calls onDismissed on every close, so a confirmed close reaches the
 * callback twice.
 */
package app.ui.fragments

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.ui.callbacks.DismissCallback
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import config.AppConfig
import theme.appFontFamily as bodyFontFamily
import theme.appFontFamily as buttonFontFamily

class AccountActionSheet : BottomSheetDialogFragment() {
    /**
     * Stays null unless the caller sets it; every call on it is null-safe, so with no callback set
     * the buttons still close the sheet but report nothing.
     */
    var dismissCallback: DismissCallback? = null
    /**
     * Assigned in onCreateView before any content is composed; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var defaultData: DefaultData

    /**
     * Text style of the themed confirm buttons in languageContent and logoutContent; deleteContent
     * sets its own white text instead.
     */
    lateinit var fontStyleButton: TextStyle
    /**
     * Declared as a Brush so it can hold either a configured gradient or a solid colour;
     * languageContent and logoutContent paint their confirm buttons with it.
     */
    lateinit var btnBackgroundColor: Brush

    @Composable
    fun languageContent() {
        // Only the two top corners are rounded (10dp), and the bottom corners stay square.
        Column(modifier = Modifier.background(colorResource(R.color.white), RoundedCornerShape(10.dp, 10.dp, 0.dp, 0.dp))) {
            Text(
                text = getString(R.string.confirm_change),
                modifier = Modifier.padding(start = 16.dp, top = 30.dp, end = 16.dp, bottom = 0.dp),
                color = colorResource(R.color.black_three),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = bodyFontFamily
            )
            Text(
                text = getString(R.string.language_dialog_desc),
                modifier = Modifier.padding(start = 16.dp, top = 6.dp, end = 16.dp, bottom = 0.dp),
                color = colorResource(R.color.warm_grey_two),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = bodyFontFamily
            )
            // Both children take weight(1f), so they share the width equally after the 16dp side
            // padding; their 4.85dp inner paddings add up to a 9.7dp gap between the buttons.
            Row(
                modifier = Modifier.padding(start = 16.dp, top = 20.dp, end = 16.dp, bottom = 44.dp)
            ) {
                // clip comes before clickable in the chain, so the touch ripple stays inside the
                // 6dp rounded shape drawn by border.
                Row(
                    modifier = Modifier
                        .padding(end = 4.85.dp)
                        .border(BorderStroke(1.dp, colorResource(R.color.grey_1)), RoundedCornerShape(6.dp))
                        .clip(RoundedCornerShape(6.dp))
                        .weight(1f)
                        .clickable { dismiss() }
                ) {
                    Text(
                        text = getString(R.string.cancel),
                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 11.3.dp).fillMaxWidth(),
                        color = colorResource(R.color.greyish),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = bodyFontFamily,
                        textAlign = TextAlign.Center
                    )
                }
                // The confirm buttons tell the callback before the sheet closes; onDismiss tells it
                // of every close.
                Box(modifier = Modifier
                    .padding(start = 4.85.dp)
                    .weight(1f)
                    .clip(RoundedCornerShape(6.dp))
                    .background(btnBackgroundColor, RoundedCornerShape(6.dp))
                    .clickable { dismissCallback?.onConfirmed(); dismiss() },
                ) {
                    // Colour, size and font come from fontStyleButton, which onCreateView builds
                    // from the theme.
                    Text(
                        text = getString(R.string.continue_),
                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 11.3.dp).fillMaxWidth(),
                        textAlign = TextAlign.Center,
                        style = fontStyleButton,
                    )
                }
            }
        }
    }

    /**
     * Same layout as languageContent with different strings and an OK label; the two are separate
     * copies, so a layout change must be made in both.
     */
    @Composable
    fun logoutContent() {
        Column(modifier = Modifier.background(colorResource(R.color.white), RoundedCornerShape(10.dp, 10.dp, 0.dp, 0.dp))) {
            Text(
                text = getString(R.string.logout_title),
                modifier = Modifier.padding(start = 16.dp, top = 30.dp, end = 16.dp, bottom = 0.dp),
                color = colorResource(R.color.black_three),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = bodyFontFamily
            )
            Text(
                text = getString(R.string.want_to_logout),
                modifier = Modifier.padding(start = 16.dp, top = 6.dp, end = 16.dp, bottom = 0.dp),
                color = colorResource(R.color.warm_grey_two),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = bodyFontFamily
            )
            Row(
                modifier = Modifier.padding(start = 16.dp, top = 20.dp, end = 16.dp, bottom = 44.dp)
            ) {
                Row(
                    modifier = Modifier
                        .padding(end = 4.85.dp)
                        .border(BorderStroke(1.dp, colorResource(R.color.grey_1)), RoundedCornerShape(6.dp))
                        .clip(RoundedCornerShape(6.dp))
                        .weight(1f)
                        .clickable { dismiss() }
                ) {
                    Text(
                        text = getString(R.string.cancel),
                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 11.3.dp).fillMaxWidth(),
                        color = colorResource(R.color.greyish),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = bodyFontFamily,
                        textAlign = TextAlign.Center
                    )
                }
                Box(modifier = Modifier
                    .padding(start = 4.85.dp)
                    .weight(1f)
                    .clip(RoundedCornerShape(6.dp))
                    .background(btnBackgroundColor, RoundedCornerShape(6.dp))
                    .clickable { dismissCallback?.onConfirmed(); dismiss() },
                ) {
                    Text(
                        text = getString(R.string.ok),
                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 11.3.dp).fillMaxWidth(),
                        textAlign = TextAlign.Center,
                        style = fontStyleButton,
                    )
                }
            }
        }
    }

    /**
     * Same structure as the other two sheets, except that the confirm button ignores the theme
     * brush and text style.
     */
    @Composable
    fun deleteContent() {
        Column(modifier = Modifier.background(colorResource(R.color.white), RoundedCornerShape(10.dp, 10.dp, 0.dp, 0.dp))) {
            Text(
                text = getString(R.string.delete_account_title),
                modifier = Modifier.padding(start = 16.dp, top = 30.dp, end = 16.dp, bottom = 0.dp),
                color = colorResource(R.color.black_three),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = bodyFontFamily
            )
            Text(
                text = getString(R.string._deletemessage),
                modifier = Modifier.padding(start = 16.dp, top = 6.dp, end = 16.dp, bottom = 0.dp),
                color = colorResource(R.color.warm_grey_two),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = bodyFontFamily
            )
            Row(modifier = Modifier.padding(start = 16.dp, top = 20.dp, end = 16.dp, bottom = 44.dp)) {
                Row(
                    modifier = Modifier
                        .padding(end = 4.85.dp)
                        .border(BorderStroke(1.dp, colorResource(R.color.grey_1)), RoundedCornerShape(6.dp))
                        .clip(RoundedCornerShape(6.dp))
                        .weight(1f)
                        .clickable { dismiss() }
                ) {
                    Text(
                        text = getString(R.string.cancel),
                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 11.3.dp).fillMaxWidth(),
                        color = colorResource(R.color.greyish),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = bodyFontFamily,
                        textAlign = TextAlign.Center
                    )
                }
                // A fixed background colour and white text are used here, so theme settings never
                // change the look of the delete button.
                Row(
                    modifier = Modifier
                        .padding(start = 4.85.dp)
                        .weight(1f)
                        .clip(RoundedCornerShape(6.dp))
                        .background(ComposeColor(255, 77, 95), RoundedCornerShape(6.dp))
                        .clickable { dismissCallback?.onConfirmed(); dismiss() }
                ) {
                    Text(
                        text = getString(R.string.delete),
                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 11.3.dp).fillMaxWidth(),
                        color = ComposeColor.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = bodyFontFamily,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }

    /**
     * setStyle only takes effect when it is called before the dialog is created, which is why it
     * is called in onCreate rather than in onCreateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
    }

    /**
     * Order matters here: defaultData, fontStyleButton and btnBackgroundColor must all be assigned
     * before setContent, because the content functions read the lateinit fields while they
     * compose.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val composeView = ComposeView(requireContext()).apply {
            // The composition is disposed when the view leaves the window, so it does not outlive
            // the sheet.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindowOrReleasedFromPool)
        }
        // Creates the shared ApiData instance when none exists yet, before DefaultData is read.
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        defaultData =  ApiData.getDefaultData(requireContext())

        // Last configured button text colour, black when none is configured
        val btnTextColors = defaultData.theme?.base_style?.button_text_color_object?.app_data?.colors
        // With a colour list of, for example, two entries, only the second entry's hex is used.
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, and that
        // exception propagates out of onCreateView.
        val btnTextColor: ComposeColor = if (btnTextColors != null && btnTextColors.isNotEmpty()) {
            ComposeColor(Color.parseColor(btnTextColors.last().hex.toString()))
        } else {
            ComposeColor.Black
        }
        // buttonFontFamily and bodyFontFamily are both aliases of theme.appFontFamily, so the
        // buttons and the body text share one font family.
        fontStyleButton = TextStyle(
            color = btnTextColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = buttonFontFamily,
        )

        // Null whenever any link in the theme chain is missing; otherwise AppConfig.toComposeData
        // turns the app data into a value that the when below assigns to the Brush field.
        val buttonGradient = defaultData.theme?.base_style?.button_color_object?.app_data?.let { AppConfig.toComposeData(it) }
        // A button_color that is present but unparseable makes Color.parseColor throw instead of
        // falling back to black.
        val buttonColor = defaultData.theme?.base_style?.button_color?.let { ComposeColor(Color.parseColor(it)) }

        // A configured gradient wins over the plain button colour; black when neither is set
        btnBackgroundColor = when {
            buttonGradient != null -> buttonGradient
            buttonColor != null -> SolidColor(buttonColor)
            else -> SolidColor(ComposeColor.Black)
        }

        // The argument is read inside the content lambda. A missing key yields "", and "" or any
        // other unknown value matches no branch, so the sheet then shows no content.
        composeView.setContent {
                val bottomSheetScreen = arguments?.getString("bottom_sheet_screen") ?: ""
                when (bottomSheetScreen) {
                    "logout" -> logoutContent()
                    "delete" -> deleteContent()
                    "language" -> languageContent()
                }
        }
        return composeView
    }

    /**
     * Runs for every close, whether from Cancel, from confirm, or from a swipe or back press, and
     * the callback is told before the fragment's own dismiss handling runs.
     */
    override fun onDismiss(dialog: DialogInterface) {
        dismissCallback?.onDismissed()
        super.onDismiss(dialog)
    }
}
