package di;

import api.ApiService;
import app.core.UserPreferences;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import splash.SplashPresenter;

/**
 * Builds a SplashPresenter through provideMarketService. A new presenter is created on each get().
 */
public final class SplashFactory implements Provider<SplashPresenter> {
  private final FeatureModule module;

  private final Provider<UserPreferences> preferences;

  private final Provider<ApiService> api;

  public SplashFactory(
      FeatureModule module, Provider<UserPreferences> preferences, Provider<ApiService> api) {
    this.module = module;
    this.preferences = preferences;
    this.api = api;
  }

  @Override
  public SplashPresenter get() {
    // Dependencies are resolved in the order of the module method's parameters.
    return provideSplash(module, preferences.get(), api.get());
  }

  public static SplashFactory create(
      FeatureModule module, Provider<UserPreferences> preferences, Provider<ApiService> api) {
    return new SplashFactory(module, preferences, api);
  }

  /**
   * Rejects a null result via checkNotNullFromProvides.
   */
  public static SplashPresenter provideSplash(
      FeatureModule module, UserPreferences preferences, ApiService api) {
    return Preconditions.checkNotNullFromProvides(module.provideMarketService(preferences, api));
  }
}
