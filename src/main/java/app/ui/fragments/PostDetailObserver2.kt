/*
 * Observes a post-detail result and hides the progress bar for any non-null value. On success it
 * builds three blocks for the post's block view: a title, a 2:1 featured image, and a description
 * with title, formatted date, image and content. It may also load related posts. A network failure
 * shows the timeout image.
 */
package app.ui.fragments

import android.view.View
import androidx.lifecycle.Observer
import app.api.Result
import app.h.k.l.z.android.network.models.postDetailResponse.PostDetailResponseItem
import blocks.PositionItemListener
import blocks.PostBlockList
import utils.PriceFormatter

class PostDetailObserver2(private val fragment: PostDetailFragment) : Observer<Any> {


    override fun onChanged(value: Any) {

        // A null value returns before the progress bar is hidden.
        val response: Result<*> = value as Result<*>? ?: return

        val binding = fragment.binding;

        binding.progressBar.visibility = View.GONE;

        if (response is Result.Success<*>) {

            binding.ivTimeout.visibility = View.GONE

            val blocksList = PostBlockList();

            // A null post leaves the block view unchanged, although the timeout image has already
            // been hidden.
            val post = response.value as PostDetailResponseItem?;

            post?.let {

                val itemTitle = PositionItemListener()
                itemTitle.type = 12
                itemTitle.text = post.title.rendered;
                // Blocks are inserted at fixed indices 0, 1 and 2, so their order follows these
                // add calls.
                blocksList.add(0, itemTitle);

                val itemImage = PositionItemListener();
                itemImage.type = 4;
                // A missing featured image becomes an empty URL rather than null.
                itemImage.imageUrl = post.featured_image_src ?: "";
                itemImage.aspectRatio = "2:1";
                blocksList.add(1, itemImage);

                val itemDescription = PositionItemListener()
                itemDescription.type = 14
                itemDescription.title = post.title.rendered
                itemDescription.publishDate = PriceFormatter.formatDate(post.date);
                itemDescription.imageUrl = post.featured_image_src ?: ""

                if(post.content==null){
                    itemDescription.text=""
                }else{
                    itemDescription.text = post.content.rendered ?: "";
                }
                blocksList.add(2, itemDescription);

                binding.postBlocks.setViewAdapter(blocksList)
                binding.postBlocks.refresh();

                // Related posts load only when show_related_posts is exactly 1; a null anywhere in
                // the settings chain skips them.
                if (fragment.defaultData.theme?.app_settings?.post_settings?.show_related_posts == 1) {
                    PostDetailFragment.showRelatedPosts(fragment, post)
                }
            }


        } else if (response is Result.Failure) {
            if (response.isNetworkError) {
                binding.ivTimeout.visibility = View.VISIBLE
            }
        }
    }
}
