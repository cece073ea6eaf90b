package di;

import app.lock.ui.UnlockPresenter;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import app.applock.AppLocker;

/**
 * Unscoped provider of UnlockPresenter. It delegates to provideLockReceiver with the shared
 * AppLocker.
 */
public final class ApiFactory implements Provider<UnlockPresenter> {
  private final FeatureModule module;

  private final Provider<AppLocker> appLocker;

  public ApiFactory(FeatureModule module, Provider<AppLocker> appLocker) {
    this.module = module;
    this.appLocker = appLocker;
  }

  @Override
  public UnlockPresenter get() {
    return provideApi(module, appLocker.get());
  }

  public static ApiFactory create(FeatureModule module, Provider<AppLocker> appLocker) {
    return new ApiFactory(module, appLocker);
  }

  /**
   * A null result from provideLockReceiver fails through checkNotNullFromProvides.
   */
  public static UnlockPresenter provideApi(FeatureModule module, AppLocker appLocker) {
    return Preconditions.checkNotNullFromProvides(module.provideLockReceiver(appLocker));
  }
}
