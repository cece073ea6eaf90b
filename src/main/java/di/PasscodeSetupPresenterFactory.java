/*
 * get() resolves the AppLocker provider and hands the result, with the module, to the static
 * providePasscodeSetupPresenter, which callers holding an AppLocker can also call directly. If the
 * module method returns null, checkNotNullFromProvides throws instead of passing the null on.
 */
package di;

import app.lock.ui.PasscodeSetupPresenter;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import app.applock.AppLocker;

/**
 * Unscoped provider of PasscodeSetupPresenter that is built from the shared AppLocker through
 * providePasscodeSetupPresenter.
 */
public final class PasscodeSetupPresenterFactory implements Provider<PasscodeSetupPresenter> {
  private final FeatureModule module;

  private final Provider<AppLocker> appLocker;

  public PasscodeSetupPresenterFactory(FeatureModule module, Provider<AppLocker> appLocker) {
    this.module = module;
    this.appLocker = appLocker;
  }

  @Override
  public PasscodeSetupPresenter get() {
    return providePasscodeSetupPresenter(module, appLocker.get());
  }

  /**
   * Only builds the factory; no provider is resolved until get().
   */
  public static PasscodeSetupPresenterFactory create(FeatureModule module, Provider<AppLocker> appLocker) {
    return new PasscodeSetupPresenterFactory(module, appLocker);
  }

  public static PasscodeSetupPresenter providePasscodeSetupPresenter(FeatureModule module, AppLocker appLocker) {
    return Preconditions.checkNotNullFromProvides(module.providePasscodeSetupPresenter(appLocker));
  }
}
