/*
 * Shows the permission prompt as a dialog and reports the outcome to whoever opened it. The
 * Continue button launches a multi-permission request for the permissions passed in the navigation
 * arguments. The system callback reduces the answer map to one boolean and hands it to
 * PermissionsViewModel as an event. The dialog collects the view model's state: the permission
 * part toggles the content's visibility, and the result part is sent back as a fragment result
 * under the caller's request key before the dialog pops itself off the back stack.
 */
package com.video.editor.vimix.ui.features.permission

import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.video.editor.vimix.R
import com.video.editor.vimix.databinding.DialogPermissionsBinding
import kotlinx.coroutines.flow.collect
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class PermissionsDialog : DialogFragment(R.layout.dialog_permissions) {

    private val binding: DialogPermissionsBinding by viewBinding(CreateMethod.BIND)

    private val args: PermissionsDialogArgs by navArgs()

    private val viewModel: PermissionsViewModel by viewModel {
        // Arguments are passed in the order of the PermissionsViewModel constructor: permissions
        // first, then the request key.
        parametersOf(args.requiredPermissions, args.requestKey)
    }

    private lateinit var requestPermissionLauncher: ActivityResultLauncher<Array<String>>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupListeners()
        setupPermissionResult()
        setupObservers()
    }

    private fun setupPermissionResult() {
        requestPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissionsMap ->

            val isGranted = !permissionsMap.containsValue(false)

            binding.btnContinue.isEnabled = true

            viewModel.setEvent(
                PermissionsContract.Event.PermissionsGranted(isGranted)
            )
        }
    }

    private fun setupListeners() {
        binding.btnContinue.setOnClickListener {

            // Stays disabled until the permission callback re-enables it, so repeated taps cannot
            // launch overlapping requests.
            binding.btnContinue.isEnabled = false

            requestPermissionLauncher.launch(
                args.requiredPermissions
            )
        }
    }

    private fun setupObservers() {
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            viewModel.uiState.collect { state ->
                handleState(state)
            }
        }
    }

    private fun handleState(state: PermissionsContract.State) {

        when (state.permissionsState) {

            is PermissionsContract.PermissionsState.Required -> {

                binding.root.isVisible = true
            }

            is PermissionsContract.PermissionsState.Granted -> {
                binding.root.isVisible = false
            }

            else -> Unit
        }

        when (state.setResultState) {

            is PermissionsContract.SetResultState.SetResult -> {

                // The result is set before popping so that the caller's listener for this request
                // key receives it.
                setFragmentResult(
                    requestKey = state.setResultState.requestKey,
                    result = state.setResultState.result
                )

                findNavController().popBackStack()
            }

            else -> Unit
        }
    }
}
