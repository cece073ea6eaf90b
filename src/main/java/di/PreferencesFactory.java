package di;

import android.content.Context;
import android.content.SharedPreferences;
import javax.inject.Provider;
import dagger.internal.Preconditions;

/**
 * Supplies SharedPreferences from AppModule for a given Context. It depends on the Context
 * provider being initialized first.
 */
public final class PreferencesFactory implements Provider<SharedPreferences> {
  private final AppModule component;

  private final Provider<Context> context;

  public PreferencesFactory(AppModule component, Provider<Context> context) {
    this.component = component;
    this.context = context;
  }

  @Override
  public SharedPreferences get() {
    // Resolves Context through its provider on each call. The component memoizes the result.
    return providePreferences(component, context.get());
  }

  public static PreferencesFactory create(AppModule component, Provider<Context> context) {
    return new PreferencesFactory(component, context);
  }

  /**
   * A null from providePreferences fails here.
   */
  public static SharedPreferences providePreferences(AppModule component, Context context) {
    return Preconditions.checkNotNullFromProvides(component.providePreferences(context));
  }
}
