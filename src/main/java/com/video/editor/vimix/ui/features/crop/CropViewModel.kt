/*
 * Drives the crop screen's state. GetFile gives the view the source image URI and aspect ratio,
 * and StartCrop writes the cropped bitmap to the target path on the IO dispatcher. The result
 * state goes to Loading, then either to Error with the exception text or to SetResult with
 * requestKey and a bundle whose success is true.
 */
package com.video.editor.vimix.ui.features.crop

import android.graphics.Bitmap
import android.net.Uri
import androidx.core.os.bundleOf
import androidx.lifecycle.viewModelScope
import com.video.editor.vimix.data.model.TextResource
import com.video.editor.vimix.ui.base.BaseViewModel
import com.video.editor.vimix.utils.ImageUtils
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class CropViewModel (
    private val imagePath: String,
    internal val targetImagePath: String,
    internal val requestKey: String,
    private val aspectRatioX: Int,
    private val aspectRatioY:Int
) : BaseViewModel<CropContract.Event, CropContract.State>() {

    override fun createInitialState(): CropContract.State {
        return CropContract.State(
            CropContract.CropImageState.Idle,
            CropContract.SetResultState.Idle
        )
    }

    override fun handleEvent(event: CropContract.Event) {
        when (event) {
            is CropContract.Event.StartCrop -> saveImage(event.result)
            is CropContract.Event.GetFile -> {
                // Uri.fromFile builds the URI from the path without checking that the file exists.
                val imageUri = Uri.fromFile(File(imagePath))
                setState {
                    copy(
                        cropImageState = CropContract.CropImageState.Success(
                            file = imageUri,
                            aspectRatioX = aspectRatioX,
                            aspectRatioY = aspectRatioY
                        )
                    )
                }
            }
        }
    }


    private fun saveImage(result: Bitmap) = viewModelScope.launch(Dispatchers.IO) {
        setState { copy(setResultState = CropContract.SetResultState.Loading) }
        runCatching {
            val imageFile = File(targetImagePath)
            // The result of the delete is ignored; FileOutputStream would truncate an existing
            // file anyway.
            if(imageFile.exists()) imageFile.delete()
            FileOutputStream(imageFile).use {
                // JPEG at quality 90 of 100; JPEG keeps no alpha channel.
                result.compress(Bitmap.CompressFormat.JPEG, 90, it)
                it.flush()
            }
            // Like the photo picker's copy, the crop is brought to the slot's w x h from the
            // template's python.json; a target that is no template slot is left as cropped.
            val slot = File(imageFile.parentFile, "python.json").takeIf { it.exists() }?.readText()?.let { JSONObject(it).getJSONArray("images") }
                ?.let { a -> List(a.length()) { a.getJSONObject(it) } }?.firstOrNull { it.getString("name") == imageFile.name }
            // For example, a target slot2.jpg whose python.json lists name slot2.jpg with w 600
            // and h 400 is brought to 600 x 400 in place. Malformed JSON, or an entry lacking w or
            // h, throws into onFailure.
            if (slot != null) ImageUtils.cropImageFile(imageFile, imageFile, slot.getInt("w"), slot.getInt("h"))
        }.onFailure {
            setState {
                copy(
                    setResultState = CropContract.SetResultState.Error(
                        TextResource.fromText(
                            it.toString()
                        )
                    )
                )
            }
            // Returning here stops the later SetResult from overwriting the Error state.
            return@launch
        }
        setState { copy(setResultState = CropContract.SetResultState.SetResult(requestKey, bundleOf("success" to true))) }
    }
}
