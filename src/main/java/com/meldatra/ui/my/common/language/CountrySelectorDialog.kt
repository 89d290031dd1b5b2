/*
 * Bottom sheet that lists the four supported app languages and marks the one stored in CacheUtils.
 * On confirm it stores and applies the tapped language, then recreates the activity. onViewCreated
 * builds the countries list first, then the adapter that reads it, then the buttons. Taps only
 * change countries and selectedPosition; nothing is saved until confirm. A row's list index
 * matches its AppLanguage entry index, and the display name links a row back to its enum entry.
 */
package com.meldatra.ui.my.common.language

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.meldatra.core.utils.CacheUtils
import com.meldatra.core.utils.LocaleUtils
import com.meldatra.sdk.databinding.CountrySelectorDialogBinding
import java.util.Locale

class CountrySelectorDialog : BottomSheetDialogFragment() {
    
    // 支持的语言列表
    enum class AppLanguage(
        val displayName: String,
        val lang: String, 
        val country: String
    ) {
        SIMPLIFIED("简体中文", "zh", "CN"),
        TRADITIONAL("繁體中文", "zh", "TW"),
        ENGLISH("English", "en", "US"),
        VIETNAMESE("Tiếng Việt", "vi", "VN");
        
        companion object {
            /**
             * Display names are distinct, so a row's label maps back to one entry; an unknown
             * label gives null.
             */
            fun findByDisplayName(name: String): AppLanguage? {
                return entries.find { it.displayName == name }
            }
        }
    }

    companion object

    private var _binding: CountrySelectorDialogBinding? = null
    /**
     * This is valid only between onCreateView and onDestroyView; reading it outside that span
     * throws.
     */
    private val binding get() = _binding!!
    private lateinit var adapter: CountryAdapter
    private var countries = mutableListOf<Country>()
    /**
     * A value of -1 means no row is chosen, as when no saved pair matches an entry; confirm then
     * just closes.
     */
    private var selectedPosition = -1

    /**
     * 应用语言设置
     */
    private fun applyLanguage(language: AppLanguage) {
        // 创建Locale对象
        val locale = Locale(language.lang, language.country)
        
        // 应用语言到Context
        LocaleUtils.applyLocaleToContext(requireContext().applicationContext, locale)

        // 保存用户选择
        CacheUtils.putString("language_language", language.lang)
        // Both keys are read together in initLanguageList, and a row is marked only when both
        // match. For example, zh with TW selects TRADITIONAL, not SIMPLIFIED.
        CacheUtils.putString("language_country", language.country)

        // 通知界面刷新
        activity?.recreate()
    }
    
    /**
     * 初始化语言列表
     */
    private fun initLanguageList() {
        val savedLanguage = CacheUtils.getString("language_language")
        val savedCountry = CacheUtils.getString("language_country")
        
        countries.clear()
        AppLanguage.entries.forEachIndexed { index, language ->
            val isSelected = language.lang == savedLanguage && language.country == savedCountry
            countries.add(Country(language.displayName, isSelected))
            if (isSelected) {
                selectedPosition = index
            }
        }
    }
    
    /**
     * 设置点击监听器
     */
    private fun setupClickListeners() {
        // 取消按钮
        binding.tvCancel.setOnClickListener {
            dismiss()
        }
        
        // 确定按钮
        binding.tvConfirm.setOnClickListener {
            if (selectedPosition >= 0) {
                // Rows follow AppLanguage order, so this position indexes the label the user
                // tapped.
                val selectedLanguage = countries[selectedPosition]
                val language = AppLanguage.findByDisplayName(selectedLanguage.name)
                if (language != null) {
                    applyLanguage(language)
                }
            }
            dismiss()
        }
    }

    private fun setupRecyclerView() {
        // A tap rebuilds countries with only the tapped index selected. For example, tapping 2
        // gives false, false, true, false. It then submits a new list, because ListAdapter ignores
        // a resubmitted instance of the same list.
        adapter = CountryAdapter { position, _ ->
            // 更新所有项的选中状态
            countries = countries.mapIndexed { index, item ->
                item.copy(selected = index == position)
            }.toMutableList()
            
            // 更新选中位置
            selectedPosition = position
            
            // 更新列表
            adapter.submitList(countries.map { it.copy() })
        }

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@CountrySelectorDialog.context)
            // The qualifier is needed because inside apply, adapter names the RecyclerView's own
            // property.
            adapter = this@CountrySelectorDialog.adapter
        }
        // The first list shows the saved selection, so initLanguageList must run before this.
        adapter.submitList(countries.map { it.copy() })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = CountrySelectorDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets the view tree be freed while the fragment instance lives on.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // 初始化语言列表
        initLanguageList()
        
        // 设置RecyclerView
        setupRecyclerView()
        
        // 设置点击监听
        setupClickListeners()
    }
}
