package app.ui.fragments

class RelatedProductsPagingCoroutine2 (
    private val fragment: ProductDetailsFragment
){
    suspend fun run() {
        // Suspends while collecting and passes each emitted PagingData to
        // RelatedProductsCollector.
        ProductDetailsFragment.productModelFor(fragment).coroutineScope.collect(RelatedProductsCollector(fragment))
    }
}
