/*
 * Shows the app version and, when the update row is tapped, checks for a newer release and reports
 * the result in a toast. The check runs in lifecycleScope, so it is cancelled when the activity is
 * destroyed.
 */
package com.belvetec.ang.ui

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.belvetec.ang.R
import com.belvetec.ang.cloud.UpdateManager
import com.belvetec.ang.cloud.Util
import com.belvetec.ang.databinding.ActivityAboutBinding
import com.belvetec.ang.extension.toast
import kotlinx.coroutines.launch

class AboutActivity : BaseActivity() {
    private val binding by lazy { ActivityAboutBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        title = getString(R.string.title_about)

        binding.tvVersion.text = Util.versionText()
        binding.layoutCheckUpdate.setOnClickListener {
            lifecycleScope.launch {
                val release = UpdateManager.checkLatestRelease()
                // A failed check also returns foundNew as false, so it shows the already-latest
                // message.
                if (release.foundNew) {
                    toast(getString(R.string.update_new_version_found, release.remoteVersion))
                } else {
                    toast(getString(R.string.update_already_latest_version))
                }
            }
        }
    }
}
