package com.cydelor.challenge.base;

/**
 * The answer data of snsActApi/like, cancel and superLike.
 */
public class LikeResult {
}
