package di;

import android.content.Context;
import android.content.SharedPreferences;
import app.core.UserPreferences;
import javax.inject.Provider;
import dagger.internal.Preconditions;

/**
 * Builds UserPreferences from Context and SharedPreferences. The component holds it as a singleton
 * that most other bindings depend on.
 */
public final class SessionFactory implements Provider<UserPreferences> {
  private final AppModule component;

  private final Provider<Context> context;

  private final Provider<SharedPreferences> preferences;

  public SessionFactory(
      AppModule component, Provider<Context> context, Provider<SharedPreferences> preferences) {
    this.component = component;
    this.context = context;
    this.preferences = preferences;
  }

  @Override
  public UserPreferences get() {
    // Resolving this forces the Context and SharedPreferences providers first. Both must be
    // initialized before this factory is used.
    return provideSession(component, context.get(), preferences.get());
  }

  public static SessionFactory create(
      AppModule component, Provider<Context> context, Provider<SharedPreferences> preferences) {
    return new SessionFactory(component, context, preferences);
  }

  /**
   * A null from providePreferencesUtil is rejected through checkNotNullFromProvides.
   */
  public static UserPreferences provideSession(
      AppModule component, Context context, SharedPreferences preferences) {
    return Preconditions.checkNotNullFromProvides(component.providePreferencesUtil(context, preferences));
  }
}
