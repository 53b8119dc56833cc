package com.bellavo.android.xamoomserviceapp.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import at.rags.morpheus.Error

import butterknife.BindView

import com.bellavo.android.xamoomcontentblocks.BellavoContentFragment
import com.bellavo.android.xamoomsdk.APIListCallback
import com.bellavo.android.xamoomsdk.EnduserApi
import com.bellavo.android.xamoomsdk.Resource.Content
import com.bellavo.android.xamoomserviceapp.R

import butterknife.ButterKnife

class ContentFragment : Fragment() {
    var content: Content? = null
    var contentTag = ""
    private var showBackButton = true

    private lateinit var enduserApi: EnduserApi
    @BindView(R.id.toolbar) @JvmField var toolbar: Toolbar? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_content, container, false)

        ButterKnife.bind(this, view)

        (activity as AppCompatActivity).apply {
            this.setSupportActionBar(toolbar)

            this.supportActionBar?.apply {
                this.setDisplayHomeAsUpEnabled(showBackButton)
                this.setDisplayShowHomeEnabled(showBackButton)
                this.setTitle("")

                // The empty title above stays only if the content has none; without content the
                // help manual title is used.
                content?.let {
                    this.setTitle(it.title)
                } ?: run {
                    this.setTitle(this@ContentFragment.resources.getString(R.string.help_manual_title))
                }
            }
        }

        return view
    }

    override fun onResume() {
        super.onResume()

        // Built on every resume, not once, so each return to the fragment makes a new client, and
        // the content block below is handed that fresh one.
        enduserApi = EnduserApi("YOUR-API-KEY", context!!, true, "12345",
                1800)

        enduserApi.apply {
            // An already set content wins over contentTag; with neither set, nothing is loaded and
            // only the title shows.
            content?.let {
                showLoadedContent(it)
            } ?: run {
                if (contentTag.isNotEmpty()) {
                    getContentsByTags(contentTag)
                }
            }
        }
    }

    fun getContentsByTags(tag: String?) {
        val tagList = mutableListOf(tag)
        enduserApi.getContentsByTags(tagList, 100, null, null,
                object: APIListCallback<List<Content>, List<Error>> {
                    override fun finished(result: List<Content>, cursor: String,
                                          hasMore: Boolean) {
                        // Once the user has left the screen there is no activity to show it in.
                        if (!isAdded) return

                        // only the first matching content is shown
                        result.firstOrNull()?.let {
                            showLoadedContent(it)
                        }
                    }

                    // Failures are dropped, so a failed tag lookup leaves the frame empty with no
                    // message.
                    override fun error(error: List<Error>) {}
                })
    }

    fun showLoadedContent(content: Content) {
        // Kept so the next resume shows it again, and its title goes to the toolbar.
        this.content = content
        (activity as AppCompatActivity).supportActionBar?.title = content.title
        BellavoContentFragment.newInstance("apikey").apply {
            this.setEnduserApi(enduserApi)
            this.setContent(content)
            this.let {
                val fragmentManager = this@ContentFragment.childFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()

                // Replacing in the child manager keeps at most one content block in the frame,
                // even when both resume and the tag callback show content. The callback may come
                // after the state was saved; the kept content is shown again on the next resume.
                fragmentTransaction.replace(R.id.fragment_frame, it).commitAllowingStateLoss()
            }
        }
    }

    /**
     * Read only in onCreateView, so it must be set before the view is created to affect the
     * toolbar.
     */
    fun setShowBackButton(showBackButton: Boolean) {
        this.showBackButton = showBackButton
    }

    companion object {
        /**
         * The contentid argument is not used; callers set content or contentTag on the returned
         * fragment.
         */
        fun newInstance(contentid: String): ContentFragment {
            return ContentFragment()
        }
    }

}
