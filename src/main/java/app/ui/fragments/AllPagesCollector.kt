package app.ui.fragments

class AllPagesCollector(
    private val fragment: PageListFragment
) {

    /**
     * Suspends for as long as the paging flow keeps emitting.
     */
    suspend fun getAllPages()
    {
        fragment.viewModel.pagingFlow.collect {
            // Each emitted value only touches the pages view of the binding
            fragment.binding.custAllPageView.javaClass
        }
    }

}
