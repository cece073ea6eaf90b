package di;

import android.app.Application;
import javax.inject.Provider;
import dagger.internal.Preconditions;

/**
 * Exposes the Application held by AppModule. The component wraps this in DoubleCheck, so
 * provideApplication is consulted once.
 */
public final class ApplicationFactory implements Provider<Application> {
  private final AppModule module;

  public ApplicationFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return provideApplication(module);
  }

  public static ApplicationFactory create(AppModule module) {
    return new ApplicationFactory(module);
  }

  /**
   * Fails through checkNotNullFromProvides if AppModule holds no Application.
   */
  public static Application provideApplication(AppModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideApplication());
  }
}
