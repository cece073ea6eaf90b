/*
 * Holds the user's settings and profile in plain SharedPreferences through key-bound delegates.
 * The auth token lives in a separate encrypted store whose key comes from the username, and the
 * token is also cached in memory. The store is built on first use and dropped when the user
 * changes or on clear(). clear() wipes everything except locale and version state.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences
import com.securepreferences.SecurePreferences
import com.tozny.crypto.android.AesCbcWithIntegrity
import io.reactivex.subjects.PublishSubject
import java.security.GeneralSecurityException

class UserPreferences(
    private val context: Context,
    private val preferences: SharedPreferences,
    private val securePreferencesName: String
) {

    /**
     * Fed by the hasPendingOrder setter. Every write emits, even an unchanged value, and only
     * current subscribers receive it.
     */
    private val pendingOrderChanges: PublishSubject<Boolean> = PublishSubject.create()

    private val preferencesVersionPref = preferences.intPreference("prefs_version")
    private val localeSelectedPref = preferences.booleanPreference("is_locale_selected")
    private val uiLocalePref = preferences.stringPreference("ui_locale", "uz")
    private val usernamePref = preferences.nullableStringPreference("username")
    private val tierIdPref = preferences.nullableStringPreference("tier_id")
    private val rolePref = preferences.nullableStringPreference("AUTHORITY_ROLE")
    private val phoneNumberPref = preferences.nullableStringPreference("phone_number")
    private val fullNamePref = preferences.stringPreference("full_name")
    private val shippingAddressPref = preferences.nullableStringPreference("shipping_address")
    private val balancePref = preferences.intPreference("balance")
    private val cartPref = preferences.stringPreference("market_my_cart")
    private val hasPendingOrderPref = preferences.booleanPreference("has_pending_order") { value ->
        pendingOrderChanges.onNext(value)
    }
    /**
     * -1 means no app lock is set: hasAppLock tests for it and resetAppLock writes it back.
     */
    private val appLockPasswordHashPref = preferences.intPreference("lock_password_hash", -1)
    private val fingerprintEnabledPref = preferences.booleanPreference("is_fingerprint_enabled")
    private val compactModePref = preferences.booleanPreference("is_compact_mode")
    private val bankNamePref = preferences.nullableStringPreference("bank_name")
    private val bankAccountPref = preferences.nullableStringPreference("bank_account")
    private val minimumSupportedVersionPref = preferences.intPreference("minimum_supported_version")

    /**
     * Null means not yet loaded; while the store holds no token, each read asks the store again.
     */
    private var cachedAuthToken: String? = null
    /**
     * Built lazily by getSecureStore for the current username and reset to null when the user
     * changes or data is cleared.
     */
    private var secureStore: SecureTokenStore? = null

    private var username: String? by usernamePref

    var preferencesVersion: Int by preferencesVersionPref

    var isLocaleSelected: Boolean by localeSelectedPref

    var uiLocale: String by uiLocalePref

    var tierId: String? by tierIdPref

    var role: String? by rolePref

    var phoneNumber: String? by phoneNumberPref

    var fullName: String by fullNamePref

    var shippingAddress: String? by shippingAddressPref

    var balance: Int by balancePref

    var cart: String by cartPref

    var hasPendingOrder: Boolean by hasPendingOrderPref

    var appLockPasswordHash: Int by appLockPasswordHashPref

    var isFingerprintEnabled: Boolean by fingerprintEnabledPref

    var isCompactMode: Boolean by compactModePref

    var bankName: String? by bankNamePref

    var bankAccount: String? by bankAccountPref

    var minimumSupportedVersion: Int by minimumSupportedVersionPref

    var authToken: String
        get() {
            // Only the first read after a reset touches the encrypted store, and a missing token
            // reads as an empty string.
            if (cachedAuthToken == null) {
                cachedAuthToken = getSecureStore()?.authToken
            }
            return cachedAuthToken.orEmpty()
        }
        set(value) {
            cachedAuthToken = value
            getSecureStore()?.authToken = value
        }

    val isAgent: Boolean
        get() = role == "ROLE_AGENT"

    val isPartner: Boolean
        get() = role == "ROLE_PARTNER"

    val isLoggedIn: Boolean
        get() = !authToken.isBlank()

    val hasAppLock: Boolean
        get() = appLockPasswordHash != -1

    val apiBaseUrl: String
        get() = System.getProperty("valmebex.api.url", "https://b2b.market.example/api/v1/")

    fun getPendingOrderChanges(): PublishSubject<Boolean> {
        return pendingOrderChanges
    }

    fun changeUser(username: String) {
        this.username = username
        // Dropping the store makes the next token access open the store derived from the new
        // username.
        secureStore = null
    }

    fun onEndpointChanged(endpoint: String) {
        // The endpoint is fixed, so nothing is stored.
    }

    fun resetAppLock() {
        appLockPasswordHash = -1
        isFingerprintEnabled = false
    }

    fun clear() {
        // These values are read before the wipe and written back after it, so the language choice
        // and migration version survive a logout.
        val localeSelected = isLocaleSelected
        val locale = uiLocale
        val url = apiBaseUrl
        val version = preferencesVersion

        preferences.edit().clear().apply()

        preferencesVersion = version
        uiLocale = locale
        isLocaleSelected = localeSelected

        onEndpointChanged(url)

        // If a store was already built, it is the previous user's store and gets wiped; otherwise
        // one is built from the now cleared username, which falls back to 'default'.
        getSecureStore()?.clear()
        secureStore = null
        cachedAuthToken = null
    }

    @Synchronized
    private fun getSecureStore(): SecureTokenStore? {
        if (secureStore == null) {
            val currentUsername = username
            // Every null or blank username shares one store under the password 'default'.
            val value = if (currentUsername.isNullOrBlank()) "default" else currentUsername
            secureStore = SecureTokenStore(context, securePreferencesName, value)
        }
        return secureStore
    }

    /**
     * Wraps SecurePreferences with a key derived from the given password and a fixed salt. If
     * setup throws GeneralSecurityException, a plain private file named after the store plus '_x'
     * is used instead.
     */
    private class SecureTokenStore(
        context: Context,
        name: String,
        password: String
    ) {
        private val preferences: SharedPreferences =
            try {
                SecurePreferences(
                    context,
                    AesCbcWithIntegrity.generateKeyFromPassword(password, "SALT_PLACEHOLDER".toByteArray(Charsets.UTF_8), 1_000),
                    name
                )
            } catch (e: GeneralSecurityException) {
                // Fallback to unencrypted preferences
                context.getSharedPreferences("${name}_x", Context.MODE_PRIVATE)
            }

        private val authTokenPref = preferences.nullableStringPreference("auth_token")

        var authToken: String? by authTokenPref

        fun clear() {
            preferences.edit().clear().apply()
        }
    }
}
