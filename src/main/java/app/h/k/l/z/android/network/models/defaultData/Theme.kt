/*
 * The theme tree of the default data, nested as Theme, then AppSettings and the style, screen,
 * add-on and ad blocks below it, each a plain holder of nullable fields parsed from JSON of the
 * same shape. On/off switches are Ints rather than Booleans, including those named with _bool, so
 * a switch is either a number or null when its key was absent.
 */
package app.h.k.l.z.android.network.models.defaultData

/** The theme part of the default data: app settings, styles, add-ons and ad settings. */
data class Theme(
    val app_settings: AppSettings? = null,
    val base_style: BaseStyle? = null,
    val loginSignupScreen: LoginSignupScreen? = null,
    val dashboard_screen: DashboardScreen? = null,
    val subscription_add_ons: SubscriptionAddOns? = null,
    val app_monetization: AppMonetization? = null
)

/**
 * Groups the per-area settings; menu carries the side-menu block modelled by Menu.
 */
data class AppSettings(
    val general_settings: GeneralSettings? = null,
    val product_settings: ProductSettings? = null,
    val post_settings: PostSettings? = null,
    val cms_settings: CmsSettings? = null,
    val checkout_settings: CheckoutSettings? = null,
    val web_view_settings: WebViewSettings? = null,
    val android_permissions: AndroidPermissions? = null,
    val app_social_links: AppSocialLinks? = null,
    val customer_information: CustomerInformation? = null,
    val menu: Menu? = null
)

/**
 * Login and guest switches as Ints; the terms page arrives as a URL string.
 */
data class GeneralSettings(
    val guest_browsing_allowed_bool: Int? = null,
    val social_login_google_allowed_bool: Int? = null,
    val social_login_fb_allowed_bool: Int? = null,
    val enable_login_with_email: Int? = null,
    val is_login_first_screen: Int? = null,
    val website_terms_conditions_page_url: String? = null,
    val disable_login_signup_module: Int? = null
)

/**
 * Post list and detail switches; posts_view_style is the only string here, the rest are Int
 * switches.
 */
data class PostSettings(
    val enable_web_view_interface_bool: Int? = null,
    val posts_view_style: String? = null,
    val show_publish_date_for_listing: Int? = null,
    val show_publish_date: Int? = null,
    val show_author: Int? = null,
    val show_categories: Int? = null,
    val show_tags: Int? = null,
    val show_related_posts: Int? = null
)

/**
 * A single switch for CMS pages: whether they open in the web view interface.
 */
data class CmsSettings(val enable_web_view_interface_bool: Int? = null)

/**
 * The field keeps the spelling toogle, since the property name must match the JSON key for it to
 * parse.
 */
data class CheckoutSettings(val show_update_profile_toogle_on_checkout: Int? = null)

/**
 * Web view look and behaviour: header, footer and sidebar switches, class and id strings of HTML
 * elements to hide, title choices, loader duration as a string, and four ColorObject colours.
 */
data class WebViewSettings(
    val show_app_header_bool: Int? = null,
    val show_web_view_header_bool: Int? = null,
    val show_web_view_footer_bool: Int? = null,
    val show_web_view_sidebar_bool: Int? = null,
    val hide_html_element_by_class: String? = null,
    val hide_html_element_by_id: String? = null,
    val show_domain: Int? = null,
    val show_back_and_forth_arrows: Int? = null,
    val show_options_shortcut: Int? = null,
    val enable_pinch_to_zoom_bool: Int? = null,
    val remember_cookies_bool: Int? = null,
    val show_website_title: Int? = null,
    val show_custom_title: Int? = null,
    val custom_title: String? = null,
    val native_loader_duration: String? = null,
    val title_alignment: String? = null,
    val background_color: ColorObject? = null,
    val border_color: ColorObject? = null,
    val icon_color: ColorObject? = null,
    val text_color: ColorObject? = null,
    val append_app_code_version_in_user_agent: Int? = null,
    val show_native_loader: Int? = null,
    val enable_pull_to_refresh: Int? = null
)

/**
 * Which runtime permissions the app enables, one Int switch per kind.
 */
data class AndroidPermissions(
    val is_enable_camera_permission: Int? = null,
    val is_enable_contacts_permission: Int? = null,
    val is_enable_microphone_permission: Int? = null,
    val is_enable_photos_permission: Int? = null,
    val is_enable_videos_permission: Int? = null
)

/**
 * Social profile links as plain strings; pintrest keeps its spelling to match its JSON key.
 */
data class AppSocialLinks(
    val facebook: String? = null,
    val twitter: String? = null,
    val tumblr: String? = null,
    val google: String? = null,
    val pintrest: String? = null,
    val instagram: String? = null,
    val linkedin: String? = null,
    val youtube: String? = null
)

/**
 * Three contact items, business email, business phone and share app, each with the same five
 * fields: switch, icon, icon colour, value and title.
 */
