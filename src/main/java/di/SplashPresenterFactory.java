/*
 * Resolves UserPreferences and ApiService from their providers and hands them, with the
 * FeatureModule, to the module's provideSplashPresenter. SplashActivity reaches this factory
 * through DoubleCheck.lazy, so each injected activity gets one presenter, built on first use.
 */
package di;

import api.ApiService;
import app.core.UserPreferences;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import splash.SplashPresenter;

/**
 * Builds a SplashPresenter through provideSplashPresenter. A new presenter is created on each get().
 */
public final class SplashPresenterFactory implements Provider<SplashPresenter> {
  private final FeatureModule module;

  private final Provider<UserPreferences> preferences;

  private final Provider<ApiService> api;

  public SplashPresenterFactory(
      FeatureModule module, Provider<UserPreferences> preferences, Provider<ApiService> api) {
    this.module = module;
    this.preferences = preferences;
    this.api = api;
  }

  @Override
  public SplashPresenter get() {
    // Both providers are read on every call; in the component they return shared singletons.
    return provideSplashPresenter(module, preferences.get(), api.get());
  }

  public static SplashPresenterFactory create(
      FeatureModule module, Provider<UserPreferences> preferences, Provider<ApiService> api) {
    return new SplashPresenterFactory(module, preferences, api);
  }

  public static SplashPresenter provideSplashPresenter(
      FeatureModule module, UserPreferences preferences, ApiService api) {
    // A null result from the module throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideSplashPresenter(preferences, api));
  }
}
