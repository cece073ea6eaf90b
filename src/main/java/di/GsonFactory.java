/*
 * Delegates each get() to AppModule.provideGson, holding only the module reference and keeping no
 * instance of its own.
 */
package di;

import javax.inject.Provider;
import dagger.internal.Preconditions;

/**
 * Supplies the component-wide com.google.gson.Gson from AppModule. The component memoizes it with
 * DoubleCheck.
 */
public final class GsonFactory implements Provider<com.google.gson.Gson> {
  private final AppModule module;

  public GsonFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public com.google.gson.Gson get() {
    return provideGson(module);
  }

  public static GsonFactory create(AppModule module) {
    return new GsonFactory(module);
  }

  public static com.google.gson.Gson provideGson(AppModule module) {
    // Throws NullPointerException if the module returns null, so this factory never hands out a
    // null Gson.
    return Preconditions.checkNotNullFromProvides(module.provideGson());
  }
}
