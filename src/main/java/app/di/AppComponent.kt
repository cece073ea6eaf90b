/*
 * Gives access to the market binder and the activity injector.
 */
package app.di

interface AppComponent {

    fun getMarketBinder(): MarketBinder

    fun getActivityInjector(): ActivityInjector
}
