package com.mopub.common;

/**
 * Stand-in for MoPub's reward (an ad service, not available here): the type only.
 */
public class MoPubReward {
}