data class CustomerInformation(
    val enable_customer_information_bool: Int? = null,
    val enable_business_email_bool: Int? = null,
    val business_email_icon: String? = null,
    val business_email_iconcolor: String? = null,
    val business_email_value: String? = null,
    val business_email_title: String? = null,
    val enable_business_phone_bool: Int? = null,
    val business_phone_icon: String? = null,
    val business_phone_iconcolor: String? = null,
    val business_phone_value: String? = null,
    val business_phone_title: String? = null,
    val enable_share_app_bool: Int? = null,
    val share_app_icon: String? = null,
    val share_app_iconcolor: String? = null,
    val share_app_value: String? = null,
    val share_app_title: String? = null
)

/**
 * Shared app styling; button_color exists both as a plain string and as a ColorObject.
 */
data class BaseStyle(
    val header_app_name: String? = null,
    val header_secondary_color_object: ColorObject? = null,
    val button_color: String? = null,
    val button_color_object: ColorObject? = null,
    val button_text_color_object: ColorObject? = null
)

/**
 * Login and signup screen look: images, layout, heading text with font size and family as strings,
 * and colour objects.
 */
data class LoginSignupScreen(
    val user_id: Int? = null,
    val login_screen_bg_image: String? = null,
    val login_screen_layout: String? = null,
    val login_screen_app_logo_image: String? = null,
    val login_screen_social_icons_shape: String? = null,
    val login_signup_screen_text: String? = null,
    val login_signup_screen_text_font_size: String? = null,
    val login_signup_screen_text_font_family: String? = null,
    val login_screen_button_color_object: ColorObject? = null,
    val login_screen_button_text_color_object: ColorObject? = null,
    val login_screen_primary_color_object: ColorObject? = null,
    val login_screen_secondary_color_object: ColorObject? = null,
    val login_screen_primary_text_color_object: ColorObject? = null,
    val login_screen_secondary_text_color_object: ColorObject? = null,
    val opacity_color_object: ColorObject? = null,
    val login_signup_screen_text_color_object: ColorObject? = null
)

/**
 * Dashboard header and search switches and the main banner text alignment.
 */
data class DashboardScreen(
    val is_enable_products_search: Int? = null,
    val is_enable_posts_search: Int? = null,
    val is_enable_header: Int? = null,
    val main_banner_text_align: String? = null
)

/**
 * Paid add-ons; the three simple features share AddOnFeature, which holds only a status.
 */
data class SubscriptionAddOns(
    val multisite_support_feature: AddOnFeature? = null,
    val language_support_feature: AddOnFeature? = null,
    val white_label_feature: AddOnFeature? = null,
    val consent_form_feature: ConsentFormFeature? = null,
    val customer_support_modules: CustomerSupportModules? = null
)

data class AddOnFeature(val status: Int? = null)

/**
 * The consent form adds form_bool inside data beside its status.
 */
data class ConsentFormFeature(val status: Int? = null, val data: ConsentFormData? = null)

data class ConsentFormData(val form_bool: Int? = null)

/**
 * Support add-on: a status, chat link settings for the profile and settings screens, and a list of
 * modules that each hold only module_status.
 */
data class CustomerSupportModules(
    val status: Int? = null,
    val chatSetting: ChatSetting? = null,
    val data: List<SupportModule>? = null
)

data class ChatSetting(
    val showChatLinkInProfile: Int? = null,
    val chatLinkTextInProfile: String? = null,
    val chatLinkIconNameInProfile: String? = null,
    val showChatLinkInSettings: Int? = null,
    val chatLinkTextInSettings: String? = null
)

data class SupportModule(val module_status: Int? = null)

/**
 * Ad settings: an implementation_version string and the Android block.
 */
data class AppMonetization(
    val implementation_version: String? = null,
    val android: AndroidMonetization? = null
)

/**
 * Each Android ad area has an Int toggle and a list of ads; page lists and product categories use
 * their own item types, which hold the same two fields as MonetizationAd.
 */
data class AndroidMonetization(
    val dashboard_page_toggle: Int? = null,
    val dashboard_page_ads: List<MonetizationAd>? = null,
    val page_lists_toggle: Int? = null,
    val page_lists_ads: List<PageListAd>? = null,
    val product_categories_page_toggle: Int? = null,
    val product_categories_page_ads: List<ProductCategoryPageAd>? = null,
    val product_detail_page_toggle: Int? = null,
    val product_detail_page_ads: List<MonetizationAd>? = null,
    val blog_lists_page_toggle: Int? = null,
    val blog_lists_page_ads: List<MonetizationAd>? = null,
    val web_view_toggle: Int? = null,
    val web_view_ads: List<MonetizationAd>? = null
)

/**
 * One ad placement: unit id and position, both strings.
 */
data class MonetizationAd(val ad_unit_id: String? = null, val ad_position: String? = null)
