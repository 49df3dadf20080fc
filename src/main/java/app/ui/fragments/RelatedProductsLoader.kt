/*
 * Feeds the related-products flow of ProductDetailFragment's presenter to a
 * RelatedProductsCollector, and run suspends the caller for as long as that collection lasts.
 */
package app.ui.fragments

class RelatedProductsLoader (
    private val fragment: ProductDetailFragment
){
    suspend fun run() {
        // Suspends while collecting and passes each emitted PagingData to
        // RelatedProductsCollector.
        fragment.presenter.relatedProducts.collect(RelatedProductsCollector(fragment))
    }
}
