package com.cc1.dashcam.views.widget

import java.util.ArrayDeque

/**
 * Bounded stack: push adds at the head, and once size reaches limitSize the oldest element at the
 * tail is evicted first, so size never exceeds limitSize when the limit is positive.
 */
class LimitDeque<T>(private val limitSize: Int) : ArrayDeque<T>() {
    override fun push(e: T) {
        // Drop the element at the tail once the limit is reached
        if(size >= limitSize){
            pollLast()
        }
        super.push(e)
    }
}
