/*
 * Creates the MarketBinder from AppModule, using UserPreferences, ApiService and SessionManager
 * pulled from their providers at get() time. The factory holds only the module and the three
 * providers. The component memoizes it with DoubleCheck, so injectApp and the market presenters
 * share one binder.
 */
package di;

import api.ApiService;
import app.core.SessionManager;
import app.core.UserPreferences;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import app.di.MarketBinder;

public final class MarketBinderFactory implements Provider<MarketBinder> {
  private final AppModule module;

  private final Provider<UserPreferences> preferences;

  private final Provider<ApiService> api;

  private final Provider<SessionManager> session;

  public MarketBinderFactory(
      AppModule module,
      Provider<UserPreferences> preferences,
      Provider<ApiService> api,
      Provider<SessionManager> session) {
    this.module = module;
    this.preferences = preferences;
    this.api = api;
    this.session = session;
  }

  @Override
  public MarketBinder get() {
    // Dependencies resolve in argument order on every call: preferences, then api, then session.
    return provideMarketBinder(module, preferences.get(), api.get(), session.get());
  }

  public static MarketBinderFactory create(
      AppModule module,
      Provider<UserPreferences> preferences,
      Provider<ApiService> api,
      Provider<SessionManager> session) {
    // Same as the constructor; this is the form the component calls.
    return new MarketBinderFactory(module, preferences, api, session);
  }

  /**
   * Delegates to AppModule.provideMarketBinder. A null result fails here instead of being
   * injected into the app object.
   */
  public static MarketBinder provideMarketBinder(
      AppModule module, UserPreferences preferences, ApiService api, SessionManager session) {
    return Preconditions.checkNotNullFromProvides(module.provideMarketBinder(preferences, api, session));
  }
}
