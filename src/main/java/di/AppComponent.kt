/*
 * Root singleton Dagger graph built from the app, lock, network and session modules, which injects
 * the application object.
 */
package di

import com.valmebex.mobile.ValmebexApp
import app.di.ActivityInjector as MarketComponent
import app.di.FeatureModule as MarketModule
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(
    modules = arrayOf(
        AppModule::class,
        AppLockerModule::class,
        NetworkModule::class,
        AuthHelperModule::class
    )
)
interface AppComponent {

    /**
     * Each factory takes a module instance from the caller and returns a subcomponent that shares
     * this graph's singletons.
     */
    fun createMainComponent(module: MarketModule): MarketComponent
    fun createActivityInjector(module: FeatureModule): ActivityInjector
    fun injectApp(app: ValmebexApp)

}
