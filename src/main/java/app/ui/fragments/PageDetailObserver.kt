/*
 * Handles the page-detail load result for PostDetailFragment. Any non-null result hides the
 * progress bar. A success hides the timeout image and, for a nonempty page list, the CMS web-view
 * setting decides the display: either the first page's link opens in a CustomWebViewFragment, or
 * its title and content are rendered as two post blocks. A failure shows the timeout image only
 * when it is a network error.
 */
package app.ui.fragments

import android.os.Bundle
import androidx.lifecycle.Observer
import app.api.Result
import app.h.k.l.z.android.network.models.pageDetailResponse.PageDetailResponse
import app.h.k.l.z.android.ui.activities.HomeActivity
import blocks.PositionItemListener
import blocks.PostBlockList
import extensions.decodeHtml
import extensions.hasItems
import extensions.hide
import extensions.show
import extensions.toBoolean

class PageDetailObserver(private val fragment: PostDetailFragment) :
    Observer<Any?> {
    override fun onChanged(data: Any?) {
        // A null emission is ignored, so the progress bar stays visible.
        data?.let { result ->
            fragment.binding.progressBar.hide()
            when (result) {
                is Result.Success<*> -> {
                    fragment.binding.ivTimeout.hide()
                    val pages = result.value as PageDetailResponse
                    if (pages.isNotEmpty()) {
                        // If any link in this chain is null, neither branch runs and the screen
                        // keeps its current content.
                        fragment.defaultData.theme?.app_settings?.cms_settings?.enable_web_view_interface_bool?.let { webViewFlag ->
                            if (webViewFlag.toInt().toBoolean()) {
                                val webViewFragment = CustomWebViewFragment()
                                val args = Bundle()
                                args.putString("url", pages[0].link)
                                webViewFragment.arguments = args
                                (fragment.requireActivity() as HomeActivity).setPreviousFragment(fragment)
                                fragment.openFragment(webViewFragment)


                            } else {

                                // Only pages[0] is read: block 0 holds the HTML-decoded title and
                                // block 1 the rendered content as it arrived.
                                val adapter = PostBlockList()
                                val titleBlock = PositionItemListener()
                                titleBlock.type = 1
                                titleBlock.text = pages[0].title.rendered.decodeHtml()
                                adapter.add(0, titleBlock)
                                val contentBlock = PositionItemListener()
                                contentBlock.type = 14
                                if (pages.hasItems()) {
                                    contentBlock.text = pages[0].content.rendered
                                }
                                adapter.add(1, contentBlock)
                                fragment.binding.postBlocks.setViewAdapter(adapter)
                                fragment.binding.postBlocks.refresh()
                            }
                        }
                    }
                }
                is Result.Failure -> {
                    // Other failures leave the screen exactly as it was, apart from the hidden
                    // progress bar.
                    if (result.isNetworkError) {
                        fragment.binding.ivTimeout.show()
                    }
                }
            }
        }
    }
}
