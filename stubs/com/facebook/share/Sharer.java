// Stand-in for the Facebook SDK's sharing (com.facebook.share, not the real one): a share's result.
package com.facebook.share;

public interface Sharer {

    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
