/*
 * Bottom sheet that lets the user opt a game into a live pool tier. newInstance hands it the game,
 * screen and optional listener. On view creation it fetches the activity-scoped LivePoolViewModel,
 * fills up to three tier buttons and observes the submit result. Tapping an active tier shows a
 * spinner and sends the request. When the result arrives, it follows the game, notifies the
 * listener and dismisses. A shared static flag keeps a second sheet from being shown while one is
 * already up.
 */
package com.renvanix.ui.livepool

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Screen
import com.renvanix.analytics.Track
import com.renvanix.extensions.setActiveButton
import com.renvanix.model.Game
import com.renvanix.model.Session
import com.renvanix.util.Snack
import com.renvanix.viewmodel.LivePoolViewModel
import timber.log.Timber

class LivePoolFragment : BottomSheetDialogFragment() {

    interface LivePoolListener {
        fun onSubmitPool()
    }

    /**
     * Set from newInstance, replaced in onAttach if the host itself implements the interface, and
     * cleared on detach.
     */
    private var mListener: LivePoolListener? = null
    private lateinit var model: LivePoolViewModel
    private lateinit var game: Game
    private lateinit var screen: Screen
    private lateinit var mContext: Context
    /**
     * Marks that this instance sent a request, so the observer reacts only to its own submissions.
     */
    private var isSubmitted = false;

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_live_pool, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.d("Live pool: LivePoolFragment")
        // A sheet recreated by the system has no game, so it cannot be shown again.
        if (!::game.isInitialized) {
            dismiss()
            return
        }
        // Scoped to the activity, so the model and its LiveData outlive this sheet and are shared
        // with other users in the same activity.
        model = ViewModelProvider(requireActivity()).get(LivePoolViewModel::class.java)
        setupUI()
        setObserver()
    }

    private fun setupUI() {

        // Pool index 0 fills the first button and index 1 the second. Every index from 2 upward
        // writes to the third button, so the last such entry is the one that stays.
        game.livePool?.let { livePool ->
            livePool.pools?.forEachIndexed { index, type ->
                when (index) {
                    0 -> {
                        requireView().findViewById<Button>(R.id.live_pool_1)!!.text =
                            getString(R.string.pool_value, type.value)
                        // Only active tiers lose their coming-soon label, get the active style and
                        // get a click handler. Inactive tiers stay labelled and do nothing when
                        // tapped.
                        if (type.isActive) {
                            requireView().findViewById<TextView>(R.id.tv_1_coming_soon)!!.visibility =
                                View.GONE
                            requireView().findViewById<Button>(R.id.live_pool_1)!!.setActiveButton(
                                mContext
                            )
                            requireView().findViewById<Button>(R.id.live_pool_1)!!
                                .setOnClickListener {
                                    submitPool(livePool.poolId, type.value)
                                }
                        }
                    }
                    1 -> {
                        requireView().findViewById<Button>(R.id.live_pool_2)!!.text =
                            getString(R.string.pool_value, type.value)
                        if (type.isActive) {
                            requireView().findViewById<TextView>(R.id.tv_2_coming_soon)!!.visibility =
                                View.GONE
                            requireView().findViewById<Button>(R.id.live_pool_2)!!.setActiveButton(
                                mContext
                            )
                            requireView().findViewById<Button>(R.id.live_pool_2)!!
                                .setOnClickListener {
                                    submitPool(livePool.poolId, type.value)
                                }
                        }
                    }
                    else -> {
                        requireView().findViewById<Button>(R.id.live_pool_3)!!.text =
                            getString(R.string.pool_value, type.value)
                        if (type.isActive) {
                            requireView().findViewById<TextView>(R.id.tv_3_coming_soon)!!.visibility =
                                View.GONE
                            requireView().findViewById<Button>(R.id.live_pool_3)!!.setActiveButton(
                                mContext
                            )
                            requireView().findViewById<Button>(R.id.live_pool_3)!!
                                .setOnClickListener {
                                    submitPool(livePool.poolId, type.value)
                                }
                        }
                    }
                }
            }
        }
        (requireView().findViewById<ImageView>(R.id.ic_close))!!.setOnClickListener {
            dismiss()
        }

    }

    fun showRefreshing() {
        // Posted to the main looper, so the call can come from any thread. The work runs later,
        // and requireView throws if the view is gone by then.
        Handler(Looper.getMainLooper()).post {
            requireView().findViewById<ProgressBar>(R.id.progress)!!.animate()
            requireView().findViewById<ProgressBar>(R.id.progress)!!.visibility = View.VISIBLE
        }
    }

    fun hideRefreshing() {
        Handler(Looper.getMainLooper()).post {
            requireView().findViewById<ProgressBar>(R.id.progress)!!.visibility = View.GONE
        }
    }

    /**
     * Reads visibility directly, so right after showRefreshing it can still return false until the
     * posted change has run.
     */
    fun isRefreshing() = requireView().findViewById<ProgressBar>(R.id.progress)!!.visibility == View.VISIBLE


    /**
     * isSubmitted is set before the request goes out, so a result delivered to the observer is
     * accepted.
     */
    internal fun submitPool(poolId: Int, tier: Int) {
        showRefreshing()
        isSubmitted = true
        model.submitLivePool(poolId, tier)
        Track.event(Event.PoolOptIn,
            mapOf(
                Property.propertyValue to (game?.league?.shortName ?: ""),
                Property.type to screen.name,
                Property.tier to tier
            )
        )
    }

    /**
     * Returns isActive of the first pool whose value matches. Returns false when there is no live
     * pool or no match.
     */
    private fun isTierActive(value: Int): Boolean {
        game.livePool?.let {
            for (type in it.pools) {
                if (type.value == value) {
                    return type.isActive
                }
            }
        }
        return false
    }

    private fun setObserver() {
        // LiveData hands its latest value to a new observer. The isSubmitted check stops a freshly
        // opened sheet from closing on a result left from an earlier submission. The emitted value
        // itself is not read.
        model.submitLivePoolObserver.observe(viewLifecycleOwner, {
            if (isSubmitted) {
                Timber.d("Dismiss")
                Snack.show(getString(R.string.pool_entered))
                followGame()
                hideRefreshing()
                // The listener is notified before dismiss, while it is still attached, because
                // onDetach clears it.
                mListener?.onSubmitPool()
                dismiss()
            }
        })
    }

    private fun followGame() {
        // Marks this game as followed in the session after a successful opt-in.
        Session.updateFollowing(game!!, true)
    }


    /**
     * shown is shared by every instance, so a second show call is ignored while any sheet is
     * marked as shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        Timber.d("shown $shown")
        if (shown) return
        super.show(manager, tag)
        shown = true
    }

    override fun onPause() {
        // Resetting here lets the sheet be shown again after it has left the foreground without
        // being dismissed.
        shown = false
        Timber.d("onPause shown $shown")
        super.onPause()
    }

    override fun dismiss() {
        shown = false
        Timber.d("dismiss shown $shown")
        super.dismiss()
    }

    companion object {
        private var shown: Boolean = false

        /**
         * Game, screen and listener are kept only in fields, while the bundle becomes the
         * arguments. After the system recreates the sheet these fields are missing, and
         * onViewCreated dismisses it.
         */
        @JvmStatic
        fun newInstance(game: Game,
                        bundle: Bundle,
                        livePoolListener: LivePoolListener? = null,
                        screen: Screen): LivePoolFragment {
            Timber.d("Live pool: newInstance")
            val fragment = LivePoolFragment()
            fragment.game = game
            fragment.screen = screen
            fragment.mListener = livePoolListener
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for styling the tier buttons in setupUI.
        mContext = context
        if (context is LivePoolListener) {
            mListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }
}
