// Stand-in for the Kakao SDK v1's story PostRequest: who may see a story post.
package com.kakao.kakaostory.request;

public class PostRequest {
	public enum StoryPermission {
		FRIEND
	}
}
