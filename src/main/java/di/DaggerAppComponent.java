/*
 * Builds and holds the application's object graph. The root class keeps one memoized provider per
 * shared service, and two nested subcomponents reuse those providers to build per-screen
 * presenters and push them into activities, fragments and a dialog. Callers go through builder(),
 * supply an AppModule and call build(). The constructor then runs initialize(), which assigns
 * every provider before any inject call can run. Nested classes read the root provider fields
 * directly through their component reference, so every subcomponent sees the same Context,
 * preferences, network objects and repositories. Most presenters are handed out wrapped in
 * DoubleCheck.lazy.
 */
package di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import api.ApiService;

import application.AppMembersInjector;

import applock.AppLockPreferencesActivityInjector;
import app.lock.ui.AppLockPresenter;
import app.lock.ui.PasscodeSetupPresenter;
import applock.PinLockManageActivityInjector;
import applock.PinUnlockActivityInjector;
import app.lock.ui.UnlockPresenter;

import base.BaseActivityMembersInjector;

import app.checkout.CartCheckoutPresenter;
import basket.MyCartActivityInjector;

import app.cart.CartRepository;
import app.cart.ImageLoader;

import checkout.CheckoutActivityInjector;
import app.order.CheckoutPresenter;
import app.order.ConfirmOrderDialog;
import checkout.ConfirmOrderDialogInjector;

import com.valmebex.mobile.ValmebexApp;
import com.valmebex.mobile.market.activity.CategoryActivity;
import com.valmebex.mobile.market.activity.MarketActivity;
import com.valmebex.mobile.market.cart.MyCartActivity;
import com.valmebex.mobile.market.checkout.CheckoutActivity;
import com.valmebex.mobile.market.history.HistoryActivity;
import com.valmebex.mobile.market.order.OrderDetailsActivity;
import com.valmebex.mobile.market.order.OrderTrackingActivity;
import com.valmebex.mobile.market.product.AddToCartActivity;
import com.valmebex.mobile.market.product.ProductInfoActivity;
import com.valmebex.mobile.market.scan.ScanBarcodeActivity;
import com.valmebex.mobile.market.scan.ScanBarcodePresenter;
import com.valmebex.mobile.market.search.SearchActivity;
import com.valmebex.mobile.ui.applock.AppLockPreferencesActivity;
import com.valmebex.mobile.ui.applock.PinLockManageActivity;
import com.valmebex.mobile.ui.applock.PinUnlockActivity;
import com.valmebex.mobile.ui.login.LoginActivity;
import com.valmebex.mobile.ui.news.NewsDetailsActivity;
import com.valmebex.mobile.ui.news.NewsListActivity;
import com.valmebex.mobile.ui.profile.ProfileActivity;
import com.valmebex.mobile.ui.settings.SettingsActivity;
import com.valmebex.mobile.ui.splash.SplashActivity;

import app.core.SessionManager;
import app.core.UserPreferences;

import app.data.MarketApi;
import app.data.MarketDataProvider;

import history.HistoryFragment;
import history.HistoryFragmentInjector;
import history.HistoryPresenter;

import javax.inject.Provider;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import app.applock.AppLocker;

import login.LoginActivityInjector;
import login.LoginPresenter;

import market.CartCheckoutPresenterFactory;
import market.CategoryPresenterFactory;
import market.CartRepositoryFactory;
import market.CheckoutPresenterFactory;
import market.ConfirmOrderPresenterFactory;
import app.di.DataModule;
import market.HistoryPresenterFactory;
import market.ImageLoaderFactory;
import app.di.MarketBinder;
import market.MarketDataProviderFactory;
import market.OrderDetailsPresenterFactory;
import market.OrderTrackingPresenterFactory;
import market.ProductDetailPresenterFactory;
import market.ProductListPresenterFactory;
import market.MarketPresenterFactory;
import market.ScanBarcodePresenterFactory;
import market.SearchPresenterFactory;
import market.VariantSelectPresenterFactory;

import okhttp3.OkHttpClient;

