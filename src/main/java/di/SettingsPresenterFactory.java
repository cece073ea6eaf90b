/*
 * Resolves UserPreferences and SessionManager from their providers on each get() and passes them,
 * with the FeatureModule, to the static provideSettingsPresenter, which calls the module. No state
 * is kept beyond the module and the two providers, so calling get() twice asks the module twice.
 */
package di;

import app.core.SessionManager;
import app.core.UserPreferences;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import settings.SettingsPresenter;

/**
 * Builds a SettingsPresenter from the UserPreferences and SessionManager singletons through
 * provideSettingsPresenter. The presenter itself is unscoped.
 */
public final class SettingsPresenterFactory implements Provider<SettingsPresenter> {
  private final FeatureModule module;

  private final Provider<UserPreferences> preferences;

  private final Provider<SessionManager> session;

  public SettingsPresenterFactory(
      FeatureModule module,
      Provider<UserPreferences> preferences,
      Provider<SessionManager> session) {
    this.module = module;
    this.preferences = preferences;
    this.session = session;
  }

  @Override
  public SettingsPresenter get() {
    // On each call, preferences resolve before the session, and the module then builds the
    // presenter from both.
    return provideSettingsPresenter(module, preferences.get(), session.get());
  }

  public static SettingsPresenterFactory create(
      FeatureModule module,
      Provider<UserPreferences> preferences,
      Provider<SessionManager> session) {
    // Static counterpart of the constructor, used by AuthSubcomponentImpl.initialize.
    return new SettingsPresenterFactory(module, preferences, session);
  }

  /**
   * Rejects a null result from provideSettingsPresenter via checkNotNullFromProvides.
   */
  public static SettingsPresenter provideSettingsPresenter(
      FeatureModule module, UserPreferences preferences, SessionManager session) {
    return Preconditions.checkNotNullFromProvides(module.provideSettingsPresenter(preferences, session));
  }
}
