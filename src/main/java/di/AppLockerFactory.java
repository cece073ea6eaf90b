/*
 * Adapts AppLockerModule.provideAppLocker to the Provider interface. get() pulls the Application
 * and UserPreferences from their providers and passes them to the module, and create() is the form
 * the component calls when it wires the graph.
 */
package di;

import android.app.Application;
import app.core.UserPreferences;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import app.applock.AppLocker;

public final class AppLockerFactory implements Provider<AppLocker> {
  private final AppLockerModule module;

  private final Provider<Application> application;

  private final Provider<UserPreferences> preferences;

  public AppLockerFactory(
      AppLockerModule module,
      Provider<Application> application,
      Provider<UserPreferences> preferences) {
    this.module = module;
    this.application = application;
    this.preferences = preferences;
  }

  @Override
  public AppLocker get() {
    // Resolves both dependencies on every call and caches nothing. The component gets
    // single-instance behavior by wrapping this factory in DoubleCheck.
    return provideAppLocker(module, application.get(), preferences.get());
  }

  public static AppLockerFactory create(
      AppLockerModule module,
      Provider<Application> application,
      Provider<UserPreferences> preferences) {
    return new AppLockerFactory(module, application, preferences);
  }

  public static AppLocker provideAppLocker(
      AppLockerModule module, Application application, UserPreferences preferences) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(module.provideAppLocker(application, preferences));
  }
}
