package app.h.k.l.z.android.network.models.postDetailResponse

/** The post-detail reply: a list holding the requested post. */
class PostDetailResponse : ArrayList<PostDetailResponseItem>()
