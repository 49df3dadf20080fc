/*
 * Turns a post-detail result into the fragment's list of display blocks, using only the first post
 * of a non-empty response. If the post settings enable the web view, it opens
 * CustomWebViewFragment with the post link and builds no blocks. Otherwise it builds title, image
 * and content blocks, plus a tags block when tags are enabled and present. The block list is then
 * set on postBlocks and refreshed, and related posts are shown when show_related_posts is 1. Any
 * non-null result hides the progress bar, and a network failure also shows the timeout image.
 */
package app.ui.fragments

import android.os.Bundle
import androidx.lifecycle.Observer
import app.api.Result
import app.h.k.l.z.android.network.models.postDetailResponse.PostDetailResponse
import blocks.PositionItemListener
import blocks.PostBlockList
import extensions.decodeHtml
import extensions.hasItems
import extensions.hide
import extensions.show
import extensions.toBoolean
import filter.FilterOption
import utils.PriceFormatter

class PostDetailObserver(
    private val fragment: PostDetailFragment
) : Observer<Result<*>?> {

    override fun onChanged(result: Result<*>?) {
        result?.let { res ->
            val binding = fragment.binding
            // Hidden for every non-null result, before either branch runs.
            binding.progressBar.hide()
            if (res is Result.Success<*>) {
                binding.ivTimeout.hide()
                val postData = res.value as PostDetailResponse
                // An empty response skips everything below, so the current adapter and blocks stay
                // as they were.
                if (!postData.isEmpty()) {
                    val blockList = PostBlockList()
                    val postSettings = fragment.defaultData.theme?.app_settings?.post_settings
                    // With no post settings no blocks are built, yet the empty list is still set
                    // on postBlocks below.
                    if (postSettings != null) {
                        // The !! throws when this flag is missing, as do the later show_* checks.
                        if (postSettings.enable_web_view_interface_bool?.toBoolean()!!) {
                            // Show the post in a web view instead of native blocks
                            val webViewFragment = CustomWebViewFragment()
                            val bundle = Bundle()
                            bundle.putString("url", postData[0].link)
                            webViewFragment.arguments = bundle
                            fragment.openFragment(webViewFragment)
                        } else {
                            // Page title block
                            val pageTitleBlock = PositionItemListener().apply {
                                // This file uses type 12 for the title, 4 for the image, 14
                                // for the content and 13 for tags.
                                this.type = 12
                                this.text = postData[0].title.rendered.decodeHtml()
                                // Date, author and categories are each filled only when their flag
                                // is on, otherwise those fields keep their defaults.
                                if (postSettings.show_publish_date?.toBoolean()!!) {
                                    this.publishDate = PriceFormatter.formatDate(postData[0].date)
                                }
                                if (postSettings.show_author?.toBoolean()!!) {
                                    val authorList = postData[0]._embedded?.author
                                    // Only the first author is used, and a missing or empty author
                                    // list leaves name and avatar unset.
                                    if (authorList != null && authorList.hasItems()) {
                                        this.authorName = authorList[0].name
                                        val avatarUrls = authorList[0].avatar_urls
                                        if (avatarUrls != null) {
                                            this.imageUrl = avatarUrls.image96
                                        }
                                    }
                                }
                                if (postSettings.show_categories?.toBoolean()!!) {
                                    // Categories take every term of the first wp_term group,
                                    // whatever its taxonomy, and missing embedded data leaves them
                                    // unset.
                                    postData[0]._embedded?.wp_term?.get(0)?.let { terms ->
                                        val categories = ArrayList<FilterOption>()
                                        for (term in terms) {
                                            val category = FilterOption().apply {
                                                this.label = term.name
                                                this.id = term.id.toString()
                                            }
                                            categories.add(category)
                                        }
                                        this.categories = categories
                                    }
                                }
                                // The sticky flag is copied from the same first post.
                                this.sticky = postData.first().sticky
                            }
                            // The fixed indices 0, 1, 2 and 3 each equal the list size at their
                            // insert, so the order is title, image, content, then tags.
                            blockList.add(0, pageTitleBlock)

                            // Image block
                            val imageBlock = PositionItemListener().apply {
                                this.type = 4
                                // A missing featured image becomes an empty URL, shown at a 2:1
                                // aspect ratio.
                                this.imageUrl = postData[0].featured_image_src ?: ""
                                this.aspectRatio = "2:1"
                            }
                            blockList.add(1, imageBlock)

                            // Content block
                            val contentBlock = PositionItemListener().apply {
                                this.type = 14
                                // The content is kept as rendered HTML, and a missing body becomes
                                // empty text.
                                this.text = postData[0].content?.rendered ?: ""
                            }
                            blockList.add(2, contentBlock)

                            // Tags block
                            if ((postSettings.show_tags?.let { it == 1 })!!) {
                                postData[0]._embedded?.wp_term?.let { wpTerms ->
                                    val filterOptions = ArrayList<FilterOption>()
                                    var hasPostTags = false

                                    // Unlike categories, every wp_term group is scanned and only
                                    // post_tag terms are kept. For example, groups [[category A],
                                    // [tag B, tag C]] give tags B and C.
                                    for (terms in wpTerms) {
                                        for (term in terms) {
                                            if (term.taxonomy == "post_tag") {
                                                val option = FilterOption().apply {
                                                    this.id = term.id.toString()
                                                    this.label = term.name
                                                }
                                                filterOptions.add(option)
                                                hasPostTags = true
                                            }
                                        }
                                    }

                                    // Without any post_tag term no tags block is added, so the
                                    // list ends with the content block.
                                    if (hasPostTags) {
                                        val tagsBlock = PositionItemListener().apply {
                                            this.type = 13
                                            this.tags = filterOptions
                                        }
                                        blockList.add(3, tagsBlock)
                                    }
                                }
                            }
                        }
                    }

                    // This also runs after the web view is opened, in which case the list is
                    // empty.
                    binding.postBlocks.setViewAdapter(blockList)
                    binding.postBlocks.refresh()

                    // Related posts
                    val relatedSettings = fragment.defaultData.theme?.app_settings?.post_settings
                    if (relatedSettings != null) {
                        // Related posts depend only on this flag, whether blocks or the web view
                        // were used, and a missing flag makes !! throw.
                        if ((relatedSettings.show_related_posts?.let { it == 1 })!!) {
                            PostDetailFragment.showRelatedPosts(fragment, postData[0])
                        }
                    }
                }
            } else if (res is Result.Failure && res.isNetworkError) {
                // Failures that are not network errors only hide the progress bar and leave the
                // earlier content in place.
                binding.ivTimeout.show()
            }
        }
    }
}
