/*
 * Builds an UnlockPresenter on each get by taking an AppLocker from its provider and passing it
 * with the module to the static provideUnlockPresenter. The static create and provide methods let
 * callers build the factory or skip it and call the module directly.
 */
package di;

import app.lock.ui.UnlockPresenter;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import app.applock.AppLocker;

/**
 * Unscoped provider of UnlockPresenter. It delegates to provideUnlockPresenter with the shared
 * AppLocker.
 */
public final class UnlockPresenterFactory implements Provider<UnlockPresenter> {
  private final FeatureModule module;

  private final Provider<AppLocker> appLocker;

  public UnlockPresenterFactory(FeatureModule module, Provider<AppLocker> appLocker) {
    this.module = module;
    this.appLocker = appLocker;
  }

  @Override
  public UnlockPresenter get() {
    // appLocker.get() runs on every call and nothing is cached here, so whether the AppLocker or
    // presenter is shared depends on the provider and the module.
    return provideUnlockPresenter(module, appLocker.get());
  }

  public static UnlockPresenterFactory create(FeatureModule module, Provider<AppLocker> appLocker) {
    return new UnlockPresenterFactory(module, appLocker);
  }

  /**
   * A null result from provideUnlockPresenter fails through checkNotNullFromProvides.
   */
  public static UnlockPresenter provideUnlockPresenter(FeatureModule module, AppLocker appLocker) {
    return Preconditions.checkNotNullFromProvides(module.provideUnlockPresenter(appLocker));
  }
}
