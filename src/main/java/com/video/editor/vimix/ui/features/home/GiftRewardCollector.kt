package com.video.editor.vimix.ui.features.home

import com.video.editor.vimix.utils.AdsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlin.random.Random

class GiftRewardCollector(
    private val owner: GiftLoadBlock,
    private val scope: CoroutineScope
) : FlowCollector<AdsManager.RewardedState> {
    override suspend fun emit(value: AdsManager.RewardedState) {
        // Only Ready triggers the gift; all other rewarded states are ignored.
        when (value) {
            is AdsManager.RewardedState.Ready -> {
                // Show the gift once 30 s have passed since loading started, otherwise after a random delay
                val elapsed = System.currentTimeMillis() - owner.viewModel.giftStartLoad
                val timeToWait = 30000L - elapsed

                if (timeToWait <= 0) {
                    owner.viewModel.showGift()
                } else {
                    val minDelay = 10000L
                    // If elapsed is 4000, timeToWait is 26000 and the bound is 26000 + 6000 =
                    // 32000. If elapsed is 15000, the bound is 15000.
                    val finalDelay = if (elapsed < minDelay) {
                        timeToWait + (minDelay - elapsed)
                    } else {
                        timeToWait
                    }

                    // The delay is drawn from 0 up to finalDelay. finalDelay is always positive
                    // here, which nextLong requires.
                    val randomDelay = Random.nextLong(finalDelay)
                    delay(randomDelay)

                    owner.viewModel.showGift()
                }

                // Cancelling the scope ends this collection, so the gift is shown for the first
                // Ready only.
                scope.cancel()
            }

            else -> {}
        }
    }
}
