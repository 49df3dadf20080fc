package app.h.k.l.z.android.network.models.postsData

/** One page of blog posts (WordPress posts endpoint, also custom search results). */
class PostsData : ArrayList<PostsDataItem>()
