/*
 * Turns a FeatureModule and three dependency providers into a Provider of LoginPresenter. get()
 * resolves Gson, ApiService and UserPreferences and passes them to the static
 * provideLoginPresenter, which calls the module. In DaggerAppComponent all three providers are
 * memoized, so repeated presenters share one Gson, one ApiService and one UserPreferences.
 */
package di;

import api.ApiService;
import app.core.UserPreferences;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import login.LoginPresenter;

/**
 * Builds a LoginPresenter by delegating to FeatureModule.provideLoginPresenter. There is no caching
 * here, so each get() produces a new presenter unless the caller wraps this provider.
 */
public final class LoginPresenterFactory implements Provider<LoginPresenter> {
  private final FeatureModule module;

  private final Provider<com.google.gson.Gson> gson;

  private final Provider<ApiService> api;

  private final Provider<UserPreferences> preferences;

  public LoginPresenterFactory(
      FeatureModule module,
      Provider<com.google.gson.Gson> gson,
      Provider<ApiService> api,
      Provider<UserPreferences> preferences) {
    this.module = module;
    this.gson = gson;
    this.api = api;
    this.preferences = preferences;
  }

  @Override
  public LoginPresenter get() {
    // Resolution order is gson, api, then preferences. On a first call, any of them not yet built
    // is created in that order.
    return provideLoginPresenter(module, gson.get(), api.get(), preferences.get());
  }

  public static LoginPresenterFactory create(
      FeatureModule module,
      Provider<com.google.gson.Gson> gson,
      Provider<ApiService> api,
      Provider<UserPreferences> preferences) {
    // Static counterpart of the constructor, used by AuthSubcomponentImpl.initialize.
    return new LoginPresenterFactory(module, gson, api, preferences);
  }

  public static LoginPresenter provideLoginPresenter(
      FeatureModule module, com.google.gson.Gson gson, ApiService api, UserPreferences preferences) {
    // A null presenter from the module throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(module.provideLoginPresenter(gson, api, preferences));
  }
}
