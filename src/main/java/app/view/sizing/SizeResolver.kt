/*
 * A suspending resolver returns a width and a height, each either wrap-content or an exact pixel
 * count.
 */
package app.view.sizing

/** Resolves the size an image is loaded at. */
interface SizeResolver {
    suspend fun awaitSize(): ViewSize
}

/** One side of a size: as large as the content, or a number of pixels. */
sealed class Dimension {
    object WrapContent : Dimension()
    data class Pixels(val px: Int) : Dimension()
}

/**
 * Each side is chosen on its own, for example Pixels(200) wide and WrapContent high.
 */
data class ViewSize(val width: Dimension, val height: Dimension)
