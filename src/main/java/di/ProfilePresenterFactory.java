/*
 * Resolves UserPreferences and ApiService when get() is called and passes them, with the
 * FeatureModule, to provideProfilePresenter. ProfileActivity receives this factory through a
 * DoubleCheck.lazy wrapper, so each injected activity gets one presenter.
 */
package di;

import api.ApiService;
import app.core.UserPreferences;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import profile.ProfilePresenter;

/**
 * Builds a ProfilePresenter through FeatureModule.provideProfilePresenter. It creates a new instance
 * per get() call.
 */
public final class ProfilePresenterFactory implements Provider<ProfilePresenter> {
  private final FeatureModule module;

  private final Provider<UserPreferences> preferences;

  private final Provider<ApiService> api;

  public ProfilePresenterFactory(
      FeatureModule module, Provider<UserPreferences> preferences, Provider<ApiService> api) {
    this.module = module;
    this.preferences = preferences;
    this.api = api;
  }

  @Override
  public ProfilePresenter get() {
    // Dependencies are read from providers at call time, so in the component they are the shared
    // memoized instances.
    return provideProfilePresenter(module, preferences.get(), api.get());
  }

  public static ProfilePresenterFactory create(
      FeatureModule module, Provider<UserPreferences> preferences, Provider<ApiService> api) {
    return new ProfilePresenterFactory(module, preferences, api);
  }

  public static ProfilePresenter provideProfilePresenter(
      FeatureModule module, UserPreferences preferences, ApiService api) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(module.provideProfilePresenter(preferences, api));
  }
}
