package app.di

/**
 * Implemented by the Application: hands market screens the binder and the market injector.
 */
interface MarketInjector {

    val marketBinder: MarketBinder

    val marketPresenterComponent: ActivityInjector
}
