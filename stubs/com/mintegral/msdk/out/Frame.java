package com.mintegral.msdk.out;

/**
 * Stand-in for Mintegral's ad frame (an ad service, not available here): the type only.
 */
public class Frame {
}
