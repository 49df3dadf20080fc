/*
 * Passes each relatedProducts value from the presenter to a RelatedProductsCollector bound to this
 * fragment.
 */
package app.ui.fragments

internal suspend fun ProductDetailFragment.collectRelatedProducts(): Unit =
    presenter.relatedProducts.collect(RelatedProductsCollector(this@collectRelatedProducts))
