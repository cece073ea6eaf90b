package di;

import android.app.Application;
import javax.inject.Provider;
import dagger.internal.Preconditions;

/**
 * Exposes the Application held by AppModule. The component wraps this in DoubleCheck, so
 * provideApplication is consulted once.
 */
public final class ApplicationFactory implements Provider<Application> {
  private final AppModule component;

  public ApplicationFactory(AppModule component) {
    this.component = component;
  }

  @Override
  public Application get() {
    return provideApplication(component);
  }

  public static ApplicationFactory create(AppModule component) {
    return new ApplicationFactory(component);
  }

  /**
   * Fails through checkNotNullFromProvides if AppModule holds no Application.
   */
  public static Application provideApplication(AppModule component) {
    return Preconditions.checkNotNullFromProvides(component.provideApplication());
  }
}
