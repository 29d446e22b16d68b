/*
 * Runs the template editor end to end inside a Robolectric app, and checks its rules on its view
 * models. The four job tests all start from toEditor, which goes from the launcher through Home
 * and the photo picker into the editor. They then drive the real views: slot popups, the crop
 * screen, the audio picker and cut sheet, Save and Share, and Back. Each test checks the files
 * written in the template folder, the device storage folder, the FFmpeg.commands list and the
 * analytics events. Many helpers bind the current fragment again on each call, so they see the
 * view that is current after each navigation. Helpers that poll through AppRun.waitUntil need the
 * matching screen to show up before their timeout.
 */
package com.video.editor.vimix

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.ContentUris
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.media.MediaPlayer
import android.net.Uri
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.arthenica.mobileffmpeg.FFmpeg
import com.google.android.exoplayer2.Player
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.video.editor.vimix.data.model.asString
import com.video.editor.vimix.databinding.DialogAudioCutBinding
import com.video.editor.vimix.databinding.DialogAudioPickerBinding
import com.video.editor.vimix.databinding.DialogPhotoPickerBinding
import com.video.editor.vimix.databinding.DialogVideoProcessBinding
import com.video.editor.vimix.databinding.FragmentCropBinding
import com.video.editor.vimix.databinding.FragmentHomeBinding
import com.video.editor.vimix.databinding.FragmentPhotoPickerBinding
import com.video.editor.vimix.databinding.FragmentShareBinding
import com.video.editor.vimix.databinding.FragmentVideoEditorBinding
import com.video.editor.vimix.databinding.ItemAudioBinding
import com.video.editor.vimix.databinding.ItemPhotoTemplateEditorBinding
import com.video.editor.vimix.ui.base.NavigateState
import com.video.editor.vimix.ui.features.crop.CropContract
import com.video.editor.vimix.ui.features.crop.CropFragment
import com.video.editor.vimix.ui.features.crop.CropViewModel
import com.video.editor.vimix.ui.features.editor.VideoEditorContract
import com.video.editor.vimix.ui.features.editor.VideoEditorFragment
import com.video.editor.vimix.ui.features.editor.VideoEditorViewModel
import com.video.editor.vimix.ui.features.editor.audiocut.AudioCutDialog
import com.video.editor.vimix.ui.features.editor.audiocut.AudioCutDialogArgs
import com.video.editor.vimix.ui.features.editor.audiopicker.AudioPickerContract
import com.video.editor.vimix.ui.features.editor.audiopicker.AudioPickerDialog
import com.video.editor.vimix.ui.features.editor.audiopicker.AudioPickerViewModel
import com.video.editor.vimix.ui.features.editor.photopicker.PhotoPickerAdapter
import com.video.editor.vimix.ui.features.editor.photopicker.PhotoPickerDialog
import com.video.editor.vimix.ui.features.home.HomeFragment
import com.video.editor.vimix.ui.features.main.MainActivity
import com.video.editor.vimix.ui.features.photopicker.PhotoPickerFragment
import com.video.editor.vimix.ui.features.premium.PremiumFragment
import com.video.editor.vimix.ui.features.process.VideoProcessDialog
import com.video.editor.vimix.ui.features.share.ShareFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubs.device.MediaStoreProvider

