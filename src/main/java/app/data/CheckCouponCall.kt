/*
 * Fetches coupons from the stored endpoint, asking the repository for headers anew on each call().
 */
package app.data

class CheckCouponCall(
    private val repository: ApplyCouponRepository,
    private val endpoint: String,
) {
    suspend fun call() = repository.api.getCoupons(
        endpoint,
        repository.headers()
    )
}
