package di;

import javax.inject.Provider;
import dagger.internal.Preconditions;

/**
 * Supplies the component-wide com.google.gson.Gson from AppModule. The component memoizes it with
 * DoubleCheck.
 */
public final class GsonFactory implements Provider<com.google.gson.Gson> {
  private final AppModule component;

  public GsonFactory(AppModule component) {
    this.component = component;
  }

  @Override
  public com.google.gson.Gson get() {
    return provideGson(component);
  }

  public static GsonFactory create(AppModule component) {
    return new GsonFactory(component);
  }

  /**
   * A null from AppModule.provideGson fails here.
   */
  public static com.google.gson.Gson provideGson(AppModule component) {
    return Preconditions.checkNotNullFromProvides(component.provideGson());
  }
}
