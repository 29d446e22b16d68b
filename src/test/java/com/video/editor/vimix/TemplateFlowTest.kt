/*
 * Drives a template from Home's Use button to the video editor, with real work underneath:
 * ContentServer serves the zip, MediaStoreProvider supplies photos from target/device-storage, and
 * ffmpeg and ffprobe run as external processes. The first three tests go through the running app
 * via toPicker. The later tests mostly build DownloadViewModel, PhotoPickerViewModel or
 * VideoProcessViewModel straight from the Koin graph with parametersOf and send them events.
 * Results are checked on files in the template folder (cropped images, copied originals, outputs),
 * on the argument lists recorded in FFmpeg.commands, and with probe for sizes, durations and
 * streams. toPicker also sets main, which the rotation test uses to change configuration.
 */
package com.video.editor.vimix

import android.Manifest
import android.content.res.Configuration
import android.net.Uri
import android.view.View
import androidx.core.view.isVisible
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.arthenica.mobileffmpeg.FFmpeg
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.video.editor.vimix.data.model.PhotoModel
import com.video.editor.vimix.data.model.VideoModel
import com.video.editor.vimix.data.model.asString
import com.video.editor.vimix.databinding.FragmentHomeBinding
import com.video.editor.vimix.databinding.FragmentPhotoPickerBinding
import com.video.editor.vimix.databinding.FragmentVideoEditorBinding
import com.video.editor.vimix.ui.base.NavigateState
import com.video.editor.vimix.ui.features.download.DownloadContract
import com.video.editor.vimix.ui.features.download.DownloadViewModel
import com.video.editor.vimix.ui.features.editor.VideoEditorFragment
import com.video.editor.vimix.ui.features.home.HomeFragment
import com.video.editor.vimix.ui.features.main.MainActivity
import com.video.editor.vimix.ui.features.photopicker.PhotoPickerContract
import com.video.editor.vimix.ui.features.photopicker.PhotoPickerFragment
import com.video.editor.vimix.ui.features.photopicker.PhotoPickerViewModel
import com.video.editor.vimix.ui.features.photopicker.PhotoPreviewAdapter
import com.video.editor.vimix.ui.features.photopicker.PhotoTemplateAdapter
import com.video.editor.vimix.ui.features.premium.PremiumFragment
import com.video.editor.vimix.ui.features.process.VideoProcessContract
import com.video.editor.vimix.ui.features.process.VideoProcessViewModel
import com.video.editor.vimix.utils.AdsManager
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowToast
import stubs.device.MediaStoreProvider
import stubs.server.ContentServer

