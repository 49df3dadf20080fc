package header

/**
 * Stand-in for the UI library's web view header (the library is not served): only the title
 * alignment it offers is used.
 */
class HeaderLayout {
    enum class TitleAlignment { CENTER, START }
}
