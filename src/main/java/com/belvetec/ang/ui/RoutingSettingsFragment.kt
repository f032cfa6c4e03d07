/*
 * Edits one stored routing rule text in a plain EditText. onCreateView reads the text from the
 * SETTING store under the key held in the fragment's arguments, and onPause writes the field back.
 * The key must be set through newInstance before the view is created, or requireArguments throws.
 */
package com.belvetec.ang.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.tencent.mmkv.MMKV

/**
 * The routing rules stored under one settings key, shown in an editable field and stored again
 * when the screen pauses.
 */
class RoutingSettingsFragment : Fragment() {
    private val settingsStorage by lazy { MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE) }
    /**
     * Read on each use; a key missing from the arguments throws NullPointerException.
     */
    private val key get() = requireArguments().getString(ARG_ROUTING_KEY)!!
    private lateinit var rules: EditText

    /**
     * Called on an instance, as in RoutingSettingsFragment().newInstance(key), and returns that
     * same fragment.
     */
    fun newInstance(key: String) = apply {
        arguments = Bundle().apply { putString(ARG_ROUTING_KEY, key) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rules = EditText(requireContext()).apply {
            gravity = Gravity.TOP
            // A missing value decodes to null, which setText shows as an empty field.
            setText(settingsStorage.decodeString(key))
        }
        return rules
    }

    override fun onPause() {
        super.onPause()
        // Writes on every pause, so an empty field stores an empty string rather than removing the
        // key.
        settingsStorage.encode(key, rules.text.toString())
    }

    companion object {
        private const val ARG_ROUTING_KEY = "routing_key"
    }
}
