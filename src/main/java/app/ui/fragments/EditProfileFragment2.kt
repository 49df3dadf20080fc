package app.ui.fragments

import android.app.Application
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import app.api.ApiService
import app.api.Result
import app.data.ProfileRepository
import app.h.k.l.z.android.R
import app.h.k.l.z.android.network.ApiData
import app.h.k.l.z.android.network.models.defaultData.DefaultData
import app.h.k.l.z.android.network.models.login.LoginData
import app.h.k.l.z.android.ui.activities.HomeActivity
import app.viewmodel.BaseFragment
import app.viewmodel.BasePresenter
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.google.gson.Gson
import databinding.EditProfileBinding
import titlebar.TitleBarListener
import viewmodel.ProfileSharedViewModel
import viewmodel.ProfileViewModel

/**
 * Fragment for editing the user's name. It hosts a Compose form inside an XML layout and reacts to
 * the presenter's edit-profile result.
 */
class EditProfileFragment2 : BaseFragment<EditProfileBinding, ProfileViewModel>(),
    TitleBarListener {

    /**
     * Set in onViewCreated before setContent, because renderEditProfile reads it. Reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var defaultData: DefaultData
    /**
     * Loaded in onViewCreated; it may stay null.
     */
    var loginData: LoginData? = null

    /**
     * All three suppliers read from the hosting activity, not from this fragment.
     */
    private val viewModel: ProfileSharedViewModel by a3.b_2.f(
        this,
        ProfileSharedViewModel::class,
        OwnerStoreSupplier(this),
        CreationExtrasSupplier(this),
        FactorySupplier(this)
    )

    override fun getApplicationInstance(): Application = requireActivity().application

    /**
     * Required children are looked up in order: title bar, compose view, progress bar. The first
     * missing one stops inflation with a NullPointerException naming its resource, e.g. "Missing
     * required view with ID: <package>:id/compose_view".
     */
    override fun inflateBinding(layoutInflater: LayoutInflater, container: ViewGroup?): g5.a_2 {
        val view = layoutInflater.inflate(R.layout.fragment_edit_profile_compose, container, false)
        val titleBar = d7.m_2.Q0(view, R.id.ams_title_bar) as AMSTitleBar?
        if (titleBar != null) {
            val composeView = d7.m_2.Q0(view, R.id.compose_view) as ComposeView?
            if (composeView != null) {
                val profileProgress = d7.m_2.Q0(view, R.id.progress_bar) as ProgressBar?
                if (profileProgress != null) {
                    // The root is cast to ConstraintLayout, so a layout with another root type
                    // fails here with ClassCastException.
                    return EditProfileBinding(view as ConstraintLayout, titleBar, composeView, profileProgress)
                }
                val missingId = view.resources.getResourceName(R.id.progress_bar)
                throw NullPointerException("Missing required view with ID: ".plus(missingId))
            }
            val missingId = view.resources.getResourceName(R.id.compose_view)
            throw NullPointerException("Missing required view with ID: ".plus(missingId))
        }
        val missingId = view.resources.getResourceName(R.id.ams_title_bar)
        throw NullPointerException("Missing required view with ID: ".plus(missingId))
    }

    override fun createPresenter(): BasePresenter {
        return ProfileRepository(r1.c_2.k(apiClient) as ApiService)
    }

    override fun getViewModelClass(): Class<ProfileViewModel> {
        return ProfileViewModel::class.java
    }

    /**
     * Stop, text, right-button and menu events do nothing. Only the left button is handled.
     */
    override fun onStopView() {
    }

    override fun onTextChanged(text: String?) {
    }

    override fun onLeftButtonClicked(titleBarOptions: AMSTitleBar.TitleBarOptions?) {
        handleLeftButton(titleBarOptions, this)
    }

    override fun onRightButtonClicked(rightButton: AMSTitleBar.RightButton?) {
    }

    override fun onMenuClicked() {
    }

    companion object {
        const val DEFAULT_FLAG = 0

        // Edit profile form: first name, last name, read-only email and a save button
        @JvmStatic
        fun renderEditProfile(fragment: EditProfileFragment2, composer: r0.j_2, changed: Int) {
            // changed is not read while drawing. It is only handed to EditProfileRestart at the
            // end.
            val restartComposer = composer.p(-1534108718)
            // arguments may be null; then both names and the email start as empty strings.
            val arguments = fragment.arguments
            restartComposer.e(-492369756)
            var rememberedFirstName = restartComposer.f()
            val empty = r0.j_2.a_2.a
            // The state is built from the argument only when the stored value equals empty. Later
            // passes reuse the stored state, so typed text survives redraws.
            if (rememberedFirstName == empty) {
                rememberedFirstName = e3.a_2.E(arguments?.getString("first_name") ?: "")
                restartComposer.B(rememberedFirstName)
            }
            restartComposer.T(false)
            val firstName = rememberedFirstName as r0.h1_2<String>
            restartComposer.e(-492369756)
            var rememberedLastName = restartComposer.f()
            if (rememberedLastName == empty) {
                rememberedLastName = e3.a_2.E(arguments?.getString("last_name") ?: "")
                restartComposer.B(rememberedLastName)
            }
            restartComposer.T(false)
            val lastName = rememberedLastName as r0.h1_2<String>
            // Email is not held in state. It is read from arguments on every pass, and its field's
            // change callback ignores input, so it cannot be edited.
            val email = arguments?.getString("email", "") ?: ""
            restartComposer.e(-492369756)
            var rememberedFirstNameError = restartComposer.f()
            if (rememberedFirstNameError == empty) {
                // Both error flags start false. Nothing in this function sets them; besides this
                // function, only SaveProfileClick receives them.
                rememberedFirstNameError = e3.a_2.E(false)
                restartComposer.B(rememberedFirstNameError)
            }
            restartComposer.T(false)
            val firstNameError = rememberedFirstNameError as r0.h1_2<Boolean>
            restartComposer.e(-492369756)
            var rememberedLastNameError = restartComposer.f()
            if (rememberedLastNameError == empty) {
                rememberedLastNameError = e3.a_2.E(false)
                restartComposer.B(rememberedLastNameError)
            }
            restartComposer.T(false)
            val lastNameError = rememberedLastNameError as r0.h1_2<Boolean>

            // Form column
            restartComposer.e(-483455358)
            val modifier = androidx.compose.ui.e_2.a_2.b
            val columnPolicy = b0.q.a(b0.c_2.c, d1.a_2.a_3.k, restartComposer)
            restartComposer.e(-1323940314)
            val columnKeyHash = restartComposer.C()
            val columnLocals = restartComposer.P()
            val nodeFactory = y1.f_2.a_2.b_4
            val columnContent = w1.t_2.a(modifier)
            val applier = restartComposer.a
            // The column, each row and the button box repeat this same sequence: check, create or
            // reuse, then measure policy, locals and key hash. Keep them matching when editing
            // one.
            if (applier !is r0.d_2) {
                androidx.appcompat.app.x_2.k()
                throw NullPointerException()
            }
            restartComposer.q()
            if (restartComposer.O) {
                restartComposer.G(nodeFactory)
            } else {
                restartComposer.A()
            }
            val setMeasurePolicy = y1.f_2.a_2.f_4
            r0.j3_2.a(restartComposer, columnPolicy, setMeasurePolicy)
            val setLocals = y1.f_2.a_2.e_4
            r0.j3_2.a(restartComposer, columnLocals, setLocals)
            val setKeyHash = y1.f_2.a_2.i
            // The key hash is written only on the first insertion or when it differs from the
            // stored value.
            if (restartComposer.O || restartComposer.f() != columnKeyHash) {
                i0.q2_2.d(columnKeyHash, restartComposer, columnKeyHash, setKeyHash)
            }
            i0.k_2.d(0, columnContent, r0.o2_2(restartComposer), restartComposer, 2058660585)

            // First name row
            val sidePadding = 16f
            val topPadding = 20f
            val noPadding = 0f
            val firstRowModifier = androidx.compose.foundation.layout.e_2.f(modifier, sidePadding, topPadding, sidePadding, noPadding)
            restartComposer.e(693286680)
            val rowArrangement = b0.c_2.a
            val rowAlignment = d1.a_2.a_3.i
            val firstRowPolicy = b0.e1_2.a(rowArrangement, rowAlignment, restartComposer)
            restartComposer.e(-1323940314)
            val firstRowKeyHash = restartComposer.C()
            val firstRowLocals = restartComposer.P()
            val firstRowContent = w1.t_2.a(firstRowModifier)
            if (applier !is r0.d_2) {
                androidx.appcompat.app.x_2.k()
                throw NullPointerException()
            }
            restartComposer.q()
            if (restartComposer.O) {
                restartComposer.G(nodeFactory)
            } else {
                restartComposer.A()
            }
            r0.j3_2.a(restartComposer, firstRowPolicy, setMeasurePolicy)
            r0.j3_2.a(restartComposer, firstRowLocals, setLocals)
            if (restartComposer.O || restartComposer.f() != firstRowKeyHash) {
                i0.q2_2.d(firstRowKeyHash, restartComposer, firstRowKeyHash, setKeyHash)
            }
            firstRowContent.e(r0.o2_2(restartComposer), restartComposer, 0)
            restartComposer.e(2058660585)
            val firstNameValue = firstName.value
            val firstNameColor = c2.b_2.a(R.color.black, restartComposer)
            val firstNameSize = a.a_2.u(14)
            val inputFont = o8.f_2.b
            val fontWeight = k2.b0_2.q
            val firstNameStyle = f2.z_2(firstNameColor, firstNameSize, fontWeight, inputFont, 16777176)
            val fillWidth = androidx.compose.foundation.layout.f_2.a
            val borderWidth = 1f
            val firstNameBorder = androidx.lifecycle.q0_2.a(borderWidth, c2.b_2.a(R.color.grey_1, restartComposer))
            val smallSize = 6f
            val firstNameShape = h0.g_2.a(smallSize)
            val firstNameModifier = r1.c_2.i(firstNameBorder.a, fillWidth, firstNameBorder.b, firstNameShape)
            val fieldColor = j1.u_2.h_2
            val firstNamePlaceholderColor = c2.b_2.a(R.color.greyish, restartComposer)
            val baseColor = j1.u_2.b
            val firstNameColors = l0.n4_2.e(fieldColor, baseColor, fieldColor, fieldColor, 0L, firstNamePlaceholderColor, restartComposer, 2064275)
            restartComposer.e(1157296644)
            // A new listener is built only when firstName differs from the stored one or nothing
            // is stored. Otherwise the field keeps the same callback.
            val firstNameChanged = restartComposer.F(firstName)
            var firstNameListener = restartComposer.f()
            if (firstNameChanged || firstNameListener == empty) {
                firstNameListener = { value: String -> firstName.value = value }
                restartComposer.B(firstNameListener)
            }
            restartComposer.T(false)
            l0.y4_2.a(
                firstNameValue, firstNameListener as (String) -> Unit, firstNameModifier, false, false, firstNameStyle,
                z0.b_2.b(restartComposer, 687065864, FirstNameLabel(fragment)), EditProfilePlaceholders.firstName, null,
                null, false, null, null, null, true, 0, 0, null, null, firstNameColors, restartComposer, 14155776, 24576, 507672
            )
            l7.h.c(restartComposer, false, true, false, false)
            restartComposer.e(-508147151)
            // On error, the field's own name string (R.string.first_name) is shown beneath it in
            // the error colour at size 10.
            if (firstNameError.value) {
                val errorModifier = androidx.compose.foundation.layout.e_2.f(fillWidth, sidePadding, smallSize, sidePadding, noPadding)
                val firstNameText = fragment.getString(R.string.first_name)
                val errorColor = j1.u_2.f
                val errorSize = a.a_2.u(10)
                val labelFont = o8.f_2.c
                l0.h5_2.b(
                    firstNameText, errorModifier, errorColor, errorSize, null, fontWeight, labelFont, 0L, null, null, 0L, 0, false, 0, 0, null, null, restartComposer, 200112, 0,
                    130960
                )
            }
            restartComposer.T(false)

            // Last name row
            val rowSpacing = 10f
            val secondRowModifier = androidx.compose.foundation.layout.e_2.f(modifier, sidePadding, rowSpacing, sidePadding, noPadding)
            restartComposer.e(693286680)
            val secondRowPolicy = b0.e1_2.a(rowArrangement, rowAlignment, restartComposer)
            restartComposer.e(-1323940314)
            val secondRowKeyHash = restartComposer.C()
            val secondRowLocals = restartComposer.P()
            val secondRowContent = w1.t_2.a(secondRowModifier)
            if (applier !is r0.d_2) {
                androidx.appcompat.app.x_2.k()
                throw NullPointerException()
            }
            restartComposer.q()
            if (restartComposer.O) {
                restartComposer.G(nodeFactory)
            } else {
                restartComposer.A()
            }
            r0.j3_2.a(restartComposer, secondRowPolicy, setMeasurePolicy)
            r0.j3_2.a(restartComposer, secondRowLocals, setLocals)
            if (restartComposer.O || restartComposer.f() != secondRowKeyHash) {
                i0.q2_2.d(secondRowKeyHash, restartComposer, secondRowKeyHash, setKeyHash)
            }
            secondRowContent.e(r0.o2_2(restartComposer), restartComposer, 0)
            restartComposer.e(2058660585)
            val lastNameValue = lastName.value
            val lastNameColor = c2.b_2.a(R.color.black, restartComposer)
            val lastNameSize = a.a_2.u(14)
            val lastNameStyle = f2.z_2(lastNameColor, lastNameSize, fontWeight, inputFont, 16777176)
            val lastNameBorder = androidx.lifecycle.q0_2.a(borderWidth, c2.b_2.a(R.color.grey_1, restartComposer))
            val lastNameShape = h0.g_2.a(smallSize)
            val lastNameModifier = r1.c_2.i(lastNameBorder.a, fillWidth, lastNameBorder.b, lastNameShape)
            val lastNameColors = l0.n4_2.e(fieldColor, baseColor, fieldColor, fieldColor, 0L, c2.b_2.a(R.color.greyish, restartComposer), restartComposer, 2064275)
            restartComposer.e(1157296644)
            // Same rule as the first name: the listener is rebuilt only when the lastName state
            // changes.
            val lastNameChanged = restartComposer.F(lastName)
            var lastNameListener = restartComposer.f()
            if (lastNameChanged || lastNameListener == empty) {
                lastNameListener = { value: String -> lastName.value = value }
                restartComposer.B(lastNameListener)
            }
            restartComposer.T(false)
            l0.y4_2.a(
                lastNameValue, lastNameListener as (String) -> Unit, lastNameModifier, false, false, lastNameStyle,
                z0.b_2.b(restartComposer, 1259724927, LastNameLabel(fragment)), EditProfilePlaceholders.lastName, null,
                null, false, null, null, null, true, 0, 0, null, null, lastNameColors, restartComposer, 14155776, 24576, 507672
            )
            l7.h.c(restartComposer, false, true, false, false)
            restartComposer.e(-508144773)
            // On error, R.string.last_name is shown under the field, matching the first-name row.
            if (lastNameError.value) {
                val errorModifier = androidx.compose.foundation.layout.e_2.f(fillWidth, sidePadding, smallSize, sidePadding, noPadding)
                val lastNameText = fragment.getString(R.string.last_name)
                val errorColor = j1.u_2.f
                val errorSize = a.a_2.u(10)
                val labelFont = o8.f_2.c
                l0.h5_2.b(
                    lastNameText, errorModifier, errorColor, errorSize, null, fontWeight, labelFont, 0L, null, null, 0L, 0, false, 0, 0, null, null, restartComposer, 200112, 0,
                    130960
                )
            }
            restartComposer.T(false)

            // Read-only email row
            val thirdRowModifier = androidx.compose.foundation.layout.e_2.f(modifier, sidePadding, rowSpacing, sidePadding, noPadding)
            restartComposer.e(693286680)
            val thirdRowPolicy = b0.e1_2.a(rowArrangement, rowAlignment, restartComposer)
            restartComposer.e(-1323940314)
            val thirdRowKeyHash = restartComposer.C()
            val thirdRowLocals = restartComposer.P()
            val thirdRowContent = w1.t_2.a(thirdRowModifier)
            if (applier !is r0.d_2) {
                androidx.appcompat.app.x_2.k()
                throw NullPointerException()
            }
            restartComposer.q()
            if (restartComposer.O) {
                restartComposer.G(nodeFactory)
            } else {
                restartComposer.A()
            }
            r0.j3_2.a(restartComposer, thirdRowPolicy, setMeasurePolicy)
            r0.j3_2.a(restartComposer, thirdRowLocals, setLocals)
            if (restartComposer.O || restartComposer.f() != thirdRowKeyHash) {
                i0.q2_2.d(thirdRowKeyHash, restartComposer, thirdRowKeyHash, setKeyHash)
            }
            i0.k_2.d(0, thirdRowContent, r0.o2_2(restartComposer), restartComposer, 2058660585)
            val emailColor = c2.b_2.a(R.color.greyish, restartComposer)
            val emailSize = a.a_2.u(14)
            val labelFont = o8.f_2.c
            val emailStyle = f2.z_2(emailColor, emailSize, fontWeight, labelFont, 16777176)
            val emailBorder = androidx.lifecycle.q0_2.a(borderWidth, c2.b_2.a(R.color.grey_1, restartComposer))
            val emailShape = h0.g_2.a(smallSize)
            val emailModifier = r1.c_2.i(emailBorder.a, fillWidth, emailBorder.b, emailShape)
            val emailColors = l0.n4_2.e(fieldColor, baseColor, fieldColor, fieldColor, fieldColor, c2.b_2.a(R.color.greyish, restartComposer), restartComposer, 2064147)
            l0.y4_2.a(
                email, { _: String -> }, emailModifier, false, false, emailStyle,
                z0.b_2.b(restartComposer, 2059299456, EmailLabel(fragment)), EditProfilePlaceholders.email, null, null,
                false, null, null, null, true, 0, 0, null, null, emailColors, restartComposer, 14158896, 24576, 507664
            )
            l7.h.c(restartComposer, false, true, false, false)

            // Save button colors from the theme
            val buttonColorData = fragment.defaultData.theme?.base_style?.button_color_object?.app_data?.let {
                i0.h2_2.s(it)
            }
            val buttonColor = fragment.defaultData.theme?.base_style?.button_color?.let {
                j1.u_2(j1.w_2.b(Color.parseColor(it)))
            }
            // Text colour defaults to baseColor and changes only when the theme's text colour list
            // is non-empty.
            var buttonTextColor = baseColor
            var buttonBrush: j1.p_2 = j1.w0_2(baseColor)
            if (buttonColorData != null) {
                buttonBrush = o8.b_2.b(buttonColorData)
            } else if (buttonColor != null) {
                buttonBrush = j1.w0_2(buttonColor.a)
            }
            fragment.defaultData.theme?.base_style?.button_text_color_object?.app_data?.colors?.let { textColors ->
                buttonTextColor = if (textColors.isNotEmpty()) {
                    // The entry's hex is stringified before parsing. A value that is not a colour
                    // string makes Color.parseColor throw.
                    j1.w_2.b(Color.parseColor(mf.w_2.t0(textColors).hex.toString()))
                } else {
                    buttonTextColor
                }
            }
            val buttonTextSize = a.a_2.u(16)
            val buttonTextStyle = f2.z_2(buttonTextColor, buttonTextSize, fontWeight, labelFont, 16777176)
            // SaveProfileClick receives both name states and both error flags. Apart from this
            // function, it is the only code holding the error flags.
            val buttonModifier = androidx.appcompat.app.x_2.d(
                androidx.compose.foundation.e_2.c(
                    r1.c_2.h(
                        androidx.compose.foundation.c_2.a(
                            androidx.compose.foundation.layout.f_2.d(androidx.compose.foundation.layout.e_2.e(modifier, sidePadding, topPadding)),
                            buttonBrush, h0.g_2.a(smallSize), 4
                        ),
                        borderWidth, j1.u_2.c, h0.g_2.a(smallSize)
                    ),
                    SaveProfileClick(firstNameError, lastNameError, firstName, lastName, fragment)
                ),
                h0.g_2.a(smallSize)
            )

            // Save button
            restartComposer.e(733328855)
            val boxPolicy = b0.i_2.c(d1.a_2.a_3.a, false, restartComposer)
            restartComposer.e(-1323940314)
            val boxKeyHash = restartComposer.C()
            val boxLocals = restartComposer.P()
            val boxContent = w1.t_2.a(buttonModifier)
            if (applier !is r0.d_2) {
                androidx.appcompat.app.x_2.k()
                throw NullPointerException()
            }
            restartComposer.q()
            if (restartComposer.O) {
                restartComposer.G(nodeFactory)
            } else {
                restartComposer.A()
            }
            r0.j3_2.a(restartComposer, boxPolicy, setMeasurePolicy)
            r0.j3_2.a(restartComposer, boxLocals, setLocals)
            if (restartComposer.O || restartComposer.f() != boxKeyHash) {
                i0.q2_2.d(boxKeyHash, restartComposer, boxKeyHash, setKeyHash)
            }
            i0.k_2.d(0, boxContent, r0.o2_2(restartComposer), restartComposer, 2058660585)
            val boxScope = androidx.compose.foundation.layout.c_2.a
            val saveButtonText = fragment.getString(R.string.save)
            l0.h5_2.b(
                saveButtonText, androidx.compose.foundation.layout.e_2.d(boxScope.a(modifier, d1.a_2.a_3.e), 12.3f), 0L, 0L,
                null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, buttonTextStyle, restartComposer, 0, 0, 65532
            )
            l7.h.c(restartComposer, false, true, false, false)
            // An EditProfileRestart is attached only when a scope is returned. It carries this
            // fragment and the incoming changed value.
            val scope = e6.a_2.d(restartComposer, false, true, false, false)
            if (scope != null) {
                scope.d = EditProfileRestart(fragment, changed)
            }
        }
    }

    /**
     * Data must be loaded before setContent, since drawing reads fragment.defaultData.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Ensures an ApiData instance exists before the static ApiData call that follows.
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        defaultData = ApiData.getDefaultData(requireContext())
        if (ApiData.instance == null) {
            ApiData.instance = ApiData()
        }
        loginData = ApiData.getLoginData(requireContext())
        binding!!.let { editProfileBinding ->
            editProfileBinding.amsTitleBar.setTitleBarHeading(getString(R.string.profile))
            editProfileBinding.amsTitleBar.setTitleBarListener(this)
            editProfileBinding.amsTitleBar.setLeftButton(AMSTitleBar.TitleBarOptions.BACK)
            editProfileBinding.composeView.setContent(
                z0.a_2(
                    -1781780669,
                    { composer: r0.j_2, i: Int ->
                        if (!((i and 11) == 2 && composer.r())) {
                            renderEditProfile(this, composer, 8)
                        } else {
                            composer.w()
                        }
                    },
                    true
                )
            )
            // Bound to viewLifecycleOwner, so results stop arriving once the view is destroyed.
            // Any non-null result hides the progress bar first.
            presenter.editProfileResult.observe(
                viewLifecycleOwner, Observer { result ->
                    result?.let { actResult ->
                        binding!!.let { editProfileBinding ->
                            editProfileBinding.progressBar.visibility =
                                View.GONE
                            when (actResult) {
                                is Result.Success -> {
                                    jf.a_2.c(
                                        requireContext(),
                                        getString(R.string.profile_update_success),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    // Ensures an ApiData instance exists before the profile is
                                    // saved.
                                    if (ApiData.instance == null) {
                                        ApiData.instance = ApiData()
                                    }
                                    ApiData.saveUserProfileData(
                                        requireContext(),
                                        Gson().toJson(actResult.value)
                                    )
                                    // The flag is set before the pop, so it is already true when
                                    // this fragment leaves.
                                    viewModel.profileUpdated.value = true
                                    (requireActivity() as HomeActivity).popFragment(this)
                                }
                                is Result.Failure -> jf.a_2.b(
                                    requireContext(),
                                    (actResult.errorBody?.message).toString()
                                ).show()
                            }
                        }
                    }
                }
            )
        }
    }
}
