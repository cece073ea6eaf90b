package api

import com.valmebex.mobile.model.Config
import com.valmebex.mobile.model.LoginResult
import com.valmebex.mobile.model.News
import com.valmebex.mobile.model.ProfileInfo
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit endpoint declarations for the account side of the backend: app config, login, profile
 * and news. Paths are relative to the base URL, except login, which sits at the host's api/login
 * so that the auth interceptor sends it without a token.
 */
interface ApiService {

    /**
     * Relative path, resolved against the base URL, unlike the absolute login path below.
     */
    @GET("config")
    fun getConfig(): Single<Config>

    /**
     * A wrong username or password answers 400/401 with a LoginResult body holding only message.
     */
    @POST("/api/login")
    @FormUrlEncoded
    fun login(
            @Field("username") username: String,
            @Field("password") password: String
    ): Single<LoginResult>

    /**
     * Relative path, like config and news.
     */
    @GET("profile")
    fun getProfileInfo(): Single<ProfileInfo>

    /**
     * Pages start at 0; an empty page means there are no more news.
     */
    @GET("news")
    fun getNews(@Query("page") page: Int): Single<List<News>>

    /**
     * The description of the returned news is its HTML content.
     */
    @GET("news/{id}")
    fun getNewsDetails(@Path("id") id: Long): Single<News>
}
