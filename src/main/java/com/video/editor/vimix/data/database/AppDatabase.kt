/*
 * Room database holding the video history table, exposed as one lazily built process-wide
 * instance. A schema version change drops and recreates the tables, so stored history is lost
 * instead of migrated.
 */
package com.video.editor.vimix.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.video.editor.vimix.data.model.VideoHistoryModel

@Database(
    entities = [
        VideoHistoryModel::class
    ],
    version = 1, exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun videosDao(): VideosDao

    companion object {

        @Volatile
        private var instance: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                // The second check inside the lock stops a thread that waited on the lock from
                // building another instance.
                instance ?: buildDatabase(context).also { db ->
                    instance = db
                }
            }

        /**
         * Only the context from the first call is ever used.
         */
        private fun buildDatabase(appContext: Context) =
            Room.databaseBuilder(appContext, AppDatabase::class.java, "app_database")
                .fallbackToDestructiveMigration()
                .build()
    }
}
