package app.ui.fragments

/**
 * Suspends for as long as the model's flow keeps emitting, handing each page to the collector.
 */
internal suspend fun ProductDetailsFragment.relatedProductsPagingCoroutine(): Unit =
    ProductDetailsFragment.productModelFor(this).coroutineScope.collect(RelatedProductsCollector(this@relatedProductsPagingCoroutine))
