/*
 * Adapts AppModule.provideContext to the Provider interface; get() delegates on every call and
 * caches nothing.
 */
package di;

import android.content.Context;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class ContextFactory implements Provider<Context> {
  private final AppModule module;

  public ContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext(module);
  }

  public static ContextFactory create(AppModule module) {
    return new ContextFactory(module);
  }

  public static Context provideContext(AppModule module) {
    // A null Context from the module fails here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideContext());
  }
}
