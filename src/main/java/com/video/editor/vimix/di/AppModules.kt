/*
 * Koin modules that build the app's shared singletons: Firebase remote config, ads and premium
 * managers, a download manager, Retrofit over an OkHttp client with headers added, photo, file and
 * audio repositories, an ExoPlayer media cache, the database and preferences. Koin resolves each
 * get() when the single is first requested, so a single may depend on one declared later or in
 * another module. Private factory functions take the Koin Scope so they can resolve dependencies
 * the same way inline blocks do.
 */
package com.video.editor.vimix.di

import android.content.Context
import android.content.SharedPreferences
import com.coolerfall.download.DownloadManager
import com.coolerfall.download.OkHttpDownloader
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.video.editor.vimix.data.api.RemoteService
import com.video.editor.vimix.data.database.AppDatabase
import com.video.editor.vimix.data.repository.AudioRepository
import com.video.editor.vimix.data.repository.FilesRepository
import com.video.editor.vimix.data.repository.PhotosRepository
import com.video.editor.vimix.data.repository.RemoteRepository
import com.video.editor.vimix.extensions.androidId
import com.video.editor.vimix.extensions.getLocale
import com.video.editor.vimix.utils.AdsManager
import com.video.editor.vimix.utils.EventLogger
import com.video.editor.vimix.utils.PremiumManager
import java.io.File
import java.util.TimeZone
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.module.Module
import org.koin.core.scope.Scope
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

val remoteModule = module {

    single { firebaseRemoteConfigFactory(this) }

    single { adsManagerFactory(this) }

    single { premiumManagerFactory(this) }

    single { downloadManagerFactory(this) }

    single { remoteRepositoryFactory(this) }

    // Retrofit takes the OkHttpClient single below, so every RemoteService call passes through its
    // logging and header interceptors, and Moshi with KotlinJsonAdapterFactory maps JSON to Kotlin
    // classes by reflection.
    single {
        Retrofit
            .Builder()
            .client(get<OkHttpClient>())
            .baseUrl("https://media.example/")
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
            .build()
    }

    single { EventLogger(Firebase.analytics) }

    single {
        OkHttpClient
            .Builder()
            .addInterceptor(
                HttpLoggingInterceptor().apply {
                    // BODY writes the headers and full body of each request and response to the
                    // log.
                    level = HttpLoggingInterceptor.Level.BODY
                }
            )
            .addInterceptor(object : Interceptor {
                // Runs on every request, so the offset and locale are read fresh each call.
                // header() replaces, so a request that already carries one of these names sends it
                // once; a timezone the request gives itself is kept.
                override fun intercept(chain: Interceptor.Chain): Response {
                    val request = chain.request()
                    // Time zone offset in hours
                    val deviceTime =
                        TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3.6E6
                    val newRequest = request.newBuilder()
                        .header("X-AndroidId", get<Context>().contentResolver.androidId)
                        .header("X-AppId", "com.video.editor.vimix")
                        .header("X-Locale", get<Context>().getLocale().toString())
                        .header("X-Timezone", request.header("X-Timezone") ?: deviceTime.toString())
                        .header("X-AppVersion", "1.0.6")
                        .build()
                    // The logging interceptor was added first, so it logs the request before these
                    // headers are set.
                    return chain.proceed(newRequest)
                }
            })
            .build()
    }
}

val resourcesModule = module {
    single {
        PhotosRepository(
            resources = get<Context>().resources,
            contentResolver = get<Context>().contentResolver
        )
    }
    single {
        FilesRepository(get<Context>())
    }
    single {
        AudioRepository(get<Context>())
    }

    // Use external cache dir on external storage
    single { get<Context>().externalCacheDir }
}

/**
 * Both the settings call and fetchAndActivate run asynchronously and are not awaited, so callers
 * may read defaults or earlier activated values until the fetch completes; with a 3600-second
 * minimum interval, fetches within an hour are served from the cached config.
 */
private fun firebaseRemoteConfigFactory(scope: Scope): FirebaseRemoteConfig = with(scope) {
    val remoteConfig = Firebase.remoteConfig

    remoteConfig.setConfigSettingsAsync(remoteConfigSettings {
        minimumFetchIntervalInSeconds = 3600
    })

    remoteConfig.fetchAndActivate()

    remoteConfig
}

/**
 * EventLogger and FirebaseRemoteConfig are singles in this module, so AdsManager shares the same
 * instances as every other consumer.
 */
private fun adsManagerFactory(scope: Scope): AdsManager = with(scope) {
    val context: Context = get()
    val eventLogger: EventLogger = get()
    val remoteConfig: FirebaseRemoteConfig = get()

    AdsManager(context, eventLogger, remoteConfig)
}

/**
 * The SharedPreferences resolved here is the private file declared in localModule.
 */
private fun premiumManagerFactory(scope: Scope): PremiumManager = with(scope) {
    val sharedPreferences: SharedPreferences = get()
    val context: Context = get()

    PremiumManager(sharedPreferences, context)
}

val playerModule: Module = module {
    single<SimpleCache> {
        // 100 * 1024 * 1024 is 104,857,600 bytes; past that size the least recently used cached
        // spans are evicted.
        val leastRecentlyUsedCacheEvictor = LeastRecentlyUsedCacheEvictor(100 * 1024 * 1024)
        val exoDatabaseProvider = ExoDatabaseProvider(get())

        // SimpleCache locks its folder, so only one instance may use externalCacheDir/media at a
        // time, which the single ensures.
        SimpleCache(File(get<Context>().externalCacheDir, "media"), leastRecentlyUsedCacheEvictor, exoDatabaseProvider)
    }
}

private fun downloadManagerFactory(scope: Scope): DownloadManager = with(scope) {
    val downloader = OkHttpDownloader.create(get())

    // Up to three downloads run in parallel on the pool.
    DownloadManager.Builder()
        .context(get())
        .downloader(downloader)
        .threadPoolSize(3)
        .build()
}

private fun remoteRepositoryFactory(scope: Scope): RemoteRepository = with(scope) {
    // Retrofit generates the RemoteService implementation, and the first get() resolves the
    // repository's other dependency from the graph.
    RemoteRepository(get(), get<Retrofit>().create(RemoteService::class.java))
}

val localModule: Module = module {
    // The DAO comes from the single AppDatabase declared on the next line.
    single { get<AppDatabase>().videosDao() }
    single { AppDatabase.getDatabase(get()) }

    single<SharedPreferences> {
        get<Context>().getSharedPreferences("com.video.editor.vimix", Context.MODE_PRIVATE)
    }
}

/**
 * Every module that must be loaded together for the cross-module get() calls to resolve.
 */
val MODULES: List<Module> = listOf(
    viewModelsModule,
    remoteModule,
    resourcesModule,
    playerModule,
    localModule,
    servicesModule
)
