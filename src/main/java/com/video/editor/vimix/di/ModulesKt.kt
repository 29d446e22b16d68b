package com.video.editor.vimix.di

import android.content.Context
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.video.editor.vimix.data.repository.AudioRepository
import com.video.editor.vimix.data.repository.FilesRepository
import com.video.editor.vimix.data.repository.PhotosRepository
import com.video.editor.vimix.extensions.androidId
import com.video.editor.vimix.extensions.getLocale
import com.video.editor.vimix.utils.EventLogger
import java.util.TimeZone
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

val remoteModule = module {

    single { firebaseRemoteConfigFactory(this) }

    single { adsManagerFactory(this) }

    single { premiumManagerFactory(this) }

    single { downloadManagerFactory(this) }

    single { remoteRepositoryFactory(this) }

    single {
        // Koin resolves the OkHttpClient single on first use, so its later declaration works.
        Retrofit
            .Builder()
            .client(get<OkHttpClient>())
            .baseUrl("https://media.example/")
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }

    single { EventLogger(Firebase.analytics) }

    single {
        OkHttpClient
            .Builder()
            .addInterceptor(
                HttpLoggingInterceptor().apply {
                    // Logging is added before the header interceptor, so the logged request does
                    // not show the X- headers added below. BODY level logs full request and
                    // response bodies.
                    level = HttpLoggingInterceptor.Level.BODY
                }
            )
            .addInterceptor(object : Interceptor {
                // Runs on every request, so the offset and locale are read fresh each call.
                // addHeader appends, so a request that already carries one of these names sends it
                // twice.
                override fun intercept(chain: Interceptor.Chain): Response {
                    val request = chain.request()
                    // Time zone offset in hours
                    val deviceTime =
                        TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3.6E6
                    val newRequest = request.newBuilder()
                        .addHeader("X-AndroidId", get<Context>().contentResolver.androidId)
                        .addHeader("X-AppId", "com.video.editor.vimix")
                        .addHeader("X-Locale", get<Context>().getLocale().toString())
                        .addHeader("X-Timezone", deviceTime.toString())
                        .addHeader("X-AppVersion", "1.0.6")
                        .build()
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
