package com.talrato.model

// Hands the timeline that opened the post screen on to that screen.
class CreatePostModel {
    var leaderShipItemUpdate: LeaderShipItemUpdate? = null

    companion object {
        private var createPostModel: CreatePostModel? = null

        fun setCreatePostModel(model: CreatePostModel?) {
            createPostModel = model
        }

        fun getCreatePostModel() = createPostModel
    }
}
