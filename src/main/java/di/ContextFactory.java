package di;

import android.content.Context;
import javax.inject.Provider;
import dagger.internal.Preconditions;

/**
 * Supplies the Context from AppModule. It is the root of the preferences and session chain built
 * in the component.
 */
public final class ContextFactory implements Provider<Context> {
  private final AppModule component;

  public ContextFactory(AppModule component) {
    this.component = component;
  }

  @Override
  public Context get() {
    return provideContext(component);
  }

  public static ContextFactory create(AppModule component) {
    return new ContextFactory(component);
  }

  /**
   * Fails through checkNotNullFromProvides when AppModule returns a null Context.
   */
  public static Context provideContext(AppModule component) {
    return Preconditions.checkNotNullFromProvides(component.provideContext());
  }
}