/** J7-J9: from Home's Use template through download, photo slots and ffmpeg to the editor. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TemplateFlowTest {
    /**
     * These are getters, so each access reads the current test's application and Koin context
     * rather than a value held from construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val koin get() = GlobalContext.get()
    /**
     * The folder holding the device's media, registered in setUp; tests read picked photos back
     * from it to compare them byte for byte.
     */
    private val device = File("target/device-storage")
    /**
     * The app's raw resources, read to check the watermark files copied into a template folder.
     */
    private val res = File("src/main/res/raw")
    /**
     * Set only by toPicker, so only tests that call toPicker may read it.
     */
    private lateinit var main: ActivityController<MainActivity>
    /**
     * True while a live descendant process of this JVM runs a command ending in ffmpeg; tests use
     * it to see that a render is under way and, after a cancel, that it has ended.
     */
    private val ffmpegRunning = { ProcessHandle.current().descendants().anyMatch { it.isAlive && it.info().command().orElse("").endsWith("ffmpeg") } }

    @Before
    fun setUp() {
        AppRun.startServer()
        // Each test registers the media under device, and several compare their results against
        // those files.
        MediaStoreProvider.register(device)
        // The run grants storage as the device would.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // FFmpeg.commands is not reset between tests, so it is emptied here to hold only this
        // test's runs.
        FFmpeg.commands.clear()
    }

    @After
    fun tearDown() {
        // Removes the remote-config file property that the render-command test sets, so it does
        // not carry into later tests.
        System.clearProperty("firebase.remoteconfig.file")
    }

    // ---- the jobs, through the running app ----

    @Test
    fun j7UseTemplateDownloadsAndUnzipsTheTemplateToThePicker() {
        // The title of the current template names its unzipped folder in externalCacheDir.
        val (_, picker, title) = toPicker()
        val path = File(picker.requireArguments().getString("templatePath")!!)
        assertEquals(File(app.externalCacheDir, title), path)
        // python.json and background.mp4 come out of the zip, so their presence shows the unzip
        // ran.
        assertTrue(File(path, "python.json").isFile && File(path, "background.mp4").isFile)
        // Request lines are recorded as the method, then the host and path without the scheme.
        assertTrue(ContentServer.requests.contains("GET media.example/templates/sunny-day.zip"))
    }

    @Test
    fun j8DevicePhotosFillTheSlotsAndAreCroppedToTheirSizes() {
        val (activity, picker) = toPicker()
        val path = picker.requireArguments().getString("templatePath")!!
        val binding = FragmentPhotoPickerBinding.bind(picker.requireView())
        // Waits for three device photos in the grid and two slots from the template's python.json.
        assertTrue(AppRun.waitUntil { binding.list.adapter!!.itemCount == 3 && binding.templateList.adapter!!.itemCount == 2 })
        // Album names come from the adapter's items via toString; All comes first and the two
        // media folders follow in any order.
        val albums = binding.albums.adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }
        assertEquals("All", albums.first())
        assertEquals(setOf("Camera", "Holidays"), albums.drop(1).toSet())
        val seen = mutableListOf<Int>()
        // Every destination is recorded, so the later check passes even if the dialog has closed
        // again before the poll looks.
        navController(activity).addOnDestinationChangedListener { _, destination, _ -> seen += destination.id }

        tick(binding, "beach.jpg")
        tick(binding, "mountain.jpg")
        val slots = (binding.templateList.adapter as PhotoTemplateAdapter).items
        assertEquals(listOf("beach.jpg", "mountain.jpg"), slots.map { it.photoModel?.name })
        // A third tick when both slots are full shows the maximum-picked toast instead of filling
        // a slot.
        tick(binding, "garden.jpg")
        assertEquals(app.getString(R.string.maximum_photo_picked), ShadowToast.getTextOfLatestToast())

        binding.btnContinue.performClick()
        // The process dialog opening shows that Continue started processing.
        assertTrue(AppRun.waitUntil(30_000) { R.id.video_process_dialog in seen })
        // Each cropped image has its slot's 280x280 size.
        assertEquals(listOf("280", "280"), probe(File(path, "image1.jpg"), "stream=width,height").lines())
        assertEquals(listOf("280", "280"), probe(File(path, "image2.jpg"), "stream=width,height").lines())
        // original_image1.jpg is a byte-for-byte copy of the first pick and original_image2.jpg of
        // the second, so slot order follows tick order.
        assertTrue(File(device, "DCIM/Camera/beach.jpg").readBytes().contentEquals(File(path, "original_image1.jpg").readBytes()))
        assertTrue(File(device, "Pictures/Holidays/mountain.jpg").readBytes().contentEquals(File(path, "original_image2.jpg").readBytes()))
    }

    @Test
    fun j9RenderOpensTheEditorWithTheRenderedOutput() {
        val (activity, picker) = toPicker()
        val path = picker.requireArguments().getString("templatePath")!!
        val binding = FragmentPhotoPickerBinding.bind(picker.requireView())
        assertTrue(AppRun.waitUntil { binding.list.adapter!!.itemCount == 3 })
        // One pick is enough to continue, and processing then runs on into the editor.
        tick(binding, "garden.jpg")
        binding.btnContinue.performClick()
        // Processing includes a real ffmpeg render, hence the 60 s wait.
        assertTrue(AppRun.waitUntil(60_000) { AppRun.currentFragment(activity) is VideoEditorFragment })
        val output = File(path, "output.mp4")
        // The template renders 2 s of video, and the 0.1 s tolerance allows for container
        // rounding.
        assertEquals(2.0, probe(output, "format=duration").toDouble(), 0.1)
        val editor = AppRun.currentFragment(activity)!!
        val player = FragmentVideoEditorBinding.bind(editor.requireView()).player.player!!
        // The editor's player is loaded with the rendered output.mp4.
        assertEquals(Uri.fromFile(output), player.currentMediaItem!!.playbackProperties!!.uri)
    }

    // ---- the rules the jobs rest on ----

    @Test
    fun aRotationWhileRenderingKeepsTheRenderGoing() {
        val (_, picker) = toPicker()
        val path = picker.requireArguments().getString("templatePath")!!
        // A 20 s render, so the rotation comes while ffmpeg runs.
        File(path, "python.json").writeText(
            File(path, "python.json").readText().replace("\"2\"", "\"20\"").replace("\"prefix\": [\"-i\"]", "\"prefix\": [\"-stream_loop\", \"-1\", \"-i\"]")
        )
        val binding = FragmentPhotoPickerBinding.bind(picker.requireView())
        assertTrue(AppRun.waitUntil { binding.list.adapter!!.itemCount == 3 })
        tick(binding, "garden.jpg")
        binding.btnContinue.performClick()
        // Waits until ffmpeg is actually running, so the rotation below lands in the middle of the
        // render.
        assertTrue(AppRun.waitUntil(30_000) { ffmpegRunning() })
        // Applies a landscape configuration to the running activity through its controller while
        // ffmpeg works.
        main.configurationChange(Configuration(app.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        // main.get() is read on each poll, because after the change the controller may hold a new
        // activity instance.
        assertTrue(AppRun.waitUntil(120_000) { AppRun.currentFragment(main.get()) is VideoEditorFragment })
        // A full 20 s output shows the render that was under way during the rotation ran to its
        // end.
        assertEquals(20.0, probe(File(path, "output.mp4"), "format=duration").toDouble(), 0.1)
    }

    @Test
    fun downloadAndUnzipErrorsRetryTheFailedStep() {
        // The File in the Koin graph is the download cache folder, where a download is saved under
        // the last segment of its URL.
        val cache = koin.get<File>()
        // Earlier requests are skipped, so asked counts only this test's requests for a path
        // suffix.
        val before = ContentServer.requests.size
        val asked = { suffix: String -> ContentServer.requests.toList().drop(before).count { it.endsWith(suffix) } }

        // The server has no such zip: the download error, and Retry downloads again.
        val gone = downloadViewModel(VideoModel(id = 901, title = "Gone", videoZip = "https://media.example/templates/gone.zip"))
        gone.setEvent(DownloadContract.Event.Download)
        // The server has no file at that path, so the download ends in an error whose message
        // includes the 404 status.
        assertTrue(AppRun.waitUntil { gone.uiState.value.downloadState is DownloadContract.DownloadState.Error })
        val downloadError = gone.uiState.value.downloadState as DownloadContract.DownloadState.Error
        assertTrue(downloadError.message.asString(app.resources).contains("404"))
        // The error carries its own retry event; sending it downloads again, which shows up as the
        // second request.
        gone.setEvent(downloadError.retryEvent!!)
        assertTrue(AppRun.waitUntil { asked("/templates/gone.zip") == 2 })
        // The zip is still missing, so the retry ends in the same error.
        assertTrue(AppRun.waitUntil { gone.uiState.value.downloadState is DownloadContract.DownloadState.Error })

        // The download is no zip: the unzip error; Retry unzips the downloaded file again.
        val broken = downloadViewModel(VideoModel(id = 902, title = "Broken", videoZip = "https://media.example/files/party/thumb.png"))
        // A PNG downloads fine but is not a zip, so only the unzip step fails.
        broken.setEvent(DownloadContract.Event.Download)
        assertTrue(AppRun.waitUntil { broken.uiState.value.unzipState is DownloadContract.UnzipState.Error })
        val zip = File(cache, "thumb.png")
        // The downloaded file is overwritten with a real zip holding Broken/python.json, so the
        // retry has something valid to unzip.
        ZipOutputStream(zip.outputStream()).use { it.putNextEntry(ZipEntry("Broken/python.json")); it.write("{}".toByteArray()) }
        // The unzip error's retry event unzips again, from the file already in the cache.
        broken.setEvent((broken.uiState.value.unzipState as DownloadContract.UnzipState.Error).retryEvent!!)
        assertTrue(AppRun.waitUntil { broken.uiState.value.navigateState is NavigateState.Navigate })
        val direction = (broken.uiState.value.navigateState as NavigateState.Navigate).direction
        // The picker is given the folder named after the template title inside the cache.
        assertEquals(File(cache, "Broken").absolutePath, direction.arguments.getString("templatePath"))
        assertTrue(File(cache, "Broken/python.json").isFile)
        // A single request for the png shows that the retry did not download again.
        assertEquals(1, asked("/files/party/thumb.png"))
    }

    @Test
    fun ticksFillTheCheckedSlotAndContinueSpreadsThePicksCyclically() {
        // A scratch template with three slots of different sizes, so each crop can be told apart
        // by its dimensions.
        val dir = createTempDir("slots")
        File(dir, "python.json").writeText(
            """{"images": [{"name": "a.jpg", "w": 100, "h": 50, "prefix": ["-i"]}, {"name": "b.jpg", "w": 60, "h": 60, "prefix": ["-i"]},""" +
                """ {"name": "c.jpg", "w": 40, "h": 80, "prefix": ["-i"]}]}"""
        )
        // parametersOf hands the template folder to the view model's Koin definition.
        val vm = koin.get<PhotoPickerViewModel> { parametersOf(dir.path) }
        val state = { vm.uiState.value }
        vm.setEvent(PhotoPickerContract.Event.Init)
        assertTrue(AppRun.waitUntil {
            (state().photosState as? PhotoPickerContract.PhotosState.Success)?.photos?.size == 3 &&
                state().photosTemplatesState is PhotoPickerContract.PhotosTemplatesState.Success
        })
        val photos = (state().photosState as PhotoPickerContract.PhotosState.Success).photos.associateBy { it.name }
        val slots = { (state().photosTemplatesState as PhotoPickerContract.PhotosTemplatesState.Success).photosTemplates }
        // Sends a tick or an untick, then waits up to 2 s for the state to change, because the
        // view model updates asynchronously.
        val pick = { photo: PhotoModel, checked: Boolean ->
            val before = state()
            vm.setEvent(PhotoPickerContract.Event.OnPhotoCheckedChange(photo, checked))
            AppRun.waitUntil(2_000) { state() != before }
        }
        // At first, only the first slot is checked, album 0 is selected and processing cannot
        // start.
        assertEquals(listOf(true, false, false), slots().map { it.checked })
        assertEquals(0, (state().photosState as PhotoPickerContract.PhotosState.Success).selectedAlbum)
        assertFalse(state().canStartProcess)

        pick(photos.getValue("beach.jpg"), true)
        pick(photos.getValue("mountain.jpg"), true)
        assertEquals(listOf("beach.jpg", "mountain.jpg", null), slots().map { it.photoModel?.name })
        // After two ticks the check mark moves on to the next empty slot, the third.
        assertEquals(listOf(false, false, true), slots().map { it.checked })
        // Unticking empties its slot, which becomes the checked one; the next tick fills it, the
        // first empty slot as well when no slot is checked.
        pick(photos.getValue("beach.jpg"), false)
        assertEquals(listOf(null, "mountain.jpg", null), slots().map { it.photoModel?.name })
        assertEquals(listOf(true, false, false), slots().map { it.checked })
        val checked = state()
        // Unchecking the checked slot leaves no slot checked.
        vm.setEvent(PhotoPickerContract.Event.OnPhotoTemplateCheckedChange(slots()[0], false))
        assertTrue(AppRun.waitUntil(2_000) { state() != checked && slots().none { it.checked } })
        pick(photos.getValue("garden.jpg"), true)
        assertEquals(listOf("garden.jpg", "mountain.jpg", null), slots().map { it.photoModel?.name })
        assertEquals(listOf(false, false, true), slots().map { it.checked })

        // Albums: "All" first, then each folder's photos.
        val albums = (state().photosState as PhotoPickerContract.PhotosState.Success).albums.map { it.name.asString(app.resources) }
        val shown = { (state().photosState as PhotoPickerContract.PhotosState.Success).photos.map { it.name } }
        // The index is looked up in the album list itself, because the folders can follow All in
        // any order.
        vm.setEvent(PhotoPickerContract.Event.SetAlbum(albums.indexOf("Holidays")))
        assertTrue(AppRun.waitUntil(2_000) { shown() == listOf("mountain.jpg") })
        // Ticks keep the album's photos in the grid.
        pick(photos.getValue("mountain.jpg"), false)
        assertEquals(listOf("mountain.jpg"), shown())
        pick(photos.getValue("mountain.jpg"), true)
        assertEquals(listOf("mountain.jpg"), shown())

        // Two picks over three slots: garden, mountain, garden.
        vm.setEvent(PhotoPickerContract.Event.StartProcess)
        // The assertion message is the whole state, so a failure shows where StartProcess stopped.
        assertTrue("${state()}", AppRun.waitUntil { state().navigateState is NavigateState.Navigate })
        val garden = File(device, "DCIM/Camera/garden.jpg").readBytes()
        assertTrue(garden.contentEquals(File(dir, "original_a.jpg").readBytes()))
        assertTrue(File(device, "Pictures/Holidays/mountain.jpg").readBytes().contentEquals(File(dir, "original_b.jpg").readBytes()))
        // The third slot gets garden again: with two picks, slot index 2 takes pick 2 mod 2 = 0,
        // the first pick in slot order.
        assertTrue(garden.contentEquals(File(dir, "original_c.jpg").readBytes()))
        // Each cropped slot image takes the w by h from python.json: 100x50, 60x60 and 40x80.
        assertEquals(listOf("100", "50"), probe(File(dir, "a.jpg"), "stream=width,height").lines())
        assertEquals(listOf("60", "60"), probe(File(dir, "b.jpg"), "stream=width,height").lines())
        assertEquals(listOf("40", "80"), probe(File(dir, "c.jpg"), "stream=width,height").lines())
        // Both watermarks are copied from the raw resources, with watermark_on.png stored as
        // watermark.png.
        assertTrue(File(res, "watermark.gif").readBytes().contentEquals(File(dir, "watermark.gif").readBytes()))
        assertTrue(File(res, "watermark_on.png").readBytes().contentEquals(File(dir, "watermark.png").readBytes()))
        val args = (state().navigateState as NavigateState.Navigate).direction.arguments
        // Navigation passes the folder, an empty audioFile, no watermark and the request key
        // process.
        assertEquals(listOf(dir.path, "", false, "process"), listOf(args.getString("templatePath"), args.getString("audioFile"), args.getBoolean("hasWatermark"), args.getString("requestKey")))
    }

    @Test
    fun theRenderCommandComesFromPythonJsonAndTheCopyOrMuxMakesTheOutput() {
        // No music, no watermark: one ffmpeg run, temp.mp4 copied to output.mp4.
        val dir = renderDir()
        // No event is sent: creating the view model through Koin is enough for the render to run.
        val plain = processViewModel(dir, "", 0, false)
        assertTrue(AppRun.waitUntil(30_000) { plain.uiState.value.setResultState is VideoProcessContract.SetResultState.SetResult })
        // Input indices follow the -i order: 0 is image1, 1 is image2, 2 is background and 3 is
        // the watermark. image1 is overlaid at 40,180 from 0 to 1 s, image2 from 1 to 2 s, and the
        // watermark 30 px in from the bottom-right corner.
        val filter = "[2:v][0:v]overlay=x=40:y=180:enable='between(t,0,1)'[a];[a][1:v]overlay=x=40:y=180:enable='between(t,1,2)'[b];" +
            "[b][3:v]overlay=x=(main_w-overlay_w-30):y=(main_h-overlay_h-30)[out]"
        val d = dir.path
        val render = listOf(
            "-loop", "1", "-t", "2", "-i", "$d/image1.jpg", "-loop", "1", "-t", "2", "-i", "$d/image2.jpg", "-i", "$d/background.mp4",
            "-i", "$d/watermark.gif", "-filter_complex", filter, "-map", "[out]", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-t", "2",
            "-preset", "ultrafast", "-y", "$d/temp.mp4"
        )
        // With neither music nor a watermark there is exactly one ffmpeg run.
        assertEquals(listOf(render), FFmpeg.commands.toList())
        val result = plain.uiState.value.setResultState as VideoProcessContract.SetResultState.SetResult
        assertEquals("process" to true, result.requestKey to result.result.getBoolean("success"))
        // When nothing has to be muxed, output.mp4 is a byte copy of temp.mp4.
        assertTrue(File(dir, "temp.mp4").readBytes().contentEquals(File(dir, "output.mp4").readBytes()))

        // Music at 1.5 s and the watermark, for a free user: the png input, then the mux; the native
        // ad shows its button as the remote native_button says.
        val config = File(createTempDir("remote"), "remote.properties")
        // A copy of the remote config with native_button set to false, so the native ad's button
        // can be shown to follow it.
        config.writeText(File("stubs/remote-config.properties").readText().replace("native_button=true", "native_button=false"))
        // The remote config is read from the file named by this system property, which tearDown
        // clears.
        System.setProperty("firebase.remoteconfig.file", config.path)
        koin.get<FirebaseRemoteConfig>().fetchAndActivate()
        // initCallback is called after activation, so AdsManager acts on the changed values.
        koin.get<AdsManager>().initCallback()
        FFmpeg.commands.clear()
        val music = File(device, "Music/Tunes/melody.mp3")
        val marked = processViewModel(dir, music.path, 1500, true)
        assertTrue(AppRun.waitUntil(30_000) { marked.uiState.value.setResultState is VideoProcessContract.SetResultState.SetResult })
        // The first run is the same render, with watermark.png in place of watermark.gif.
        assertEquals(render.map { if (it == "$d/watermark.gif") "$d/watermark.png" else it }, FFmpeg.commands[0])
        // The 1500 ms offset becomes -ss 1, in whole seconds (1500 / 1000 = 1). The video is
        // copied, the audio taken from the music and cut to the shorter stream, into
        // output_watermarked.mp4.
        assertEquals(
            listOf("-i", "$d/temp.mp4", "-ss", "1", "-i", music.path, "-c:v", "copy", "-map", "0:v:0", "-map", "1:0", "-shortest", "-y", "$d/output_watermarked.mp4"),
            FFmpeg.commands[1]
        )
        // The muxed file has one video stream followed by one audio stream.
        assertEquals(listOf("video", "audio"), probe(File(dir, "output_watermarked.mp4"), "stream=codec_type").lines())
        assertTrue(AppRun.waitUntil { marked.uiState.value.nativeState is VideoProcessContract.NativeState.Show })
        // The Show state's button flag follows native_button=false.
        assertFalse((marked.uiState.value.nativeState as VideoProcessContract.NativeState.Show).isButtonVisible)
    }

    @Test
    fun aFailedRenderOffersRetryAndCancelStopsFfmpeg() {
        val dir = renderDir()
        val background = File(dir, "background.mp4")
        val kept = background.readBytes()
        // Without background.mp4 ffmpeg fails, which gives the generic failed message.
        background.delete()
        val vm = processViewModel(dir, "", 0, false)
        assertTrue(AppRun.waitUntil(30_000) { vm.uiState.value.processState is VideoProcessContract.ProcessState.Error })
        val error = vm.uiState.value.processState as VideoProcessContract.ProcessState.Error
        assertEquals(app.getString(R.string.failed), error.message.asString(app.resources))
        // Restoring the file before Retry lets the second run succeed.
        background.writeBytes(kept)
        vm.setEvent(error.retryEvent!!)
        assertTrue(AppRun.waitUntil(30_000) { vm.uiState.value.setResultState is VideoProcessContract.SetResultState.SetResult })
        assertTrue(File(dir, "output.mp4").isFile)

        // A ten-minute render: Cancel (ResetState) ends ffmpeg and gives no result.
        val long = renderDir()
        // Inputs get -stream_loop -1 so they last the full 600 s, and ffmpeg is still running when
        // the reset comes.
        File(long, "python.json").writeText(
            File(long, "python.json").readText().replace("\"2\"", "\"600\"").replace("\"prefix\": [\"-i\"]", "\"prefix\": [\"-stream_loop\", \"-1\", \"-i\"]")
        )
        val cancelled = processViewModel(long, "", 0, false)
        assertTrue(AppRun.waitUntil { ffmpegRunning() })
        cancelled.setEvent(VideoProcessContract.Event.ResetState)
        // ffmpeg must have exited within 5 s of the reset.
        assertTrue(AppRun.waitUntil(5_000) { !ffmpegRunning() })
        // A one-second pause gives any late result time to arrive before the check that there is
        // none.
        AppRun.waitUntil(1_000) { false }
        assertTrue(cancelled.uiState.value.setResultState is VideoProcessContract.SetResultState.Idle)
        assertFalse(File(long, "output.mp4").exists())
    }

    // ---- helpers ----

    /** A premium user (no ad gating) from the launcher to Home, Use template, and the photo picker. */
    private fun toPicker(): Triple<MainActivity, PhotoPickerFragment, String> {
        AppRun.premiumManager.hasPremium = true
        // Kept in main so a test can later drive the activity's configuration through its
        // controller.
        main = AppRun.launch()
        val activity = main.get()
        lateinit var home: HomeFragment
        check(AppRun.waitUntil(30_000) {
            val current = AppRun.currentFragment(activity)
            if (current is PremiumFragment) current.view?.findViewById<View>(R.id.btnClose)?.performClick()
            // home is assigned on every poll that finds Home, so it is set whenever the wait
            // succeeds.
            home = AppRun.home(activity) ?: return@waitUntil false
            // Home is ready once it is the current fragment and its Use button is visible.
            current is HomeFragment && FragmentHomeBinding.bind(home.requireView()).btnUse.isVisible
        }) { "Home showed no template: ${AppRun.currentFragment(activity)}" }
        // The title is read before Use is clicked, because it names the template's folder.
        val title = AppRun.homeState(home).currentVideo!!.title
        FragmentHomeBinding.bind(home.requireView()).btnUse.performClick()
        check(AppRun.waitUntil(30_000) { AppRun.currentFragment(activity) is PhotoPickerFragment }) {
            "no photo picker: ${AppRun.currentFragment(activity)}"
        }
        return Triple(activity, AppRun.currentFragment(activity) as PhotoPickerFragment, title)
    }

    private fun navController(activity: MainActivity): NavController =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    /** Taps the device photo named [name] in the picker's list. */
    private fun tick(binding: FragmentPhotoPickerBinding, name: String) {
        val position = (binding.list.adapter as PhotoPreviewAdapter).items.indexOfFirst { it.name == name }
        // RecyclerView only has holders for rows that are laid out, so the row is scrolled into
        // view and its holder is awaited.
        binding.list.scrollToPosition(position)
        lateinit var item: View
        check(AppRun.waitUntil { binding.list.findViewHolderForAdapterPosition(position)?.itemView?.also { item = it } != null })
        item.performClick()
        // A one-second pause lets the tick reach the view model and the list redraw.
        AppRun.waitUntil(1_000) { false }
    }

    private fun downloadViewModel(template: VideoModel) = koin.get<DownloadViewModel> { parametersOf(template) }

    /**
     * Each call builds a fresh view model with the given folder, audio path, offset in ms and
     * watermark flag, always under the request key process.
     */
    private fun processViewModel(dir: File, audio: String, offset: Long, watermark: Boolean) =
        koin.get<VideoProcessViewModel> { parametersOf(dir.path, audio, offset, watermark, "process") }

    /** The stand-in server's template with its two photos and the app's watermarks in place. */
    private fun renderDir(): File {
        val dir = createTempDir("render")
        File("stubs/server/templates/sunny").copyRecursively(dir, true)
        // Two solid single-frame 280x280 images, one red and one blue, give the slot images
        // without going through the picker.
        listOf("image1.jpg" to "red", "image2.jpg" to "blue").forEach { (name, color) ->
            ffmpeg("-f", "lavfi", "-i", "color=$color:s=280x280", "-frames:v", "1", File(dir, name).path)
        }
        File(res, "watermark.gif").copyTo(File(dir, "watermark.gif"))
        File(res, "watermark_on.png").copyTo(File(dir, "watermark.png"))
        return dir
    }

    /**
     * -v error limits output to errors and -y overwrites; a nonzero exit fails the check.
     */
    private fun ffmpeg(vararg args: String) =
        check(ProcessBuilder(listOf("ffmpeg", "-v", "error", "-y") + args).inheritIO().start().waitFor() == 0)

    /** What ffprobe reports of [file], e.g. "format=duration" or "stream=width,height", one value a line. */
    private fun probe(file: File, entries: String): String {
        // nw=1:nk=1 drops the section wrappers and keys, leaving bare values one per line.
        val process = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1", file.path)
            .redirectErrorStream(true).start()
        // Errors are merged into the output, which is read to the end before waitFor so that a
        // full pipe cannot stall ffprobe.
        return process.inputStream.bufferedReader().readText().trim().also { process.waitFor() }
    }
}