/** J10-J13: the editor that the template flow opens, in the running app. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorTest {
    /**
     * Looked up on each access, so every use sees the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by toEditor; the music test later drives pause and resume through it.
     */
    private lateinit var main: ActivityController<MainActivity>
    private val koin get() = GlobalContext.get()
    /**
     * Relative to the working directory; the tests read the device's photos, music and saved
     * movies from this folder.
     */
    private val device = File("target/device-storage")

    @Before
    fun setUp() {
        // Each test starts the server, registers the device folder as the media store and grants
        // storage reads before any screen opens.
        AppRun.startServer()
        MediaStoreProvider.register(device)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Clearing the list lets every count and every last() call below see only this test's
        // commands.
        FFmpeg.commands.clear()
    }

    // ---- the jobs, through the running app ----

    @Test
    fun j10ReplaceCameraAndCropChangeTheSlotsAndTheRenderedPreview() {
        // The second value is the template folder that the editor renders into.
        val (activity, dir) = toEditor()
        val output = File(dir, "output.mp4")
        // Waits for slot 1 to draw its preview, so the editor has loaded before any slot is
        // tapped.
        val slot = ItemPhotoTemplateEditorBinding.bind(item(binding(activity).templateList, 0))
        assertTrue(AppRun.waitUntil { slot.preview.drawable != null })

        // Replace slot 2: the editor's picker copies a device photo, the crop writes the slot, the preview is re-rendered.
        tapSlot(activity, 1, R.id.replace)
        // Row id replace opens the editor's photo picker dialog over the editor.
        val picker = DialogPhotoPickerBinding.bind(waitFor<PhotoPickerDialog>(activity).requireView())
        val list = picker.list
        // The device folder holds three photos, so a count of 3 means the picker has loaded them
        // all.
        assertTrue(AppRun.waitUntil { list.adapter?.itemCount == 3 })
        // Keeps "All" first and sorts the rest, so the test does not depend on the order in which
        // albums are found.
        assertEquals(listOf("All", "Camera", "Holidays"), albums(picker.albums).let { it.take(1) + it.drop(1).sorted() })
        // Saved before the replace, so the bytes can be compared with the render that follows.
        val rendered = output.readBytes()
        val mountain = File(device, "Pictures/Holidays/mountain.jpg").readBytes()
        // The position is looked up by file name because the adapter's order is not fixed by this
        // test.
        item(list, (list.adapter as PhotoPickerAdapter).items.indexOfFirst { it.name == "mountain.jpg" }).performClick()
        crop(activity)
        // The picked photo is copied twice: to the cache photo that the camera also writes, and to
        // the slot's original_ file that later crops start from.
        assertTrue(mountain.contentEquals(File(app.externalCacheDir, "photos/photo.jpg").readBytes()))
        assertTrue(mountain.contentEquals(File(dir, "original_image2.jpg").readBytes()))
        // The slot image is written at 280 by 280 whatever the size of the source photo.
        assertEquals(listOf(280, 280), size(File(dir, "image2.jpg")))
        // The bytes must differ, which shows the crop led to a new render of output.mp4.
        assertFalse(rendered.contentEquals(output.readBytes()))
        // The player is pointed at the file of the new render.
        assertEquals(Uri.fromFile(output), binding(activity).player.player!!.currentMediaItem!!.playbackProperties!!.uri)

        // Camera on slot 1: the device's camera writes a wide photo, red left and blue right, to the given uri;
        // rotated right in the crop, the 9:16 crop of the now tall photo is red on top and blue below.
        tapSlot(activity, 0, R.id.camera)
        // Takes the camera intent that the editor started for a result.
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val target = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The camera writes through the app's file provider into the same photos/photo.jpg that
        // the picker copy used.
        assertEquals("content://com.video.editor.vimix.fileprovider/photos/photo.jpg", target.toString())
        // Plays the camera's part: the 160 by 90 halves bitmap is written as a JPEG to the given
        // uri.
        app.contentResolver.openOutputStream(target)!!.use { halves().compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // Only after this RESULT_OK does the editor move on to the crop screen.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        // Rotating right turns the 160 by 90 photo into a 90 by 160 one, and the left red half
        // becomes the top.
        crop(activity, R.id.rotate_right)
        // Drains the rest of the started activities, to show the camera was launched only once.
        assertTrue(generateSequence { shadowOf(activity).nextStartedActivityForResult }.none { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE })
        assertEquals(listOf(Color.RED, Color.BLUE), colors(File(dir, "image1.jpg")))

        // Crop slot 1 again: it starts from the camera photo (original_image1), flipped vertically now.
        tapSlot(activity, 0, R.id.crop)
        // The crop starts again from original_image1; rotated right and then flipped vertically,
        // the red top moves to the bottom.
        crop(activity, R.id.rotate_right, R.id.flip_vertical)
        assertEquals(listOf(Color.BLUE, Color.RED), colors(File(dir, "image1.jpg")))
        assertEquals(listOf(280, 280), size(File(dir, "image1.jpg")))
        // Counts every command that names the slot's image since setUp cleared the list.
        assertEquals(4, FFmpeg.commands.count { "$dir/image1.jpg" in it })
    }

    @Test
    fun j11MusicCutAtTheScrolledOffsetIsMuxedAndDefaultRemovesIt() {
        val (activity, dir) = toEditor()
        // The device reports the media's durations and plays them.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(File(dir, "background.mp4"))), METADATA_KEY_DURATION, "2000")
        // The two durations are 2000 ms for the background video and 3030 ms for the music; both
        // are keyed by file uri.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(File(dir, "melody.mp3"))), METADATA_KEY_DURATION, "3030")
        // Every MediaPlayer reports a 3030 ms duration, so the picker and the cut sheet can play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3030, 0) }
        val music = File(dir, "melody.mp3")

        val list = openAudioPicker(activity)
        // The device's one music album is Tunes, after the "All" entry.
        assertEquals(listOf("All", "Tunes"), albums(DialogAudioPickerBinding.bind(AppRun.currentFragment(activity)!!.requireView()).albums))
        // Row 0 is the default entry with no music, and the device file comes after it.
        assertEquals(listOf(app.getString(R.string.default_label), "melody.mp3"), (0 until 2).map { ItemAudioBinding.bind(item(list, it)).name.text })
        // Tapping a row selects it and plays it; its use button is checked after a short wait.
        item(list, 1).performClick()
        AppRun.waitUntil(300) { false }
        ItemAudioBinding.bind(item(list, 1)).btnUse.apply { assertTrue(isVisible) }.performClick()
        // Using the audio copies it into the template folder and opens the cut sheet.
        val cut = DialogAudioCutBinding.bind(waitFor<AudioCutDialog>(activity).requireView())
        assertTrue(music.readBytes().contentEquals(File(device, "Music/Tunes/melody.mp3").readBytes()))
        // 3 dp a second: 3 s of music, a 2 s window; scrolled by 3 of its 9 px, the cut starts at 1 s.
        assertTrue(AppRun.waitUntil { cut.waveform.width == 9 })
        // 3 px at 3 px a second moves the start to 1 s, which shows as 0:01.
        cut.scroll.scrollTo(3, 0)
        assertEquals("0:01", cut.currentOffset.text.toString())
        // Leaving the app and coming back plays the music again, from the chosen offset.
        main.pause().resume()
        // After the app is paused and resumed, the cut sheet's own player is playing again.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(cutPlayer(activity)).state)
        assertEquals("0:01", cut.currentOffset.text.toString())
        // Later checks look only at the commands run after this count.
        var before = FFmpeg.commands.size
        cut.toolbar.toolbar.menu.performIdentifierAction(R.id.cut, 0)
        rendered(activity, before)
        // In ffmpeg, -ss before the second -i seeks the music to 1 s. The video stream is copied,
        // -shortest ends at the shorter stream and -y overwrites output.mp4.
        val mux = listOf("-i", "$dir/temp.mp4", "-ss", "1", "-i", music.path, "-c:v", "copy", "-map", "0:v:0", "-map", "1:0", "-shortest", "-y", "$dir/output.mp4")
        assertEquals(mux, FFmpeg.commands.last())
        // probe runs the host's ffprobe, so a video stream and an audio stream mean the music was
        // muxed in.
        assertEquals(listOf("video", "audio"), probe(File(dir, "output.mp4")))

        // A later render (a slot's crop) keeps the cut music.
        tapSlot(activity, 1, R.id.crop)
        crop(activity)
        // A crop's render ends with the same mux again, so the chosen cut is kept.
        assertEquals(mux, FFmpeg.commands.last())

        // Default: no music; the render is copied without a mux.
        before = FFmpeg.commands.size
        // Row 0 is the default entry, which removes the music.
        item(openAudioPicker(activity), 0).performClick()
        rendered(activity, before)
        // Exactly one command: the render is copied as it is, with no mux.
        assertEquals(1, FFmpeg.commands.size - before)
        assertEquals(listOf("video"), probe(File(dir, "output.mp4")))
    }

    @Test
    fun j12SaveInsertsTheVideoIntoTheMediaStoreAndSharesIt() {
        val (activity, dir) = toEditor()
        // Remove watermark opens the paywall; closing it comes back.
        binding(activity).btnPremium.performClick()
        // Closing the paywall should return to the editor, which the next line waits for.
        waitFor<PremiumFragment>(activity).requireView().findViewById<View>(R.id.btnClose)!!.performClick()
        waitFor<VideoEditorFragment>(activity)

        // A free user saves the watermarked render.
        AppRun.premiumManager.hasPremium = false
        // With a free user, Save is expected to keep the watermark.
        binding(activity).actions.btnSave.performClick()
        // The render's native ad view takes its default style.
        assertEquals(LinearLayout.VERTICAL, DialogVideoProcessBinding.bind(waitFor<VideoProcessDialog>(activity).requireView()).nativeAd.orientation)
        // Up to 60 s for the process dialog to render and save and for Share to open.
        val share = waitFor<ShareFragment>(activity, 60_000)
        assertEquals(app.getString(R.string.saved), ShadowToast.getTextOfLatestToast())
        // The last render overlays the template's watermark.png.
        assertTrue("$dir/watermark.png" in FFmpeg.commands.last())
        val uri = share.requireArguments().getParcelable<Uri>("uri")!!
        // single() fails unless the save wrote exactly one file into Movies.
        val saved = File(device, "Movies").listFiles()!!.single()
        // The saved name is the template's name, an underscore, digits and .mp4.
        assertTrue(saved.name.matches(Regex("Sunny Day_\\d+\\.mp4")))
        // The file saved is the watermarked render, byte for byte.
        assertTrue(File(dir, "output_watermarked.mp4").readBytes().contentEquals(saved.readBytes()))
        // Reads back every video row as an id and display name pair.
        val videos = app.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME), null, null, null)!!
            .use { generateSequence { if (it.moveToNext()) "${it.getLong(0)}" to it.getString(1) else null }.toList() }
        // The media store holds exactly one video, and its id ends the uri that Share got.
        assertEquals(listOf(uri.lastPathSegment to saved.name), videos)
        val shareView = FragmentShareBinding.bind(share.requireView())
        // Share's player must reach READY with the saved video.
        assertTrue(AppRun.waitUntil { shareView.player.player!!.playbackState == Player.STATE_READY })

        // WhatsApp is installed and takes the video; TikTok is not: a toast names it.
        shadowOf(app).checkActivities(true)
        val whatsApp = ComponentName("com.whatsapp", "com.whatsapp.ShareActivity")
        with(shadowOf(app.packageManager)) {
            installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
            addActivityIfNotPresent(whatsApp)
            addIntentFilterForActivity(whatsApp, IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("video/*") })
        }
        shareView.btnWhatsApp.performClick()
        val sent = shadowOf(activity).nextStartedActivity
        // The share intent names its package and type, and its stream is the saved uri.
        assertEquals(listOf(Intent.ACTION_SEND, "com.whatsapp", "video/*"), listOf(sent.action, sent.`package`, sent.type))
        assertEquals(uri, sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // No activity is installed for this target, so the app shows the not-found toast with the
        // app's name.
        shareView.btnTikTok.performClick()
        assertEquals(app.getString(R.string.share_activity_not_found_placeholder, app.getString(R.string.tiktok)), ShadowToast.getTextOfLatestToast())
        // Nothing was started for the missing target.
        assertNull(shadowOf(activity).nextStartedActivity)

        // Close: the interstitial, then Home.
        val shows = adShows()
        // Close is expected to show one interstitial, counted by ADS_SHOW events, before Home
        // shows.
        shareView.btnClose.performClick()
        waitFor<HomeFragment>(activity)
        assertEquals(shows + 1, adShows())
    }

    @Test
    fun j13BackAsksAndCloseGoesHomeAfterTheInterstitial() {
        val (activity, _) = toEditor()
        // A free user, as in the save test.
        AppRun.premiumManager.hasPremium = false
        binding(activity).actions.btnBack.performClick()
        // A condition that never holds makes this a fixed 300 ms pause, so the dialog can show.
        AppRun.waitUntil(300) { false }
        val asked = ShadowDialog.getLatestDialog()
        assertTrue(asked.isShowing)
        // Cancel closes the dialog and leaves the editor as it was.
        asked.findViewById<View>(R.id.btnCancel)!!.performClick()
        AppRun.waitUntil(300) { false }
        assertFalse(asked.isShowing)
        assertTrue(AppRun.currentFragment(activity) is VideoEditorFragment)

        // The system back asks too; Close shows the interstitial, then Home.
        val shows = adShows()
        // The system back goes through the activity's dispatcher, as a device back press would.
        activity.onBackPressedDispatcher.onBackPressed()
        AppRun.waitUntil(300) { false }
        val again = ShadowDialog.getLatestDialog()
        // !== checks that a second dialog was built, not the cancelled one shown again.
        assertTrue(again !== asked && again.isShowing)
        // Close is expected to show one interstitial and then go to Home.
        again.findViewById<View>(R.id.btnClose)!!.performClick()
        waitFor<HomeFragment>(activity)
        assertEquals(shows + 1, adShows())
    }

    // ---- the rules the jobs rest on ----

    @Test
    fun audioTappedBeforeAnyAlbumPlaysAndLoadFailuresShow() {
        // No album chosen yet: a tapped audio plays.
        val audios = koin.get<AudioPickerViewModel> { parametersOf(createTempDir("audio").path, "audio") }
        // The view model loads the device's audio list, which must succeed first.
        assertTrue(AppRun.waitUntil { audios.uiState.value.audiosState is AudioPickerContract.AudiosState.Success })
        // single() needs exactly one audio on the device; it is used again below.
        val melody = (audios.uiState.value.audiosState as AudioPickerContract.AudiosState.Success).audios.single()
        audios.setEvent(AudioPickerContract.Event.OnAudioSelected(melody))
        // Plays even though no album event was sent.
        assertTrue(AppRun.waitUntil(2_000) { audios.uiState.value.playAudioState is AudioPickerContract.PlayAudioState.Play })

        // The cut's audio cannot be read: Cut waits for it and the sheet stays.
        val (activity, dir) = toEditor()
        // Opens the cut sheet directly, with a 2000 ms video and an audio path that does not
        // exist.
        navController(activity).navigate(R.id.audio_cut_dialog, AudioCutDialogArgs(2000, File(dir, "gone.mp3").path, "audio").toBundle())
        val cut = DialogAudioCutBinding.bind(waitFor<AudioCutDialog>(activity).requireView())
        AppRun.waitUntil(300) { false }
        // The pauses before and after let the sheet try to load the file and react to Cut.
        cut.toolbar.toolbar.menu.performIdentifierAction(R.id.cut, 0)
        AppRun.waitUntil(300) { false }
        // The sheet is still current: Cut did nothing without readable audio.
        assertTrue(AppRun.currentFragment(activity) is AudioCutDialog)
        navController(activity).popBackStack()
        waitFor<VideoEditorFragment>(activity)

        // The device cannot read its one audio file: the list shows the error and stops loading.
        val uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, melody.id)
        // From now on, reading the metadata of that one media store audio throws
        // IllegalArgumentException with "unreadable".
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(app, uri), IllegalArgumentException("unreadable"))
        binding(activity).actions.btnMusic.performClick()
        val picker = DialogAudioPickerBinding.bind(waitFor<AudioPickerDialog>(activity).requireView())
        // The exception's message reaches a toast.
        assertTrue(AppRun.waitUntil { ShadowToast.getTextOfLatestToast()?.contains("unreadable") == true })
        // The progress bar is hidden once loading fails.
        assertFalse(picker.progress.isVisible)
    }

    @Test
    fun cropAspectFollowsTheSlotShapeAndTheCropIsSizedToTheSlot() {
        val dir = createTempDir("crop")
        // Two slots: a 320 by 180 image and a 90 by 160 image.
        File(dir, "python.json").writeText("""{"images": [{"name": "wide.jpg", "w": 320, "h": 180}, {"name": "tall.jpg", "w": 90, "h": 160}]}""")
        val editor = koin.get<VideoEditorViewModel> { parametersOf(dir.path) }
        editor.setEvent(VideoEditorContract.Event.LoadPhotosTemplates)
        assertTrue(AppRun.waitUntil { editor.uiState.value.photoTemplateEditorState is VideoEditorContract.PhotoTemplateEditorState.Success })
        val slots = (editor.uiState.value.photoTemplateEditorState as VideoEditorContract.PhotoTemplateEditorState.Success).photosTemplates
        // Each CropImage event should set a navigate state; its arguments are read after a 200 ms
        // wait.
        val crops = slots.map { slot ->
            editor.setEvent(VideoEditorContract.Event.CropImage(slot))
            AppRun.waitUntil(200) { false }
            (editor.uiState.value.navigateState as NavigateState.Navigate).direction.arguments
                .let { listOf(it.getString("imagePath"), it.getString("targetImagePath"), it.getInt("aspectRatioX"), it.getInt("aspectRatioY")) }
        }
        // 320 by 180 divided by 20 gives 16 by 9; the crop reads the original_ copy and writes to
        // the slot file.
        assertEquals(listOf("$dir/original_wide.jpg", "$dir/wide.jpg", 16, 9), crops[0])
        // 90 by 160 divided by 10 gives 9 by 16.
        assertEquals(listOf("$dir/original_tall.jpg", "$dir/tall.jpg", 9, 16), crops[1])

        // The cropped bitmap is written to the slot at the slot's size; a target that is no slot keeps the crop's size.
        listOf("wide.jpg" to listOf(320, 180), "other.jpg" to listOf(160, 90)).forEach { (name, expected) ->
            val crop = koin.get<CropViewModel> { parametersOf("$dir/original_wide.jpg", "$dir/$name", "cropper", 16, 9) }
            // The 160 by 90 halves bitmap is already 16 by 9, so the crop is the whole bitmap.
            crop.setEvent(CropContract.Event.StartCrop(halves()))
            assertTrue(AppRun.waitUntil { crop.uiState.value.setResultState is CropContract.SetResultState.SetResult })
            val result = crop.uiState.value.setResultState as CropContract.SetResultState.SetResult
            // The result carries the request key given to the view model and success=true.
            assertEquals("cropper" to true, result.requestKey to result.result.getBoolean("success"))
            // wide.jpg is scaled up to its slot size of 320 by 180, and other.jpg keeps 160 by 90.
            assertEquals(expected, size(File(dir, name)))
        }
    }

    @Test
    fun savingUsesTheWatermarkedRenderOnlyForAFreeUserAndReportsAFailure() {
        val dir = createTempDir("beach")
        // The two renders differ only in their text, so the saved content shows which one was
        // used.
        File(dir, "output.mp4").writeText("plain")
        File(dir, "output_watermarked.mp4").writeText("marked")
        // Each pair runs with a new view model: a free user first, then a premium one.
        listOf(false to "marked", true to "plain").forEach { (premium, content) ->
            AppRun.premiumManager.hasPremium = premium
            val editor = koin.get<VideoEditorViewModel> { parametersOf(dir.path) }
            editor.setEvent(VideoEditorContract.Event.SaveVideo)
            AppRun.waitUntil(200) { false }
            val args = (editor.uiState.value.navigateState as NavigateState.Navigate).direction.arguments
            // The process dialog is asked for a watermark only when the user has no premium, under
            // the process_saving key.
            assertEquals(!premium to "process_saving", args.getBoolean("hasWatermark") to args.getString("requestKey"))
            // Plays the part of the process dialog reporting success.
            editor.setEvent(VideoEditorContract.Event.OnFragmentResult("process_saving", bundleOf("success" to true)))
            assertTrue(AppRun.waitUntil { editor.uiState.value.videoSaveState is VideoEditorContract.VideoSaveState.Success })
            val uri = (editor.uiState.value.videoSaveState as VideoEditorContract.VideoSaveState.Success).uri
            // The saved media store entry holds the expected render's content.
            assertEquals(content, app.contentResolver.openInputStream(uri)!!.use { it.reader().readText() })
        }
        // No render to save: an error with the message, and Save again as its retry.
        File(dir, "output.mp4").delete()
        // A new view model, built after output.mp4 was deleted.
        val editor = koin.get<VideoEditorViewModel> { parametersOf(dir.path) }
        editor.setEvent(VideoEditorContract.Event.OnFragmentResult("process_saving", bundleOf("success" to true)))
        assertTrue(AppRun.waitUntil { editor.uiState.value.videoSaveState is VideoEditorContract.VideoSaveState.Error })
        val error = editor.uiState.value.videoSaveState as VideoEditorContract.VideoSaveState.Error
        // The error message names the missing output.mp4.
        assertTrue(error.message.asString(app.resources).contains("output.mp4"))
        // Retrying sends SaveVideo again.
        assertEquals(VideoEditorContract.Event.SaveVideo, error.retryEvent)
    }

    // ---- helpers ----

    /** A premium user from the launcher to Home, Use template, one photo picked, and the editor. */
    private fun toEditor(): Pair<MainActivity, File> {
        // Premium is set before launch, so the launch runs for a premium user.
        AppRun.premiumManager.hasPremium = true
        // Kept in main for the tests that pause and resume the activity.
        main = AppRun.launch()
        val activity = main.get()
        lateinit var home: HomeFragment
        // Polls for up to 30 s. If the start paywall shows, it is closed, and the wait ends once
        // Home is current with its use button visible.
        check(AppRun.waitUntil(30_000) {
            val current = AppRun.currentFragment(activity)
            if (current is PremiumFragment) current.view?.findViewById<View>(R.id.btnClose)?.performClick()
            // Home is not there yet: this poll fails and the next one tries again.
            home = AppRun.home(activity) ?: return@waitUntil false
            current is HomeFragment && FragmentHomeBinding.bind(home.requireView()).btnUse.isVisible
        })
        FragmentHomeBinding.bind(home.requireView()).btnUse.performClick()
        val picker = FragmentPhotoPickerBinding.bind(waitFor<PhotoPickerFragment>(activity).requireView())
        // The device's three photos must be listed before the first one is tapped.
        check(AppRun.waitUntil { picker.list.adapter?.itemCount == 3 })
        item(picker.list, 0).performClick()
        picker.btnContinue.performClick()
        // Up to 60 s, since the editor opens only after the picked photo has gone through.
        val editor = waitFor<VideoEditorFragment>(activity, 60_000)
        // This template has two slots, and the tests use positions 0 and 1.
        check(AppRun.waitUntil { binding(activity).templateList.adapter?.itemCount == 2 })
        // The editor's templatePath argument gives the template folder that the tests read and
        // write.
        return activity to File(editor.requireArguments().getString("templatePath")!!)
    }

    private inline fun <reified T> waitFor(activity: MainActivity, timeoutMs: Long = 30_000): T {
        // When the wait fails, the message names the fragment that was found instead.
        check(AppRun.waitUntil(timeoutMs) { AppRun.currentFragment(activity) is T }) { "not ${T::class.simpleName}: ${AppRun.currentFragment(activity)}" }
        // Read again after the wait, so the cast sees the fragment that matched.
        return AppRun.currentFragment(activity) as T
    }

    /**
     * Binds the current fragment's view on each call; it throws if the editor is not current.
     */
    private fun binding(activity: MainActivity) =
        FragmentVideoEditorBinding.bind((AppRun.currentFragment(activity) as VideoEditorFragment).requireView())

    private fun item(list: RecyclerView, position: Int): View {
        // RecyclerView creates holders only for positions it has laid out, so the list scrolls
        // first and then waits for the holder.
        list.scrollToPosition(position)
        lateinit var view: View
        check(AppRun.waitUntil { list.findViewHolderForAdapterPosition(position)?.itemView?.also { view = it } != null })
        return view
    }

    /** Taps the editor's slot [position], then the row [id] of its popup menu. */
    private fun tapSlot(activity: MainActivity, position: Int, id: Int) {
        // Tapping a slot opens its popup menu in a window of its own.
        item(binding(activity).templateList, position).performClick()
        AppRun.waitUntil(200) { false }
        // Searches the windows newest first for the first ListView, which is the popup's list.
        val list = WindowManagerGlobal.getInstance().windowViews.reversed().firstNotNullOf { find(it, ListView::class.java) }
        // Picks the row whose MenuItem has the given id, so the test does not depend on row order.
        val row = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == id }
        list.performItemClick(list.getChildAt(row), row, list.adapter.getItemId(row))
        // Leaves 300 ms for whatever the row opens.
        AppRun.waitUntil(300) { false }
    }

    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        // Depth-first: it returns the first match under the first child that has one.
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    /** In the crop screen: the toolbar actions [menu], Crop, then the re-render back in the editor. */
    private fun crop(activity: MainActivity, vararg menu: Int) {
        val crop = FragmentCropBinding.bind(waitFor<CropFragment>(activity).requireView())
        // The crop view has loaded its image once wholeImageRect is set.
        check(AppRun.waitUntil { crop.cropImageView.wholeImageRect != null })
        // Every slot cropped here is 9 by 16, and the ratio is fixed.
        assertEquals(9 to 16, crop.cropImageView.aspectRatio.let { it.first to it.second })
        assertTrue(crop.cropImageView.isFixAspectRatio)
        // Toolbar actions run in the order given, such as a rotation and then a flip.
        menu.forEach { crop.toolbar.toolbar.menu.performIdentifierAction(it, 0) }
        // Counted before Crop, so rendered sees only the render that follows.
        val before = FFmpeg.commands.size
        crop.btnCrop.performClick()
        rendered(activity, before)
    }

    private fun openAudioPicker(activity: MainActivity): RecyclerView {
        binding(activity).actions.btnMusic.performClick()
        val list = DialogAudioPickerBinding.bind(waitFor<AudioPickerDialog>(activity).requireView()).list
        // Two rows: the default entry and the device's one music file.
        check(AppRun.waitUntil { list.adapter?.itemCount == 2 })
        return list
    }

    /** Waits for a render after [before] ffmpeg runs and the editor's reloaded preview. */
    private fun rendered(activity: MainActivity, before: Int) {
        // Done once a new command has run and the editor is back with its player READY, within 60
        // s.
        check(AppRun.waitUntil(60_000) {
            // The view check comes first, so binding is called only when the editor has a view.
            FFmpeg.commands.size > before && (AppRun.currentFragment(activity) as? VideoEditorFragment)?.view?.let { binding(activity).player.player?.playbackState == Player.STATE_READY } == true
        }) { "no render: ${AppRun.currentFragment(activity)}" }
        // A last 300 ms pause after the render.
        AppRun.waitUntil(300) { false }
    }

    private fun navController(activity: MainActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    /** The audio cut sheet's player. */
    private fun cutPlayer(activity: MainActivity): MediaPlayer {
        // Reads the sheet's private controller field by reflection, then that object's private
        // mediaPlayer field.
        val controller = AudioCutDialog::class.java.getDeclaredField("controller").apply { isAccessible = true }.get(AppRun.currentFragment(activity))
        return controller.javaClass.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(controller) as MediaPlayer
    }

    /**
     * The spinner entries as text, in adapter order.
     */
    private fun albums(spinner: Spinner) = (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() }

    /**
     * Counts the interstitial shows logged so far; tests compare it before and after an action.
     */
    private fun adShows() = Firebase.analytics.events.count { it.first == "ADS_SHOW" }

    /** A wide photo, red left and blue right. */
    private fun halves(): Bitmap = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).apply {
        // Columns 0 to 79 are red and 80 to 159 are blue, so the bitmap splits at its middle.
        for (x in 0 until 160) for (y in 0 until 90) setPixel(x, y, if (x < 80) Color.RED else Color.BLUE)
    }

    /**
     * Width and height of the decoded file, as a two-item list.
     */
    private fun size(file: File) = BitmapFactory.decodeFile(file.path).let { listOf(it.width, it.height) }

    /** The colours at the top and the bottom of an image, each to the nearest of red and blue. */
    private fun colors(file: File) = BitmapFactory.decodeFile(file.path).let { image ->
        listOf(5, image.height - 5).map { y -> image.getPixel(image.width / 2, y).let { if (Color.red(it) > Color.blue(it)) Color.RED else Color.BLUE } }
    }

    private fun probe(file: File): List<String> {
        // ffprobe must be on the host's PATH. With these flags it prints one codec_type per
        // stream, one per line.
        val process = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "default=nw=1:nk=1", file.path).start()
        // The whole output is read first and the process is waited for after.
        return process.inputStream.bufferedReader().readText().trim().lines().also { process.waitFor() }
    }
}
