package di;

import app.core.SessionManager;
import app.core.UserPreferences;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import settings.SettingsPresenter;

/**
 * Builds a SettingsPresenter from the UserPreferences and SessionManager singletons through
 * provideSessionService. The presenter itself is unscoped.
 */
public final class SettingsFactory implements Provider<SettingsPresenter> {
  private final FeatureModule module;

  private final Provider<UserPreferences> preferences;

  private final Provider<SessionManager> session;

  public SettingsFactory(
      FeatureModule module,
      Provider<UserPreferences> preferences,
      Provider<SessionManager> session) {
    this.module = module;
    this.preferences = preferences;
    this.session = session;
  }

  @Override
  public SettingsPresenter get() {
    // Both dependencies come from DoubleCheck-wrapped providers, so every presenter shares the
    // same instances.
    return provideSettings(module, preferences.get(), session.get());
  }

  public static SettingsFactory create(
      FeatureModule module,
      Provider<UserPreferences> preferences,
      Provider<SessionManager> session) {
    return new SettingsFactory(module, preferences, session);
  }

  /**
   * Rejects a null result from provideSessionService via checkNotNullFromProvides.
   */
  public static SettingsPresenter provideSettings(
      FeatureModule module, UserPreferences preferences, SessionManager session) {
    return Preconditions.checkNotNullFromProvides(module.provideSessionService(preferences, session));
  }
}
