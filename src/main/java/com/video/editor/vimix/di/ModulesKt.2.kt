package com.video.editor.vimix.di

import android.content.Context
import android.content.SharedPreferences
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.coolerfall.download.DownloadManager
import com.coolerfall.download.OkHttpDownloader
import com.video.editor.vimix.data.api.RemoteService
import com.video.editor.vimix.data.database.AppDatabase
import com.video.editor.vimix.data.repository.RemoteRepository
import com.video.editor.vimix.utils.AdsManager
import com.video.editor.vimix.utils.EventLogger
import com.video.editor.vimix.utils.PremiumManager
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import org.koin.dsl.module
import retrofit2.Retrofit
import java.io.File

val viewModelsModule: Module = module {

}

private val provideRemoteConfig: Scope.(DefinitionParameters) -> FirebaseRemoteConfig = {
    val remoteConfig = Firebase.remoteConfig

    remoteConfig.setConfigSettingsAsync(remoteConfigSettings {
        // Fetched values are reused for an hour (3600 s) before a new fetch goes to the network.
        minimumFetchIntervalInSeconds = 3600
    })

    remoteConfig.fetchAndActivate()

    remoteConfig
}

private val provideAdsManager: Scope.(DefinitionParameters) -> AdsManager = {
    val context: Context = get()
    val eventLogger: EventLogger = get()
    val remoteConfig: FirebaseRemoteConfig = get()

    AdsManager(context, eventLogger, remoteConfig)
}

private val providePremiumManager: Scope.(DefinitionParameters) -> PremiumManager = {
    val sharedPreferences: SharedPreferences = get()
    val context: Context = get()

    PremiumManager(sharedPreferences, context)
}

val resourcesModule: Module = module {

}

val playerModule: Module = module {
    // Kept as a single because ExoPlayer allows only one SimpleCache per cache folder at a time.
    single<SimpleCache> {
        // 100 * 1024 * 1024 = 104,857,600 bytes (100 MiB); once cached media exceeds this, the
        // least recently used spans are evicted first.
        val leastRecentlyUsedCacheEvictor = LeastRecentlyUsedCacheEvictor(100 * 1024 * 1024)
        val exoDatabaseProvider = ExoDatabaseProvider(get())

        SimpleCache(File(get<Context>().externalCacheDir, "media"), leastRecentlyUsedCacheEvictor, exoDatabaseProvider)
    }
}

private val provideDownloadManager: Scope.(DefinitionParameters) -> DownloadManager = {
    val downloader = OkHttpDownloader.create(get())

    DownloadManager.Builder()
        .context(get())
        .downloader(downloader)
        .threadPoolSize(3)
        .build()
}

private val provideRemoteRepository: Scope.(DefinitionParameters) -> RemoteRepository = {
    RemoteRepository(get(), get<Retrofit>().create(RemoteService::class.java))
}

val remoteModule: Module = module{
    single(definition = provideRemoteConfig)
    single(definition = provideAdsManager)
    single(definition = providePremiumManager)
    single(definition = provideDownloadManager)
    single(definition = provideRemoteRepository)
}

val localModule: Module = module {
    // Koin resolves get() lazily, so declaring the DAO before the database is fine.
    single { get<AppDatabase>().videosDao() }
    single { AppDatabase.getDatabase(get()) }

    single<SharedPreferences> {
        // PremiumManager receives this same preferences file through the single.
        get<Context>().getSharedPreferences("com.video.editor.vimix", Context.MODE_PRIVATE)
    }
}

val servicesModule: Module = module {

}

val MODULES: List<Module> = listOf(
    viewModelsModule,
    remoteModule,
    resourcesModule,
    playerModule,
    localModule,
    servicesModule
)
