/*
 * Loads points-and-rewards data for a URL and publishes it on RewardsViewModel's LiveData.
 */
package viewmodel

class PointsAndRewardsCoroutine(
    private val viewModel: RewardsViewModel,
    private val url: String
) {


    suspend fun run() {
        viewModel.pointsAndRewards.value =
            viewModel.repository.getPointsAndRewards(url = url)
    }
}
