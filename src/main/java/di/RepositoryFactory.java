package di;

import api.ApiService;
import app.core.SessionManager;
import app.core.UserPreferences;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import app.di.MarketBinder;

/**
 * Produces the MarketBinder. The component memoizes it, so the app object and market presenters
 * share one instance.
 */
public final class RepositoryFactory implements Provider<MarketBinder> {
  private final AppModule component;

  private final Provider<UserPreferences> preferences;

  private final Provider<ApiService> api;

  private final Provider<SessionManager> session;

  public RepositoryFactory(
      AppModule component,
      Provider<UserPreferences> preferences,
      Provider<ApiService> api,
      Provider<SessionManager> session) {
    this.component = component;
    this.preferences = preferences;
    this.api = api;
    this.session = session;
  }

  @Override
  public MarketBinder get() {
    // The three dependencies are resolved in parameter order. All three are singletons in the
    // component.
    return provideRepository(component, preferences.get(), api.get(), session.get());
  }

  public static RepositoryFactory create(
      AppModule component,
      Provider<UserPreferences> preferences,
      Provider<ApiService> api,
      Provider<SessionManager> session) {
    return new RepositoryFactory(component, preferences, api, session);
  }

  /**
   * Delegates to AppModule.provideProfileActions. A null result fails here instead of being
   * injected into the app object.
   */
  public static MarketBinder provideRepository(
      AppModule component, UserPreferences preferences, ApiService api, SessionManager session) {
    return Preconditions.checkNotNullFromProvides(component.provideProfileActions(preferences, api, session));
  }
}
