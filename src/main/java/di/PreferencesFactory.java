/*
 * Supplies SharedPreferences by passing the Context from its provider to
 * AppModule.providePreferences on every get(). The component memoizes the result, and in the shown
 * code only UserPreferencesFactory consumes it.
 */
package di;

import android.content.Context;
import android.content.SharedPreferences;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class PreferencesFactory implements Provider<SharedPreferences> {
  private final AppModule module;

  private final Provider<Context> context;

  public PreferencesFactory(AppModule module, Provider<Context> context) {
    this.module = module;
    this.context = context;
  }

  @Override
  public SharedPreferences get() {
    return providePreferences(module, context.get());
  }

  public static PreferencesFactory create(AppModule module, Provider<Context> context) {
    return new PreferencesFactory(module, context);
  }

  public static SharedPreferences providePreferences(AppModule module, Context context) {
    // A null SharedPreferences from the module throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(module.providePreferences(context));
  }
}
