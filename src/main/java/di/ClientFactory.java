package di;

import app.lock.ui.PasscodeSetupPresenter;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import app.applock.AppLocker;

/**
 * Unscoped provider of PasscodeSetupPresenter that is built from the shared AppLocker through
 * provideLockNotifier.
 */
public final class ClientFactory implements Provider<PasscodeSetupPresenter> {
  private final FeatureModule module;

  private final Provider<AppLocker> appLocker;

  public ClientFactory(FeatureModule module, Provider<AppLocker> appLocker) {
    this.module = module;
    this.appLocker = appLocker;
  }

  @Override
  public PasscodeSetupPresenter get() {
    return provideClient(module, appLocker.get());
  }

  public static ClientFactory create(FeatureModule module, Provider<AppLocker> appLocker) {
    return new ClientFactory(module, appLocker);
  }

  /**
   * Rejects a null result from the module through checkNotNullFromProvides.
   */
  public static PasscodeSetupPresenter provideClient(FeatureModule module, AppLocker appLocker) {
    return Preconditions.checkNotNullFromProvides(module.provideLockNotifier(appLocker));
  }
}
