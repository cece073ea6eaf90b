/*
 * Produces the SessionManager by handing the Application and UserPreferences to
 * AuthHelperModule.provideAuthHelper. get() resolves both providers each time and stores nothing.
 * In the component, both inputs are themselves memoized, so they are the same objects the
 * AppLocker receives.
 */
package di;

import android.app.Application;
import app.core.SessionManager;
import app.core.UserPreferences;
import javax.inject.Provider;
import dagger.internal.Preconditions;

/**
 * Builds the SessionManager through AuthHelperModule.provideAuthHelper. The root component
 * memoizes it and passes it to the OkHttpClient, MarketBinder and settings.
 */
public final class SessionManagerFactory implements Provider<SessionManager> {
  private final AuthHelperModule module;

  private final Provider<Application> application;

  private final Provider<UserPreferences> preferences;

  public SessionManagerFactory(
      AuthHelperModule module,
      Provider<Application> application,
      Provider<UserPreferences> preferences) {
    this.module = module;
    this.application = application;
    this.preferences = preferences;
  }

  @Override
  public SessionManager get() {
    // No caching here; DaggerAppComponent's DoubleCheck wrapper is what makes repeated calls
    // return one SessionManager.
    return provideAuthHelper(module, application.get(), preferences.get());
  }

  public static SessionManagerFactory create(
      AuthHelperModule module,
      Provider<Application> application,
      Provider<UserPreferences> preferences) {
    return new SessionManagerFactory(module, application, preferences);
  }

  public static SessionManager provideAuthHelper(
      AuthHelperModule module, Application application, UserPreferences preferences) {
    // A null result from the module throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideAuthHelper(application, preferences));
  }
}
