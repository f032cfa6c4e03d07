/*
 * Shows the custom routing settings as three swipeable pages, one per routing preference key, with
 * tab labels taken by position from the routing_tag string array.
 */
package com.belvetec.ang.ui

import android.os.Bundle
import com.google.android.material.tabs.TabLayoutMediator
import com.belvetec.ang.R
import com.belvetec.ang.databinding.ActivityRoutingSettingsBinding

class RoutingSettingsActivity : BaseActivity() {
    private val binding by lazy { ActivityRoutingSettingsBinding.inflate(layoutInflater) }

    private val titles by lazy { resources.getStringArray(R.array.routing_tag) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        title = getString(R.string.title_pref_routing_custom)


        // Each fragment edits the preference key passed to newInstance. The list order fixes the
        // page order and therefore which title each page gets.
        val fragments = listOf(
            RoutingSettingsFragment().newInstance("pref_v2ray_routing_agent"),
            RoutingSettingsFragment().newInstance("pref_v2ray_routing_direct"),
            RoutingSettingsFragment().newInstance("pref_v2ray_routing_blocked"),
        )
        val adapter = FragmentAdapter(this, fragments)
        binding.viewpager.adapter = adapter
        // The tab position indexes titles directly, so routing_tag must hold at least three
        // entries, in the same order as the fragments.
        TabLayoutMediator(binding.tablayout, binding.viewpager) { tab, position ->
            tab.text = titles[position]
        }.attach()
    }
}