import news.NewsDetailsActivityInjector;
import news.NewsDetailsPresenter;
import news.NewsDetailsPresenterFactory;
import news.NewsListActivityInjector;
import news.NewsListPresenter;
import news.NewsListPresenterFactory;

import orders.OrderDetailsActivityInjector;
import app.order.OrderPresenter;
import orders.OrderTrackingActivityInjector;
import presentation.OrderTrackingPresenter;

import product.AddToCartActivityInjector;
import product.detail.ProductDetailPresenter;
import product.ProductInfoActivityInjector;
import product.detail.VariantSelectPresenter;

import product.list.ProductListFragment;
import productlist.ProductListFragmentInjector;
import product.list.ProductListPresenter;

import profile.ProfileActivityInjector;
import profile.ProfilePresenter;

import retrofit2.Retrofit;

import scan.ScanBarcodeActivityInjector;

import search.SearchActivityInjector;
import searching.SearchPresenter;

import settings.SettingsActivityInjector;
import settings.SettingsPresenter;

import app.market.ui.CategoryPresenter;
import shop.CategoryActivityInjector;
import shop.MarketActivityInjector;
import app.market.ui.MarketPresenter;

import splash.SplashActivityInjector;
import splash.SplashPresenter;

/**
 * Root component. Each shared service field below is assigned exactly once in initialize and
 * wrapped in DoubleCheck.provider. The first get() on it builds the instance, and later calls
 * return that same instance for the life of this component.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Self-reference handed to both subcomponent constructors so they can read the root provider
   * fields; it is never reassigned.
   */
  private final DaggerAppComponent component = this;

  /**
   * Memoized Context that feeds SharedPreferences, UserPreferences, the ImageLoader and the
   * news-details presenter.
   */
  private Provider<Context> contextProvider;

  /**
   * Read only by UserPreferencesFactory in initialize; no injector in this class receives the
   * SharedPreferences directly.
   */
  private Provider<SharedPreferences> preferencesProvider;

  /**
   * Shared by the base activity injection in AuthSubcomponentImpl, the app object, the AppLocker,
   * SessionManager, OkHttpClient, Retrofit and MarketBinder, and by the splash, login, profile and
   * settings presenters.
   */
  private Provider<UserPreferences> userPreferencesProvider;

  /**
   * Used only to build the AppLocker and the SessionManager.
   */
  private Provider<Application> applicationProvider;

  /**
   * One AppLocker per component. It is given to the app object and to the unlock, passcode-setup
   * and app-lock presenters, so all of them work on the same instance.
   */
  private Provider<AppLocker> appLockerProvider;

  private Provider<SessionManager> sessionManagerProvider;

  /**
   * Its only consumer in this class is RetrofitFactory.
   */
  private Provider<OkHttpClient> okHttpClientProvider;

  /**
   * One Gson shared by Retrofit, the CartRepository and the login, variant-select and
   * product-detail presenters. It is also injected eagerly into MyCartActivity and
   * ProductInfoActivity.
   */
  private Provider<com.google.gson.Gson> gsonProvider;

  /**
   * Shared Retrofit instance from which both ApiService and MarketApi are created.
   */
  private Provider<Retrofit> retrofitProvider;

  /**
   * ApiService used by the MarketBinder and by the splash, login, profile and both news
   * presenters.
   */
  private Provider<ApiService> apiProvider;

  /**
   * Given to the app object in injectApp and to the market, cart-checkout, checkout and
   * order-details presenters.
   */
  private Provider<MarketBinder> marketBinderProvider;

  /**
   * Market endpoints built from the same Retrofit as apiProvider. Used by MarketDataProvider and
   * by the checkout, product-list, order-details, order-tracking, search and history presenters.
   */
  private Provider<MarketApi> marketApiProvider;

  private Provider<MarketDataProvider> marketDataProviderProvider;

  /**
   * Eight of the twelve market presenter factories take this provider, so they all read and write
   * one cart instance.
   */
  private Provider<CartRepository> cartRepositoryProvider;

  /**
   * Used only by the checkout presenter.
   */
  private Provider<ImageLoader> imageLoaderProvider;

  /**
   * Private; Builder.build is its only caller, and build guarantees every module argument is
   * non-null.
   */
  private DaggerAppComponent(
      AppModule appModule,
      NetworkModule networkModule,
      AuthHelperModule authHelperModule,
      AppLockerModule appLockerModule,
      DataModule dataModule) {

    // Runs inside the constructor so that no provider field is still null once a caller holds the
    // component.
    initialize(appModule, networkModule, authHelperModule, appLockerModule, dataModule);
  }

  /**
   * The returned Builder must receive an AppModule before build() succeeds.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assignment order matters. Each provider is built from fields assigned above it, and a field
   * read before its assignment would be passed in as null. For example, PreferencesFactory needs
   * contextProvider, UserPreferencesFactory needs both, and RetrofitFactory needs preferences, client and gson.
   */
  private void initialize(
      AppModule appModule,
      NetworkModule networkModule,
      AuthHelperModule authHelperModule,
      AppLockerModule appLockerModule,
      DataModule dataModule) {
    // DoubleCheck here means every consumer gets the single Context returned by the first
    // provideContext call.
    contextProvider = DoubleCheck.provider(ContextFactory.create(appModule));
    preferencesProvider = DoubleCheck.provider(PreferencesFactory.create(appModule, contextProvider));
    userPreferencesProvider =
        DoubleCheck.provider(UserPreferencesFactory.create(appModule, contextProvider, preferencesProvider));
    // Nothing above depends on the Application, but it must precede AppLocker and SessionManager,
    // which both take this field.
    applicationProvider = DoubleCheck.provider(ApplicationFactory.create(appModule));
    appLockerProvider =
        DoubleCheck.provider(
            AppLockerFactory.create(appLockerModule, applicationProvider, userPreferencesProvider));
    // This field holds the SessionManager produced by SessionManagerFactory. It is used by the
    // OkHttpClient, the MarketBinder and settings.
    sessionManagerProvider =
        DoubleCheck.provider(
            SessionManagerFactory.create(authHelperModule, applicationProvider, userPreferencesProvider));
    // OkHttpClientFactory takes sessionManagerProvider. Moving this line above the SessionManager
    // assignment would hand it a null provider and fail on first get().
    okHttpClientProvider =
        DoubleCheck.provider(
            OkHttpClientFactory.create(networkModule, userPreferencesProvider, sessionManagerProvider));
    // Gson needs only the module, so it can sit anywhere before RetrofitFactory and
    // CartRepositoryFactory read this field.
    gsonProvider = DoubleCheck.provider(GsonFactory.create(appModule));
    // Retrofit depends on the OkHttpClient and Gson, so both must be assigned before this point.
    retrofitProvider =
        DoubleCheck.provider(
            RetrofitFactory.create(
                networkModule, userPreferencesProvider, okHttpClientProvider, gsonProvider));
    // ApiService here and MarketApi below both come from the one memoized Retrofit, so they share
    // a single Retrofit instance.
    apiProvider =
        DoubleCheck.provider(ApiServiceFactory.create(networkModule, retrofitProvider));
    // MarketBinder takes apiProvider and sessionManagerProvider, which is why it comes after the
    // whole network chain.
    marketBinderProvider =
        DoubleCheck.provider(
            MarketBinderFactory.create(appModule, userPreferencesProvider, apiProvider, sessionManagerProvider));
    marketApiProvider = DoubleCheck.provider(MarketApiFactory.create(networkModule, retrofitProvider));
    // MarketDataProvider is built from MarketApi alone.
    marketDataProviderProvider =
        DoubleCheck.provider(
            MarketDataProviderFactory.create(dataModule, marketApiProvider));
    // The CartRepository is built from the MarketBinder and Gson.
    cartRepositoryProvider =
        DoubleCheck.provider(
            CartRepositoryFactory.create(dataModule, marketBinderProvider, gsonProvider));
    // The ImageLoader is built from the Context.
    imageLoaderProvider =
        DoubleCheck.provider(ImageLoaderFactory.create(dataModule, contextProvider));
  }

  /**
   * Field injection only: the ValmebexApp instance is created elsewhere and passed in.
   */
  @Override
  public void injectApp(ValmebexApp app) {
    injectValmebexApp(app);
  }

  @Override
  public ActivityInjector createActivityInjector(FeatureModule module) {
    // A null module fails here with a NullPointerException before any subcomponent is built.
    Preconditions.checkNotNull(module);
    // Each call yields a new subcomponent with its own unmemoized presenter providers. The root
    // singletons it reads through component stay shared.
    return new AuthSubcomponentImpl(component, module);
  }

  @Override
  public app.di.ActivityInjector createMainComponent(app.di.FeatureModule module) {
    Preconditions.checkNotNull(module);
    // Same contract as createActivityInjector, but for the market screens, which take an
    // app.di.FeatureModule.
    return new MarketSubcomponentImpl(component, module);
  }

  /**
   * Calling get() on each provider forces its singleton to exist now. The first
   * marketBinderProvider.get(), for example, runs MarketBinderFactory.get(), which resolves
   * UserPreferences, ApiService and SessionManager in that order.
   */
  private ValmebexApp injectValmebexApp(ValmebexApp instance) {
    AppMembersInjector.injectPreferencesUtil(instance, userPreferencesProvider.get());
    AppMembersInjector.injectAppLocker(instance, appLockerProvider.get());
    AppMembersInjector.injectMarketBinder(instance, marketBinderProvider.get());
    return instance;
  }

  /**
   * Only AppModule has a setter. The other four modules are always created with their no-argument
   * constructors in build().
   */
  public static final class Builder {
    private AppModule appModule;

    private NetworkModule networkModule;

    private AuthHelperModule authHelperModule;

    private AppLockerModule appLockerModule;

    private DataModule dataModule;

    private Builder() {}

    public Builder appModule(AppModule appModule) {
      // Rejects null immediately with a NullPointerException rather than deferring the failure to
      // build().
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public AppComponent build() {
      // Throws IllegalStateException when appModule() was never called, because AppModule is the
      // one module build() cannot create itself.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      // Each null module is replaced by a fresh instance, so the constructor never receives null.
      if (this.networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (this.authHelperModule == null) {
        this.authHelperModule = new AuthHelperModule();
      }
      if (this.appLockerModule == null) {
        this.appLockerModule = new AppLockerModule();
      }
      if (this.dataModule == null) {
        this.dataModule = new DataModule();
      }
      return new DaggerAppComponent(
          appModule, networkModule, authHelperModule, appLockerModule, dataModule);
    }
  }

  /**
   * Subcomponent for the login, profile, splash, settings, news and app-lock screens. It keeps
   * nine unscoped presenter providers and reads shared services from the root component.
   */
  private static final class AuthSubcomponentImpl implements ActivityInjector {
    private Provider<SplashPresenter> splashPresenterProvider;

    private Provider<LoginPresenter> loginPresenterProvider;

    private Provider<ProfilePresenter> profilePresenterProvider;

    private Provider<UnlockPresenter> unlockPresenterProvider;

    private Provider<PasscodeSetupPresenter> passcodeSetupPresenterProvider;

    private Provider<AppLockPresenter> appLockPresenterProvider;

    private Provider<SettingsPresenter> settingsPresenterProvider;

    private Provider<NewsListPresenter> newsListPresenterProvider;

    private Provider<NewsDetailsPresenter> newsDetailsPresenterProvider;

    /**
     * Root component whose singleton providers are read in initialize and in every inject method.
     */
    private final DaggerAppComponent component;

    private AuthSubcomponentImpl(DaggerAppComponent component, FeatureModule module) {
      this.component = component;

      // Runs after component is assigned, because initialize dereferences component's provider
      // fields.
      initialize(module);
    }

    /**
     * None of these factories is wrapped in DoubleCheck.provider, so each get() on them goes
     * straight to the factory. Instance reuse comes only from the DoubleCheck.lazy wrappers in the
     * inject methods.
     */
    private void initialize(FeatureModule module) {
      splashPresenterProvider =
          SplashPresenterFactory.create(module, component.userPreferencesProvider, component.apiProvider);
      loginPresenterProvider =
          LoginPresenterFactory.create(
              module, component.gsonProvider, component.apiProvider, component.userPreferencesProvider);
      profilePresenterProvider =
          ProfilePresenterFactory.create(module, component.userPreferencesProvider, component.apiProvider);
      // The unlock, passcode-setup and app-lock presenters all receive the same memoized AppLocker
      // provider.
      unlockPresenterProvider = UnlockPresenterFactory.create(module, component.appLockerProvider);
      passcodeSetupPresenterProvider = PasscodeSetupPresenterFactory.create(module, component.appLockerProvider);
      appLockPresenterProvider =
          AppLockPresenterFactory.create(module, component.appLockerProvider);
      settingsPresenterProvider =
          SettingsPresenterFactory.create(module, component.userPreferencesProvider, component.sessionManagerProvider);
      // The news factories take no FeatureModule. The list presenter is built from ApiService
      // alone, and the details presenter from Context and ApiService.
      newsListPresenterProvider = NewsListPresenterFactory.create(component.apiProvider);
      newsDetailsPresenterProvider =
          NewsDetailsPresenterFactory.create(component.contextProvider, component.apiProvider);
    }

    /**
     * Each public entry point delegates to the private inject method for the same screen; the
     * returned instance is not used here.
     */
    @Override
    public void injectProfile(ProfileActivity activity) {
      injectProfileActivity(activity);
    }

    @Override
    public void injectAppLockPreferences(AppLockPreferencesActivity activity) {
      injectAppLockPreferencesActivity(activity);
    }

    @Override
    public void injectPinUnlock(PinUnlockActivity activity) {
      injectPinUnlockActivity(activity);
    }

    @Override
    public void injectNewsDetails(NewsDetailsActivity activity) {
      injectNewsDetailsActivity(activity);
    }

    @Override
    public void injectSettings(SettingsActivity activity) {
      injectSettingsActivity(activity);
    }

    @Override
    public void injectPinLockManage(PinLockManageActivity activity) {
      injectPinLockManageActivity(activity);
    }

    @Override
    public void injectNewsList(NewsListActivity activity) {
      injectNewsListActivity(activity);
    }

    @Override
    public void injectLogin(LoginActivity activity) {
      injectLoginActivity(activity);
    }

    @Override
    public void injectSplash(SplashActivity activity) {
      injectSplashActivity(activity);
    }

    /**
     * Every auth-screen injection runs in the same two steps: base activity fields first, then the
     * screen's presenter.
     */
    private AppLockPreferencesActivity injectAppLockPreferencesActivity(
        AppLockPreferencesActivity instance) {
      // UserPreferences is resolved eagerly, so injection itself builds the preferences singleton
      // if it does not exist yet.
      BaseActivityMembersInjector.injectMembers(instance, component.userPreferencesProvider.get());
      // DoubleCheck.lazy defers building the presenter until get() is first called on the Lazy and
      // then returns that same presenter. A new Lazy is made per injection, so a recreated
      // activity gets a fresh presenter.
      AppLockPreferencesActivityInjector.injectMembers(
          instance, DoubleCheck.lazy(appLockPresenterProvider));
      return instance;
    }

    private LoginActivity injectLoginActivity(LoginActivity instance) {
      BaseActivityMembersInjector.injectMembers(instance, component.userPreferencesProvider.get());
      LoginActivityInjector.injectMembers(instance, DoubleCheck.lazy(loginPresenterProvider));
      return instance;
    }

    private NewsDetailsActivity injectNewsDetailsActivity(NewsDetailsActivity instance) {
      BaseActivityMembersInjector.injectMembers(instance, component.userPreferencesProvider.get());
      NewsDetailsActivityInjector.injectMembers(
          instance, DoubleCheck.lazy(newsDetailsPresenterProvider));
      return instance;
    }

    private NewsListActivity injectNewsListActivity(NewsListActivity instance) {
      BaseActivityMembersInjector.injectMembers(instance, component.userPreferencesProvider.get());
      NewsListActivityInjector.injectMembers(instance, DoubleCheck.lazy(newsListPresenterProvider));
      return instance;
    }

    private PinLockManageActivity injectPinLockManageActivity(PinLockManageActivity instance) {
      BaseActivityMembersInjector.injectMembers(instance, component.userPreferencesProvider.get());
      // PinLockManageActivity is given the passcode-setup presenter, not the app-lock one used by
      // AppLockPreferencesActivity.
      PinLockManageActivityInjector.injectMembers(
          instance, DoubleCheck.lazy(passcodeSetupPresenterProvider));
      return instance;
    }

    private PinUnlockActivity injectPinUnlockActivity(PinUnlockActivity instance) {
      BaseActivityMembersInjector.injectMembers(instance, component.userPreferencesProvider.get());
      PinUnlockActivityInjector.injectMembers(instance, DoubleCheck.lazy(unlockPresenterProvider));
      return instance;
    }

    private ProfileActivity injectProfileActivity(ProfileActivity instance) {
      BaseActivityMembersInjector.injectMembers(instance, component.userPreferencesProvider.get());
      ProfileActivityInjector.injectMembers(instance, DoubleCheck.lazy(profilePresenterProvider));
      return instance;
    }

    private SettingsActivity injectSettingsActivity(SettingsActivity instance) {
      BaseActivityMembersInjector.injectMembers(instance, component.userPreferencesProvider.get());
      // Resolving this Lazy for the first time also pulls the root SessionManager into the
      // settings presenter.
      SettingsActivityInjector.injectMembers(instance, DoubleCheck.lazy(settingsPresenterProvider));
      return instance;
    }

    private SplashActivity injectSplashActivity(SplashActivity instance) {
      BaseActivityMembersInjector.injectMembers(instance, component.userPreferencesProvider.get());
      SplashActivityInjector.injectMembers(instance, DoubleCheck.lazy(splashPresenterProvider));
      return instance;
    }
  }

  /**
   * Subcomponent for the market, cart, checkout, order, search, scan, category, product and
   * history screens. Like AuthSubcomponentImpl, it keeps unscoped presenter providers layered over
   * the root singletons.
   */
  private static final class MarketSubcomponentImpl implements app.di.ActivityInjector {
    private Provider<MarketPresenter> marketPresenterProvider;

    private Provider<CartCheckoutPresenter> cartCheckoutPresenterProvider;

    private Provider<CheckoutPresenter> checkoutPresenterProvider;

    private Provider<ProductListPresenter> productListPresenterProvider;

    private Provider<OrderPresenter> orderDetailsPresenterProvider;

    private Provider<OrderTrackingPresenter> orderTrackingPresenterProvider;

    private Provider<VariantSelectPresenter> variantSelectPresenterProvider;

    private Provider<SearchPresenter> searchPresenterProvider;

    private Provider<ScanBarcodePresenter> scanBarcodePresenterProvider;

    private Provider<CategoryPresenter> categoryPresenterProvider;

    private Provider<ProductDetailPresenter> productDetailPresenterProvider;

    private Provider<HistoryPresenter> historyPresenterProvider;

    /**
     * Root component, read for shared providers in initialize and for Gson in the MyCart and
     * ProductInfo injections.
     */
    private final DaggerAppComponent daggerComponent;

    /**
     * The MarketModule passed to every presenter factory.
     */
    private final app.di.FeatureModule module;

    /**
     * Builds twelve unmemoized presenter providers. The module parameter is the same object as the
     * module field, which the constructor assigns first.
     */
    private void initialize(app.di.FeatureModule module) {
      marketPresenterProvider =
          MarketPresenterFactory.create(
              module,
              daggerComponent.marketBinderProvider,
              daggerComponent.marketDataProviderProvider,
              daggerComponent.cartRepositoryProvider);
      cartCheckoutPresenterProvider =
          CartCheckoutPresenterFactory.create(
              module,
              daggerComponent.marketBinderProvider,
              daggerComponent.cartRepositoryProvider,
              daggerComponent.marketDataProviderProvider);
      checkoutPresenterProvider =
          CheckoutPresenterFactory.create(
              module,
              daggerComponent.marketBinderProvider,
              daggerComponent.cartRepositoryProvider,
              daggerComponent.marketApiProvider,
              daggerComponent.imageLoaderProvider);
      productListPresenterProvider =
          ProductListPresenterFactory.create(module, daggerComponent.marketApiProvider);
      orderDetailsPresenterProvider =
          OrderDetailsPresenterFactory.create(
              module,
              daggerComponent.marketApiProvider,
              daggerComponent.marketBinderProvider,
              daggerComponent.cartRepositoryProvider);
      orderTrackingPresenterProvider =
          OrderTrackingPresenterFactory.create(module, daggerComponent.marketApiProvider);
      variantSelectPresenterProvider =
          VariantSelectPresenterFactory.create(
              module,
              daggerComponent.gsonProvider,
              daggerComponent.marketDataProviderProvider,
              daggerComponent.cartRepositoryProvider);
      searchPresenterProvider =
          SearchPresenterFactory.create(
              module, daggerComponent.cartRepositoryProvider, daggerComponent.marketApiProvider);
      // The scan presenter depends on the module alone.
      scanBarcodePresenterProvider = ScanBarcodePresenterFactory.create(module);
      categoryPresenterProvider =
          CategoryPresenterFactory.create(
              module, daggerComponent.cartRepositoryProvider, daggerComponent.marketDataProviderProvider);
      productDetailPresenterProvider =
          ProductDetailPresenterFactory.create(
              module,
              daggerComponent.gsonProvider,
              daggerComponent.cartRepositoryProvider,
              daggerComponent.marketDataProviderProvider);
      historyPresenterProvider =
          HistoryPresenterFactory.create(module, daggerComponent.marketApiProvider);
    }

    @Override
    public void injectSearch(SearchActivity activity) {
      injectSearchActivity(activity);
    }

    @Override
    public void injectHistory(HistoryActivity activity) {}

    @Override
    public void injectCheckout(CheckoutActivity activity) {
      injectCheckoutActivity(activity);
    }

    @Override
    public void injectProductInfo(ProductInfoActivity activity) {
      injectProductInfoActivity(activity);
    }

    @Override
    public void injectMarket(MarketActivity activity) {
      injectMarketActivity(activity);
    }

    @Override
    public void injectAddToCart(AddToCartActivity activity) {
      injectAddToCartActivity(activity);
    }

    @Override
    public void injectConfirmOrderDialog(ConfirmOrderDialog dialog) {
      injectConfirmOrderDialogMembers(dialog);
    }

    @Override
    public void injectOrderTracking(OrderTrackingActivity activity) {
      injectOrderTrackingActivity(activity);
    }

    @Override
    public void injectCategories(CategoryActivity activity) {
      injectCategoryActivity(activity);
    }

    @Override
    public void injectScanBarcode(ScanBarcodeActivity activity) {
      injectScanBarcodeActivity(activity);
    }

    @Override
    public void injectProductList(ProductListFragment fragment) {
      injectProductListFragment(fragment);
    }

    @Override
    public void injectOrderDetails(OrderDetailsActivity activity) {
      injectOrderDetailsActivity(activity);
    }

    @Override
    public void injectHistoryFragment(HistoryFragment fragment) {
      injectHistoryFragmentMembers(fragment);
    }

    @Override
    public void injectMyCart(MyCartActivity activity) {
      injectMyCartActivity(activity);
    }

    /**
     * Market injections set only the screen's presenter, plus Gson for two screens.
     * BaseActivityMembersInjector is not called anywhere in this subcomponent.
     */
    private CategoryActivity injectCategoryActivity(CategoryActivity instance) {
      CategoryActivityInjector.injectMembers(instance, DoubleCheck.lazy(categoryPresenterProvider));
      return instance;
    }

    private CheckoutActivity injectCheckoutActivity(CheckoutActivity instance) {
      CheckoutActivityInjector.injectMembers(instance, DoubleCheck.lazy(checkoutPresenterProvider));
      return instance;
    }

    /**
     * The dialog injection is the only place that reads the module field after construction. A new
     * ConfirmOrderPresenterFactory is created per dialog and get() is called at once, so the
     * presenter exists before this method returns.
     */
    private ConfirmOrderDialog injectConfirmOrderDialogMembers(ConfirmOrderDialog instance) {
      // Unlike the other screens, the dialog receives its presenter directly rather than a
      // DoubleCheck.lazy wrapper.
      ConfirmOrderDialogInjector.injectMembers(instance, ConfirmOrderPresenterFactory.create(module).get());
      return instance;
    }

    /**
     * Hands over historyPresenterProvider itself, not a DoubleCheck.lazy wrapper. Nothing here
     * limits the fragment to one presenter, and each get() the fragment makes reaches
     * HistoryPresenterFactory.
     */
    private HistoryFragment injectHistoryFragmentMembers(HistoryFragment instance) {
      HistoryFragmentInjector.injectMembers(instance, historyPresenterProvider);
      return instance;
    }

    private MarketActivity injectMarketActivity(MarketActivity instance) {
      MarketActivityInjector.injectMembers(instance, DoubleCheck.lazy(marketPresenterProvider));
      return instance;
    }

    /**
     * Two-part injection: the presenter is deferred through DoubleCheck.lazy, while Gson is
     * resolved immediately from the root singleton.
     */
    private MyCartActivity injectMyCartActivity(MyCartActivity instance) {
      MyCartActivityInjector.injectPresenter(instance, DoubleCheck.lazy(cartCheckoutPresenterProvider));
      MyCartActivityInjector.injectGson(instance, daggerComponent.gsonProvider.get());
      return instance;
    }

    private OrderDetailsActivity injectOrderDetailsActivity(OrderDetailsActivity instance) {
      OrderDetailsActivityInjector.injectMembers(
          instance, DoubleCheck.lazy(orderDetailsPresenterProvider));
      return instance;
    }

    private OrderTrackingActivity injectOrderTrackingActivity(OrderTrackingActivity instance) {
      OrderTrackingActivityInjector.injectMembers(
          instance, DoubleCheck.lazy(orderTrackingPresenterProvider));
      return instance;
    }

    /**
     * Same pattern as MyCartActivity, using the variant-select presenter.
     */
    private ProductInfoActivity injectProductInfoActivity(ProductInfoActivity instance) {
      ProductInfoActivityInjector.injectPresenter(
          instance, DoubleCheck.lazy(variantSelectPresenterProvider));
      ProductInfoActivityInjector.injectGson(instance, daggerComponent.gsonProvider.get());
      return instance;
    }

    private ProductListFragment injectProductListFragment(ProductListFragment instance) {
      ProductListFragmentInjector.injectMembers(
          instance, DoubleCheck.lazy(productListPresenterProvider));
      return instance;
    }

    private AddToCartActivity injectAddToCartActivity(AddToCartActivity instance) {
      AddToCartActivityInjector.injectMembers(
          instance, DoubleCheck.lazy(productDetailPresenterProvider));
      return instance;
    }

    private SearchActivity injectSearchActivity(SearchActivity instance) {
      SearchActivityInjector.injectMembers(instance, DoubleCheck.lazy(searchPresenterProvider));
      return instance;
    }

    private ScanBarcodeActivity injectScanBarcodeActivity(ScanBarcodeActivity instance) {
      ScanBarcodeActivityInjector.injectMembers(
          instance, DoubleCheck.lazy(scanBarcodePresenterProvider));
      return instance;
    }

    /**
     * Private; only createMainComponent calls it.
     */
    private MarketSubcomponentImpl(DaggerAppComponent daggerComponent, app.di.FeatureModule module) {
      // Both fields are assigned before initialize because it reads daggerComponent's providers.
      // Reversing the order would dereference a null field and throw NullPointerException.
      this.daggerComponent = daggerComponent;
      this.module = module;
      initialize(module);
    }
  }
}
