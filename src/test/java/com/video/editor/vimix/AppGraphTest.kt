/*
 * Resolves every screen's view model, plus the DAO, the alarm scheduler and the screen-lock
 * receiver, from the running Koin graph. Each one gets the parameters its screen passes. A missing
 * definition, or parameters that don't match in number, order or type, make get throw, which fails
 * the test before any assertion runs. A temporary directory supplies the folder and file paths the
 * constructors take.
 */
package com.video.editor.vimix

import android.os.Looper
import com.video.editor.vimix.data.database.VideosDao
import com.video.editor.vimix.data.model.PhotoTemplateEditorModel
import com.video.editor.vimix.data.model.VideoModel
import com.video.editor.vimix.services.ScreenLockReceiver
import com.video.editor.vimix.ui.features.crop.CropViewModel
import com.video.editor.vimix.ui.features.download.DownloadViewModel
import com.video.editor.vimix.ui.features.editor.VideoEditorViewModel
import com.video.editor.vimix.ui.features.editor.audiocut.AudioCutViewModel
import com.video.editor.vimix.ui.features.editor.audiopicker.AudioPickerViewModel
import com.video.editor.vimix.ui.features.editor.photopicker.EditorPhotoPickerViewModel
import com.video.editor.vimix.ui.features.gift.GiftViewModel
import com.video.editor.vimix.ui.features.home.HomeViewModel
import com.video.editor.vimix.ui.features.permission.PermissionsViewModel
import com.video.editor.vimix.ui.features.photopicker.PhotoPickerViewModel
import com.video.editor.vimix.ui.features.premium.PremiumViewModel
import com.video.editor.vimix.ui.features.process.VideoProcessViewModel
import com.video.editor.vimix.ui.features.share.ShareViewModel
import com.video.editor.vimix.utils.AlarmManager
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The App's Koin graph (MODULES) gives every screen what it asks for, with its callers' parameters. */
@RunWith(RobolectricTestRunner::class)
class AppGraphTest {

    @Test
    fun everyScreenResolvesFromTheAppGraph() {
        // GlobalContext.get() throws if Koin has not been started, so the app's Robolectric
        // startup must have started it before the test body runs.
        val koin = GlobalContext.get()
        // A real temporary folder; paths such as "$dir/a.jpg" are built under it to fill path
        // parameters.
        val dir = createTempDir().path
        val template = VideoModel(id = 1, title = "t")
        // Each parametersOf list is read positionally by its definition. For example,
        // AudioCutViewModel gets a file path, a 2000 ms length and a name, in that order.
        listOf(
            koin.get<HomeViewModel>(),
            koin.get<PhotoPickerViewModel> { parametersOf(dir) },
            koin.get<VideoEditorViewModel> { parametersOf(dir) },
            koin.get<VideoProcessViewModel> { parametersOf(dir, "", 0L, false, "process") },
            koin.get<PremiumViewModel> { parametersOf("premium", true) },
            koin.get<ShareViewModel>(),
            koin.get<GiftViewModel> { parametersOf("gift") },
            koin.get<PermissionsViewModel> { parametersOf(arrayOf("p"), "permissions") },
            koin.get<DownloadViewModel> { parametersOf(template) },
            koin.get<CropViewModel> { parametersOf("$dir/original_a.jpg", "$dir/a.jpg", "crop", 1, 1) },
            koin.get<AudioPickerViewModel> { parametersOf("$dir/audio", "audio") },
            koin.get<AudioCutViewModel> { parametersOf("$dir/a.mp3", 2000L, "cut") },
            koin.get<EditorPhotoPickerViewModel> { parametersOf(PhotoTemplateEditorModel(0, "$dir/a.jpg", "$dir/original_a.jpg", 1, 1), "$dir/p.jpg", "photo") },
            koin.get<VideosDao>(),
            koin.get<AlarmManager>(),
            koin.get<ScreenLockReceiver>(),
        ).forEach { assertNotNull(it) }
        // Runs the tasks these objects posted to the main looper while being created, so they
        // execute before the test ends.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
