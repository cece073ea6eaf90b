/*
 * Builds UserPreferences by calling AppModule.providePreferencesUtil with a Context and a
 * SharedPreferences on each get(). In the component both inputs are memoized, and the
 * SharedPreferences is itself created from that same Context provider, so both arguments trace
 * back to one Context.
 */
package di;

import android.content.Context;
import android.content.SharedPreferences;
import app.core.UserPreferences;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class UserPreferencesFactory implements Provider<UserPreferences> {
  private final AppModule module;

  private final Provider<Context> context;

  private final Provider<SharedPreferences> preferences;

  public UserPreferencesFactory(
      AppModule module, Provider<Context> context, Provider<SharedPreferences> preferences) {
    this.module = module;
    this.context = context;
    this.preferences = preferences;
  }

  @Override
  public UserPreferences get() {
    // Context is resolved before SharedPreferences.
    return providePreferencesUtil(module, context.get(), preferences.get());
  }

  public static UserPreferencesFactory create(
      AppModule module, Provider<Context> context, Provider<SharedPreferences> preferences) {
    return new UserPreferencesFactory(module, context, preferences);
  }

  public static UserPreferences providePreferencesUtil(
      AppModule module, Context context, SharedPreferences preferences) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(module.providePreferencesUtil(context, preferences));
  }
}
