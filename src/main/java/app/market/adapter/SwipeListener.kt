/*
 * Decides for each position whether swiping is allowed, and handles completed swipes.
 */
package app.market.adapter

interface SwipeListener {
    fun canSwipe(position: Int): Boolean
    fun onSwiped(position: Int)
}
